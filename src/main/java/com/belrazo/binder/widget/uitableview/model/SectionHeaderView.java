package com.belrazo.binder.widget.uitableview.model;

/**
 * The section header model under the name the binder options screen uses.
 */
public class SectionHeaderView extends TableHeader {
}
