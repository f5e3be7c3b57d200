package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.TodoAttachment;
import com.belrazo.media.Messages.TodoReminder;
import com.belrazo.media.Messages.UserInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TodoManager extends AbstractSessionController  {

    private static final TagLogger LOG = TagLogger.forClass(TodoManager.class);

    /**
     * Set only when applyRosterUpdate receives a non-null callback, always wrapped in
     * MainThreadBinderListener; clear relies on that when it casts the field back to detach the
     * listener.
     */
    private ViewCallback callback;

    /**
     * Reference wrappers keyed by the attachment's client UUID, filled by loadAll and applyUpdate.
     */
    private ConcurrentHashMap<String, PageIdHolder> references;
    /**
     * Comment wrappers keyed by the comment's client UUID; createComment looks up its newly
     * generated UUID here after sending the request.
     */
    private ConcurrentHashMap<String, PageItem> comments;
    /**
     * Reminder wrappers keyed by board user id, so each user holds at most one reminder and a
     * later one for the same user replaces the earlier one.
     */
    private ConcurrentHashMap<Long, PageRef> reminders;

    /**
     * Neither applyRosterUpdate nor clear resets this set, so a second applyRosterUpdate adds its
     * feed items to the ones already held; getEntries returns a sorted copy.
     */
    private Set<FeedItem> feedItems = Collections.synchronizedSet(new HashSet<FeedItem>());

    public TodoManager(BinderSession session) {
        super(session);
    }

    /**
     * apply an item list to current controller
     */
    @Override
    public void applyRosterUpdate(ViewCallback eventCallback, EntityLookup indexer, ResponseHandler responseHandler, String boardId, List<FeedItem> files) {
        // Binds the handler, lookup and board id in the superclass before the same fields are
        // assigned directly below.
        super.bindWithIndex(responseHandler, indexer, boardId);
        if (eventCallback != null) {
            // A null callback leaves any callback from an earlier call in place rather than
            // clearing it.
            callback = new MainThreadBinderListener(eventCallback);
        }

        this.index = index;
        this.resolver = responseHandler;
        this.resourceId = boardId;

        // New maps on every call drop the comments, references and reminders of any earlier
        // binding; loadAll, applyUpdate and clear all dereference these maps.
        comments = new ConcurrentHashMap<>();
        references = new ConcurrentHashMap<>();
        reminders = new ConcurrentHashMap<>();

        // Filter for the initial feed: due-date-arrive events are dropped, comment events are kept
        // only when their reply item exists and is not hidden, and every other type, including a
        // null type, is kept.
        if (files != null && files.size() > 0) {
            for (FeedItem feedItem : files) {
                BinderTypes.FeedEventType eventItemType = feedItem.getFeedType();
                if (eventItemType != null && eventItemType == BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE) {
                    continue;
                }

                if (eventItemType != null && eventItemType == BinderTypes.FeedEventType.FEED_TODO_COMMENT) {
                    // skip comment feeds whose comment is missing or hidden
                    PageItem pageItem = feedItem.getReplyItem();
                    if (pageItem == null || pageItem.isHidden()) {
                        continue;
                    }
                }

                feedItems.add(feedItem);
            }
        }
    }

    @Override
    public void clear() {
        index = null;
        // Detaches the wrapped view listener so later callback events reach nothing; the wrapper
        // itself stays in the field, so the null checks elsewhere still pass.
        if (callback != null) {
            ((MainThreadBinderListener)callback).setListener(null);
        }

        // The maps are emptied rather than replaced, so later lookups find nothing instead of
        // failing; the feed item set is left as it is.
        comments.clear();
        references.clear();
        reminders.clear();
    }

    @Override
    public void mergeResource(Todo resource, boolean loadAll) {
        super.setResource(resource);
        if (loadAll) {
            loadAll();
        }
    }

    private void loadAll() {
        if (resource == null) {
            return;
        }

        if (resource.getCommentsCount() > 0) {
            for (Comment pageItem : resource.getCommentsList()) {
                if (pageItem.getIsDeleted()) continue;

                String cid = pageItem.getClientUuid();
                PageItem xpage = new PageItem(context);
                xpage.setCallbacks(resolver, index);
                xpage.setPage(pageItem, this.resourceId, 0l);
                this.comments.put(cid, xpage);
            }
        }

        if (resource.getReferencesCount() > 0) {
            for (TodoAttachment refItem : resource.getReferencesList()) {
                if (refItem.getIsDeleted()) continue;

                // reference key
                String pid = refItem.getClientUuid();
                PageIdHolder xpage = new PageIdHolder(context);
                xpage.setListener(resolver);
                xpage.setResource(refItem);
                this.references.put(pid, xpage);
            }
        }

        if (resource.getRemindersCount() > 0) {
            for (TodoReminder rmdItem :resource.getRemindersList()) {
                if (rmdItem.getIsDeleted()) continue;

                // A reminder with board user id 0 is filed under the current user's id, and is
                // skipped when the current user is not in the lookup. Example: reminders for ids 0
                // and 42 with current user 7 are stored under keys 7 and 42.
                long bid = rmdItem.getBoardUserId();
                if (bid == 0l) {
                    BoardUserProfile me = getCurrentUser();
                    if (me != null) {
                        bid = me.getBoardUserId();
                    }
                    else continue;
                }
                PageRef xpage = new PageRef(context);
                xpage.setFolderIndex(this.index);
                xpage.setPage(rmdItem);
                this.reminders.put(bid, xpage);
            }
        }
    }

    // updates the todo name
    @Override
    public int indexOfName(String uid) {
        // Returns 400 without a context and 406 for a blank name, sending nothing in either case;
        // otherwise it returns updateTodo's code.
        final int code;

        // validation
        if (context == null) {
            code = 400;
        }
        else if (StringUtils2.isBlank(uid)) {
            code = 406;
        }
        else {
            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            todoBuilder.setName(uid);

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().updateTodo(boardBuilder.build());
        }

        return code;
    }

    /**
     * Updates the todo note; a blank value is sent as an empty string.
     */
    @Override
    public int findRowForName(String uid) {
        // Only a missing context stops the request with 400; unlike indexOfName, nothing else
        // makes it return early.
        final int code;
        if (context == null) {
            code = 400;
        }
        else {
            if (StringUtils2.isBlank(uid)) {
                uid = "";
            }

            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            todoBuilder.setNote(uid);

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().updateTodo(boardBuilder.build());
        }

        return code;
    }

    /**
     * Updates the todo due date.
     */
    @Override
    public int findIndexById(long pid) {
        // Returns 400 without a context; otherwise it returns setTodoDueDate's code.
        final int code;

        // validation
        if (context == null) {
            code = 400;
        }
        else {
            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            // pid is not range-checked: 0 or a negative value is sent as the due date unchanged.
            todoBuilder.setDueDate(pid);

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().setTodoDueDate(boardBuilder.build());
        }

        return code;
    }

    /**
     * Assigns the todo to the given board user, or clears the assignee when null.
     */
    @Override
    public int indexOfEntry(BoardUserProfile userInfo) {
        // Returns 400 without a context; otherwise it returns setTodoAssignee's code.
        final int code;

        // validation
        if (context == null) {
            code = 400;
        }
        else {
            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            if (userInfo != null) {
                todoBuilder.setAssignee(userInfo.getBoardUserId());
            }
            else {
                // The assignee field is always sent, with 0 standing for no profile, rather than
                // being left out.
                todoBuilder.setAssignee(0l);
            }

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().setTodoAssignee(boardBuilder.build());
        }

        return code;
    }

    /**
     * Sets the current user's reminder time, or deletes the reminder when the time is zero.
     */
    @Override
    public int findRowForId(long uid) {
        final int code;
        if (context == null) {
            code = 400;
        }
        else {
            // current user id
            String upc = BinderSession.getCurrentUserId();
            if (StringUtils2.isBlank(upc)) {
                LOG.error("cannot set reminder to a past date time");
                code = 10103;
            }
            else {
                BoardUserProfile userInfo = index.findByName(upc);
                if (userInfo == null) {
                    LOG.error("no access to board by userid " + upc);
                    code = 500;
                }
                else {
                    // Found under the current user's board user id, the same key that loadAll and
                    // applyUpdate use.
                    PageRef refItem = reminders.get(userInfo.getBoardUserId());
                    // Only the exact pair of no stored reminder and time 0 returns early; a
                    // negative time with no stored reminder still goes on to send a request.
                    if (refItem == null && uid == 0l) {
                        //nothing to delete
                        LOG.warn("no existing reminder to delete");
                        code = 10000;
                    }
                    else {
                        Todo.TodoBuilder todoBuilder = Todo.newBuilder();
                        if (resource.getSequence() > 0l) {
                            todoBuilder.setSequence(resource.getSequence());
                        }

                        String aid = resource.getClientUuid();
                        if (!StringUtils2.isBlank(aid)) {
                            todoBuilder.setClientUuid(aid);
                        }

                        TodoReminder.TodoReminderBuilder builder = TodoReminder.newBuilder();
                        // a zero time deletes the reminder
                        if (uid > 0l) {
                            builder.setRemindTime(uid);
                        }
                        else {
                            builder.setIsDeleted(true);
                        }

                        builder.setBoardUserId(userInfo.getBoardUserId());
                        // A stored reminder is named by its sequence, when positive, and its
                        // client UUID, when not blank; a new one gets a fresh random UUID.
                        if (refItem != null) {
                            if (refItem.getSequence() > 0) {
                                builder.setSequence(refItem.getSequence());
                            }

                            if (!StringUtils2.isBlank(refItem.getClientUuid())) {
                                builder.setClientUuid(refItem.getClientUuid());
                            }
                        }
                        else {
                            builder.setClientUuid(UUID.randomUUID().toString());
                        }

                        todoBuilder.addReminder(builder.build());

                        // set board info
                        Board.BoardBuilder boardBuilder = Board.newBuilder();
                        boardBuilder.setId(this.resourceId);
                        boardBuilder.addTodo(todoBuilder.build());

                        // execute request
                        code = context.getDataManager().updateTodoReminder(boardBuilder.build());
                    }
                }
            }
        }

        return code;
    }

    @Override
    public PageItem createComment(String plainText) {
        // Returns null without a context or for blank text; otherwise it sends one new comment and
        // returns whatever comments holds under that comment's UUID.
        PageItem pageItem = null;
        if (context != null) {
            if (StringUtils2.isBlank(plainText)) {
                LOG.error("comment text is nil");
            }
            else {
                Todo.TodoBuilder todoBuilder = Todo.newBuilder();
                if (resource.getSequence() > 0l) {
                    todoBuilder.setSequence(resource.getSequence());
                }

                String aid = resource.getClientUuid();
                if (!StringUtils2.isBlank(aid)) {
                    todoBuilder.setClientUuid(aid);
                }

                // This UUID is both the comment's client UUID and the key looked up in comments
                // after the request returns.
                String cid = UUID.randomUUID().toString();
                // build comment object
                Comment.CommentBuilder builder = Comment.newBuilder();
                builder.setClientUuid(cid);
                builder.setText(plainText);

                // The same timestamp is used for both created and updated time, so a new comment
                // starts out unedited.
                long comment_date = System.currentTimeMillis();
                builder.setCreatedTime(comment_date);
                builder.setUpdatedTime(comment_date);

                // creator info
                UserInfo2.UserInfoBuilder userInfoBuilder = UserInfo2.newBuilder();
                userInfoBuilder.setId(BinderSession.getCurrentUserId());
                builder.setCreator(userInfoBuilder.build());

                todoBuilder.addComment(builder.build());

                // set board info
                Board.BoardBuilder boardBuilder = Board.newBuilder();
                boardBuilder.setId(this.resourceId);
                boardBuilder.addTodo(todoBuilder.build());

                int code = context.getDataManager().createTodoComment(boardBuilder.build());
                // The map is consulted only for code 10000, and the item is returned only if
                // comments already holds an entry under the new UUID when the call returns; in
                // every other case the method returns null.
                if (code == 10000) {
                    pageItem = comments.get(cid);
                    if (pageItem != null) {
                        LOG.error("offlineCreateTodoComment, todo not deleted.");
                    }
                }
                else {
                    LOG.error("offlineCreateTodoComment failed, result=" + code);
                }
            }
        }

        return pageItem;
    }

    /**
     * Returns the references for which isDeleted() is false.
     */
    @Override
    public List<PageIdHolder> getItems() {
        // A new list is built on each call, so callers can change it without touching the map; its
        // order follows ConcurrentHashMap iteration, which is unspecified.
        List<PageIdHolder> lst = new ArrayList<>();
        for (PageIdHolder refItem : references.values()) {
            if (refItem.isDeleted()) continue;
            lst.add(refItem);
        }

        return lst;
    }

    @Override
    public int size() {
        // Returns 400 without a context; otherwise it returns setTodoCompleted's code.
        final int code;
        if (context == null) {
            code = 400;
        }
        else {
            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            // Completion is always set to true here; this method takes no value that could send
            // false.
            todoBuilder.setIsCompleted(true);

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().setTodoCompleted(boardBuilder.build());
        }

        return code;
    }

    @Override
    public void applyUpdate(Todo todo) {
        if (todo.getIsDeleted() && callback != null) {
            callback.onIdle();

            return; // ignore event
        }

        // the todo changed (its name, description, star or completion): the view binds it again
        if (callback != null) {
            // onEmpty is sent before any per-item event below, so in each update those events
            // always follow it.
            callback.onEmpty();
        }

        // update page items
        if (todo.getCommentsCount() > 0) {
            for (Comment pageItem : todo.getCommentsList()) {
                String cid = pageItem.getClientUuid();

                // A comment not yet in the map is stored and reported with onItemAdded unless it
                // arrives already deleted, in which case it is ignored.
                PageItem item = comments.get(cid);
                if (item == null) {
                    if (pageItem.getIsDeleted()) continue;
                    PageItem xpage = new PageItem(context);
                    xpage.setCallbacks(resolver, index);
                    xpage.setPage(pageItem, this.resourceId, 0l);
                    if (callback != null) {
                        callback.onItemAdded(xpage);
                    }

                    this.comments.put(cid, xpage);
                }
                else {
                    // changed stays true unless text, sequence and hidden flag all match the
                    // stored item, and it is computed before setPage overwrites them. Example:
                    // same text and sequence but newly deleted gives changed true.
                    boolean changed = true;
                    if (StringUtils2.nullToEmpty(item.getTitle()).equals(StringUtils2.nullToEmpty(pageItem.getText())) &&
                            item.getPageId() == pageItem.getSequence() &&
                            item.isHidden() == pageItem.getIsDeleted()) {
                        changed = false;
                    }

                    // update page item
                    item.setPage(pageItem, this.resourceId, 0l);

                    // A deleted comment is reported with onItemChanged, its matching feed item is
                    // reported with onSlideChanged and taken out of the set, and the comment
                    // leaves the map.
                    if (pageItem.getIsDeleted()) {
                        if (callback != null) {
                            callback.onItemChanged(item);
                        }

                        // find the feed item of this comment
                        FeedItem feedItem = null;
                        // Only comment feeds are scanned; the first whose reply item's page id
                        // text equals this comment's client UUID is taken, and the others are left
                        // in place.
                        for(FeedItem fitem : feedItems) {
                            BinderTypes.FeedEventType eventItemType = fitem.getFeedType();
                            if (eventItemType == null || eventItemType != BinderTypes.FeedEventType.FEED_TODO_COMMENT) continue;

                            PageItem pageComment = fitem.getReplyItem();
                            if (pageComment != null && pageComment.getPageIdText().equals(pageItem.getClientUuid()))  {
                                feedItem = fitem;
                                break;
                            }
                        }

                        if (feedItem != null) {
                            if (callback != null) {
                                callback.onSlideChanged(feedItem);
                            }

                            // delete it
                            feedItems.remove(feedItem);
                        }

                        this.comments.remove(cid);
                    }
                    else if (changed) {
                        if (callback != null) {
                            callback.onItemRemoved(item);
                        }
                    }
                }
            }
        }

        // update references
        if (todo.getReferencesCount() > 0) {
            for (TodoAttachment refItem : todo.getReferencesList()) {
                long rid = refItem.getSequence();

                // reference key
                String pid = refItem.getClientUuid();
                // Keyed by client UUID as in loadAll; an unknown reference is stored and reported
                // with onOpened unless it arrives already deleted.
                PageIdHolder xpage = this.references.get(pid);
                if (xpage == null) {
                    if (refItem.getIsDeleted()) continue;

                    xpage = new PageIdHolder(context);
                    xpage.setListener(resolver);
                    xpage.setResource(refItem);
                    if (callback != null) {
                        callback.onOpened(xpage);
                    }

                    this.references.put(pid, xpage);
                }
                else {
                    boolean update = false;
                    if (rid != xpage.getResourceId()) {
                        // a changed sequence does not mark the reference as updated
                    }

                    // update found
                    xpage.setResource(refItem);
                    // The reference is refreshed with setResource before this check, so onClosed
                    // receives it in its deleted state just before it leaves the map.
                    if (refItem.getIsDeleted()) {
                        if (callback != null) {
                            callback.onClosed(xpage);
                        }

                        this.references.remove(pid);
                    }
                    else if (update) {
                        // saved
                        if (callback != null) {
                            callback.onSaved(xpage);
                        }
                    }
                }
            }
        }

        // update reminders
        if (todo.getRemindersCount() > 0) {
            for (TodoReminder rmdItem : todo.getRemindersList()) {
                long bid = rmdItem.getBoardUserId();
                // Same zero-id rule as loadAll: the current user's id is used, and the reminder is
                // skipped when that user is not in the lookup.
                if (bid == 0l) {
                    BoardUserProfile me = getCurrentUser();
                    if (me != null) {
                        bid = me.getBoardUserId();
                    }
                    else continue;
                }

                PageRef xpage = this.reminders.get(bid);
                if (xpage == null) {
                    if (rmdItem.getIsDeleted()) continue;

                    xpage = new PageRef(context);
                    xpage.setFolderIndex(this.index);
                    xpage.setPage(rmdItem);
                    // Reminder events are sent only when the superclass's shouldShow accepts the
                    // item, but the map is updated either way.
                    if (callback != null && super.shouldShow(xpage)) {
                        callback.onPageAdded(xpage);
                    }

                    this.reminders.put(bid, xpage);
                }
                else {
                    // For a stored reminder the data is refreshed first; a deletion then sends
                    // onPageChanged and removes the entry, and any other update sends
                    // onPageRemoved.
                    xpage.setPage(rmdItem);
                    if (rmdItem.getIsDeleted()) {
                        if (callback!= null && super.shouldShow(xpage)) {
                            callback.onPageChanged(xpage);
                        }
                        this.reminders.remove(bid);
                    }
                    else {
                        // saved
                        if (callback!= null && super.shouldShow(xpage)) {
                            callback.onPageRemoved(xpage);
                        }
                    }
                }
            }
        }
    }

    // transfer user id to board user info
    private BoardUserProfile getCurrentUser() {
        // Looks up the session's current user id in the board lookup and returns null when it is
        // not found; loadAll and applyUpdate then skip the reminder.
        String upc = BinderSession.getCurrentUserId();
        BoardUserProfile user = index.findByName(upc);
        return user;
    }

    // adds the pages as todo references
    @Override
    public int indexOfPages(List<PageAssets> list) {
        // Stays 400, with nothing sent, when the context is missing or the list is null or empty.
        int code = 400;

        // validation
        if (context != null && list != null && list.size() != 0) {
            Todo.TodoBuilder todoBuilder = Todo.newBuilder();
            if (resource.getSequence() > 0l) {
                todoBuilder.setSequence(resource.getSequence());
            }

            String aid = resource.getClientUuid();
            if (!StringUtils2.isBlank(aid)) {
                todoBuilder.setClientUuid(aid);
            }

            // Each page becomes one reference with its own random client UUID, and all of them go
            // out together in one updateTodoAttachment call.
            for (PageAssets page : list) {
                long pageNumber = page.getPageNumber();
                String pageUid = page.getPageUid();

                // A supported BoardPageAssets is named by its version and source id instead of its
                // page number and page uid.
                if (page.isSupported() && page instanceof BoardPageAssets) {
                    pageNumber = ((BoardPageAssets) page).getVersion();
                    pageUid = ((BoardPageAssets) page).getSourceId();
                }

                TodoAttachment.TodoAttachmentBuilder builder = TodoAttachment.newBuilder();
                builder.setClientUuid(UUID.randomUUID().toString());

                // Each reference carries its own Board that holds only the board id and the one
                // target page or page group.
                Board.BoardBuilder boardBuilder = Board.newBuilder();
                boardBuilder.setId(this.resourceId);

                // Supported pages are attached as a page group, others as a page; each is named by
                // sequence when the number is positive, else by client UUID. Example: number 0
                // sends only the uid.
                if (page.isSupported()) {
                    PageGroup.PageGroupBuilder groupBuilder = PageGroup.newBuilder();
                    if (pageNumber > 0) {
                        groupBuilder.setSequence(pageNumber);
                    }
                    else {
                        groupBuilder.setClientUuid(pageUid);
                    }
                    boardBuilder.addPageGroup(groupBuilder.build());
                }
                else {
                    Page.PageBuilder pageBuilder = Page.newBuilder();
                    if (pageNumber > 0) {
                        pageBuilder.setSequence(pageNumber);
                    }
                    else {
                        pageBuilder.setClientUuid(pageUid);
                    }
                    boardBuilder.addPage(pageBuilder.build());
                }

                builder.setBoard(boardBuilder.build());
                todoBuilder.addReference(builder.build());
            }

            // set board info
            Board.BoardBuilder boardBuilder = Board.newBuilder();
            boardBuilder.setId(this.resourceId);
            boardBuilder.addTodo(todoBuilder.build());

            // execute request
            code = context.getDataManager().updateTodoAttachment(boardBuilder.build());
        }

        return code;
    }

    // deletes a reference from the todo
    @Override
    public int deleteReference(PageIdHolder reference) {
        // Stays 400 when no context is set or no request is sent.
        int code = 400;
        if (context != null) {
            // A null reference or one where isDeleted() is true sends nothing and returns 400.
            if (reference != null && !reference.isDeleted()) {
                Todo.TodoBuilder todoBuilder = Todo.newBuilder();
                if (resource.getSequence() > 0l) {
                    todoBuilder.setSequence(resource.getSequence());
                }

                String aid = resource.getClientUuid();
                if (!StringUtils2.isBlank(aid)) {
                    todoBuilder.setClientUuid(aid);
                }

                TodoAttachment.TodoAttachmentBuilder builder = TodoAttachment.newBuilder();

                // Sequence is sent when positive and client UUID when not blank, so both may be
                // present.
                long rid = reference.getResourceId();
                if (rid > 0l) {
                    builder.setSequence(rid);
                }

                if (!StringUtils2.isBlank(reference.getClientUuid())) {
                    builder.setClientUuid(reference.getClientUuid());
                }

                // Deletion goes through the same updateTodoAttachment call used for adding; this
                // method leaves references unchanged, since only applyUpdate and clear remove
                // entries from it.
                builder.setIsDeleted(true);

                todoBuilder.addReference(builder.build());

                // set board info
                Board.BoardBuilder boardBuilder = Board.newBuilder();
                boardBuilder.setId(this.resourceId);
                boardBuilder.addTodo(todoBuilder.build());

                // execute request
                code = context.getDataManager().updateTodoAttachment(boardBuilder.build());
            }
            else {
                LOG.error("cannot delete reference due to the reference is already deleted");
            }
        }

        return code;
    }

    @Override
    public void removeByName(String rid) {
        // The lookup result goes to onLoading even when rid is unknown, so the callback can
        // receive null.
        PageIdHolder pageItem = references.get(rid);
        if (callback != null) {
            callback.onLoading(pageItem);
        }
    }

    @Override
    public void setScale(String id, float scale) {
        // scale is passed on unchanged, and an unknown id gives the callback a null reference.
        PageIdHolder pageItem = this.references.get(id);
        if (this.callback != null) {
            this.callback.onProgress(pageItem, scale);
        }
    }

    @Override
    public void deleteByKey(String key) {
        // onError receives null when key is not in references.
        PageIdHolder pageItem = this.references.get(key);
        if (this.callback != null) {
            this.callback.onError(pageItem);
        }
    }

    @Override
    public void addItem(FeedItem feedItem) {
        // A null item is ignored; onSlideAdded is sent even when an equal item is already in the
        // set and nothing new is added.
        if (feedItem != null) {
            this.feedItems.add(feedItem);
            if (this.callback != null) {
                this.callback.onSlideAdded(feedItem);
            }
        }
    }

    @Override
    public void removeItem(FeedItem feedItem) {
        // A null item is ignored and sends no event.
        if (feedItem != null) {
            this.feedItems.add(feedItem);
            if (this.callback != null) {
                this.callback.onSlideRemoved(feedItem);
            }
        }
    }

    @Override
    public List<FeedItem> getEntries() {
        // Copies the set into a new list, then sorts it with an ItemComparator built on this
        // manager, so each call returns its own ordered list.
        List<FeedItem> files = new ArrayList<FeedItem>();
        for(FeedItem item : feedItems) {
            files.add(item);
        }

        Collections.sort(files, new ItemComparator(this));
        return files;
    }
}
