/*
 * Forwards a click to the listener with cell.indexPath read at click time, so the cell's current
 * path is reported rather than the one it had when the listener was built.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.view.View;

import com.belrazo.binder.widget.uitableview.listener.CellEventListener;

class CellClickListener implements View.OnClickListener {
    final SimpleTableCell cell;
    final CellEventListener listener;

    CellClickListener(SimpleTableCell cell, CellEventListener listener) {
        this.cell = cell;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        listener.onCellClick(v, cell.indexPath);
    }
}
