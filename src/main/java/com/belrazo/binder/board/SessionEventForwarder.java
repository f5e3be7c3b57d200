/*
 * Relays each MeetingListener callback implemented here by wrapping its arguments in a new
 * Runnable and handing it to the shared MainThreadPoster instance instead of calling the listener
 * directly. The Runnable classes shown for this forwarder keep a reference to the forwarder, not
 * to the listener, and read its listener field only when they run. A listener swapped in through
 * setListener therefore receives events already posted, and a null listener makes them skip
 * delivery. Apart from that one field the forwarder holds no state, and no method returns a value
 * or inspects its arguments.
 */
package com.belrazo.binder.board;

import android.util.Log;

import com.belrazo.binder.MainThreadPoster;

public class SessionEventForwarder implements MeetingListener
{
    /**
     * Package-private so that the posted Runnables can read it when they run; it may be null and
     * is set only by the constructor or by setListener.
     */
    MeetingListener listener = null;

    /**
     * A null listener is accepted; events posted while it stays null are dropped by the shown
     * Runnables at run time rather than here.
     */
    public SessionEventForwarder(MeetingListener listener)
    {
        this.listener = listener;
    }

    /**
     * Replacing the listener also redirects Runnables already posted but not yet run, because they
     * look the field up at run time; passing null stops delivery of those as well.
     */
    public void setListener(MeetingListener eventCallback)
    {
        this.listener = eventCallback;
    }

    @Override
    public void onSessionUpdated()
    {
        // Each call allocates a fresh Runnable, so two quick updates give two posted Runnables and
        // two onSessionUpdated calls rather than one merged call, provided a listener is set when
        // each runs.
        MainThreadPoster.getInstance().post(new SessionUpdatedRunnable(this));
    }

    @Override
    public void onPageSwitched(PageAssets pg)
    {
        MainThreadPoster.getInstance().post(new PageSwitchNotifier(this, pg));
    }

    @Override
    public void onLaserPointerCleared()
    {
        MainThreadPoster.getInstance().post(new LaserPointerClearedNotifier(this));
    }

    @Override
    public void onLaserPointerMoved(PageAssets pg, long x, long y)
    {
        // x and y are longs and are handed on without conversion, together with the page they
        // refer to.
        MainThreadPoster.getInstance().post(new LaserPointerMovedNotifier(this, pg, x, y));
    }

    @Override
    public void onUserRosterEnter(CallParticipant user)
    {
        // Enter, update and leave of roster users each get their own notifier, each given the same
        // CallParticipant reference passed in here.
        MainThreadPoster.getInstance().post(new UserRosterEnterNotifier(this, user));
    }

    @Override
    public void onUserRosterUpdated(CallParticipant user)
    {
        MainThreadPoster.getInstance().post(new UserRosterUpdatedNotifier(this, user));
    }

    @Override
    public void onUserRosterLeft(CallParticipant user)
    {
        MainThreadPoster.getInstance().post(new UserRosterLeftNotifier(this, user));
    }

    @Override
    public void onSessionEnded()
    {
        // The listener is read and logged here, at call time; with none set the log reads "start
        // callback=null", and the value logged need not be the one seen later, since setListener
        // can change it in between.
        Log.d("onSessionEnded", "start callback=" + listener);
        MainThreadPoster.getInstance().post(new SessionEndedNotifier(this));
    }

    @Override
    public void onLiveShareStarted(String id)
    {
        MainThreadPoster.getInstance().post(new LiveShareStartedNotifier(this, id));
    }

    @Override
    public void onLiveShareStartFailed(int code, String message)
    {
        // LiveShareStartFailedRunnable keeps code and message in final fields and passes them to
        // onLiveShareStartFailed unchanged, or skips the call if the listener is null by then.
        MainThreadPoster.getInstance().post(new LiveShareStartFailedRunnable(this, code, message));
    }

    @Override
    public void onLiveShareJoined(String id)
    {
        // The id travels as LiveShareJoinedRunnable's shareId field to onLiveShareJoined.
        MainThreadPoster.getInstance().post(new LiveShareJoinedRunnable(this, id));
    }

    @Override
    public void onLiveShareJoinFailed(int code, String message)
    {
        // Same shape as the start failure: LiveShareJoinFailedRunnable stores code and message and
        // replays them to onLiveShareJoinFailed.
        MainThreadPoster.getInstance().post(new LiveShareJoinFailedRunnable(this, code, message));
    }

    @Override
    public void onLiveShareLeft()
    {
        // LiveShareLeftRunnable carries nothing but this forwarder.
        MainThreadPoster.getInstance().post(new LiveShareLeftRunnable(this));
    }

    @Override
    public void onLiveShareLeaveFailed(int code, String message)
    {
        // Code and message reach onLiveShareLeaveFailed through LiveShareLeaveFailedRunnable.
        MainThreadPoster.getInstance().post(new LiveShareLeaveFailedRunnable(this, code, message));
    }

    @Override
    public void onUpdateAudioConfStatusSuccess()
    {
        // Success and failure of the audio conference status update use separate Runnables; only
        // the failure one carries a code and message.
        MainThreadPoster.getInstance().post(new AudioConfSuccessRunnable(this));
    }

    @Override
    public void onUpdateAudioConfStatusFailed(int code, String message)
    {
        MainThreadPoster.getInstance().post(new AudioConfFailedRunnable(this, code, message));
    }

    @Override
    public void onInviteToLiveShareSuccess()
    {
        // As with the audio conference status, the invite success Runnable carries no data, while
        // the failure one in the next method keeps code and message.
        MainThreadPoster.getInstance().post(new InviteSuccessRunnable(this));
    }

    @Override
    public void onInviteToLiveShareFailed(int code, String message)
    {
        MainThreadPoster.getInstance().post(new InviteFailedRunnable(this, code, message));
    }

    @Override
    public void onVideoStatusUpdated(PageAssets page, BinderTypes.VideoState state, long time)
    {
        // VideoStatusUpdatedRunnable stores page, state and time and passes them in this same
        // order to onVideoStatusUpdated; time stays a long throughout.
        MainThreadPoster.getInstance().post(new VideoStatusUpdatedRunnable(this, page, state, time));
    }

    @Override
    public void onAudioConfStarted(final String confId, final String title, final long timestamp, final String dialInUrl)
    {
        // All four values are passed to the notifier in parameter order; marking them final
        // changes nothing about what is posted.
        MainThreadPoster.getInstance().post(new AudioConfStartedNotifier(this, confId, title, timestamp, dialInUrl));
    }

    @Override
    public void onAudioConfUpdated(final String confId, final String title, final long timestamp, final String dialInUrl)
    {
        MainThreadPoster.getInstance().post(new AudioConfUpdatedNotifier(this, confId, title, timestamp, dialInUrl));
    }

    @Override
    public void onAudioConfEnded()
    {
        MainThreadPoster.getInstance().post(new AudioConfEndedNotifier(this));
    }

    @Override
    public void onVideoConfStarted(final String confId, final String title, final long timestamp, final String broadcastUrl)
    {
        // Mirrors the audio conference pair above, with a broadcast URL in place of the dial-in
        // URL.
        MainThreadPoster.getInstance().post(new VideoConfStartedNotifier(this, confId, title, timestamp, broadcastUrl));
    }

    @Override
    public void onVideoConfUpdated(final String confId, final String title, final long timestamp, final String broadcastUrl)
    {
        MainThreadPoster.getInstance().post(new VideoConfUpdatedNotifier(this, confId, title, timestamp, broadcastUrl));
    }

    @Override
    public void onVideoConfEnded()
    {
        MainThreadPoster.getInstance().post(new VideoConfEndedNotifier(this));
    }

    @Override
    public void onLiveShareDisconnected()
    {
        MainThreadPoster.getInstance().post(new LiveShareDisconnectedNotifier(this));
    }

    @Override
    public void onLiveShareReconnected()
    {
        MainThreadPoster.getInstance().post(new LiveShareReconnectedNotifier(this));
    }

    @Override
    public void onSessionTimeout()
    {
        MainThreadPoster.getInstance().post(new SessionTimeoutNotifier(this));
    }

    @Override
    public void onDesktopSharePageCreatedSuccess(PageAssets page)
    {
        MainThreadPoster.getInstance().post(new DesktopSharePageCreatedSuccessNotifier(this, page));
    }

    @Override
    public void onDesktopSharePageCreatedFailed(int errorCode, String errorMessage)
    {
        // Error code and message are forwarded together with this forwarder; nothing here
        // interprets the code.
        MainThreadPoster.getInstance().post(new DesktopSharePageCreatedFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onDesktopShareStatusUpdated(PageAssets page, BinderTypes.DesktopShareState state)
    {
        MainThreadPoster.getInstance().post(new DesktopShareStatusUpdatedNotifier(this, page, state));
    }

    @Override
    public void onDesktopShareConfCreated(String confId, String title, String presenterId, String shareUrl, long createTime)
    {
        // The five values go to the notifier in parameter order, with the long creation time last.
        MainThreadPoster.getInstance().post(new DesktopShareConfCreatedNotifier(this, confId, title, presenterId, shareUrl, createTime));
    }

    @Override
    public void onDesktopShareConfUpdated(String confId, String title, String presenterId, String shareUrl, long updateTime)
    {
        MainThreadPoster.getInstance().post(new DesktopShareConfUpdatedNotifier(this, confId, title, presenterId, shareUrl, updateTime));
    }

    @Override
    public void onDesktopShareConfEnded()
    {
        MainThreadPoster.getInstance().post(new DesktopShareConfEndedNotifier(this));
    }

    @Override
    public void onSetPresenterSuccess()
    {
        MainThreadPoster.getInstance().post(new SetPresenterSuccessNotifier(this));
    }

    @Override
    public void onSetPresenterFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new SetPresenterFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onAudioMuteUnMuteByHostSuccess()
    {
        MainThreadPoster.getInstance().post(new AudioMuteUnMuteByHostSuccessNotifier(this));
    }

    @Override
    public void onAudioMuteUnMuteByHostFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new AudioMuteUnMuteByHostFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onPresenterChanged()
    {
        MainThreadPoster.getInstance().post(new PresenterChangedNotifier(this));
    }

    @Override
    public void onAudioMuteByHost()
    {
        MainThreadPoster.getInstance().post(new AudioMuteByHostNotifier(this));
    }

    @Override
    public void onLiveShareExpired(boolean isLiveShareExpired)
    {
        // The flag is posted as given, so both true and false produce a post.
        MainThreadPoster.getInstance().post(new LiveShareExpiredNotifier(this, isLiveShareExpired));
    }

    @Override
    public void onPageSharingStopped()
    {
        MainThreadPoster.getInstance().post(new PageSharingStoppedNotifier(this));
    }

    @Override
    public void onMeetBoardQuerySuccess(BoardItem boardItem)
    {
        // The queried BoardItem goes to the notifier as the same object reference passed to this
        // method.
        MainThreadPoster.getInstance().post(new MeetBoardQuerySuccessNotifier(this, boardItem));
    }

    @Override
    public void onMeetBoardQueryFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new MeetBoardQueryFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onStopPageSharingRequestSuccess()
    {
        MainThreadPoster.getInstance().post(new StopPageSharingRequestSuccessNotifier(this));
    }

    @Override
    public void onStopPageSharingRequestFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new StopPageSharingRequestFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onSwitchPageRequestSuccess()
    {
        MainThreadPoster.getInstance().post(new SwitchPageRequestSuccessNotifier(this));
    }

    @Override
    public void onSwitchPageRequestFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new SwitchPageRequestFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onSetRecordingStatusSuccess()
    {
        MainThreadPoster.getInstance().post(new SetRecordingStatusSuccessNotifier(this));
    }

    @Override
    public void onSetRecordingStatusFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new SetRecordingStatusFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onSaveRecordingRequestSuccess()
    {
        MainThreadPoster.getInstance().post(new SaveRecordingRequestSuccessNotifier(this));
    }

    @Override
    public void onSaveRecordingRequestFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new SaveRecordingRequestFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onRecordingStatusUpdated(BinderTypes.RecordingState recordingStatus)
    {
        // The recording state is passed through without being checked here.
        MainThreadPoster.getInstance().post(new RecordingStatusUpdatedNotifier(this, recordingStatus));
    }

    @Override
    public void onDSAnnotationEnabled()
    {
        MainThreadPoster.getInstance().post(new DSAnnotationEnabledNotifier(this));
    }

    @Override
    public void onDSAnnotationDisabled()
    {
        MainThreadPoster.getInstance().post(new DSAnnotationDisabledNotifier(this));
    }

    @Override
    public void onVideoConftStopBroadcastByHostSuccess()
    {
        MainThreadPoster.getInstance().post(new VideoConfStopBroadcastByHostSuccessNotifier(this));
    }

    @Override
    public void onVideoConftStopBroadcastByHostFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new VideoConfStopBroadcastByHostFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onUpdateVideoConfStatusSuccess()
    {
        MainThreadPoster.getInstance().post(new UpdateVideoConfStatusSuccessNotifier(this));
    }

    @Override
    public void onUpdateVideoConfStatusFailed(int errorCode, String errorMessage)
    {
        MainThreadPoster.getInstance().post(new UpdateVideoConfStatusFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onRequestSessionStatusFailed(int errorCode, String errorMessage) {
        // The success variant below carries a SessionState instead of a code and message.
        MainThreadPoster.getInstance().post(new RequestSessionStatusFailedNotifier(this, errorCode, errorMessage));
    }

    @Override
    public void onRequestSessionStatusSuccess(BinderTypes.SessionState sessionState) {
        MainThreadPoster.getInstance().post(new RequestSessionStatusSuccessNotifier(this, sessionState));
    }
}
