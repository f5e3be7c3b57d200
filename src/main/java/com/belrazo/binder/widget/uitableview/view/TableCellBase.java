package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.view.View;

import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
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

    /** A tap on the cell reports it with its index path. */
    public void setOnCellClickListener(final CellClickListener listener) {
        setOnClickListener(listener == null ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCellClick(v, indexPath);
            }
        });
    }
}
