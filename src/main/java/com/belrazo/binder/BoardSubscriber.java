/*
 * Manages board subscriptions over the web socket and routes server pushes into the sync manager.
 * subscribeBoard records the key, registers the listener with the sync manager and, when
 * connected, sends a subscribe request whose state is a ListenerHolder. onResponse unwraps that
 * holder, and handleSubscribeResponse merges the returned board, then notifies the requester and
 * the other subscribers. handleResponse applies unsolicited updates to users, accounts, boards,
 * sessions and user state. attachSession and detachSession keep the single current session, which
 * subscribeBoard adds to a request for the matching board.
 */
package com.belrazo.binder;

import com.belrazo.binder.cache.OfflineRequestListener;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.cache.OfflineStatusListener;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.connection.ListenerHolder;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.media.Messages.UserStatusUpdate;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BoardSubscriber implements BoardListener {
    private final static TagLogger LOG = TagLogger.forClass(BoardSubscriber.class);
    private BinderSession session = null;

    /**
     * Keys subscribed through this object; a key stays here while the sync manager reports other
     * listeners for it.
     */
    private Set<String> subscribedBoards = new HashSet<>();
    /**
     * The attached session, or null; only one is held at a time.
     */
    private Session.SessionBuilder currentSession = null;

    public BoardSubscriber(BinderSession session) {
        this.session = session;
    }

    /**
     * Returns the locally held queue, or null, without waiting for the server. When connected, the
     * merged result arrives later through handleSubscribeResponse.
     */
    public OfflineRequestQueue subscribeBoard(String boardkey, OfflineRequestListener l) {
        
        if (boardkey == null || boardkey.length() == 0) {
            LOG.error("subscribe to empty board");
            return null;
        }
        
        // Subscribing again is allowed and only changes the log line; the set keeps one entry.
        if (subscribedBoards.contains(boardkey)) {
            LOG.debug("re-subscribe to board " + boardkey);
        } else {
            LOG.debug("subscribe to board " + boardkey);
        }
        subscribedBoards.add(boardkey);
        
        OfflineRequestQueue queue = session.getSyncManager().subscribe(boardkey, l);
        
        if (session.isWebSocketConnected()) {
            Board.BoardBuilder builder = Board.newBuilder();
            builder.setId(boardkey);
            boolean exist = false;

            // The revision comes from the cached copy, or is 0 when there is none. exist records
            // which case applies, so the response handler knows whether the requester already had
            // a queue.
            if (queue != null) {
                exist = true;
                builder.setRevision(queue.getPreviousBinderInfo().getRevision());
            } else {
                builder.setRevision(0L);
            }

            SubscribeRequest data = new SubscribeRequest(boardkey, exist, l);
            SerializableMessage.SerializableMessageBuilder subBuilder = SerializableMessage.newBuilder();
            subBuilder.setBoard(builder.build());

            // This local shadows the session field, which is why the send below uses this.session.
            Session.SessionBuilder session = getCurrentSession();
            Session av = null;
            
            // The current session is sent along only when it belongs to this board, compared
            // case-insensitively.
            if (session != null && session.getBoardId().equalsIgnoreCase(boardkey)) {
                Session.SessionBuilder avBuilder = Session.newBuilder();
                avBuilder.setBoardId(boardkey);
                avBuilder.setSequence(session.getSequence());
                avBuilder.setSessionKey(session.getSessionKey());
                av = avBuilder.build();
            }

            ListenerHolder callback = new ListenerHolder(null, data);
            this.session.getWebSocket().sendRequest(RequestType.BOARD_REQUEST_SUBSCRIBE, subBuilder.build(), av, null, null, this, callback);
            return queue;
         
        } else if (queue == null) {
            ClientResponse.ClientResponseBuilder builder = ClientResponse.newBuilder();
            builder.setCode(ResponseCode.RESPONSE_ERROR_DISCONNECTED);
            builder.setMessage("USER_STATE_ONLINE required");

            if (l != null) {
                l.onKeyResult(boardkey, builder.build());
            }
        } else {
        
            if (l != null) {
                l.onKeyQueueFailed(boardkey, null);
            }
        }
        
        return queue;
    }

    /**
     * previousAv must be non-null, because attachSession reads its session key. The session-only
     * request carries no board and is sent only while the user is online.
     */
    public void subscribeSession(Session.SessionBuilder previousAv, OfflineStatusListener listener) {
        attachSession(previousAv, listener);

        if (session.isUserOnline()) {
            ListenerHolder callback = new ListenerHolder(null, ("SUBSCRIBESESSIONONLY"));
            this.session.getWebSocket().sendRequest(RequestType.BOARD_REQUEST_SUBSCRIBE, null, previousAv.build(), null, null, this, callback);
        }
    }

    /**
     * The listener is removed from the sync manager first, even when the key was never subscribed
     * here.
     */
    public void unsubscribeBoard(String boardkey, OfflineRequestListener l) {
        if (boardkey == null) {
            LOG.error("empty board id");
            return;
        }
        boolean hasOtherSubscribers = false;
        hasOtherSubscribers = session.getSyncManager().unsubscribe(boardkey, l);
        
        if (subscribedBoards.contains(boardkey)) {
            if (hasOtherSubscribers) {
                LOG.debug("unsubscribe board " + boardkey + " but has other subscribers");
            } else {
                LOG.debug("unsubscribe board " + boardkey);
                subscribedBoards.remove(boardkey);
            }
        } else {
            LOG.error("unsubscribe " + boardkey + " which is not subscribed yet ");
            return;
        }
        
        // Another listener still uses the board, so the server subscription stays.
        if (hasOtherSubscribers) {
            return;
        }
        
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setId(boardkey);

        SerializableMessage.SerializableMessageBuilder subBuilder = SerializableMessage.newBuilder();
        subBuilder.setBoard(builder.build());

        // Sent with no listener or state, so no response is handled here.
        this.session.getWebSocket().sendRequest(RequestType.BOARD_REQUEST_UNSUBSCRIBE, subBuilder.build(), null, null, null, null, null);
    }

    public void attachSession(Session.SessionBuilder session, OfflineStatusListener listener) {
        this.session.getSyncManager().addListener(session.getSessionKey(), listener);
        currentSession = session;
    }

    /**
     * Clears the current session whichever session is passed.
     */
    public void detachSession(Session.SessionBuilder session, OfflineStatusListener listener) {
        this.session.getSyncManager().removeListener(session.getSessionKey(), listener);
        currentSession = null;
    }

    /**
     * Each present field of the response is applied in turn. Within the object, user takes
     * precedence over account, and account over board.
     */
    public void handleResponse(ClientResponse response) {
        
        if (response == null) {
            return;
        }
        
        if (response.hasObject()) {
            SerializableMessage msg = response.getObject();
            if (msg.hasContacts()) {
                if (msg.getContacts().getUsersCount() > 0) {
                    // Contact id to online flag; presence is reported only for a non-empty contact
                    // list.
                    Map<String, Boolean> map = new HashMap<>();
                    for (UserInfo2 user : msg.getContacts().getUsersList()) {
                        map.put(user.getId(), user.isOnline());
                    }
                    session.notifyPresenceChanged(map);
                }
            }

            if (msg.hasUser()) {
                UserInfo2 user = msg.getUser();
                if (user.hasId()) {
                    session.getSyncManager().partialUpdate(user.getId(), msg);
                    if (user.getGroupsList() != null && user.getGroupsList().size() > 0) {
                        session.notifyGroupStatusChanged();
                    }
                }
            } else if (msg.hasAccount()) {
                // Account updates are filed under the signed-in user's id.
                session.getSyncManager().partialUpdate(session.getClientInfo().getUserId(), msg);
            } else {
                if (msg.hasBoard()) {
                    Board b = msg.getBoard();
                    if (b.hasId()) {
                        session.getSyncManager().partialUpdate(b.getId(), msg);
                    }
                }
            }
        }

        if (response.hasSession()) {
            Session av = response.getSession();
            if (av.hasSessionKey()) {
                session.getSyncManager().notifyListeners(av.getSessionKey(), av);
            }
        }

        if (response.hasUserStatus()) {
            UserStatusUpdate status = response.getUserStatus();
            if (status.hasState()) {
                // Maps by enum name, so UserState needs a constant named like each server state.
                session.notifyUserStateChanged(UserState.valueOf(status.getState().name()));
            }
        }
    }

    /**
     * The state is either the session-only marker string or a SubscribeRequest from
     * subscribeBoard; other strings are ignored.
     */
    public void handleSubscribeResponse(ClientResponse response, OfflineRequest request, Object state) {
        
        if (response == null || state == null) {
            return;
        }
        
        if (state instanceof String) {
            
            if (((String) state).equals("SUBSCRIBESESSIONONLY") && response.hasSession()) {
                Session session = response.getSession();
                if (session != null) {
                    if (session.hasSessionKey()) {
                        this.session.getSyncManager().notifyListeners(session.getSessionKey(), session);
                    }
                }
            }
        } else {
            SubscribeRequest data = (SubscribeRequest) state;
            
        if (response.getCode() != ResponseCode.RESPONSE_SUCCESS) {
            if (data.getListener() != null) {
                data.getListener().onKeyResult(data.getBoardKey(), response);
            }
        } else {
            // A queue that is already loaded is patched; otherwise the object is stored whole and
            // reloaded so listeners get the new queue.
            OfflineRequestQueue queue = session.getSyncManager().loadObject(data.getBoardKey());
        
            if (queue != null) {
                session.getSyncManager().partialUpdate(data.getBoardKey(), response.getObject());
            } else {
                session.getSyncManager().fullUpdate(data.getBoardKey(), response.getObject());
                queue = session.getSyncManager().loadObject(data.getBoardKey());
            }

            // Only a requester that had no queue at subscribe time gets onKeyQueue.
            if (data.isExisting() == false) {
                if (data.getListener() != null) {
                    data.getListener().onKeyQueue(data.getBoardKey(), queue);
                }
            }
            
            // Every other subscriber of the key is told first. The requester is skipped here by
            // identity and called last, below.
            Set<OfflineRequestListener> set = session.getSyncManager().getSubscribers(data.getBoardKey());
            
            if (set != null) {
                for (OfflineRequestListener l : set) {
                    if (data.getListener() != null && data.getListener() == l) {
                        continue;
                    }
                    l.onKeyQueueFailed(data.getBoardKey(), queue);
                }
            }
    
            if (data.getListener() != null) {
                data.getListener().onKeyQueueFailed(data.getBoardKey(), queue);
            }
        }
            
        }
    }

    @Override
    public void onResponse(ClientResponse response, OfflineRequest request, Object state) {
        // The state is expected to be a ListenerHolder; the caller's listener, if any, runs after
        // the internal handling.
        ListenerHolder callback = (ListenerHolder) state;
        handleSubscribeResponse(response, request, callback.getContext());
        if (callback.getListener() != null) {
            callback.getListener().onResponse(response, request, callback.getContext());
        }
    }

    public void updateBoard(boolean clean, OfflineRequestQueue board) {
        session.getSyncManager().applyRefresh(clean, board);
    }

    /**
     * HashSet order is unspecified, so with several subscribed keys any one of them may be
     * returned.
     */
    public OfflineRequestQueue getCurrentBoard() {
        
        if (subscribedBoards.size() == 0) {
            return null;
        }
        
        Iterator<String> it = subscribedBoards.iterator();
        String key = it.next();
        return session.getSyncManager().loadObject(key);
    }

    public Session.SessionBuilder getCurrentSession() {
        return currentSession;
    }
}
