package com.talletia.moa.constant;

import com.talletia.moa.config.ServerConfig;

/**
 * Names of the broadcasts and extras the messenger's parts send one another. One notice may
 * stand under several names (the sender's and the receiver's); such names share one value.
 */
public class ActionConstants {

	private static final String PREFIX = "com.talletia.moa.action.";

	/** Content of a user's QR code: this prefix, then the user's jid, AES coded. */
	public static final String SHORT_URL_PREFIX = ServerConfig.SITE_URL + "/qr/";
	public static final String QR_CODE_PREFIX = SHORT_URL_PREFIX;

	public static final String BLOCK_ADD_SUCCESS_ACTION = BroadcastActions.BLOCK_SUCCESS;
	public static final String BLOCK_ADD_FAILURE_ACTION = BroadcastActions.BLOCK_FAILED;
	public static final String BLOCK_REMOVE_SUCCESS_ACTION = BroadcastActions.UNBLOCK_SUCCESS;
	public static final String BLOCK_REMOVE_FAILURE_ACTION = BroadcastActions.UNBLOCK_FAILED;
	public static final String BLOCK_CLEARED_ACTION = PREFIX + "BLOCK_CLEARED";
	public static final String CONTACT_DETAIL_CLOSED_ACTION = BroadcastActions.DETAIL_CLOSED;
	public static final String CONTACT_RELOAD_ACTION = BroadcastActions.CONTACTS_CHANGED;
	public static final String REFLASH_CONTACTS = BroadcastActions.FRIENDS_NEED_REFRESH;
	public static final String REFLASH_NEWFRIEND = BroadcastActions.NEW_FRIEND_CHANGED;
	public static final String HEAD_CHANGED_ACTION = BroadcastActions.HEAD_UPDATED;
	public static final String HEAD_LOADED_ACTION = BroadcastActions.HEAD_UPDATED;
	public static final String PUSHNOTIFICATION_ACTION = PREFIX + "PUSH_NOTIFICATION";

	public static class Api {
		public static final String CHECK_USER = ServerConfig.Api.CHECK_USER;
	}

	public static class BroadcastExtras {
		public static final String HINT_REASON = "hint_reason";
	}

	/** Notices of the XMPP connection's service. */
	public static class Action {
		public static final String LOGIN_SUCCESS = PREFIX + "LOGIN_SUCCESS";
		public static final String CONNECTION_STATE = BroadcastActions.CONNECT_STATUS;
		public static final String LOGOUT = PREFIX + "EXIT";
	}

	public static class BroadcastActions {
		public static final String ACTION_PREFIX = PREFIX;

		public static final String SESSION_CHANGED = PREFIX + "SESSION_CHANGED";
		public static final String ACTION_RELOAD_SESSIONS = SESSION_CHANGED;
		public static final String ACTION_SESSION_UPDATED = SESSION_CHANGED;
		public static final String ACTION_REFRESH_SESSIONS = SESSION_CHANGED;

		public static final String CONNECT_STATUS = PREFIX + "CONNECT_STATUS";
		public static final String ACTION_LOGIN_STATUS = CONNECT_STATUS;
		public static final String ACTION_LOGIN_STATE_CHANGED = CONNECT_STATUS;
		public static final String IXIN_STATE_CHANGED = CONNECT_STATUS;
		public static final String LOGIN_SUCCESS = Action.LOGIN_SUCCESS;

		public static final String OFFLINE_MSG_BEGIN = PREFIX + "OFFLINE_MSG_BEGIN";
		public static final String ACTION_OFFLINE_MSG_BEGIN = OFFLINE_MSG_BEGIN;
		public static final String OFFLINE_MSG_FINISHED = PREFIX + "OFFLINE_MSG_FINISHED";
		public static final String ACTION_OFFLINE_MSG_FINISH = OFFLINE_MSG_FINISHED;

		public static final String MESSAGE_RECEIVED = PREFIX + "MESSAGE_RECEIVED";
		public static final String NEW_MESSAGE = SESSION_CHANGED;
		public static final String MESSAGE_SENT = PREFIX + "MESSAGE_SENT";
		public static final String MESSAGE_UPDATED = PREFIX + "MESSAGE_UPDATED";
		public static final String MESSAGE_LIST_UPDATED = PREFIX + "MESSAGE_LIST_UPDATED";
		public static final String DELETE_MESSAGE = PREFIX + "DELETE_MESSAGE";
		public static final String SNAP_MESSAGE_REMOVED = DELETE_MESSAGE;
		public static final String ACTION_REFRESH_MESSAGE = SESSION_CHANGED;
		public static final String ACTION_DATA_CHANGED = PREFIX + "DATA_CHANGED";

		public static final String CLEAR_MESSAGE = PREFIX + "CLEAR_MESSAGE";
		public static final String ACTION_CLEAR_CHAT = CLEAR_MESSAGE;
		public static final String REFRESH_MESSAGES = CLEAR_MESSAGE;
		public static final String ACTION_REFRESH_CHAT = CLEAR_MESSAGE;

		public static final String GROUP_MESSAGE = PREFIX + "GROUP_MESSAGE";
		public static final String GROUP_MESSAGE_RECEIVED = GROUP_MESSAGE;
		public static final String ACTION_GROUP_MESSAGE = GROUP_MESSAGE;
		public static final String GROUP_MESSAGE_SENT = PREFIX + "GROUP_MESSAGE_SENT";

		public static final String PUBLIC_MESSAGE = PREFIX + "PUBLIC_MESSAGE";
		public static final String ACTION_RECEIVE_MESSAGE = PUBLIC_MESSAGE;
		public static final String PUBLIC_MESSAGE_STATUS = PREFIX + "PUBLIC_MESSAGE_STATUS";
		public static final String ACTION_MESSAGE_CHANGED = PUBLIC_MESSAGE_STATUS;

		public static final String UPLOAD_PROGRESS = PREFIX + "UPLOAD_PROGRESS";
		public static final String SEND_PROGRESS = UPLOAD_PROGRESS;
		public static final String ACTION_SEND_PROGRESS = UPLOAD_PROGRESS;

		public static final String UNREAD_CHANGED = PREFIX + "UNREAD_CHANGED";
		public static final String ACTION_UNREAD_CHANGED = UNREAD_CHANGED;
		public static final String UNREAD_COUNT_CHANGED = UNREAD_CHANGED;

		public static final String FRIEND_LIST_LOADED = PREFIX + "FRIEND_LIST_LOADED";
		public static final String DATA_LOADED = FRIEND_LIST_LOADED;
		public static final String FRIEND_DATA_LOADED = FRIEND_LIST_LOADED;
		public static final String LIST_DATA_CHANGED = FRIEND_LIST_LOADED;
		public static final String ACTION_DATA_REFRESH = FRIEND_LIST_LOADED;
		public static final String REFRESH_LIST = FRIEND_LIST_LOADED;
		public static final String FRIENDS_BROADCAST = FRIEND_LIST_LOADED;
		public static final String FRIENDS_DOWNLOADED = FRIEND_LIST_LOADED;
		public static final String FRIEND_LIST_LOAD_FAILED = PREFIX + "FRIEND_LIST_LOAD_FAILED";
		public static final String SHOW_IXIN_HINT = PREFIX + "SHOW_IXIN_HINT";

		public static final String ACTION_LOCAL_FRIENDS_UPDATED = PREFIX + "LOCAL_FRIENDS_UPDATED";
		public static final String LOCAL_FRIENDS_LOADED = ACTION_LOCAL_FRIENDS_UPDATED;

		public static final String ROSTER_RELOADED = PREFIX + "ROSTER_CHANGED";
		public static final String ROSTER_INITIALIZED = ROSTER_RELOADED;
		public static final String ROSTER_CHANGED = ROSTER_RELOADED;
		public static final String ACTION_ROSTER_CHANGED = ROSTER_RELOADED;
		public static final String FRIENDS_CHANGED = ROSTER_RELOADED;

		public static final String CONTACTS_CHANGED = PREFIX + "CONTACTS_CHANGED";
		public static final String CONTACTS_UPDATED = CONTACTS_CHANGED;
		public static final String ACTION_CONTACTS_UPDATED = CONTACTS_CHANGED;
		public static final String ACTION_RELOAD_CONTACTS = CONTACTS_CHANGED;
		public static final String CONTACT_UPDATED = CONTACTS_CHANGED;

		public static final String FRIENDS_NEED_REFRESH = PREFIX + "FRIENDS_NEED_REFRESH";
		public static final String FRIEND_LIST_UPDATED = FRIENDS_NEED_REFRESH;
		public static final String ACTION_REFRESH_CONTACTS = FRIENDS_NEED_REFRESH;
		public static final String ACTION_FREQUENT_CONTACT_CHANGED = FRIENDS_NEED_REFRESH;

		public static final String FRIEND_UPDATED = PREFIX + "FRIEND_UPDATED";
		public static final String FRIEND_INFO_UPDATED = FRIEND_UPDATED;
		public static final String DETAIL_CHANGED = FRIEND_UPDATED;
		public static final String FRIEND_NAME_CHANGED = FRIEND_UPDATED;
		public static final String FRIEND_ONLINE = PREFIX + "FRIEND_ONLINE";
		public static final String FRIEND_OFFLINE = PREFIX + "FRIEND_OFFLINE";

		public static final String NEW_FRIEND_ADDED = PREFIX + "FRIEND_ADDED";
		public static final String FRIEND_ADDED = NEW_FRIEND_ADDED;
		public static final String ADD_FRIEND_FAILED = PREFIX + "ADD_FRIEND_FAILED";
		public static final String ADD_FRIEND_FAILURE = ADD_FRIEND_FAILED;
		public static final String NEW_FRIEND_REQUEST = PREFIX + "NEW_FRIEND_REQUEST";
		public static final String NEW_FRIEND_CHANGED = PREFIX + "NEW_FRIEND_CHANGED";
		public static final String ACTION_NEW_FRIEND_UPDATED = NEW_FRIEND_CHANGED;
		public static final String ACTION_CLEAR_NEW_FRIENDS = PREFIX + "CLEAR_NEW_FRIENDS";
		public static final String ACTION_REFRESH_INVITES = NEW_FRIEND_CHANGED;
		public static final String NOTICE_CHANGED = PREFIX + "NOTICE_CHANGED";

		public static final String DELETE_FRIEND_SUCCESS = PREFIX + "DELETE_FRIEND_SUCCESS";
		public static final String REMOVE_FRIEND_SUCCESS = DELETE_FRIEND_SUCCESS;
		public static final String REMOVE_SUCCESS = DELETE_FRIEND_SUCCESS;
		public static final String FRIEND_DELETED = DELETE_FRIEND_SUCCESS;
		public static final String DELETE_FRIEND_FAILED = PREFIX + "DELETE_FRIEND_FAILED";
		public static final String REMOVE_FRIEND_FAILURE = DELETE_FRIEND_FAILED;
		public static final String REMOVE_FAILURE = DELETE_FRIEND_FAILED;

		public static final String BLOCK_SUCCESS = PREFIX + "BLOCK_SUCCESS";
		public static final String BLOCK_FRIEND_SUCCESS = BLOCK_SUCCESS;
		public static final String ACTION_BLOCK_SUCCESS = BLOCK_SUCCESS;
		public static final String ACTION_BLOCK_ADDED = BLOCK_SUCCESS;
		public static final String BLOCK_FAILED = PREFIX + "BLOCK_FAILED";
		public static final String BLOCK_FAILURE = BLOCK_FAILED;
		public static final String ACTION_BLOCK_FAILURE = BLOCK_FAILED;
		public static final String ALREADY_BLOCKED = PREFIX + "ALREADY_BLOCKED";
		public static final String FRIEND_ALREADY_BLOCKED = ALREADY_BLOCKED;
		public static final String ADD_FRIEND_BLOCKED = ALREADY_BLOCKED;
		public static final String UNBLOCK_SUCCESS = PREFIX + "UNBLOCK_SUCCESS";
		public static final String ACTION_UNBLOCK_SUCCESS = UNBLOCK_SUCCESS;
		public static final String REMOVE_BLOCK_SUCCESS = UNBLOCK_SUCCESS;
		public static final String UNBLOCK_FAILED = PREFIX + "UNBLOCK_FAILED";
		public static final String ACTION_UNBLOCK_FAILURE = UNBLOCK_FAILED;
		public static final String REMOVE_BLOCK_FAILURE = UNBLOCK_FAILED;

		public static final String HEAD_UPDATED = PREFIX + "HEAD_UPDATED";
		public static final String HEAD_CHANGED = HEAD_UPDATED;
		public static final String HEAD_DOWNLOADED = HEAD_UPDATED;
		public static final String PUSER_HEADER_UPDATED = PREFIX + "PUSER_HEADER_UPDATED";

		public static final String CLOSE_CHAT = PREFIX + "CLOSE_CHAT";
		public static final String ACTION_CLOSE_CHAT = CLOSE_CHAT;
		public static final String DETAIL_CLOSED = PREFIX + "DETAIL_CLOSED";
		public static final String ACTION_DETAIL_CLOSED = DETAIL_CLOSED;

		public static final String ACTION_GROUP_CREATED = PREFIX + "GROUP_CHANGED";
		public static final String ACTION_GROUP_CHANGED = ACTION_GROUP_CREATED;
		public static final String GROUP_REFRESH_ACTION = ACTION_GROUP_CREATED;
		public static final String GROUP_UPDATED = ACTION_GROUP_CREATED;
		public static final String GROUPS_LOADED = ACTION_GROUP_CREATED;
		public static final String GROUP_RELOAD = ACTION_GROUP_CREATED;
		public static final String GROUP_MEMBER_ADDED = PREFIX + "GROUP_MEMBER_ADDED";
		public static final String ACTION_GROUP_MEMBERS_CHANGED = GROUP_MEMBER_ADDED;
		public static final String GROUP_MEMBER_REMOVED = PREFIX + "GROUP_MEMBER_REMOVED";
		public static final String GROUP_KICKED = PREFIX + "GROUP_DELETED";
		public static final String GROUP_DELETED = GROUP_KICKED;
		public static final String GROUP_QUIT = GROUP_KICKED;

		public static final String ACTION_PUSER_ATTENTION_CHANGED = PREFIX + "PUSER_ATTENTION_CHANGED";
		public static final String ACTION_PUSER_UNFOLLOWED = PREFIX + "PUSER_UPDATE";
		public static final String ACTION_PUSER_UPDATE = ACTION_PUSER_UNFOLLOWED;
		public static final String ACCOUNT_LIST_UPDATED = ACTION_PUSER_UPDATE;

		public static final String ACTION_EXIT = Action.LOGOUT;
		public static final String logoutAction = Action.LOGOUT;
		public static final String ACTION_UNREGISTER_RECEIVER = PREFIX + "UNREGISTER_RECEIVER";
		public static final String STATIC_RECEIVER_SECRET_CODE = PREFIX + "CLOSE_ALL";
		public static final String ringingAction = PREFIX + "RINGING";
		public static final String APPROVAL_ACTION = PREFIX + "APPROVAL";
	}
}
