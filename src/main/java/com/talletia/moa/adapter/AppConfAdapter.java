/*
 * Grid adapter over app configuration models that appends one trailing add slot when fewer than
 * nine apps are configured. Each row is a single TextView with the icon drawn above the name.
 */
package com.talletia.moa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.model.AppConfModel;

import java.util.List;

public class AppConfAdapter extends BaseAdapter {
    private int extraItemCount = 0;
    private Context context;
    private List<AppConfModel> apps;

    public AppConfAdapter(Context context, List<AppConfModel> apps) {
        this.context = context;
        this.apps = apps;
        // Fixed at construction, so later changes to the list size neither add nor drop the slot;
        // e.g. 5 apps give getCount 6, and 9 apps give 9.
        extraItemCount = apps.size() < 9 ? 1 : 0;
    }

    public int getAppCount() {
        return apps.size();
    }

    @Override
    public int getCount() {
        return apps.size() + extraItemCount;
    }

    @Override
    public Object getItem(int position) {
        // Only positions below getAppCount map to a model; the trailing add slot has none.
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = View.inflate(context, R.layout.lv_app_items, null);
        }
        TextView tv = (TextView) view;
        // Any position past the list is the add slot.
        if (position >= apps.size()) {
            // 最后一个+符号
            tv.setText(R.string.str_add);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_app_add, 0, 0);
        } else {
            AppConfModel app = apps.get(position);
            tv.setText(app.getAppName());
            tv.setCompoundDrawablesWithIntrinsicBounds(0, app.getIcon(), 0, 0);
        }
        return view;
    }

}
