/*
 * Gathers meet, board, feed, upload, desktop-capture and roster callbacks into one interface in
 * which every method has a default, nearly all of them empty. Five defaults forward to another
 * callback instead of doing nothing, so an implementer that overrides the target receives both
 * events. MeetUiModel relies on this: its overrides of onPageOpened, onPageStatusChanged,
 * onLiveShareStarted and onPageClosed also answer onPageShared, onPageSwitched,
 * onLaserPointerCleared and onPageSharingStopped. Overriding a forwarding method itself cuts that
 * route.
 */
package com.belrazo.binder.board;

import android.graphics.Rect;
import com.belrazo.binder.capture.DesktopTypes;

import java.util.List;

/**
 * Extending both listener types lets one object be registered for board events and for
 * live-session events; because every method here has a body, an implementer writes only the ones
 * it handles.
 */
public interface LiveMeetCallback extends BoardListener, LiveSessionController.LiveSessionListener {
    default void onEcModeChanged(int rc) {
    }

    default void onUserRosterEnter(CallParticipant user) {
    }

    /**
     * MeetUiModel posts the status as roster event 1029.
     */
    default void onAudioConfStatusChanged(MeetEnums.AudioConfStatus status) {
    }

    /**
     * MeetUiModel sends this as call event 1281 through setData.
     */
    default void onRecordingStatusUpdated(BinderTypes.RecordingState recordStatus) {
    }

    default void onPageStatusChanged(PageAssets page, int status) {
    }

    /**
     * Takes three strings only, unlike the onAudioConfStarted in MeetingListener (see
     * LiveMeetListenerAdapter), which also carries a long start time; the two are separate
     * methods.
     */
    default void onAudioConfStarted(String functionId, String subject, String meetPwd) {
    }

    default void onUserRosterUpdated(CallParticipant user) {
    }

    default void onPageShareStopped(PageAssets page) {
    }

    default void onShareStateChanged(boolean status) {
    }

    default void onUserRosterLeft(CallParticipant user) {
    }

    /**
     * The coordinates are longs; MeetUiModel puts them unchanged into payloadB and payloadC.
     */
    default void onLaserPointerMoved(PageAssets page, long xMoved, long yMoved) {
    }

    default void onDisplayModeChanged(boolean displayMode) {
    }

    /**
     * MeetUiModel maps the flag to self event 259 when muted and 258 when not.
     */
    default void onMuteChanged(boolean isMuted) {
    }

    default void onAudioCleared() {
    }

    default void onAudioLeft(String userlID) {
    }

    default void onLiveShareStarted() {
    }

    default void onLiveShareJoined(String userID) {
    }

    default void onAudioJoined() {
    }

    default void onShareStarted() {
    }

    default void onShareStopped() {
    }

    default void onPageOpened() {
    }

    default void onPageClosed() {
    }

    default void onPointerReleased() {
    }

    default void onMeetingStarted() {
    }

    default void onMeetingStopped() {
    }

    default void onClosed() {
    }

    default void onProgress(long arg0, long arg1, Object arg2) {
    }

    default void onAttached(Object arg0) {
    }

    default void onDetached(Object arg0) {
    }

    default void onUpdated(Object arg0) {
    }

    default void onRemoved(Object arg0) {
    }

    default void onCurrentPageChanged(int arg0) {
    }

    /**
     * Despite the setter-style name this is an empty hook like the rest; the end button text
     * changes only where an implementer overrides it.
     */
    default void setEndButtonText(String arg0) {
    }

    default void onPageShared() {
        // Forwards, so an onPageOpened override also answers shared pages; in MeetUiModel both
        // post share event 517.
        onPageOpened();
    }

    default void onPageSwitched(PageAssets arg0, int arg1) {
        // Passes page and status through unchanged; in MeetUiModel this becomes share event 514
        // with the page in payloadA and the status in payloadB.
        onPageStatusChanged(arg0, arg1);
    }

    default void onLaserPointerCleared() {
        // Forwards to onLiveShareStarted with no data, so a cleared pointer reaches implementers
        // as a live-share start; in MeetUiModel that posts share event 516.
        onLiveShareStarted();
    }

    default void showParticipantsPanel() {
        // Override onRequestToMeetPanel to handle both names at once; overriding this method
        // instead cuts the forward.
        onRequestToMeetPanel();
    }

    default void onLiveShareExpired(boolean arg0) {
    }

    default void onPageSharingStopped() {
        // Forwards to onPageClosed, which MeetUiModel turns into share event 518.
        onPageClosed();
    }

    default void onBoardReady() {
    }

    default void onPageItemCreated(PageItem pageItem) {
    }

    default void onFeedItemCreated(FeedItem feedItem) {
    }

    default void onFeedItemDeleted(FeedItem feedItem) {
    }

    default void onFeedItemProgress(FeedItem feedItem, double progress) {
    }

    default void onFeedItemDownloaded(FeedItem feedItem) {
    }

    default void onFeedItemDownloadFailed(FeedItem feedItem) {
    }

    /**
     * Byte counts are longs here, while onFeedItemDownloadProgress takes ints.
     */
    default void onFeedItemUploadProgress(FeedItem feedItem, long bytesReserved, long totalSize) {
    }

    default void onPageItemCopySuccess(String subSessID, String boardID, PageItem pageItem) {
    }

    default void onPageItemCopyFailed(int revokeID, String boardID, PageItem pageItem) {
    }

    default void onFeedItemCopySuccess(String subSessID, String boardID, FeedItem feedItem) {
    }

    default void onFeedItemCopyFailed(int revokeID, String boardID, FeedItem feedItem) {
    }

    default void onFeedItemMoveSuccess(String subSessID, String boardID, FeedItem feedItem) {
    }

    default void onFeedItemMoveFailed(int revokeID, String boardID, FeedItem feedItem) {
    }

    default void onResourceCopySuccess(String subSessId, String boardId, BoardResource boardResource) {
    }

    default void onResourceCopyFailed(int revokeId, String boardId, BoardResource boardResource) {
    }

    default void onUserProfileStatusChanged(BoardUserProfile profile) {
    }

    default void onPagesLoaded() {
    }

    default void onPagesCleared() {
    }

    default void onUserProfileAdded(BoardUserProfile profile) {
    }

    default void onUserProfileUpdated(BoardUserProfile profile) {
    }

    default void onUserProfileRemoved(BoardUserProfile profile) {
    }

    default void onBoardSynced() {
    }

    default void onBoardSyncFailed(int errCode, String errMsg) {
    }

    default void onBoardSwitched() {
    }

    default void onBoardSwitchFailed(int errCode, String errMsg) {
    }

    default void onConvertUploadComplete(Object tag) {
    }

    /**
     * Progress is counted in pages, not bytes; MeetUiModel puts both counts on the bus.
     */
    default void onConvertProgress(long completedPages, long totalPages, Object tag) {
    }

    default void onUploadStarted(Object tag) {
    }

    default void onUploadReserved(Object tag) {
    }

    default void onConvertStarted(Object tag) {
    }

    default void onAccessRevoked() {
    }

    default void onAccessRevokeFailed(int revokeID, String revokeName) {
    }

    default void onInviteDeclined() {
    }

    default void onInviteDeclineFailed(int fromUserID, String fromUserName) {
    }

    default void onPagesReceived(List<PageAssets> pages, String sessionId) {
    }

    default void onRequestFailed(int errCode, String errMsg, String contextData) {
    }

    default void onBoardRenamed(String boardId, String boardName) {
    }

    default void onSaveCompleted(boolean success) {
    }

    default void onBoardCreated() {
    }

    default void onFeedItemDownloadProgress(FeedItem feedItem, int downloaded, int totalSize) {
    }

    default void onOwnershipTransferFailed(int revokeID, String revokeName) {
    }

    default void onOwnershipTransferred(String fromUserID) {
    }

    default void onPageCopied(String subSessId, PageAssets pageAssets) {
    }

    default void onLeaveFailed(int revokeID, String revokeName) {
    }

    default void onLeft(String revokeName) {
    }

    default void onResourceUploadProgress(BoardResource boardResource, long bytesReserved, long totalSize) {
    }

    /**
     * MeetUiModel keeps these three as the empty defaults; its onMonitorBlocks, onMonitorFrame and
     * onCursorUpdate come from DsListener and are separate methods.
     */
    default void onMonitorResized(DesktopTypes.MonitorInfo monitor, int[] ratios) {
    }

    default void onScreenUpdated(DesktopTypes.MonitorInfo monitor, Rect rect, int[] rgbData) {
    }

    default void onCursorUpdated(DesktopTypes.CursorUpdate cursorUpdate) {
    }

    /**
     * MeetUiModel overrides the three capture callbacks, also with empty bodies.
     */
    default void onCaptureStarted() {
    }

    default void onCaptureStopped() {
    }

    default void onCaptureFailed() {
    }

    default void onResourceItemAdded(ResourceItem resourceItem) {
    }

    default void onResourceItemUpdated(ResourceItem resourceItem) {
    }

    default void onResourcesLoaded() {
    }

    default void onResourcesLoadFailed(int errCode, String errMsg) {
    }

    default void onVideoError(int code, String message) {
    }

    /**
     * MeetUiModel's no-argument onShareError() is an overload, so it does not replace this
     * two-argument form.
     */
    default void onShareError(int code, String message) {
    }

    default void onStatusMessage(String message) {
    }

    default void onWarningMessage(String message) {
    }

    default void onDataReceived(Object data) {
    }

    default void onDataChanged(Object data) {
    }

    default void onRequestToMeetPanel() {
    }

    default void onSessionReconnecting() {
    }

    default void onSessionReconnected() {
    }

    default void onAudioError(int code, String message) {
    }
}
