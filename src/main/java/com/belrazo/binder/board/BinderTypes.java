/*
 * Groups the enums the board code uses to name entry kinds, resource kinds, member status and
 * access, platforms, media and session states, feed events and page kinds. Four enums carry an
 * explicit int code, exposed through getValue, and a fromValue lookup that scans values() in order
 * and falls back to a default constant when no code matches, so an unknown code never yields null.
 */
package com.belrazo.binder.board;

public interface BinderTypes {
	enum EntryType {
		ENTRY_FILE,
		ENTRY_FOLDER,
		ENTRY_DRIVE
	}
	// board resource type
	public enum BoardResourceType {
		BOARD_RESOURCE_NONE,
		BOARD_RESOURCE_THUMBNAIL, // thumbnail
		BOARD_RESOURCE_BACKGROUND,
		BOARD_RESOURCE_VECTOR,
		BOARD_RESOURCE_EMBEDDED, // embedded resource
		BOARD_RESOURCE_BOARD_AS_PDF, // whole board pdf
		BOARD_RESOURCE_BOARD_AS_PPT,  // whole board ppt
		BOARD_RESOURCE_RECORDING, // recordings
		BOARD_RESOURCE_SESSION_AS_VIDEO // session as video
	}
	// board user status
	public enum BoardUserStatus {
		BOARD_MEMBER,
		BOARD_INVITED,
		BOARD_MEMBER_REQUESTED,
		BOARD_VISITED
	}
	// board user access level
	public enum BoardAccessLevel {
		BOARD_NO_ACCESS,
		BOARD_READ,
		BOARD_READ_WRITE,
		BOARD_OWNER
	}
	public enum OsType {
		OS_TYPE_WINDOWS,
		OS_TYPE_WINDOWS_XP,
		OS_TYPE_WINDOWS_VISTA,
		OS_TYPE_WINDOWS_7,
		OS_TYPE_WINDOWS_8,
		OS_TYPE_MAC,
		OS_TYPE_MAC_10_6,
		OS_TYPE_MAC_10_7,
		OS_TYPE_MAC_10_8,
		OS_TYPE_MAC_10_9,
		OS_TYPE_CLOUD
	}
	enum VideoState {
		VIDEO_STOPPED,
		VIDEO_PLAYING,
		VIDEO_PAUSED
	}
	enum DesktopShareState {
		DS_STOPPED,
		DS_STARTED,
		DS_PAUSED,
		DS_REMOTECONTROL
	}
	/**
	 * Has no explicit codes, so inserting a constant in the middle shifts the ordinal of every
	 * later constant and changes the order that values() returns.
	 */
	enum FeedEventType {

		FEED_INVALID,

        // board related
        FEED_BOARD_CREATE,
        FEED_BOARD_NAME_CHANGE,
        FEED_BOARD_COMMENT,

        // page related
        FEED_PAGES_CREATE,
		FEED_PAGES_VIEW,
        FEED_PAGES_CREATE_WITH_ANNOTATION,
        FEED_PAGES_ANNOTATION,
		FEED_PAGES_UPDATE,
		FEED_PAGES_DELETE,
		FEED_PAGES_COMMENT,

        //relation related
		FEED_RELATIONSHIP_JOIN,
		FEED_RELATIONSHIP_LEAVE,
		FEED_RELATIONSHIP_INVITE,
		FEED_RELATIONSHIP_DECLINE,
		FEED_RELATIONSHIP_CANCEL,
		FEED_RELATIONSHIP_REMOVE,
		FEED_RELATIONSHIP_CHANGE_ROLE,

		// todo related
		FEED_EMAIL_RECEIVE,
        FEED_TODO_CREATE,
        FEED_TODO_CREATE_WITH_RESOURCE,
        FEED_TODO_UPDATE,
		FEED_TODO_DELETE,
		FEED_TODO_ASSIGN,
		FEED_TODO_COMMENT,
		FEED_TODO_ATTACHMENT,
		FEED_TODO_DUE_DATE,
		FEED_TODO_COMPLETE,
		FEED_TODO_REOPEN,
		FEED_TODO_DUE_DATE_ARRIVE
	}
	public enum PageType {
		PAGE_TYPE_WHITEBOARD,
		PAGE_TYPE_NOT_SUPPORTED,
		PAGE_TYPE_IMAGE,
		PAGE_TYPE_WEB,
		PAGE_TYPE_VIDEO,
		PAGE_TYPE_AUDIO,
		PAGE_TYPE_PDF,
		PAGE_TYPE_URL,
		PAGE_TYPE_NOTE,
		PAGE_TYPE_DESKTOPSHARE
	}
	enum PageElementType {
		/**
		 * Codes step by 10 rather than following the ordinal; for example, PAGE_ELEMENT_TYPE_ARROW
		 * has getValue 10 but ordinal 1.
		 */
		PAGE_ELEMENT_TYPE_UNDEFINED(0),
		PAGE_ELEMENT_TYPE_ARROW(10),
		PAGE_ELEMENT_TYPE_DOUBLE_ARROW(20),
		PAGE_ELEMENT_TYPE_SIGNATURE(30),
		PAGE_ELEMENT_TYPE_AUDIO_TAG(40),
		PAGE_ELEMENT_TYPE_TEXT_TAG(50);

		/**
		 * Fixed code for each constant, set once by the constructor; fromValue matches on it.
		 */
		final int value;

		PageElementType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Linear scan over values(): fromValue(30) returns SIGNATURE, while an unlisted code such
		 * as 15 or -1 falls back to UNDEFINED, which is also the result for a real 0.
		 */
		public static PageElementType fromValue(int value) {
			for (PageElementType state : PageElementType.values()) {
				if (state.getValue() == value) return state;
			}
			return PAGE_ELEMENT_TYPE_UNDEFINED;
		}
	};



	enum SessionState {
		SESSION_ENDED(0),
		SESSION_SCHEDULED(10),
		SESSION_STARTED(20);

		final int value;

		SessionState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * An unknown code such as 5 maps to SESSION_ENDED, so it cannot be told apart from a real
		 * code 0.
		 */
		public static SessionState fromValue(int value) {
			for (SessionState state : SessionState.values()) {
				if (state.getValue() == value) return state;
			}
			return SESSION_ENDED;
		}
	};

	enum RecordingState {
		RECORDING_STOPPED(0),
		RECORDING_STARTED(10),
		RECORDING_PAUSED(20),
		RECORDING_RESUMED(30),
		RECORDING_SAVED(40);

		final int value;

		RecordingState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Unmatched codes default to RECORDING_STOPPED, giving the same result as code 0;
		 * fromValue(30) returns RECORDING_RESUMED.
		 */
		public static RecordingState fromValue(int value) {
			for (RecordingState state : RecordingState.values()) {
				if (state.getValue() == value) return state;
			}
			return RECORDING_STOPPED;
		}
	};

	enum EmailContactStatus {
		EMAIL_CONTACT_NORMAL(0),
		/**
		 * Codes step by 100; fromValue(250) finds no match and returns EMAIL_CONTACT_NORMAL, the
		 * same as fromValue(0).
		 */
		EMAIL_CONTACT_PENDING(100),
		EMAIL_CONTACT_INVITED(200),
		EMAIL_CONTACT_REGISTERED(300),
		EMAIL_CONTACT_UNREGISTERED(400);

		final int value;

		EmailContactStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		public static EmailContactStatus fromValue(int value) {
			for (EmailContactStatus state : EmailContactStatus.values()) {
				if (state.getValue() == value) return state;
			}
			return EMAIL_CONTACT_NORMAL;
		}
	};

	enum UpdatedType {
		UpdatedTypeNone,
		UpdatedTypeAudio,
		UpdatedTypeVoipJoinStateChanged,
		UpdatedTypeTelephonyJoinStateChanged,
		UpdatedTypeHost,
		UpdatedTypeDeleted,
		UpdatedTypePresenter,
	}

	/** Defines the response state. */
	public enum ResponseState {
		WAIT_FOR_RESPONSE,
		NO_RESPONSE,
		JOINED
	}
}
