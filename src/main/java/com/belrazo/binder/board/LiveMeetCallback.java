package com.belrazo.binder.board;

/**
 * UI-level meeting callbacks layered on BoardListener; MeetUiModel turns most of them into
 * MeetEventBus events.
 */
public interface LiveMeetCallback extends BoardListener{
    void onEcModeChanged(int rc);

    void onUserRosterEnter(CallParticipant user);

    void onAudioConfStatusChanged(MeetEnums.AudioConfStatus status);

    void onRecordingStatusUpdated(BinderTypes.RecordingState recordStatus);

    void onPageStatusChanged(PageAssets page, int status);

    /**
     * Unlike MeetingListener.onAudioConfStarted, this form carries no start time.
     */
    void onAudioConfStarted(String functionId, String subject, String meetPwd);

    void onUserRosterUpdated(CallParticipant user);

    void onPageShareStopped(PageAssets page);

    void onShareStateChanged(boolean status);

    void onUserRosterLeft(CallParticipant user);

    void onLaserPointerMoved(PageAssets page, long xMoved, long yMoved);

    void onDisplayModeChanged(boolean displayMode);

    void onMuteChanged(boolean isMuted);

    void onAudioCleared();

    /**
     * The parameter name userlID is kept as declared.
     */
    void onAudioLeft(String userlID);

    void onLiveShareStarted();

    void onLiveShareJoined(String userID);

    void onAudioJoined();

    void onShareStarted();

    void onShareStopped();

    void onPageOpened();

    void onPageClosed();

    void onPointerReleased();

}
