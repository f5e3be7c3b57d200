/*
 * Posts an Event with code 217 to the shared instance each time the input field gains or loses
 * focus, with the new focus state as its extra.
 */
package com.belrazo.binder.canvas;

import android.view.View;

import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.Event;

class InputFocusListener implements View.OnFocusChangeListener {
    final InputBox inputBox;

    InputFocusListener(InputBox inputBox) {
        this.inputBox = inputBox;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        Event event = new Event(217);
        event.setExtra(b);
        SharedInstances.getSharedInstance().post(event);
    }
}
