/*
 * Compound view that shows one to-do's text in a TextView, with a checkbox drawable,
 * strike-through when completed, and a choice of highlighted or plain styling. The layout is
 * inflated without a parent and then added as the only child. The context passed to a constructor
 * is kept for the dimension and colour lookups, while text appearance comes from the application
 * context.
 */
package com.belrazo.binder.chat;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;

public class TodoContent extends LinearLayout {
    private Context context;
    private Space spacerView;
    private TextView contentView;

    public TodoContent(Context context) {
        super(context);
        init(context);
    }

    public TodoContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TodoContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // With a null root, layout attributes on the inflated root are not applied. addView then
        // gives the child this LinearLayout's default parameters.
        View view = inflate(context, R.layout.layout_todo_content, null);
        super.addView(view);
        bindViews(view);
    }

    private void bindViews(View parent) {
        spacerView = (Space) parent.findViewById(R.id.spacer);
        contentView = (TextView) parent.findViewById(R.id.tv_todo_content);
    }

    public void setSpacerVisible(boolean visible) {
        // The spacer is optional and is skipped when the layout has none. The style and text
        // methods assume the text view was found.
        if (spacerView != null) {
            spacerView.setVisibility(visible? View.VISIBLE : View.GONE);
        }
    }

    public void applyHighlightStyle() {
        contentView.setTextAppearance(ApplicationDelegate.getContext(), android.R.style.TextAppearance_Large);
        // The cast needs the text view's parent in layout_todo_content to be a LinearLayout, or it
        // throws ClassCastException.
        LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // Converts 5 dp to pixels for the right margin. applyPlainStyle sets it back to 0, so the
        // two styles can be swapped on a reused view.
        params.rightMargin = ActivityUtils.dpToPx(context, 5.0F);
        contentView.setLayoutParams(params);
        contentView.setTextColor(context.getResources().getColor(R.color.belrazo_blue));
    }

    public void applyPlainStyle() {
        contentView.setTextAppearance(ApplicationDelegate.getContext(), android.R.style.TextAppearance_Medium);
        LinearLayout.LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        params.rightMargin = 0;
        contentView.setLayoutParams(params);
        contentView.setTextColor(context.getResources().getColor(R.color.gray_dark));
    }

    public void setCompleted(boolean completed) {
        // Changes only the left drawable: the finished checkbox when completed, the empty one
        // otherwise.
        contentView.setCompoundDrawablesWithIntrinsicBounds(completed ? R.drawable.todo_checkbox_finished : R.drawable.todo_checkbox, 0, 0, 0);
        // Sets or clears only the strike-through bit, so other paint flags such as anti-aliasing
        // are kept.
        contentView.getPaint().setFlags(completed ? contentView.getPaint().getFlags() |
                Paint.STRIKE_THRU_TEXT_FLAG : contentView.getPaint().getFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
    }

    public void setTodoContent(String todo) {
        contentView.setText(todo);
    }
}
