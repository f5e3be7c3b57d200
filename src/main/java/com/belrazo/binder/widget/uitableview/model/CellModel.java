package com.belrazo.binder.widget.uitableview.model;

/**
 * The row model under the name the binder options screen uses.
 */
public class CellModel extends TableCell {
}
