/*
 * Compound view that inflates layout_todo_action_content into itself and shows either a quoted
 * comment or an action, given as a string or a resource id, in one text view, with an optional
 * spacer.
 */
package com.belrazo.binder.chat;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;

public class TodoActionContent extends LinearLayout {
    private View spacerView;
    private TextView contentView;

    public TodoActionContent(Context context) {
        super(context);
        init(context);
    }

    public TodoActionContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TodoActionContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated layout to this view. The returned view is
        // therefore this container, and the ids are found inside it.
        View view = inflate(context, R.layout.layout_todo_action_content, this);
        bindViews(view);
    }

    public void setSpacerVisible(boolean visible) {
        // The spacer lookup may find nothing, so its absence is tolerated here. The text setters,
        // by contrast, assume the text view exists.
        if (spacerView != null) {
            spacerView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

    private void bindViews(View parent) {
        spacerView = parent.findViewById(R.id.spacer);
        contentView = (TextView) parent.findViewById(R.id.tv_todo_content);
    }

    /**
     * Wraps the text in double quotes, so done becomes "done". A null comment shows as the quoted
     * word null, through string concatenation.
     */
    public void setComment(String comment) {
        applyStyle(STYLE_ID_COMMENT);
        contentView.setText("\"" + comment + "\"");
    }

    public void setAction(String action) {
        applyStyle(STYLE_ID_NORMAL);
        contentView.setText(action);
    }

    public void setAction(int resId) {
        applyStyle(STYLE_ID_NORMAL);
        contentView.setText(resId);
    }

    /**
     * Only the comment style changes the typeface, setting it to normal. The normal style leaves
     * whatever typeface the view already has, so a view reused after setComment keeps the normal
     * one.
     */
    private void applyStyle(int styleId) {
        switch (styleId) {
            case STYLE_ID_COMMENT:
                contentView.setTypeface(null, Typeface.NORMAL);
                break;
        }
    }

    private static final int STYLE_ID_NORMAL = 0;
    private static final int STYLE_ID_COMMENT = 1;
}
