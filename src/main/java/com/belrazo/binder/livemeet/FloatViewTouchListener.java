/*
 * Passes each touch on the floating indicator to handleTouch as the action plus raw screen
 * coordinates; its result tells Android whether the touch was consumed.
 */
package com.belrazo.binder.livemeet;

import android.view.MotionEvent;
import android.view.View;

class FloatViewTouchListener implements View.OnTouchListener {
  final MXMeetIndicatorFloatView floatView;

  FloatViewTouchListener(MXMeetIndicatorFloatView floatView) {
    this.floatView = floatView;
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    return floatView.handleTouch(motionEvent.getAction(), motionEvent.getRawX(), motionEvent.getRawY());
  }
}
