/*
 * Turns drags on the resize handle into size changes of the owning InputBox, using raw screen
 * coordinates because the handle itself moves as the box grows.
 */
package com.belrazo.binder.canvas;

import android.view.MotionEvent;
import android.view.View;

class InputResizeListener implements View.OnTouchListener {
    final InputBox inputBox;

    InputResizeListener(InputBox inputBox) {
        this.inputBox = inputBox;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        inputBox.resizeRawX = motionEvent.getRawX();
        inputBox.resizeRawY = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inputBox.resizeDownX = motionEvent.getRawX();
                inputBox.resizeDownY = motionEvent.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (inputBox.resizeRawX - inputBox.resizeDownX);
                int dy = (int) (inputBox.resizeRawY - inputBox.resizeDownY);
                inputBox.resizeEdit(dx, dy);
                // Moving the baseline to the current point makes each delta incremental; e.g. a
                // down at 500 followed by moves to 520 and 530 gives dx 20, then 10.
                inputBox.resizeDownX = inputBox.resizeRawX;
                inputBox.resizeDownY = inputBox.resizeRawY;
                break;
            case MotionEvent.ACTION_UP:
                inputBox.resizeDownX = inputBox.resizeDownY = 0f;
                break;
        }
        return true;
    }
}
