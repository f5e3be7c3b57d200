/*
 * Shows a bubble popup when run, so TextAnnotationView can post the show to its message queue.
 */
package com.belrazo.binder.canvas;

import com.belrazo.binder.widget.BubblePopup;

class TextShowRunnable implements Runnable {
    final TextAnnotationView owner;
    final BubblePopup bubble;

    TextShowRunnable(TextAnnotationView view, BubblePopup popup) {
        owner = view;
        bubble = popup;
    }

    @Override
    public void run() {
        bubble.show();
    }
}
