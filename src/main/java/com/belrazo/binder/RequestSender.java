/*
 * Turns board and user edits into sync requests. Each public method either returns 10102 after
 * logging the current user state, or wraps its argument in a SerializableMessage and returns the
 * int from the inherited client's sync manager sendRequest call, tagged with a fixed RequestType.
 * Overloads without a list or flag delegate to a fuller variant with null or false. Some methods
 * pass the push-off flag straight to sendRequest, while the comment and resource methods encode it
 * as a ResourceRequest entry of type BOARD_REQUEST_PUSH_NOTIFICATION_OFF. The class keeps no state
 * of its own between calls.
 */
package com.belrazo.binder;

import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserInfo2;

import java.util.List;
import java.util.Vector;

/**
 * Sends board and user requests; every call returns 10102 when the user is not active.
 */
public class RequestSender extends ServiceRequest {
	
	/**
	 * One logger shared by all instances; it is used only to record the user state when a call is
	 * rejected for an inactive user.
	 */
	private static final TagLogger log = TagLogger.forClass(RequestSender.class);

	/**
	 * The session goes straight to ServiceRequest, and every send method here reads the inherited
	 * client field, so that field must be ready before any of them runs.
	 */
	public RequestSender(BinderSession binderSession) {
		super(binderSession);
	}
	
	/**
	 * Gate first, then build: when isUserActive is false, the sync manager is never touched and
	 * the caller gets 10102. Otherwise the caller gets sendRequest's own return value, with a null
	 * resource list.
	 */
	public int updateBoard(Board board) {
		// The state is read only so it can appear in the error log; the decision is made by
		// isUserActive, not by this value.
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		// Only the board field of the message is set here, so the RequestType alone tells the
		// receiver what to do with it.
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_BOARD, requestBuilder.build(), null);
	}
	
	/**
	 * Same gate as updateBoard, but tagged BOARD_REQUEST_CREATE_PAGE and always sent with a null
	 * resource list.
	 */
	public int createPage(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_PAGE, requestBuilder.build(), null);
	}
	
	/**
	 * Convenience form that delegates with a null list, so the activity check and logging happen
	 * once, in the two-argument version.
	 */
	public int uploadPage(Board board) {
		return uploadPage(board, null);
	}
	
	/**
	 * The caller's list is handed to sendRequest unchanged, including when it is null; nothing is
	 * added to it here.
	 */
	public int uploadPage(Board board, List<ResourceRequest> resourceRequests) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_PAGE, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Delegates with a null list; the check and send live in the two-argument form below.
	 */
	public int updatePage(Board board) {
		return updatePage(board, null);
	}
	
	/**
	 * Identical flow to uploadPage except for the BOARD_REQUEST_UPDATE_PAGE tag.
	 */
	public int updatePage(Board board, List<ResourceRequest> resourceRequests) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_PAGE, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * No shorter overload exists, so callers must pass a list or null explicitly.
	 */
	public int deletePage(Board board, List<ResourceRequest> resourceRequests) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_PAGE, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Unlike the comment methods, pushOff is not turned into a ResourceRequest entry; it goes to
	 * the four-argument sendRequest as its own argument next to the caller's list.
	 */
	public int createPageElement(Board board, List<ResourceRequest> resourceRequests, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_PAGE_ELEMENT, requestBuilder.build(), resourceRequests, pushOff);
	}
	
	/**
	 * Defaults pushOff to false, so updatePageElement(board, list) behaves like
	 * updatePageElement(board, list, false).
	 */
	public int updatePageElement(Board board, List<ResourceRequest> resourceRequests) {
		return updatePageElement(board, resourceRequests, false);
	}
	
	public int updatePageElement(Board board, List<ResourceRequest> resourceRequests, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_PAGE_ELEMENT, requestBuilder.build(), resourceRequests, pushOff);
	}
	
	/**
	 * Delegates with a null list; the two-argument form uses three-argument sendRequest and has no
	 * push-off option.
	 */
	public int deletePageElement(Board board) {
		return deletePageElement(board, null);
	}
	
	/**
	 * Passes the list through untouched, including null.
	 */
	public int deletePageElement(Board board, List<ResourceRequest> resourceRequests) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_PAGE_ELEMENT, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Same pattern as createPageElement, with pushOff forwarded as a separate sendRequest
	 * argument.
	 */
	public int uploadPageElement(Board board, List<ResourceRequest> resourceRequests, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_PAGE_ELEMENT, requestBuilder.build(), resourceRequests, pushOff);
	}
	
	/**
	 * Page group calls take only a board and always send a null resource list.
	 */
	public int createPageGroup(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_PAGE_GROUP, requestBuilder.build(), null);
	}
	
	/**
	 * Same as createPageGroup apart from the BOARD_REQUEST_UPDATE_PAGE_GROUP tag.
	 */
	public int updatePageGroup(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_PAGE_GROUP, requestBuilder.build(), null);
	}
	
	/**
	 * Same as createPageGroup apart from the BOARD_REQUEST_DELETE_PAGE_GROUP tag.
	 */
	public int deletePageGroup(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_PAGE_GROUP, requestBuilder.build(), null);
	}
	
	/**
	 * Unlike uploadPageComment and createPageComment, this has no pushOff parameter and always
	 * sends a null list.
	 */
	public int updatePageComment(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_PAGE_COMMENT, requestBuilder.build(), null);
	}
	
	/**
	 * Same shape as updatePageComment, tagged BOARD_REQUEST_DELETE_PAGE_COMMENT.
	 */
	public int deletePageComment(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_PAGE_COMMENT, requestBuilder.build(), null);
	}
	
	/**
	 * User requests fill the user field with setUser instead of the board field; the board field
	 * is left unset.
	 */
	public int updateUserName(UserInfo2 user) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		// Only the user payload is attached; which part of it changes is chosen by the RequestType
		// in the following call.
		requestBuilder.setUser(user);
		return client.getSyncManager().sendRequest(RequestType.USER_REQUEST_UPDATE_NAME, requestBuilder.build(), null);
	}
	
	public int updateUserPhone(UserInfo2 user) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setUser(user);
		return client.getSyncManager().sendRequest(RequestType.USER_REQUEST_UPDATE_PHONE, requestBuilder.build(), null);
	}
	
	/**
	 * Same as updateUserName apart from the USER_REQUEST_UPDATE_PICTURES tag.
	 */
	public int updateUserPictures(UserInfo2 user) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setUser(user);
		return client.getSyncManager().sendRequest(RequestType.USER_REQUEST_UPDATE_PICTURES, requestBuilder.build(), null);
	}
	
	/**
	 * Same flow with the USER_REQUEST_UPLOAD_PROFILE_PICTURES tag; no resource list is offered
	 * even though it is an upload.
	 */
	public int uploadUserProfilePictures(UserInfo2 user) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setUser(user);
		return client.getSyncManager().sendRequest(RequestType.USER_REQUEST_UPLOAD_PROFILE_PICTURES, requestBuilder.build(), null);
	}
	
	/**
	 * Takes a UserInfo2 and sets only the user field, with the USER_REQUEST_UPDATE_USER_BOARD tag.
	 */
	public int updateUserBoard(UserInfo2 user) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setUser(user);
		return client.getSyncManager().sendRequest(RequestType.USER_REQUEST_UPDATE_USER_BOARD, requestBuilder.build(), null);
	}
	
	/**
	 * pushOff becomes resource data. For example, pushOff=true sends a one-element list whose
	 * entry has type BOARD_REQUEST_PUSH_NOTIFICATION_OFF and no value set, while pushOff=false
	 * sends null.
	 */
	public int createComment(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		// The list stays null, not empty, when pushOff is false, so sendRequest then sees the same
		// argument as the methods that pass null directly.
		Vector<ResourceRequest> resourceRequests = null;
		if(pushOff) {
			resourceRequests = new Vector<ResourceRequest>();
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_COMMENT, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Same push-off handling as createComment, tagged BOARD_REQUEST_UPLOAD_COMMENT.
	 */
	public int uploadComment(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		Vector<ResourceRequest> resourceRequests = null;
		if(pushOff) {
			resourceRequests = new Vector<ResourceRequest>();
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_COMMENT, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Uses the two-argument sendRequest, so no resource list argument is passed at all, not even
	 * null.
	 */
	public int deleteComment(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_COMMENT, requestBuilder.build());
	}
	
	/**
	 * Same null-or-one-entry list as createComment, sent as BOARD_REQUEST_UPLOAD_RESOURCE.
	 */
	public int uploadResource(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		Vector<ResourceRequest> resourceRequests = null;
		if (pushOff) {
			resourceRequests = new Vector<ResourceRequest>();
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_RESOURCE, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Shares BOARD_REQUEST_UPLOAD_RESOURCE with uploadResource; only the extra "cover" entry tells
	 * them apart. pushOff=true yields two entries, push-off first and then the cover type.
	 * pushOff=false yields only the cover entry.
	 */
	public int uploadCoverResource(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}

		// Allocated up front without a condition, because the cover entry is always appended, so
		// the list is never null here.
		Vector<ResourceRequest> resourceRequests = new Vector<ResourceRequest>();
		if (pushOff) {
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}

		// The earlier builder of the same name is scoped to the if block, so this declaration is a
		// separate builder; its entry always comes after any push-off entry.
		ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
		resourceRequest.setType(ResourceRequestType.RESOURCE_REQUEST_RESOURCE_TYPE);
		resourceRequest.setValue("cover");
		resourceRequests.add(resourceRequest.build());
		
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_RESOURCE, requestBuilder.build(), resourceRequests);
	}

	/**
	 * The list is always allocated, so with pushOff=false this sends an empty list rather than the
	 * null that uploadResource sends.
	 */
	public int deleteResource(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}

		Vector<ResourceRequest> resourceRequests = new Vector<ResourceRequest>();
		if (pushOff) {
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}

		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_RESOURCE, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Same null-or-one-entry push-off list as createComment, tagged
	 * BOARD_REQUEST_UPLOAD_PAGE_COMMENT.
	 */
	public int uploadPageComment(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		Vector<ResourceRequest> resourceRequests = null;
		if(pushOff) {
			resourceRequests = new Vector<ResourceRequest>();
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPLOAD_PAGE_COMMENT, requestBuilder.build(), resourceRequests);
	}
	
	/**
	 * Same push-off handling, tagged BOARD_REQUEST_CREATE_PAGE_COMMENT; compare updatePageComment,
	 * which has no flag.
	 */
	public int createPageComment(Board board, boolean pushOff) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		Vector<ResourceRequest> resourceRequests = null;
		if(pushOff) {
			resourceRequests = new Vector<ResourceRequest>();
			ResourceRequest.ResourceRequestBuilder resourceRequest = ResourceRequest.newBuilder();
			resourceRequest.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
			resourceRequests.add(resourceRequest.build());
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_PAGE_COMMENT, requestBuilder.build(), resourceRequests);
	}
	
	public int createTodo(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_TODO, requestBuilder.build(), null);
	}
	
	/**
	 * Same as createTodo apart from the BOARD_REQUEST_DELETE_TODO tag.
	 */
	public int deleteTodo(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_DELETE_TODO, requestBuilder.build(), null);
	}
	
	/**
	 * Same as createTodo apart from the BOARD_REQUEST_UPDATE_TODO tag.
	 */
	public int updateTodo(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_TODO, requestBuilder.build(), null);
	}
	
	/**
	 * Any reminder details travel inside the board; this method adds nothing beyond the
	 * BOARD_REQUEST_UPDATE_TODO_REMINDER tag.
	 */
	public int updateTodoReminder(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_TODO_REMINDER, requestBuilder.build(), null);
	}
	
	/**
	 * The due date is not a parameter; it must already be in the board passed in.
	 */
	public int setTodoDueDate(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_SET_TODO_DUE_DATE, requestBuilder.build(), null);
	}
	
	public int createTodoComment(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_CREATE_TODO_COMMENT, requestBuilder.build(), null);
	}
	
	/**
	 * The assignee is taken from the board; this method only chooses the
	 * BOARD_REQUEST_SET_TODO_ASSIGNEE tag.
	 */
	public int setTodoAssignee(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_SET_TODO_ASSIGNEE, requestBuilder.build(), null);
	}
	
	/**
	 * Completion state is carried in the board; the request is tagged
	 * BOARD_REQUEST_SET_TODO_COMPLETED.
	 */
	public int setTodoCompleted(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_SET_TODO_COMPLETED, requestBuilder.build(), null);
	}
	
	/**
	 * Attachment data rides in the board with a null resource list; it uses the same gate and
	 * 10102 result as every other method.
	 */
	public int updateTodoAttachment(Board board) {
		UserState userState = client.getUserState();
		if(!client.isUserActive()) {
			log.error("user state=" + userState);
			return 10102;
		}
		SerializableMessage.SerializableMessageBuilder requestBuilder = SerializableMessage.newBuilder();
		requestBuilder.setBoard(board);
		return client.getSyncManager().sendRequest(RequestType.BOARD_REQUEST_UPDATE_TODO_ATTACHMENT, requestBuilder.build(), null);
	}
}
