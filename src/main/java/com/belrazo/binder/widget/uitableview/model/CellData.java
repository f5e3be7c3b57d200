package com.belrazo.binder.widget.uitableview.model;

/**
 * The section header model under the name the agent list uses.
 */
public class CellData extends TableHeader {
}
