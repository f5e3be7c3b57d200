package com.belrazo.binder.canvas;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the box so the touch point keeps its offset inside it: new left = raw screen x minus the x
 * recorded at ACTION_DOWN, minus the input box's screen x.
 */
class InputDragListener implements View.OnTouchListener {
    final InputBox inputBox;

    InputDragListener(InputBox inputBox) {
        this.inputBox = inputBox;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        inputBox.rawX = motionEvent.getRawX();
        inputBox.rawY = motionEvent.getRawY();
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                inputBox.downX = motionEvent.getX();
                inputBox.downY = motionEvent.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Screen coordinates are converted to layout x/y by subtracting the input box's
                // screen origin; e.g. raw 300 with down 40 and the box at screen x 0 puts the left
                // edge at 260.
                int[] boxOrigin = new int[2];
                inputBox.getLocationOnScreen(boxOrigin);
                int dx = (int) (inputBox.rawX - inputBox.downX) - boxOrigin[0];
                int dy = (int) (inputBox.rawY - inputBox.downY) - boxOrigin[1];
                inputBox.setEditPosition(dx, dy);
                break;
            case MotionEvent.ACTION_UP:
                inputBox.downX = inputBox.downY = 0;
                break;
        }
        // Returns false so the EditText still gets the touch for focus, cursor placement and text
        // selection.
        return false;
    }
}
