/*
 * Read-only row view with a title and a subtitle TextView, inflated from table_cell_text. Its
 * setters change text, text colours and subtitle visibility, and getTitleView hands out the title
 * view itself for further styling.
 */
package com.belrazo.binder.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.widget.uitableview.model.IndexPath;

public class TableCellTextView extends TableCellBase {
    private TextView titleView;
    private TextView subtitleView;

    public TableCellTextView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Only the title follows the enabled state; the subtitle is left as it was.
        titleView.setEnabled(enabled);
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Both lookups need views with ids title and subtitle in table_cell_text; otherwise the
        // fields stay null and the accessors throw NullPointerException.
        titleView = (TextView) this.findViewById(R.id.title);
        subtitleView = (TextView) this.findViewById(R.id.subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        // Null or empty text hides the subtitle but keeps its old text, which getSubtitle will
        // still return.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void setSubtitle(int resId) {
        // Id 0 is treated as no text and hides the subtitle without changing the text it holds.
        if (resId == 0) {
            subtitleView.setVisibility(GONE);
        } else {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(resId);
        }
    }
}
