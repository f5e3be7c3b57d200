/*
 * Owns the single live-meet session. Static entry points check for a running meet, then initialize
 * a LiveSessionController, register on MeetEventBus and start or join a session. The controller
 * answers asynchronously through bus events, which the @Subscribe handlers turn into start, join
 * or end callbacks, indicator refreshes and notifications. During a meet it switches between the
 * full-screen meet activity and a floating indicator, using isFloating, floatView and
 * floatPanelId, which MeetActivityModel also reads. init must run before the static start and join
 * calls, which dereference sInstance.
 */
package com.belrazo.binder.livemeet;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.MeetOptions;
import com.belrazo.binder.board.MeetUiModel;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.handlers.NotificationHandler2;
import com.belrazo.binder.landingpage.SplashActivity;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.MXAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class MeetManager {
  /**
   * Set once by init and never cleared in this class.
   */
  protected static MeetManager sInstance;
  protected LiveSessionController meetModel;
  protected MeetUiModel activityModel;
  protected MXMeetIndicatorFloatView floatView;
  /**
   * True while the meet should show as the floating indicator rather than full screen; cleared on
   * return to full screen or on ending.
   */
  protected boolean isFloating = false;
  /**
   * Panel id remembered when floating. It is passed back to the meet activity on return and reused
   * when the indicator is rebuilt.
   */
  protected int floatPanelId;
  protected boolean floatingFirstTime;
  protected MeetStartListener startListener;
  protected MeetJoinListener joinListener;
  protected MeetEndListener endListener;
  protected CleanupListener cleanupListener;
  static Class<? extends Activity> meetActivityClass = LiveMeetActivity.class;

  public static void init(Application app) throws Exception {
    if (app == null) {
      throw new Exception("Invalid Parameter: app");
    }

    // A later init call is ignored, even with another Application.
    if (sInstance == null) {
      sInstance = new MeetManager(app);
    }
  }

  public static MeetManager getInstance() {
    return sInstance;
  }

  public static LiveSessionController getMeetModel() {
    return sInstance == null ? null : sInstance.meetModel;
  }

  protected MeetManager(Application app) {
    activityModel = new MeetActivityModel(this, app);
  }

  /**
   * Messages are dropped when no controller exists, so logs made before the first createMeetModel,
   * such as a first startCall, are lost.
   */
  public static void logMeet(String message) {
    if (sInstance != null && sInstance.meetModel != null) {
      sInstance.meetModel.logEvent(message);
    }
  }

  final boolean hasActiveMeet() {
    // A controller can exist without an initialized session; only both together count as an active
    // meet.
    return meetModel != null && !meetModel.isSessionNotInit();
  }

  public static boolean isCurrentMeet(String sessionTopic) {
    if (TextUtils.isEmpty(sessionTopic)) {
      return false;
    }
    // Empty topics never match; otherwise the controller's meet title is compared exactly.
    return sInstance != null && sInstance.meetModel != null ? TextUtils.equals(sInstance.meetModel.getMeetTitle(), sessionTopic) : false;
  }

  public static boolean isCurrentUserHost() {
    // The result is the live model's isRecording() flag, or false when the instance, controller or
    // live model is missing.
    return sInstance != null && sInstance.meetModel != null && sInstance.meetModel.getLiveModel() != null
        ? sInstance.meetModel.getLiveModel().isRecording() : false;
  }

  public static boolean isCurrentUserPresenter() {
    return sInstance != null && sInstance.meetModel != null ? sInstance.meetModel.isPresenter() : false;
  }

  public static CallParticipant getCurrentUser() {
    return sInstance != null && sInstance.meetModel != null ? sInstance.meetModel.getMyRoster() : null;
  }

  public interface MeetEndListener {
    void onMeetEnded();
  }

  public interface MeetStartListener {
    void onMeetStarted(String meetId, BoardBase2 liveModel);
  }

  public interface MeetJoinListener {
    void onMeetJoined(String topic, BoardBase2 liveModel);

    void onMeetJoinFailed();
  }

  public interface CleanupListener {
    void onCleanup();
  }

  protected void registerBus() {
    MeetEventBus.register(this);
  }

  protected void unregisterBus() {
    MeetEventBus.unregister(this);
  }

  /**
   * Live meet Life-cycle
   */
  protected void initializeMeet() {
    logMeet("initializeMeet()");
    // Any previous controller is released first, so only one exists at a time; bus registration is
    // idempotent through MeetEventBus.
    if (meetModel != null) {
      releaseMeetModel();
    }
    registerBus();
    // The new controller is created with the current top activity and gets activityModel as its
    // listener.
    createMeetModel(activityModel.getCurrentActivity());
  }

  /**
   * Requires a non-null meetModel; callers reach this only after a session ended event.
   */
  protected void uninitializeMeet() {
    logMeet("uninitializeMeet()");
    // Unregisters first so no further bus events reach this manager during teardown. The end
    // listener runs after release, then the indicator is removed and the cleanup listener runs.
    unregisterBus();
    isFloating = false;
    releaseMeetModel();
    if (endListener != null) {
      endListener.onMeetEnded();
    }
    hideFloatView();
    if (cleanupListener != null) {
      cleanupListener.onCleanup();
    }
  }

  /**
   * Callbacks are detached before release so the controller cannot call back into this manager
   * while it is torn down.
   */
  private void releaseMeetModel() {
    meetModel.setScreenShareCallback(null);
    meetModel.setListener(null);
    meetModel.release();
    meetModel = null;
  }

  protected void createMeetModel(Activity activity) {
    logMeet("createMeetModel(), topActivity = " + activity);
    meetModel = new LiveSessionController(activity);
    meetModel.setListener(activityModel);
  }

  protected boolean startMeet(String topic, List<String> userIdList, List<String> emailList,
                           MeetStartListener startListener) {
    boolean bResult = false;

    if (!ApplicationDelegate.isOnline()) {
      logMeet("startMeet(), it is offline");
      MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
          ApplicationDelegate.getString(R.string.Network_connectivity_is_required_to_complete_the_task),
          null);
    } else {
      logMeet("startMeet(), topic = " + topic);
      initializeMeet();

      // Stored before the session starts, because onMeetStarted reads it when the start event
      // arrives and launches the meet activity when it is null.
      this.startListener = startListener;

      meetModel.setPageLists(null, userIdList, emailList);
      MeetOptions meetOptions = new MeetOptions();
      meetOptions.sessionId = topic;
      meetOptions.isHostMuted = true;
      meetOptions.isPresenter = true;
      meetOptions.isRecording = true;
      meetOptions.isLiveShared = false;

      // Returns the controller's immediate answer; the actual start is reported later through bus
      // type 259.
      bResult = meetModel.startLiveSession(meetOptions);
    }

    return bResult;
  }

  /**
   * Unlike startMeet there is no connectivity check. The options match startMeet, plus annotation
   * and the scheduled item itself.
   */
  protected boolean startScheduleMeet(BoardItem scheduledMeet, MeetStartListener startListener) {
    logMeet("startScheduleMeet()");
    initializeMeet();

    this.startListener = startListener;
    MeetOptions scheduleOptions = new MeetOptions();
    scheduleOptions.sessionId = scheduledMeet.getTopic();
    scheduleOptions.isHostMuted = true;
    scheduleOptions.isPresenter = true;
    scheduleOptions.isRecording = true;
    scheduleOptions.isLiveShared = false;
    scheduleOptions.isAnnotationEnabled = true;
    scheduleOptions.currentBoardItem = scheduledMeet;

    return meetModel.startLiveSession(scheduleOptions);
  }

  protected boolean endMeet(MeetEndListener endListener) {
    if (meetModel == null) {
      return false;
    }
    logMeet("endMeet()");
    this.endListener = endListener;
    // Needs a current activity for its decor view. Ending is asynchronous: the listener stored
    // here is called from uninitializeMeet once the type 257 event arrives.
    meetModel.endOrLeaveLiveSession(activityModel.getCurrentActivity().getWindow().getDecorView());
    return true;
  }

  private boolean joinMeet(String sessionName, MeetJoinListener joinListener) {
    boolean bResult = false;
    if (!ApplicationDelegate.isOnline()) {
      logMeet("joinMeet(), it is offline");
      MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate
          .getString(R.string.Network_connectivity_is_required_to_complete_the_task), null);
    } else {
      MeetOptions meetOptions = new MeetOptions();
      meetOptions.isPresenter = false;
      meetOptions.sessionName = sessionName;
      meetOptions.isHostMuted = false;
      meetOptions.isRecording = true;
      bResult = joinMeetWithParams(meetOptions, joinListener);
    }
    return bResult;
  }

  private boolean joinMeetWithParams(MeetOptions options, MeetJoinListener joinListener) {
    // Stored before joining; onMeetJoined uses it, or launches the meet activity when it is null.
    this.joinListener = joinListener;
    initializeMeet();

    // An IllegalArgumentException from the controller is reported as a failed join. The method
    // returns false in every case, so success is seen only through the join event.
    try {
      meetModel.joinLiveSession(options);
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
      if (joinListener != null) {
        joinListener.onMeetJoinFailed();
      }
    }
    return false;
  }

  protected void onSessionEnded() {
    logMeet("onSessionEnded()");
    // Stops the meet service before teardown; uninitializeMeet relies on the controller still
    // existing here.
    ApplicationDelegate.stopMeetService();
    uninitializeMeet();
  }

  protected void onAutoStartDesktopShare() {
    logMeet("onAutoStartDesktopShare()");
  }

  public static void reinviteAttendee(CallParticipant roster) {
    if (roster != null) {
      String attendeeEmail = roster.getEmail();
      logMeet("reinviteAttendee(), email = " + attendeeEmail);
      List<String> emailList = null;
      List<String> userIdList = null;
      // Email is preferred, and a user id is used only when the email is empty. Example: an empty
      // email and user id u1 give userIdList [u1] and emailList null; both empty sends two nulls.
      if (TextUtils.isEmpty(attendeeEmail)) {
        String userId = roster.getUserId();
        if (!TextUtils.isEmpty(userId)) {
          if (userIdList == null) {
            userIdList = new ArrayList<>();
          }
          userIdList.add(userId);
        }
      } else {
        if (emailList == null) {
          emailList = new ArrayList<>();
        }
        emailList.add(attendeeEmail);
      }

      LiveSessionController model = getMeetModel();
      if (model != null) {
        model.reinviteAttendees(emailList, userIdList);
      }
    }
  }

  static public boolean startCall(String topic, List<String> userIdList, List<String> emailList,
                                  MeetStartListener startListener) {
    // With an active meet this shows the in-progress alert and refuses. Requires init, because
    // sInstance is used directly.
    if (checkMeetInProgress(true)) {
      return false;
    }

    logMeet("startCall(), topic = " + topic);
    return sInstance.startMeet(topic, userIdList, emailList, startListener);
  }

  public static boolean startScheduledCall(BoardItem scheduledMeet, MeetStartListener startListener) {
    if (checkMeetInProgress(true) || (scheduledMeet == null) || !scheduledMeet.isLiveMeet()) {
      return false;
    }
    logMeet("startScheduledCall(), started? " + scheduledMeet.isMeetStarted());
    boolean bResult = false;
    // An already running scheduled meet is joined rather than started; the adapter makes the join
    // report through the caller's start listener.
    if (scheduledMeet.isMeetStarted()) {
      if (startListener == null) {
        bResult = joinScheduledCall(scheduledMeet, null);
      } else {
        bResult = joinScheduledCall(scheduledMeet, new MeetJoinListenerAdapter(startListener));
      }
    } else {
      if (!checkMeetInProgress(true) && sInstance != null) {
        bResult = getInstance().startScheduleMeet(scheduledMeet, startListener);
      }
    }

    return bResult;
  }

  public static boolean joinCall(BoardItem meet, MeetJoinListener joinListener) {
    if (checkMeetInProgress(true) || (meet == null) || !meet.isLiveMeet()) {
      return false;
    }

    boolean bResult = false;
    // When the requested meet is the controller's current one, the existing session is brought
    // back full screen instead of being joined again.
    if (meet.isMeetStarted() && (sInstance != null) && (sInstance.meetModel != null) &&
        (sInstance.meetModel.getMeetTitle().equals(meet.getMeetId()))) {
      logMeet("joinCall(), switch to fullscreen");
      sInstance.switchToFullScreenView();
      bResult = true;
    } else {
      if (!TextUtils.isEmpty(meet.getMeetId())) {
        bResult = joinCallById(meet.getMeetId(), joinListener);
      }
    }

    return bResult;
  }

  public static boolean joinScheduledCall(final BoardItem scheduleMeet,
                                          final MeetJoinListener joinListener) {
    if (sInstance != null) {
      // This log uses no alert; the check below shows the alert if a meet is active.
      logMeet("joinScheduledCall(), meet started? " + isMeetInProgress());

      if (!checkMeetInProgress(true)) {
        return joinCall(scheduleMeet, joinListener);
      }
    }
    return false;
  }

  public static boolean endCurrentMeet(MeetEndListener endListener) {
    // Returns true when there is no instance, treating that as nothing to end.
    return sInstance == null || sInstance.endMeet(endListener);
  }

  static public boolean joinCallById(String sessionId, MeetJoinListener joinListener) {
    if (checkMeetInProgress(true)) {
      return false;
    }

    logMeet("joinCall(), meetId = " + sessionId);
    return sInstance.joinMeet(sessionId, joinListener);
  }

  static public boolean joinMeetById(String topic, String userID, MeetJoinListener joinListener) {
    boolean bResult = false;
    // Without an instance the failure is reported to the listener at once. This variant does not
    // record and passes userID as the session topic.
    if (sInstance == null) {
      if (joinListener != null) {
        joinListener.onMeetJoinFailed();
      }
    } else {
      if (!checkMeetInProgress(true)) {
        MeetOptions meetOptions = new MeetOptions();
        meetOptions.isPresenter = false;
        meetOptions.sessionName = topic;
        meetOptions.isHostMuted = false;
        meetOptions.isRecording = false;
        meetOptions.sessionTopic = userID;
        bResult = sInstance.joinMeetWithParams(meetOptions, joinListener);
      }
    }
    return bResult;
  }

  public static boolean isMeetActivity(Activity activity) {
    // isInstance also matches subclasses, and the splash screen counts as a meet activity, so no
    // indicator is shown over it.
    return SplashActivity.class.isInstance(activity) || meetActivityClass.isInstance(activity);
  }

  static public boolean isMeetInProgress() {
    return checkMeetInProgress(false);
  }

  static public boolean checkMeetInProgress(boolean showAlert) {
    boolean hasMeet = false;
    if (sInstance == null) {
      return false;
    }

    hasMeet = sInstance.hasActiveMeet();

    // The alert is shown only when a meet is active and the caller asked for it; isMeetInProgress
    // passes false.
    if (hasMeet && showAlert) {
      MXAlertDialog
          .showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Meet_In_Progress), null);
    }
    return hasMeet;
  }

  private void onMeetJoined() {
    logMeet("onMeetJoined()");
    // Without a join listener the meet activity is opened from the current top activity.
    if (joinListener != null) {
      joinListener.onMeetJoined(meetModel.getMeetTitle(), meetModel.getLiveModel());
    } else {
      LiveMeetActivity.joinLiveMeet(activityModel.getCurrentActivity());
    }
  }

  private void onMeetStarted() {
    logMeet("onMeetStarted()");
    // Guards against a start event arriving after the controller was released.
    if (meetModel == null) {
      return;
    }

    if (startListener != null) {
      startListener.onMeetStarted(meetModel.getMeetTitle(), meetModel.getLiveModel());
    } else {
      LiveMeetActivity.startLiveMeet(activityModel.getCurrentActivity());
    }
  }

  private void createFloatView() {
    Context context = ApplicationDelegate.getContext();
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflated from the application context without a parent; a new click listener bound to this
    // manager is attached each time.
    floatView = (MXMeetIndicatorFloatView) inflater.inflate(R.layout.layout_meet_indicator, null);
    floatView.applyWideLayout(floatingFirstTime);
    floatView.setOnListener(new FloatViewClickListener(this));
  }

  public void switchToFullScreenView() {
    isFloating = false;
    // Orientation must be read before hideFloatView, which nulls floatView; after that
    // getFloatOrientation would return 0.
    int orientation = getFloatOrientation();
    logMeet("switchToFullScreenView(), orientation = " + orientation);
    LiveMeetActivity.backToMeet(activityModel.getCurrentActivity(), floatPanelId, orientation);
    hideFloatView();
    // Runs after the indicator is gone, so with active capture the paused toast is shown.
    showScreenShareToast(false);
  }

  final void hideFloatView() {
    logMeet("hideFloatView()");
    // Does nothing when no indicator exists, so repeated calls are harmless. Clearing the field
    // lets the next switchToFloatingView build a fresh view.
    if (floatView != null) {
      floatView.setVisibility(View.GONE);
      floatView.removePageView();
      floatView.removeThumbnail();
      floatView = null;
    }
  }

  public int getFloatOrientation() {
    return (floatView == null) ? 0 : floatView.getOrientation();
  }

  public void switchToFloatingView(int panelId, boolean firstTime) {
    isFloating = true;
    floatPanelId = panelId;
    logMeet("switchToFloatingView(), panelID = " + panelId + ", forFirstTime = " + firstTime);
    if (floatView == null) {
      createFloatView();
    }
    refreshFloatView();
    // Made visible before the toast, because showScreenShareToast picks its message from the
    // indicator's visibility.
    floatView.setVisibility(View.VISIBLE);
    showScreenShareToast(firstTime);
  }

  private void showScreenShareToast(boolean isFirstTime) {
    // Trace: with capture active, a visible indicator and firstTime true give the sharing-now
    // toast, and visible with false gives resumed. A missing or hidden indicator gives paused.
    // There is no toast when capture is inactive.
    if (meetModel == null || !meetModel.isScreenCaptureActive()) {
      return;
    }

    if (floatView == null || floatView.getVisibility() != View.VISIBLE) {
      ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(),
          ApplicationDelegate.getContext().getString(R.string.Screen_sharing_paused));
    } else {
      if (!isFirstTime) {
        ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(),
            ApplicationDelegate.getContext().getString(R.string.Screen_sharing_resumed));
      } else {
        ActivityUtils.showCenteredToast(ApplicationDelegate.getContext(),
            ApplicationDelegate.getContext().getString(R.string.You_are_sharing_your_screen_now));
      }
    }
  }

  protected void refreshFloatView() {
    if (floatView != null) {
      floatView.refreshContent();
    }
  }

  // Subscribers dispatched through MeetEventBus
  @com.squareup.otto.Subscribe
  public void onProcessMeetShareEvent(MeetEventBus.MeetShareEvent event) {
    // Type 513 only logs; types 514 and 518 refresh the indicator content.
    switch (event.getType()) {
      case 513:
        onAutoStartDesktopShare();
        break;
      case 514:
      case 518:
        refreshFloatView();
        break;
      default:
        break;
    }
  }

  @com.squareup.otto.Subscribe
  public void onProcessMeetSelfEvent(MeetEventBus.MeetSelfEvent event) {
    // Session lifecycle codes: 257 tears the meet down, while 258 and 259 deliver the join and
    // start callbacks.
    switch (event.getType()) {
      case 257:
        onSessionEnded();
        break;
      case 258:
        onMeetJoined();
        break;
      case 259:
        onMeetStarted();
        break;
      default:
        break;
    }
  }

  @com.squareup.otto.Subscribe
  public void onProcessRosterEvent(MeetEventBus.MeetRosterEvent event) {
    switch (event.getType()) {
      case 1025:
      case 1027:
        refreshFloatView();
        break;
      case 1028:
        // For 1028, only a presenter with an indicator is switched back to full screen.
        if (meetModel.isPresenter() && floatView != null) {
          switchToFullScreenView();
        }
        break;
      default:
        break;
    }
  }

  @com.squareup.otto.Subscribe
  public void onProcessBoardEvent(MeetEventBus.MeetBoardEvent event) {
    switch (event.getType()) {
      case 770:
      case 771:
      case 772:
        refreshFloatView();
        break;
      case 778:
        if (floatView != null) {
          // For 778 the indicator's audio state is refreshed, then payloadA, expected to be a
          // PageItem, drives the badge notification.
          floatView.updateAudioState(meetModel.getMyRoster(), meetModel.getPendingCount());
        }
        showBadgeNotification((PageItem) event.payloadA);
        break;
      default:
        break;
    }
  }

  private void showBadgeNotification(PageItem currentPage) {
    if (meetModel == null || currentPage == null) {
      return;
    }

    String rosterName = meetModel.getRosterName(currentPage);
    // No notification is shown without a roster name for the page.
    if (TextUtils.isEmpty(rosterName)) {
      return;
    }
    String msg = ApplicationDelegate.getFormattedString(R.string.BCM, rosterName, currentPage.getName());
    Intent intent = new Intent();
    // The badge extra carries the controller's pending count widened to long.
    intent.putExtra("badge", (long) meetModel.getPendingCount());
    NotificationHandler2.showMeetNotification(ApplicationDelegate.getContext(), msg, intent);
  }
}
