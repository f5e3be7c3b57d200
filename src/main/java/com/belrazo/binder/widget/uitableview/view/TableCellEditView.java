/*
 * Row view with a title label and an editable subtitle field, inflated from table_cell_edit, with
 * its views bound in initViews after the base class's own setup runs.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public class TableCellEditView extends TableCellBase {
    private TextView titleView;
    private EditText subtitleView;

    public TableCellEditView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Besides the cell itself only the edit field is toggled; the title keeps its own enabled
        // state.
        subtitleView.setEnabled(enabled);
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.subtitleView = (EditText) this.findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return this.titleView.getText().toString();
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int resId) {
        this.titleView.setText(resId);
    }

    public String getSubtitle() {
        return this.subtitleView.getText().toString();
    }

    public void setSubtitle(String subtitle) {
        // Null or empty text hides the field without clearing it, so getSubtitle still returns old
        // text: after setSubtitle("a") then setSubtitle(""), it returns "a".
        if (TextUtils.isEmpty(subtitle)) {
            this.subtitleView.setVisibility(GONE);
        } else {
            this.subtitleView.setVisibility(VISIBLE);
            this.subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int resId) {
        // Resource id 0 is treated as no text and hides the field, again leaving any earlier text
        // in place.
        if (resId == 0) {
            this.subtitleView.setVisibility(GONE);
        } else {
            this.subtitleView.setVisibility(VISIBLE);
            this.subtitleView.setText(resId);
        }
    }
}
