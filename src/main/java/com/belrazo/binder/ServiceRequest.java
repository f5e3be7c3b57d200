/*
 * Turns each client-side operation on users, boards, categories, sessions, folders and to-dos into
 * one call to the session's web socket send, and returns the int that send yields, passing the
 * caller's listener and cookie along with it. Most methods first read the user state from the
 * shared BinderSession and, when the user is not online, log that state and return the fixed value
 * 10103 without sending anything. Otherwise they wrap the payload in a SerializableMessage, a
 * Session or a Roster2, may append ResourceRequest entries that carry flags or string values, and
 * hand all of it to send. Two helpers never touch the socket: one builds a URL from a domain
 * constant and one turns an invitation token string into a map.
 */
package com.belrazo.binder;

import com.google.protobuf.InvalidProtocolBufferException;
import com.belrazo.binder.connection.BoardListener;
import com.belrazo.binder.util.Base64Util;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.InvitationToken;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.Roster2;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.Session;
import com.belrazo.media.Messages.TokenType;
import com.belrazo.media.Messages.UserInfo2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Keeps no state of its own beyond the bound session and the shared logger, so one instance can
 * issue any number of requests, each built fresh from its arguments.
 */
public class ServiceRequest {
    /**
     * Shared by all instances; each offline rejection writes one error line holding the state that
     * failed the check.
     */
    private static final TagLogger log = TagLogger.forClass(ServiceRequest.class);
    /**
     * The session each socket-bound request goes through: its user state gates sending and its
     * getWebSocket() supplies the send call. It is set by the constructor; if it were null, each
     * socket-bound method would throw a NullPointerException on first use, while
     * getResetPasswordUrl and parseInvitationToken would still work.
     */
    protected BinderSession client = null;

    public ServiceRequest(BinderSession client) {
        this.client = client;
    }

    /**
     * Sends the given UserInfo2 as a user update. The state is compared directly against
     * USER_STATE_ONLINE, so any other value, including null, takes the offline branch, is logged,
     * and yields 10103 with nothing sent.
     */
    public int updateUser(UserInfo2 user, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(user).build();
            // Arguments to send are positional: request type, message, session, folder, resource
            // list, listener, cookie. The three nulls here mean no session, no folder and no extra
            // resource entries.
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_UPDATE, message, null, null,
                    null, listener, cookie);
        }
        return requestId;
    }

    /**
     * Same gate and payload shape as updateUser, but tagged USER_REQUEST_UPDATE_USER_BOARD_ENTER,
     * so the same kind of UserInfo2 travels under a different request type.
     */
    public int enterUserBoard(UserInfo2 info, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(info).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_UPDATE_USER_BOARD_ENTER, message,
                    null, null, null, listener, cookie);
        }
        return requestId;

    }

    /**
     * Gates on client.isUserOnline() instead of comparing the state itself; the state is still
     * read first only so the log line can report it. When online, the board is sent as a
     * BOARD_REQUEST_CREATE with no extra entries.
     */
    public int createBoard(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_CREATE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Uses the same request type as createBoard; the only difference is one ResourceRequest of
     * type BOARD_REQUEST_CREATE_AS_TEMP in the resource list, which is what sets this creation
     * apart. Without that entry the call would send exactly what createBoard sends.
     */
    public int createTempBoard(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            Vector<ResourceRequest> eventVector = new Vector<>();
            ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
            builder.setType(ResourceRequestType.BOARD_REQUEST_CREATE_AS_TEMP);
            eventVector.add(builder.build());
            // The resource list is the fifth argument; here it always holds exactly one entry,
            // which has a type and no value.
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_CREATE, message, null, null,
                    eventVector, listener, cookie);

        }
        return requestId;
    }

    /**
     * Sends the board as a BOARD_REQUEST_UPDATE, gated by isUserOnline like createBoard.
     */
    public int updateBoard(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_UPDATE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Packs both the board and the user info into one message, so the board to duplicate and the
     * user details travel together in a single BOARD_REQUEST_DUPLICATE.
     */
    public int duplicateBoard(UserInfo2 info, Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board)
                    .setUserInfo(info).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_DUPLICATE, message, null, null,
                    null, listener, cookie);
        }
        return requestId;
    }

    /**
     * Builds an ordered list of up to three resource entries: the comments flag when chat is true,
     * then the start insert point, then the end insert point. A start or stop that is null or
     * empty is left out rather than sent blank. Example: chat=false, start="p1", stop="" gives one
     * entry, RESOURCE_UPLOAD_RESOURCE_INSERT_POINT with value p1.
     */
    public int copyPages(UserInfo2 info, Board board, boolean chat,
                         String start, String stop, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(info)
                    .setBoard(board).build();

            Vector<ResourceRequest> eventVector = new Vector<>();
            if (chat) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_COPY_PAGES_WITH_COMMENTS);
                eventVector.add(builder.build());
            }

            if (start != null && start.length() > 0) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.RESOURCE_UPLOAD_RESOURCE_INSERT_POINT);
                builder.setValue(start);
                eventVector.add(builder.build());
            }

            if (stop != null && stop.length() > 0) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.RESOURCE_UPLOAD_RESOURCE_INSERT_POINT_END);
                builder.setValue(stop);
                eventVector.add(builder.build());
            }

            // The list is passed even when all three conditions fail, so this method hands send an
            // empty list, never null.
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_COPY_PAGES, message, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * Plain delete with no resource entries; deleteBoardQuietly is the variant that can also carry
     * the push-notification-off flag.
     */
    public int deleteBoard(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_DELETE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Sends the same BOARD_REQUEST_DELETE type as deleteBoard; pushOff adds one
     * BOARD_REQUEST_PUSH_NOTIFICATION_OFF entry. When pushOff is false the vector stays empty but
     * is still passed, whereas leaveBoardQuietly and joinBoardQuietly pass null in that case.
     */
    public int deleteBoardQuietly(Board board, BoardListener listener, Object cookie, boolean pushOff) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {

            // The list is built before the message here, the reverse of most methods; neither step
            // depends on the other, so the order has no effect.
            Vector<ResourceRequest> eventVector = new Vector<>();
            if (pushOff) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                eventVector.add(builder.build());
            }

            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_DELETE, message, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * Plain leave with only the board as payload and no resource entries.
     */
    public int leaveBoard(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_LEAVE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * The vector is created only when pushOff is true, so send receives either null or a one-entry
     * list holding BOARD_REQUEST_PUSH_NOTIFICATION_OFF.
     */
    public int leaveBoardQuietly(Board board, BoardListener listener, Object cookie, boolean pushOff) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            Vector<ResourceRequest> eventVector = null;
            if (pushOff) {
                eventVector = new Vector<>();
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                eventVector.add(builder.build());
            }

            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_LEAVE, message, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * Mirrors leaveBoardQuietly with BOARD_REQUEST_JOIN; no separate plain join exists in this
     * class, so a join without the flag is this method with pushOff false, which sends a null
     * resource list.
     */
    public int joinBoardQuietly(Board board, BoardListener listener, Object cookie, boolean pushOff) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            Vector<ResourceRequest> eventVector = null;
            if (pushOff) {
                eventVector = new Vector<>();
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                eventVector.add(builder.build());
            }

            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_JOIN, message, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * The message becomes a BOARD_REQUEST_INVITE_MESSAGE entry whenever it is non-null, so an
     * empty string is still sent as an entry; emailViewToken and inviteContact skip empty or blank
     * text instead. With a null message the list is empty but non-null.
     */
    public int inviteToBoard(Board board, String message, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setBoard(board).build();
            Vector<ResourceRequest> eventVector = new Vector<>();
            if (message != null) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_MESSAGE);
                builder.setValue(message);
                eventVector.add(builder.build());
            }

            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_INVITE, request, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * Extends inviteToBoard with the pushOff flag; entries follow a fixed order, message first and
     * push-off second. Example: message "hi" with pushOff true gives INVITE_MESSAGE=hi followed by
     * PUSH_NOTIFICATION_OFF.
     */
    public int inviteToBoardNotify(Board board, String message, BoardListener listener,
                                   Object cookie, boolean pushOff) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setBoard(board).build();
            Vector<ResourceRequest> eventVector = new Vector<>();
            if (message != null) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_MESSAGE);
                builder.setValue(message);
                eventVector.add(builder.build());
            }

            if (pushOff) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                eventVector.add(builder.build());
            }

            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_INVITE, request, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * The broadest invite: up to four entries appended in the order message, push-off,
     * BOARD_REQUEST_EMAIL_OFF for mute, and BOARD_REQUEST_INVITE_ADD_DIRECTLY for add. Each flag
     * adds at most one entry and the flags are independent. Example: message null, pushOff true,
     * mute false, add true gives two entries, PUSH_NOTIFICATION_OFF then INVITE_ADD_DIRECTLY. All
     * flags false with a null message sends an empty list.
     */
    public int inviteToBoardWithOptions(Board board, String message, BoardListener listener, Object cookie,
                                        boolean pushOff, boolean mute, boolean add) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setBoard(board).build();
            Vector<ResourceRequest> eventVector = new Vector<>();
            if (message != null) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_MESSAGE);
                builder.setValue(message);
                eventVector.add(builder.build());
            }

            if (pushOff) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                eventVector.add(builder.build());
            }

            if (mute) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_EMAIL_OFF);
                eventVector.add(builder.build());
            }

            if (add) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_ADD_DIRECTLY);
                eventVector.add(builder.build());
            }

            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_INVITE, request, null, null,
                    eventVector, listener, cookie);
        }
        return requestId;
    }

    /**
     * Sends only the board under BOARD_REQUEST_CREATE_VIEW_TOKEN; emailViewToken is the variant
     * that also carries a message and recipient addresses.
     */
    public int createViewToken(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_CREATE_VIEW_TOKEN, request,
                    null, null, null, listener, cookie);
        }
        return requestId;
    }

    /**
     * Sends the message entry first, skipped when null or empty, then one
     * BOARD_REQUEST_INVITEE_EMAIL entry per address in list order. The list itself must not be
     * null, because the loop iterates it directly; duplicates are not removed and each address is
     * sent as given. Example: message "" and emails [a, b] gives two entries, INVITEE_EMAIL=a then
     * INVITEE_EMAIL=b. An empty list with no message sends an empty resource list.
     */
    public int emailViewToken(Board board, List<String> inviteeEmails, String message,
                              BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setBoard(board).build();
            Vector<ResourceRequest> vector = new Vector<>();
            if (message != null && message.length() != 0) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_MESSAGE);
                builder.setValue(message);
                vector.add(builder.build());
            }
            for (String inviteeEmail : inviteeEmails) {
                ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
                builder.setType(ResourceRequestType.BOARD_REQUEST_INVITEE_EMAIL);
                builder.setValue(inviteeEmail);
                vector.add(builder.build());
            }

            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_EMAIL_VIEW_TOKEN,
                    request, null, null, vector, listener, cookie);
        }
        return requestId;

    }

    /**
     * Whatever access setting this request applies has to be carried inside the given board, since
     * the board is the only payload and no resource entries are added.
     */
    public int setAccessType(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_SET_ACCESS_TYPE, message, null,
                    null, null, listener, cookie);
        }
        return requestId;
    }

    /**
     * As with setAccessType, the member to expel has to be described within the board; the request
     * has no other payload.
     */
    public int expelMember(Board board, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_EXPEL, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * The four category methods share one shape: the UserInfo2 is the only payload and only the
     * request type differs, so the category being created, renamed, deleted or assigned has to be
     * carried inside that object.
     */
    public int createCategory(UserInfo2 userInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(userInfo).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_CATEGORY_CREATE, message , null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Same shape as createCategory, sent as USER_REQUEST_CATEGORY_RENAME.
     */
    public int renameCategory(UserInfo2 userInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(userInfo).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_CATEGORY_RENAME, message , null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Same shape as createCategory, sent as USER_REQUEST_CATEGORY_DELETE.
     */
    public int deleteCategory(UserInfo2 userInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(userInfo).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_CATEGORY_DELETE, message , null, null, null,
                    listener, cookie);
        }
        return requestId;
    }


    /**
     * Same shape as createCategory, sent as USER_REQUEST_CATEGORY_ASSIGN.
     */
    public int assignCategory(UserInfo2 userInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(userInfo).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_CATEGORY_ASSIGN, message , null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Session requests put the Session in the third argument and pass no SerializableMessage. This
     * one is gated by isUserOnline, as is setSessionPresenter.
     */
    public int startSession(Session sessionInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            requestId = client.getWebSocket().send(RequestType.SESSION_REQUEST_START, null, sessionInfo, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Unlike startSession, this method and leaveSession, endSession, publishBoardAction,
     * inviteToSession and keepSessionAlive skip the user-state check and always call send, so
     * their result is whatever send yields and never the 10103 set in this class.
     */
    public int joinSession(Session sessionInfo, BoardListener listener, Object cookie) {
        return client.getWebSocket().send(RequestType.SESSION_REQUEST_JOIN, null, sessionInfo, null, null,
                listener, cookie);
    }

    /**
     * Ungated like joinSession; only the request type differs.
     */
    public int leaveSession(Session sessionInfo, BoardListener listener, Object cookie) {
        return client.getWebSocket().send(RequestType.SESSION_REQUEST_LEAVE, null, sessionInfo, null, null,
                listener, cookie);
    }

    /**
     * Ungated like joinSession; only the request type differs.
     */
    public int endSession(Session sessionInfo, BoardListener listener, Object cookie) {
        return client.getWebSocket().send(RequestType.SESSION_REQUEST_END, null, sessionInfo, null, null,
                listener, cookie);
    }

    /**
     * Sent under a BOARD_ request type but with the Session payload the session calls use, and
     * likewise without a state check.
     */
    public int publishBoardAction(Session sessionInfo, BoardListener listener, Object cookie) {
        return client.getWebSocket().send(RequestType.BOARD_PUBLISH_ACTION, null, sessionInfo, null,
                null, listener, cookie);
    }

    /**
     * Always passes a non-null vector, empty when pushOff is false, holding the same
     * BOARD_REQUEST_PUSH_NOTIFICATION_OFF entry the board invites use.
     */
    public int inviteToSession(Session sessionInfo, BoardListener listener, Object cookie, boolean pushOff) {
        Vector<ResourceRequest> eventVector = new Vector<>();

        if (pushOff) {
            ResourceRequest.ResourceRequestBuilder builder = ResourceRequest.builder();
            builder.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
            eventVector.add(builder.build());
        }

        return client.getWebSocket().send(RequestType.SESSION_REQUEST_INVITE, null, sessionInfo,
                null, eventVector,
                listener, cookie);
    }

    /**
     * Ungated, so it is sent whatever the current user state is.
     */
    public int keepSessionAlive(Session sessionInfo, BoardListener listener, Object cookie) {
        return client.getWebSocket().send(RequestType.SESSION_REQUEST_KEEP_ALIVE, null, sessionInfo,
                null, null,
                listener, cookie);
    }

    /**
     * One of only two session calls here that check the state, via isUserOnline; the other is
     * startSession.
     */
    public int setSessionPresenter(Session sessionInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            requestId = client.getWebSocket().send(RequestType.SESSION_REQUEST_SET_PRESENTER, null, sessionInfo,
                    null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * The folder goes in the fourth argument, with neither message nor session, and only the
     * Roster2 describes what to list.
     */
    public int listFolder(Roster2 folder, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            requestId = client.getWebSocket().send(RequestType.AGENT_REQUEST_LIST_FOLDER,
                    null, null, folder, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * The only call in this class that sends both a message and a folder: the board inside the
     * message and the Roster2 as the folder argument.
     */
    public int uploadResource(Board board, Roster2 folder, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(board).build();
            requestId = client.getWebSocket().send(RequestType.AGENT_REQUEST_UPLOAD_RESOURCE,
                    message, null, folder, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Get the reset password URL.
     *
     * @return The reset password URL or null.
     */
    public URL getResetPasswordUrl() {
        URL resetUrl = null;
        try {
            // A fixed path is appended to SDKConstant.BOARD_DOMAIN_URL; if the result is malformed
            // the exception is logged with its stack trace and resetUrl stays null, so callers
            // need to check the result before use.
            resetUrl = new URL(SDKConstant.BOARD_DOMAIN_URL + "/resetpassword");

        } catch (MalformedURLException e) {
            log.errorWithThrowable(e.getMessage(), e);
        }

        return resetUrl;
    }

    /**
     * Copy resources.
     *
     * @param resourceIds The board holding the resources to be copied.
     * @param user        The target user.
     * @return requestId   The request id for this operation.
     */
    public int copyResources(Board resourceIds, UserInfo2 user, BoardListener listener, Object cookie) {
        // Same payload shape as duplicateBoard: user info and board combined in one message, with
        // no resource entries.
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(user)
                    .setBoard(resourceIds).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_COPY_RESOURCES, message,
                    null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Invite new contact.
     *
     * @param info     The user info object of the contact.
     * @param message  The message attached to the invitation.
     * @param listener The request callback to get response.
     * @param cookie   The tag of the API call.
     * @return requestId   The request id for this operation.
     */
    public int inviteContact(UserInfo2 info, String message,
                             BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE) {
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage request = SerializableMessage.builder().setUserInfo(info).build();

            Vector<ResourceRequest> eventVector = null;
            // Unlike the board invites, the message entry is added only when StringUtils2.isBlank
            // returns false, and otherwise the resource list stays null rather than empty.
            if (!StringUtils2.isBlank(message)) {
                eventVector = new Vector<>();
                ResourceRequest.ResourceRequestBuilder resourseBuilder = ResourceRequest.builder();
                resourseBuilder.setType(ResourceRequestType.BOARD_REQUEST_INVITE_MESSAGE);
                resourseBuilder.setValue(message);
                eventVector.add(resourseBuilder.build());
            }

            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_CONTACT_INVITE, request,
                    null, null, eventVector,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Parse invitation token.
     *
     * @param token The invitation token.
     * @return The value result map, or null if the token cannot be decoded. Examples.
     * <ul> <li>MAP(type=board, email=..., boardid=...)</li>
     * <li>MAP(type=contact, email=..., userid=...)</li>
     * <li>MAP(type=group, email=..., groupid=...)</li>
     * <li>MAP(type=view, boardid=...)</li>
     * </ul>
     */
    public Map<String, String> parseInvitationToken(String token) {
        // Created up front so each non-null return, including after a caught parse failure, is a
        // mutable HashMap the caller may modify.
        Map<String, String> results = new HashMap<>();
        // A blank token returns the empty map, not null, so callers find no type key at all.
        if (StringUtils2.isBlank(token)) {
            return results;
        }

        // A leading 'B' skips decoding: the whole token, that first character included, is stored
        // as boardid with type board and no email. Example: "B123" gives {type=board,
        // boardid=B123}. Any other first character goes through Base64 and protobuf parsing.
        if (token.charAt(0) == 'B') {
            // Board ID token
            results.put("type", "board");
            results.put("boardid", token);
        } else {
            // Only a failed Base64 decode returns null; each later outcome ends with a map.
            byte[] bytes = Base64Util.decode(token);
            if (bytes == null) {
                return null;
            }

            try {
                // A parse failure is caught below and logged, and the empty map is then returned,
                // so a token that is valid Base64 but not a valid InvitationToken yields an empty
                // map rather than null.
                InvitationToken invitationToken = InvitationToken.PARSER.parseFrom(bytes);

                // Each recognised type fills type plus its own id field, and all but the view type
                // add the email. A type matching none of the four branches leaves the map empty.
                if (invitationToken.getType() == TokenType.BOARD_INVITATION_TOKEN) {
                    results.put("type", "board");
                    results.put("email", invitationToken.getEmail());
                    results.put("boardid", invitationToken.getBoardId());
                } else if (invitationToken.getType() == TokenType.GROUP_INVITATION_TOKEN) {
                    results.put("type", "group");
                    results.put("email", invitationToken.getEmail());
                    results.put("groupid", invitationToken.getGroupId());
                } else if (invitationToken.getType() == TokenType.CONTACT_INVITATION_TOKEN) {
                    results.put("type", "contact");
                    results.put("email", invitationToken.getEmail());
                    results.put("userid", invitationToken.getUserId());
                } else if (invitationToken.getType() == TokenType.PUBLIC_VIEW_TOKEN_BOARD) {
                    results.put("type", "view");
                    results.put("boardid", invitationToken.getBoardId());
                }
            } catch (InvalidProtocolBufferException e) {
                log.error(e.getMessage());
            }
        }

        // Reached on success, on an unrecognised token type and after a caught parse failure, so
        // an empty map here can mean any of the last two.
        return results;
    }
    /**
     * Create Page
     *
     * @param request     The board request holding the page.
     * @param listener    The request call back to get response.
     * @param cookie      The tag of the API call.
     * @return requestId   The request id for this operation.
     */
    public int createPage(Board request, BoardListener listener, Object cookie) {
        // Gated by isUserOnline like createBoard; the page to create has to be described inside
        // the given board.
        int requestId;
        UserState userState = client.getUserState();
        if (!client.isUserOnline()){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_CREATE_PAGE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Schedule session
     *
     * @param request     The board request for the session.
     * @param listener    The request call back to get response.
     * @param cookie      The tag of the API call.
     * @return requestId   The request id for this operation.
     */
    public int scheduleSession(Board request, BoardListener listener, Object cookie) {
        // Sent under a SESSION_ request type but, unlike the Session-based calls, carries a Board
        // in the message and checks the user state.
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.SESSION_REQUEST_SCHEDULE, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Send an email lookup request to see if the email has an account
     *
     * @param request     The request contains the lookup email
     * @param listener    The request call back to get response.
     * @param cookie      The tag of the API call.
     * @return requestId   The request id for this operation.
     */
    public int lookupEmail(UserInfo2 request, BoardListener listener, Object cookie) {
        // The address to look up travels inside the UserInfo2, the only payload of this request.
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setUserInfo(request).build();
            requestId = client.getWebSocket().send(RequestType.USER_REQUEST_EMAIL_LOOKUP, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Takes a Session rather than a board and places it in the session argument, yet is gated on
     * the user state like the board calls.
     */
    public int readBoard(Session sessionInfo, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_READ,
                    null, sessionInfo, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * The three to-do calls differ only by request type; each sends the given board as its only
     * payload, with no resource entries.
     */
    public int createTodo(Board request, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_CREATE_TODO, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Same shape as createTodo, sent as BOARD_REQUEST_SET_TODO_COMPLETED.
     */
    public int setTodoCompleted(Board request, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_SET_TODO_COMPLETED, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Same shape as createTodo, sent as BOARD_REQUEST_UPDATE_TODO.
     */
    public int updateTodo(Board request, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_UPDATE_TODO, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }

    /**
     * Sends the board as BOARD_REQUEST_SET_EDITOR, so the editor to set has to be carried inside
     * that board.
     */
    public int setEditor(Board request, BoardListener listener, Object cookie) {
        int requestId;
        UserState userState = client.getUserState();
        if (userState != UserState.USER_STATE_ONLINE){
            log.error("user state=" + userState);
            requestId = 10103;
        } else {
            SerializableMessage message = SerializableMessage.builder().setBoard(request).build();
            requestId = client.getWebSocket().send(RequestType.BOARD_REQUEST_SET_EDITOR, message, null, null, null,
                    listener, cookie);
        }
        return requestId;
    }
}
