package com.belrazo.binder.board;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.cache.OfflineRequestQueue;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.AppContext;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.MemberRole;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.TodoAttachment;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;

public class BoardCache extends BoardBase2 {
    private static final TagLogger log = TagLogger.forClass(BoardCache.class);

    protected BoardListener listener = null;

    protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();

    private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<String, BoardBase>();

    private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid = new ConcurrentHashMap<String, AbstractSessionController>();

    protected ConcurrentHashMap<Long, BoardUserProfile> membersById = new ConcurrentHashMap<Long, BoardUserProfile>();

    private ConcurrentHashMap<String, HashMap<String, Object>> attributesByKey = new ConcurrentHashMap<String, HashMap<String, Object>>();

    protected ConcurrentHashMap<String, PageItem> comments = new ConcurrentHashMap<String, PageItem>();

    protected ConcurrentHashMap<String, FeedItem> feedItems = new ConcurrentHashMap<String, FeedItem>();

    protected ConcurrentHashMap<Long, FeedItem> feedItemsByCommentId = new ConcurrentHashMap<Long, FeedItem>();

    private boolean loaded = false;

    private String boardTitle = "";

    private String boardTitle2 = "";

    private boolean lastFlag = false;

    @Override
    public int getPageIndex(FeedItem item) {
        int index = 0;
        // Only the first page of the feed's board is used, so the check on a non-zero page count
        // guards the getPage(0) call below.
        if (item != null && item.getFeed() != null && item.getFeed().hasBoard()
                && item.getFeed().getBoard().getPageCount() != 0
                && boardObject != null && boardObject.getBoard() != null) {
            if (item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_COMMENT
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_UPDATE
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
                Page page = item.getFeed().getBoard().getPage(0);
                long pageId = page.getPageId();
                PageAssets assets = null;
                // A page id of 0 means the page has not been stored yet and can only be matched by
                // its uuid; otherwise the id is the lookup key.
                if (pageId == 0) {
                    String uuid = page.getPageUuid();
                    Page pg = findPageByKey(boardObject.getBoard().getPageList(), uuid);
                    if (pg != null) {
                        assets = new PageAssets(session);
                        assets.setCache(this);
                        assets.setPage(pg, boardId);
                        // The index returned is the number of hidden elements on the matched page;
                        // it stays 0 when the feed has no page, the type is not page related, or
                        // no page matches.
                        index = assets.countHiddenElements();
                    }
                } else {
                    Page pg = findPageById(boardObject.getBoard().getPageList(), pageId);
                    if (pg != null) {
                        assets = new PageAssets(session);
                        assets.setCache(this);
                        assets.setPage(pg, boardId);
                        index = assets.countHiddenElements();
                    }
                }
            }
        }
        return index;
    }

    public String sendRequest(String idOfWidget, String action, BinderListener listener, Object context) {
        return session.getHandler().sendRequest(idOfWidget, action, listener, context);
    }

    @Override
    public PageAssets findItem(long pageUid) {
        final PageAssets item = findById(pageUid);
        // Locked pages are hidden from callers, so a locked page looks the same as a missing one.
        return(item != null && item.isLocked()) ? null : item;
    }

    @Override
    public BoardPageAssets findGroup(long pageUid) {
        final BoardPageAssets group = findGroupById(pageUid);
        return(group != null && group.isLocked()) ? null : group;
    }

    public void notifyListener(final String topic, String action, FeedItem item) {
        if (listener != null) listener.onFeedItemNotified(topic, action, item);
    }

    @Override
    public void onRequestSent(OfflineRequest request, long total, long remain) {
        if (request.hasResponse()) {
            Board pending = request.getResponse().getBoard();
            // Progress is reported only for single-page requests, since total and remain describe
            // one upload and cannot be split across several pages.
            if (pending != null && pending.getPageCount() == 1) {
                PageAssets item = getPageByUuid(pending.getPage(0).getPageUuid());
                if (item != null && listener != null) {
                    listener.onPageProgress(item, total, remain);
                    // A page that belongs to a group also pushes the same progress to that group,
                    // so both views stay in step.
                    BoardBase group = groups.get(item.getPageUid());
                    if (group != null) group.handleItemRange(item, total, remain);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(OfflineRequest request, long total, long remain) {
        if (request.hasResponse()) {
            Board pending = request.getResponse().getBoard();
            if (pending != null) {
                if (pending.getResourceCount() == 1) {
                    String uri = pending.getResource(0).getResourceKey();
                    if (!StringUtils2.isBlank(uri)) {
                        final FeedItem item = feedItems.get(uri);
                        if (item != null) {
                            // A total and remain of -1 each mark the upload as finished or
                            // abandoned, so the item is refreshed instead of reporting progress;
                            // any other pair is passed on as the ratio total / remain, e.g. 200
                            // and 50 give 4.0.
                            if (total == -1 && remain == -1) notifyFeedItemRefresh(item);
                            else onFeedItemUploading(item, total * 1.0f / remain);
                        }
                    }

                } else if (pending.getElementCount() == 1) {
                    String uuid = pending.getElement(0).getGroupId();
                    // Only elements whose group type is 1 are tied to a feed in feedsByUuid, so
                    // other element types are ignored here.
                    if (StringUtils2.isNotBlank(uuid) && pending.getElement(0).getGroupType() == 1) {
                        AbstractSessionController feed = feedsByUuid.get(uuid);
                        TodoAttachment item = pending.getElement(0).getGroupItem(0);
                        if (feed != null && item != null) {
                            // With both counts at -1 the attachment entry is dropped from the
                            // feed; otherwise its scale is set to total / remain, e.g. 300 and 100
                            // give 3.0.
                            if (total == -1 && remain == -1) feed.deleteByKey(item.getAttachmentId());
                            else {
                                float value = total * 1.0f / remain;
                                feed.setScale(item.getAttachmentId(), value);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onRequestResult(OfflineRequest request, ClientResponse result) {
        if (request.getRequestType() == RequestType.BOARD_REQUEST_UPLOAD_COMMENT) {
            if (request.hasResponse() && request.getResponse().hasBoard()
                    && request.getResponse().getBoard().getPendingCount() == 1
                    && listener != null) {
                // The new comment is read from the result, not from the request, because the
                // request only carries the pending comment; this runs only when exactly one
                // comment was pending and a listener is set.
                Comment comment = result.getObject().getBoard().getComment(0);
                PageItem newItem = new PageItem(session);
                newItem.setPage(comment, boardId, 0l);
                listener.onCommentAdded(newItem);
            }
        } else if (request.getRequestType() == RequestType.BOARD_REQUEST_UPLOAD_RESOURCE) {
            if (request.hasResponse() && request.getResponse().hasBoard()
                    && request.getResponse().getBoard().getResourceCount() == 1) {
                BoardResource res = request.getResponse().getBoard().getResource(0);
                String key = result.getRequestId();
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("tag", res);
                // The uploaded resource is remembered under the request id, so later lookups by
                // that id can reach the resource that answered it.
                attributesByKey.put(key, map);
                if (request.getResponse().getBoard().getElementCount() == 1) {
                    String uuid = request.getResponse().getBoard().getElement(0).getGroupId();
                    if (StringUtils2.isNotBlank(uuid)
                            && request.getResponse().getBoard().getElement(0).getGroupType() == 1) {
                        AbstractSessionController feed = feedsByUuid.get(uuid);
                        TodoAttachment att = request.getResponse().getBoard().getElement(0).getGroupItem(0);
                        // Once the upload has a result, the attachment is taken out of the feed's
                        // pending entries by its attachment id.
                        if (feed != null && att != null) feed.removeByName(att.getAttachmentId());
                    }
                }
                // The board cover is refreshed only when one of the attached requests is a
                // resource-type request whose value is "cover"; other resource uploads leave the
                // cover untouched.
                if (request.getRequestCount() > 0) {
                    boolean requestCover = false;
                    for (ResourceRequest req : request.getRequests()) {
                        if (req.getType().equals(ResourceRequestType.RESOURCE_REQUEST_RESOURCE_TYPE.name())
                                && req.getValue().equals("cover")) {
                            requestCover = true;
                            break;
                        }
                    }
                    // update the cover of the board
                    if (requestCover)session.getBoardManager().updateCover(boardId);
                }
            }
        }
    }

    @Override
    public void setFlag(FeedItem item, boolean flagged) {
        // Flagging copies the feed to the board; unflagging undoes it per feed type, copying the
        // pages back and removing any offline comment the feed carried.
        if (flagged) {
            copyFeedToBoard(item);
        } else {
            BinderTypes.FeedEventType type = item.getFeedType();
            if (type != null) {
                switch (type) {
                    case FEED_PAGES_CREATE:
                    case FEED_PAGES_COMMENT:
                    case FEED_PAGES_UPDATE:
                    case FEED_PAGES_CREATE_WITH_ANNOTATION:
                    case FEED_PAGES_ANNOTATION: {
                        List<PageAssets> pages = item.getPages();
                        if (pages != null) {
                            copyItems(pages);
                        }
                        break;
                    }
                    case FEED_EMAIL_RECEIVE: {
                        List<PageAssets> pages = item.getPages();
                        if (pages != null){
                            copyItems(pages);
                        }
                        PageItem comment = item.getCommentItem();
                        if (comment != null) deleteCommentOffline(comment);
                        break;
                    }
                    case FEED_BOARD_COMMENT: {
                        PageItem comment = item.getCommentItem();
                        if (comment != null) deleteCommentOffline(comment);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        // The listener hears of the change before the item leaves the cache, so it can still look
        // the item up.
        if (listener != null) listener.onFeedItemChanged(item);
        // remove from cache
        synchronized (feedItems) {
            String key = resolveFeedItemKey(item);
            if (!StringUtils2.isBlank(key)) feedItems.remove(key);
            else if (item.getSubCount() > 0) feedItems.remove(item.getSubCount());
        }
    }

    /**
     * Null entries are dropped before sorting, and the returned list is a new copy, so changing it
     * does not touch the cache.
     */
    public List<PageItem> getSortedComments() {
        List<PageItem> list = new ArrayList<PageItem>();
        for (PageItem item : comments.values()) {
            if (item != null) list.add(item);
        }
        Collections.sort(list, new PageItemComparator(this));
        return list;
    }

    @Override
    public int copyPages(final List<PageAssets> pages, final List<BoardPageAssets> groups,
                         final UserBinder board, PageAssets position, final boolean flagged) {
        // check dependencies
        if (boardId == null || session == null) return 400;
        // Copying is refused while requests are still queued, so a copy never runs ahead of
        // earlier pending changes to this board.
        if (hasQueuedRequests()) return 10002;
        String uuid;
        String parentUuid;
        if (position != null && position.getPage() != null) {
            parentUuid = position.getPage().getPageKey();
            int index = indexOfPage(position.getPageUid());
            // The new pages go after the page just before the chosen position; at index 0 there is
            // no earlier page and the uuid stays null.
            uuid = index > 0 ? String.valueOf(getPageUuidAt(index - 1)) : null;
        } else {
            // Without a position the pages are placed by the next page number instead of a parent.
            uuid = nextPageNumber();
            parentUuid = null;
        }
        // destination
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        // source folder
        Board.BoardBuilder board1 = Board.newBuilder();
        board1.setBoardId(board.getBoardId());
        if (pages.size() > 0) {
            for (PageAssets item : pages) {
                // Supported group items are skipped here because they are sent as page groups in
                // the loop below.
                if (item.isSupported() && item instanceof BoardPageAssets) continue;
                Page.PageBuilder pageBuilder = Page.newBuilder();
                pageBuilder.setPageUuid(getIdOf(item));
                board1.addPage(pageBuilder.build());
            }
        }
        if (groups.size() > 0) {
            for (BoardPageAssets item : groups) {
                PageGroup.PageGroupBuilder groupBuilder = PageGroup.newBuilder();
                groupBuilder.setGroupId(item.getSourceId());
                groupBuilder.setGroupUrl(item.getSourceUrl());
                board1.addGroup(groupBuilder.build());
            }
        }
        UserBoardItem.UserBoardItemBuilder itemBuilder = UserBoardItem.newBuilder();
        itemBuilder.setBoard(board1.build());
        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setBoardItem(itemBuilder.build());
        return session.getRequestService().copyPages(userBuilder.build(),
                builder.build(), flagged, uuid, parentUuid, this, "COPYPAGE");
    }

    public int copyItems(List<PageAssets> pages) {
        // Returns 400 for a null or empty list before anything is sent.
        if (pages == null || pages.size() == 0) return 400;
        // destination
        if (boardId == null || session == null) return 400;
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        // group requests
        List<ResourceRequest> requests = new ArrayList<ResourceRequest>();
        boolean requireUpdateCover = false;
        for (PageAssets item : pages) {
            // Supported items are handled as groups: each with a cover url gets its own shared
            // group refresh, and the rest are collected as flagged pages for one update call.
            if (item.isSupported()) { // group
                Board.BoardBuilder builder1 = Board.newBuilder();
                builder1.setBoardId(boardId);
                String uuid = item.getCoverUrl();
                if (!StringUtils2.isBlank(uuid)) {
                    PageGroup.PageGroupBuilder pageGroupBuilder = PageGroup.newBuilder();
                    pageGroupBuilder.setGroupId(uuid);
                    pageGroupBuilder.setShared(true);
                    builder1.addGroup(pageGroupBuilder.build());
                    // A cover update is only asked for when at least one group item is idle; it is
                    // sent once at the end, no matter how many groups asked.
                    if (isPageIdle(item)) requireUpdateCover = true;
                    session.getRequestService().refreshCoverGroup(builder1.build());
                }
            } else {
                Page.PageBuilder pageBuilder = Page.newBuilder();
                pageBuilder.setPageUuid(item.getPageNumber());
                pageBuilder.setPageId(item.getPageUid());
                pageBuilder.setFlagged(true);
                builder.addPage(pageBuilder.build());
            }
        }
        // mute
        if (isStored()) {
            ResourceRequest.ResourceRequestBuilder mute = ResourceRequest.newBuilder();
            mute.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
            requests.add(mute.build());
        }
        // update cover
        if (requireUpdateCover) {
            ResourceRequest.ResourceRequestBuilder cover = ResourceRequest.newBuilder();
            cover.setType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
            requests.add(cover.build());
        }
        return session.getRequestService().updatePages(builder.build(), requests);
    }

    @Override
    public int copyFeedResource(final FeedItem feedItem, final UserBinder board) {
        // check dependencies
        if (boardId == null || session == null || feedItem == null)
                return 400;
        if (hasQueuedRequests()) return 10002;
        // The source board comes from the feed item, not from this cache; a blank id stops the
        // copy with 500.
        String uuid = feedItem.getBoardId();
        if (StringUtils2.isBlank(uuid)) {
            log.error("no board id found in source feed!");
            return 500;
        }
        final BoardResource resource = feedItem.getFirstPage();
        // A resource id of 0 counts as no resource, so the copy is refused with 500.
        if (resource == null || resource != null && resource.getResourceId() == 0) {
            log.error("no resource found in source feed");
            return 500;
        }
        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setUserId(session.getUserInfo().getUserId());
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(uuid);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setResourceId(resource.getResourceId());
        builder.addResource(resourceBuilder.build());
        UserBoardItem.UserBoardItemBuilder itemBuilder = UserBoardItem.newBuilder();
        itemBuilder.setBoard(builder.build());
        userBuilder.setBoardItem(itemBuilder.build());
        Board.BoardBuilder builder1 = Board.newBuilder();
        // The destination board is the given binder, while the user item carries the source board
        // and resource.
        builder1.setBoardId(board.getBoardId());
        return session.getRequestService().copyResource(builder1.build(), userBuilder.build(), this, "COPYRESOURCE");
    }

    @Override
    public int copyBoardResource(final ResourceItem resource, final UserBinder board) {
        // check dependencies
        if (boardId == null || session == null)
                return 400;
        if (resource == null || resource != null && resource.getResourceId() == 0) {
            log.error("no resource found in source feed");
            return 500;
        }
        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setUserId(session.getUserInfo().getUserId());
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setResourceId(resource.getResourceId());
        builder.addResource(resourceBuilder.build());
        UserBoardItem.UserBoardItemBuilder itemBuilder = UserBoardItem.newBuilder();
        itemBuilder.setBoard(builder.build());
        userBuilder.setBoardItem(itemBuilder.build());
        Board.BoardBuilder builder1 = Board.newBuilder();
        builder1.setBoardId(board.getBoardId());
        return session.getRequestService().copyResource(builder1.build(), userBuilder.build(), this, "COPYRESOURCE");
    }

    public int copyResourceToBoard(final FeedItem feedItem) {
        // check dependencies
        if (boardId == null || session == null || feedItem == null)
                return 400;
        String uuid = feedItem.getBoardId();
        if (StringUtils2.isBlank(uuid)) {
            log.error("no board id found in source feed!");
            return 500;
        }
        final BoardResource resource = feedItem.getFirstPage();
        if (resource == null || resource != null && resource.getResourceId() == 0) {
            log.error("no resource found in source feed");
            return 500;
        }
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(uuid);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setResourceId(resource.getResourceId());
        resourceBuilder.setShared(true);
        builder.addResource(resourceBuilder.build());
        // The resource is marked shared and sent back to its source board; isStored decides how
        // the request is queued.
        return session.getRequestService().shareResource(builder.build(), isStored());
    }

    @Override
    public boolean isBoardAvailable() {
        // check if the cache is ready
        boolean ready = false;
        if (boardObject != null) {
            Board board = boardObject.getBoard();
            // The cache counts as ready for trial boards right away, and for other boards only
            // once the offline queue reports the binder ready.
            if (board != null && (board.isTrial() || OfflineRequestQueue.isBinderReady(board))) ready = true;
        }
        return ready;
    }

    /**
     * A document is free only when no unlocked page in the cache still uses it; locked pages do
     * not hold it.
     */
    public boolean isItemFree(long docId) {
        boolean free = true;
        for (PageAssets item : pagesByUuid.values()) {
            if (item != null && item.hasDocument() && item.getDocumentId() == docId
                    && !item.isLocked()) {
                free = false;
                break;
            }
        }
        return free;
    }

    @Override
    public UserBinder getCurrentMember() {
        if (boardObject == null || boardObject.getBoard().getMembers() == null) return null;
        String email = null;
        // Deleted member tags are skipped so a removed membership is never matched to the current
        // user.
        for (BoardTag tag : boardObject.getBoard().getMembers()) {
            if (tag.isDeleted()) continue;
            if (tag.getUserId().equals(AppContext.getInstance().getUserId())) {
                email = tag.getUserEmail();
                break;
            }
        }
        if (StringUtils2.isBlank(email)) return null;
        // The matching binder must be visible and held with the plain member role; the first such
        // entry for the email is returned.
        for (UserBoardItem item : session.getUserInfo().getSession().getBoard().getBoards()) {
            if (item.isHidden()) continue;
            if (item.getRole() != MemberRole.BOARD_MEMBER) continue;
            if (item.getUser().getUserId().equals(email)) {
                UserBinder member = new UserBinder(session);
                member.setBoard(item);
                return member;
            }
        }
        return null;
    }

    @Override
    public String getBoardName() {
        if (boardObject != null && boardObject.getBoard().getMembers() != null
                && boardObject.getBoard().getMemberCount() > 0)
            return boardObject.getBoard().getMember(0).getUser().getUserName();
        return null;
    }

    @Override
    public int notifyMembers(UserBinder board) {
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        BoardTag.BoardTagBuilder member = BoardTag.newBuilder();
        member.setUserId(AppContext.getInstance().getUserId());
        // The email starts as the binder id, or empty when there is none, and is replaced by the
        // current user's member name if one is found on this board.
        if (board == null || StringUtils2.isBlank(board.getBoardId()))
            member.setEmail("");
        else member.setEmail(board.getBoardId());
        if (boardObject != null && boardObject.getBoard().getMembers() != null) {
            for (BoardTag item : boardObject.getBoard().getMembers()) {
                if (item.isDeleted()) continue;
                if (item.getUserId().equals(AppContext.getInstance().getUserId())) {
                    member.setEmail(item.getName());
                    break;
                }
            }
        }
        builder.addMember(member.build());
        // send request
        return session.getRequestService().requestBoardUpdate(builder.build(), this, "BOARD");
    }

    @Override
    public long getFirstFolderId() {
        long folderId = 0;
        if (session == null) return folderId;
        if (boardObject == null || boardObject.getBoard() == null) return folderId;
        Board board = boardObject.getBoard();
        // Both values come from the first member only and stay 0 when there is no session, board
        // or member.
        if (board.getMemberCount() > 0) folderId = board.getMember(0).getUser().getUserIdLong();
        return folderId;
    }

    @Override
    public long getFirstFolderPageId() {
        long folderId = 0;
        if (session == null) return folderId;
        if (boardObject == null || boardObject.getBoard() == null) return folderId;
        Board board = boardObject.getBoard();
        if (board.getMemberCount() > 0) folderId = board.getMember(0).getUser().getUserGuid();
        return folderId;
    }

    @Override
    public int renamePage(PageAssets item, String fileName) {
        if (StringUtils2.isBlank(fileName) || item == null)
            return 400;
        // destination
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        // rename group
        if (item.isSupported() && item instanceof BoardPageAssets) {
            BoardPageAssets pageAssets = (BoardPageAssets) item;
            PageGroup.PageGroupBuilder groupBuilder = PageGroup.newBuilder();
            groupBuilder.setVersion(pageAssets.getVersion());
            groupBuilder.setGroupId(pageAssets.getSourceId());
            groupBuilder.setGroupName(fileName);
            builder.addGroup(groupBuilder.build());
            return session.getRequestService().renameGroup(builder.build());
        }
        // rename page
        Page.PageBuilder pageBuilder = Page.newBuilder();
        pageBuilder.setTitle(fileName);
        pageBuilder.setPageId(item.getPageUid());
        pageBuilder.setPageUuid(item.getPageNumber());
        builder.addPage(pageBuilder.build());
        return session.getRequestService().renamePage(builder.build());
    }

    public BoardUserProfile findFolder() {
        if (session == null) return null;
        // Members are scanned in map order and the first whose user id equals the session user is
        // returned.
        for (Long userId : membersById.keySet()) {
            BoardUserProfile member = membersById.get(userId);
            if (member.getUserId() != null
                    && member.getUserId().equals(session.getUserInfo().getUserId())) return member;
        }
        return null;
    }
}
