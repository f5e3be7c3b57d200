package com.belrazo.binder.widget.uitableview.model;

/**
 * What a table cell shows at its right end.
 */
public enum AccessoryType {
    NONE, DISCLOSURE, CHECKMARK
}
