package com.belrazo.binder.widget;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * Base of the quick action popups: subclasses inflate their buttons into container; the popup
 * shows under its anchor view and hands clicks to the listener.
 */
public class QuickActionPopup implements View.OnClickListener {
    protected final View anchorView;
    protected final View.OnClickListener listener;
    protected final FrameLayout container;
    protected View contentView;
    private final PopupWindow window;

    public QuickActionPopup(View.OnClickListener listener, View anchorView) {
        this.listener = listener;
        this.anchorView = anchorView;
        this.container = new FrameLayout(anchorView.getContext());
        this.window = new PopupWindow(container, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        window.setFocusable(true);
    }

    public void show() {
        window.showAsDropDown(anchorView);
    }

    public void dismiss() {
        window.dismiss();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
