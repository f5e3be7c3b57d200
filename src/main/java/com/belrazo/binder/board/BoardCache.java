package com.belrazo.binder.board;
import com.belrazo.binder.BinderSession;
import com.belrazo.binder.board.BinderTypes.FeedEventType;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.ObjectFeed;
import com.belrazo.media.Messages.UserRole;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BoardCache extends BoardBase2 {
    /** Tag for logging */
    private static final TagLogger log = TagLogger.forClass(BoardCache.class);

    /** External callback object */
    protected BoardListener listener = null;

    /** Pages, indexed by client UUID */
    protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<String, PageAssets>();

    /** Index of pagesByUuid by page ID, built lazily */
    protected ConcurrentHashMap<Long, PageAssets> pagesById = null;

    /** Board references, indexed by name */
    private ConcurrentHashMap<String, BoardPageAssets> attachmentsByName =
            new ConcurrentHashMap<String, BoardPageAssets>();

    private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<String, BoardBase>();

    private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid =
            new ConcurrentHashMap<String, AbstractSessionController>();

    /** Board member data, indexed by member sequence */
    protected ConcurrentHashMap<Long, BoardUserProfile> membersById =
            new ConcurrentHashMap<Long, BoardUserProfile>();

    /** Todo cache, indexed by todo client UUID */
    private ConcurrentHashMap<String, ResourceItem> tasks = new ConcurrentHashMap<String, ResourceItem>();

    private ConcurrentHashMap<Object, Object>  miscCache = new ConcurrentHashMap<Object, Object>();

    private ConcurrentHashMap<String, HashMap<String, Object>> attributesByKey =
            new ConcurrentHashMap<String, HashMap<String, Object>>();

    /** Comment cache, indexed by comment client UUID */
    protected ConcurrentHashMap<String, PageItem> comments =
            new ConcurrentHashMap<String, PageItem>();

    /** Feed items, indexed by feed sequence or feed key */
    protected ConcurrentHashMap<String, FeedItem> feedItems =
            new ConcurrentHashMap<String, FeedItem>();

    /** index of FeedItem by comment id */
    protected ConcurrentHashMap<Long, FeedItem> feedItemsByCommentId =
            new ConcurrentHashMap<Long, FeedItem>();

    /** Todo FeedItem lists, grouped by feed key */
    protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByKey =
            new ConcurrentHashMap<String, List<FeedItem>>();

    /** FeedItem index by resource id */
    protected ConcurrentHashMap<Long, FeedItem> feedItemsById =
            new ConcurrentHashMap<Long, FeedItem>();

    /** FeedItem list by page UUID */
    protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByPage =
            new ConcurrentHashMap<String, List<FeedItem>>();

    /** Whether references are matched against pages on rebuild */
    private boolean loaded = false;

    /** Thumbnail resource sequence of the board */
    private long boardId2 = 0;

    /** Board name taken on rebuild */
    private String boardTitle = "";

    private String boardTitle2 = "";

    /** Flag taken from the board on rebuild */
    private boolean lastFlag = false;

    /**
     * Constructor
     */
    public BoardCache(BinderSession session) {
        super(session);
    }

    /**
     * Sets the listener; its calls are wrapped for the main thread.
     *
     * @param listenerArg The listener, ignored if null.
     */
    @Override
    public void setListener(BoardListener listenerArg) {
        // A null argument keeps the current listener rather than clearing it.
        if (listenerArg != null) {
            this.listener = new MainThreadSessionListener(listenerArg);
        }
    }

    /**
     * Plain load: rebuilds feeds and leaves references unmatched.
     */
    @Override
    public void loadBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardFrom(listenerArg, board, false);
    }

    /**
     * Shared path for load, refresh and open. The loaded flag controls matching of references to
     * pages; isNeedReload controls whether feed indexes are rebuilt.
     */
    public void loadBoardWith(BoardListener listenerArg,
                              BoardItem board, boolean loaded, boolean isNeedReload) {
        if (listenerArg != null) {
            this.listener = new MainThreadSessionListener(listenerArg);
        }

        /* fetch board ID from the board item */
        if (board != null) {
            super.setBoardId(board.getBoardId());
        }

        // Registered on every load; cleanup unregisters it.
        session.getClientInfo().register(this);
        this.loaded = loaded;

        // Maps are cleared before rebuild because rebuild only adds entries. The feed indexes
        // other than feedItems, pagesById and attributesByKey are not cleared here.
        pagesByUuid.clear();
        attachmentsByName.clear();
        membersById.clear();
        tasks.clear();
        groups.clear();
        feedsByUuid.clear();
        miscCache.clear();
        comments.clear();
        feedItems.clear();

        /* rebuild internal state for this board */
        rebuild(false, isNeedReload);

        // Sent only after rebuild, and skipped when no board object is loaded.
        this.notifyListener(false);
    }

    @Override
    public void saveCache() {
        if (this.boardObject == null || this.boardObject.getBoard() == null) {
            return;
        }

        session.getPingTask().updateBoard(boardId, isCurrentUserMember());
    }

    /**
     * Always rebuilds the feed indexes.
     */
    @Override
    public void loadBoardFrom(BoardListener listenerArg, BoardItem board, boolean loaded) {
        this.loadBoardWith(listenerArg, board, loaded, true);
    }

    /**
     * Refresh matches references to pages but leaves the feed indexes as they are.
     */
    @Override
    public void refreshBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardWith(listenerArg, board, true, false);
    }

    /**
     * Open neither matches references nor rebuilds feeds.
     */
    @Override
    public void openBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardWith(listenerArg, board, false, false);
    }

    /**
     * Maps are not cleared here, so entries from the previous board remain and rebuild adds to
     * them.
     */
    @Override
    public void switchBoard(String newId) {
        /* switch board id only */
        super.switchBoard(newId);

        /* rebuild all the object element */
        this.rebuild(false, true);

        this.notifyListener(false);
    }

    @Override
    public void cleanup() {
        // Each sub-board is released before the map is cleared, so none keeps running after
        // cleanup.
        for (String oid : groups.keySet()) {
            BoardBase binder = groups.get(oid);
            binder.release();
        }
        groups.clear();
        if (pagesById != null) {
            pagesById.clear();
            pagesById = null;
        }
        // Controllers are released before the content manager drops this cache and before the map
        // is cleared.
        for (String cid : feedsByUuid.keySet()) {
            AbstractSessionController meeting = feedsByUuid.get(cid);
            meeting.release();
        }
        session.getContentManager().release(this);
        feedsByUuid.clear();
        // Detaches the target instead of dropping the wrapper, so callbacks already queued for the
        // main thread find no listener.
        if (this.listener != null) {
            ((MainThreadSessionListener)this.listener).setTarget((BoardListener) null);
        }
        attributesByKey.clear();
        session.getClientInfo().unregister(this);
        super.cleanup();
    }

    /**
     * Returns the board ID.
     *
     * @return The board identifier.
     */
    @Override
    public String getBoardId2() {
        return this.boardId;
    }

    /**
     * Returns the board title if loaded.
     *
     * @return The board title, null else.
     */
    @Override
    public String getBoardTitle2() {
        if (this.boardObject == null || this.boardObject.getBoard() == null) return null;
        return this.boardObject.getBoard().getName();
    }

    @Override
    public String getThumbnailUrl() {
        // A thumbnail URL from the ping task takes priority over building one from the board's
        // thumbnail resource.
        String bitmap = session.getPingTask().getThumbnailUrl(boardId);
        if (StringUtils2.isNotBlank(bitmap)) return bitmap;
        if (this.boardObject == null) return null;
        BoardResource resource = null;
        com.belrazo.media.Messages.Board bo = this.boardObject.getBoard();
        if (bo != null)
            resource = findResourceById(bo.getResourcesList(), bo.getThumbnailSequence());
        if (resource != null && resource.hasPath() && !resource.getPath().isEmpty()) {
            // The request path combines board id and resource sequence, e.g. board "B1" with
            // resource 7 gives "/board/B1/7".
            String path = "/board/" + boardId + "/" + resource.getSequence();
            return sendRequest(resource.getPath(), path, (Object) "BOARDTHUMB");
        }
        return null;
    }

    /**
     * Returns the access level of the current user.
     *
     * @return The access level.
     */
    @Override
    public BinderTypes.BoardAccessLevel getAccess() {
        // Scans members for the session user; if no member matches, the result is no access.
        if (this.session == null) return BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
        for (Long binderUserId : membersById.keySet()) {
            BoardUserProfile profile = membersById.get(binderUserId);
            if (profile.getUserId() != null &&
                    profile.getUserId().equals(session.getClientInfo().getUserId())) {
                return profile.getAccess();
            }
        }
        return BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
    }

    /**
     * Gets the page id of a page.
     *
     * @param item The page data item.
     * @return The page id.
     */
    @Override
    public long getIdOf(PageAssets item) {
        long page_id = 0;
        if (item != null && item.getPage() != null) {
            page_id = item.getPage().getSequence();
        }
        // A page without a sequence falls back to its UUID. A null item also reaches this lookup
        // and calls getUuid on null.
        if (page_id == 0) {
            /* fall back to a lookup by page UUID */
            page_id = lookupPageId(item.getUuid());
        }
        return page_id;
    }


    /**
     * Indicates if a page item reference matches an attached file.
     *
     * @param asset The page item holding the attached file data.
     * @param attachment The attached file item, or null to look it up by the page's reference name.
     * @return True if attachment reference from that page was found, false else.
     */
    private boolean matchesAttachment(PageAssets asset, BoardPageAssets attachment) {
        boolean success = false;
        // References are only matched after a load with the loaded flag set; before that, every
        // page counts as unmatched.
        if (!this.loaded) return success;
        if (asset == null) return success;
        if (StringUtils2.isBlank(asset.getReferenceName())) return success;
        // With no attachment given, any attachment registered under the page's reference name
        // counts as a match.
        if (attachment == null) {
            String key = asset.getReferenceName();
            attachment = this.attachmentsByName.get(key);
            if (attachment != null) success = true;
        } else {
            success = asset.getReferenceName().equals(attachment.getName());
        }
        return success;
    }

    /**
     * Rebuilds the cache from the board object.
     *
     * @param partialInvalidate True to report each created item to the listener.
     * @param isNeedRebuildFeed True to rebuild the feed indexes too.
     */
    private void rebuild(boolean partialInvalidate, boolean isNeedRebuildFeed) {
        // Without a loaded board nothing is rebuilt, so the maps cleared by the caller stay empty.
        if (this.boardObject == null || this.boardObject.getBoard() == null) return;
        this.boardId2 = this.boardObject.getBoard().getThumbnailSequence();
        this.boardTitle = this.boardObject.getBoard().getName();
        this.lastFlag = this.boardObject.getBoard().getIsFlagged();

        PageAssets asset = null;
        BoardUserProfile profile = null;
        ResourceItem item = null;
        PageItem comment = null;

        if (this.boardObject.getBoard().getReferencesCount() != 0) {
            for (com.belrazo.media.Messages.BoardReference cloud : this.boardObject.getBoard().getReferencesList()) {
                if (cloud.getIsDeleted() || StringUtils2.isBlank(cloud.getName())) {
                    continue;
                }
                BoardPageAssets attachment = new BoardPageAssets(this.session);
                attachment.setOwner(this);
                attachment.setReference(cloud);
                attachmentsByName.put(cloud.getName(), attachment);
            }
        }

        if (this.boardObject.getBoard().getPagesCount() != 0) {
            for (com.belrazo.media.Messages.Page cloud : this.boardObject.getBoard().getPagesList()) {
                if (cloud.getIsDeleted() || !cloud.hasClientUuid()) {
                    continue;
                }
                asset = new PageAssets(this.session);
                asset.setOwner(this);
                asset.setPage(cloud, this.boardId);
                pagesByUuid.put(cloud.getClientUuid(), asset);
                // When a page belongs to a matched attachment, the attachment stands for it; no
                // per-page add is reported.
                if (this.loaded && this.matchesAttachment(asset, null)) continue;
                if (partialInvalidate && this.listener != null) {
                    this.listener.onItemAdded(asset);
                }
            }
        }
        if (this.boardObject.getBoard().getTodosCount() > 0) {
            for (com.belrazo.media.Messages.Todo cloud : this.boardObject.getBoard().getTodosList()) {
                if (cloud.getIsDeleted()) {
                    continue;
                }
                if (StringUtils2.isBlank(cloud.getClientUuid())) {
                    continue;
                }
                item = new ResourceItem(this.session);
                item.setCallbacks(this, this, this.boardId);
                item.setResource(cloud);
                tasks.put(cloud.getClientUuid(), item);
                if (partialInvalidate && this.listener != null) {
                    this.listener.onItemAdded(item);
                }
            }
        }

        // Attachments get a page only when loaded is set; the first ranked page carrying a
        // reference name wins for that name.
        if (this.loaded) {
            Map<String, PageAssets> rankedMap = new HashMap<String, PageAssets>();
            List<RankedItem> items = this.rankedItems;
            if (items != null) {
                for (RankedItem node : items) {
                    String client_uid = node.getUuid();
                    asset = pagesByUuid.get(client_uid);
                    if (asset == null) continue;
                    String name = asset.getReferenceName();
                    if (StringUtils2.isBlank(name)) continue;
                    // Keeps the first ranked page per name; later pages with the same name are
                    // ignored.
                    if (rankedMap.get(name) == null) {
                        rankedMap.put(name, asset);
                    }
                }
                for (String name : attachmentsByName.keySet()) {
                    BoardPageAssets attachment = attachmentsByName.get(name);
                    String fielID = attachment.getName();
                    if (StringUtils2.isNotBlank(fielID)) {
                        asset = rankedMap.get(fielID);
                        if (asset == null) {
                            // An attachment with no ranked page has its page cleared, so a stale
                            // link from an earlier rebuild does not survive.
                            attachment.setPage(null, this.boardId);
                        } else {
                            attachment.setPage(asset.getPage(), this.boardId);
                            if (partialInvalidate && this.listener != null) {
                                this.listener.onItemAdded(attachment);
                            }
                        }
                    }
                }
            }
        }

        // Sent after attachments are linked to pages and before members and comments are rebuilt,
        // on every rebuild.
        if (this.listener != null) {
            this.listener.onReferencesUpdated();
        }

        if (this.boardObject.getBoard().getUsersCount() != 0) {
            for (com.belrazo.media.Messages.BoardUser cloud : this.boardObject.getBoard().getUsersList()) {
                // Only invited and full members are kept; other roles and deleted users are left
                // out, so getAccess gives no access for them.
                if (!cloud.getIsDeleted() && (cloud.getType() == UserRole.BOARD_INVITED
                        || cloud.getType() == UserRole.BOARD_MEMBER)) {
                    profile = new BoardUserProfile(this.session);
                    profile.setOwner(this);
                    profile.setBoardUser(cloud, this.boardId);
                    membersById.put(cloud.getSequence(), profile);
                    if (partialInvalidate && this.listener != null) {
                        this.listener.onItemAdded(profile);
                    }
                }
            }
        }

        if (this.boardObject.getBoard().getCommentsCount() != 0) {
            for (com.belrazo.media.Messages.Comment cloud : this.boardObject.getBoard().getCommentsList()) {
                if (cloud.getIsDeleted()) {
                    continue;
                }
                comment = new PageItem(this.session);
                comment.setCallbacks(this, this);
                comment.setPage(cloud, this.boardId, 0L);
                comments.put(cloud.getClientUuid(), comment);
                if (partialInvalidate && this.listener != null) {
                    this.listener.onItemAdded(comment);
                }
            }
        }

        if (isNeedRebuildFeed) {
            if (boardObject.getBoard().getFeedsCount() != 0) {
                for (ObjectFeed feed : this.boardObject.getBoard().getFeedsList()) {
                    if (this.shouldSkipFeed(feed)) {
                        continue;
                    }
                    FeedItem item2 = new FeedItem(session);
                    item2.setListener((MeetingStore) this);
                    item2.setFeed(feed);

                    String key = getFeedKey(feed);
                    long id = feed.getSequence();
                    long comment_id = getFeedCommentId(feed);

                    // getFeedCommentId returns -1 for non-comment feeds, so only positive ids are
                    // indexed.
                    if (comment_id > 0) {
                        feedItemsByCommentId.put(comment_id, item2);
                    }
                    if (isTodoItem((Object) item2)) {
                        String clientUID = getFeedKey((Object) item2);
                        if (!StringUtils2.isBlank(clientUID)) {
                            List<FeedItem> list = feedItemsByKey.get(clientUID);
                            if (list == null) {
                                list = new ArrayList<FeedItem>();
                                feedItemsByKey.put(clientUID, list);
                            }
                            list.add(item2);
                        }
                        continue;
                    }

                    long resourceId = getFeedResourceId(feed);
                    if (resourceId > 0) {
                        feedItemsById.put(resourceId, item2);
                    }

                    // Server sequence takes priority as key; the feed key is used only when the
                    // sequence is 0 or below. Example: sequence 42 is stored under "42" even if a
                    // key exists.
                    if (id > 0) {
                        feedItems.put(String.valueOf(id), item2);
                    } else if (!StringUtils2.isBlank(key)) {
                        feedItems.put(key, item2);
                    }

                    indexFeedPages(item2);
                }
            }

            /* keep only the last todo feed item of each key */
            for (String clientUID : this.feedItemsByKey.keySet()) {
                List<FeedItem> list = this.feedItemsByKey.get(clientUID);
                if (list == null || list.size() <= 0)
                    continue;
                List<FeedItem> sorted = new ArrayList<FeedItem>();
                sorted.addAll(list);
                Collections.sort(sorted, new FeedItemComparator(this));
                // After sorting ascending, the last element is the one kept.
                FeedItem item2 = sorted.get(sorted.size() - 1);
                String idx = getFeedKey((Object) item2);
                long id = item2.getSequence();
                if (id > 0) {
                    feedItems.put(String.valueOf(id), item2);
                } else if (!StringUtils2.isBlank(idx)) {
                    feedItems.put(idx, item2);
                }
            }
        }

        // Ends by pushing the board state to the ping task; saveCache returns early when no board
        // is loaded.
        this.saveCache();
    }

    /**
     * Notify the listener if it is registered.
     *
     * @param partialInvalidate Passed on to the listener.
     */
    private void notifyListener(boolean partialInvalidate) {
        if (this.listener == null || this.boardObject == null) return;
        listener.onBoardLoaded(partialInvalidate);
    }

    private void indexFeedPages(FeedItem feedItem2) {
        if (feedItem2 == null || feedItem2.getType() == null)
            return;
        FeedEventType type = feedItem2.getType();
        if (!(type == FeedEventType.FEED_PAGES_CREATE
                || type == FeedEventType.FEED_PAGES_ANNOTATION
                || type == FeedEventType.FEED_PAGES_UPDATE
                || type == FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION
                || type == FeedEventType.FEED_PAGES_COMMENT
                || type == FeedEventType.FEED_EMAIL_RECEIVE
                || type == FeedEventType.FEED_TODO_ATTACHMENT)) {
            return;
        }
        List<PageAssets> filerefs = feedItem2.getPages();
        if (filerefs == null)
            return;
        for (PageAssets page : filerefs) {
            if (page == null || page.isDeleted())
                continue;
            String fileID = page.getUuid();
            // The list for a page is created even if every feed for it is skipped below, so it may
            // stay empty.
            List<FeedItem> list = feedItemsByPage.get(fileID);
            if (list == null) {
                list = new ArrayList<FeedItem>();
                feedItemsByPage.put(fileID, list);
            }
            /* skip pages that come from the feed's own resource */
            if (page.hasSource()) {
                BoardResource resource = feedItem2.getResource();
                if (resource != null && !StringUtils2.isBlank(page.getSourceName())
                        && resource.getName().equals(page.getSourceName())) {
                    continue;
                }
            }
            list.add(feedItem2);
        }
    }

    /**
     * Returns -1 unless the feed is a page-create or email-receive with a resource. An ObjectFeed
     * is wrapped in a temporary FeedItem first.
     */
    private long getFeedResourceId(Object feed_or_item) {
        long resource_id = -1;
        FeedItem item = null;
        if (feed_or_item instanceof FeedItem) {
            item = (FeedItem) feed_or_item;
        } else if (feed_or_item instanceof com.belrazo.media.Messages.ObjectFeed) {
            item = new FeedItem(session);
            item.setListener((MeetingStore) this);
            item.setFeed((com.belrazo.media.Messages.ObjectFeed) feed_or_item);
        }
        if (item != null) {
            BinderTypes.FeedEventType type = item.getType();
            if (type != null) {
                if (type == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                        || type == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
                    BoardResource page = item.getResource();
                    if (page != null) {
                        resource_id = page.getSequence();
                    }
                }
            }
        }

        return resource_id;
    }

    /**
     * Returns -1 unless the feed is a board comment with a comment attached.
     */
    private long getFeedCommentId(Object feed_or_item) {
        long comment_id = -1;
        FeedItem item = null;
        if (feed_or_item instanceof FeedItem) {
            item = (FeedItem) feed_or_item;
        } else if (feed_or_item instanceof com.belrazo.media.Messages.ObjectFeed) {
            item = new FeedItem(session);
            item.setListener((MeetingStore) this);
            item.setFeed((com.belrazo.media.Messages.ObjectFeed) feed_or_item);
        }
        if (item != null) {
            BinderTypes.FeedEventType type = item.getType();
            if (type != null) {
                if (type == BinderTypes.FeedEventType.FEED_BOARD_COMMENT) {
                    PageItem page = item.getComment();
                    if (page != null) {
                        comment_id = page.getId();
                    }
                }
            }
        }
        return comment_id;
    }

    private boolean shouldSkipFeed(ObjectFeed feed) {
        // Returns true both for a missing or deleted feed and whenever isFeedVisible reports the
        // referred object as deleted or missing, so rebuild indexes only feeds whose target still
        // exists.
        return feed == null || feed.getIsDeleted() || this.isFeedVisible((Object) feed);
    }

    /**
     * Finds a comment by client UUID.
     *
     * @param commentsList List of comments to search in.
     * @param uuid The comment universal identifier.
     * @return The comment found by UUID, null else.
     */
    private com.belrazo.media.Messages.Comment findCommentByUuid(List<com.belrazo.media.Messages.Comment> commentsList, String uuid) {
        if (commentsList != null) {
            for (com.belrazo.media.Messages.Comment cloud : commentsList) {
                String cuuid = cloud.getClientUuid();
                if (StringUtils2.isBlank(cuuid)) {
                    continue;
                }
                if (cuuid.equals(uuid)) {
                    return cloud;
                }
            }
        }
        return null;
    }

    /**
     * Finds a comment by ID.
     *
     * @param commentsList List of comments to search in.
     * @param id The comment identifier.
     * @return The comment found by id, null else.
     */
    private com.belrazo.media.Messages.Comment findCommentById(List<com.belrazo.media.Messages.Comment> commentsList, long id) {
        if (commentsList == null)
            return null;
        return SyncMerger.findByLongKeyOrScan(commentsList, id);
    }

    /**
     * Finds a page by client UUID.
     *
     * @param flist List of pages to search in.
     * @param uuid The page universal identifier.
     * @return The page found by UUID, null else.
     */
    private com.belrazo.media.Messages.Page findPageByUuid(List<com.belrazo.media.Messages.Page> flist, String uuid) {
        if (flist != null) {
            for (com.belrazo.media.Messages.Page cloud : flist) {
                String cuuid = cloud.getClientUuid();
                if (StringUtils2.isBlank(cuuid))
                    continue;
                if (cuuid.equals(uuid)) {
                    return cloud;
                }
            }
        }
        return null;
    }

    /**
     * Built once from pagesByUuid and reused until cleanup resets it, so pages added later are not
     * in it. Pages without a positive id are left out.
     */
    private void buildPageIdIndex() {
        if (pagesById == null) {
            pagesById = new ConcurrentHashMap<Long, PageAssets>();
            for (PageAssets asset : pagesByUuid.values()) {
                if (asset.getPageId() > 0) {
                    pagesById.put(asset.getPageId(), asset);
                }
            }
        }
    }

    /**
     * Finds a page by ID.
     *
     * @param flist List of pages to search in.
     * @param id The page identifier.
     * @return The page found by id, null else.
     */
    private com.belrazo.media.Messages.Page findPageById(List<com.belrazo.media.Messages.Page> flist, long id) {
        if (flist == null)
            return null;
        return SyncMerger.findByLongKeyOrScan(flist, id);
    }

    /**
     * Finds a board resource by client UUID.
     *
     * @param flist List of resources to search in.
     * @param uuid The resource universal identifier.
     * @return The resource found by UUID, null else.
     */
    private com.belrazo.media.Messages.BoardResource findResourceByUuid(
            List<com.belrazo.media.Messages.BoardResource> flist, String uuid) {
        if (flist != null) {
            for (com.belrazo.media.Messages.BoardResource cloud : flist) {
                String cuuid = cloud.getClientUuid();
                if (StringUtils2.isBlank(cuuid))
                    continue;
                if (cuuid.equals(uuid)) {
                    return cloud;
                }
            }
        }
        return null;
    }

    /**
     * Finds a board resource by ID.
     *
     * @param rlist List of resources to search in.
     * @param id The resource identifier.
     * @return The resource found by id, null else.
     */
    private com.belrazo.media.Messages.BoardResource findResourceById(List<com.belrazo.media.Messages.BoardResource> rlist, long id) {
        if (rlist == null) return null;
        return SyncMerger.findByLongKeyOrScan(rlist, id);
    }

    /**
     * Gets the state of a todo feed item.
     *
     * @param item The todo feed item.
     * @return The state taken from the todo or its comment; true if the item has no todo or type.
     */
    private boolean isTodoFeedVisible(FeedItem item) {
        boolean visible = true;
        ResourceItem resource = item.getTodo();
        if (resource == null)
            return visible;
        FeedEventType type = item.getType();
        if (type == null) {
            return visible;
        }
        switch (type) {
            case FEED_TODO_ASSIGN:
            case FEED_TODO_COMPLETE:
            case FEED_TODO_REOPEN:
            case FEED_TODO_UPDATE:
            case FEED_TODO_DUE_DATE:
            case FEED_TODO_DUE_DATE_ARRIVE:
            case FEED_TODO_ATTACHMENT:
            case FEED_TODO_CREATE:
                visible = resource.isDeleted();
                break;
            case FEED_TODO_COMMENT:
                if (!resource.isDeleted()) {
                    PageItem comment = item.getTodoComment();
                    if (comment != null) {
                        visible = comment.isDeleted();
                    }
                }
                break;
            case FEED_TODO_CREATE_WITH_RESOURCE:
                break;
            case FEED_TODO_DELETE:
                visible = false;
                break;
            default:
                // Any other type gives false, so its feed item is kept.
                visible = false;
                break;
        }

        return visible;
    }

    /**
     * Checks the object a feed refers to.
     *
     * @param feed_or_resource A FeedItem or an ObjectFeed.
     * @return True if the referred object is deleted or missing; false if no board is loaded
     *         or the feed type is not handled.
     */
    public boolean isFeedVisible(Object feed_or_resource) {
        // Despite the name, true here means the feed's target is deleted or cannot be found; false
        // means it exists or the feed type is not handled. shouldSkipFeed relies on that reading.
        boolean visible = false;
        if (this.boardObject == null || this.boardObject.getBoard() == null) {
            return false;
        }
        FeedItem item = null;
        if (feed_or_resource instanceof FeedItem) {
            item = (FeedItem) feed_or_resource;
        } else if (feed_or_resource instanceof com.belrazo.media.Messages.ObjectFeed) {
            item = new FeedItem(session);
            item.setListener((MeetingStore) this);
            item.setFeed((com.belrazo.media.Messages.ObjectFeed) feed_or_resource);
        }
        if (item == null) {
            return true;
        }
        FeedEventType type = item.getType();
        if (type == null) {
            return true;
        }
        if (item.isTodoFeed()) {
            return this.isTodoFeedVisible(item);
        }

        switch (type) {
            case FEED_BOARD_COMMENT:
                PageItem comment = item.getComment();
                if (comment != null) {
                    long id = comment.getId();
                    com.belrazo.media.Messages.Comment cloud = null;
                    // An id of 0 means the comment has no server sequence yet, so it can only be
                    // matched by client UUID.
                    if (id == 0) {
                        String uuid = comment.getUuid();
                        if (this.boardObject.getBoard().getCommentsCount() > 0) {
                            cloud = findCommentByUuid(this.boardObject.getBoard().getCommentsList(), uuid);
                        }
                        // A comment not found in the board counts as deleted.
                        visible = (cloud != null ? cloud.getIsDeleted() : true);
                    } else {
                        if (this.boardObject.getBoard().getCommentsCount() > 0) {
                            cloud = findCommentById(this.boardObject.getBoard().getCommentsList(), id);
                        }
                        visible = (cloud != null ? cloud.getIsDeleted() : true);
                    }
                } else {
                    return true;
                }
                break;
            case FEED_PAGES_CREATE_WITH_ANNOTATION:
            case FEED_PAGES_ANNOTATION:
            case FEED_PAGES_UPDATE:
            case FEED_PAGES_COMMENT:
            case FEED_PAGES_CREATE:
            case FEED_EMAIL_RECEIVE:
                BoardResource filref = item.getResource();
                if (filref == null) {
                    List<PageAssets> plist = item.getPages();
                    if (plist == null || plist.size() == 0) {
                        return true;
                    }
                    // Each page overwrites the result, so only the last page in the list decides
                    // the outcome.
                    for (PageAssets page : plist) {
                        long pid = page.getPageId();
                        if (pid == 0) {
                            String uuid = page.getUuid();
                            com.belrazo.media.Messages.Page cloud = null;
                            if (this.boardObject.getBoard().getPagesCount() > 0) {
                                cloud = findPageByUuid(this.boardObject.getBoard().getPagesList(), uuid);
                            }
                            visible = (cloud != null ? cloud.getIsDeleted() : true);
                        } else {
                            com.belrazo.media.Messages.Page cloud = null;
                            if (this.boardObject.getBoard().getPagesCount() > 0) {
                                cloud = findPageById(this.boardObject.getBoard().getPagesList(), pid);
                            }
                            visible = (cloud != null ? cloud.getIsDeleted() : true);
                        }
                    }
                } else if (filref.getType() != com.belrazo.media.Messages.ResourceType.BOARD_RESOURCE_BOARD_AS_PDF) {
                    long id = filref.getSequence();
                    visible = true;
                    if (id == 0) {
                        String uuid = filref.getClientUuid();
                        com.belrazo.media.Messages.BoardResource cloud = findResourceByUuid(this.boardObject.getBoard().getResourcesList(), uuid);
                        if (cloud != null)
                            visible = cloud.getIsDeleted();
                    } else {
                        com.belrazo.media.Messages.BoardResource cloud = findResourceById(this.boardObject.getBoard().getResourcesList(), id);
                        if (cloud != null)
                            visible = cloud.getIsDeleted();
                    }
                } else {
                    return true;
                }
                break;
            default:
                visible = false;
                break;
        }
        return visible;
    }
}
