package com.belrazo.binder.board;

import android.annotation.SuppressLint;
import com.belrazo.binder.UserState;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ResourceStatus;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class BoardCache extends BoardBase2 {

	private final static TagLogger log = TagLogger.getLogger(BoardCache.class);

	protected BoardListener listener = null;
	/**
	 * Page assets keyed by page uuid; getPageList reads them in board order.
	 */
	protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();
    private ConcurrentHashMap<String, ResourceItem> tasks = new ConcurrentHashMap<String, ResourceItem>();
    protected ConcurrentHashMap<String, FeedItem> feedItems = new ConcurrentHashMap<String, FeedItem>();
    /**
     * Load state flag; it starts false.
     */
    private boolean loaded = false;

    /**
     * Accepts either a FeedItem or a raw ObjectFeed; a raw feed is wrapped in a temporary FeedItem
     * that is never stored, and any other object returns false.
     */
    public boolean isTodoItem(Object eventObj) {
        FeedItem item = null;
        if (eventObj instanceof FeedItem) {
            item = (FeedItem) eventObj;
        } else if (eventObj instanceof ObjectFeed) {
            item = new FeedItem(context);
            item.setListener(this);
            item.setFeed((ObjectFeed) eventObj);
        }
        if (item != null) {
            BinderTypes.FeedEventType eventType = item.getFeedType();
            if (eventType != null) {
                switch (eventType) {
                    case FEED_TODO_COMMENT:
                    case FEED_TODO_UPDATE:
                    case FEED_TODO_ASSIGN:
                    case FEED_TODO_DUE_DATE:
                    case FEED_TODO_COMPLETE:
                    case FEED_TODO_REOPEN:
                    case FEED_TODO_DUE_DATE_ARRIVE:
                    case FEED_TODO_CREATE:
                    case FEED_TODO_ATTACHMENT:
                    case FEED_TODO_CREATE_WITH_RESOURCE:
                    case FEED_TODO_DELETE:
                        return true;

                    default:
                        break;
                }
            }
        }
        return false;
    }

    /**
     * Same wrapping rule as isTodoItem; null or an unrelated type gives -1.
     */
    public int getConvertedPageCount(Object value) {
        if (value != null) {
            FeedItem item = null;
            if (value instanceof FeedItem) {
                item = (FeedItem) value;
            } else if (value instanceof ObjectFeed) {
                item = new FeedItem(context);
                item.setListener(this);
                item.setFeed((ObjectFeed) value);
            }

            if (item != null &&
                    item.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
                // -1 means no page count is available: a feed of another type, a feed with no
                // resource, or a resource that is neither converted nor converting.
                if (item.getResource() == null)
                    return -1;

                item.getResource();
                BoardResourceStatus status = item.getResourceStatus();
                // Pages are counted while conversion is still running as well as once it has
                // finished.
                if (status == ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED ||
                        status == ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTING) {
                    return item.getPageCount();
                }
            }

        }
        return -1;
    }

    /**
     * Returns null when the value, board or board data is missing, or when the value is neither a
     * FeedItem nor an ObjectFeed.
     */
    public String getCommentText(Object value) {
        if  (value == null || boardObject == null || boardObject.getBoard() == null)
            return null;

        FeedItem feedItem = null;
        if (value instanceof FeedItem) {
            feedItem = (FeedItem) value;
        } else if (value instanceof ObjectFeed) {
            feedItem = new FeedItem(context);
            feedItem.setListener(this);
            feedItem.setFeed((ObjectFeed) value);
        }

        if (feedItem == null)
            return null;

        String commentText = null;
        // Only board-comment feeds are looked up in the board; every other feed type goes straight
        // to the fallback name below.
        if (feedItem.getFeedType() == FeedEventType.FEED_BOARD_COMMENT) {
            long pageId = feedItem.getCommentItem().getPageId();
            // With no sub count, the comment is matched by its string key; otherwise it is matched
            // by its numeric page id.
            if (feedItem.getSubCount() == 0) {
                PageItem page = feedItem.getCommentItem();
                String uuid = page.getPageIdText();
                // A blank key or the literal "0" means the comment has no server key yet, so its
                // own stored name is used rather than a board lookup.
                if (StringUtils2.isBlank(uuid)   ||  uuid.equals("0")) {
                    commentText = page.getName();
                } else {
                    Comment comment = findCommentByKey(boardObject.getBoard().getComments(),
                            uuid);
                    if (comment != null) {
                        commentText = comment.getText();
                    }
                }
            } else {
                Comment c = findCommentById(boardObject.getBoard().getComments(),
                        pageId);
                if (c != null) {
                    commentText = c.getText();
                }
            }
        }
        // This is the fallback whenever the lookup found nothing or found an empty text, so a
        // board comment yields its item name rather than null.
        if (StringUtils2.isBlank(commentText)) {
            commentText = feedItem.getCommentItem().getName();
        }

        return commentText;
    }

    @Override
    public List<FeedItem> getSortedFeedItems() {
        List<FeedItem> feedList = new ArrayList<FeedItem>();
        for (FeedItem feedItem : feedItems.values()) {
            if (!isFeedVisible(feedItem.getFeed())) {
                feedList.add(feedItem);
            }
        }
        // FeedComparator gets this cache so it can compare items against board state.
        Collections.sort(feedList, new FeedComparator(this));

        return feedList;

    }

    @Override
    public FeedItem createComment(String text) {
        if (boardObject == null || boardObject.getBoard() == null)
            return null;

        UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
        user.setUserId(context.getCurrentUser().getUserId());

        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardObject.getBoard().getBoardId());
        // The random UUID is both the comment id and the key under which the item is stored in
        // feedItems.
        String uuid = java.util.UUID.randomUUID().toString();
        Comment.CommentBuilder comment = Comment.newBuilder();
        comment.setId(uuid);
        comment.setText(text);
        board.setComment(comment.build());

        ObjectFeed.ObjectFeedBuilder result = ObjectFeed.newBuilder();
        result.setBoard(board.build());
        result.setUser(user.build());
        // Created, modified and timestamp share one clock reading so the local comment sorts
        // consistently.
        long systs = System.currentTimeMillis();
        result.setCreatedTime(systs);
        result.setModifiedTime(systs);
        result.setTimestamp(systs);

        result.setType(FeedType.FEED_BOARD_COMMENT);

        FeedItem feedItem = new FeedItem(context);
        feedItem.setListener(this);
        feedItem.setFeed(result.build());

        // The item is stored before listeners are told, so a listener reading feedItems already
        // sees it.
        feedItems.put(uuid, feedItem);
        if (listener != null) {
            listener.dispatchFeedItem(feedItem);
        }
        return feedItem;
    }

    @Override
    @SuppressLint("NewApi")
    public void postFeedItem(FeedItem feedItem, String boardId, long pageNumber) {
        // A blank comment text means nothing is sent, and the item goes straight to the local
        // dispatch path.
        String commentText = getCommentText(feedItem);
        if (StringUtils2.isBlank(commentText)) {
            dispatchFeedItem(feedItem);
            return;
        }
        long systsDiff = pageNumber;
        // systsDiff is a long, so the division truncates and the test holds only when pageNumber
        // is 1000 or more; e.g. 999 gives 0 and dispatches locally, 1000 gives 1 and sends the
        // comment.
        if (systsDiff / 1000 >  0.8) {
            sendComment(boardId, commentText, pageNumber,
                    feedItem.getCommentItem().getPageIdText());
        } else {
            dispatchFeedItem(feedItem);
        }
    }

    public void dispatchFeedItem(FeedItem feedItem) {
        handleInvitationToken(feedItem);
    }

    @Override
    public boolean isNotificationOn() {
        if (boardObject == null || boardObject.getBoard() == null)
            return false;

        if (boardObject.getBoard().getUsers() != null) {
            for (BoardUser boardUser: boardObject.getBoard().getUsers()) {
                if (!boardUser.isRemoved() &&
                    boardUser.getUser().getUserId().equals(context.getCurrentUser().getUserId())) {
                    // Only the first non-removed entry for the current user is considered; removed
                    // entries are skipped even when they share the id.
                    return boardUser.isOwner();
                }
            }
        }

        return false;
    }

    @Override
    public int toggleNotification(boolean on) {
        // The offline check comes first, so code 10103 is returned even when the board is also
        // missing.
        if (context.getUserState() != UserState.USER_STATE_ONLINE)
            return 10103;

        if (boardObject == null || boardObject.getBoard() == null)
            return 400;

        long sequence = -1;
        // The current user's member sequence is needed because the update addresses the member
        // entry by that sequence, not by user id.
        if (boardObject.getBoard().getUserCount() > 0) {
            for (BoardUser boardUser: boardObject.getBoard().getUsers()) {
                if (!boardUser.isRemoved() &&
                        boardUser.getUser().getUserId().equals(
                                context.getCurrentUser().getUserId())) {
                    sequence = boardUser.getSequence();
                    break;
                }
            }
        }
        // -1 stays only if the current user is absent or removed from the member list.
        if (sequence == -1) {
            log.error("toggleNotification failed, no sequence of boarduser found");
            return 500;
        }
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardObject.getBoard().getBoardId());
        BoardUser.BoardUserBuilder user = BoardUser.newBuilder();
        user.setId(sequence);
        // The active flag is the inverse of the requested state: turning notifications on sends
        // active=false.
        user.setActive(!on);
        board.setUser(user.build());
        return context.getRequestManager().updateBoard(board.build(),
                this, "BOARD");
    }

    @Override
    public int uploadFile(String filepath, Object tag, String name) {
        if (boardId == null || context == null) {
            return 400;
        }
        String filename = null;
        // A String tag is taken as the file name even when it is blank, in which case the blank
        // check below returns 500.
        if (tag != null && tag instanceof String)
            filename = (String) tag;
        else {
            File file = new File(filepath);
            if (file.isFile() && file.exists() && file.length() > 0) {
                filename = file.getName();
            }
        }

        // Error codes: 400 for a missing board id or context, 500 for no usable file name.
        if (StringUtils2.isBlank(filename)) {
            return 500;
        }

        BoardResource.BoardResourceBuilder resource = BoardResource.newBuilder();
        resource.setName(filename);
        resource.setPath(filepath);

        if (StringUtils2.isBlank(name)) {
            resource.setResourceId(UUID.randomUUID().toString());
        } else {
            resource.setResourceId(name);
        }
        resource.setCreatedTime(System.currentTimeMillis());

        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        board.setResource(resource.build());
        // The file is registered in the resource cache before the add request is issued.
        context.getResourceCache().cacheResource(filepath, boardId);
        return context.getRequestManager().addResource(board.build(),
                isStored());
    }

    @Override
    public void setOfflineMode(boolean on) {
        context.getResourceCache().setCacheOffline(on, boardId);

    }

    @Override
    public boolean isStored() {
        return context.getResourceCache().isCacheOffline(boardId);
    }

    @Override
    public void removePage(FeedItem feedItem) {
        if (listener != null) {
            listener.removePage(feedItem);
        }
    }

    public void handleInvitationToken(FeedItem feedItem) {
        if (feedItem == null)
            return;

        // Page-create feeds remove their pages before the listener is notified.
        if (feedItem.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
            for (PageAssets p: feedItem.getPages()) {
                deletePage(p);
            }
        }

        if (listener != null) {
            listener.handleInvitationToken(feedItem);
        }
        // The removal is guarded by the map itself as a lock, on top of the map's own thread
        // safety.
        synchronized (feedItems) {
            feedItems.remove(feedItem.getSubCount());
        }
    }

    public void notifyCommentAdded(String screenName, String jointStr, PageItem page) {
        if (listener != null) {
            listener.notifyCommentAdded(screenName, jointStr, page);
        }

    }

    /**
     * These notify methods only forward to the listener and do nothing when none is set.
     */
    public void notifyCommentUpdated(int error, String screenName, PageItem page) {
        if (listener != null) {
            listener.notifyCommentUpdated(error, screenName, page);
        }

    }

    public void notifyFeedItemUpdated(String screenName, String jointStr, FeedItem feed) {
        if (listener != null) {
            listener.notifyFeedItemUpdated(screenName, jointStr, feed);
        }
    }

    public void notifyFeedItemChanged(int error, String screenName, FeedItem feed) {
        if (listener != null) {
            listener.notifyFeedItemChanged(error, screenName, feed);
        }
    }


    @Override
    public BoardUserProfile getPageInfo(FeedItem feedItem) {
        if (feedItem == null || feedItem.getFeed() == null ||
                !feedItem.getFeed().isValid())
            return null;

        if (boardObject == null || boardObject.getBoard() == null)
            return null;

        String targetUserId = feedItem.getFeed().getUser().getUserId();
        if (targetUserId == null) {
            targetUserId = "";
        }
        if (boardObject.getBoard().getUserCount() > 0) {
            // Users are scanned from the last one back, so the most recently added matching entry
            // wins; an empty target id skips the loop entirely.
            for (int i = boardObject.getBoard().getUserCount()-1; !targetUserId.equals("") &&
                    i >= 0; --i) {
                BoardUser user = boardObject.getBoard().getUser(i);
                String useridStr = user.getUser().getUserId();
                if (useridStr == null) {
                    useridStr = "";
                }
                // Empty user ids are skipped so that an empty id on both sides never counts as a
                // match.
                if (!useridStr.equals("") && user.getUser().getUserId().equals(targetUserId)) {
                    BoardUserProfile ui = new BoardUserProfile(context);
                    ui.setBoardUser(this, feedItem);
                    ui.setBoardUserFromUser(user, boardObject.getBoard().getBoardId());
                    return ui;
                }
            }
        }
        // When no user matches by id, the email is tried next with the same rules; null or empty
        // emails never match.
        String targetUserEmail = feedItem.getFeed().getUser().getEmail();
        if (targetUserEmail == null) {
            targetUserEmail = "";
        }
        if (boardObject.getBoard().getUserCount() > 0) {
            for (int i = boardObject.getBoard().getUserCount()-1; !targetUserEmail.equals("") &&
                    i >= 0; --i) {
                BoardUser user = boardObject.getBoard().getUser(i);
                String useremail = user.getUser().getEmail();
                if (useremail == null) {
                    useremail = "";
                }
                if (!useremail.equals("") && user.getUser().getEmail().equals(targetUserEmail)) {
                    BoardUserProfile ui = new BoardUserProfile(context);
                    ui.setBoardUser(this, feedItem);
                    ui.setBoardUserFromUser(user, boardObject.getBoard().getBoardId());
                    return ui;
                }
            }
        }
        return null;
    }

    @Override
    public void updateRange(FeedItem feedItem2, long start, long stop) {
        if (listener != null) {
            listener.updateRange(feedItem2, start, stop);
        }
    }

    @Override
    public PageItem getPageData(FeedItem feedItem) {

        if (feedItem == null ||  feedItem.getFeed() == null || !feedItem.getFeed().isMember() ||
             feedItem.getFeed().getBoard().getPageCount() == 0 ||
             boardObject == null || boardObject.getBoard() == null ||
             feedItem.getFeedType() != FeedEventType.FEED_PAGES_COMMENT)
            return null;

        Page firstPage = feedItem.getFeed().getBoard().getPage(0);
        if (firstPage.getCommentCount() == 0)
            return null;

        Comment firstComment = firstPage.getComment(0);
        long pageid = firstPage.getPageId();
        PageItem result = null;
        // A page id of 0 marks a page known only by its key, so the page and its first comment are
        // matched by key; any other id is matched numerically.
        if (pageid == 0) {

            String uid = firstPage.getPageKey();
            Page page = findPageByKey(boardObject.getBoard().getPages(), uid);
            if (page != null) {
                Comment c = findCommentByKey(page.getComments(), firstComment.getKey());
                if (c != null) {
                    result = new PageItem(context);
                    result.setPageRef(this, this);
                    // The key-matched branch passes 0 as the page id, while the id-matched branch
                    // passes the real id.
                    result.setPage(c, getBoardId2(), 0);
                }
            }
        } else {

            Page page = findPageById(boardObject.getBoard().getPages(), pageid);
            if (page != null) {
                Comment c = findCommentById(page.getComments(), firstComment.getCommentId());
                if (c != null) {
                    result = new PageItem(context);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId2(), pageid);
                }
            }
        }
        return result;

    }

    @Override
    public int getPageCount(FeedItem feedItem) {
        if (boardObject == null ||  boardObject.getBoard() == null
                || feedItem == null )
            return 500;

        if (feedItem.getFeedType() == FeedEventType.FEED_PAGES_CREATE ||
                feedItem.getFeedType() == FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION ||
                feedItem.getFeedType() == FeedEventType.FEED_PAGES_ANNOTATION ||
                feedItem.getFeedType() == FeedEventType.FEED_PAGES_UPDATE ||
                feedItem.getFeedType() == FeedEventType.FEED_EMAIL_RECEIVE) {
            PageAssets firstPageItem = feedItem.getFirstPageItem();

            if (firstPageItem == null) {
                return -1;
            }

            // Page number 0 means the first page is identified by its uid rather than a numeric
            // id; both branches resolve the board page and then return its position in the ordered
            // page list.
            if (firstPageItem.getPageNumber() == 0) {
                String uid = firstPageItem.getPageUid();
                Page page = findPageByKey(boardObject.getBoard().getPages(), uid);

                if (page != null) {
                    String pageUid = page.getPageKey();
                    if (!StringUtils2.isBlank(pageUid)) {
                        List<PageAssets> fileItems = getPageList();
                        if (fileItems != null) {
                            for (PageAssets pageItem: fileItems) {
                                if (pageItem.getPageUid().equals(pageUid)) {
                                    // indexOf returns the first element equal to pageItem, which
                                    // is this same position unless the list holds duplicates.
                                    return fileItems.indexOf(pageItem);
                                }
                            }
                        }
                    }
                }
            } else {
                Page page = findPageById(boardObject.getBoard().getPages(),
                            firstPageItem.getPageNumber());

                if (page != null) {
                    String pageUid = page.getPageKey();
                    if (!StringUtils2.isBlank(pageUid)) {
                        List<PageAssets> fileItems = getPageList();
                        if (fileItems != null) {
                            for (PageAssets pageItem: fileItems) {
                                if (pageItem.getPageUid().equals(pageUid)) {
                                    return fileItems.indexOf(pageItem);
                                }
                            }
                        }
                    }
                }
            }
        }
        // -1 means not a page feed, no first page, or no matching page in the list; 500 above is
        // kept for a missing board or feed.
        return -1;
    }

    /**
     * Pages follow the order of getPageUuid positions; blank uuids and uuids with no cached assets
     * are skipped, so the result may be shorter than getCount().
     */
    public List<PageAssets> getPageList() {
        List<PageAssets> list = new ArrayList<PageAssets>();
        int count = getCount();
        for (int i = 0; i < count; ++i) {
            String uuid = getPageUuid(i);
            if (StringUtils2.isBlank(uuid))
                continue;
            PageAssets p = pagesByUuid.get(uuid);
            if (p == null) {
                log.error("page not found");
                continue;
            }
            list.add(p);
        }

        return list;
    }

    @Override
    public Board getPageState(FeedItem feedItem) {

        return (boardObject == null) ? null : boardObject.getBoard();
    }

    public void onFeedItemUploading(FeedItem feedItem, double progress) {
        if (listener != null) {
            listener.onFeedItemUploading(feedItem, progress);
        }
    }

    public void notifyFeedItemRefresh(FeedItem feedItem) {
        if (listener != null) {
            listener.notifyFeedItemRefresh(feedItem);
        }
    }

    /**
     * The first page's loading state is reset and its cache entry dropped before the listener is
     * told.
     */
    public void deleteFeedPage(FeedItem feedItem) {

        PageAssets item = feedItem.getFirstPageItem();

        if (item != null) {
            item.resetLoading();
            context.getResourceCache().removeCache(item.getPageUid());
        }

        if (listener != null) {
            listener.deleteFeedPage(feedItem);
        }
    }

    @Override
    public int sendRequest(String boardId, BinderObject board, Object tag, String name) {

        // The boardId argument is passed as the file path, and the board object's id is used as
        // the target board.
        return uploadFileWithListener(boardId, board.getBoardId(), this,
                tag, name);
    }


    public int uploadFileWithListener(String filepath, String boardId,
                                      BinderListener l, Object tag, String name) {

        if (StringUtils2.isBlank(boardId))
            return 500;
        String filename = null;
        // A non-blank String tag overrides the file name; otherwise the file must exist, be a
        // regular file and be non-empty, or 500 is returned.
        if (tag instanceof String  && !StringUtils2.isBlank((String) tag))
            filename = (String) tag;
        else {
            File file = new File(filepath);
            if (file == null || !file.isFile() || !file.exists() ||
                        file.length() == 0) {
                return 500;
            }
            filename = file.getName();
        }

        BoardResource.BoardResourceBuilder resource = BoardResource.newBuilder();
        resource.setName(filename);
        resource.setPath(filepath);
        // A blank name gets a fresh random UUID as the resource id; any other name is used as the
        // id as given.
        if (StringUtils2.isBlank(name)) {
            resource.setResourceId(UUID.randomUUID().toString());
        } else {
            resource.setResourceId(name);
        }
        resource.setCreatedTime(System.currentTimeMillis());
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        board.setResource(resource.build());
        return context.getRequestManager().uploadResource(board.build(),
                isStored());
    }


    @Override
    public BoardResource getPageBinder(FeedItem feedItem) {
        if (boardObject == null || boardObject.getBoard() == null) {
            return null;
        }

        BoardResource resource = feedItem.getResource();
        // Only a resource that already has a local path is returned directly; otherwise the
        // resource is resolved from the first page.
        if (resource != null &&  (resource == null || !StringUtils2.isBlank(resource.getLocalPath()))) {
            return resource;
        }

        PageAssets pa = feedItem.getFirstPageItem();

        if (pa == null) {
            return null;
        }
        // Image pages look up the resource in the page's own resources, while documents look it up
        // in the board's resources; an id of 0 means none is attached.
        if (pa.getPageType() == PageType.PAGE_TYPE_IMAGE) {
            if (!pa.getPage().hasImageSource() ||
                    pa.getPage().getImageId() == 0) {
                return null;
            }
            return findResourceById(pa.getPage().getResources(), pa.getPage().getImageId());
        } else if (pa.hasDocument()) {
            if (pa.getDocumentId() == 0) {
                return null;
            }
            return findResourceById(boardObject.getBoard().getResources(),
                    pa.getDocumentId());
        }
        return null;
    }

    public int copyFeedResource(FeedItem feedItem) {
        if (boardId == null || context == null) {
            return 400;
        }
        // Copying is refused with 10002 while requests are still queued.
        if (hasQueuedRequests()) {
            return 10002;
        }
        // This local boardId shadows the field; the field is checked above and the feed's own
        // board id is used for the request.
        String boardId = feedItem.getBoardId();
        if (boardId == null || (boardId != null && StringUtils2.isBlank(boardId))) {
            log.error("no board id found in source feed");
            return 500;
        }
        BoardResource resource = feedItem.getResource();
        // A zero-size resource is treated as missing.
        if (resource == null || (boardId != null && resource.getSize() == 0)) {
            log.error("no resource found in source feed");
            return 500;
        }
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        BoardResource.BoardResourceBuilder r = BoardResource.newBuilder();
        // Only the size and the shared flag are put on the copied resource.
        r.setSize(resource.getSize());
        r.setShared(true);
        board.setResource(r.build());
        return context.getRequestManager().copyResource(board.build(),
                isStored());
    }

    @Override
    public BoardResource getBoardByGuid(long guid) {
        return null;
    }

    @Override
    public PageAssets getUser(long value, String uid) {
        PageAssets result = null;
        if (boardObject != null && boardObject.getBoard() != null) {
            // A value of 0 selects lookup by uid; any other value is taken as a numeric page id.
            if (value == 0) {
                Page p = findPageByKey(boardObject.getBoard().getPages(), uid);
                if (p != null) {
                    result = new PageAssets(context);
                    result.setListener(this);
                    result.setPage(p, getBoardId2());
                }
            } else {
                Page p = findPageById(boardObject.getBoard().getPages(), value);
                if (p != null) {
                    result = new PageAssets(context);
                    result.setListener(this);
                    result.setPage(p, getBoardId2());
                }
            }
        }
        return result;
    }

    @Override
    public PageItem getGroup(long value, String uid) {
        PageItem result = null;
        if (boardObject != null && boardObject.getBoard() != null) {
            // Both branches build the item with page id 0, whether the comment was found by key or
            // by id.
            if (value == 0) {
                Comment c = findCommentByKey(boardObject.getBoard().getComments(), uid);
                if (c != null) {
                    result = new PageItem(context);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId2(), 0);
                }
            } else {
                Comment c = findCommentById(boardObject.getBoard().getComments(), value);
                if (c != null) {
                    result = new PageItem(context);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId2(), 0);
                }
            }
        }
        return result;
    }

    @Override
    public BoardResource getBinder(long value) {
        BoardResource result = null;
        if (boardObject == null || boardObject.getBoard() == null) {
            return null;
        }
        result = findResourceById(boardObject.getBoard().getResources(), value);
        return result == null ? null : result;
    }

}
