package com.belrazo.binder.board;
import android.net.Uri;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.protocol.Messages;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BoardCache extends BoardBase2
{
    private static final TagLogger log = TagLogger.forClass(BoardCache.class);
    protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();

    private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid =
            new ConcurrentHashMap<String, AbstractSessionController>();

    private ConcurrentHashMap<String, ResourceItem> tasks = new ConcurrentHashMap<String, ResourceItem>();

    protected ConcurrentHashMap<Long, FeedItem> feedItemsById = new ConcurrentHashMap<Long, FeedItem>();

    protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByKey =
            new ConcurrentHashMap<String, List<FeedItem>>();

    private boolean active = false;

    /**
     * Returns 400 when the request URL, page id or context is missing. Otherwise it returns
     * whatever the convert manager returns.
     */
    public int convertPage(String requestUrl, String fPageID, PageAssets page, Object tag) {
        if (StringUtils2.isBlank(requestUrl) || StringUtils2.isBlank(fPageID) || context == null) {
            return 400;
        }

        String url = null;

        String pagend = null;
        int errorCode = 0;
        String token = null;

        if (page != null) {
            pagend = page.getPage().getPageNumber();

            errorCode = updatePagesOffline(page.getPageUid());
            if (errorCode > 0) {
                token = String.valueOf(getPageSequence(errorCode - 1));
            }
        } else {
            // With no page given, the start token comes from nextPageNumber and no end parameter
            // is added.
            token = nextPageNumber();
        }

        // Builds one of four query strings, depending on which of the start token and end page are
        // present. The page id is URI-encoded, but the token and end page are appended as they
        // are.
        if (null != token && null != pagend) {
            url =
                    "/board/" + boardId + "/" + Uri.encode(fPageID) + "?type=original&pagestart="
                            + token + "&pagend=" + pagend;
        } else if (null != token) {
            url =
                    "/board/" + boardId + "/" + Uri.encode(fPageID) + "?type=original&pagestart="
                            + token;
        } else if (null != pagend) {
            url =
                    "/board/" + boardId + "/" + Uri.encode(fPageID) + "?type=original&pageend="
                            + pagend;
        } else {
            url = "/board/" + boardId + "/" + Uri.encode(fPageID) + "?type=original";
        }

        // The "type" entry lets the convert callback tell this request apart from other requests
        // that use the same callback. "tag" is handed back to the caller unchanged.
        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("type", "ServerConvert");
        mapping.put("tag", tag);

        return context.getConvertManager().convert(url, requestUrl, this, mapping);
    }

    @Override
    public void setSyncing(boolean syncing) {
        context.getSyncManager().setSyncing(syncing, boardObject);
    }

    @Override
    public int postItem(String fEventID, String fCommentID, long fileServerId, BoardItem item) {
        if (item == null) {
            return 500;
        }
        return sendItem(fEventID, fCommentID, fileServerId, item.getBoardId());
    }

    /**
     * Each call gets a new client UUID, so a repeated call is a separate comment on the server. A
     * non-blank comment id turns the request into an update of that comment instead of a create.
     */
    public int sendItem(String fEventID, String fCommentID, long fileServerId, String toBoardId) {
        String current = UUID.randomUUID().toString();

        Messages.UserInfo2.UserInfoBuilder user = Messages.UserInfo2.newBuilder();
        user.setId(context.getAccount().getUserId());

        Messages.Comment.CommentBuilder comment = Messages.Comment.newBuilder();
        comment.setClientUuid(current);
        comment.setCreator(user.build());

        if (!StringUtils2.isBlank(fEventID)) {
            comment.setEventId(fEventID);
        }

        if (!StringUtils2.isBlank(fCommentID)) {
            comment.setCommentId(fCommentID);
        }

        // Only positive file server ids are attached. Zero or a negative value means no file.
        if (fileServerId > 0) {
            comment.setFileServerId(fileServerId);
        }

        comment.setCreatedTime(System.currentTimeMillis());

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(toBoardId);
        board.addComment(comment.build());

        if (!StringUtils2.isBlank(fCommentID)) {
            return context.getBoardRequests().updateComment(board.build(), isStored());
        } else {
            return context.getBoardRequests().createComment(board.build(), isStored());
        }
    }

    @Override
    public boolean hasBinder(long fileSvrID) {
        return hasFile(fileSvrID);
    }

    @Override
    public BoardUserProfile getPageInfoList(FeedItem item) {
        if (item == null || item.getFeed() == null || boardObject == null) {
            return null;
        }

        Messages.Board board = item.getFeed().getBoard();
        if (board == null || board.getPagesCount() <= 0) {
            return null;
        }

        // The creator is taken from the first page of the feed's board only. The creator is then
        // looked up among this board's users, so it returns null if that creator is not a member.
        long uid = board.getPages(0).getCreatorId();
        Messages.BoardUser bu =
                SyncMerger.findByLongKey(boardObject.getBoard().getUsersList(), uid);
        if (bu != null) {
            BoardUserProfile user = new BoardUserProfile(context);
            user.setUrlResolver(this, item);
            user.setBoardUser(bu, boardObject.getBoard().getId());
            return user;
        }
        return null;
    }

    @Override
    public BoardUserProfile getPage(FeedItem item, long pageId) {
        if (item == null || item.getFeed() == null || boardObject == null || pageId <= 0) {
            return null;
        }

        Messages.Board board = item.getFeed().getBoard();
        if (board == null || board.getPagesCount() <= 0) {
            return null;
        }

        Messages.BoardUser bu =
                SyncMerger.findByLongKey(boardObject.getBoard().getUsersList(), pageId);
        if (bu != null) {
            BoardUserProfile user = new BoardUserProfile(context);
            user.setUrlResolver(this, item);
            user.setBoardUser(bu, boardObject.getBoard().getId());
            return user;
        }
        return null;
    }

    @Override
    public ResourceItem getMember(long pTaskResourceId, String taskFileServerId) {
        ResourceItem member = null;
        if (boardObject == null || boardObject.getBoard() == null) {
            return null;
        }

        if (pTaskResourceId == 0) {
            Messages.Todo task =
                    SyncMerger.findByClientUuid(boardObject.getBoard().getTodosList(),
                            taskFileServerId);
            if (task != null) {
                member = tasks.get(taskFileServerId);
                if (member == null) {
                    member = new ResourceItem(context);
                    member.bindWithIndex(this, this, boardId);
                    member.setResource(task);
                }
            }
        } else {
            Messages.Todo task =
                    SyncMerger.findByLongKeyOrScan(boardObject.getBoard()
                            .getTodosList(), pTaskResourceId);
            if (task != null) {
                if (StringUtils2.isBlank(task.getClientUuid())) {
                    return member;
                }

                String key = task.getClientUuid();
                member = tasks.get(key);
                if (member == null) {
                    member = new ResourceItem(context);
                    member.bindWithIndex(this, this, boardId);
                    member.setResource(task);
                }
            }
        }

        return member;
    }

    @Override
    public PageItem getPageSummary(FeedItem item) {
        PageItem pageItem = null;
        if (item == null || item.getFeed() == null || !item.getFeed().hasBoard()
                || item.getFeed().getBoard().getTodosCount() == 0) {
            return pageItem;
        }

        if (boardObject == null || boardObject.getBoard() == null) {
            return pageItem;
        }

        if (item.getFeedType() == Feed.Type.FEED_TODO_COMMENT) {
            Messages.Todo pTaskResource = item.getFeed().getBoard().getTodos(0);
            if (pTaskResource.getCommentsCount() == 0) {
                return pageItem;
            }

            Messages.Comment comment = pTaskResource.getComments(0);

            boolean localTask = pTaskResource.getSequence() == 0;
            if (localTask) {
                String pTaskResourceFileId =
                        pTaskResource.getClientUuid();

                Messages.Todo task =
                        SyncMerger.findByClientUuid(boardObject.getBoard().getTodosList(),
                                pTaskResourceFileId);
                if (task != null) {
                    String id = comment.getClientUuid();
                    Messages.Comment matched = findCommentByKey(task.getCommentsList(), id);
                    if (matched != null) {
                        pageItem = new PageItem(context);
                        pageItem.setCallbacks(this, this);
                        pageItem.setPage(matched, getBoardId2(), 0);
                    }
                }
            } else {
                long pTaskResourceId =
                        pTaskResource.getSequence();
                Messages.Todo task =
                        SyncMerger.findByLongKeyOrScan(boardObject.getBoard()
                                .getTodosList(), pTaskResourceId);

                if (task != null) {
                    long ltsId = comment.getSequence();
                    Messages.Comment matched = findCommentById(task.getCommentsList(), ltsId);
                    if (matched != null) {
                        pageItem = new PageItem(context);
                        pageItem.setCallbacks(this, this);
                        pageItem.setPage(matched, getBoardId2(), pTaskResourceId);
                    }
                }
            }
        }
        return pageItem;
    }

    @Override
    public String getSessionKey() {
        return boardId;
    }

    @Override
    public int shareResource(BoardResource resource) {
        if (context == null || StringUtils2.isBlank(boardId) || resource == null) {
            return 400;
        }

        if (resource.getResource() == null) {
            return 500;
        }

        long resourceId = resource.getResourceId();
        if (resourceId == 0) {
            log.error("public view url not supported in offline mode");
            return 500;
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);

        Messages.Resource.ResourceBuilder br = Messages.Resource.newBuilder();
        br.setSequence(resourceId);
        board.addResource(br.build());

        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("type", "CBoardResource");
        mapping.put("tag", resource);

        return context.getBoardRequests().requestPublicViewUrl(board.build(), this, mapping);
    }

    /**
     * Uses only the first invitation's token. It returns an empty string, never null, when there
     * is no board, no invitation or no token.
     */
    public String getPublicUrl() {
        String ret = "";
        if (boardObject == null || boardObject.getBoard() == null) {
            return ret;
        }

        if (boardObject.getBoard().getInvitationsCount() > 0) {
            String token = boardObject.getBoard().getInvitations(0).getInfo().getToken();
            if (token != null && token.length() > 0) {
                ret = SDKConstant.BOARD_DOMAIN_URL + "/" + token;
            }
        }

        return ret;
    }

    @Override
    public List<ResourceItem> getSyncedTodos() {
        List<ResourceItem> tasks = new ArrayList<ResourceItem>();
        synchronized (this.rankedItems) {
            for (RankedSourceItem ri : this.rankedItems) {
                String key = ri.getClientUuid();
                ResourceItem task = this.tasks.get(key);
                if (task != null && !task.isPinned() && !task.isReadOnly()) {
                    tasks.add(task);
                }
            }
            return tasks;
        }

    }

    @Override
    public List<ResourceItem> getPendingTodos() {
        List<ResourceItem> pendings = new ArrayList<ResourceItem>();
        for (ResourceItem task : this.tasks.values()) {
            if (task != null && !task.isPinned() && task.isReadOnly()) {
                pendings.add(task);
            }
        }
        return pendings;
    }

    @Override
    public ResourceItem findTodo(String name) {
        return createOfflineTodo(name, (String) null);
    }

    /**
     * Returns the cached ResourceItem only when the offline create reports 10000 and the new UUID
     * is already in the tasks map. Otherwise it returns null.
     */
    public ResourceItem createOfflineTodo(String name, String path) {
        if (context == null || StringUtils2.isBlank(name)) {
            return null;
        }

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();

        String uuid = UUID.randomUUID().toString();
        t.setClientUuid(uuid);
        t.setName(name);

        long now = System.currentTimeMillis();
        t.setCreatedTime(now);
        t.setUpdatedTime(now);

        if (!StringUtils2.isBlank(path)) {
            t.setPathName(path);
        }

        BoardUserProfile user = findFolder();
        if (user != null) {
            t.setAssignee(user.getBoardUserId());
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        int ret = context.getBoardRequests().offlineCreateTodo(board.build());
        if (ret == 10000) {
            // find the task
            ResourceItem task = tasks.get(uuid);
            if (task == null) {
                log.error("offlineCreateBoardTodo, todo not created.");
                return null;
            }
            return task;
        } else {
            log.error("offlineCreateBoardTodo failed, result=" + ret);
        }

        return null;
    }

    @Override
    public int deleteTodo(ResourceItem pTaskResource) {
        if (context == null || pTaskResource == null) {
            return 406;
        }

        String key = pTaskResource.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        if (pTaskResource.getCreatedTime() > 0) {
            t.setSequence(pTaskResource.getCreatedTime());
        }
        t.setClientUuid(key);
        t.setDeleted(true);

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        int ret = context.getBoardRequests().offlineDeleteTodo(board.build());
        if (ret == 10000) {
            // find the task
            ResourceItem task = tasks.get(key);
            if (task != null) {
                log.error("offlineDeleteBoardTodo, todo not deleted.");
                return 500;
            }
        } else {
            log.error("offlineDeleteBoardTodo failed, result=" + ret);
        }

        return 500;
    }

    @Override
    public AbstractSessionController openTodoView(ResourceItem pTaskResource, ViewCallback callback) {
        if (context == null || pTaskResource == null) {
            return null;
        }

        String fileId = pTaskResource.getVersionId();
        if (fileId == null) {
            return null;
        }

        AbstractSessionController ctrl = feedsByUuid.get(fileId);
        if (ctrl != null) {
            ctrl.clear();
            feedsByUuid.remove(ctrl);
        }

        ResourceItem r = tasks.get(fileId);
        if (r == null) {
            return null;
        }

        // convert resource to todo
        ctrl = new TodoManager(context);
        List<FeedItem> items = feedItemsByKey.get(fileId);
        ctrl.applyRosterUpdate(callback, this, this, boardId, items);
        ctrl.mergeResource(r.getResource(), true);

        feedsByUuid.put(fileId, ctrl);
        return ctrl;
    }

    @Override
    public void closeTodoView(ResourceItem todo) {
        if (context == null || todo == null) {
            return;
        }

        String id = todo.getVersionId();
        if (id == null) {
            return;
        }

        AbstractSessionController ctrl = feedsByUuid.get(id);
        if (ctrl != null) {
            ctrl.clear();
            feedsByUuid.remove(id);
        }
    }

    @Override
    public int setTodoCompleted(ResourceItem todo, boolean completed) {
        if (context == null || todo == null) {
            return 406;
        }

        String key = todo.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        t.setClientUuid(key);
        if (todo.getCreatedTime() > 0) {
            t.setSequence(todo.getCreatedTime());
        }
        t.setCompleted(completed);
        if (completed) {
            synchronized (rankedItems) {
                if (rankedItems.size() > 0) {
                    // head
                    RankedSourceItem head = rankedItems.get(0);
                    ResourceItem rr = tasks.get(head.getClientUuid());
                    t.setOrder(String.valueOf(rr.getScore() - 100.0f));
                }
            }
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        return context.getBoardRequests().updateTodos(board.build());
    }

    @Override
    public int setTodoHidden(ResourceItem todo, boolean hidden) {
        if (context == null || todo == null) {
            return 406;
        }

        String key = todo.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        t.setClientUuid(key);
        if (todo.getCreatedTime() > 0) {
            t.setSequence(todo.getCreatedTime());
        }
        t.setHidden(hidden);

        // isBig marks a folder being shown again. Such a folder also needs a new order at the
        // head, so the same message is sent twice: once to change visibility and once to update
        // the order.
        boolean isBig = false;
        if (!hidden && todo.isFolder()) {
            synchronized (rankedItems) {
                if (rankedItems.size() > 0) {
                    // head
                    RankedSourceItem head = rankedItems.get(0);
                    ResourceItem rr = tasks.get(head.getClientUuid());
                    t.setOrder(String.valueOf(rr.getScore() - 100.0f));
                    isBig = true;
                }
            }
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        Messages.Board msg = board.build();
        int ret = context.getBoardRequests().updateTodoVisibility(msg);
        if (isBig) {
            return context.getBoardRequests().updateTodos(msg);
        } else {
            // When there is no reorder, the visibility result is returned. Otherwise the order
            // update's result is returned.
            return ret;
        }
    }

    @Override
    public ResourceItem findTodoById(long todoId) {
        ResourceItem pTaskResource = null;

        for (ResourceItem item : tasks.values()) {
            if (item != null && !item.isPinned() && item.getCreatedTime() == todoId) {
                pTaskResource = item;
                break;
            }
        }

        return pTaskResource;
    }

    @Override
    public int createTodo(ResourceItem pTaskResource, BoardItem boardItem) {
        if (pTaskResource == null || boardItem == null || context == null) {
            return 500;
        }

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();

        String uuid = UUID.randomUUID().toString();
        t.setClientUuid(uuid);
        t.setName(pTaskResource.getName());
        long now = System.currentTimeMillis();
        t.setCreatedTime(now);
        t.setUpdatedTime(now);

        String path = pTaskResource.getPathName();
        if (!StringUtils2.isBlank(path)) {
            t.setPathName(path);
        }

        BoardUserProfile member = boardItem.getCurrentUserMember();
        if (member != null) {
            t.setAssignee(member.getBoardUserId());
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardItem.getBoardId());
        board.addTodo(t.build());

        return context.getBoardRequests().createTodo(board.build(), this, "CREATEBOARDTODO");
    }

    @Override
    public int moveTodo(ResourceItem pTaskResource, ResourceItem pNewTaskResource) {
        // Check
        if (pTaskResource == null || StringUtils2.isBlank(pTaskResource.getVersionId())
                || pTaskResource.isPinned()) {
            // already pined to top.
            log.error("invalid todo to be moved");
            return 500;
        }
        if (pNewTaskResource != null
                && pNewTaskResource.getVersionId().equals(pTaskResource.getVersionId())) {
            log.error("move todo before itself is invalid operation");
            return 500;
        }

        //
        // analyze
        //

        RankedSourceItem last = null;
        int itemCount = 0;

        // Only the count and the last item are taken under the lock, and the plan below is built
        // from them. The list may change before the update reaches the server.
        synchronized (rankedItems) {
            itemCount = rankedItems.size();
            if (itemCount > 0) {
                last = rankedItems.get(itemCount - 1);
            }
        }

        if (itemCount == 0 || last == null) {
            log.error("no todos in this board.");
            return 500;
        }

        String pTaskResourceFileId = pTaskResource.getVersionId();
        long lTaskId = pTaskResource.getCreatedTime();

        List<Messages.Todo.TodoBuilder> ret = new ArrayList<Messages.Todo.TodoBuilder>();
        Messages.Board.BoardBuilder msg = Messages.Board.newBuilder();
        msg.setBoardId(boardId);

        float lastRank = last.getRank();

        float rank1;
        float rank2;
        float nrank;
        int pos;

        if (pNewTaskResource != null) {
            pos = getFeedCommentId(pNewTaskResource.getVersionId());
            if (pos == 0) {
                // insert to head
                nrank = pNewTaskResource.getScore() - 100.0f;
                Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                if (lTaskId > 0) {
                    t.setSequence(lTaskId);
                }
                t.setClientUuid(pTaskResourceFileId);
                t.setOrder(String.valueOf(nrank));
                ret.add(t);
            } else if (pos > 0) {
                // find the first larger one, then make sure if we need insert
                // before it or it is behind task 0.

                int prev = pos - 1;
                rank1 = getRankAt(prev);
                rank2 = pNewTaskResource.getScore();

                // new rank lies between the previous item and the target item
                nrank = rank2 - ((rank2 - rank1) / itemCount);
                if (rank2 == 0 || nrank >= rank2) {
                    // no room before the target: shift the target and everything after it
                    synchronized (rankedItems) {
                        int icount = rankedItems.size();
                        float next = nrank;

                        for (int i = pos; i < icount; i++) {
                            last = rankedItems.get(i);
                            Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                            if (last.getSequence() > 0) {
                                t.setSequence(last.getSequence());
                            }

                            next += 100.0f;
                            t.setClientUuid(last.getClientUuid());
                            if (last.getClientUuid().equals(pTaskResourceFileId)) {
                                t.setOrder(String.valueOf(nrank));
                            } else {
                                t.setOrder(String.valueOf(next));
                            }
                            ret.add(t);
                        }
                    }
                } else if (rank1 == 0 || nrank <= rank1) {
                    // keep pTaskResource rank
                    float next = nrank;
                    for (int i = prev; i >= 0; i--) {
                        // insert pTaskResource here
                        last = rankedItems.get(i);
                        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                        if (last.getSequence() > 0) {
                            t.setSequence(last.getSequence());
                        }

                        next -= 100.0f;
                        t.setClientUuid(last.getClientUuid());
                        if (last.getClientUuid().equals(pTaskResourceFileId)) {
                            t.setOrder(String.valueOf(nrank));
                        } else {
                            t.setOrder(String.valueOf(next));
                        }
                        ret.add(t);
                    }
                } else {
                    Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                    if (lTaskId > 0) {
                        t.setSequence(lTaskId);
                    }
                    t.setClientUuid(pTaskResourceFileId);
                    t.setOrder(String.valueOf(nrank));
                    ret.add(t);
                }

            }
        } else {
            // add at the end
            nrank = lastRank + 100.0f;

            Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
            if (lTaskId > 0) {
                t.setSequence(lTaskId);
            }
            t.setClientUuid(pTaskResourceFileId);
            t.setOrder(String.valueOf(nrank));
            ret.add(t);
        }

        // send it to server.
        for (Messages.Todo.TodoBuilder t : ret) {
            msg.addTodo(t.build());
        }

        return context.getBoardRequests().updateTodos(msg.build());
    }

    // re-order todo
    @Override
    public int reorderTodos(List<ResourceItem> tasks) {
        if (tasks == null || tasks.size() == 0) {
            return 404;
        }

        Messages.Board.BoardBuilder msg = Messages.Board.newBuilder();
        msg.setBoardId(boardId);

        float rank = 0;
        for (int i = 0; i < tasks.size(); i++) {
            ResourceItem task = tasks.get(i);
            if (task.isPinned() || task.isReadOnly()) {
                continue;
            }

            rank = i * 100.0f + 100.0f;
            Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
            if (task.getCreatedTime() > 0) {
                t.setSequence(task.getCreatedTime());
            }

            t.setClientUuid(task.getVersionId());
            t.setOrder(String.valueOf(rank));
            msg.addTodo(t.build());
        }

        return context.getBoardRequests().updateTodos(msg.build());
    }
}
