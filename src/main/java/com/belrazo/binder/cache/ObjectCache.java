/*
 * Keeps an in-memory cache of offline request queues, one per key: a board key, or the user id for
 * the user's own object. Queues are loaded from per-user files on demand, changed by server
 * updates and request responses, and written back to disk later. Outgoing requests are wrapped,
 * queued, and replayed on the reactor thread through the content manager or the web socket.
 * Results and progress go to per-key subscribers, while status listeners get session actions and a
 * call on every tick. The dirty-key set is guarded by its own monitor, and each listener set by
 * its own monitor. switchUser or replaceAll must set currentUserId before anything is loaded or
 * saved, because every file path is built from it.
 */
package com.belrazo.binder.cache;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.ExecutableTask;
import com.belrazo.binder.connection.Reactor;
import com.belrazo.binder.connection.TimerTask2;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.util.callback.Tickable;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ObjectCache implements BoardListener, Tickable, BinderListener {
    static final TagLogger LOG = TagLogger.forClass(ObjectCache.class);

    private BinderSession services = null;
    private String currentUserId = null;
    /**
     * Maps each key to its queue. Entries are added by loadObject from disk and by fullUpdate,
     * removed by unloadIfIdle, and cleared whenever the user changes.
     */
    private ConcurrentHashMap<String, OfflineRequestQueue> objects = new ConcurrentHashMap<String, OfflineRequestQueue>();
    /**
     * Each value is a plain HashSet, so every change to it and every copy of it is done while
     * holding that set's own monitor.
     */
    private ConcurrentHashMap<String, Set<OfflineRequestListener>> subscribers = new ConcurrentHashMap<String, Set<OfflineRequestListener>>();
    /**
     * Holds keys whose in-memory state has not yet been written to disk. Every access is
     * synchronized on this set. It is drained all at once by saveDirtyObjects and one key at a
     * time by saveOneDirtyObject.
     */
    private HashSet<String> dirtyKeys = new HashSet<String>();
    /**
     * Counts ticks since the last periodic save and is reset to zero once it passes 30.
     */
    private int changeCount = 0;
    /**
     * Status listeners are kept apart from the request subscribers. They receive onKeyAction
     * through notifyListeners and onQueueDrained on every tick.
     */
    private ConcurrentHashMap<String, Set<OfflineStatusListener>> listeners = new ConcurrentHashMap<String, Set<OfflineStatusListener>>();
    /**
     * Used only to choose which dirty key saveOneDirtyObject writes next.
     */
    private Random random = new Random();

    // Local cache of all pending boards, cached in pendingboards.pb
    private String pendingBoardsFile = null;

    public ObjectCache(BinderSession services) {
        this.services = services;
    }

    /**
     * Drops every cached queue, subscriber, listener and dirty key without writing anything, so
     * unsaved changes of the previous user are lost unless flush ran first. Pending boards are not
     * read here, so savePendingBoards does nothing until replaceAll or applyUpdate calls
     * loadPendingBoards.
     */
    public void switchUser(String userId) {
        objects.clear();
        subscribers.clear();
        synchronized (dirtyKeys) {
            dirtyKeys.clear();
        }
        listeners.clear();
        currentUserId = userId;
        pendingBoardsFile = null;

        // currentUserId has already been replaced, so this lookup reads from the new user's folder
        // and, on a hit, schedules a send for that user's queue.
        loadObject(userId);
    }

    /**
     * Resets the cache like switchUser, then installs the server's full user state as the user's
     * own object and marks it dirty. Finally it reads the pending-board list, which also sets
     * pendingBoardsFile.
     */
    public void replaceAll(SerializableMessage userInfo) {
        objects.clear();
        subscribers.clear();
        synchronized (dirtyKeys) {
            dirtyKeys.clear();
        }

        listeners.clear();
        // The user id is taken from the incoming message before fullUpdate and loadPendingBoards
        // run, because both the key and the pending-board path depend on it.
        currentUserId = userInfo.getUserInfo().getUserId();

        fullUpdate(currentUserId, userInfo);

        // Load pending boards
        loadPendingBoards();
    }

    /**
     * flush runs while pendingBoardsFile is still set, so the pending-board list is written one
     * last time. Clearing it afterwards makes later ticks skip that file.
     */
    public void close() {
        flush();
        pendingBoardsFile = null;
    }

    /**
     * Writes the pending-board list first, then every dirty object. Unlike the periodic save in
     * tick, this one is not limited to one object.
     */
    public void flush() {
        savePendingBoards();
        saveDirtyObjects();
    }

    /**
     * Applies a server delta to the current user's object, then re-reads the pending-board list
     * and gives every cached queue another send attempt.
     */
    public void applyUpdate(SerializableMessage userInfo) {
        // Apply delta change
        OfflineRequestQueue object = loadObject(currentUserId);
        // When the user object is neither cached nor on disk, the incoming message is installed as
        // the complete state instead of being merged.
        if (object == null) {
            fullUpdate(currentUserId, userInfo);
        } else {
            SerializableMessage.SerializableMessageBuilder builder = SerializableMessage.newBuilder();
            // applyServerState fills the builder only with the parts that changed. Subscribers
            // receive that partial message, while the object is marked dirty whether or not
            // anything changed.
            boolean changed = object.applyServerState(userInfo, builder);
            markDirty(currentUserId);
            if (changed) {
                notifySubscribers(currentUserId, builder.build());
            } else {
                LOG.debug("no relevant changes detected, key=" + currentUserId + ", queued=" + object.getQueueSize());
            }
        }

        // Check new pending boards
        loadPendingBoards();

        // Schedule a send on every cached object
        for (String key : objects.keySet()) {
            // Iteration over the concurrent map's key set is weakly consistent, and a key can be
            // unloaded between keySet and get. The null check covers that case.
            OfflineRequestQueue object1 = objects.get(key);
            if (object1 != null) {
                scheduleSend(object1);
            }
        }
    }

    /**
     * Returns null for a null or empty key, or when storage has no saved state. The current user
     * id selects the folder that storage reads from.
     */
    private SerializableMessage loadFromDisk(String key) {
        SerializableMessage state = null;

        if (key != null && key.length() != 0) {
            state = services.getFileStorage().loadProto(key, currentUserId);
            LOG.info("load object from disk, key=" + key + ", exist=" + (state != null));
        }

        return state;
    }

    /**
     * Returns the cached queue, or builds one from the saved disk state, or returns null when
     * neither exists. Every non-null result also posts a send attempt. So subscribe, sendRequest,
     * onResponse and the pending-board loader all trigger sending as a side effect.
     */
    public OfflineRequestQueue loadObject(String key) {
        OfflineRequestQueue object = null;

        if (key != null && key.length() != 0) {
            // Check if object already exists, return a hit
            object = objects.get(key);
            if (object != null) {
                // Send pending requests if any
                scheduleSend(object);
            } else {
                SerializableMessage state = loadFromDisk(key);
                if (state != null) {
                    // Setup object
                    OfflineRequestQueue newObject = new OfflineRequestQueue();
                    newObject.setKey(key);
                    newObject.resetState(state);

                    objects.put(key, newObject);

                    // Send pending requests if any
                    scheduleSend(newObject);

                    // Returns the entry as it now stands in the map, not the local reference.
                    object = objects.get(key);
                }
            }
        }

        return object;
    }

    // Subscribe to the key for updates
    public OfflineRequestQueue subscribe(String key, OfflineRequestListener listener) {
        // An empty key returns null and registers nothing. A null listener skips registration but
        // the object is still loaded. Adding the same listener twice leaves one entry, because the
        // set is a HashSet.
        if (key == null || key.length() == 0) {
            return null;
        }

        if (listener != null) {
            Set<OfflineRequestListener> set = subscribers.get(key);
            // A new set is filled before it is put into the map, so readers never see it empty.
            if (set == null) {
                set = new HashSet<OfflineRequestListener>();
                set.add(listener);

                subscribers.put(key, set);
            } else {
                synchronized (set) {
                    set.add(listener);
                }
            }
            LOG.info("subscribe, key=" + key + ", new subscriber=" + listener + ", subscribers=" + set.size());
        }

        return loadObject(key);
    }

    // Unsubscribe from the key
    public boolean unsubscribe(String key, OfflineRequestListener listener) {
        // Returns true only while other subscribers remain. It returns false for an empty key, an
        // unknown key, or when the last subscriber was removed.
        boolean remaining = false;
        if (key == null || key.length() == 0) {
            return false;
        }

        Set<OfflineRequestListener> set = subscribers.get(key);
        if (set != null) {
            synchronized (set) {
                set.remove(listener);
                LOG.info(
                        "unsubscribe, key=" + key + ", removed subscriber=" + listener + ", subscribers=" + set.size());

                if (set.size() == 0) {
                    subscribers.remove(key);
                } else {
                    remaining = true;
                }

                // No subscribers left and nothing to save, try to unload the object
                if (!remaining && !dirtyKeys.contains(key)) {
                    unloadIfIdle(key);
                }
            }
        }

        return remaining;
    }

    // Replace object with the latest state from server
    public void fullUpdate(String key, SerializableMessage object) {
        // Replaces or creates the queue's state and marks it dirty. It does not notify subscribers
        // or schedule a send.
        if (key == null || key.length() == 0) {
            LOG.error("full update, key is empty, object=" + object);
            return;
        }

        OfflineRequestQueue queue = objects.get(key);
        if (queue == null) {
            LOG.info("full update, new, key=" + key);

            // Not found, add a new one instead
            queue = new OfflineRequestQueue();
            queue.resetState(object);
            objects.put(key, queue);
        } else {
            // Otherwise, replace with the new state
            LOG.info("full update, key=" + key);

            queue.resetState(object);
        }

        markDirty(key);
    }

    /**
     * Merges a server delta into any key, like the user branch of applyUpdate. If the object
     * cannot be loaded from memory or disk, the delta is logged and dropped.
     */
    public void partialUpdate(String key, SerializableMessage object) {
        // Load the object into the cache first
        OfflineRequestQueue queue = loadObject(key);
        if (queue == null) {
            LOG.error("partial update, key=" + key + ", but object was not loaded");
        } else {
            SerializableMessage.SerializableMessageBuilder builder = SerializableMessage.newBuilder();

            boolean changed = queue.applyServerState(object, builder);
            LOG.info("partial update, key=" + key + ", changed=" + changed);

            markDirty(key);
            if (changed) {
                notifySubscribers(key, builder.build());
            } else {
                LOG.debug("no relevant changes detected, key=" + key + ", queued=" + queue.getQueueSize());
            }
        }
    }

    // Notify all subscribers with the latest state object value
    public void notifySubscribers(String key, SerializableMessage object) {
        // The set is copied under its lock and the callbacks run on the copy outside the lock. A
        // subscriber that subscribes or unsubscribes from inside onKeyState therefore changes the
        // original set, not the one being iterated.
        if (key == null || key.length() == 0) {
            return;
        }

        // Lookup subscribers
        final Set<OfflineRequestListener> set = subscribers.get(key);
        if (set != null) {
            Set<OfflineRequestListener> pubset = null;
            synchronized (set) {
                pubset = new HashSet<OfflineRequestListener>(set);
            }

            if (pubset != null) {
                LOG.info("publish object change, key=" + key + ", subscribers=" + pubset.size());

                // Notify each subscriber with new object value in sequence
                for (final OfflineRequestListener subscriber : pubset) {
                    LOG.debug("publish to subscriber=" + subscriber);

                    // Callbacks run on the calling thread, one after another, in HashSet iteration
                    // order.
                    subscriber.onKeyState(key, object);
                }
            }
        }
    }

    // Add a listener for key
    public void addListener(String key, OfflineStatusListener listener) {
        // Mirrors subscribe for status listeners. An empty key is ignored and duplicates collapse.
        if (key == null || key.length() == 0) {
            return;
        }

        Set<OfflineStatusListener> set = listeners.get(key);

        if (set == null) {
            set = new HashSet<OfflineStatusListener>();
            set.add(listener);
            listeners.put(key, set);
        } else {
            synchronized (set) {
                set.add(listener);
            }
        }
    }

    // Remove a listener for key
    public void removeListener(String key, OfflineStatusListener listener) {
        // The key's entry is removed once its last listener is gone, so a later addListener starts
        // a new set.
        if (key == null || key.length() == 0) {
            return;
        }

        Set<OfflineStatusListener> set = listeners.get(key);

        if (set != null) {
            synchronized (set) {
                set.remove(listener);

                if (set.size() == 0) {
                    listeners.remove(key);
                }
            }
        }
    }

    // Get subscribers for key
    public Set<OfflineRequestListener> getSubscribers(String key) {
        // Returns a new set that callers may change freely. It returns null for a blank key or a
        // key with no subscriber set.
        if (StringUtils2.isBlank(key)) {
            return null;
        }

        Set<OfflineRequestListener> orig = subscribers.get(key);
        if (orig != null) {
            Set<OfflineRequestListener> pubset = new HashSet<OfflineRequestListener>();
            for (OfflineRequestListener listener : orig) {
                pubset.add(listener);
            }
            return pubset;
        }

        return null;
    }

    // Notify all listeners of the key with the given action
    public void notifyListeners(String key, Session status) {
        // Same copy-then-call pattern as notifySubscribers, passing the session action to each
        // status listener.
        if (key == null || key.length() == 0) {
            return;
        }

        // Lookup listeners
        final Set<OfflineStatusListener> set = listeners.get(key);
        if (set != null) {
            Set<OfflineStatusListener> pubset = null;
            synchronized (set) {
                pubset = new HashSet<OfflineStatusListener>(set);
            }

            if (pubset != null) {
                for (final OfflineStatusListener listener : pubset) {
                    listener.onKeyAction(key, status);
                }
            }
        }
    }

    /**
     * The key is only recorded here. The actual write happens in tick, flush or close.
     */
    public void markDirty(String key) {
        synchronized (dirtyKeys) {
            dirtyKeys.add(key);
        }
    }

    /**
     * Saving is spread out across ticks. Each tick bumps the counter, and the 31st tick saves one
     * randomly chosen dirty object plus the pending-board list, then resets the counter. Every
     * tick, whatever its count, calls onQueueDrained on each status listener of every key.
     */
    @Override
    public void tick() {
        // Increment change count and write pending data to disk when it reaches a certain threshold
        changeCount++;
        // Worked count: after a reset the counter reaches 1, 2, …, 30 without saving. On the next
        // tick it is 31, which passes the check, so one save happens and the counter returns to 0.
        if (changeCount > 30) {
            // One at a time
            saveOneDirtyObject();

            // Save all pending boards
            savePendingBoards();

            changeCount = 0;
        }

        // Notify status to listeners
        for (String boardKey : listeners.keySet()) {
            Set<OfflineStatusListener> set = listeners.get(boardKey);
            if (set != null) {
                for (OfflineStatusListener listener : set) {
                    listener.onQueueDrained();
                }
            }
        }
    }

    /**
     * Removes a queue from memory only when three things hold: its previous user info has no
     * non-empty user id, the key has no subscribers, and the queue holds no requests. Otherwise
     * the queue stays cached.
     */
    public void unloadIfIdle(String key) {
        if (key == null || key.length() == 0) {
            return;
        }

        OfflineRequestQueue object = objects.get(key);
        if (object == null) {
            LOG.error("object not loaded, key=" + key);
        } else {
            if ((object.getPreviousUserInfo() == null) || (object.getPreviousUserInfo().getUserId() == null)
                    || (object.getPreviousUserInfo().getUserId().length() <= 0)) {
                if (!hasSubscribers(key) && (object.getQueueSize() == 0)) {
                    // Unload the data from memory
                    objects.remove(key);
                    LOG.debug("unload object, key=" + key + ", objects_cached=" + objects.size());
                }
            }
        }
    }

    // Check is any active subscribers on this key
    private boolean hasSubscribers(String key) {
        // Reads the size under the set's lock, matching how the set is changed elsewhere.
        boolean active = false;

        final Set<OfflineRequestListener> set = subscribers.get(key);
        if (set != null) {
            synchronized (set) {
                if (set.size() != 0) {
                    active = true;
                }
            }
        }

        return active;
    }

    // Save all dirty data to disk
    private void saveDirtyObjects() {
        // Holds the dirtyKeys lock for the whole loop, so markDirty calls from other threads wait
        // until every write has finished. Keys whose queue is no longer cached are skipped. The
        // set is cleared after the loop whether or not each key produced a temporary file.
        String filePath = services.getFileStorage().getBasePath();

        synchronized (dirtyKeys) {
            for (String key : dirtyKeys) {
                OfflineRequestQueue object = objects.get(key);
                if (object != null) {
                    // Path example: base path "/data", user "u1" and key "b7" give
                    // "/data/u1/b7.pb". With an empty or null user id it becomes
                    // "/data/anonymous/b7.pb".
                    String fullPath = filePath + "/"
                            + ((currentUserId == null || currentUserId.length() == 0) ? "anonymous" : currentUserId)
                            + "/" + key + ".pb";
                    // The state is written to a temporary file first and only then moved onto the
                    // final path. When no temporary file is produced, no move happens and the
                    // earlier .pb file is left as it was.
                    String tmpFile = services.getFileStorage().writeProtoTemp(object.getCurrentState(), key, currentUserId);
                    if (tmpFile != null) {
                        LOG.debug("sync saving, file=%@" + tmpFile);
                        boolean result = services.getFileStorage().moveFile(tmpFile, fullPath);
                        LOG.debug("move resource from " + tmpFile + " to " + fullPath + ". " + result);
                    }

                    // Unload data from memory if possible
                    unloadIfIdle(key);
                }
            }

            dirtyKeys.clear();
        }
    }

    // Save one dirty data to disk
    private void saveOneDirtyObject() {
        // Does nothing before a user is set or when nothing is dirty. The chosen key is removed
        // under the lock, but the file is written outside it, so markDirty can run during the
        // write. A key marked again during that time stays in the set for a later save.
        String key = null;

        if (currentUserId == null) {
            return;
        }

        synchronized (dirtyKeys) {
            if (dirtyKeys.size() == 0) {
                return;
            }

            // Pick a random dirty key
            Object[] keys = dirtyKeys.toArray();
            if (keys == null || keys.length == 0) {
                return;
            }

            // Example: with dirty keys {a, b, c}, nextInt(3) yields 0, 1 or 2, so each key has the
            // same chance of being saved on this tick.
            key = (String) keys[random.nextInt(keys.length)];
            if (key == null) {
                return;
            }

            // Remove it now
            dirtyKeys.remove(key);
        }

        if (key != null) {
            // One at a time
            saveObject(key);
        }
    }

    /**
     * Uses the same path rule and temporary-file move as saveDirtyObjects. It does not unload the
     * object afterwards.
     */
    private void saveObject(String key) {
        if (key == null || key.length() == 0) {
            return;
        }

        OfflineRequestQueue object = objects.get(key);
        if (object == null) {
            return;
        }

        String filePath = services.getFileStorage().getBasePath();
        String fullPath = filePath + "/"
                + ((currentUserId == null || currentUserId.length() == 0) ? "anonymous" : currentUserId) + "/" + key
                + ".pb";
        String tmpFile = services.getFileStorage().writeProtoTemp(object.getCurrentState(), key, currentUserId);
        if (tmpFile != null) {
            LOG.debug("saving, file=%@" + tmpFile);
            boolean result = services.getFileStorage().moveFile(tmpFile, fullPath);
            LOG.debug("move resource from " + tmpFile + " to " + fullPath + ". " + result);
        }
    }

    // Send request now
    public int sendRequest(final RequestType type, final SerializableMessage request) {
        // Sends with no resource dependencies and waits for the send task to finish.
        return sendRequest(type, request, null);
    }

    public int sendRequest(final RequestType type, final SerializableMessage request,
            final List<ResourceRequest> dependencies) {
        // Passes waitForResult as true.
        return sendRequest(type, request, dependencies, true);
    }

    /**
     * The queue key is the board key, or the user id when the board key is missing or empty. 404
     * is returned when neither exists or when no queue can be loaded for that key. Otherwise the
     * message is wrapped in an OfflineRequest and handed to the reactor.
     */
    public int sendRequest(final RequestType type, final SerializableMessage request,
            final List<ResourceRequest> dependencies, final boolean waitForResult) {
        // Stays 10000 on every path that gets past the two lookups below.
        int result = 10000;
        String key = null;
        if (!request.hasBoard() || request.getBoard().getKey() == null || request.getBoard().getKey().length() == 0) {
            // Use current user id as key for user object
            if (!request.hasUserInfo() || request.getUserInfo().getUserId() == null
                    || request.getUserInfo().getUserId().length() == 0) {
                LOG.error("object key not found in request, type=" + type);
                result = 404;
                return result;
            }

            key = request.getUserInfo().getUserId();
        } else {
            key = request.getBoard().getKey();
        }

        OfflineRequestQueue object = loadObject(key);
        if (object == null) {
            LOG.error("object not found in request, key=" + key);
            result = 404;
            return result;
        }

        // otherwise, need to serialize this request for future replay
        final OfflineRequest.OfflineRequestBuilder builder = OfflineRequest.newBuilder();
        builder.setType(type);

        // Each call gets a new random id, so sending the same message twice queues two distinct
        // requests.
        String requestId = UUID.randomUUID().toString();
        builder.setRequestId(requestId);
        builder.setMessage(request);

        // Associate resources
        if (dependencies != null) {
            builder.setResources(dependencies);
        }

        final OfflineRequest offlineRequest = builder.build();
        final String offlineKey = key;
        final OfflineRequestQueue queue = object;

        // A sync lock object
        final Object syncLock = new Object();

        // The same syncLock object goes to the task that is created. The wait loop below ends only
        // when isDone returns true after a wakeup on that monitor.
        if (waitForResult) {
            final ExecutableTask sendTask = new OfflineSendTask(this, "OfflineSendRequest[" + key + "]", queue,
                    offlineRequest, offlineKey, syncLock);
            // Run directly when already on the reactor thread
            if (Reactor.getInstance().isReactorThread()) {
                // On the reactor thread the task runs inline, because waiting here would block the
                // thread that has to process the posted event.
                sendTask.execute();
            } else {
                // Post event to the executor
                synchronized (syncLock) {
                    // The event is posted while syncLock is held, and wait releases that monitor.
                    // Any notify issued under the same monitor therefore comes only after this
                    // thread has started waiting.
                    Reactor.getInstance().postEvent(sendTask);

                    // Wait for sync result
                    if (waitForResult) {
                        // Re-checking isDone after each wakeup covers spurious wakeups. An
                        // interrupt is only logged, and the loop keeps waiting.
                        while (!sendTask.isDone()) {
                            try {
                                syncLock.wait();
                            } catch (InterruptedException e) {
                                LOG.errorWithThrowable(e.getMessage(), e);
                            }
                        }
                    }
                }
            }
        } else {
            // Wraps the same request in a timer task added to the reactor instead of posting an
            // event.
            final TimerTask2 sendTimerTask = new OfflineSendScheduledTask(this, "OfflineSendRequest[" + key + "]", 10L,
                    1, queue, offlineRequest, offlineKey, syncLock);

            // Run directly when already on the reactor thread
            if (Reactor.getInstance().isReactorThread()) {
                sendTimerTask.onFire();
            } else {
                // Add the timer to the executor
                synchronized (syncLock) {
                    Reactor.getInstance().addTimer(sendTimerTask);

                    // Wait for sync result
                    if (waitForResult) {
                        try {
                            syncLock.wait();
                        } catch (InterruptedException e) {
                            LOG.errorWithThrowable(e.getMessage(), e);
                        }
                    }
                }
            }
        }

        return result;
    }

    // Send next request along with any pending dependencies
    public void sendNextRequest(OfflineRequestQueue queue) {
        LOG.debug("key=" + queue.getKey() + ", queued=" + queue.getQueueSize() + ", pending=" + queue.isInFlight());

        // Get next request from the queue
        final OfflineRequest request = queue.nextRequest();
        // A null result from nextRequest means nothing is sent on this attempt.
        if (request != null) {
            int result = 10000;

            // Check dependencies first for upload requests
            if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE) {
                // Page and resource uploads pass the request itself as the progress target, which
                // is what lets onProgress and onDone recognise it as an OfflineRequest. The other
                // uploads pass null, so those callbacks ignore them.
                result = services.getContentManager().uploadPage(request, this, request);
            } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE_COMMENT) {
                result = services.getContentManager().uploadPageComment(request, this, null);
            } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE_ELEMENT) {
                result = services.getContentManager().uploadPageElement(request, this, null);
            } else if (request.getType() == RequestType.USER_REQUEST_UPLOAD_PROFILE_PICTURES) {
                result = services.getContentManager().uploadProfilePictures(request, this, null);
            } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_COMMENT) {
                result = services.getContentManager().uploadComment(request, this, null);
            } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_RESOURCE) {
                result = services.getContentManager().uploadResource(request, this, request);
            } else if (request.getType() == RequestType.BOARD_REQUEST_UPDATE_TODO_ATTACHMENT) {
                // check if attachment exist
                if (request.getMessage() != null && request.getMessage().getBoard() != null
                        && request.getMessage().getBoard().getAttachmentCount() > 0) {
                    // need to upload attachment first...
                    result = services.getContentManager().uploadResource(request, this, request);
                } else {
                    result = services.getWebSocket().dispatch(request, this, null);
                }
            } else {
                // Send to websocket
                result = services.getWebSocket().dispatch(request, this, null);
            }

            // Trace: 10000 removes the head request. 10001 leaves it in place until a later
            // callback. Any other code rolls the request back, and 404 additionally removes it, so
            // a request that was not found is dropped instead of being retried.
            if (result == 10000) {
                LOG.debug("remove sequence=" + request.getSequence() + ", result=" + result);
                // Remove the request from the queue
                queue.removeHeadRequest(request);
            } else if (result == 10001) {
                // It is waiting for dependencies to be uploaded, a callback will be triggered later
            } else {
                LOG.debug("rollback sequence=" + request.getSequence() + ", result=" + result);
                queue.rollbackRequest(request);

                // Drop the request if it no longer exists
                if (result == 404) {
                    queue.removeHeadRequest(request);
                }
            }
        }
    }

    // Schedule a send on the queue
    public void scheduleSend(OfflineRequestQueue queue) {
        // Posts an event to the reactor instead of sending inline, so a send runs later on the
        // reactor thread. Because loadObject calls this on every hit, repeated lookups post
        // repeated events.
        final OfflineRollbackTask rollbackTask = new OfflineRollbackTask(this, "sendNextRequestFromQueue", queue);
        // Post the send task to the executor
        Reactor.getInstance().postEvent(rollbackTask);
    }

    /**
     * A null request is ignored. The key comes from the message's board key or, failing that, the
     * user id. A disconnected response only rolls the request back and schedules nothing, so a
     * retry waits for the next scheduleSend. Every other code, errors included, confirms the
     * request, marks the key dirty and moves on to the next request.
     */
    @Override
    public void onResponse(final ClientResponse response, final OfflineRequest request, final Object target) {
        if (request == null) {
            return;
        }

        String key = null;
        if (!request.hasMessage() || !request.getMessage().hasBoard() || !request.getMessage().getBoard().hasKey()) {
            // Use current user id as key for user object
            if (!request.hasMessage() || !request.getMessage().hasUserInfo()
                    || !request.getMessage().getUserInfo().hasUserId()) {
                LOG.error("object key not found in request, type=" + request.getType());
                return;
            }

            key = request.getMessage().getUserInfo().getUserId();
        } else {
            key = request.getMessage().getBoard().getKey();
        }

        OfflineRequestQueue object = loadObject(key);
        if (object == null) {
            LOG.error("object not found in request, key=" + key);
            return;
        }

        if (response.getCode() == ResponseCode.RESPONSE_ERROR_DISCONNECTED) {
            LOG.debug("rollback sequence=" + request.getSequence() + ", code=" + response.getCode() + ", message="
                    + response.getMessage());

            // Roll back the request so it can be sent again
            object.rollbackRequest(request);
        } else {
            if (response.getCode() != ResponseCode.RESPONSE_SUCCESS) {
                LOG.error(
                        "sequence=" + request.getSequence() + ", code=" + response.getCode() + ", message="
                                + response.getMessage());
            }

            SerializableMessage.SerializableMessageBuilder builder = SerializableMessage.newBuilder();

            // Confirm request and apply all patch states if any
            boolean changed = object.confirmRequest(request, builder);
            markDirty(key);
            if (changed) {
                notifySubscribers(key, builder.build());
            } else {
                LOG.debug("no relevant changes detected, key=" + key + ", queued=" + object.getQueueSize());
            }

            scheduleSend(object);
        }
    }

    /**
     * Only OfflineRequest targets are handled. Page uploads report through onPageUploadProgress
     * and resource uploads through onResourceUploadProgress, while other request types produce no
     * callback.
     */
    @Override
    public void onProgress(Object target, String result, long current, long total) {
        // First check requests progress
        if (target != null && target instanceof OfflineRequest) {
            OfflineRequest request = (OfflineRequest) target;
            String key = requestKey(request);
            if (StringUtils2.isBlank(key)) {
                return;
            }

            // Lookup subscribers
            final Set<OfflineRequestListener> set = subscribers.get(key);
            if (set != null) {
                Set<OfflineRequestListener> pubset = null;
                synchronized (set) {
                    pubset = new HashSet<OfflineRequestListener>(set);
                }

                if (pubset != null) {
                    LOG.debug("key=" + key + ", subscribers=" + pubset.size());

                    // Perform sending callback
                    for (final OfflineRequestListener subscriber : pubset) {
                        if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE) {
                            subscriber.onPageUploadProgress(request, current, total);
                        } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_RESOURCE) {
                            // Upload-resource progress is delivered through
                            // onResourceUploadProgress with the byte counts.
                            subscriber.onResourceUploadProgress(request, current, total);
                        }
                    }
                }
            }
        }
    }

    // Get object key from request
    private String requestKey(OfflineRequest request) {
        // Returns null when the request carries no message.
        if (!request.hasMessage()) {
            return null;
        }

        return objectKey(request.getMessage());
    }

    // Get object key from a state value
    private String objectKey(SerializableMessage message) {
        // Returns the board key when it is present and non-blank. When the board key is present
        // but blank, it uses the user id if that is non-blank, otherwise null. A message with no
        // board, or a board with no key, gives null. Example: board key "" with user id "u1" gives
        // "u1".
        String key = null;

        if (message.hasBoard() && message.getBoard().hasKey()) {
            key = message.getBoard().getKey();
            if (StringUtils2.isBlank(key)) {
                // User profile
                if (message.hasUserInfo() && !StringUtils2.isBlank(message.getUserInfo().getUserId())) {
                    key = message.getUserInfo().getUserId();
                } else {
                    key = null;
                }
            }
        }

        return key;
    }

    /**
     * Completion is reported with -1 for both counts. Here comment uploads are also routed to
     * onResourceUploadProgress, which onProgress does not do.
     */
    @Override
    public void onDone(Object target, String result) {
        if (target != null && target instanceof OfflineRequest) {
            OfflineRequest request = (OfflineRequest) target;
            String key = requestKey(request);
            if (StringUtils2.isBlank(key)) {
                return;
            }

            // Lookup subscribers
            final Set<OfflineRequestListener> set = subscribers.get(key);
            if (set != null) {
                Set<OfflineRequestListener> pubset = null;
                synchronized (set) {
                    pubset = new HashSet<OfflineRequestListener>(set);
                }

                if (pubset != null) {
                    LOG.info("key=" + key + ", subscribers=" + pubset.size());

                    // Perform callback for each delegate
                    for (final OfflineRequestListener subscriber : pubset) {
                        if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE) {
                            subscriber.onPageUploadProgress(request, -1, -1);
                        } else if (request.getType() == RequestType.BOARD_REQUEST_UPLOAD_RESOURCE
                                || request.getType() == RequestType.BOARD_REQUEST_UPLOAD_COMMENT) {
                            subscriber.onResourceUploadProgress(request, -1, -1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Removal callbacks change nothing in the cache.
     */
    @Override
    public void onRemoved(Object target, String result, String error) {

    }

    /**
     * A null or unsuccessful response is passed on to onResponse. On success, each subscriber gets
     * onRequestResult, the request is removed from the queue head, the key is marked dirty, and
     * the next send is scheduled.
     */
    @Override
    public void onDataChanged(Object target, String type, String error, final OfflineRequest offlineRequest,
            final ClientResponse response) {
        if (response == null || response.getCode() != ResponseCode.RESPONSE_SUCCESS) {
            onResponse(response, offlineRequest, target);
            return;
        }

        String key = null;
        // A null request or one without a message leaves key null, so loadObject returns null and
        // the method logs and returns.
        if (offlineRequest != null && offlineRequest.hasMessage()) {
            if (offlineRequest.getMessage().hasBoard() && offlineRequest.getMessage().getBoard().hasKey()) {
                key = offlineRequest.getMessage().getBoard().getKey();
            } else {
                if (!offlineRequest.getMessage().hasUserInfo() || !offlineRequest.getMessage().getUserInfo().hasUserId()) {
                    LOG.error("object key not found in request, type=" + offlineRequest.getType());
                    return;
                }

                key = offlineRequest.getMessage().getUserInfo().getUserId();
            }
        }

        OfflineRequestQueue object = loadObject(key);
        if (object == null) {
            LOG.error("object not found in request, key=" + key);
            return;
        }

        // Dispatch the result to the subscribers of the key
        Set<OfflineRequestListener> set = subscribers.get(key);
        if (set != null) {
            Set<OfflineRequestListener> pubset = null;
            synchronized (set) {
                pubset = new HashSet<OfflineRequestListener>(set);
            }

            if (pubset == null) {
                return;
            }

            LOG.info("key=" + key + ", subscribers=" + pubset.size());

            // Perform callback for each delegate
            for (final OfflineRequestListener subscriber : pubset) {
                subscriber.onRequestResult(offlineRequest, response);
            }
        }

        // Remove the confirmed request from the queue
        object.removeHeadRequest(offlineRequest);
        markDirty(key);

        scheduleSend(object);
    }

    // Apply all rules to refresh
    public void applyRefresh(boolean cache, OfflineRequestQueue object) {
        // setOfflineMode reports through the builder what changed, and subscribers hear about it
        // only when something did. The object is not marked dirty here.
        SerializableMessage.SerializableMessageBuilder builder = SerializableMessage.newBuilder();
        boolean changed = object.setOfflineMode(cache, builder);
        if (changed) {
            notifySubscribers(object.getKey(), builder.build());
        }
    }

    // Load all pending boards into the cache
    private void loadPendingBoards() {
        // Reads the user's pending-board list and loads each listed board. Each load schedules a
        // send, so requests queued before a restart are replayed. The path is recorded even when
        // reading fails, so later saves still go to this file. A missing file or a parse error is
        // only logged.
        BufferedInputStream bis = null;
        int total_read = 0;

        String filePath = services.getFileStorage().getBasePath();

        if ((currentUserId == null) || (currentUserId.length() == 0)) {
            LOG.debug("current_user_id is nil");
            return;
        }

        // Example: base "/data" and user "u1" give "/data/u1/pendingboards.pb", joined with the
        // platform separator, while object files are joined with "/".
        pendingBoardsFile = filePath + File.separator + currentUserId + File.separator + "pendingboards.pb";

        ByteArrayOutputStream bos = null;
        byte[] buffer = new byte[16384];

        try {
            bis = new BufferedInputStream(new FileInputStream(pendingBoardsFile));
            bos = new ByteArrayOutputStream();

            int len;
            // Reads in 16 KB chunks into memory until end of file, so a file of any size is parsed
            // as one message.
            while ((len = bis.read(buffer)) != -1) {
                total_read += len;
                bos.write(buffer, 0, len);
            }

            // An empty file is skipped without parsing.
            if (total_read > 0) {
                SerializableMessage userInfo = SerializableMessage.PARSER.parseFrom(bos.toByteArray());
                if (userInfo.hasUserInfo() && (userInfo.getUserInfo().getBoardItemCount() > 0)) {
                    for (final UserBoardItem boardItem : userInfo.getUserInfo().getBoardItemsList()) {
                        String boardId = boardItem.getBoard().getKey();
                        if ((boardId != null) && (boardId.length() > 0)) {
                            // Boards with no saved state on disk return null here and are only
                            // logged.
                            OfflineRequestQueue object = loadObject(boardId);
                            if (object == null) {
                                LOG.error("object not found, key=" + boardId);
                                continue;
                            }

                            LOG.debug("loading object from pending boards key=" + boardId + ", queued requests="
                                    + object.getQueueSize());
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }

        // The streams are closed after the try block. Because every exception inside it is caught,
        // these closes run on both success and failure.
        if (bis != null) {
            try {
                bis.close();
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }

        if (bos != null) {
            try {
                bos.close();
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }
    }

    // Save all object that have pending requests
    public void savePendingBoards() {
        // Writes the keys of every cached queue that still holds requests, so loadPendingBoards
        // can reload them on the next start. Nothing is written before loadPendingBoards has set
        // the path. Holding the objects monitor only serialises concurrent calls to this method,
        // since no other method here synchronizes on that map.
        if (pendingBoardsFile == null) {
            LOG.debug("pendingBoardsFile is nil");
            return;
        }

        synchronized (objects) {
            // Construct userInfo object which contains all the pending boards
            UserInfo2.UserInfoBuilder userInfoBuilder = UserInfo2.newBuilder();

            for (String key : objects.keySet()) {
                OfflineRequestQueue object = objects.get(key);
                // Queues with no requests are left out, so an idle cache writes a list with no
                // board items.
                if ((object == null) || (object.getQueueSize() <= 0)) {
                    continue;
                }

                // Add board key to the pending board list
                Board.BoardBuilder boardBuilder = Board.newBuilder();
                boardBuilder.setKey(key);

                UserBoardItem.UserBoardItemBuilder boardItemBuilder = UserBoardItem.newBuilder();
                boardItemBuilder.setBoard(boardBuilder.build());

                userInfoBuilder.addBoardItem(boardItemBuilder.build());
            }

            SerializableMessage.SerializableMessageBuilder builder = SerializableMessage.newBuilder();
            builder.setUserInfo(userInfoBuilder.build());
            SerializableMessage userInfo = builder.build();

            // Write the pending board list to the local file
            BufferedOutputStream bos = null;
            try {
                // append is false, so each save replaces the whole file, and an empty list clears
                // the previous entries.
                bos = new BufferedOutputStream(new FileOutputStream(pendingBoardsFile, false));
                byte[] content = userInfo.toByteArray();
                LOG.debug("saving pending boards, count=" + userInfo.getUserInfo().getBoardItemCount() + ", size="
                        + content.length);
                bos.write(content);
                bos.flush();
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    LOG.error(e.getMessage());
                }
            }
        }
    }
}
