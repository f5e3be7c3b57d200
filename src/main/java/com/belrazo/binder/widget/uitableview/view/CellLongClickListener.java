/*
 * Forwards a long click to the listener with cell.indexPath read at click time, and returns the
 * listener's result, which tells Android whether the long click was consumed.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.view.View;

import com.belrazo.binder.widget.uitableview.listener.CellEventListener;

class CellLongClickListener implements View.OnLongClickListener {
    final SimpleTableCell cell;
    final CellEventListener listener;

    CellLongClickListener(SimpleTableCell cell, CellEventListener listener) {
        this.cell = cell;
        this.listener = listener;
    }

    @Override
    public boolean onLongClick(View v) {
        return listener.onCellLongClick(v, cell.indexPath);
    }
}
