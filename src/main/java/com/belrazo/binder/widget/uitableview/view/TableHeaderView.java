/*
 * Section header row that extends the base view directly, inflating table_header and showing a
 * single title whose visibility depends on whether a title is given.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public class TableHeaderView extends BaseTableCellView {
    private TextView titleView;

    public TableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected void initViews() {
        this.titleView = (TextView) this.findViewById(R.id.title);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setTitle(String title) {
        // Only null hides the title; an empty string keeps it visible with no text. setText(null)
        // still runs and leaves empty text, so getTitle then returns an empty string.
        if (title == null) {
            this.titleView.setVisibility(View.GONE);
        } else {
            this.titleView.setVisibility(View.VISIBLE);
        }

        this.titleView.setText(title);
    }
}
