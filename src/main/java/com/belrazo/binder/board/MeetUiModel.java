/*
 * Turns board, share, audio, roster and recording callbacks into MeetEventBus events, each built
 * with a numeric code and filled payload fields, and tracks the app's current activity and
 * foreground state through Application lifecycle callbacks. The constructor registers with the
 * Application, so every activity resume, stop and destroy reaches it from then on. Subclasses
 * supply setCurrentActivity, called whenever the current activity changes, and onAppBackground,
 * called only when the background flag actually flips. Callbacks that produce no bus event are
 * left empty.
 */
package com.belrazo.binder.board;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.belrazo.binder.capture.DesktopShareController;
import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.livemeet.MeetEventBus;
import com.belrazo.binder.livemeet.MeetManager;

import java.util.List;

/**
 * Methods left unwritten here fall back to LiveMeetCallback's defaults, so its forwarding defaults
 * end up in the bus-posting overrides below.
 */
public abstract class MeetUiModel implements Application.ActivityLifecycleCallbacks, DesktopShareController.DsListener, LiveMeetCallback {

    /**
     * May be null; then nothing is registered and isAppForeground always returns false.
     */
    protected Application mAppApplication;
    /**
     * The last resumed activity; cleared only when that same activity is destroyed.
     */
    protected Activity mCurrentActivity;
    /**
     * The last reported state; it starts false, so the first lifecycle check that finds the app in
     * the background reports a change.
     */
    protected boolean mIsAppInBackground;

    /**
     * Receives each newly resumed activity, and null when the current one is destroyed.
     */
    protected abstract void setCurrentActivity(Activity activity);

    /**
     * Null before the first resume and after the current activity is destroyed.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    protected MeetUiModel(Application application) {
        mAppApplication = application;
        mIsAppInBackground = false;
        if (mAppApplication != null) {
            mAppApplication.registerActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Gets true for background and false for foreground, only when onActivityResumed or
     * onActivityStopped sees the state differ from mIsAppInBackground.
     */
    protected abstract void onAppBackground(boolean isBackground);

    @Override
    public void onEcModeChanged(int rc) {
    }

    /**
     * End and Save: the meet screen opens its pages' copy ("Save to"), whose close ends the meet.
     */
    @Override
    public void onSaveAndEnd(String binderId) {
        MeetEventBus.postEvent(new MeetEventBus.MeetSelfEvent(261));
    }

    /**
     * Empty here, so when this model is the controller's listener the dialogs' confirm and cancel
     * notices have no effect unless a subclass overrides them.
     */
    @Override
    public void onEndConfirmed() {
    }

    @Override
    public void onEndCancelled() {
    }

    @Override
    public void onBoardReady() {

    }

    @Override
    public void onAudioJoined() {
        // Self events (257 to 261) concern the local user's audio and session; share, board,
        // roster and call events each use their own class.
        MeetEventBus.postEvent(new MeetEventBus.MeetSelfEvent(257));
    }

    @Override
    public void onShareStarted() {
        MeetEventBus.postEvent(new MeetEventBus.MeetShareEvent(513));
    }

    @Override
    public void onShareStateChanged(boolean status) {
        // Uses code 519 like onPageShareStopped; subscribers tell the two apart by payloadA, true
        // here and false there.
        MeetEventBus.MeetShareEvent event = new MeetEventBus.MeetShareEvent(519);
        event.payloadA = true;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onAudioConfStarted(String functionId, String subject, String meetPwd) {
        MeetEventBus.postEvent(new MeetEventBus.MeetSelfEvent(260));
    }

    @Override
    public void onLiveShareJoined(String userId) {

    }

    @Override
    public void onLiveShareStarted() {
        // Also reached through LiveMeetCallback.onLaserPointerCleared, which forwards here.
        MeetEventBus.postEvent(new MeetEventBus.MeetShareEvent(516));
    }

    @Override
    public void onLaserPointerMoved(PageAssets page, long xMoved, long yMoved) {
        // The page goes in payloadA, then x in payloadB and y in payloadC; subscribers read them
        // by position.
        MeetEventBus.MeetShareEvent event = new MeetEventBus.MeetShareEvent(515);
        event.payloadA = page;
        event.payloadB = xMoved;
        event.payloadC = yMoved;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPointerReleased() {
        // Posted as a roster event rather than a share event, unlike the pointer move above.
        MeetEventBus.postEvent(new MeetEventBus.MeetRosterEvent(1028));
    }

    @Override
    public void onPageStatusChanged(PageAssets page, int status) {
        // Also reached through LiveMeetCallback.onPageSwitched, which forwards its page and status
        // here.
        MeetEventBus.MeetShareEvent event = new MeetEventBus.MeetShareEvent(514);
        event.payloadA = page;
        event.payloadB = status;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onShareStopped() {
        MeetEventBus.postEvent(new MeetEventBus.MeetShareEvent(520));
    }

    /** A desktop share that fails has ended: the same event as a stop. */
    @Override
    public void onShareError() {
        onShareStopped();
    }

    @Override
    public void onPageShareStopped(PageAssets page) {
        MeetEventBus.MeetShareEvent event = new MeetEventBus.MeetShareEvent(519);
        event.payloadA = false;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPageOpened() {
        // Also posted for onPageShared, whose default forwards here.
        MeetEventBus.postEvent(new MeetEventBus.MeetShareEvent(517));
    }

    @Override
    public void onPageClosed() {
        // Also posted for onPageSharingStopped, through its default forward.
        MeetEventBus.postEvent(new MeetEventBus.MeetShareEvent(518));
    }

    @Override
    public void onDisplayModeChanged(boolean displayMode) {

    }

    @Override
    public void onMuteChanged(boolean isMuted) {
        // One callback yields two codes: 259 when muted, 258 when unmuted.
        MeetEventBus.postEvent(new MeetEventBus.MeetSelfEvent(isMuted ? 259 : 258));
    }

    @Override
    public void onPageItemCreated(PageItem pageItem) {
        // The current page is refreshed unless the item's creator name equals the local roster's
        // display name, which skips items this user drew; with no local roster entry it always
        // refreshes. Example: creator A and local user B refresh, while creator A and local user A
        // do not. TextUtils.equals treats two nulls as equal, so a null name on both sides also
        // skips the refresh.
        CallParticipant currentUser = MeetManager.getMeetModel().getMyRoster();
        if (currentUser == null) {
            MeetManager.getMeetModel().refreshCurrentPage();
        } else if (!TextUtils.equals(pageItem.getCreatorName(), currentUser.getDisplayName())) {
            MeetManager.getMeetModel().refreshCurrentPage();
        }
        // Posted after any refresh, whether or not one ran.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(778);
        event.payloadA = pageItem;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPageItemDeleted(PageItem pageItem) {
        // Item deletion posts 779 with the item, but no page refresh as on creation.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(779);
        event.payloadA = pageItem;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPageItemUpdated(PageItem pageItem) {

    }

    @Override
    public void onFeedItemCreated(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemUpdated(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemDeleted(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemProgress(FeedItem feedItem, double progress) {

    }

    @Override
    public void onFeedItemDownloaded(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemDownloadFailed(FeedItem feedItem) {

    }

    @Override
    public void onFeedItemUploadProgress(FeedItem feedItem, long bytesReserved, long totalSize) {

    }

    @Override
    public void onPageItemCopySuccess(String subSessID, String boardID, PageItem pageItem) {

    }

    @Override
    public void onPageItemCopyFailed(int revokeID, String boardID, PageItem pageItem) {

    }

    @Override
    public void onFeedItemCopySuccess(String subSessID, String boardID, FeedItem feedItem) {

    }

    @Override
    public void onFeedItemCopyFailed(int revokeID, String boardID, FeedItem feedItem) {

    }

    @Override
    public void onFeedItemMoveSuccess(String subSessID, String boardID, FeedItem feedItem) {

    }

    @Override
    public void onFeedItemMoveFailed(int revokeID, String boardID, FeedItem feedItem) {

    }

    @Override
    public void onResourceCopySuccess(String subSessId, String boardId, BoardResource boardResource) {

    }

    @Override
    public void onResourceCopyFailed(int revokeId, String boardId, BoardResource boardResource) {

    }

    @Override
    public void onBoardUpdated() {

    }

    @Override
    public void onBoardUpdateFailed(int errCode, String errMsg) {

    }

    @Override
    public void onUserProfileStatusChanged(BoardUserProfile profile) {

    }

    @Override
    public void onBoardClosed() {

    }

    @Override
    public void onPageRangeUpdated(PageAssets page, long startTime, long endTime) {

    }

    @Override
    public void onPagesLoaded() {

    }

    @Override
    public void onPageAdded(PageAssets page) {
        // Page events carry the page in payloadA: 769 added, 770 removed, 771 changed;
        // onPagesCleared posts 772 with no payload.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(769);
        event.payloadA = page;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPageRemoved(PageAssets page) {
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(770);
        event.payloadA = page;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPageChanged(PageAssets page) {
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(771);
        event.payloadA = page;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onPagesCleared() {
        MeetEventBus.postEvent(new MeetEventBus.MeetBoardEvent(772));
    }

    @Override
    public void onUserProfileAdded(BoardUserProfile profile) {

    }

    @Override
    public void onUserProfileUpdated(BoardUserProfile profile) {

    }

    @Override
    public void onUserProfileRemoved(BoardUserProfile profile) {

    }

    @Override
    public void onBoardReset() {

    }

    @Override
    public void onBoardSynced() {
        // Sync and switch each post a success code (773, 775) with no payload, or a failure code
        // (774, 776) with errCode in payloadA and errMsg in payloadB.
        MeetEventBus.postEvent(new MeetEventBus.MeetBoardEvent(773));
    }

    @Override
    public void onBoardSyncFailed(int errCode, String errMsg) {
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(774);
        event.payloadA = errCode;
        event.payloadB = errMsg;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onBoardSwitched() {
        MeetEventBus.postEvent(new MeetEventBus.MeetBoardEvent(775));
    }

    @Override
    public void onBoardSwitchFailed(int errCode, String errMsg) {
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(776);
        event.payloadA = errCode;
        event.payloadB = errMsg;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onUploadProgress(long current, long total, Object tag) {
        // Upload-side events carry the tag in payloadA, so a subscriber can match them to the
        // upload that started them.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(784);
        event.payloadA = tag;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onConvertUploadComplete(Object tag) {
        // Logs under the tag MXUIMeetModel, like the lifecycle callbacks below.
        Log.d("MXUIMeetModel", "onConvertUploadComplete tag=" + tag);
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(785);
        event.payloadA = tag;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onConvertProgress(long completedPages, long totalPages, Object tag) {
        Log.d("MXUIMeetModel", "onConvertProgress completedPages=" + completedPages);
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(786);
        // Unlike the other upload events this one carries page counts instead of the tag: 3 of 10
        // pages converted gives payloadA 3 and payloadB 10.
        event.payloadA = completedPages;
        event.payloadB = totalPages;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onUploadStarted(Object tag) {
        // onConvertStarted posts this same code, 783, with the same payload layout.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(783);
        event.payloadA = tag;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onUploadReserved(Object tag) {
        // A reserved upload posts 782, the code just before 783.
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(782);
        event.payloadA = tag;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onConvertStarted(Object tag) {
        MeetEventBus.MeetBoardEvent event = new MeetEventBus.MeetBoardEvent(783);
        event.payloadA = tag;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onAccessRevoked() {
    }

    @Override
    public void onAccessRevokeFailed(int revokeID, String revokeName) {

    }

    @Override
    public void onInviteDeclined() {

    }

    @Override
    public void onInviteDeclineFailed(int fromUserID, String fromUserName) {

    }

    @Override
    public void onPagesReceived(List<PageAssets> pages, String sessionId) {

    }

    @Override
    public void onRequestFailed(int errCode, String errMsg, String contextData) {

    }

    @Override
    public void onBoardRenamed(String boardId, String boardName) {

    }

    @Override
    public void onBoardRenameFailed(int errCode, String errMsg) {
    }

    @Override
    public void onPageDownloadProgress(PageAssets page, long bytesReserved, long totalSize) {

    }

    @Override
    public void onSaveCompleted(boolean success) {

    }

    @Override
    public void onBoardDeleted() {

    }

    @Override
    public void onBoardCreated() {

    }

    @Override
    public void onFeedItemDownloadProgress(FeedItem feedItem, int downloaded, int totalSize) {

    }

    @Override
    public void onOwnershipTransferFailed(int revokeID, String revokeName) {
    }

    @Override
    public void onOwnershipTransferred(String fromUserID) {

    }

    @Override
    public void onPageCopyFailed(int revokeID, String fromUserID, PageAssets pageAssets) {

    }

    @Override
    public void onPageCopied(String subSessId, PageAssets pageAssets) {

    }

    @Override
    public void onLeaveFailed(int revokeID, String revokeName) {

    }

    @Override
    public void onLeft(String revokeName) {

    }

    @Override
    public void onResourceUploadProgress(BoardResource boardResource, long bytesReserved, long totalSize) {

    }

    @Override
    public void onResourceUploaded(BoardResource boardResource) {

    }

    @Override
    public void onResourceUploadFailed(BoardResource boardResource) {

    }

    @Override
    public void onUserRosterEnter(CallParticipant participant) {
        // Roster events put the participant in meetUser rather than a payload field: 1025 entered,
        // 1026 updated, 1027 left.
        MeetEventBus.MeetRosterEvent event = new MeetEventBus.MeetRosterEvent(1025);
        event.meetUser = participant;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onUserRosterUpdated(CallParticipant user) {
        MeetEventBus.MeetRosterEvent event = new MeetEventBus.MeetRosterEvent(1026);
        event.meetUser = user;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onUserRosterLeft(CallParticipant user) {
        MeetEventBus.MeetRosterEvent event = new MeetEventBus.MeetRosterEvent(1027);
        event.meetUser = user;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onAudioConfStatusChanged(MeetEnums.AudioConfStatus status) {
        MeetEventBus.MeetRosterEvent event = new MeetEventBus.MeetRosterEvent(1029);
        // The status goes in payload, not payloadA or meetUser; subscribers can read status.value
        // for its number.
        event.payload = status;
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onMonitorBlocks(DesktopTypes.MonitorInfo monitor, int[] ratios) {

    }

    @Override
    public void onMonitorAdded(DesktopTypes.MonitorInfo monitor) {

    }

    @Override
    public void onMonitorFrame(DesktopTypes.MonitorInfo monitor, Rect rect, int[] rgbData) {

    }

    @Override
    public void onCursorUpdate(DesktopTypes.CursorUpdate cursorUpdate) {

    }

    @Override
    public void onRecordingStatusUpdated(BinderTypes.RecordingState recordStatus) {
        // Call events take their data through setData instead of a payload field.
        MeetEventBus.MeetCallEvent event = new MeetEventBus.MeetCallEvent(1281);
        event.setData(recordStatus);
        MeetEventBus.postEvent(event);
    }

    @Override
    public void onCaptureStarted() {

    }

    @Override
    public void onCaptureStopped() {

    }

    @Override
    public void onCaptureFailed() {

    }

    @Override
    public void onPageItemChanged(PageItem pageItem) {

    }

    @Override
    public void onResourceItemAdded(ResourceItem resourceItem) {

    }

    @Override
    public void onResourceItemUpdated(ResourceItem resourceItem) {

    }

    @Override
    public void onResourceItemRemoved(ResourceItem resourceItem) {

    }

    @Override
    public void onResourcesLoaded() {
    }

    @Override
    public void onResourcesLoadFailed(int errCode, String errMsg) {

    }

    @Override
    public void onAudioCleared() {

    }

    /**
     * Creation and start are only logged; tracking begins at resume.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("MXUIMeetModel", "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("MXUIMeetModel", "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MXUIMeetModel", "onActivityResumed activity=" + activity);
        // Each resume becomes the current activity, replacing any earlier one.
        mCurrentActivity = activity;
        setCurrentActivity(mCurrentActivity);
        // Checked again on resume because coming back from the background resumes an activity.
        // Example: stored true and the check now gives false, so the flag becomes false and
        // onAppBackground(false) runs; if both agree, nothing is called.
        boolean isAppBackground = !isAppForeground();
        Log.d("MXUIMeetModel", "onActivityResumed isAppBackground=" + isAppBackground + " mIsAppBackground=" + mIsAppInBackground);
        if (mIsAppInBackground != isAppBackground) {
            mIsAppInBackground = isAppBackground;
            onAppBackground(mIsAppInBackground);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Logs only; the background check waits for stop, since a paused activity can still be
        // visible.
        Log.d("MXUIMeetModel", "onActivityPaused activity:" + activity + " isFinishing=" + activity.isFinishing());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // If the process is no longer at foreground importance the flag flips to true and
        // onAppBackground(true) runs; a stop that leaves the process in the foreground, such as
        // moving between this app's activities, changes nothing.
        boolean isAppBackground = !isAppForeground();
        Log.d("MXUIMeetModel", "onActivityStopped isAppBackground=" + isAppBackground + " activity=" + activity + " mIsAppBackground=" + mIsAppInBackground);
        if (mIsAppInBackground != isAppBackground) {
            mIsAppInBackground = isAppBackground;
            onAppBackground(mIsAppInBackground);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("MXUIMeetModel", "onActivitySaveInstanceState activity:" + activity + " isFinishing=" + activity.isFinishing());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("MXUIMeetModel", "onActivityDestroyed activity=" + activity);
        // Compared by identity, so destroying an older activity keeps the current reference.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
            setCurrentActivity(mCurrentActivity);
        }
    }

    // True when this app's process is running with foreground importance.
    public boolean isAppForeground() {
        if (mAppApplication == null) {
            return false;
        }

        // Queries the system service on each call, which means on every resume and every stop.
        ActivityManager actMgr = (ActivityManager) mAppApplication.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = actMgr.getRunningAppProcesses();
        // A null process list counts as background.
        if (procInfos == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : procInfos) {
            // The process name must equal the package name exactly, so a process named with a
            // suffix such as ":remote" never matches.
            if (appProcessInfo.processName.equals(mAppApplication.getPackageName())) {
                if (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

}
