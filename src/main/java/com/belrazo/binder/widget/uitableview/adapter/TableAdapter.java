package com.belrazo.binder.widget.uitableview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.belrazo.binder.widget.uitableview.model.IndexPath;
import com.belrazo.binder.widget.uitableview.model.TableCell;
import com.belrazo.binder.widget.uitableview.model.TableHeader;
import com.belrazo.binder.widget.uitableview.view.BaseTableCellView;
import com.belrazo.binder.widget.uitableview.view.TableHeaderView;

/**
 * A sectioned table's data: sections of rows, each with a header. Views are made and bound by
 * getHeaderView / getCellView; TableViewAdapter lays the sections out as one list.
 */
public abstract class TableAdapter<T extends BaseTableCellView> {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getSectionCount();

    public abstract int getRowCount(int section);

    public abstract TableHeader getHeader(Context context, IndexPath indexPath);

    public abstract TableCell getCell(Context context, IndexPath indexPath);

    public abstract TableHeaderView getHeaderView(Context context, IndexPath indexPath, TableHeader header,
                                                  TableHeaderView recycleView);

    public abstract T getCellView(Context context, IndexPath indexPath, TableCell cell, T recycleView);

    /** A row's type, for adapters that mix kinds of rows; -1 for none. */
    public int getCellType(IndexPath indexPath) {
        return -1;
    }

    /** Whether a row takes clicks. */
    public boolean isCellEnabled(Context context, IndexPath indexPath) {
        TableCell cell = getCell(context, indexPath);
        return cell == null || (cell.isEnabled() && cell.isSelectable());
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        observable.notifyChanged();
    }
}
