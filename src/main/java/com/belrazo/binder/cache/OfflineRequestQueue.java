/*
 * Keeps, for one key, the last known server state together with the client's queued offline
 * requests, and works out what the client should see. Server updates enter through
 * applyServerState and local edits through enqueueRequest; the head request is sent with
 * nextRequest and then settled with confirmRequest, rollbackRequest or removeHeadRequest. After
 * each change the client view is rebuilt by mergeStates, which replays the queued requests over
 * the server state, and diffStates reports user and board differences into a caller's changes
 * builder. A static map shared by all queues records the latest sequence seen for each board id.
 */
package com.belrazo.binder.cache;

import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.GroupBoard;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.SerializableMessage;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class OfflineRequestQueue
{
  private final static TagLogger LOG = TagLogger.forClass(OfflineRequestQueue.class);

  /**
   * Shared by every queue instance: maps a board id to the sequence from the latest user or group
   * board list seen, and is read through getSequenceByKey.
   */
  private static ConcurrentHashMap<String, Long> sequenceByKey = new ConcurrentHashMap<String, Long>();
  private static ConcurrentHashMap<String, Long> timestampByKey = new ConcurrentHashMap<String, Long>();

  private String key;
  private SerializableMessage.SerializableMessageBuilder current; // server state with the queued requests
  private SerializableMessage.SerializableMessageBuilder previous; // the state that we have sent to the client
  /**
   * Holds requests queued while offlineMode is set; they go here instead of current, so
   * getQueueSize and nextRequest never see them, and they are cleared whenever the mode flips.
   */
  private SerializableMessage.SerializableMessageBuilder pending; // the pending request that when offline

  /**
   * Set by nextRequest and cleared by rollbackRequest, a successful confirmRequest or
   * removeHeadRequest; while set, the head of current is the request handed out for sending.
   */
  private boolean inFlight = false; // if the queue is still being processed by server
  private boolean offlineMode = false;

  public void setKey(String key) {
    this.key = key;
  }

  public UserInfo2 getPreviousUserInfo() {
    return previous.getUser();
  }

  public Board getPreviousBinderInfo() {
    return previous.getBoard();
  }

  public SerializableMessage.ContactsUpdate getCurrentContacts() {
    return current.getContacts();
  }

  /**
   * Clones first, so building the returned message does not touch the builder that keeps being
   * changed.
   */
  public SerializableMessage getCurrentState()
  {
    return current.clone().build();
  }

  /**
   * Replaces the whole state, so the queued requests are those inside state. previous is rebuilt
   * from it, pending is replaced with an empty builder, and board sequences from both the user and
   * the group board lists are recorded; items with a missing or empty board id are skipped.
   */
  public void resetState(SerializableMessage state) {
    current = SerializableMessage.newBuilder().mergeFrom(state);
    previous = SerializableMessage.newBuilder();
    mergeStates(previous, current);
    pending = SerializableMessage.newBuilder();

    // update sequence by key
    if (current.getUser().getBoardsCount() > 0) {
      for (UserBoardItem item : current.getUser().getBoardsList()) {
        if (item.getBoard() != null && item.getBoard().getId() != null && item.getBoard().getId().length() > 0) {
          sequenceByKey.put(item.getBoard().getId(), item.getSequence());
        }
      }
    }
    // update sequence by key
    if (current.getGroup().getBoardsCount() > 0) {
      for (GroupBoard item : current.getGroup().getBoardsList()) {
        if (item.getBoard() != null && item.getBoard().getId() != null && item.getBoard().getId().length() > 0) {
          sequenceByKey.put(item.getBoard().getId(), item.getSequence());
        }
      }
    }
  }

  /**
   * Merges each part the server sent (user, group, contacts, board) into current through
   * SyncMerger, which fills one builder for current and another for changes. Returns false and
   * logs when none of the four parts is present. Otherwise previous is rebuilt; with requests
   * still queued, user and board in changes are replaced by the diff against the old previous, so
   * changes holds only what differs from the view the client already had, while group and contacts
   * stay as merged. With an empty queue it returns true.
   */
  public boolean applyServerState(SerializableMessage serverState, SerializableMessage.SerializableMessageBuilder changes)
  {
    boolean changed = false;
    boolean invalidKey = true;

    if (serverState.hasUser() == true) {
      invalidKey = false;
      // server has sent us UserInfo
      // update its own view of the server
      UserInfo2.UserInfoBuilder currentBuilder = UserInfo2.newBuilder().mergeFrom(current.getUser());
      UserInfo2.UserInfoBuilder mergedBuilder = UserInfo2.newBuilder();

      SyncMerger.mergeUserUpdate(serverState.getUser(), currentBuilder, mergedBuilder);

      current.setUser(currentBuilder.build());
      changes.setUser(mergedBuilder.build());

      // update sequence by key
      if (changes.getUser().getBoardsCount() > 0) {
        for (UserBoardItem item : changes.getUser().getBoardsList()) {
          if (item.getBoard() != null && item.getBoard().getId() != null && item.getBoard().getId().length() > 0) {
            sequenceByKey.put(item.getBoard().getId(), item.getSequence());
          }
        }
      }
    }

    if (serverState.hasGroup() == true) {
      invalidKey = false;

      Group.GroupBuilder currentBuilder = Group.newBuilder();
      Group.GroupBuilder mergedBuilder = Group.newBuilder();

      currentBuilder.mergeFrom(current.getGroup());

      SyncMerger.mergeGroupUpdate(serverState.getGroup(), currentBuilder, mergedBuilder);

      current.setGroup(currentBuilder.build());
      changes.setGroup(mergedBuilder.build());

      // update sequence by key
      if (changes.getGroup().getBoardsCount() > 0) {
        for (GroupBoard item : changes.getGroup().getBoardsList()) {
          if (item.getBoard() != null && item.getBoard().getId() != null && item.getBoard().getId().length() > 0) {
            sequenceByKey.put(item.getBoard().getId(), item.getSequence());
          }
        }
      }
    }

    if (serverState.hasContacts() == true) {
      invalidKey = false;
      // server has sent us a contacts update
      // update its own view of the server
      SerializableMessage.ContactsUpdate.ContactsUpdateBuilder currentBuilder = SerializableMessage.ContactsUpdate.newBuilder();
      SerializableMessage.ContactsUpdate.ContactsUpdateBuilder mergedBuilder = SerializableMessage.ContactsUpdate.newBuilder();

      currentBuilder.mergeFrom(current.getContacts());

      SyncMerger.mergeContactsUpdate(serverState.getContacts(), currentBuilder, mergedBuilder);

      current.setContacts(currentBuilder.build());
      changes.setContacts(mergedBuilder.build());
    }

    if (serverState.hasBoard() == true) {
      invalidKey = false;
      // server has sent us BoardInfo
      // update its own view of the server
      Board.BoardBuilder currentBuilder = Board.newBuilder().mergeFrom(current.getBoard());
      Board.BoardBuilder mergedBuilder = Board.newBuilder();

      SyncMerger.mergeBoardUpdate(serverState.getBoard(), currentBuilder, mergedBuilder);

      current.setBoard(currentBuilder.build());
      changes.setBoard(mergedBuilder.build());
    }

    if (invalidKey == true) {
      LOG.error("object has neither user nor board, key=" + key);
    }
    else {
      // any response from server will simply reset the 'previous' object
      SerializableMessage.SerializableMessageBuilder oldState = previous;
      previous = SerializableMessage.newBuilder();
      mergeStates(previous, current);
      if (getQueueSize() > 0) {
        // reset the builder for computing the changes from diff
        changes.clearUser();
        changes.clearBoard();
        changed = diffStates(oldState, previous, changes);
      }
      else {
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Writes into result the view the client sees: user and board are copied from state with each of
   * its queued requests applied in order, followed by the pending requests when offlineMode is
   * set. Group is copied without applying any request, and contacts are not copied.
   */
  public void mergeStates(SerializableMessage.SerializableMessageBuilder result, SerializableMessage.SerializableMessageBuilder state) {
    if (state.hasUser()) {
      UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder().mergeFrom(state.getUser());
      for (OfflineRequest request : state.getRequestsList()) {
        SyncMerger.applyUserOfflineRequest(request, userBuilder);
      }
      if (offlineMode) {
        for (OfflineRequest request : pending.getRequestsList()) {
          SyncMerger.applyUserOfflineRequest(request, userBuilder);
        }
      }
      result.setUser(userBuilder.build());
    }
    if (state.hasBoard()) {
      Board.BoardBuilder boardBuilder = Board.newBuilder().mergeFrom(state.getBoard());
      for (OfflineRequest request : state.getRequestsList()) {
        SyncMerger.applyBoardOfflineRequest(request, boardBuilder);
      }
      if (offlineMode) {
        for (OfflineRequest request : pending.getRequestsList()) {
          SyncMerger.applyBoardOfflineRequest(request, boardBuilder);
        }
      }

      result.setBoard(boardBuilder.build());
    }
    if (state.hasGroup()) {
      Group.GroupBuilder groupBuilder = Group.newBuilder();
      groupBuilder.mergeFrom(state.getGroup());
      result.setGroup(groupBuilder.build());
    }
  }

  /**
   * Only user and board present in newState are compared; SyncMerger decides whether each differs
   * from oldState, and the builder goes into changes only then. Returns true if either part
   * differed.
   */
  public boolean diffStates(SerializableMessage.SerializableMessageBuilder oldState, SerializableMessage.SerializableMessageBuilder newState, SerializableMessage.SerializableMessageBuilder changes) {
    boolean changed = false;
    if (newState.hasUser()) {
      UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder().mergeFrom(newState.getUser());
      if (SyncMerger.diffUser(oldState.getUser(), userBuilder)) {
        changes.setUser(userBuilder.build());
        changed = true;
      }
    }
    if (newState.hasBoard()) {
      Board.BoardBuilder boardBuilder = Board.newBuilder().mergeFrom(newState.getBoard());
      if (SyncMerger.diffBoard(oldState.getBoard(), boardBuilder)) {
        changes.setBoard(boardBuilder.build());
        changed = true;
      }
    }
    return changed;
  }

  /**
   * Before queuing a delete, drops one queued create or upload carrying the same client uuid, so
   * that creation is never sent; the delete itself is still queued below. Returns whether the user
   * or board view the client sees changed.
   */
  public boolean enqueueRequest(OfflineRequest request, SerializableMessage.SerializableMessageBuilder changes)
  {
    if (request.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE) {
      // Stays null unless the delete names exactly one page; String.equals(null) is false, so in
      // that case no queued upload is removed.
      String clientuuid = null;
      if (request.getObject().getBoard().getPagesCount() == 1) {
        clientuuid = request.getObject().getBoard().getPages(0).getClientUuid();
      }

      // While a request is in flight, index 0 has already been handed out by nextRequest, so the
      // scan starts at 1 to leave it in place.
      for (int i = inFlight ? 1 : 0; i < current.getRequestsCount(); i++) {
        OfflineRequest req = current.getRequests(i);
        if (req.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE) {
          if (req.getObject().getBoard().getPagesCount() == 1
              && req.getObject().getBoard().getPages(0).getClientUuid().equals(clientuuid)) {
            LOG.error("remove queued page upload request as page are removed, clientUuid=" + clientuuid);
            // The break stops after the first match, so at most one queued request is removed for
            // each delete.
            current.removeRequests(i);
            break;
          }
        }
      }
    }

    if (request.getType() == RequestType.BOARD_REQUEST_DELETE_COMMENT) {
      String clientuuid = null;
      if (request.getObject().getBoard().getCommentsCount() == 1) {
        clientuuid = request.getObject().getBoard().getComments(0).getClientUuid();
      }

      for (int i = 0; i < current.getRequestsCount(); i++) {
        OfflineRequest req = current.getRequests(i);
        if ((req.getType() == RequestType.BOARD_REQUEST_UPLOAD_COMMENT) || (req.getType() == RequestType.BOARD_REQUEST_CREATE_COMMENT)) {
          if (req.getObject().getBoard().getCommentsCount() == 1
              && req.getObject().getBoard().getComments(0).getClientUuid().equals(clientuuid)) {
            LOG.error("remove queued comment upload request as comment are removed, clientUuid=" + clientuuid);
            current.removeRequests(i);
            break;
          }
        }
      }
    }

    if (request.getType() == RequestType.BOARD_REQUEST_DELETE_TODO) {
      String clientuuid = null;
      if (request.getObject().getBoard().getTodosCount() == 1) {
        clientuuid = request.getObject().getBoard().getTodos(0).getClientUuid();
      }

      for (int i = 0; i < current.getRequestsCount(); i++) {
        OfflineRequest req = current.getRequests(i);
        if (req.getType() == RequestType.BOARD_REQUEST_CREATE_TODO) {
          if (req.getObject().getBoard().getTodosCount() == 1
              && req.getObject().getBoard().getTodos(0).getClientUuid().equals(clientuuid)) {
            LOG.error("remove queued todo upload request as todo are removed, clientUuid=" + clientuuid);
            current.removeRequests(i);
            break;
          }
        }
      }
    }

    if (request.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE_COMMENT) {
      String clientuuid = null;
      // Page comment deletes are matched on the first page's first comment, and only when that
      // page carries exactly one comment.
      if (request.getObject().getBoard().getPagesCount() > 0 && request.getObject().getBoard().getPages(0).getCommentsCount() == 1) {
        clientuuid = request.getObject().getBoard().getPages(0).getComments(0).getClientUuid();
      }

      for (int i = 0; i < current.getRequestsCount(); i++) {
        OfflineRequest req = current.getRequests(i);
        if ((req.getType() == RequestType.BOARD_REQUEST_UPLOAD_PAGE_COMMENT)
            || (req.getType() == RequestType.BOARD_REQUEST_CREATE_PAGE_COMMENT)) {
          if (req.getObject().getBoard().getPagesCount() > 0 && req.getObject().getBoard().getPages(0).getCommentsCount() == 1
              && req.getObject().getBoard().getPages(0).getComments(0).getClientUuid().equals(clientuuid)) {
            LOG.error("remove queued page comment upload request as page comment are removed, clientUuid=" + clientuuid);
            current.removeRequests(i);
            break;
          }
        }
      }
    }

    if (request.getType() == RequestType.BOARD_REQUEST_DELETE_TODO_COMMENT) {
      String clientuuid = null;
      if (request.getObject().getBoard().getTodosCount() > 0 && request.getObject().getBoard().getTodos(0).getCommentsCount() == 1) {
        clientuuid = request.getObject().getBoard().getTodos(0).getComments(0).getClientUuid();
      }

      for (int i = 0; i < current.getRequestsCount(); i++) {
        OfflineRequest req = current.getRequests(i);
        if (req.getType() == RequestType.BOARD_REQUEST_CREATE_TODO_COMMENT) {
          if (req.getObject().getBoard().getTodosCount() > 0 && req.getObject().getBoard().getTodos(0).getCommentsCount() == 1
              && req.getObject().getBoard().getTodos(0).getComments(0).getClientUuid().equals(clientuuid)) {
            LOG.error("remove queued todo comment upload request as todo comment are removed, clientUuid=" + clientuuid);
            current.removeRequests(i);
            break;
          }
        }
      }
    }

    // apply change to this optimistic copy of the state to predict its behavior on the server
    if (offlineMode) {
      // Offline requests stay out of current, so they are not sent, but mergeStates still applies
      // them to the client view.
      pending.addRequests(request);
    }
    else {
      current.addRequests(request);
    }

    // merge the queue and reset previous state
    SerializableMessage.SerializableMessageBuilder oldState = previous;
    previous = SerializableMessage.newBuilder();
    mergeStates(previous, current);
    return diffStates(oldState, previous, changes);
  }

  /**
   * Counts the requests in current, including an in-flight head and excluding pending offline
   * requests.
   */
  public int getQueueSize()
  {
    return current.getRequestsCount();
  }

  public boolean isInFlight()
  {
    return inFlight;
  }

  /**
   * For a page comment delete, copies onto each named comment the sequence of the comment with the
   * same client uuid in current's board, looked up inside the page with the matching client uuid.
   * For example, if current's board holds that comment with sequence 42, the returned request
   * carries sequence 42. Pages or comments not found are logged and left unchanged; if nothing was
   * updated the original request is returned, and null and other request types pass through
   * untouched.
   */
  private OfflineRequest rewriteDeletePageComment(OfflineRequest request) {
    OfflineRequest fixedRequest = request;

    if (request == null) {
      fixedRequest = null;
    }
    else if (request.getType() == RequestType.BOARD_REQUEST_DELETE_PAGE_COMMENT) {
      boolean modified = false;
      SerializableMessage.SerializableMessageBuilder msg = SerializableMessage.newBuilder();
      msg.mergeFrom(request.getObject());
      Board.BoardBuilder boardBuilder = Board.newBuilder();
      boardBuilder.mergeFrom(msg.getBoard());
      Board currentBoard = current.getBoard();
      for (int i = 0; i < boardBuilder.getPagesCount(); i++) {
        Page.PageBuilder pageBuilder = Page.newBuilder();

        pageBuilder.mergeFrom(boardBuilder.getPages(i));

        String pageClientUuid = pageBuilder.getClientUuid();
        Page page = SyncMerger.findByClientUuid(currentBoard.getPagesList(), pageClientUuid);
        if (page == null) {
          LOG.error("offline delete page comment with non-exiting page clientuuid=" + pageClientUuid);
          continue;
        }

        for (int j = 0; j < pageBuilder.getCommentsCount(); j++) {
          Comment.CommentBuilder commentBuilder = Comment.newBuilder();
          commentBuilder.mergeFrom(pageBuilder.getComments(j));

          String commentClientUuid = commentBuilder.getClientUuid();
          Comment comment = SyncMerger.findByClientUuid(page.getCommentsList(), commentClientUuid);
          if (comment == null) {
            LOG.error("offline delete page comment with no sequence, clientuuid=" + commentClientUuid);
            continue;
          }

          LOG.debug("offline delete page comment with sequence=" + comment.getSequence() + ", clientuuid=" + commentClientUuid);

          commentBuilder.setSequence(comment.getSequence()); // replace sequence
          modified = true;

          pageBuilder.setComments(j, commentBuilder.build());
        }
        boardBuilder.setPages(i, pageBuilder.build());
      }

      if (modified) {
        msg.setBoard(boardBuilder.build());
        OfflineRequest.OfflineRequestBuilder builder = OfflineRequest.newBuilder();
        builder.mergeFrom(request);
        builder.setObject(msg.build());

        fixedRequest = builder.build();
      }
    }

    return fixedRequest;
  }

  /**
   * Returns null while a request is in flight or the queue is empty; otherwise marks inFlight and
   * returns the head, which stays in current until confirmRequest or removeHeadRequest takes it
   * out. Further calls return null until inFlight is cleared.
   */
  public OfflineRequest nextRequest()
  {
    OfflineRequest request = null;

    if (inFlight == false) {
      if (current.getRequestsCount() > 0) {
        inFlight = true;
        request = current.getRequests(0);
        request = rewriteDeletePageComment(request);
      }
    }
    return request;
  }

  /**
   * Clears inFlight in every case so nextRequest will hand out the head again, but leaves the
   * queue unchanged. Returns true only when the request's sequence equals the head's; a mismatch
   * or an empty queue is logged.
   */
  public boolean rollbackRequest(OfflineRequest request)
  {
    boolean rollbacked = false;
    inFlight = false;

    if (current.getRequestsCount() > 0) {
      OfflineRequest firstItem = current.getRequests(0);
      if (request.getSequence() != null && request.getSequence().equals(firstItem.getSequence())) {
        rollbacked = true;
      }
      else {
        LOG.error("first queue item sequence=" + firstItem.getSequence() + ", sequence_to_rollback=" + request.getSequence());
      }
    }
    else {
      LOG.error("empty queue item, sequence_to_rollback=" + request.getSequence());
    }

    return rollbacked;
  }

  /**
   * True only for a board that is marked ready and whose timestamp is set and at least the fixed
   * minimum; null gives false.
   */
  public static boolean isBinderReady(Board board) {
    return (board != null &&
        board.hasIsReady() &&
        board.getIsReady() &&
        board.hasTimestamp() == true &&
        board.getTimestamp() >= 1375286400000L);
  }

  /**
   * Removes the head only when its sequence equals the request's, then clears inFlight and
   * rebuilds previous. The result is the diff result, so a confirmed request whose effect the
   * client already saw returns false even though it was removed. On a mismatch or an empty queue
   * nothing changes, inFlight included.
   */
  public boolean confirmRequest(OfflineRequest request, SerializableMessage.SerializableMessageBuilder changes)
  {
    boolean removed = false;

    if (current.getRequestsCount() > 0) {
      OfflineRequest firstItem = current.getRequests(0);
      if (request.getSequence() != null && request.getSequence().equals(firstItem.getSequence())) {
        current.removeRequests(0);
        inFlight = false;

        // merge the queue and reset previous state
        SerializableMessage.SerializableMessageBuilder oldState = previous;
        previous = SerializableMessage.newBuilder();
        mergeStates(previous, current);

        removed = diffStates(oldState, previous, changes);
      }
      else {
        LOG.error("first queue item sequence=" + firstItem.getSequence() + ", sequence_to_remove=" + request.getSequence());
      }

    }
    else {
      LOG.error("empty queue item, sequence_to_remove=" + request.getSequence());
    }

    return removed;
  }

  /**
   * Same head check as confirmRequest, but previous is not rebuilt and no changes are computed, so
   * previous still includes the removed request's effect until the next rebuild. Returns true
   * whenever the head was removed; a null request or sequence gives false.
   */
  public boolean removeHeadRequest(OfflineRequest request) {

    if (request == null || request.getSequence() == null) {
      return false;
    }

    // check the first item of the queue
    boolean removed = false;
    List<OfflineRequest> rqlists = current.getRequestsList();

    if (rqlists != null && rqlists.size() > 0) {
      OfflineRequest firstItem = rqlists.get(0);
      if (request.getSequence().equals(firstItem.getSequence())) {
        current.removeRequests(0);
        inFlight = false;
        removed = true;
      }
      else {
        LOG.error("first queue item sequence=" + firstItem.getSequence() + ", sequence to remove=" + request.getSequence());
      }
    }
    else {
      LOG.error("empty queue item, sequence to remove=" + request.getSequence());
    }

    return removed;
  }

  public String getKey() {
    return key;
  }

  public Group getPreviousGroup() {
    return previous.getGroup();
  }

  /**
   * Acts only when the mode actually changes. pending is emptied in both directions, so requests
   * queued while offline are discarded rather than moved into current; previous is then rebuilt
   * and diffed into changes.
   */
  public boolean setOfflineMode(boolean offline, SerializableMessage.SerializableMessageBuilder changes) {
    boolean updated = false;
    if (offline != offlineMode) {
      offlineMode = offline;
      pending.clearRequests();
      SerializableMessage.SerializableMessageBuilder oldState = previous;
      previous = SerializableMessage.newBuilder();
      mergeStates(previous, current);
      updated = diffStates(oldState, previous, changes);
    }
    return updated;
  }

  /**
   * Returns 0 for a null or empty key or for a board id never recorded.
   */
  public static long getSequenceByKey(String key) {
    long sequence = 0;

    if (key != null && !key.isEmpty() && sequenceByKey != null) {
      Long value = sequenceByKey.get(key);
      sequence = value == null ? 0 : value;
    }

    return sequence;
  }
}
