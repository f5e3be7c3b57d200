/*
 * Gives every MeetingListener callback an empty body, so a subclass overrides only the events it
 * cares about and every other event is dropped. No state is kept and nothing is called. Most
 * request results come as a pair, a Success form and a Failed form that takes an error code and
 * message, and the audio, video and desktop-share conferences each report started (or created),
 * updated and ended.
 */
package com.belrazo.binder.board;

/**
 * Concrete rather than abstract, so it can also be registered as it is, as a listener that ignores
 * everything.
 */
public class LiveMeetListenerAdapter implements MeetingListener {
    @Override
    public void onSessionUpdated() {

    }

    @Override
    public void onPageSwitched(PageAssets newPage) {

    }

    @Override
    public void onLaserPointerCleared() {

    }

    @Override
    public void onLaserPointerMoved(PageAssets page, long x, long y) {

    }

    /**
     * The roster, laser-pointer, onLiveShareJoined, onLiveShareExpired, onPageSharingStopped and
     * onRecordingStatusUpdated callbacks have the same signatures as in LiveMeetCallback, so a
     * class that implements both interfaces answers each of them with one body.
     */
    @Override
    public void onUserRosterEnter(CallParticipant user) {

    }

    @Override
    public void onUserRosterUpdated(CallParticipant user) {

    }

    @Override
    public void onUserRosterLeft(CallParticipant user) {

    }

    @Override
    public void onSessionEnded() {

    }

    @Override
    public void onLiveShareStarted(String userId) {

    }

    /**
     * Failure callbacks take the error code first and the message second, the same order
     * throughout this class.
     */
    @Override
    public void onLiveShareStartFailed(int errCode, String errMsg) {

    }


    @Override
    public void onLiveShareLeaveFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUpdateAudioConfStatusSuccess() {

    }

    @Override
    public void onUpdateAudioConfStatusFailed(int errCode, String errMsg) {

    }

    @Override
    public void onInviteToLiveShareSuccess() {

    }

    @Override
    public void onInviteToLiveShareFailed(int errCode, String errMsg) {

    }

    @Override
    public void onVideoStatusUpdated(PageAssets page, BinderTypes.VideoState videoStatus, long offset) {

    }

    /**
     * Started and updated take the same four values in the same order; ended takes none, and the
     * video conference callbacks below follow the same pattern.
     */
    @Override
    public void onAudioConfStarted(String functionId, String subject, long stime, String meetPwd) {

    }

    @Override
    public void onAudioConfUpdated(String functionId, String subject, long stime, String meetPwd) {

    }

    @Override
    public void onAudioConfEnded() {

    }

    @Override
    public void onVideoConfStarted(String functionId, String subject, long stime, String meetPwd) {

    }

    @Override
    public void onVideoConfUpdated(String functionId, String subject, long stime, String meetPwd) {

    }

    @Override
    public void onVideoConfEnded() {

    }

    @Override
    public void onLiveShareDisconnected() {

    }

    @Override
    public void onLiveShareReconnected() {

    }

    @Override
    public void onLiveShareJoined(String userId) {

    }

    @Override
    public void onLiveShareJoinFailed(int errCode, String errMsg) {

    }

    @Override
    public void onSessionTimeout() {

    }

    /**
     * On success the created page is passed in; on failure only the error code and message.
     */
    @Override
    public void onDesktopSharePageCreatedSuccess(PageAssets page) {

    }

    @Override
    public void onDesktopSharePageCreatedFailed(int errCode, String errMsg) {

    }

    @Override
    public void onDesktopShareStatusUpdated(PageAssets page, BinderTypes.DesktopShareState desktopShareStatus) {

    }

    /**
     * Desktop-share conference events take five values, adding two number strings after subject
     * and meetPwd, with stime last rather than third.
     */
    @Override
    public void onDesktopShareConfCreated(String subject, String meetPwd, String callinNumber, String aliasNumber, long stime) {

    }

    @Override
    public void onDesktopShareConfUpdated(String subject, String meetPwd, String callinNumber, String aliasNumber, long stime) {

    }

    @Override
    public void onDesktopShareConfEnded() {

    }

    @Override
    public void onSetPresenterSuccess() {

    }

    @Override
    public void onSetPresenterFailed(int errCode, String errMsg) {

    }

    @Override
    public void onAudioMuteUnMuteByHostSuccess() {

    }

    @Override
    public void onAudioMuteUnMuteByHostFailed(int errCode, String errMsg) {

    }

    @Override
    public void onPresenterChanged() {

    }

    @Override
    public void onAudioMuteByHost() {

    }

    public void onAudioUnMuteByHost() {

    }

    @Override
    public void onLiveShareExpired(boolean status) {

    }

    @Override
    public void onPageSharingStopped() {

    }

    @Override
    public void onMeetBoardQuerySuccess(BoardItem item) {

    }

    @Override
    public void onMeetBoardQueryFailed(int errCode, String errMsg) {

    }

    @Override
    public void onStopPageSharingRequestSuccess() {

    }

    @Override
    public void onStopPageSharingRequestFailed(int errCode, String errMsg) {

    }

    @Override
    public void onSwitchPageRequestSuccess() {

    }

    @Override
    public void onSwitchPageRequestFailed(int errCode, String errMsg) {

    }

    @Override
    public void onSetRecordingStatusSuccess() {

    }

    /**
     * Sits among the recording callbacks but reports leaving the live share.
     */
    @Override
    public void onLiveShareLeft() {

    }

    @Override
    public void onSetRecordingStatusFailed(int errCode, String errMsg) {

    }

    @Override
    public void onSaveRecordingRequestSuccess() {

    }

    @Override
    public void onSaveRecordingRequestFailed(int errCode, String errMsg) {

    }

    @Override
    public void onRecordingStatusUpdated(BinderTypes.RecordingState state) {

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
    public void onVideoConftStopBroadcastByHostFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUpdateVideoConfStatusSuccess() {

    }

    @Override
    public void onUpdateVideoConfStatusFailed(int errCode, String errMsg) {

    }

    @Override
    public void onRequestSessionStatusFailed(int errCode, String errmsg) {

    }

    /**
     * The success form is the only one here that carries a result value, the session state.
     */
    @Override
    public void onRequestSessionStatusSuccess(BinderTypes.SessionState state) {

    }

}
