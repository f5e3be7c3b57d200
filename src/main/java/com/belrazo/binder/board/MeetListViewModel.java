/*
 * A lazily created singleton that owns a DefaultMeetingController and listens to it. Its
 * scheduling and member callbacks become Runnables posted on its own Handler, and those Runnables
 * publish RefreshMessage events through SharedInstances. initialize must run before getDataSource,
 * getMeets or findMeetById can return anything; before that, and after cleanup, they return null.
 * cleanup releases the controller and clears the flag, so a later initialize builds a new one.
 */
package com.belrazo.binder.board;

import android.os.Handler;
import android.text.TextUtils;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.util.Logger;

import java.util.List;

/**
 *  A view model class for Meet.
 *
 */
public class MeetListViewModel implements MeetingListener2 {

    private static MeetListViewModel instance = null;
    private boolean initialized;
    /**
     * Non-null only between initialize and cleanup.
     */
    private MeetingController dataSource;

    private MeetListViewModel() {
    }

    /**
     * Get the instance of single mode.
     *
     * @return The instance of MeetListViewModel.
     */
    public static MeetListViewModel getInstance() {
        if (instance == null) {
            synchronized (MeetListViewModel.class) {
                if (instance == null) {
                    instance = new MeetListViewModel();
                }
            }
        }
        return instance;
    }

    /**
     * Get Meet list controller.
     *
     * @return The instance of MeetingController.
     */
    public MeetingController getDataSource() {
        return dataSource;
    }

    /**
     * Initialize meet view model.
     */
    public void initialize() {
        if (initialized) {
            Logger.logInfo("UIMeetListViewModel", "initialize(), already been initialized");
            return;
        }

        Logger.logInfo("UIMeetListViewModel", "initialize()");
        initialized = true;

        // The controller takes the SDK from ApplicationDelegate and reports back through this
        // object's MeetingListener2 methods.
        dataSource = new DefaultMeetingController(ApplicationDelegate.getSdk());
        dataSource.setListener(this);
    }

    /**
     * Cleanup meet view model.
     */
    public void cleanup() {
        Logger.logInfo("UIMeetListViewModel", "cleanup()");

        if (dataSource != null) {
            dataSource.cleanup();
            dataSource = null;
        }
        // Reset after the controller is released, so a later initialize creates a new controller
        // instead of returning early.
        initialized = false;
    }

    /**
     * Get meet list data.
     *
     * @return The list of BoardItem.
     */
    public List<BoardItem> getMeets() {
        // Returns null, not an empty list, when no controller exists, so callers must check for
        // it.
        return dataSource != null ? dataSource.getMeets() : null;
    }

    @Override
    public void onMeetScheduled(BoardItem meetItem) {
        // The callback does not publish directly. It posts to handler, so the RefreshMessage goes
        // out on the handler's thread after this callback has returned.
        handler.post(new MeetListRefreshNotifier(this));
    }

    @Override
    public void onScheduleFailed(BoardItem meetItem, int code, String errMsg) {
        handler.post(new MeetErrorNotifier(this, code, errMsg));
    }

    @Override
    public void onMemberAdded(BoardItem meetItem) {
        handler.post(new MeetAddedNotifier(this, meetItem));
    }

    @Override
    public void onMemberRemoved(BoardItem meetItem) {
        handler.post(new MeetChangedNotifier(this, meetItem));
    }

    @Override
    public void onMemberChanged(BoardItem meetItem) {
        handler.post(new MeetRemovedNotifier(this, meetItem));
    }

    /**
     * Removed meet.
     *
     * @param meetItem The meet.
     */
    public void removeMeet(BoardItem meetItem) {
        if (dataSource != null) {
            dataSource.startMeet(meetItem);
        }
    }

    /**
     * Find a meet by ID.
     *
     * @param meetId The ID of Meet.
     * @return BoardItem
     */
    public BoardItem findMeetById(String meetId) {
        List<BoardItem> meets = getMeets();
        if (meets != null) {
            for (BoardItem meet : meets) {
                if (meet == null) {
                    continue;
                }
                // TextUtils.equals treats two nulls as equal, so a null meetId matches the first
                // meet whose board id is null.
                if (TextUtils.equals(meet.getBoardId(), meetId)) {
                    return meet;
                }
            }
        }
        return null;
    }

    @Override
    public void onMemberActionSucceeded() {

    }

    @Override
    public void onMemberActionFailed(int code, String errMsg) {

    }

    @Override
    public void onMeetUpdated() {

    }

    @Override
    public void onMeetUpdateFailed(int code, String errorMessage) {

    }

    /**
     * Field initializers run during construction, so this binds to the Looper of the thread that
     * first calls getInstance. Android's no-argument Handler constructor throws if that thread has
     * no Looper.
     */
    private Handler handler = new Handler();

}
