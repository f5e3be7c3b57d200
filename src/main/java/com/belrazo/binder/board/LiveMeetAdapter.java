/*
 * Base meeting listener that leaves most callbacks empty and lets subclasses set sessionDelegate
 * to receive page, item and meeting lifecycle callbacks; each forwarding method drops the call
 * when the delegate is null. Session end, live share leave and a failed leave are turned into
 * status events on MeetEventBus, each with its own fixed code. Live share start and join,
 * successful or not, only log the app name and active network. Video status updates go to
 * observers registered through addObserver, whose holder exists only while at least one observer
 * is registered.
 */
package com.belrazo.binder.board;

import android.net.NetworkInfo;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.livemeet.MeetEventBus;
import com.belrazo.binder.livemeet.MeetManager;
import com.belrazo.binder.livemeet.MeetingStateHolder;
import com.belrazo.binder.util.ActivityUtils;

import java.util.Observer;

public abstract class LiveMeetAdapter extends NoOpBoardListener implements MeetingListener {

    /**
     * Never assigned in this class, so it stays null and forwarding does nothing until a subclass
     * sets it.
     */
    protected LiveMeetCallback sessionDelegate;
    /**
     * Null until the first addObserver and set back to null when the last observer is removed.
     */
    protected MeetingStateHolder observers;

    public void addObserver(Observer observer) {
        // Created lazily, so an adapter with no observers holds no holder.
        if (observers == null) {
            observers = new MeetingStateHolder();
        }
        observers.addObserver(observer);
    }

    public void removeObserver(Observer observer) {
        if (observers != null) {
            observers.deleteObserver(observer);
            // Dropping the empty holder lets onVideoStatusUpdated skip the update call entirely.
            if (observers.countObservers() == 0) {
                observers = null;
            }
        }
    }

    /**
     * Empty overrides like this one do nothing until a subclass overrides them.
     */
    @Override
    public void onSessionUpdated() {

    }

    @Override
    public void onPageSwitched(PageAssets pageView) {

    }

    @Override
    public void onLaserPointerCleared() {

    }

    @Override
    public void onLaserPointerMoved(PageAssets pageView, long x, long y) {

    }

    @Override
    public void onUserRosterEnter(CallParticipant userState) {

    }

    @Override
    public void onUserRosterUpdated(CallParticipant userState) {

    }

    @Override
    public void onUserRosterLeft(CallParticipant userState) {

    }

    @Override
    public void onSessionEnded() {
        MeetManager.logMeet("onSessionEnded()");
        MeetEventBus.postEvent(new MeetEventBus.MeetStatusEvent(1538));
    }

    /**
     * Success and failure take the same path; the share id, result code and message are not used.
     */
    @Override
    public void onLiveShareStarted(String id) {
        onShareStarted();
    }

    @Override
    public void onLiveShareStartFailed(int result, String message) {
        onShareStarted();
    }

    // Logs the app name and the active network for diagnostics.
    private void onShareStarted() {
        MeetManager.logMeet(ApplicationDelegate.getSdk().getAppName());
        NetworkInfo ni = ActivityUtils.getActiveNetworkInfo(ApplicationDelegate.getContext());
        // Without network info only the app name is logged.
        if (ni != null) {
            MeetManager.logMeet(ni.toString());
        }
    }

    @Override
    public void onLiveShareJoined(String id) {
        onShareStarted();
    }

    @Override
    public void onLiveShareJoinFailed(int result, String message) {
        onShareStarted();
    }

    /**
     * Posts a different fixed code from onLiveShareLeaveFailed, so subscribers can tell a
     * completed leave from a failed one.
     */
    @Override
    public void onLiveShareLeft() {
        MeetEventBus.postEvent(new MeetEventBus.MeetStatusEvent(1537));
    }

    @Override
    public void onLiveShareLeaveFailed(int result, String message) {
        MeetEventBus.postEvent(new MeetEventBus.MeetStatusEvent(1539));
    }

    @Override
    public void onUpdateAudioConfStatusSuccess() {

    }

    @Override
    public void onUpdateAudioConfStatusFailed(int result, String message) {

    }

    @Override
    public void onInviteToLiveShareSuccess() {

    }

    @Override
    public void onInviteToLiveShareFailed(int result, String message) {

    }

    @Override
    public void onVideoStatusUpdated(PageAssets pageView, BinderTypes.VideoState state, long vtime) {
        // Hands page, state and time to the holder's update only when an observer is registered;
        // otherwise the update is dropped.
        if (observers != null) {
            observers.update(pageView, state, vtime);
        }
    }

    @Override
    public void onAudioConfStarted(String sessionId, String address, long port, String token) {

    }

    @Override
    public void onAudioConfUpdated(String sessionId, String address, long port, String token) {

    }

    @Override
    public void onAudioConfEnded() {

    }

    @Override
    public void onLiveShareDisconnected() {

    }

    @Override
    public void onLiveShareReconnected() {

    }

    @Override
    public void onLiveShareExpired(boolean hideDialog) {

    }

    @Override
    public void onDesktopSharePageCreatedSuccess(PageAssets pageView) {

    }

    @Override
    public void onDesktopSharePageCreatedFailed(int result, String message) {

    }

    @Override
    public void onDesktopShareStatusUpdated(PageAssets pageView, BinderTypes.DesktopShareState state) {

    }

    @Override
    public void onDesktopShareConfCreated(String sessionId, String topic, String sharerName, String sharerAvatar, long timestamp) {
        // Only logs; the values go through String.format, so a null string prints as null.
        MeetManager.logMeet(String.format("onDesktopShareConfCreated, confId = %s, address = %s, port = %d, token = %s", sessionId, topic, timestamp, sharerAvatar));
    }

    @Override
    public void onDesktopShareConfUpdated(String sessionId, String topic, String sharerName, String sharerAvatar, long timestamp) {

    }

    @Override
    public void onDesktopShareConfEnded() {

    }

    @Override
    public void onVideoConfStarted(String confId, String address, long port, String token) {

    }

    @Override
    public void onVideoConfUpdated(String confId, String address, long port, String token) {

    }

    @Override
    public void onVideoConfEnded() {

    }

    /**
     * Success does nothing; only the failure is logged with its code and message.
     */
    @Override
    public void onSetPresenterSuccess() {
    }

    @Override
    public void onSetPresenterFailed(int result, String message) {
        MeetManager.logMeet("onSetPresenterFailed(), code = " + result + ", message = " + message);
    }

    @Override
    public void onAudioMuteUnMuteByHostFailed(int result, String message) {
        MeetManager.logMeet("onAudioMuteUnMuteByHostFailed(), code = " + result + ", message = " + message);
    }

    /**
     * Both outcomes of a host mute or unmute are logged.
     */
    @Override
    public void onAudioMuteUnMuteByHostSuccess() {
        MeetManager.logMeet("onAudioMuteUnMuteByHostSuccess()");
    }

    @Override
    public void onPresenterChanged() {

    }

    @Override
    public void onAudioMuteByHost() {

    }

    @Override
    public void onPageSharingStopped() {

    }

    @Override
    public void onMeetBoardQuerySuccess(BoardItem boardItem) {

    }

    @Override
    public void onMeetBoardQueryFailed(int code, String msg) {

    }

    @Override
    public void onStopPageSharingRequestSuccess() {

    }

    @Override
    public void onStopPageSharingRequestFailed(int code, String msg) {

    }

    @Override
    public void onSwitchPageRequestSuccess() {

    }

    @Override
    public void onSwitchPageRequestFailed(int code, String msg) {

    }

    @Override
    public void onPageAdded(PageAssets page) {
        // Forwards the page to the delegate; onPageCreated ends up here too.
        if (sessionDelegate != null) {
            sessionDelegate.onPageAdded(page);
        }
    }

    /** The board cache's new page, under the name that forwards it. */
    @Override
    public void onPageCreated(PageAssets page) {
        onPageAdded(page);
    }

    /** The board cache's pages, loaded or in a new order: the meet's screens take them all again. */
    @Override
    public void onBoardPageOrderUpdated() {
        // Tells the delegate to clear its pages; the new order itself is not passed along.
        if (sessionDelegate != null) {
            sessionDelegate.onPagesCleared();
        }
    }

    @Override
    public void onPageRemoved(PageAssets page) {
        if (sessionDelegate != null) {
            sessionDelegate.onPageRemoved(page);
        }
    }

    @Override
    public void onPageChanged(PageAssets page) {
        if (sessionDelegate != null) {
            sessionDelegate.onPageChanged(page);
        }
    }

    /**
     * Empty, unlike onMeetingStarted and onMeetingStopped, which forward to the delegate.
     */
    public void onMeetingCreated() {

    }

    /**
     * Start and stop reach only the delegate; registered observers are not notified.
     */
    public void onMeetingStarted() {
        if (sessionDelegate != null) {
            sessionDelegate.onMeetingStarted();
        }
    }

    public void onMeetingStopped() {
        if (sessionDelegate != null) {
            sessionDelegate.onMeetingStopped();
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        if (sessionDelegate != null) {
            sessionDelegate.onError(errCode, errMsg);
        }
    }

    public void onClosed() {
        if (sessionDelegate != null) {
            sessionDelegate.onClosed();
        }
    }

    @Override
    public void onWarning(int warnCode, String warnMsg) {
        if (sessionDelegate != null) {
            sessionDelegate.onWarning(warnCode, warnMsg);
        }
    }

    public void onProgress(long curr, long total, Object pageView) {
        // Progress values are passed as given; nothing here checks that curr stays within total or
        // that total is non-zero.
        if (sessionDelegate != null) {
            sessionDelegate.onProgress(curr, total, pageView);
        }
    }

    /**
     * The untyped item callbacks below forward the Object unchanged, while the PageItem callbacks
     * after them take typed items.
     */
    public void onAttached(Object item) {
        if (sessionDelegate != null) {
            sessionDelegate.onAttached(item);
        }
    }

    public void onDetached(Object item) {
        if (sessionDelegate != null) {
            sessionDelegate.onDetached(item);
        }
    }

    public void onUpdated(Object item) {
        if (sessionDelegate != null) {
            sessionDelegate.onUpdated(item);
        }
    }

    public void onRemoved(Object item) {
        if (sessionDelegate != null) {
            sessionDelegate.onRemoved(item);
        }
    }

    @Override
    public void onItemAdded(PageItem item) {
        if (sessionDelegate != null) {
            sessionDelegate.onItemAdded(item);
        }
    }

    @Override
    public void onItemRemoved(PageItem item) {
        if (sessionDelegate != null) {
            sessionDelegate.onItemRemoved(item);
        }
    }

    @Override
    public void onItemChanged(PageItem item) {
        if (sessionDelegate != null) {
            sessionDelegate.onItemChanged(item);
        }
    }
}
