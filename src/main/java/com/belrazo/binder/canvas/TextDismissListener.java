package com.belrazo.binder.canvas;

import android.widget.PopupWindow;

/**
 * Hides the text tag anchor icon when the text bubble is dismissed.
 */
class TextDismissListener implements PopupWindow.OnDismissListener {
    final TextAnnotationView owner;

    TextDismissListener(TextAnnotationView view) {
        owner = view;
    }

    @Override
    public void onDismiss() {
        if (owner.textTagAnchor != null) {
            owner.textTagAnchor.hideIcon();
        }
    }
}
