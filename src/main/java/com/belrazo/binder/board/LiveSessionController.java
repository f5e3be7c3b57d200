/*
 * Runs one live meeting on Android by wrapping a MeetingSession model and reacting to its
 * callbacks, while also owning the audio-conference media model and the desktop-share engine.
 * Start and join requests set sessionState to Initializing, and the model's started or joined
 * callbacks move it to InProgress, replay the roster and may join audio. Joining audio builds an
 * MXAudioConfConfig from the model and hands it to MXRTCMediaModel, whose stream callbacks then
 * drive mute state, speakerphone, echo-cancel mode and reconnects. Screen sharing runs as a chain:
 * create a desktop-share page, switch to it, start the DesktopShareController engine, then start
 * capture once the engine reports it is connected. Frames and cursor updates are forwarded to
 * screenShareCallback. The teardown paths (release, onSessionEnded, onLiveShareLeft) leave audio
 * and stop sharing before they clean up and null liveModel, after which most getters fall back to
 * null, false or an empty list.
 */
package com.belrazo.binder.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.ErrorCodeUtil;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.capture.DesktopShareController;
import com.belrazo.binder.capture.DesktopShareController.DsListener;
import com.belrazo.binder.capture.DesktopShareController.ReleaseListener;
import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.audio.AudioRouteListener;
import com.belrazo.binder.audio.AudioRouteUtil;
import com.belrazo.binder.audio.BluetoothUtil;
import com.belrazo.binder.audio.BluetoothUtil.RejoinListener;
import com.belrazo.binder.device.CallStateMonitor;
import com.belrazo.binder.device.CallStateMonitor.CallStateListener;
import com.belrazo.binder.event.DataMessage;
import com.belrazo.binder.audio.ProximitySensorManager;
import com.belrazo.binder.livemeet.DialInFragment;
import com.belrazo.binder.livemeet.MeetEventBus;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.service.ServiceConfigManager;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.AudioRecorder;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.ProxyManager;
import com.belrazo.binder.util.ShareCallback;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.media.Messages.ChatMessage;
import com.belrazo.media.Messages.EdgeServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.webrtc.moxtra.MXAudioConfConfig;
import org.webrtc.moxtra.MXAudioDeviceUtil;
import org.webrtc.moxtra.MXEdgeServerInfo;
import org.webrtc.moxtra.MXNetworkProxyInfo;
import org.webrtc.moxtra.MXRTCMediaModel;
import org.webrtc.moxtra.MXRTCMediaModelCallback;
import org.webrtc.moxtra.MXRosterNetwork;

/**
 * One instance is the listener for several sources. The model gets it through initialize(this,
 * this), the media model through setCallback, the desktop-share engine through setListener, the
 * headset monitor through setListener, and CallStateMonitor through register. Because of this,
 * callbacks from all of these sources land on the same fields.
 */
public class LiveSessionController extends LiveMeetAdapter implements View.OnClickListener, ReleaseListener, DsListener,
        AudioRouteListener, RejoinListener, CallStateListener, MXRTCMediaModelCallback {
    /**
     * Used for progress huds, the handset end dialog, MXRTCMediaModel creation and the decor view
     * that is captured for sharing. Many methods quietly skip their work while it is null.
     * onTopActivityChanged and resumeScreenCapture replace it.
     */
    private Activity topActivity;
    private static final String logTag = LiveSessionController.class.getSimpleName();
    /**
     * Null until createSdkModel gets an SDK, and null again after quitLiveSession or release.
     * Almost every method checks it first, and logEvent writes nothing while it is null.
     */
    MeetingSession liveModel;
    /**
     * Moves from NotInit to Initializing once a start or join request is accepted. It becomes
     * InProgress in onLiveShareStarted or onLiveShareJoined, and returns to NotInit through
     * onLiveShareLeft, onLiveShareLeaveFailed or resetSessionState.
     */
    private MeetEnums.InitStatus sessionState;

    /**
     * Holds the last value passed to setMyAudioStatus. That method also pushes each change to
     * sessionDelegate, so the field and the UI stay in step.
     */
    private MeetEnums.AudioConfStatus audioStatus;
    /**
     * Set in beginInterruption from the media model just before audio is torn down.
     * endInterruption and onAudioConfUpdated read it to restore the muted state after a rejoin.
     */
    private boolean mutedBeforeInterruption;
    /**
     * Package-visible. onSessionEnded shows the meet-ended alert only while this is false. When it
     * is true, onSessionEnded resets the state without an alert.
     */
    boolean endByMyself;
    /**
     * The clock base minus elapsedRealtime at the moment of pausing, which is zero or negative.
     * Example: base 1000 and pause at 4000 gives -3000. A resume at 10000 then sets the base to
     * 7000, so the clock reads 3000 again and continues from there.
     */
    private long recordingPausedElapsed;
    private AudioRecorder recordingClock;
    /**
     * Non-null only from a successful joinAudioConference until leaveAudioSession, or until
     * onRejoin clears it. joinAudioSession and joinAudioConference treat a non-null value as
     * already being in audio.
     */
    private MXRTCMediaModel mediaModel;
    /**
     * Set by endLiveSession and onSessionEnded. onLiveShareReconnected reads it to ignore a
     * reconnect that arrives after the meet is over.
     */
    private boolean meetEnded;
    /**
     * Set to true when joinAudioSession starts a join, and exposed through isJoiningAudio.
     */
    private boolean joiningAudio;
    /**
     * True from onLiveShareDisconnected until onLiveShareReconnected.
     */
    private boolean reconnecting;
    protected View decorView;
    /**
     * For the presenter, this is the page created in onDesktopSharePageCreatedSuccess. For others,
     * it is the first page reported in onDesktopShareStatusUpdated. isDesktopSharing treats a
     * non-null value as the presenter's sharing flag, and stopScreenShareSession and
     * stopScreenShareComponent clear it.
     */
    private PageAssets desktopSharePage;
    /**
     * The DesktopShareController singleton. startScreenShareComponent obtains it, and
     * stopScreenShareComponent or release drop it.
     */
    private DesktopShareController screenShareEngine;
    /**
     * Created on first use by initMonitorBitmap. Holds the last monitor geometry and the bitmap
     * allocated for it.
     */
    private MonitorData monitorData;
    /**
     * Fetched once at construction. It is used for voip=on, the wired-headset check and resetting
     * the audio mode.
     */
    private AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
    /**
     * Set in onACStreamStatusJoined and cleared in leaveAudioSession. isAudioJoined does not read
     * this field; isAudioJoinedFlag does.
     */
    private boolean audioJoined = false;
    /**
     * Counts consecutive type-1 network indications that report a loss rate of 50 or more. A
     * reading below 50 resets it to zero. At 3, onACNetworkIndication rejoins audio with
     * connection type 2.
     */
    int badNetworkCount = 0;

    /**
     * Replaced by each startLiveSession or joinLiveSession call. Its isPresenter, isRecording,
     * isLiveShared and isHostMuted flags steer later callbacks.
     */
    private MeetOptions sessionParams;
    /**
     * Receives the same object as sessionDelegate in setListener. The assignment compiles, so
     * LiveMeetCallback is a LiveSessionListener.
     */
    LiveSessionListener listener;

    /**
     * Stored by setPageLists. getPages() does not read this field; it reads liveModel.
     */
    protected List<PageAssets> pages;
    /**
     * Together with reinviteIds, this is what openPagesAndInviteParticipants sends when a
     * presenter's session starts.
     */
    protected List<String> inviteIds;
    private List<String> reinviteIds;
    /**
     * A plain counter that callers bump and reset. Nothing in this class reads it except
     * getPendingCount.
     */
    private int pendingCount;
    /**
     * Passed to setCaptureTargets after a presenter's engine starts sharing.
     */
    private static final String[] indicatorViewNames = {
            "MXMeetIndicatorFloatView",
    };

    private AudioRouteUtil headsetMonitor;
    private BluetoothUtil liveSessionManager;
    /**
     * Non-null while the reconnecting alert is up. It is created on demand and cleared when
     * dismissed.
     */
    private ReconnectCallback reconnectDialog;
    /**
     * Set by pause and resume even when no capture is running. startScreenShareComponent reads it,
     * so a capture that starts later begins paused.
     */
    private boolean screenSharePaused;

    /**
     * Receives the monitor and cursor events forwarded from this controller's engine callbacks.
     * refreshSharingInfo does nothing while it is null.
     */
    private DsListener screenShareCallback;

    public void setScreenShareCallback(DsListener screenShareCallback) {
        this.screenShareCallback = screenShareCallback;
    }

    /**
     * Order matters here. The controller registers with the shared instance bus first, then builds
     * the model. The first logEvent inside createSdkModel is dropped because liveModel is still
     * null at that point.
     */
    public LiveSessionController(Activity topActivity) {
        this.topActivity = topActivity;
        this.liveModel = null;
        this.sessionState = MeetEnums.InitStatus.NotInit;
        this.endByMyself = false;
        this.mutedBeforeInterruption = false;
        this.joiningAudio = false;
        this.sessionParams = new MeetOptions();

        SharedInstances.getSharedInstance().register(this);
        // create MXLiveModel
        createSdkModel();

        // The recording clock is a shared instance, so its format and base are shared with anyone
        // else who holds it.
        recordingClock = AudioRecorder.getInstance();
        recordingClock.setFormat("%s");
        if (MXAudioDeviceUtil.shouldUseJavaAPI()) {
            Log.w(logTag, "!!! Use Java API.");
        } else {
            Log.w(logTag, "!!! Use Native API.");
        }
        // The monitor is created here but only registered once an audio stream joins, in
        // onACStreamStatusJoined. leaveAudioSession unregisters it.
        headsetMonitor = new AudioRouteUtil(ApplicationDelegate.getContext());
    }

    /**
     * Clears mediaModel so that the null guard in joinAudioConference lets a new join go ahead. It
     * then rejoins only if my roster is still marked as in the VoIP session. The log text does not
     * match this method's name.
     */
    @Override
    public void onRejoin() {
        mediaModel = null;
        Log.d(logTag, "onBluetoothDeviceToggle");
        CallParticipant roster = getMyRoster();
        if (roster != null && roster.isInVoipSession())
            joinAudioConference(false, 1);
    }

    /**
     * Returns null, not a default state, when there is no model.
     */
    public BinderTypes.RecordingState getRecordingStatus() {
        return liveModel == null ? null : liveModel.getRecordingState();
    }

    /**
     * The model is updated first, then the local clock. Only start/resume and pause move the
     * clock; other states leave it as it is.
     */
    public void setRecordingStatus(BinderTypes.RecordingState status) {
        if (liveModel != null) {
            logEvent("setRecordingStatus(), set status to " + status);
            this.liveModel.setRecordingState(status);
            if (recordingClock != null) {
                if (status == BinderTypes.RecordingState.RECORDING_STARTED
                        || status == BinderTypes.RecordingState.RECORDING_RESUMED) {
                    // Adding the negative paused offset moves the base back, so the elapsed time
                    // carries on from the pause instead of restarting at zero.
                    recordingClock.setBase(SystemClock.elapsedRealtime() + recordingPausedElapsed);
                    recordingClock.start();
                } else if (status == BinderTypes.RecordingState.RECORDING_PAUSED) {
                    // Stored as base minus now, which is zero or negative, so the resume branch
                    // can add it straight back.
                    recordingPausedElapsed = recordingClock.getBase()
                            - SystemClock.elapsedRealtime();
                    recordingClock.stop();
                }
            }
        }
    }

    public AudioRecorder getRecordingClock() {
        return recordingClock;
    }

    /**
     * Writes nothing when there is no model or the text is empty. Otherwise the entry is prefixed
     * "[Meet] " and appended under the "Android" source.
     */
    public void logEvent(String event) {
        if (liveModel != null) {
            if (!TextUtils.isEmpty(event)) {
                String eventFormatted = String.format("[Meet] %s", event);
                liveModel.appendMeetLog("Android", eventFormatted);
            }
        }
    }

    /**
     * Teardown order: hud, Bluetooth, headset monitor, bus registration, desktop-share engine,
     * audio, then the model. leaveAudioSession needs liveModel, topActivity and sessionDelegate,
     * so it must run before the model is cleaned up and nulled.
     */
    public void release() {
        logEvent("onDestroy()");

        ProgressHud.dismiss();

        if (liveSessionManager != null)
            liveSessionManager.release();

        if (headsetMonitor != null) {
            headsetMonitor.unregister();
            headsetMonitor = null;
        }

        SharedInstances.getSharedInstance().unregister(this);

        if (screenShareEngine != null) {
            // The listener is detached before stopping, so the engine does not call back into this
            // controller while it is being torn down.
            screenShareEngine.setListener((DsListener) null);
            screenShareEngine.stopDesktopShare();
            DesktopShareController.releaseInstance((ReleaseListener) null);
            screenShareEngine = null;
        }

        leaveAudioSession();

        // Once this runs, logEvent writes nothing more, so the final message goes only to logcat.
        if (liveModel != null) {
            liveModel.cleanup();
            liveModel = null;
        }

        if (recordingClock != null) {
            recordingClock.stop();
            recordingPausedElapsed = 0;
            recordingClock = null;
        }


        // free sources
        releaseSSAttendeeBitmap();
        ((AudioManager) (ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE))).setMode(AudioManager.MODE_NORMAL);
        // observers is inherited. It is emptied and dropped so that no observer is notified after
        // release.
        if (observers != null) {
            observers.deleteObservers();
            observers = null;
        }

        Log.d(logTag, "onDestroy done");
    }

    /**
     * The new decor view reaches the engine only when this user is presenter and an engine exists
     * (see notifyViewChanged). A null activity passes a null view.
     */
    public void onTopActivityChanged(Activity activity) {
        logEvent("onTopActivityChanged(), topActivity = " + activity);
        topActivity = activity;
        if (topActivity != null) {
            View view = activity.getWindow().getDecorView();
            notifyViewChanged(view);
        } else {
            notifyViewChanged(null);
        }
    }

    public void setListener(LiveMeetCallback callback) {
        sessionDelegate = callback;
        listener = callback;
        // When the UI attaches after the session has left NotInit, presenter info, the VoIP icon
        // and the end-button text are replayed so the new callback catches up.
        if (!isSessionNotInit() && sessionDelegate != null) {
            // notify presenter info
            notifyPresenterInfo();
            updateVoipIconByRosterStatus();
            setEndButtonText(sessionParams.isPresenter);
        }
    }

    // 获取当前API
    public MeetingSession getLiveModel() {
        // Returns the field as it is, so this is null whenever liveModel is null.
        return liveModel == null ? null : liveModel;
    }

    /**
     * Only stores the lists. They are used when the session starts, through
     * openPagesAndInviteParticipants.
     */
    public void setPageLists(List<PageAssets> pages,
                             List<String> inviteIds, List<String> reinviteIds) {
        this.pages = pages;
        this.inviteIds = inviteIds;
        this.reinviteIds = reinviteIds;
    }

    /**
     * Asks the engine to resync its monitors, but only when both a forwarding callback and an
     * engine exist.
     */
    public void refreshSharingInfo() {
        Log.d(logTag, "checkToRefreshSharingInfo");
        if (screenShareCallback != null && screenShareEngine != null) {
            screenShareEngine.syncMonitors();
        }
    }

    public void incrementPendingCount() {
        pendingCount++;
    }

    public void resetPendingCount() {
        pendingCount = 0;
    }

    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * True only for NotInit; Initializing and InProgress both return false.
     */
    public boolean isSessionNotInit() {
        return sessionState == MeetEnums.InitStatus.NotInit;
    }

    public boolean isSessionInProgress() {
        return sessionState == MeetEnums.InitStatus.InProgress;
    }

    /**
     * Delegates to the model. It returns null when there is no model or the model has no roster
     * for me.
     */
    public CallParticipant getMyRoster() {
        CallParticipant roster = null;
        if (liveModel != null) {
            roster = liveModel.getMyRoster();
        } else {
            logEvent("getMyRoster() returns null");
        }
        return roster;
    }

    public String getMeetId() {
        return liveModel == null ? null : liveModel.getMeetSessionKey();
    }

    public String getMeetTitle() {
        return liveModel == null ? null : liveModel.getTopic();
    }

    /**
     * Returns false without a model, or when the switch request returns a code that ErrorCodeUtil
     * counts as retryable. Any other code counts as success.
     */
    public boolean startDocumentShare() {
        boolean ret = true;
        if (liveModel == null)
            ret = false;
        else {
            logEvent("startDocumentShare()");
            int retCode;
            // With no pages, a null page is requested. Otherwise the last page is requested: for
            // example, with 3 pages, index 2 is used.
            if (this.getPageCount() == 0) {
                retCode = liveModel.requestPageSwitch((PageAssets) null);
            } else {
                PageAssets page = this.getPages().get(this.getPageCount() - 1);
                retCode = liveModel.requestPageSwitch(page);
            }

            if (ErrorCodeUtil.isRetryableErrorCode(retCode)) {
                logEvent("startDocumentShare(), error code: " + retCode);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Return values: 10000 means nothing was stopped (no model, or neither desktop share nor page
     * sharing active). 10001 means a running desktop share was stopped. 500 means a page-sharing
     * stop was requested.
     */
    public int stopShare() {
        int ret = 10000;

        logEvent("stopShare()");

        if (liveModel != null) {

            // A running desktop-share engine takes priority. When it is running, page sharing is
            // left for the desktop-share teardown to handle.
            if (screenShareEngine != null && screenShareEngine.isStarted()) {
                logEvent("stopShare(), DS is in progress, stop it");
                stopScreenShareSession();
                ret = 10001;
            } else {
                // The model's isLocked() is what this branch takes as page sharing being active.
                if (!liveModel.isLocked()) {
                    logEvent("stopShare(), isPageSharingStarted() returns false");
                } else {
                    int r = liveModel.stopPageSharing();
                    logEvent("stopShare(). stopPageSharing() returns " + r);

                    // If stopPageSharing returns 10001, the hud stays up until
                    // onStopPageSharingRequestSuccess, onStopPageSharingRequestFailed or
                    // onPageSharingStopped dismisses it.
                    if (r == 10001)
                        ProgressHud.show(topActivity, false);
                    ret = 500;
                }
            }
        }

        return ret;
    }

    private String getStringResource(int id) {
        return ApplicationDelegate.getString(id);
    }

    /**
     * A started desktop-share engine counts first. Otherwise sharing counts as started when the
     * model reports isLocked() or isOpen().
     */
    public boolean isShareStarted() {
        boolean ret = false;
        if (liveModel == null) {
            // do nothing
        } else {
            // check DS first
            if (screenShareEngine != null && screenShareEngine.isStarted()) {
                logEvent("isShareStarted(), DS started");
                ret = true;
            } else {
                ret = liveModel.isLocked() || liveModel.isOpen();
                logEvent("isShareStarted(), ret = " + ret);
            }
        }
        return ret;
    }

    /**
     * Only logs and calls liveModel.getStatus(). No participant is muted from this method.
     */
    public void muteAll() {
        logEvent("Mute all");
        if (liveModel != null) {
            liveModel.getStatus();
        }
    }


    /**
     * certRoster must be non-null because it is read before any check. My own roster is muted
     * through the local media model; anyone else is muted through the model's muteParticipant.
     */
    public void muteRoster(CallParticipant certRoster) {

        if (certRoster.isCurrentUser()) {
            muteMyself();
        } else {
            logEvent(String.format("Mute, roster id = %s, SSRC = %d", certRoster.getRosterId(), certRoster.getSsrc()));
            if (liveModel != null) {
                liveModel.muteParticipant(true, certRoster);
            }
        }
    }

    // 转换主持人或主讲人
    public void changePresenter(CallParticipant certRoster) {
        // Does nothing for a null roster. The screen share is stopped before the presenter
        // changes, so the old presenter's sharing page and engine are torn down first.
        if (liveModel != null && certRoster != null) {
            stopScreenShareSession();
            logEvent(String.format("Change presenter, roster id = %s, SSRC = %d", certRoster.getRosterId(), certRoster.getSsrc()));
            liveModel.setPresenter(certRoster);
        }
    }

    /**
     * Only the presenter's engine is told about view changes. Attendees render remote frames and
     * do not capture a view.
     */
    private void notifyViewChanged(View view) {
        if (liveModel != null && liveModel.isPresenter()) {
            if (screenShareEngine != null) {
                logEvent("onViewChanged()");
                screenShareEngine.changeView(view);
            }
        }
    }

    /**
     * The pause flag is cleared even when no capture is running, so a capture that starts later is
     * not begun paused.
     */
    public void resumeScreenCapture(Activity activity) {
        logEvent("resumeScreenCapture()");

        topActivity = activity;

        // Has no effect for non-presenters, although topActivity is still replaced above.
        if (isPresenter()) {
            screenSharePaused = false;
            if (isScreenCaptureActive()) {
                this.onTopActivityChanged(activity);
                screenShareEngine.resumeCapture();
            }
        }
    }

    /**
     * The flag is kept even with no active capture, and startScreenShareComponent reads it to
     * pause a new capture right away.
     */
    public void pauseScreenCapture() {
        logEvent("pauseScreenCapture()");

        if (isPresenter()) {
            screenSharePaused = true;
            if (isScreenCaptureActive())
                screenShareEngine.pauseCapture();
        }
    }

    /**
     * True only when an engine exists, isDesktopSharing() holds, and the engine reports it has
     * started.
     */
    public boolean isScreenCaptureActive() {
        return screenShareEngine != null && isDesktopSharing()
                ? screenShareEngine.isStarted() : false;
    }

    /**
     * Returns the model's isHost(), or false without a model. canSaveBinder,
     * stopScreenShareSession and onBoardPageDeleted rely on this value.
     */
    public boolean isAttendee() {
        return liveModel == null ? false : liveModel.isHost();
    }

    public boolean isPresenter() {
        return liveModel == null ? false : liveModel.isPresenter();
    }

    /**
     * Derived only from roles: true when both isPresenter() and isAttendee() are false, which
     * includes having no model at all. The audioJoined field is read by isAudioJoinedFlag instead.
     */
    public boolean isAudioJoined() {
        return !isPresenter() && !isAttendee() ? true : false;
    }

    /**
     * False for a null page.
     */
    public boolean isDesktopSharePage(PageAssets page) {
        return page != null && page.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE ? true
                : false;
    }

    public boolean isAudioJoinedFlag() {
        return this.audioJoined;
    }

    /**
     * Returns a new empty list when there is no model, so size and index calls work without a null
     * check.
     */
    public List<PageAssets> getPages() {
        return liveModel != null ? liveModel.getPages()
                : new ArrayList<>();
    }

    public int getPageCount() {
        return this.getPages().size();
    }

    /**
     * Returns -1 for a null page, for no model, or for a page not in the model's list.
     */
    public int indexOfPage(PageAssets page) {
        return liveModel != null && page != null ? this.getPages().indexOf(page) : -1;
    }

    public PageAssets getCurrentPage() {
        return this.liveModel != null ? this.liveModel.getCurrentPageRef() : null;
    }

    /**
     * With the current page at index 2 of 4, page 3 is returned; at index 3, null is returned. If
     * the current page is not found (index -1) and pages exist, -1 is less than count-1, so page 0
     * is returned.
     */
    public PageAssets getNextPage() {
        PageAssets nextPage = null;
        if (this.liveModel != null) {
            int pageIndex = this.getCurrentPageIndex();
            if (pageIndex < this.getPageCount() - 1)
                nextPage = this.getPages().get(pageIndex + 1);
        }
        return nextPage;
    }

    public void switchToPage(int index) {
        logEvent("switchToPage(), index = " + index);
        // Indices out of range are ignored without an error. The page is fetched from the model's
        // current list at call time.
        if (index >= 0 && index < this.getPageCount() && this.liveModel != null) {
            PageAssets page = this.getPages().get(index);
            this.liveModel.switchPage(page);
        }
    }

    public int getCurrentPageIndex() {
        int index = this.indexOfPage(this.getCurrentPage());
        return index;
    }

    // 获取与会人列表
    public List<CallParticipant> getRosters() {
        // Returns the model's roster list, or a new empty list without a model. getAllRosters
        // gives the wider list that onSessionInProgress replays.
        return this.liveModel != null ? this.liveModel.getRosters()
                : new ArrayList<>();
    }

    public List<CallParticipant> getAllRosters() {
        return liveModel != null ? liveModel.getAllRosters()
                : new ArrayList<>();
    }

    /**
     * Returns a roster only when the model counts exactly two rosters. It then returns the first
     * one that is not the current user. Counts of 0, 1 or 3 or more give null.
     */
    public CallParticipant getOtherRoster() {
        CallParticipant roster = null;
        if (liveModel == null)
            roster = null;
        else if (liveModel.getRosterCount() > 2 || liveModel.getRosterCount() <= 1)
            roster = null;
        else {
            List<CallParticipant> rosters = liveModel.getRosters();
            for (CallParticipant iter : rosters) {
                if (iter.isCurrentUser() == false) {
                    roster = iter;
                    break;
                }
            }
        }
        return roster;
    }

    // 当前Audio状态（静音状态getAudioStatus()）
    public MeetEnums.AudioConfStatus getAudioStatus() {
        // Holds the last value set through setMyAudioStatus, and is null before the first update.
        return audioStatus;
    }

    /**
     * sessionParams is overwritten before the validity check, so even a rejected call replaces the
     * stored options. isSessionInvalid also requires a listener, so setListener must be called
     * first.
     */
    public boolean startLiveSession(MeetOptions mc) {
        sessionParams = mc;

        logEvent("startLiveSession()");
        boolean ret = true;
        if (isSessionInvalid()) {
            // do nonthing
            logEvent("startLiveSession(), no context");
            ret = false;
        } else {
            this.showStartingOrJoiningDialog();
            // call SDK API to start session with annotation
            int retCode;
            // When annotation is enabled, the session is started with joinWith(currentBoardItem).
            // Otherwise notifyFeedItems(sessionId) is called. Both return a code that is handled
            // below.
            if (sessionParams.isAnnotationEnabled) {
                retCode = this.liveModel.joinWith(sessionParams.currentBoardItem);
            } else {
                retCode = this.liveModel.notifyFeedItems(sessionParams.sessionId);
            }
            logEvent("startLiveSession(), ret = " + retCode);

            // Only 10001 moves the state to Initializing and sets the end button to "End". The hud
            // stays up until onLiveShareStarted or onLiveShareStartFailed dismisses it.
            if (retCode == 10001) {
                this.setEndButtonText(true);
                this.sessionState = MeetEnums.InitStatus.Initializing;
                logEvent("startLiveSession() end");
            } else if (retCode == 10201 || retCode == 10103) {
                logEvent("startLiveSession(), no connection");
                ProgressHud.dismiss();
                String msg = this.getStringResource(R.string.Network_connectivity_is_required_to_complete_the_task);
                MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, null);

                // onAudioJoined on the delegate is the call this class uses each time a session
                // attempt or session is finished: here, in resetSessionState, in the end alert and
                // in the failure callbacks.
                if (this.sessionDelegate != null)
                    this.sessionDelegate.onAudioJoined();
                ret = false;
            } else {
                logEvent("startLiveSession(), error!!");
                ProgressHud.dismiss();
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Unlike startLiveSession, an invalid context throws IllegalArgumentException instead of
     * returning false. mc.sessionName is read before that check, so mc must be non-null.
     */
    public boolean joinLiveSession(MeetOptions mc) throws IllegalArgumentException {
        logEvent("joinLiveSession(), sessin number: " + mc.sessionName);
        sessionParams = mc;
        boolean ret = true;
        if (isSessionInvalid()) {
            // do nonthing
            logEvent("joinLiveSession(), no context");
            throw new IllegalArgumentException("context is invalid");
        }
        showStartingOrJoiningDialog();
        int retCode;
        // An empty topic uses getUserStatus(sessionName). Otherwise inviteUser(sessionName,
        // sessionTopic) is called.
        if (TextUtils.isEmpty(mc.sessionTopic)) {
            retCode = this.liveModel.getUserStatus(sessionParams.sessionName);
        } else {
            retCode = this.liveModel.inviteUser(sessionParams.sessionName, sessionParams.sessionTopic);
        }
        logEvent("joinLiveSession(), ret = " + retCode);
        // Only 10201 and 10103 count as failure here. Every other code, including error codes,
        // sets Initializing and the "Leave" button and waits for the joined or join-failed
        // callback.
        if (retCode == 10201 || retCode == 10103) {
            logEvent("joinLiveSession(), no connection");
            ProgressHud.dismiss();
            liveModel.getPageTotal();
            String msg = this.getStringResource(R.string.Network_connectivity_is_required_to_complete_the_task);
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, null);
            if (this.sessionDelegate != null)
                this.sessionDelegate.onAudioJoined();
            ret = false;
        } else {
            this.setEndButtonText(false);
            this.sessionState = MeetEnums.InitStatus.Initializing;
            logEvent("joinLiveSession(), end");
        }
        return ret;
    }

    public boolean isMeetEnded() {
        return this.meetEnded;
    }

    /**
     * Tablets use MXAlertDialog and handsets a framework AlertDialog. On handsets, a host sees a
     * single End or End-and-Save button chosen by canSaveBinder. On tablets, End-and-Save is
     * offered as a second list entry only when the session was started with isHostMuted as well.
     */
    private void showEndOptions(View view) {
        if (liveModel != null) {

            boolean canSave = canSaveBinder();
            logEvent("showEndOptions(), save binder? " + canSave);

            // The checks in this branch use liveModel.isHost() directly, which is the same value
            // isAttendee() returns.
            if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
                logEvent("showEndOptions(), on tablet");

                int leftBtnId = -1;
                int rightBtnId = -1;
                int titleId = -1;

                if (liveModel.isHost()) {
                    rightBtnId = R.string.End;
                    titleId = R.string.Do_you_want_to_end_your_Meet;
                    if (canSave && sessionParams.isHostMuted) {
                        leftBtnId = R.string.End_and_Save;
                    }
                } else {
                    rightBtnId = R.string.Leave;
                    titleId = R.string.Do_you_want_to_leave_the_Meet;
                }

                // With no second option, a plain confirm dialog with one action button is enough.
                if (leftBtnId == -1) {
                    // if there is no left button, just show confirm dialog
                    logEvent("showEndOptions(), show confirm dialog");
                    String message = this
                            .getStringResource(titleId);
                    MXAlertDialog.showMessageDialog(ApplicationDelegate.getContext(), null, message, rightBtnId,
                            new AlertDialogCallback(this));
                } else {
                    // The list order is the primary action, then End and Save.
                    // EndOptionsDialogListener receives the same ids list so it can map a tapped
                    // position back to a string id.
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    ids.add(Integer.valueOf(rightBtnId));
                    ids.add(Integer.valueOf(leftBtnId));

                    String title = this.getStringResource(R.string.Ending_Meet);

                    EndOptionsDialogListener listener = new EndOptionsDialogListener(
                            this, ids);
                    MXAlertDialog.showListDialog(ApplicationDelegate.getContext(), title, ids, listener);
                }
            } else {
                // Needs topActivity, because a framework AlertDialog must be built on an Activity.
                // Without one, nothing is shown.
                logEvent("showEndOptions(), on handset");
                if (topActivity != null && liveModel != null) {
                    ConfirmClickListener listener = new ConfirmClickListener(
                            this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            topActivity);
                    if (liveModel.isHost()) {
                        builder.setMessage(R.string.Do_you_want_to_end_your_Meet);
                        if (canSave) {
                            builder.setPositiveButton(R.string.End_and_Save,
                                    listener);
                        } else {
                            builder.setPositiveButton(R.string.End, listener);
                        }
                    } else {
                        builder.setMessage(R.string.Do_you_want_to_leave_the_Meet);
                        builder.setPositiveButton(R.string.Leave, listener);
                    }
                    builder.setNegativeButton(R.string.Cancel, listener);
                    builder.setOnCancelListener(new DialogCancelListener(this));
                    builder.create().show();
                }
            }
        }
    }

    /**
     * Requires isAttendee(), which is the model's isHost. Zero pages gives false. One page gives
     * true unless it is the desktop-share page. Two or more pages always give true.
     */
    final boolean canSaveBinder() {
        boolean canSave = liveModel != null && isAttendee();

        if (canSave) {
            if (liveModel.getPages().size() == 1) {
                PageAssets page = liveModel.getFirstPage();
                canSave = this.isDesktopSharePage(page) == false;
            } else {
                canSave = liveModel.getPages().size() > 0;
            }
        }
        return canSave;
    }

    public void endOrLeaveLiveSession(View view) {
        logEvent("endOrLeaveLiveSession()");
        this.showEndOptions(view);
    }

    /**
     * The comment is created with null and zero for the other three arguments; nothing happens
     * without a model.
     */
    public void createChatMessage(String message) {
        logEvent("createChatMessage()");
        if (this.liveModel != null)
            this.liveModel.createBoardComment(message, null, 0L, null);
    }

    public boolean isJoiningAudio() {
        return this.joiningAudio;
    }

    /**
     * Starts a join only when no media model exists and an activity is present. The clickable flag
     * does not change the call made, and both paths show the "Enable Voice" hud.
     */
    public void joinAudioSession(boolean clickable) {
        if (mediaModel == null && topActivity != null) {
            this.joiningAudio = true;
            if (clickable) {
                this.joinAudioConference(true, 1);
            } else {
                this.joinAudioConference(true, 1);
            }
        } else {
            logEvent("joinAudioSession(), already in audio conference");
        }
    }

    /**
     * The subject is the formatted "Please join my Meet" string, built from the current meet id.
     */
    public void inviteParticipants(List<String> reinviteIds, List<String> inviteIds) {
        if (liveModel != null) {
            logEvent("inviteParticipants()");
            String subject = ApplicationDelegate.getFormattedString(R.string.Please_join_my_Meet_, this.getMeetId());
            liveModel.inviteGroups(reinviteIds, inviteIds, subject);
        }
    }

    /**
     * A null or empty id list is ignored. Otherwise the ids and subject go to the model's
     * findCommentByKey.
     */
    public void inviteParticipantsByIds(List<String> uniqueIds, String subject) {
        if (liveModel != null && uniqueIds != null && !uniqueIds.isEmpty()) {
            logEvent("inviteParticipants(), with unique ids");
            liveModel.findCommentByKey(uniqueIds, subject);
        }
    }

    /**
     * The presenter relies on its own desktopSharePage reference. Other users scan the model's
     * pages for any desktop-share page, so an attendee can see sharing before its engine has
     * joined.
     */
    public boolean isDesktopSharing() {
        boolean bRet = false;

        if (liveModel != null) {
            if (isPresenter() == false) {
                List<PageAssets> pageList = liveModel.getPages();
                for (PageAssets page : pageList) {
                    if (page.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
                        bRet = true;
                        break;
                    }
                }
            } else {
                bRet = desktopSharePage != null;
            }
        }

        return bRet;
    }

    /**
     * This only creates the page. The rest of the chain runs in callbacks:
     * onDesktopSharePageCreatedSuccess switches to the page, onSwitchPageRequestSuccess starts the
     * engine, and onShareStarted begins capturing the decor view saved here.
     */
    public boolean startScreenShareSession(boolean bPaused) {
        boolean bRet = false;
        if (liveModel == null || isPresenter() == false || topActivity == null) {
            logEvent("startScreenShareSession(), start failed");
        } else {
            // The offline check happens before any model call, so no page is created while offline
            // and only a toast is shown.
            if (ApplicationDelegate.isOnline() == false) {
                logEvent("startScreenShareSession(), it is offline");
                String msg = getStringResource(R.string.Network_connectivity_is_required_to_complete_the_task);
                ActivityUtils.showToast(ApplicationDelegate.getContext(), msg);
            } else {
                decorView = topActivity.getWindow().getDecorView();
                screenSharePaused = bPaused;
                //先新建DS页面
                this.logEvent("startScreenShareSession(), connecting...");
                // A null template page is passed. The created page comes back in
                // onDesktopSharePageCreatedSuccess or onDesktopSharePageCreatedFailed, and either
                // callback dismisses the "Connecting" hud in its own path.
                this.liveModel.createDesktopSharePage((PageAssets) null);
                ProgressHud.show(topActivity, this.getStringResource(R.string.Connecting), false);
                bRet = true;
            }
        }
        return bRet;
    }

    /**
     * liveModel must be non-null; both callers in this class check it. Returns true whenever the
     * current page is a desktop-share page, even if nothing is started because isHost() is false.
     */
    protected boolean joinScreenShareSession() {
        logEvent("joinScreenShareSession()");
        boolean bRet = false;
        PageAssets page = liveModel.getCurrentPageRef();
        if (page != null && this.isDesktopSharePage(page)) {
            bRet = true;
            if (liveModel.isHost()) {
                logEvent("joinScreenShareSession(), DS is started");
                // An engine that is already initialized means this user has already joined, so a
                // repeated DS_STARTED or reconnect does not start a second join.
                if (!isScreenShareComponentRunning()) {
                    logEvent("joinScreenShareSession(), joining...");
                    ProgressHud.show(topActivity, getStringResource(R.string.Joining));
                    startScreenShareComponent(page);
                } else {
                    logEvent("joinScreenShareSession(), already joined");
                }
            } else {
                logEvent("joinScreenShareSession(), DS is not started");
            }
        } else {
            logEvent("joinScreenShareSession(), failed to join");
        }
        return bRet;
    }

    /**
     * Proceeds if either the model or the engine still exists. With sharing active, the
     * non-presenter path releases only the engine, and the presenter path tears down the shared
     * page on the model.
     */
    private void stopScreenShareSession() {
        logEvent("stopScreenShareSession()");
        if (liveModel == null && screenShareEngine == null) {
            logEvent("stopScreenShareSession(), live model is null");
        } else {
            ProgressHud.dismiss();
            // check if DS is in progress
            if (isDesktopSharing()) {
                // The log text names this branch the attendee path; it is taken when neither role
                // check holds.
                if (!isPresenter() && !isAttendee()) {
                    logEvent("stopScreenShareSession(), called by Attendee");
                    this.stopScreenShareComponent();
                } else {
                    // I am presenter
                    int r;
                    // The model is told sharing stopped before the page is deleted and the
                    // reference cleared, so it still receives the page object.
                    r = liveModel.stopDesktopShare(desktopSharePage);
                    logEvent("stopScreenShareSession(), setDesktopShareStopped() returns " + r);

                    liveModel.deletePage(desktopSharePage);
                    desktopSharePage = null;

                    // A return of 10001 keeps a hud up until a page-sharing-stopped callback
                    // dismisses it. Any other code is only logged.
                    r = liveModel.stopPageSharing();
                    logEvent("stopScreenShareSession(), stopPageSharing() returns " + r);

                    if (r == 10001) {
                        ProgressHud.show(topActivity);
                    } else {
                        logEvent("stopScreenShareSession(), failed to stop DS");
                    }
                }
            } else if (screenShareEngine != null) {
                logEvent("stopScreenShareSession(), need end ScreenShare Component");
                this.stopScreenShareComponent();
            }
        }
    }

    /**
     * releaseInstance(this) returning false means the release completes later, through this
     * controller's onReleased as ReleaseListener, so a hud is shown meanwhile. On true, onReleased
     * runs right away. In both cases the local references are cleared at once.
     */
    protected void stopScreenShareComponent() {
        logEvent("stopScreenShareComponent()");
        if (screenShareEngine != null) {
            boolean ret = DesktopShareController.releaseInstance(this);
            if (ret == false) {
                logEvent("stopScreenShareComponent(), failed to release DS engine");
                ProgressHud.show(topActivity);
            } else {
                onReleased();
            }
            logEvent("stopScreenShareComponent() end");
            screenShareEngine = null;
            desktopSharePage = null;
        }
    }

    protected void startScreenShareComponent(PageAssets page) {
        logEvent("startScreenShareComponent()");
        // The engine is a singleton, so the instance is only fetched and given this listener when
        // none is held yet.
        if (screenShareEngine == null) {
            logEvent("startScreenShareComponent(), create DS engine");
            screenShareEngine = DesktopShareController.getInstance();
            if (screenShareEngine != null)
                screenShareEngine.setListener((DsListener) this);
        }

        // The share starts only when an engine exists and is not yet initialized. An engine that
        // reports initialized is skipped with a failure log, so this never restarts a running
        // engine.
        if (screenShareEngine == null || screenShareEngine.isInitialized()) {
            logEvent("startScreenShareComponent(), failed to initialize");
        } else {
            // The proxy settings are passed to both startSharing and joinSession.
            ShareCallback cb = ProxyManager.getInstance().getProxySettings();
            if (isPresenter()) {
                logEvent("startScreenShareComponent(), called by presenter");
                boolean ret = screenShareEngine.startSharing(this.createDesktopShareConfig(page), cb);
                // Capture targets are set only after startSharing succeeds.
                if (ret) {
                    screenShareEngine.setCaptureTargets(Arrays.asList(indicatorViewNames));
                }
                logEvent("startScreenShareComponent(), StartDS() returns " + ret);

                logEvent("startScreenShareComponent(), mIsSSPaused = " + screenSharePaused);
                // Applies a pause requested by pauseScreenCapture before the engine existed.
                if (screenSharePaused) {
                    screenShareEngine.pauseCapture();
                }
            } else {
                logEvent("startScreenShareComponent(), called by attendee");
                // Attendees join the presenter's stream with the same config builder. isHost in
                // that config comes from isPresenter, so it is false here.
                boolean ret = screenShareEngine.joinSession(this.createDesktopShareConfig(page), cb);
                logEvent("startScreenShareComponent(), JoinDS() returns " + ret);
            }
        }
    }

    /**
     * Called after audio joins when the options had isLiveShared. The delegate is asked to start
     * sharing only if no desktop share is already present.
     */
    protected void tryAutoStartDesktopShare() {
        logEvent("tryAutoStartDesktopShare()");
        if (sessionDelegate != null && !isDesktopSharing()) {
            sessionDelegate.onShareStarted();
            logEvent("tryAutoStartDesktopShare() end");
        }
    }

    protected boolean isScreenShareComponentRunning() {
        return screenShareEngine != null && screenShareEngine.isInitialized();
    }

    /**
     * Skips the join when a media model exists, when there is no model, when live share is
     * inactive or when there is no activity. conntype appears only in the log line; the config
     * built below is the same for 1 and 2.
     */
    protected void joinAudioConference(boolean bShowToast, int conntype) {
        logEvent("joinAudioConference(), connType = " + conntype);
        if (mediaModel != null || liveModel == null
                || liveModel.isLiveShareActive() == false || topActivity == null) {
            logEvent("joinAudioConference(), mMediaModel = " + mediaModel);
            logEvent("joinAudioConference(), mLiveModel = " + liveModel);
            logEvent("joinAudioConference(), mTopActivity = " + topActivity);
        } else {
            // mediaModel is null on this path, so this mainly calls the model's setAudioOff()
            // before the new join, provided the session context is valid.
            leaveAudioSession();

            // The status is set to Offlined before the attempt. If creation fails it stays there,
            // because the failure path does nothing further.
            this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOfflined);


            // voip=on is set on the platform AudioManager before the media model is created.
            audioManager.setParameters("voip=on;");
            boolean bRet = true;
            if (mediaModel == null) {
                // On MXRTCExcpetion, bRet turns false, mediaModel stays null and no config is
                // sent.
                try {
                    logEvent("joinAudioConference(), create MXRTCMediaModel instance");
                    MXRTCMediaModel.createInst(topActivity);
                    mediaModel = MXRTCMediaModel.getInst();
                } catch (MXRTCMediaModel.MXRTCExcpetion e) {
                    bRet = false;
                    logEvent("joinAudioConference(), e = " + e);
                    e.printStackTrace();
                }
            }

            if (bRet) {
                // The callback is set before joining, so the onACStream callbacks that follow
                // reach this controller.
                mediaModel.setCallback(this);
                MXAudioConfConfig config = new MXAudioConfConfig();
                // Each field is filled from the model getter shown. getMyRoster() must be non-null
                // here, and the TCP port is fixed at 443.
                config.serverAddr = this.liveModel.getConfId();
                config.udpPort = (int) this.liveModel.getConfUdpPort();
                config.tcpPort = 443;
                config.meetId = this.liveModel.getSessionToken();
                config.token = this.liveModel.getConfAddress();
                config.rosterId = this.liveModel.getMyRoster().getRosterId();
                config.zone = this.liveModel.getConfZone();
                // Each edge server's zone, address and UDP port are copied into an
                // MXEdgeServerInfo, in the model's order.
                List<EdgeServer> servers = this.liveModel.getEdgeServers();
                Iterator<EdgeServer> serverIterator = servers.iterator();

                while (serverIterator.hasNext()) {
                    EdgeServer server = serverIterator.next();
                    MXEdgeServerInfo serverInfo = new MXEdgeServerInfo();
                    serverInfo.avaiabilityZone = server.getAvailabilityZone();
                    serverInfo.serverAddr = server.getServerAddr();
                    serverInfo.udpPort = server.getUdpPort();
                    config.addEdgeServer(serverInfo);
                }

                // The package name is passed along with the config and proxy info. The result
                // arrives later through onACStreamStatusJoined, onACStreamStatusError and the
                // other stream callbacks.
                mediaModel.joinAudioConference(config, buildProxyInfo(), ApplicationDelegate.getContext().getPackageName());
                // The "Enable Voice" hud is dismissed by the joined, joining, left or error stream
                // callbacks.
                if (bShowToast) {
                    ProgressHud.show(topActivity, getStringResource(R.string.Enable_Voice));
                }
                logEvent("joinAudioConference() end");
            }
        }
    }

    /**
     * Returns an empty info object unless ProxyManager exists and its settings are enabled. Host
     * and port come from the proxy address. Credentials and authorization=true are added only when
     * a user name is set.
     */
    protected MXNetworkProxyInfo buildProxyInfo() {
        MXNetworkProxyInfo proxyInfo = new MXNetworkProxyInfo();
        if (ProxyManager.getInstance() != null && ProxyManager.getInstance().getProxySettings().enabled) {
            proxyInfo.httpEnabled = ProxyManager.getInstance().isHttpEnabled();
            proxyInfo.proxy = ProxyManager.getInstance().getProxyAddress().getHostName();
            proxyInfo.port = ProxyManager.getInstance().getProxyAddress().getPort();

            if (ProxyManager.getInstance().getUserName() != null) {
                proxyInfo.name = ProxyManager.getInstance().getUserName();
                proxyInfo.pass = ProxyManager.getInstance().getPassword();
                proxyInfo.authorization = true;
            }
        }

        return proxyInfo;
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * When the SDK is unavailable, liveModel stays null and the controller works in its fallback
     * mode. initialize(this, this) makes this controller the model's listener.
     */
    protected void createSdkModel() {
        logEvent("createSdkModel()");
        if (ApplicationDelegate.getSdk() != null) {
            this.liveModel = ApplicationDelegate.getSdk().createMeetingSession();
            this.liveModel.initialize(this, this);
            logEvent("createSdkModel() end");
        }
    }

    /**
     * The wording follows sessionParams.isPresenter: "Starting" or "Joining". The hud cannot be
     * cancelled.
     */
    protected void showStartingOrJoiningDialog() {
        if (topActivity != null) {
            if (sessionParams.isPresenter) {
                ProgressHud.show(topActivity,
                        getStringResource(R.string.Starting), false);
            } else {
                ProgressHud.show(topActivity,
                        getStringResource(R.string.Joining), false);
            }
        }
    }

    protected void openPagesAndInviteParticipants() {
        logEvent("openPagesAndInviteParticipants()");
        // The lists are passed in the order that inviteParticipants receives them, which forwards
        // them to the model's inviteGroups.
        inviteParticipants(inviteIds, reinviteIds);
    }

    public void endLiveSession() {
        logEvent("endLiveSession()");
        // onSessionEnded runs first. It leaves audio, stops sharing, cleans up and nulls
        // liveModel, and sets meetEnded.
        this.onSessionEnded();

        // leave audio conference
        this.leaveAudioSession();

        // stop share first
        this.stopScreenShareSession();

        // Because liveModel has already been nulled above, this block and the online branch below
        // depend on what onSessionEnded left behind. With meetEnded now true, the final else
        // branch runs quitLiveSession and resetSessionState.
        if (liveModel != null) {
            int r = liveModel.getPageTotal();
            logEvent("endLiveSession(), ret = " + r);
            meetEnded = true;
        }

        boolean isOnline = ApplicationDelegate.isOnline();
        logEvent("endLiveSession(), online? " + isOnline);
        logEvent("endLiveSession(), ended? " + meetEnded);
        if (isOnline && !meetEnded) {
            // show progress dialog...
            int resourceId = R.string.Ending_Meet;
            // In this block, a non-host sees "Leaving" instead of "Ending".
            if (liveModel != null && liveModel.isHost() == false) {
                logEvent("endLiveSession(), leaving...");
                resourceId = R.string.Leaving_Meet;
            } else {
                logEvent("endLiveSession(), ending...");
            }
            // disable UI elements...
            if (topActivity != null) {
                String msg = this.getStringResource(resourceId);
                ProgressHud.show(topActivity, msg, false);
            } else {
                ActivityUtils.showToastResId(ApplicationDelegate.getContext(), resourceId);
            }
        } else {
            // finish activity immediately...
            this.quitLiveSession();
            // Puts the state back to NotInit and tells the delegate through onAudioJoined.
            this.resetSessionState();
        }
    }

    /**
     * Requires the model, an activity and a delegate. With those present, the model is always told
     * audio is off, even when no media model exists.
     */
    public void leaveAudioSession() {
        logEvent("leaveAudioSession()");
        if (isSessionInvalid()) {
            // do nonthing
            logEvent("leaveAudioSession(), no context");
        } else {
            liveModel.setAudioOff();

            // Teardown order: headset monitor, the audioJoined flag, lifecycle event 1795,
            // proximity sensor, then the media model, audio status, audio mode and volume stream.
            if (mediaModel != null) {
                if (headsetMonitor != null)
                    headsetMonitor.unregister();
                audioJoined = false;
                postLifecycleEvent(1795);
                logEvent("leaveAudioSession(), destroy media model");
                ProximitySensorManager.getInstance().stop();
                // The callback is detached before leaveAudioConference, so stream callbacks fired
                // during the leave do not re-enter this controller.
                mediaModel.setCallback(null);
                mediaModel.leaveAudioConference();
                // Releases the shared instance, so the next joinAudioConference creates a new one
                // through createInst.
                MXRTCMediaModel.releaseInst();
                mediaModel = null;
                this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusNone);
                // Restores normal mode and the ring stream, undoing what the join and
                // onACStreamStatusJoined set up.
                audioManager.setMode(AudioManager.MODE_NORMAL);
                topActivity.setVolumeControlStream(AudioManager.STREAM_RING);
            }
            logEvent("leaveAudioSession() end");
        }
    }

    /**
     * Every status change goes through here, so the delegate is notified even when the value has
     * not changed.
     */
    private void setMyAudioStatus(MeetEnums.AudioConfStatus status) {
        logEvent("setMyAudioStatus(), set to " + status);
        this.audioStatus = status;
        if (sessionDelegate != null) {
            sessionDelegate.onAudioConfStatusChanged(status);
        }
    }

    /**
     * getPageTotal() is called before cleanup and its result is not used. After this method, most
     * public methods fall back to their no-model results.
     */
    private void quitLiveSession() {
        logEvent("quitLiveSession()");
        if (liveModel != null) {
            liveModel.getPageTotal();
            liveModel.cleanup();
            liveModel = null;
            logEvent("quitLiveSession() end");
        }
    }

    /**
     * A missing delegate also makes the session invalid, so start, join, audio leave and presenter
     * toasts all need setListener to have been called.
     */
    private boolean isSessionInvalid() {
        return liveModel == null || topActivity == null
                || sessionDelegate == null;
    }

    /**
     * Precedence: telephony first, then VoIP (Muted when isVideoOn() is true, otherwise Onlined),
     * then Offlined while live share is active, else None. Nothing happens without a delegate or
     * my roster.
     */
    private void updateVoipIconByRosterStatus() {
        logEvent("setVoipIconByRosterStatus()");
        if (liveModel != null && sessionDelegate != null) {
            CallParticipant myRoster = liveModel.getMyRoster();
            if (myRoster != null) {
                logEvent("setVoipIconByRosterStatus(), name: "
                        + myRoster.getDisplayName());
                logEvent("setVoipIconByRosterStatus(), isInVoipSession? "
                        + myRoster.isInVoipSession() + ", isMuted? "
                        + myRoster.isVideoOn());
                if (myRoster.isInTelephony()) {
                    setMyAudioStatus(MeetEnums.AudioConfStatus.kTelephonyConfStatusOnlined);
                } else if (myRoster.isInVoipSession()) {
                    // This class reads the roster's isVideoOn() as the muted flag everywhere it
                    // shows or applies mute.
                    if (myRoster.isVideoOn()) {
                        setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusMuted);
                    } else {
                        setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOnlined);
                    }
                } else if (liveModel.isLiveShareActive()) {
                    setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOfflined);
                } else {
                    setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusNone);
                }
                logEvent("setVoipIconByRosterStatus() end");
            }
        }
    }

    /**
     * Does not touch the model. It only resets the state and notifies the delegate through
     * onAudioJoined.
     */
    private void resetSessionState() {
        sessionState = MeetEnums.InitStatus.NotInit;
        if (sessionDelegate != null) {
            sessionDelegate.onAudioJoined();
        }
    }

    /**
     * A linear scan of getRosters() that returns the first roster with an equal SSRC, or null.
     * liveModel must be non-null.
     */
    private CallParticipant findRosterBySsrc(long ssrc) {
        CallParticipant roster = null;

        Log.d(logTag, "got speaker roster's ssrc = " + String.valueOf(ssrc));

        List<CallParticipant> rosterList = liveModel.getRosters();
        for (CallParticipant r : rosterList) {
            long ssrcFromRoster = r.getSsrc();
            Log.d(logTag, "ssrc of roster " + r.getDisplayName()
                    + " is " + ssrcFromRoster);
            if (ssrc == ssrcFromRoster) {
                roster = r;
                break;
            }
        }

        return roster;
    }

    /**
     * A presenter first sends invitations. Then presenter info, the VoIP icon and every roster are
     * pushed to the UI. The page position is sent only when sessionState is already InProgress on
     * entry; both callers assign InProgress after this call returns.
     */
    protected void onSessionInProgress(boolean isPresenter) {
        logEvent("onSessionInProgress(), is Host? " + isPresenter);
        if (isPresenter) {
            this.openPagesAndInviteParticipants();
        }

        // liveModel is read here without a null check, so callers must have a model.
        if (sessionDelegate != null && this.liveModel.getPresenter() != null) {
            this.notifyPresenterInfo();
        }

        this.updateVoipIconByRosterStatus();

        // All rosters are announced through the normal roster entry path so the UI lists them.
        for (CallParticipant roster : this.getAllRosters()) {
            // Replaying through onUserRosterEnter also shows a "joined" toast for each other
            // roster already marked joined.
            this.onUserRosterEnter(roster);
        }

        if (this.isSessionInProgress()) {
            List<PageAssets> pages = this.liveModel.getPages();
            PageAssets currentPage = this.liveModel.getCurrentPageRef();
            // Defaults to 0 when there is no current page. indexOf can still return -1 if the
            // current page is not in the list.
            int position = 0;
            logEvent("onSessionInProgress(), current page: " + currentPage);
            if (currentPage != null && pages != null) {
                position = pages.indexOf(currentPage);
            }
            logEvent("onSessionInProgress(), current page position: " + position);
            if (this.sessionDelegate != null) {
                this.sessionDelegate.onCurrentPageChanged(position);
            }
        }
    }

    /**
     * getPresenter() is dereferenced, so the model must already have a presenter.
     */
    protected void notifyPresenterInfo() {
        if (sessionDelegate != null && liveModel != null) {
            sessionDelegate.onAudioConfStarted(liveModel.getTopic(), liveModel
                    .getPresenter().getDisplayName(), this.getMeetId());
        }
    }

    /**
     * Position 0 is Internet audio and position 1 is dial-in; CallOptionsDialogListener maps taps
     * by that order.
     */
    public void showDialInOptions() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.add(Integer.valueOf(R.string.Call_using_Internet_Audio));
        ids.add(Integer.valueOf(R.string.Dial_in));
        MXAlertDialog.showListDialog(ApplicationDelegate.getContext(), null, ids,
                new CallOptionsDialogListener(this));
    }


    /**
     * Unlike most getters, this one has no null fallback and needs a model.
     */
    public List<ChatMessage> getChatMessages() {
        return this.liveModel.getChatMessages();
    }

    /**
     * Opens DialInFragment inside MXStackActivity with an empty argument bundle, using the
     * application context.
     */
    final void openMeetFragment() {
        Bundle args = new Bundle();
        ActivityUtils.startStackActivityWithFragmentName(ApplicationDelegate.getContext(),
                MXStackActivity.class, DialInFragment.class.getName(), args);
    }

    /**
     * true shows "End" and false shows "Leave". startLiveSession passes true, joinLiveSession
     * passes false, and setListener passes sessionParams.isPresenter.
     */
    protected void setEndButtonText(boolean isRecording) {
        logEvent("setButtonEndLiveSessionText(), bStart = " + isRecording);
        if (sessionDelegate != null) {
            if (isRecording) {
                this.sessionDelegate.setEndButtonText(getStringResource(R.string.End));
            } else {
                this.sessionDelegate.setEndButtonText(getStringResource(R.string.Leave));
            }
            logEvent("setButtonEndLiveSessionText() end");
        }
    }


    // 设置解除静音
    public void unmuteMyself() {
        // Does nothing without a media model or when it is not muted. Otherwise the local stream
        // is unmuted first and then the model is told with notifyListener(false).
        logEvent("unmuteMyself()");
        if (mediaModel == null || mediaModel.isMuted() == false) {
            logEvent("unmuteMyself(), mMediaModel = " + mediaModel);
        } else {
            mediaModel.unmuteAudio();

            if (liveModel != null) {
                liveModel.notifyListener(false);
                logEvent("unmuteMyself() end");
            }
        }
    }

    //设置静音
    public void muteMyself() {
        // The mirror of unmuteMyself: it skips when already muted, and the model receives
        // notifyListener(true).
        logEvent("muteMyself()");
        if (mediaModel == null || mediaModel.isMuted() == true) {
            logEvent("muteMyself(), mMediaModel = " + mediaModel);
        } else {
            mediaModel.muteAudio();

            if (liveModel != null) {
                liveModel.notifyListener(true);
                logEvent("muteMyself() end");
            }
        }
    }

    // *********************** LiveMeetListener ***********************

    /** A new feed of the meet's board goes to the meet's chat, as a binder's presenter hands it to the binder's. */
    @Override
    public void onFeedItemAdded(FeedItem feedItem) {
        // The feed item is posted on the shared instance bus as a DataMessage with code 8, with
        // this controller as sender.
        DataMessage msg = new DataMessage(8, this);
        msg.setData(feedItem);
        SharedInstances.getSharedInstance().post(msg);
    }

    /** Shows the current page again, as when it was switched to. */
    public void refreshCurrentPage() {
        onPageSwitched(getCurrentPage());
    }

    // 切换文档页面
    @Override
    public void onPageSwitched(PageAssets page) {
        logEvent("onPageSwitched()");
        // liveModel must be non-null. A non-presenter on a locked model is told the page is shared
        // before the switch itself is reported with the page's index (-1 if unknown).
        if (this.liveModel.isLocked() == true && !isPresenter() && this.sessionDelegate != null) {
            this.sessionDelegate.onPageShared();
        }
        if (this.sessionDelegate != null) {
            this.sessionDelegate.onPageSwitched(page, this.indexOfPage(page));
        }
    }

    //清除激光笔
    @Override
    public void onLaserPointerCleared() {
        if (this.sessionDelegate != null) {
            this.sessionDelegate.onLaserPointerCleared();
        }
    }

    //移动激光笔位置
    @Override
    public void onLaserPointerMoved(PageAssets pageAssets, long x, long y) {
        if (this.sessionDelegate != null) {
            this.sessionDelegate.onLaserPointerMoved(pageAssets, x, y);
        }
    }

    // 监听有新用户进入
    @Override
    public void onUserRosterEnter(CallParticipant roster) {
        // Nothing happens without a model. The toast is shown only for other users who are marked
        // joined; the delegate gets every entering roster.
        if (this.liveModel != null) {
            roster.getUserId();
            String name = roster.getDisplayName();
            logEvent("onUserRosterEnter(), name = " + name);
            if (roster.isCurrentUser() == false && roster.isJoined()) {
                String info = ApplicationDelegate.getFormattedString(R.string._joined_Meet,
                        name);
                ActivityUtils.showToast(ApplicationDelegate.getContext(), info);
            }
            if (this.sessionDelegate != null) {
                this.sessionDelegate.onUserRosterEnter(roster);
            }
        }
    }

    // 用户更新事件
    @Override
    public void onUserRosterUpdated(CallParticipant roster) {
        // When a roster's audio changes and it is left with neither telephony nor VoIP, its
        // quality is reset to Good before the delegate sees it.
        if (this.liveModel != null) {
            if (roster.isAudioStatusChanged() && !roster.isInTelephony() && !roster.isInVoipSession()) {
                roster.setQuality(CallParticipant.ConnectionQuality.Good);
            }
            if (this.sessionDelegate != null) {
                this.sessionDelegate.onUserRosterUpdated(roster);
            }
            // Toasts follow only audio changes. A telephony join or leave goes to
            // notifyRosterVoipStatus. Otherwise a VoIP roster gets a muted or unmuted toast based
            // on isVideoOn().
            if (roster.isAudioStatusChanged()) {
                String infoFormatted;
                String info;
                if (isTelephonyJoinStateChanged(roster)) {
                    notifyRosterVoipStatus(roster);
                } else if (roster.isInVoipSession()) {
                    if (roster.isVideoOn()) {
                        info = ApplicationDelegate.getFormattedString(R.string._is_muted,
                                roster.getDisplayName());
                        ActivityUtils.showToast(ApplicationDelegate.getContext(), info);
                    } else {
                        infoFormatted = ApplicationDelegate.getFormattedString(R.string._is_unmuted,
                                roster.getDisplayName());
                        ActivityUtils.showToast(ApplicationDelegate.getContext(), infoFormatted);
                    }
                }
            }
        }
    }

    private void notifyRosterVoipStatus(CallParticipant roster) {
        if (roster.isCurrentUser()) {
            if (roster.isInTelephony()) {
                this.leaveAudioSession();
                this.setMyAudioStatus(MeetEnums.AudioConfStatus.kTelephonyConfStatusOnlined);
                ActivityUtils.showToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.You_call_in_via_telephone));
            } else {
                this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOfflined);
                ActivityUtils.showToast(ApplicationDelegate.getContext(),
                        ApplicationDelegate.getString(R.string.You_hangup_telephone));
            }
        } else {
            String info;
            if (roster.isInTelephony()) {
                this.setMyAudioStatus(MeetEnums.AudioConfStatus.kTelephonyConfStatusOnlined);
                info = ApplicationDelegate.getFormattedString(R.string._call_in_via_telephone,
                        roster.getDisplayName());
                ActivityUtils.showToast(ApplicationDelegate.getContext(), info);
            } else {
                this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOfflined);
                info = ApplicationDelegate.getFormattedString(R.string._hangup_telephone,
                        roster.getDisplayName());
                ActivityUtils.showToast(ApplicationDelegate.getContext(), info);
            }
        }

    }

    /**
     * No toast or delegate call for my own roster or when there is no model.
     */
    @Override
    public void onUserRosterLeft(CallParticipant roster) {
        logEvent("onUserRosterLeft()");
        if (liveModel == null || roster.isCurrentUser()) {
            logEvent("onUserRosterLeft(), mLiveModel = " + liveModel);
        } else {
            String name = roster.getDisplayName();

            logEvent("onUserRosterLeft(), name = " + name);
            String info = ApplicationDelegate.getFormattedString(R.string._left_Meet, name);
            ActivityUtils.showToast(ApplicationDelegate.getContext(), info);
            if (this.sessionDelegate != null) {
                this.sessionDelegate.onUserRosterLeft(roster);
                logEvent("onUserRosterLeft() end");
            }
        }
    }

    @Override
    public void onSessionEnded() {
        // The superclass runs first, then meetEnded is set before teardown. Audio is left while
        // the model still exists, because quitLiveSession nulls it afterwards.
        super.onSessionEnded();
        meetEnded = true;

        ProgressHud.dismiss();
        this.leaveAudioSession();
        this.stopScreenShareSession();
        this.quitLiveSession();

        logEvent("onSessionEnded(), mIsEndByMyself = " + this.endByMyself
                + ", mIsMeetEnded = " + meetEnded);
        // With endByMyself false, the user gets the "Meet ended" alert; otherwise only the state
        // is reset. Both paths end in the delegate's onAudioJoined.
        if (this.endByMyself == false) {

            this.showMeetEndAlertDialog();
        } else {
            resetSessionState();

        }
        // Stops phone-call interruption handling, which onLiveShareStarted or onLiveShareJoined
        // registered.
        CallStateMonitor.getInstance().unregister();
    }

    public void showMeetEndAlertDialog() {
        logEvent("showMeetEndAlertDialog()");

        // The alert uses the application context, so it can be shown without a top activity.
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                getStringResource(R.string.Meet_ended), null);

        if (sessionDelegate != null) {
            sessionDelegate.onAudioJoined();
            logEvent("showMeetEndAlertDialog() end");
        }
    }

    public void dismissReconnecting() {
        this.dismissReconnectingDialog();
    }

    @Override
    public void onLiveShareStarted(String sessionKey) {
        super.onLiveShareStarted(sessionKey);
        logEvent("onLiveShareStarted(), key = " + sessionKey);
        if (this.liveModel != null) {
            // Registering here makes phone calls pause and resume audio through beginInterruption
            // and endInterruption. sessionDelegate is dereferenced below without a check.
            CallStateMonitor.getInstance().register(this);
            sessionDelegate.onMuteChanged(true);
            ProgressHud.dismiss();

            // true marks this user as the starter, so invitations are sent from
            // onSessionInProgress.
            onSessionInProgress(true);

            sessionState = MeetEnums.InitStatus.InProgress;

            logEvent("onLiveShareStarted() end");
        }
    }

    @Override
    public void onLiveShareStartFailed(int errCode, String errMsg) {
        super.onLiveShareStartFailed(errCode, errMsg);
        logEvent("onLiveShareStartFailed(), code = " + errCode + ", message = "
                + errMsg);
        ProgressHud.dismiss();

        String message = this.getStringResource(R.string.Failed_to_start_Meet);
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), message, null);
        if (sessionDelegate != null) {
            sessionDelegate.onAudioJoined();
            logEvent("onLiveShareStartFailed() end");
        }
    }

    @Override
    public void onLiveShareJoined(String sessionKey) {
        super.onLiveShareJoined(sessionKey);
        logEvent("onLiveShareJoined(), key = " + sessionKey);
        ProgressHud.dismiss();
        // The hud is dismissed even when the context is invalid, so a failed join does not leave
        // it on screen.
        if (this.isSessionInvalid()) {
            // do nonthing
            logEvent("onLiveShareJoined(), no context");
        } else {
            CallStateMonitor.getInstance().register(this);

            this.sessionDelegate.onMuteChanged(false);

            onSessionInProgress(false);

            sessionState = MeetEnums.InitStatus.InProgress;

            checkToJoinScreenShareSession();
            // Without an active live share there is no audio conference, so the icon is set to
            // None.
            if (!this.liveModel.isLiveShareActive()) {
                setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusNone);
            }

            // Audio is joined right after joining unless the options were created for recording.
            if (!sessionParams.isRecording) {
                // join audio
                joinAudioSession(false);
            }
            logEvent("onLiveShareJoined() end");
        }
    }

    /**
     * isOpen() is what this method takes as desktop share having started; nothing happens without
     * a model.
     */
    private void checkToJoinScreenShareSession() {
        logEvent("checkToJoinScreenShareSession()");
        if (this.liveModel != null) {
            if (this.liveModel.isOpen()) {
                logEvent("checkToJoinScreenShareSession(), DS started");
                this.joinScreenShareSession();
            } else {
                logEvent("checkToJoinScreenShareSession(), DS not started");
            }
        }
    }

    @Override
    public void onLiveShareJoinFailed(int errCode, String errMsg) {
        super.onLiveShareJoinFailed(errCode, errMsg);
        logEvent("onLiveShareJoinFailed code=" + errCode + ", message=" + errMsg);
        String info = null;
        ProgressHud.dismiss();
        // 404, 60010 and 60020 each map to their own message. Any other code shows no alert but
        // still notifies the delegate.
        if (errCode == 404) {
            info = getStringResource(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again);
        } else if (errCode == 60010) {
            info = getStringResource(R.string.The_Meet_has_not_started);
        } else if (errCode == 60020) {
            info = getStringResource(R.string.Meet_ended);
        }

        if (!android.text.TextUtils.isEmpty(info)) {
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), info, null);
        }

        if (sessionDelegate != null)
            sessionDelegate.onAudioJoined();
        logEvent("onLiveShareJoinFailed() end");
    }

    @Override
    public void onLiveShareLeft() {
        super.onLiveShareLeft();
        logEvent("onLiveShareLeft()");
        sessionState = MeetEnums.InitStatus.NotInit;
        ProgressHud.dismiss();
        // Audio is left before quitLiveSession, because leaveAudioSession needs liveModel.
        this.leaveAudioSession();
        this.quitLiveSession();
        resetSessionState();
    }

    @Override
    public void onLiveShareLeaveFailed(int errCode, String errMsg) {
        super.onLiveShareLeaveFailed(errCode, errMsg);
        logEvent("onLiveShareLeaveFailed(), code = " + errCode
                + ", message = " + errMsg);
        // A failed leave is handled the same way as a successful one: everything local is torn
        // down.
        sessionState = MeetEnums.InitStatus.NotInit;
        ProgressHud.dismiss();
        this.leaveAudioSession();
        this.quitLiveSession();
        this.resetSessionState();
    }

    @Override
    public void onUpdateAudioConfStatusSuccess() {
        logEvent("onUpdateAudioConfStatusSuccess()");
        if (this.liveModel != null) {
            CallParticipant roster = this.liveModel.getMyRoster();
            if (roster != null && roster.isInVoipSession() == true) {
                boolean isMuted = roster.isVideoOn();
                logEvent("onUpdateAudioConfStatusSuccess(), is Muted? "
                        + isMuted);

                if (isMuted) {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.You_are_muted);
                } else {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.You_are_unmuted);
                }
            }

            this.updateVoipIconByRosterStatus();
            logEvent("onUpdateAudioConfStatusSuccess() end");
        }
    }

    @Override
    public void onUpdateAudioConfStatusFailed(int errCode, String errMsg) {
        logEvent("onUpdateAudioConfStatusFailed(), code = " + errCode
                + ", message = " + errMsg);
    }

    @Override
    public void onInviteToLiveShareSuccess() {
        logEvent("onInviteToLiveShareSuccess()");
        ActivityUtils.showToast(ApplicationDelegate.getContext(),
                getStringResource(R.string.Your_invitation_has_been_sent_out));
    }

    @Override
    public void onInviteToLiveShareFailed(int errCode, String errMsg) {
        logEvent("onInviteToLiveShareFailed()");
        ActivityUtils.showToast(
                ApplicationDelegate.getContext(),
                getStringResource(R.string.Unable_to_send_your_invitation_Please_try_again));
    }

    @Override
    public void onAudioConfStarted(String confId, String address,
                                   long updateTime, String token) {
        super.onAudioConfStarted(confId, address, updateTime, token);
        logEvent("onAudioConfStarted(), confId = " + confId + ", address = "
                + address);
        // liveModel must be non-null here. The icon moves to Offlined, then audio is joined unless
        // recording was requested.
        if (this.liveModel.isLiveShareActive()) {
            setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusOfflined);
            if (!sessionParams.isRecording) {
                // join audio
                joinAudioSession(false);
                logEvent("onAudioConfStarted() end");
            }
        }
    }

    @Override
    public void onAudioConfUpdated(String confId, String address,
                                   long updateTime, String token) {
        logEvent("onAudioConfUpdated(), confId = " + confId + ", address = "
                + address);

        if (this.liveModel != null) {
            // Rejoins only when my roster is still in VoIP and live share is active. If mediaModel
            // already exists, the join is skipped and the mute below applies to the existing
            // model.
            if (this.liveModel.getMyRoster().isInVoipSession()
                    && this.liveModel.isLiveShareActive()) {
                joinAudioConference(false, 1);
                // Restores a mute taken before a phone-call interruption, on the local stream, on
                // the model and on the icon.
                if (mutedBeforeInterruption) {
                    this.mediaModel.muteAudio();
                    this.liveModel.notifyListener(true);
                    this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusMuted);
                }
            }
            logEvent("onAudioConfUpdated() end");
        }
    }

    @Override
    public void onAudioConfEnded() {
        logEvent("onAudioConfEnded()");
    }

    @Override
    public void onLiveShareDisconnected() {
        logEvent("onLiveShareDisconnected()");
        super.onLiveShareDisconnected();
        // Audio and sharing are torn down at once. onLiveShareReconnected later rejoins audio if
        // my roster is still in VoIP, and rejoins sharing for non-presenters.
        reconnecting = true;
        showReconnectingDialog();
        leaveAudioSession();
        stopScreenShareSession();
    }

    public void showReconnectingDialog() {
        logEvent("showReconnectingDlg()");
        // One callback object is reused while the dialog is up. Pressing Cancel ends the session
        // through ReconnectCallback.onDismiss.
        if (reconnectDialog == null)
            reconnectDialog = new ReconnectCallback();

        MXAlertDialog.showAlertWithButton(ApplicationDelegate.getContext(),
                ApplicationDelegate.getString(R.string.Reconnecting),
                R.string.Cancel, reconnectDialog);
    }

    @Override
    public void onLiveShareReconnected() {
        super.onLiveShareReconnected();
        reconnecting = false;
        logEvent("onLiveShareReconnected()");
        // After the meet has ended, a reconnect does nothing, not even dismissing the dialog.
        if (isMeetEnded()) {
            logEvent("onLiveShareReconnected(), meet ended");
        } else {
            //可以去掉网络问题的提示框了
            this.dismissReconnectingDialog();
            if (this.isPresenter()) {
                logEvent("onLiveShareReconnected(), called by presenter");
                // A presenter whose session page is gone after reconnecting stops page sharing and
                // is moved to the participants panel.
                if (this.liveModel.getSessionPage() == null) {
                    logEvent("onLiveShareReconnected(), switch to participants panel");
                    this.liveModel.stopPageSharing();
                    if (this.sessionDelegate != null) {
                        this.sessionDelegate.showParticipantsPanel();
                    }
                }
            } else {
                //非主讲人重新连接
                this.checkToJoinScreenShareSession();
            }

            // Rejoins audio only if the server still lists me in VoIP.
            CallParticipant roster = this.getMyRoster();
            if (roster != null && roster.isInVoipSession()) {
                //重新联网后,把Audio返回 来
                this.joinAudioConference(false, 1);
            }

            logEvent("onLiveShareReconnected() end");
        }
    }

    @Override
    public void onSessionTimeout() {
    }

    private void dismissReconnectingDialog() {
        logEvent("dismissReconnectingDlg()");
        if (reconnectDialog != null) {
            MXAlertDialog.dismissDialog(reconnectDialog);
            // Clearing the reference means the next showReconnectingDialog builds a new callback.
            reconnectDialog = null;
        }
    }

    @Override
    public void onDesktopSharePageCreatedSuccess(PageAssets page) {
        logEvent("onDesktopSharePageCreatedSuccess()");
        super.onDesktopSharePageCreatedSuccess(page);
        //保存页面
        desktopSharePage = page;
        // The page is stored before switching, so isDesktopSharing() already reports true for the
        // presenter while the switch is pending.
        int ret = liveModel.switchPage(page);//然后切换页面
        logEvent("onDesktopSharePageCreatedSuccess(), switchToPage(page) returns " + ret);
        // A retryable code tears the share back down. 10000 runs onSwitchPageRequestSuccess right
        // away. Any other code takes no further step here.
        if (ErrorCodeUtil.isRetryableErrorCode(ret)) {
            stopScreenShareSession();
        } else {
            if (ret == 10000) {
                onSwitchPageRequestSuccess();
            }
            logEvent("onDesktopSharePageCreatedSuccess() end");
        }
    }

    /**
     * Clears the "Connecting" hud from startScreenShareSession and tells the delegate sharing
     * stopped; desktopSharePage was never set on this path.
     */
    @Override
    public void onDesktopSharePageCreatedFailed(int errCode, String errMsg) {
        super.onDesktopSharePageCreatedFailed(errCode, errMsg);
        logEvent("onDesktopSharePageCreatedFailed(), code = " + errCode
                + ", message = " + errMsg);
        ProgressHud.dismiss();
        if (this.sessionDelegate != null)
            this.sessionDelegate.onShareStopped();
    }

    @Override
    public void onSwitchPageRequestSuccess() {
        logEvent("onSwitchPageRequestSuccess()");
        if (liveModel != null) {
            // Reads the model's session page, not the page just requested, and starts the engine
            // only when that page is a desktop-share page.
            PageAssets page = liveModel.getSessionPage();
            if (page == null) {
                logEvent("onSwitchPageRequestSuccess(), current page is null");
            } else {
                BinderTypes.PageType pageType = page.getPageType();
                logEvent("onSwitchPageRequestSuccess(), page type: "
                        + pageType);
                if (pageType == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
                    startScreenShareComponent(page);
                }

                logEvent("onSwitchPageRequestSuccess() end");
            }
        }
    }

    @Override
    public void onSwitchPageRequestFailed(int errCode, String errMsg) {
        logEvent("onSwitchPageRequestFailed()");
        if (liveModel != null) {
            PageAssets page = liveModel.getSessionPage();
            if (page == null) {
                logEvent("onSwitchPageRequestFailed(), current switched page is null");
            } else {
                logEvent("onSwitchPageRequestFailed(), code = " + errCode
                        + ", message = " + errMsg);
                BinderTypes.PageType pageType = page.getPageType();
                logEvent("onSwitchPageRequestFailed(), type = " + pageType);
                // Only a failed switch to a desktop-share page tears sharing down; other page
                // types are only logged.
                if (pageType == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
                    stopScreenShareSession();
                }

                logEvent("onSwitchPageRequestFailed() end");
            }
        }
    }

    @Override
    public void onSetRecordingStatusSuccess() {
        logEvent("onSetRecordingStatusSuccess()");
    }

    @Override
    public void onSetRecordingStatusFailed(int errCode, String errMsg) {
        logEvent("onSetRecordingStatusFailed(), number = " + errCode
                + ", message = " + errMsg);
    }

    @Override
    public void onSaveRecordingRequestSuccess() {
        logEvent("onSaveRecordingRequestSuccess()");
    }

    @Override
    public void onSaveRecordingRequestFailed(int errCode, String errMsg) {
        logEvent("onSaveRecordingRequestFailed(), number = " + errCode
                + ", message = " + errMsg);
    }

    /**
     * Forwards the status without touching the local recording clock, which setRecordingStatus
     * drives.
     */
    @Override
    public void onRecordingStatusUpdated(BinderTypes.RecordingState status) {
        logEvent("onRecordingStatusUpdated(), new status: " + status);
        if (this.sessionDelegate != null) {
            this.sessionDelegate.onRecordingStatusUpdated(status);
        }
    }

    @Override
    public void onDSAnnotationEnabled() {
    }

    @Override
    public void onDSAnnotationDisabled() {
    }

    @Override
    public void onVideoConftStopBroadcastByHostSuccess() {
    }

    @Override
    public void onVideoConftStopBroadcastByHostFailed(int errCode,
                                                      String errMsg) {
    }

    @Override
    public void onUpdateVideoConfStatusSuccess() {

    }

    @Override
    public void onUpdateVideoConfStatusFailed(int errCode, String errMsg) {

    }

    @Override
    public void onRequestSessionStatusFailed(int errCode, String errMsg) {

    }

    @Override
    public void onRequestSessionStatusSuccess(BinderTypes.SessionState status) {

    }



    public void onBoardPageDeleted(PageAssets page) {
        logEvent("boardPageDeleted()");
        // For a deleted desktop-share page, the engine is released before the superclass handles
        // the deletion. This happens only for a presenter or when isAttendee() (the model's
        // isHost) holds.
        if (page.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
            logEvent("boardPageDeleted(), it's DS page");
            if (this.isPresenter() || this.isAttendee()) {
                ProgressHud.dismiss();
                stopScreenShareComponent();
            }
        }

        super.onBoardPageDeleted(page);
    }

    /**
     * Stopped releases the engine for everyone. Started makes a non-presenter join, keeping the
     * first page it was given. For the presenter, started confirms the capture that onShareStarted
     * began, so its hud is dismissed.
     */
    @Override
    public void onDesktopShareStatusUpdated(PageAssets page, BinderTypes.DesktopShareState state) {
        logEvent("onDesktopShareStatusUpdated(), new status: " + state);

        if (liveModel != null) {
            if (state == BinderTypes.DesktopShareState.DS_STOPPED) {
                stopScreenShareComponent();
            } else if (state == BinderTypes.DesktopShareState.DS_STARTED) {
                if (!isPresenter()) {
                    if (desktopSharePage == null) {
                        logEvent("onDesktopShareStatusUpdated(), assign DS page");
                        desktopSharePage = page;
                    }
                    joinScreenShareSession();
                } else {
                    ProgressHud.dismiss();
                    if (sessionDelegate != null)
                        sessionDelegate.onShareStateChanged(true);
                }
            }
        }
    }

    @Override
    public void onPresenterChanged() {
        logEvent("onPresenterChanged()");

        if (this.isPresenter()) {
            String message = this
                    .getStringResource(R.string.You_are_Presenter_Now);
            ActivityUtils.showToast(ApplicationDelegate.getContext(), message);
        }

        // A desktop share running when the presenter changes is stopped, since the engine was set
        // up for the old roles.
        if (this.isDesktopSharing()) {
            stopScreenShareSession();
        }

        if (sessionDelegate != null) {
            sessionDelegate.onPointerReleased();
        }

        logEvent("onPresenterChanged() end");
    }

    /**
     * getPresenter() is dereferenced, so a presenter must be set when this succeeds.
     */
    @Override
    public void onSetPresenterSuccess() {
        logEvent("onSetPresenterSuccess()");
        if (isSessionInvalid()) {
            logEvent("onSetPresenterSuccess(), no context");
        } else {
            String message = liveModel.getPresenter().getDisplayName() + " "
                    + getStringResource(R.string.Change_to_Presenter);
            ActivityUtils.showToast(ApplicationDelegate.getContext(), message);
            logEvent("onSetPresenterSuccess() end");
        }
    }

    @Override
    public void onAudioMuteByHost() {
        logEvent("onAudioMuteByHost()");
        if (this.liveModel != null) {
            this.liveModel.notifyListener(true);
            if (this.mediaModel != null) {
                this.mediaModel.muteAudio();
            }
        }
    }

    /**
     * The flag is forwarded as it is; its meaning depends on the delegate.
     */
    @Override
    public void onLiveShareExpired(boolean isAllowed) {
        logEvent("onLiveShareExpired(), isExpired = " + isAllowed);
        super.onLiveShareExpired(isAllowed);
        if (sessionDelegate != null) {
            sessionDelegate.onLiveShareExpired(isAllowed);
        }
    }

    /**
     * Both this callback and onStopPageSharingRequestSuccess dismiss the hud and notify the
     * delegate, so the UI reacts whichever arrives.
     */
    @Override
    public void onPageSharingStopped() {
        logEvent("onPageSharingStopped()");
        if (sessionDelegate != null) {
            sessionDelegate.onPageSharingStopped();
        }
        ProgressHud.dismiss();
    }

    @Override
    public void onStopPageSharingRequestSuccess() {
        logEvent("onStopPageSharingRequestSuccess()");
        ProgressHud.dismiss();
        if (sessionDelegate != null) {
            sessionDelegate.onPageSharingStopped();
        }
    }

    /**
     * The failure toast is a literal string, not a resource.
     */
    @Override
    public void onStopPageSharingRequestFailed(int errCode, String errMsg) {
        logEvent("onStopPageSharingRequestFailed(), code = " + errCode
                + ", message = " + errMsg);
        ProgressHud.dismiss();
        ActivityUtils.showToast(ApplicationDelegate.getContext(), "Fail to stop share");
    }

    /**
     * Off-hook and outgoing calls both pause audio. Ringing does nothing, so audio continues until
     * a call is answered or placed.
     */
    @Override
    public void onCallStateOffHook() {
        logEvent("onCallStateOffHook()");
        beginInterruption();
    }

    @Override
    public void onOutgoingCall() {
        logEvent("onOutgoingCall()");
        beginInterruption();
    }

    @Override
    public void onCallStateIdle() {
        logEvent("onCallStateIdle()");
        this.endInterruption();
    }

    @Override
    public void onCallStateRinging() {
    }

    private void beginInterruption() {
        logEvent("beginInterruption()");
        if (this.mediaModel != null) {
            // The mute state is taken before leaving, because leaveAudioSession releases the media
            // model it comes from.
            mutedBeforeInterruption = this.mediaModel.isMuted();
            leaveAudioSession();
        }
    }

    private void endInterruption() {
        logEvent("endInterruption()");
        // Rejoins under the same guards as any join. If mutedBeforeInterruption is set, the model
        // is told and the icon shows Muted; the local stream's mute is applied in
        // onACStreamStatusJoined from the roster state.
        this.joinAudioConference(false, 1);
        if (mutedBeforeInterruption) {
            this.liveModel.notifyListener(true);
            this.setMyAudioStatus(MeetEnums.AudioConfStatus.kAudioConfStatusMuted);
        }
        logEvent("endInterruption() end");
    }

    private DesktopTypes.DsConfig createDesktopShareConfig(PageAssets page) {
        DesktopTypes.DsConfig config = new DesktopTypes.DsConfig();
        Random rand = new Random();
        config.serverAddr = "wss://" + this.liveModel.getDsServerAddress() + ":443/ds";
        // The token is "MDS " followed by user and token joined by a colon, for example "MDS u:t".
        config.token = "MDS " + this.liveModel.getDsUser() + ":" + this.liveModel.getDsToken();
        config.dsId = this.liveModel.getDesktopShareId();
        // rosterId is "sessionid=" plus the page owner's roster id. When the owner is not found, a
        // random long is used instead, so each such call gets a different value.
        CallParticipant roster = this.liveModel.getPageOwner(page);
        config.isHost = this.liveModel.isPresenter();
        if (roster != null) {
            config.rosterId = "sessionid=" + roster.getRosterId();
        } else {
            config.rosterId = "sessionid=" + String.valueOf(rand.nextLong());
        }

        return config;
    }

    /**
     * Cancelling the reconnecting alert ends the session locally, then drops the callback so a
     * later disconnect builds a fresh one.
     */
    private class ReconnectCallback implements MXAlertDialog.Callback {
        private ReconnectCallback() {
        }

        @Override
        public void onDismiss() {
            LiveSessionController.this.onSessionEnded();
            LiveSessionController.this.reconnectDialog = null;
        }
    }

    /**
     * The geometry of the last bitmap allocation, and the bitmap itself.
     */
    private class MonitorData {
        public DesktopTypes.MonitorInfo monitor;
        public Bitmap bitmap;

        private MonitorData() {
        }
    }

    public void onMonitorBlocks(DesktopTypes.MonitorInfo monitor, int[] dirtyRect) {
        logEvent("OnMointorShared()");
        // Blocks may arrive for a monitor of a different size, so the bitmap is re-checked and
        // reallocated if needed before forwarding. The log text does not match this method.
        initMonitorBitmap(monitor);
        if (screenShareCallback != null) {
            screenShareCallback.onMonitorBlocks(monitor, dirtyRect);
        }
    }

    public void onMonitorAdded(DesktopTypes.MonitorInfo monitor) {
        logEvent("OnMonitorUnshared()");
        if (screenShareCallback != null) {
            screenShareCallback.onMonitorAdded(monitor);
        }
    }

    public void onMonitorFrame(DesktopTypes.MonitorInfo monitor, Rect cliprect, int[] dirtyRect) {
        // Frames allocate only when nothing exists yet; size changes are handled by
        // onMonitorBlocks.
        if (monitorData == null) {
            initMonitorBitmap(monitor);
        }
        if (screenShareCallback != null) {
            screenShareCallback.onMonitorFrame(monitor, cliprect, dirtyRect);
        }
    }

    public void onCursorUpdate(DesktopTypes.CursorUpdate cursorUpdate) {
        if (screenShareCallback != null) {
            screenShareCallback.onCursorUpdate(cursorUpdate);
        }
    }

    /**
     * Runs either straight from stopScreenShareComponent or later from the engine as
     * ReleaseListener. The presenter ends page sharing, and others free their attendee bitmap.
     */
    @Override
    public void onReleased() {
        logEvent("OnDSEngineStopped()");

        ProgressHud.dismiss();
        if (liveModel != null) {
            if (liveModel.isPresenter()) {
                logEvent("OnDSEngineStopped(), it is presenter");
                // need jump to content
                liveModel.stopPageSharing();
            } else {
                releaseSSAttendeeBitmap();
            }

            if (sessionDelegate != null) {
                sessionDelegate.onShareStopped();
            }

            logEvent("OnDSEngineStopped() end");
        }
    }

    /**
     * The engine disconnected. A non-presenter frees its bitmap first, then the usual stop path
     * runs if a model or engine remains.
     */
    @Override
    public void onShareStopped() {
        boolean isPresenter = isPresenter();
        logEvent("OnDisconnected(), presenter? " + isPresenter);

        if (isPresenter == false) {
            // release Bitmap
            releaseSSAttendeeBitmap();
        }

        if (liveModel == null && screenShareEngine == null) {
            Log.w(logTag, "OnDisconnected invalid mLiveModel and mDSModel");
        } else {
            ProgressHud.dismiss();
            stopScreenShareSession();
            logEvent("OnDisconnected() end");
        }
    }

    @Override
    public void onShareError() {
    }

    @Override
    public void onShareStarted() {
        logEvent("OnConnected()");

        if (liveModel == null && screenShareEngine == null) {
            // do nothing
        } else {
            boolean isPresenter = isPresenter();
            logEvent("OnConnected(), presenter? " + isPresenter);

            // A presenter begins capturing the decor view saved in startScreenShareSession. Only
            // then is the model told the share started on the page, which later brings DS_STARTED
            // to onDesktopShareStatusUpdated.
            if (isPresenter) {
                int r;
                Log.d(logTag, "OnConnected, setDesktopShare Status Started");

                screenShareEngine.startCapture(decorView);
                r = liveModel.startDesktopShare(desktopSharePage);
                logEvent("OnConnected(), ret = " + r);
            } else {
                ProgressHud.dismiss();

                if (sessionDelegate != null) {
                    sessionDelegate.onShareStarted();
                }
            }
            logEvent("OnConnected() end");
        }
    }

    /**
     * False if either side is null. Only width and height are compared: two 1280x720 rects at
     * different offsets count as the same size.
     */
    private boolean isSameSize(DesktopTypes.MonitorInfo mon1,
                               DesktopTypes.MonitorInfo mon2) {
        boolean isSame = false;
        Log.d(logTag, "isSameSize mon1=" + mon1 + " mon2=" + mon2);
        if (mon1 != null && mon2 != null) {
            if (mon1.rect.width() == mon2.rect.width()
                    && mon1.rect.height() == mon2.rect.height()) {
                isSame = true;
                Log.d(logTag, "isSameSize->same size");
            }
        }
        return isSame;
    }

    /**
     * First call: monitorData is created with a null monitor, so allocNew is true. An existing
     * bitmap found recycled is dropped and the method returns without allocating, so the next call
     * allocates.
     */
    private void initMonitorBitmap(DesktopTypes.MonitorInfo mon) {
        logEvent("initSSAttendeeBitmap(), monitor = " + mon);

        //首次调用时创建
        if (monitorData == null) {
            monitorData = new MonitorData();
            logEvent("initSSAttendeeBitmap(), mMonBmpData is created");
        }

        boolean allocNew = !isSameSize(monitorData.monitor, mon);
        logEvent("initSSAttendeeBitmap(), monitor size changed? " + allocNew);

        if (monitorData.bitmap != null) {
            if (monitorData.bitmap.isRecycled()) {
                logEvent("initSSAttendeeBitmap(), recycled");
                monitorData.bitmap = null;
                System.gc();
                return;
            } else {
                // Same size and a live bitmap: the old bitmap is kept.
                if (!allocNew) {
                    logEvent("initSSAttendeeBitmap(), reuse old bitmap");
                    return;
                } else {
                    logEvent("initSSAttendeeBitmap(), recycle old bitmap");

                    monitorData.bitmap.recycle();
                    System.gc();

                    // If recycling did not take effect, the method returns and keeps the old
                    // bitmap instead of allocating a second one.
                    if (!monitorData.bitmap.isRecycled())
                        return;
                }
            }
        }

        Rect rect = mon.rect;
        if (rect != null) {
            int width = rect.width(), height = rect.height();
            // A null or zero-sized rect allocates nothing and leaves monitorData.monitor
            // unchanged.
            if (width != 0 && height != 0) {
                // The monitor is copied before allocating, so an OutOfMemoryError still records
                // the new size with the old bitmap reference.
                monitorData.monitor = new DesktopTypes.MonitorInfo(mon);

                try {
                    logEvent("initSSAttendeeBitmap(), create bitmap, size = " + rect);
                    // ARGB_8888 uses 4 bytes per pixel: a 1920x1080 monitor needs about 8.3 MB.
                    monitorData.bitmap = Bitmap.createBitmap(width, height,
                            Bitmap.Config.ARGB_8888);
                } catch (java.lang.OutOfMemoryError e) {
                    logEvent("initSSAttendeeBitmap(), OutOfMemoryError!!");
                    System.gc();
                    Log.w(logTag, "Allocate buffer, but out-of-memory");
                }
            }
        }
    }

    private void releaseSSAttendeeBitmap() {
        logEvent("tryReleaseSSAttendeeBitmap()");

        // Only runs while both monitorData and an engine exist. An already-recycled bitmap is
        // dropped but its monitor is kept, and a live one is recycled and both are cleared.
        if (monitorData != null && screenShareEngine != null) {
            if (monitorData.bitmap == null) {
                monitorData.monitor = null;
            } else {
                if (monitorData.bitmap.isRecycled()) {
                    monitorData.bitmap = null;
                } else {
                    monitorData.bitmap.recycle();
                    monitorData.bitmap = null;
                    monitorData.monitor = null;
                    System.gc();
                    logEvent("tryReleaseSSAttendeeBitmap() end");
                }
            }
        }
    }

    /**
     * Audio counts as available whenever live share is active, whether or not audio has been
     * joined.
     */
    public boolean isAudioEnabled() {
        return liveModel != null && liveModel.isLiveShareActive();
    }

    public List<com.belrazo.media.MeetingData.DialInNumber> getDialInNumbers() {
        return liveModel == null ? new ArrayList<com.belrazo.media.MeetingData.DialInNumber>() : liveModel.getDialInNumbers();
    }

    /**
     * Null when no bitmap has been set up yet or it has been released.
     */
    public Bitmap getMonitorBitmap() {
        return monitorData == null ? null : monitorData.bitmap;
    }

    @Override
    public void onDesktopShareConfUpdated(String confId, String address,
                                          String url, String token, long udpPort) {
        logEvent(String.format("onDesktopShareConfUpdated, confId = %s, address = %s, port = %d"
                , confId, address, udpPort));
    }

    @Override
    public void onDesktopShareConfEnded() {
        logEvent("onDesktopShareConfEnded()");
    }

    @Override
    public void onACStreamActivedSpeakers(long[] ssrcs) {
        Log.d(logTag, "ssrcs = " + Arrays.toString(ssrcs));
        // Needs liveModel, because findRosterBySsrc reads it. A null or empty array shows nothing.
        if (ssrcs == null || ssrcs.length == 0) {
            return;
        }

        boolean bTooMuch = false;
        int count = ssrcs.length;
        StringBuffer result = new StringBuffer();

        // At most two names are kept. A third other speaker sets bTooMuch and stops the scan, so
        // ["me", A, B, C] shows "A, B..." with the plural suffix.
        List<String> names = new ArrayList<String>(2);
        for (int i = 0; i < ssrcs.length; i++) {
            CallParticipant roster = this.findRosterBySsrc(ssrcs[i]);

            if (roster != null) {
                if (roster.isCurrentUser()) {
                    // ignore myself.
                    Log.d(logTag, "got ssrc for myself: " + ssrcs[i]);
                } else {
                    if (names.size() == 2) {
                        bTooMuch = true;
                        break;
                    }
                    names.add(roster.getDisplayName());
                }
            }
        }

        // SSRCs that match no roster and my own SSRC are skipped, so only they can leave the list
        // empty and nothing is shown.
        if (names.size() == 0) {
            return;
        }

        String prefix = "";
        for (String n : names) {
            result.append(prefix).append(n);
            prefix = ", ";
        }

        if (bTooMuch) {
            result.append("...");
        }

        String message;
        // One name takes the "is speaking" suffix; two, with or without the ellipsis, take "are
        // speaking".
        if (names.size() == 1) {
            message = result.toString() + ApplicationDelegate.getString(R.string._is_speaking);
        } else {
            message = result.toString() + ApplicationDelegate.getString(R.string._are_speaking);
        }
        Log.d(logTag, "message = " + message);

        if (StringUtils2.isBlank(message)) {
            return;
        }

        ActivityUtils.showToast(ApplicationDelegate.getContext(), message);
    }


    // *********************** Android specific ***********************

    private void postLifecycleEvent(int lifecycleEvent) {
        // Wraps the code in a MeetLifecycleEvent on MeetEventBus; this class posts 1793, 1794 and
        // 1795.
        MeetEventBus.postEvent(new MeetEventBus.MeetLifecycleEvent(lifecycleEvent));
    }

    @Override
    public void onACStreamStatusJoined(int code) {
        // topActivity and mediaModel must be non-null here. The flag, event 1794 and the
        // voice-call volume stream are set before the model check.
        audioJoined = true;
        postLifecycleEvent(1794);
        topActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Speakerphone is turned on only when no wired headset is plugged in.
        if (!audioManager.isWiredHeadsetOn()) {
            UiUtils.setSpeakerphoneMode(true);
            postLifecycleEvent(1793);
        }

        logEvent(String.format("onACStreamStatusJoined(), code = %d", code));
        ProgressHud.dismiss();
        ProximitySensorManager.getInstance().start();
        if (liveModel != null) {
            // On the native path, onRouteDisconnected picks the echo mode; on the Java path,
            // setEcMode returns without changing anything.
            if (MXAudioDeviceUtil.shouldUseJavaAPI()) {
                setEcMode(1);
            } else {
                onRouteDisconnected();
            }

            // From here on, headset plug and unplug reach onRouteConnected and
            // onRouteDisconnected.
            if (headsetMonitor != null) {
                headsetMonitor.register();
                headsetMonitor.setListener(this);
            }

            CallParticipant roster = this.liveModel.getMyRoster();
            if (roster != null) {
                // The local stream takes the roster's mute state, using isVideoOn() as the muted
                // flag, so a rejoin after an interruption or host mute stays muted.
                boolean isMuted = roster.isVideoOn();
                logEvent("onACStreamStatusJoined(), isMuted = " + isMuted);
                if (isMuted) {
                    this.mediaModel.muteAudio();
                } else {
                    this.mediaModel.unmuteAudio();
                }

                // The stream's SSRC and mute state are reported to the model, so speaker and
                // network callbacks can match this stream to my roster.
                long ssrc = this.mediaModel.getSSRC();
                logEvent("onACStreamStatusJoined(), ssrc = " + ssrc);
                this.liveModel.setAudioMuted(ssrc, this.mediaModel.isMuted());
                this.updateVoipIconByRosterStatus();

                // Auto-starting a share waits until audio is up, and only when the options asked
                // for it.
                if (this.sessionParams.isLiveShared) {
                    this.tryAutoStartDesktopShare();
                }
            } else {
                logEvent("onACStreamStatusJoined(), roster is null");
            }
        }
    }

    /**
     * Replaces any hud with a non-cancellable "Reconnecting Audio" hud, or a toast without an
     * activity, and marks audio off on the model while the stream reconnects.
     */
    @Override
    public void onACStreamStatusJoining(int connType) {
        logEvent(String.format("onACStreamStatusJoining(), connection type = %d", connType));
        ProgressHud.dismiss();
        if (topActivity != null) {
            ProgressHud.show(topActivity, getStringResource(R.string.Reconnecting_Audio), false);
        } else {
            ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Reconnecting_Audio);
        }
        logEvent("onACStreamStatusJoining(), reconnecting...");

        if (liveModel != null) {
            liveModel.setAudioOff();
        }
    }

    @Override
    public void onACStreamStatusLeft(int code) {
        logEvent(String.format("onACStreamStatusLeft, code = %d", code));
        ProgressHud.dismiss();
        if (liveModel != null) {
            // The model's audio flag is cleared only while live share is active; the media model
            // is left as it is.
            if (liveModel.isLiveShareActive()) {
                logEvent("onACStreamStatusLeft(), set audio status to left");
                liveModel.setAudioOff();
            }

            logEvent("onACStreamStatusLeft() end");
        }
    }

    @Override
    public void onACStreamStatusError(int result) {
        logEvent(String.format("onACStreamStatusError, code = %d", result));
        ProgressHud.dismiss();
        if (liveModel != null) {
            // Audio is torn down first. Code 13 goes to proxy failure handling, and every other
            // code shows the retry message.
            this.leaveAudioSession();
            if (result == 13) {
                onProxyFailed();
            } else {
                if (topActivity != null) {
                    String msg = getStringResource(R.string.Audio_connection_failed_Please_try_again);
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), msg, null);
                } else {
                    ActivityUtils.showToastResId(ApplicationDelegate.getContext(), R.string.Audio_connection_failed_Please_try_again);
                }
                logEvent("onACStreamStatusError() end");
            }
        }
    }

    @Override
    public void onACNetworkIndication(int connType, int delay, int lostRate) {
        // Only type 1 is tracked; any other type just dismisses the hud.
        if (connType != 1) {
            ProgressHud.dismiss();
        } else {
            // Loss readings of 60, 55 and 70 in a row raise the counter to 3 and switch type; a
            // reading of 40 in between resets it to 0.
            if (lostRate >= 50) {
                MeetManager.logMeet(String.format("onACNetworkIndication, connection type = %d, latency = %d, loss rate = %d",
                        connType, delay, lostRate));
                badNetworkCount++;
            } else {
                badNetworkCount = 0;
            }

            if (badNetworkCount >= 3) {
                ProgressHud.dismiss();
                leaveAudioSession();
                MeetManager.logMeet(String.format("onACNetworkIndication, switch to TCP connection"));
                // Leaving first clears mediaModel, so this join is not skipped; conntype 2 is
                // logged and the "Enable Voice" hud is shown.
                joinAudioConference(true, 2);
            }
        }
    }

    @Override
    public void onACDeviceVolumeLevel(long l1, long l2) {
        logEvent("onACDeviceVolumeLevel(), l1 = " + l1 + ", l2 = " + l2);
    }

    @Override
    public void onACRostersNetwork(MXRosterNetwork[] networkArray) {
        if (networkArray != null) {
            List<CallParticipant> rosters = new ArrayList<>();
            boolean needNotify = false;

            for (int i = 0; i < networkArray.length; ++i) {
                MXRosterNetwork info = networkArray[i];
                if (info != null) {
                    // The default is Good, and it also covers any quality value the switch does
                    // not list.
                    CallParticipant.ConnectionQuality quality = CallParticipant.ConnectionQuality.Good;

                    switch (info.quality) {
                        case AudioQualityMedium:
                            quality = CallParticipant.ConnectionQuality.Medium;
                            break;
                        case AudioQualityWeak:
                            quality = CallParticipant.ConnectionQuality.Weak;
                            break;
                        case AudioQualityBad:
                            quality = CallParticipant.ConnectionQuality.Bad;
                    }

                    CallParticipant roster = this.findRosterBySsrc((long) info.ssrc);
                    // Each roster is handled at most once per call, and only when its quality
                    // changed.
                    if (roster != null && rosters.indexOf(roster) == -1) {
                        if (roster.getQuality() != quality) {
                            roster.setQuality(quality);
                            if (roster.isCurrentUser()) {
                                needNotify = true;
                            }

                            rosters.add(roster);
                        }
                    }
                }
            }

            Iterator<CallParticipant> rosterIterator = rosters.iterator();

            while (rosterIterator.hasNext()) {
                CallParticipant roster = rosterIterator.next();
                // One event with code 1026 is posted per changed roster, after the whole array is
                // processed.
                MeetEventBus.MeetRosterEvent event = new MeetEventBus.MeetRosterEvent(1026);
                event.meetUser = roster;
                MeetEventBus.postEvent(event);
            }
        }
    }

    /**
     * Delegates proxy failure handling to ServiceConfigManager with the current activity, which
     * may be null.
     */
    public void onProxyFailed() {
        logEvent("OnProxyFailed()");
        ServiceConfigManager.handleProxyFailure(topActivity);
    }


    public boolean reinviteAttendees(List<String> reinviteIds, List<String> inviteIds) {
        boolean bRet = false;
        logEvent("reinviteAttendee()");

        if (liveModel != null) {
            int ret = liveModel.inviteGroups(reinviteIds, inviteIds, null);
            logEvent("reinviteAttendee(), ret = " + ret);
            // A null subject is passed, and only a return of 10001 counts as success.
            bRet = ret == 10001;
        }

        return bRet;
    }

    /**
     * Null for a null item, no model, or an item that matches no user.
     */
    public String getRosterName(PageItem pageItem) {
        String rosterName = null;

        if (pageItem != null && liveModel != null) {
            CallParticipant roster = liveModel.findUser(pageItem);
            if (roster != null) {
                rosterName = roster.getDisplayName();
            }
        }

        return rosterName;
    }

    /**
     * Posts event 1793 and sets echo mode 4, which getEcModeName logs as kEcAECM. Runs on a
     * headset route change and right after a stream joins on the native API.
     */
    public void onRouteDisconnected() {
        Log.w(logTag, "onNoise");
        logEvent("onNoise");

        postLifecycleEvent(1793);
        setEcMode(4);
    }

    /**
     * Turns the speakerphone off, posts 1793 and sets mode -1, which getEcModeName logs as
     * disable.
     */
    public void onRouteConnected() {
        Log.w(logTag, "onQuiet");
        logEvent("onQuiet");

        UiUtils.setSpeakerphoneMode(false);
        postLifecycleEvent(1793);
        setEcMode(-1);
    }

    private void setEcMode(int mode) {
        // No effect without a media model or when the Java audio API is used. A result of -1 is
        // logged as failure.
        if (mediaModel != null && !MXAudioDeviceUtil.shouldUseJavaAPI()) {
            int result = mediaModel.setEcStatus(mode);

            String modeStr = getEcModeName(mode);
            Log.w(logTag, "Set EC mode to " + modeStr);
            logEvent("Set EC mode to " + modeStr);

            if (result == -1) {
                Log.e(logTag, "Can't set mode to " + modeStr);
                logEvent("Can't set mode to " + modeStr);
            }
        }
    }

    /**
     * Used only for log text. Any mode outside -1 to 4 is named "Unknown".
     */
    private String getEcModeName(int mode) {
        String name;
        switch (mode) {
            case -1:
                name = "disable";
                break;
            case 0:
                name = "kEcUnchanged";
                break;
            case 1:
                name = "kEcDefault";
                break;
            case 2:
                name = "kEcConference";
                break;
            case 3:
                name = "kEcAEC";
                break;
            case 4:
                name = "kEcAECM";
                break;
            default:
                name = "Unknown";
        }
        return name;
    }

    private boolean hasTelephonyJoinStateChanged(CallParticipant roster) {
        return roster.getUpdatedTypes().contains(BinderTypes.UpdatedType.UpdatedTypeTelephonyJoinStateChanged);
    }

    /**
     * Returns the result of hasTelephonyJoinStateChanged, so both methods answer from the same
     * updated-type check.
     */
    private boolean isTelephonyJoinStateChanged(CallParticipant roster) {
        return hasTelephonyJoinStateChanged(roster);
    }


    /**
     * The type held by the listener field; setListener stores the same callback object in it.
     */
    public interface LiveSessionListener {
        void onEndConfirmed();

        void onEndCancelled();

        void onSaveAndEnd(String binderId);
    }
}
