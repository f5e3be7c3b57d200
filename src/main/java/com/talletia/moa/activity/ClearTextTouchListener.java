/*
 * Touch listener for the login text fields. It clears a field when a finger lifts within 38 pixels
 * of the field's right edge while the field holds text, and removes the field's compound
 * drawables.
 */
package com.talletia.moa.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class ClearTextTouchListener implements View.OnTouchListener {

    final LoginActivity activity;

    ClearTextTouchListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the clearing case reports the touch as handled; any other action or position
        // returns false.
        boolean handled = false;
        EditText field = (EditText) v;
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:

            int eventX = (int) event.getX();
            int fieldWidth = v.getWidth();
            // Example: on a 400-pixel field the edge zone starts past 362, so an ACTION_UP at x
            // 370 clears the text and x 300 is ignored.
            if ((eventX > fieldWidth - 38) && !TextUtils.isEmpty(field.getText())) {
                field.setText("");
                field.setCompoundDrawables(null, null, null, null);
                // The UP event is fed to the field while its input type is temporarily TYPE_NULL,
                // and the saved type is restored afterwards.
                int inType = field.getInputType();
                field.setInputType(InputType.TYPE_NULL);
                field.onTouchEvent(event);
                field.setInputType(inType);
                handled = true;
            }
            break;

        default:
            break;
        }
        return handled;
    }
}
