package com.belrazo.binder.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.BaseTableCellView;

/**
 * Your code should goes like this.
 * <p/>
 * ListViewLayout listView = (ListViewLayout)findViewById(R.id.cont);
 * listView.setAdapter(yourTableAdapter);
 * listView.setOnCellClickListener(...);
 */
public class ListViewLayout extends LinearLayout {

    private TableViewAdapter adapter;

    private CellClickListener onCellClickListener;

    /**
     * A single observer instance, so setAdapter can unregister exactly what it registered earlier.
     */
    private DataSetObserver dataSetObserver = new ListDataObserver(this);

    public ListViewLayout(Context context) {
        super(context);
        setVertical();
    }

    public ListViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVertical();
    }

    /**
     * Updates the existing cell views in place without recreating them.
     * Without an adapter all views are removed.
     */
    public void refreshViews() {
        if (this.adapter == null) {
            super.removeAllViews();
        } else {
            int childCount = super.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View cellView;
                cellView = super.getChildAt(i);
                if (cellView instanceof BaseTableCellView) {
                    // The adapter rebinds each existing cell in place; children that are not
                    // BaseTableCellView are skipped, and child index i is taken as the adapter
                    // row.
                    this.adapter.getView(i, cellView, this);
                }
            }
        }
    }

    /**
     * Removes all existing views and recreates one cell view per adapter row.
     * <p/>
     * As this view is a vertical LinearLayout the cells are added one by one.
     */
    private void rebuildCells() {
        removeAllViews();

        int rowCount = adapter.getCount();
        for (int i = 0; i < rowCount; i++) {

            View cellView = adapter.getView(i, null, this);
            // Each handler keeps its row index, so cells must be rebuilt when rows are added or
            // removed, not just refreshed.
            cellView.setOnClickListener(new CellClickHandler(i));
            super.addView(cellView);
        }
    }

    private class CellClickHandler implements OnClickListener {
        int position;

        public CellClickHandler(int pos) {
            position = pos;
        }

        @Override
        public void onClick(View v) {
            // Clicks are dropped while no listener or adapter is set.
            if (onCellClickListener != null && adapter != null) {
                IndexPath path = adapter.getIndexPath(position);
                onCellClickListener.onCellClick(v, path);
            }
        }

    }

    private void setVertical() {
        super.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * The table adapter is wrapped in a new TableViewAdapter; the previous wrapper is unregistered
     * first so it stops notifying this view. Cells are rebuilt immediately.
     */
    public <T extends BaseTableCellView> void setAdapter(TableAdapter<T> _adapter) {
        // remove the old register
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }

        this.adapter = new TableViewAdapter<>(getContext(), _adapter);

        // register to the adapter
        this.adapter.registerDataSetObserver(dataSetObserver);

        rebuildCells();
    }

    /**
     * The cell click listener, a cell is a table row.
     */
    public void setOnCellClickListener(CellClickListener _listener) {
        this.onCellClickListener = _listener;
    }

    /**
     * Notify me if your data behind is changed!
     */
    public void notifyDataChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

}
