package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.widget.uitableview.adapter.TableAdapter;
import com.belrazo.binder.widget.uitableview.adapter.TableViewAdapter;
import com.belrazo.binder.widget.uitableview.listener.CellAccessoryClickListener;
import com.belrazo.binder.widget.uitableview.listener.CellClickListener;
import com.belrazo.binder.widget.uitableview.listener.CellEventListener;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

/**
 * A list of sections of cells: rows report clicks with their index path, and accessories report
 * their own clicks.
 */
public class UITableView extends ListView implements AdapterView.OnItemClickListener, CellEventListener {
    private TableViewAdapter<?> tableViewAdapter;
    private CellClickListener cellClickListener;
    private CellAccessoryClickListener accessoryClickListener;

    public UITableView(Context context) {
        super(context);
        init();
    }

    public UITableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemClickListener(this);
        setDivider(null);
    }

    public <T extends BaseTableCellView> void setAdapter(TableAdapter<T> adapter) {
        tableViewAdapter = new TableViewAdapter<>(getContext(), adapter);
        super.setAdapter(tableViewAdapter);
    }

    /** Rebinds every row from the adapter. */
    public void reloadData() {
        if (tableViewAdapter != null) {
            tableViewAdapter.notifyDataSetChanged();
        }
    }

    public void setOnCellClickListener(CellClickListener listener) {
        this.cellClickListener = listener;
    }

    public void setOnCellAccessoryClickListener(CellAccessoryClickListener listener) {
        this.accessoryClickListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (tableViewAdapter == null || cellClickListener == null) {
            return;
        }
        // header and footer views shift the adapter positions
        IndexPath path = tableViewAdapter.getIndexPath(position - getHeaderViewsCount());
        if (path != null && !path.isSectionHeader()) {
            cellClickListener.onCellClick(view, path);
        }
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (accessoryClickListener != null) {
            accessoryClickListener.onCellAccessoryClick(view, indexPath);
        }
    }

    @Override
    public boolean onCellLongClick(View view, IndexPath indexPath) {
        return false;
    }

    /** Cells shown in this table send their accessory clicks here. */
    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseTableCellView && ((BaseTableCellView) child).getInternalAccessoryListener() != this) {
                ((BaseTableCellView) child).setInternalAccessoryListener(this);
            }
        }
    }
}
