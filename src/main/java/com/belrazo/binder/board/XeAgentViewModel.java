/*
 * Holds the SDK's binder manager and relays its transfer and agent callbacks to the shared bus as
 * CloseMessage events, each with its own type code. Unlike the other models, getInstance never
 * initializes, so initialize must be called explicitly to create the manager and register this
 * object as its listener, and cleanup releases the manager so that initialize can run again.
 * Queries and commands check for a missing manager and then return an empty result or do nothing.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.event.CloseMessage;
import com.belrazo.binder.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class XeAgentViewModel implements TransferListener {

    private static XeAgentViewModel instance;

    private BinderManagerBase xeStore;

    private boolean initialized;

    private XeAgentViewModel() {

    }

    /**
     * Double-checked creation only; unlike the other models, no initialization happens here.
     */
    public static XeAgentViewModel getInstance() {
        if (null == instance) {
            synchronized (XeAgentViewModel.class) {
                if (null == instance)
                    instance = new XeAgentViewModel();
            }
        }
        return instance;
    }

    public BinderManagerBase getStore() {
        return xeStore;
    }

    public void initialize() {
        if (initialized) {
            Logger.logInfo("UIXeAgentViewModel", "initialize(), already been initialized");
            return;
        }
        Logger.logInfo("UIXeAgentViewModel", "initialize()");

        // Marked initialized before the store is created, so if createBinderManager throws,
        // later initialize() calls return early with no store.
        initialized = true;

        // The manager is created only at this point, and this model becomes its listener, so the
        // callbacks below start arriving after initialize.
        xeStore = ApplicationDelegate.getSdk().createBinderManager();
        xeStore.setBinderListener(this);
    }

    public void cleanup() {
        Logger.logInfo("UIXeAgentViewModel", "cleanup()");

        if (xeStore != null) {
            xeStore.cleanup();
            xeStore = null;
        }

        initialized = false;
    }

    /**
     * Empty string when there is no manager.
     */
    public String getDownloadUrl() {
        return (xeStore == null) ? "" : xeStore.getDownloadUrl();
    }

    /**
     * True only when the manager's list exists and holds at least one entry.
     */
    public boolean hasAgents() {
        boolean result = false;
        List<ParticipantGroup> agents = getAgents();

        if (agents != null && !agents.isEmpty()) {
            result = !agents.isEmpty();
        }
        return result;
    }

    /**
     * A missing manager yields a new empty list; otherwise the manager's list is returned as it
     * is.
     */
    public List<ParticipantGroup> getAgents() {

        List<ParticipantGroup> result = (xeStore == null) ? new ArrayList<ParticipantGroup>()
                : xeStore.getBinders();

        return result;
    }

    /*******************************************************************************
     * TransferListener
     ******************************************************************************/

    public void onItemAdded(ParticipantGroup item) {
        CloseMessage evt = new CloseMessage();
        evt.setType(8);
        evt.setAgent(item);
        SharedInstances.getSharedInstance().post(evt);
    }

    public void onItemRemoved(ParticipantGroup item) {
        CloseMessage evt = new CloseMessage();
        evt.setType(9);
        evt.setAgent(item);
        SharedInstances.getSharedInstance().post(evt);
    }

    public void onItemUpdated(ParticipantGroup item) {
        CloseMessage evt = new CloseMessage();
        evt.setType(10);
        evt.setAgent(item);
        SharedInstances.getSharedInstance().post(evt);

    }

    public void onItemMoved(ParticipantGroup item) {
        CloseMessage evt = new CloseMessage();
        evt.setType(1);
        evt.setAgent(item);
        SharedInstances.getSharedInstance().post(evt);
    }

    /**
     * Errors use type 2 and carry the id as code and the text as message.
     */
    public void onError(int id, String errorMsg) {
        CloseMessage evt = new CloseMessage();
        evt.setType(2);
        evt.setCode(id);
        evt.setMessage(errorMsg);
        SharedInstances.getSharedInstance().post(evt);
    }

    public void onTransferStart(FileEntry task) {
        CloseMessage evt = new CloseMessage();
        evt.setType(3);
        evt.setItem(task);
        SharedInstances.getSharedInstance().post(evt);

    }

    public void onTransferPause(FileEntry task) {
        CloseMessage evt = new CloseMessage();
        evt.setType(5);
        evt.setItem(task);
        SharedInstances.getSharedInstance().post(evt);

    }

    /**
     * The progress, failure, completion, byte count and transfer error callbacks post nothing.
     */
    public void onTransferProgress(FileEntry task, long progress, long total) {

    }

    public void onTransferFailed(FileEntry task, int erroCode, String errorMsg) {

    }

    public void onTransferDone(FileEntry task) {

    }

    public void onTransferBytes(FileEntry task, long total, long nowInSeconds) {

    }

    public void onTransferError(FileEntry task, int errorCode, String errorMsg) {

    }

    public void onSync() {
        CloseMessage evt = new CloseMessage();
        evt.setType(6);
        SharedInstances.getSharedInstance().post(evt);

    }

    /**
     * Notices use type 7 and carry the status code and message.
     */
    public void onNotice(int statusCode, String message) {
        CloseMessage evt = new CloseMessage();
        evt.setType(7);
        evt.setCode(statusCode);
        evt.setMessage(message);
        SharedInstances.getSharedInstance().post(evt);
    }

    public void removeAgent(ParticipantGroup item) {
        if (this.xeStore != null) {
            xeStore.deleteBinder(item);
        }
    }

    /**
     * Passes the entry to the manager's createBinder; without a manager nothing happens.
     */
    public void cancelTask(FileEntry group) {
        if (xeStore != null) {
            xeStore.createBinder(group);
        }
    }

    /**
     * Forwards the group and message to openBinderWithPin when a manager exists.
     */
    public void sendCommand(ParticipantGroup group, String message) {
        if (xeStore != null) {
            xeStore.openBinderWithPin(group, message);
        }
    }
}
