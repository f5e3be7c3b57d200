/*
 * Callbacks a meeting session reports to its listener: outcomes of requests, usually as a Success
 * and Failed pair where the failure carries an int code and error text, plus roster changes, live
 * share state, audio, video and desktop-share conference lifecycle, recording, presenter and
 * page-sharing events. Every method is abstract, so an implementer must define all of them;
 * LiveMeetAdapter, being abstract, defines only some.
 */
package com.belrazo.binder.board;

public interface MeetingListener {

    public void onRecordingStatusUpdated(BinderTypes.RecordingState status);

    public void onRequestSessionStatusSuccess(BinderTypes.SessionState state);

    public void onSetRecordingStatusSuccess();

    public void onUpdateVideoConfStatusSuccess();

    public void onUpdateVideoConfStatusFailed(int code, String error);

    public void onSetRecordingStatusFailed(int code, String error);

    public void onSaveRecordingRequestSuccess();

    public void onSaveRecordingRequestFailed(int code, String error);

    /**
     * Roster callbacks pass the participant that entered, changed or left.
     */
    public void onUserRosterEnter(CallParticipant item);

    public void onUserRosterUpdated(CallParticipant item);

    public void onUserRosterLeft(CallParticipant item);

    public void onDSAnnotationEnabled();

    public void onDSAnnotationDisabled();

    public void onLiveShareStarted(String message);

    public void onLiveShareStartFailed(int code, String error);

    public void onLiveShareJoined(String message);

    public void onLiveShareJoinFailed(int code, String error);

    public void onLiveShareLeft();

    public void onLiveShareDisconnected();

    public void onLiveShareReconnected();

    public void onLiveShareLeaveFailed(int code, String error);

    public void onLiveShareExpired(boolean timeout);

    /**
     * Desktop-share conference values arrive by position; implementers may name the parameters
     * differently, as LiveMeetAdapter does.
     */
    public void onDesktopShareConfCreated(String sessionKey, String confId, String address, String confPassword, long confRate);

    public void onDesktopShareConfUpdated(String sessionKey, String confId, String address, String confPassword, long confRate);

    public void onDesktopShareConfEnded();

    public void onDesktopSharePageCreatedSuccess(PageAssets pageItem);

    public void onDesktopSharePageCreatedFailed(int code, String error);

    public void onDesktopShareStatusUpdated(PageAssets pageItem, BinderTypes.DesktopShareState state);

    public void onUpdateAudioConfStatusSuccess();

    public void onUpdateAudioConfStatusFailed(int code, String error);

    /**
     * Audio conference start and update carry the same four values, so one handler can serve both.
     */
    public void onAudioConfStarted(String sessionKey, String confId, long expiresIn, String audioToken);

    public void onAudioConfUpdated(String sessionKey, String confId, long expiresIn, String audioToken);

    public void onAudioConfEnded();

    /**
     * LiveMeetAdapter relays these to its registered observers.
     */
    public void onVideoStatusUpdated(PageAssets pageItem, BinderTypes.VideoState state, long timestamp);

    public void onVideoConfStarted(String confId, String address, long timestamp, String confPassword);

    public void onVideoConfUpdated(String confId, String address, long timestamp, String confPassword);

    public void onVideoConfEnded();

    public void onVideoConftStopBroadcastByHostSuccess();

    public void onVideoConftStopBroadcastByHostFailed(int code, String error);

    public void onSetPresenterSuccess();

    public void onSetPresenterFailed(int code, String error);

    public void onAudioMuteUnMuteByHostSuccess();

    public void onAudioMuteUnMuteByHostFailed(int code, String error);

    public void onInviteToLiveShareSuccess();

    public void onInviteToLiveShareFailed(int code, String error);

    public void onPresenterChanged();

    public void onAudioMuteByHost();

    public void onPageSwitched(PageAssets pageView);

    public void onLaserPointerCleared();

    /**
     * Pointer coordinates are long values tied to a page.
     */
    public void onLaserPointerMoved(PageAssets pageView, long x, long y);

    public void onPageSharingStopped();

    /**
     * The BoardItem delivered here is the type MeetingSession.joinWith accepts.
     */
    public void onMeetBoardQuerySuccess(BoardItem item);

    public void onMeetBoardQueryFailed(int code, String error);

    public void onSwitchPageRequestSuccess();

    public void onSwitchPageRequestFailed(int code, String error);

    public void onStopPageSharingRequestSuccess();

    public void onStopPageSharingRequestFailed(int code, String error);

    public void onSessionUpdated();

    /**
     * LiveMeetAdapter posts a status event on MeetEventBus for this one; onSessionTimeout is a
     * separate callback.
     */
    public void onSessionEnded();

    public void onSessionTimeout();

    public void onRequestSessionStatusFailed(int code, String error);
}
