/*
 * Turns app-wide UI lifecycle callbacks into meet behaviour. The superclass reports app background
 * changes, top-activity changes and activity destruction; this subclass uses them to show or hide
 * MeetManager's floating indicator, pause or resume screen capture, and raise the meet-ended
 * alert. As the controller's listener, onRequestToMeetPanel brings back the full-screen meet, and
 * the other controller callbacks are empty. All meet state lives in the shared MeetManager.
 */
package com.belrazo.binder.livemeet;

import android.app.Activity;
import android.app.Application;

import com.belrazo.binder.board.MeetUiModel;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MXAlertDialog;

class MeetActivityModel extends MeetUiModel {
  final MeetManager meetManager;

  MeetActivityModel(MeetManager meetManager, Application application) {
    super(application);
    this.meetManager = meetManager;
  }

  @Override
  public void onVideoError(int i, String s) {

  }

  @Override
  public void onShareError(int i, String s) {

  }

  @Override
  public void onStatusMessage(String s) {

  }

  @Override
  public void onWarningMessage(String s) {

  }

  @Override
  public void onDataReceived(Object o) {

  }

  @Override
  public void onDataChanged(Object o) {

  }

  @Override
  public void onProgress(long l, long l1, Object o) {

  }

  @Override
  public void onRequestToMeetPanel() {
    MeetManager.logMeet("onRequestToMeetPanel()");
    meetManager.switchToFullScreenView();
  }

  @Override
  public void onSessionReconnecting() {

  }

  @Override
  public void onSessionReconnected() {

  }

  @Override
  public void onAudioError(int error, String reason) {
  }

  /**
   * Acts only while a session is initialized and the meet is floating. Going to the background
   * removes the indicator. Returning re-creates it with the stored panel id, unless the top
   * activity is the meet or splash screen, where no indicator belongs.
   */
  @Override
  protected void onAppBackground(boolean isBackground) {
    Logger.logDebug("MXUIMeetModel", "onAppStateChanged(), isBackground = " + isBackground);
    MeetManager.logMeet("onAppStateChanged(), is in background? " + isBackground);
    if (meetManager.hasActiveMeet() && meetManager.isFloating) {
      if (isBackground) {
        meetManager.hideFloatView();
      } else {
        if (!MeetManager.isMeetActivity(mCurrentActivity)) {
          meetManager.switchToFloatingView(meetManager.floatPanelId, false);
        }
      }
    }
  }

  @Override
  protected void setCurrentActivity(Activity activity) {
    Logger.logDebug("MXUIMeetModel", "onActivityChanged(), topActivity = " + activity + " mIsShowAsFloatView="
        + meetManager.isFloating);
    MeetManager.logMeet("onActivityChanged(), topActivity = " + activity);
    if (meetManager.meetModel == null) {
      return;
    }

    if (activity != null) {
      // This check compares the exact class against meetActivityClass, while the float check below
      // uses isMeetActivity, which also matches SplashActivity and subclasses. Capture resumes
      // only while floating over some other activity.
      if (activity.getClass() != MeetManager.meetActivityClass && meetManager.isFloating) {
        meetManager.meetModel.resumeScreenCapture(activity);
      } else {
        meetManager.meetModel.pauseScreenCapture();
        meetManager.meetModel.onTopActivityChanged(activity);
      }

      if (meetManager.isFloating && !mIsAppInBackground) {
        if (MeetManager.isMeetActivity(activity)) {
          meetManager.hideFloatView();
        } else {
          MeetManager.logMeet("onActivityChanged(), switch to floating");
          // Creates the indicator only if none exists, so repeated activity changes do not rebuild
          // it.
          if (meetManager.floatView == null) {
            meetManager.switchToFloatingView(meetManager.floatPanelId, false);
          }
        }
      }

      // An ended meet found on any activity change drops the indicator and shows the end alert.
      if (meetManager.meetModel.isMeetEnded()) {
        MeetManager.logMeet("onActivityChanged(), meet is ended. topActivity=" + activity);
        meetManager.hideFloatView();
        meetManager.meetModel.showMeetEndAlertDialog();
      }
    } else {
      MeetManager.logMeet("onActivityChanged(), top activity is null");
      meetManager.meetModel.onTopActivityChanged(activity);
    }
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Logger.logDebug("MXUIMeetModel", "onActivityDestroyed(), activity = " + activity);
    if (activity == mCurrentActivity) {
      // Only the destruction of the current top activity dismisses the reconnecting UI, and an
      // alert dialog activity is excluded.
      if (activity.getClass() != MXAlertDialog.class &&
          meetManager.meetModel != null) {
        meetManager.meetModel.dismissReconnecting();
      }
    }
    MeetManager.logMeet("onActivityDestroyed(), activity = " + activity);
    super.onActivityDestroyed(activity);
  }
}
