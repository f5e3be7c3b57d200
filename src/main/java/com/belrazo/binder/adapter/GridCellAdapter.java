/*
 * BaseAdapter for one page of grid cells. Each entry is an int[2]: index 0 is the drawable shown
 * above the label, and index 1 is the label's string resource, which also serves as the item id. A
 * label of 0 marks a filler cell.
 */
package com.belrazo.binder.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrazo.binder.R;

import java.util.ArrayList;
import java.util.List;

public class GridCellAdapter extends BaseAdapter {
    private List<int[]> items = new ArrayList<int[]>();

    public GridCellAdapter(List<int[]> data) {
        // The list is copied, so later changes to the caller's list are not seen, though the int
        // arrays themselves are shared.
        items.clear();
        items.addAll(data);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The item id is the label resource, so every filler cell reports id 0.
        return items.get(pos)[1];
    }

    @Override
    public View getView(int pos, View newView, ViewGroup parent) {
        View convertView = newView;
        GridCellHolder holder;
        // A cell is inflated and gets a holder only when no view is offered for reuse; a reused
        // view brings its holder in the tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_addview_gridview_cell,
                    null);
            holder = new GridCellHolder();
            holder.label = (TextView) convertView.findViewById(R.id.ItemText);
            convertView.setTag(holder);
        } else {
            holder = (GridCellHolder) convertView.getTag();
        }

        // Filler cells get no icon and an empty label.
        if (items.get(pos)[1] != 0) {
            // The icon goes in the top drawable slot, so it sits above the label text.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, items.get(pos)[0], 0, 0);
            holder.label.setText(items.get(pos)[1]);
        } else {
            // Clearing both is needed because a reused view may still show the previous cell's
            // icon and text.
            holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.label.setText("");
        }
        return convertView;
    }

    static class GridCellHolder {
        TextView label;
    }
}
