package com.belrazo.binder.widget.uitableview.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.view.BaseTableCellView;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;

/**
 * Lays a TableAdapter's sections out as one list: each section's header, then its rows.
 */
public class TableViewAdapter<T extends BaseTableCellView> extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CELL = 1;

    private final Context context;
    private final TableAdapter<T> tableAdapter;

    public TableViewAdapter(Context context, TableAdapter<T> tableAdapter) {
        this.context = context;
        this.tableAdapter = tableAdapter;
        tableAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
    }

    public TableAdapter<T> getTableAdapter() {
        return tableAdapter;
    }

    @Override
    public int getCount() {
        int count = 0;
        int sections = tableAdapter.getSectionCount();
        for (int s = 0; s < sections; s++) {
            count += 1 + tableAdapter.getRowCount(s);
        }
        return count;
    }

    /** The path of the flat list position: row -1 is the section's header. */
    public IndexPath getIndexPath(int position) {
        int sections = tableAdapter.getSectionCount();
        int start = 0;
        for (int s = 0; s < sections; s++) {
            int rows = tableAdapter.getRowCount(s);
            if (position <= start + rows) {
                return new IndexPath(position, s, position - start - 1, sections, rows);
            }
            start += 1 + rows;
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        IndexPath path = getIndexPath(position);
        if (path == null) {
            return null;
        }
        return path.isSectionHeader() ? tableAdapter.getHeader(context, path) : tableAdapter.getCell(context, path);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        IndexPath path = getIndexPath(position);
        return path == null || path.isSectionHeader() ? TYPE_HEADER : TYPE_CELL;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        IndexPath path = getIndexPath(position);
        return path != null && !path.isSectionHeader() && tableAdapter.isCellEnabled(context, path);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IndexPath path = getIndexPath(position);
        BaseTableCellView view;
        if (path.isSectionHeader()) {
            TableHeaderView recycle = convertView instanceof TableHeaderView ? (TableHeaderView) convertView : null;
            view = tableAdapter.getHeaderView(context, path, tableAdapter.getHeader(context, path), recycle);
        } else {
            T recycle = null;
            if (convertView instanceof BaseTableCellView && !(convertView instanceof TableHeaderView)) {
                recycle = (T) convertView;
            }
            view = tableAdapter.getCellView(context, path, tableAdapter.getCell(context, path), recycle);
        }
        view.setIndexPath(path);
        view.refreshBackground();
        return view;
    }
}
