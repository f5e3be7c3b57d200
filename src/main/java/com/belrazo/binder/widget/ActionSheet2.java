package com.belrazo.binder.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrazo.binder.R;

import java.util.ArrayList;
import java.util.List;

import quick.action.popup.QuickActionItem;

/**
 * A sheet of actions at the bottom of the screen, with a cancel button; it closes after a choice.
 */
public class ActionSheet2 implements View.OnClickListener, DialogInterface.OnCancelListener {

    public interface OnActionListener {
        boolean onAction(QuickActionItem action);

        void onDismiss(ActionSheet2 actionSheet, boolean cancelled);
    }

    private final Context context;
    private final List<QuickActionItem> items = new ArrayList<QuickActionItem>();
    private OnActionListener listener;
    private Dialog dialog;

    public ActionSheet2(Context context) {
        this.context = context;
    }

    public void setItems(List<QuickActionItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    public void setListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        for (QuickActionItem item : items) {
            Button button = new Button(context);
            button.setText(item.getTitleRes());
            button.setTag(item);
            button.setOnClickListener(this);
            content.addView(button);
        }
        Button cancel = new Button(context);
        cancel.setText(R.string.Cancel);
        cancel.setOnClickListener(this);
        content.addView(cancel);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setOnCancelListener(this);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        dialog.show();
    }

    public void dismiss(boolean cancelled) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof QuickActionItem && listener != null) {
            listener.onAction((QuickActionItem) tag);
        }
        dismiss(!(tag instanceof QuickActionItem));
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (listener != null) {
            listener.onDismiss(this, true);
        }
    }
}
