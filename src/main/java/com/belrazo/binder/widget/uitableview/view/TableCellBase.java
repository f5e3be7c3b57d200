package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;

import com.belrazo.binder.widget.uitableview.model.IndexPath;

/**
 * Base of the fixed form cells (text, edit, switch, date): they draw the background of their
 * position in the section.
 */
public abstract class TableCellBase extends BaseTableCellView {

    public TableCellBase(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        refreshBackground();
    }
}
