/*
 * Tapping the floating meet indicator reopens the full-screen meet view. Taps are ignored while no
 * session controller exists or after the meet has ended.
 */
package com.belrazo.binder.livemeet;

class FloatViewClickListener implements MXMeetIndicatorFloatView.OnMaskClickListener {
  final MeetManager meetManager;

  FloatViewClickListener(MeetManager meetManager) {
    this.meetManager = meetManager;
  }

  @Override
  public void onMaskClick() {
    if ((meetManager.meetModel == null) || meetManager.meetModel.isMeetEnded()) {
      return;
    }

    MeetManager.logMeet("onResumeMeetView()");
    meetManager.switchToFullScreenView();
  }
}
