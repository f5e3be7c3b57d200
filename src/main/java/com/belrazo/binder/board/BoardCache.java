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
import com.belrazo.binder.cache.OfflineRequestQueue;
import java.util.Iterator;
import java.util.Vector;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.PageType;
import java.util.AbstractMap;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.util.Logger;
import android.text.TextUtils;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.BoardViewToken;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.UserInfo2;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.media.Messages.UserBoardItem;
import java.io.File;
import java.util.UUID;
import com.belrazo.binder.resource.BinderListener;
import com.belrazo.media.Messages.AccessType;
import com.belrazo.media.Messages.ResourceType;
import com.belrazo.media.Messages.Group;
import com.belrazo.media.Messages.TextFormat;
import com.belrazo.media.Messages.Todo;
import com.belrazo.media.Messages.UserInfo2;
import android.annotation.SuppressLint;
import com.belrazo.binder.UserState;
import com.belrazo.media.Messages.ResourceStatus;
import com.belrazo.media.Messages.FeedType;
import com.belrazo.media.Messages.RequestType;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.TodoAttachment;
import android.net.Uri;
import com.belrazo.media.Messages;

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

    /**
     * Open page controllers keyed by page client uuid. getOrCreatePageModel fills it;
     * releasePageModel, clearPage and cleanup remove entries, and onKeyState pushes page changes
     * into any controller found here.
     */
    private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<String, BoardBase>();

    private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid =
            new ConcurrentHashMap<String, AbstractSessionController>();

    /** Board member data, indexed by member sequence */
    protected ConcurrentHashMap<Long, BoardUserProfile> membersById =
            new ConcurrentHashMap<Long, BoardUserProfile>();

    /** Todo cache, indexed by todo client UUID */
    private ConcurrentHashMap<String, ResourceItem> tasks = new ConcurrentHashMap<String, ResourceItem>();

    private ConcurrentHashMap<Object, Object>  miscCache = new ConcurrentHashMap<Object, Object>();

    /**
     * Attributes of tracked server conversions keyed by request id. onDataChanged and
     * onRequestResult add entries, and handleConvertTasks removes one once its resource reports
     * converted or failed, so handleResourceStatus can tell tracked uploads from untracked ones.
     */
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

    /**
     * Last non-blank description seen by onKeyState. It starts empty and rebuild does not set it,
     * so the first non-blank description in a change set counts as a change.
     */
    private String boardDescription = "";

    /** Flag taken from the board on rebuild */
    private boolean lastFlag = false;

    /**
     * Constructor
     */
    public BoardCache(BinderSession session) {
        // All maps start empty; nothing is filled until one of the load entry points or
        // switchBoard runs rebuild.
        super(session);
    }

    /**
     * Sets the listener; its calls are wrapped for the main thread.
     *
     * @param listenerArg The listener, ignored if null.
     */
    @Override
    public void setListener(BoardListener listenerArg) {
        if (listenerArg != null) {
            // Each call wraps the argument anew. cleanup casts listener back to
            // MainThreadSessionListener to detach the inner listener, which holds only while every
            // assignment goes through this wrapper.
            this.listener = new MainThreadSessionListener(listenerArg);
        }
    }

    /**
     * Delegates with loaded set to false, so the chain ends in loadBoardWith(listener, board,
     * false, true): a full rebuild including feeds, with no attachment matching.
     */
    @Override
    public void loadBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardFrom(listenerArg, board, false);
    }

    /**
     * The public entry points differ only in the two flags: loadBoard passes (false, true),
     * loadBoardFrom passes (loaded, true), refreshBoard passes (true, false) and openBoard passes
     * (false, false). loaded turns on matching of pages to attachment groups; isNeedReload decides
     * whether rebuild rebuilds the feed indexes.
     */
    public void loadBoardWith(BoardListener listenerArg,
                              BoardItem board, boolean loaded, boolean isNeedReload) {
        // A null argument keeps whatever listener was set before, so callers can reload without
        // re-registering.
        if (listenerArg != null) {
            this.listener = new MainThreadSessionListener(listenerArg);
        }

        /* fetch board ID from the board item */
        if (board != null) {
            // With a null board item the base keeps the board it already had open, and the rebuild
            // below works on that snapshot.
            super.openBoard(board.getBoardId());
        }

        // Registers this cache for the current user's data callbacks before the local state is
        // rebuilt.
        session.getClientInfo().getUserDataWithListener(this);
        // Must be set before rebuild, because rebuild, matchesAttachment and findGroupOfPage all
        // read this flag.
        this.loaded = loaded;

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

        // Sends onBoardLoaded(false) after the rebuild; notifyListener does nothing without a
        // listener or a board object.
        this.notifyListener(false);
    }

    /**
     * Registers the board with the session's ping task, passing whether the current user is listed
     * as a member. It needs a loaded snapshot and returns without action otherwise.
     */
    public void saveCache() {
        if (this.boardObject == null || this.boardObject.getPreviousBinderInfo() == null) {
            return;
        }

        // isCurrentUserMember scans membersById, so the flag is only right once members have been
        // rebuilt; rebuild calls this method as its last step for that reason.
        session.getPingTask().addBoard(boardId, isCurrentUserMember());
    }

    /**
     * Keeps the caller's loaded flag and always rebuilds the feed indexes.
     */
    @Override
    public void loadBoardFrom(BoardListener listenerArg, BoardItem board, boolean loaded) {
        this.loadBoardWith(listenerArg, board, loaded, true);
    }

    /**
     * Turns on attachment matching but leaves the feed indexes as they are, so cached feed items
     * survive a refresh.
     */
    @Override
    public void refreshBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardWith(listenerArg, board, true, false);
    }

    @Override
    public void openBoard(BoardListener listenerArg, BoardItem board) {
        this.loadBoardWith(listenerArg, board, false, false);
    }

    /**
     * The maps that rebuild fills are cleared first, and the page id index is dropped to be built
     * again, so they hold the new board's entries only.
     */
    @Override
    public void switchBoard(String newId) {
        /* switch board id only */
        super.switchBoard(newId);

        // Emptied before rebuild so the new board's entries do not mix with the old one's.
        pagesByUuid.clear();
        // Set to null instead of cleared so buildPageIdIndex creates it again from the new pages
        // on the next getPageById call.
        pagesById = null;
        attachmentsByName.clear();
        membersById.clear();
        tasks.clear();
        comments.clear();
        feedItems.clear();
        feedItemsByCommentId.clear();
        feedItemsByKey.clear();
        feedItemsById.clear();
        feedItemsByPage.clear();

        /* rebuild all the object element */
        this.rebuild(false, true);

        // Reports onBoardLoaded(false) once the new board is in place.
        this.notifyListener(false);
    }

    @Override
    public void cleanup() {
        // clearLoader is called on each page controller before the map is emptied, so controllers
        // still held by views stop calling back into this cache.
        for (String oid : groups.keySet()) {
            BoardBase binder = groups.get(oid);
            binder.clearLoader();
        }
        groups.clear();
        if (pagesById != null) {
            pagesById.clear();
            pagesById = null;
        }
        for (String cid : feedsByUuid.keySet()) {
            AbstractSessionController meeting = feedsByUuid.get(cid);
            meeting.clear();
        }
        session.getContentManager().removeListener(this);
        feedsByUuid.clear();
        // Detaching the inner listener keeps the wrapper object in place, so calls already queued
        // for the main thread go nowhere instead of failing on a null listener.
        if (this.listener != null) {
            ((MainThreadSessionListener)this.listener).setListener((BoardListener) null);
        }
        attributesByKey.clear();
        session.getClientInfo().detachQueueListener(this);
        super.cleanup();
    }

    /**
     * Returns the board ID.
     *
     * @return The board identifier.
     */
    @Override
    public String getBoardId() {
        return this.boardId;
    }

    /**
     * Returns the board name if loaded.
     *
     * @return The board name, null else.
     */
    @Override
    public String getLoadedBoardName() {
        if (this.boardObject == null || this.boardObject.getPreviousBinderInfo() == null) return null;
        return this.boardObject.getPreviousBinderInfo().getName();
    }

    /**
     * A cached token from the ping task wins. Otherwise the thumbnail resource is looked up by the
     * snapshot's thumbnail sequence and a download is queued with the "BOARDTHUMB" context, which
     * onRemoved recognises to report onBoardThumbnailUpdated.
     */
    public String getThumbnailUrl() {
        String bitmap = session.getPingTask().getBoardToken(boardId);
        if (StringUtils2.isNotBlank(bitmap)) return bitmap;
        if (this.boardObject == null) return null;
        BoardResource resource = null;
        com.belrazo.media.Messages.Board bo = this.boardObject.getPreviousBinderInfo();
        if (bo != null)
            resource = findResourceById(bo.getResourcesList(), bo.getThumbnailSequence());
        if (resource != null && resource.hasPath() && !resource.getPath().isEmpty()) {
            // The request path is "/board/" + board id + "/" + resource sequence; for board "b1"
            // and sequence 7 it reads "/board/b1/7".
            String path = "/board/" + boardId + "/" + resource.getSequence();
            // Returns whatever the content manager's download returns, or null when no session is
            // set.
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
        // Linear scan over membersById for the profile whose user id equals the session's user id;
        // the first match decides the level. A user not found among the cached members gets
        // BOARD_NO_ACCESS.
        if (this.session == null) return BinderTypes.BoardAccessLevel.BOARD_NO_ACCESS;
        for (Long binderUserId : membersById.keySet()) {
            BoardUserProfile profile = membersById.get(binderUserId);
            if (profile.getUserId() != null &&
                    profile.getUserId().equals(session.getClientInfo().getUserId())) {
                return profile.getBoardAccessLevel();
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
        // A page that already has a server sequence reports it directly. A sequence of 0 means the
        // page is not yet known by sequence, so the id is looked up by the page's client uuid
        // through getPageId.
        long page_id = 0;
        if (item != null && item.getPage() != null) {
            page_id = item.getPage().getSequence();
        }
        if (page_id == 0) {
            /* fall back to a lookup by page UUID */
            page_id = getPageId(item.getPageUid());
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
        // Returns false whenever loaded is off, so attachment grouping only exists after a load
        // with loaded set. With no attachment given, success means the page's reference name is a
        // key of attachmentsByName; with one given, it means the reference name equals that
        // attachment's name.
        boolean success = false;
        if (!this.loaded) return success;
        if (asset == null) return success;
        if (StringUtils2.isBlank(asset.getReferenceName())) return success;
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
        // Without a snapshot nothing is rebuilt and saveCache is not called. The thumbnail
        // sequence, name and flag stored next serve as the baseline that onKeyState compares its
        // revision, title and read-only values against.
        if (this.boardObject == null || this.boardObject.getPreviousBinderInfo() == null) return;
        this.boardId2 = this.boardObject.getPreviousBinderInfo().getThumbnailSequence();
        this.boardTitle = this.boardObject.getPreviousBinderInfo().getName();
        this.lastFlag = this.boardObject.getPreviousBinderInfo().getIsFlagged();

        PageAssets asset = null;
        BoardUserProfile profile = null;
        ResourceItem item = null;
        PageItem comment = null;

        // Attachment groups are keyed by client uuid; deleted ones and ones without a uuid are
        // skipped, and an entry already present under the same uuid is replaced.
        if (this.boardObject.getPreviousBinderInfo().getPageGroupsCount() != 0) {
            for (PageGroup cloud : this.boardObject.getPreviousBinderInfo().getPageGroupsList()) {
                if (cloud.getIsDeleted() || StringUtils2.isBlank(cloud.getClientUuid())) {
                    continue;
                }
                // setLoader gives the group a back reference to this cache before setPageRef feeds
                // it the group data.
                BoardPageAssets attachment = new BoardPageAssets(this.session);
                attachment.setLoader(this);
                attachment.setPageRef(cloud);
                attachmentsByName.put(cloud.getClientUuid(), attachment);
            }
        }

        // Pages are keyed by client uuid; deleted pages and pages without a uuid are left out, so
        // getPages later logs and skips their positions.
        if (this.boardObject.getPreviousBinderInfo().getPagesCount() != 0) {
            for (com.belrazo.media.Messages.Page cloud : this.boardObject.getPreviousBinderInfo().getPagesList()) {
                if (cloud.getIsDeleted() || !cloud.hasClientUuid()) {
                    continue;
                }
                asset = new PageAssets(this.session);
                asset.setLoader(this);
                asset.setPage(cloud, this.boardId);
                pagesByUuid.put(cloud.getClientUuid(), asset);
                // A page that belongs to a known attachment group stays in pagesByUuid but is not
                // reported on its own; the group is reported further down instead.
                if (this.loaded && this.matchesAttachment(asset, null)) continue;
                if (partialInvalidate && this.listener != null) {
                    this.listener.onPageAdded(asset);
                }
            }
        }
        if (this.boardObject.getPreviousBinderInfo().getTodosCount() > 0) {
            for (com.belrazo.media.Messages.Todo cloud : this.boardObject.getPreviousBinderInfo().getTodosList()) {
                if (cloud.getIsDeleted()) {
                    continue;
                }
                if (StringUtils2.isBlank(cloud.getClientUuid())) {
                    continue;
                }
                item = new ResourceItem(this.session);
                item.bindWithIndex(this, this, this.boardId);
                item.setResource(cloud);
                tasks.put(cloud.getClientUuid(), item);
                if (partialInvalidate && this.listener != null) {
                    this.listener.onItemAdded(item);
                }
            }
        }

        // Maps each attachment group to the first page in ranked board order whose reference name
        // equals the group's name; rankedMap keeps only the first page seen per name. For pages
        // ordered A("g1"), B("g1"), C(no reference), rankedMap is {"g1": A}, and the group named
        // "g1" shows A's page.
        if (this.loaded) {
            Map<String, PageAssets> rankedMap = new HashMap<String, PageAssets>();
            List<RankedItem> items = this.pages;
            if (items != null) {
                for (RankedItem node : items) {
                    String client_uid = node.getLabel();
                    asset = pagesByUuid.get(client_uid);
                    if (asset == null) continue;
                    String name = asset.getReferenceName();
                    if (StringUtils2.isBlank(name)) continue;
                    if (rankedMap.get(name) == null) {
                        rankedMap.put(name, asset);
                    }
                }
                for (String name : attachmentsByName.keySet()) {
                    BoardPageAssets attachment = attachmentsByName.get(name);
                    String fielID = attachment.getName();
                    if (StringUtils2.isNotBlank(fielID)) {
                        asset = rankedMap.get(fielID);
                        // A group with no matching page is given a null page, which keeps it in
                        // the map as an empty group that is not reported.
                        if (asset == null) {
                            attachment.setPage(null, this.boardId);
                        } else {
                            attachment.setPage(asset.getPage(), this.boardId);
                            if (partialInvalidate && this.listener != null) {
                                this.listener.onGroupAdded(attachment);
                            }
                        }
                    }
                }
            }
        }

        // Fires on every rebuild, even when partialInvalidate is false and no single item was
        // reported.
        if (this.listener != null) {
            this.listener.onReferencesUpdated();
        }

        // Only members that are not deleted and have invited or member status are cached, keyed by
        // their sequence; other statuses are left for findByName to find in the snapshot.
        if (this.boardObject.getPreviousBinderInfo().getUsersCount() != 0) {
            for (com.belrazo.media.Messages.BoardUser cloud : this.boardObject.getPreviousBinderInfo().getUsersList()) {
                if (!cloud.getIsDeleted() && (cloud.getStatus() == UserRole.BOARD_INVITED
                        || cloud.getStatus() == UserRole.BOARD_MEMBER)) {
                    profile = new BoardUserProfile(this.session);
                    profile.setUrlResolver(this);
                    profile.setBoardUser(cloud, this.boardId);
                    membersById.put(cloud.getSequence(), profile);
                    if (partialInvalidate && this.listener != null) {
                        this.listener.onMemberAdded(profile);
                    }
                }
            }
        }

        // Comments are keyed by client uuid without a blank check, so comments without a uuid
        // share one key and the last one wins.
        if (this.boardObject.getPreviousBinderInfo().getCommentsCount() != 0) {
            for (com.belrazo.media.Messages.Comment cloud : this.boardObject.getPreviousBinderInfo().getCommentsList()) {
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
            if (boardObject.getPreviousBinderInfo().getFeedsCount() != 0) {
                for (ObjectFeed feed : this.boardObject.getPreviousBinderInfo().getFeedsList()) {
                    if (this.shouldSkipFeed(feed)) {
                        continue;
                    }
                    FeedItem item2 = new FeedItem(session);
                    item2.setListener((MeetingStore) this);
                    item2.setFeed(feed);

                    String key = getFeedKey(feed);
                    long id = feed.getSequence();
                    long comment_id = getFeedCommentId(feed);

                    if (comment_id > 0) {
                        feedItemsByCommentId.put(comment_id, item2);
                    }
                    if (item2.isTodoFeed()) {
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
                // Sorts a copy so the order of the list stored in feedItemsByKey stays as the
                // feeds arrived.
                Collections.sort(sorted, new FeedItemTimeComparator(this));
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

        // Called last so the ping task receives the membership flag computed from the freshly
        // rebuilt members.
        this.saveCache();
    }

    /**
     * Notify the listener if it is registered.
     *
     * @param partialInvalidate Passed on to the listener.
     */
    private void notifyListener(boolean partialInvalidate) {
        // Needs both a listener and a board object; partialInvalidate is passed on unchanged as
        // the argument of onBoardLoaded.
        if (this.listener == null || this.boardObject == null) return;
        listener.onBoardLoaded(partialInvalidate);
    }

    /**
     * Adds a page-related feed to the list of each non-deleted page it names in feedItemsByPage.
     * The list for a page is created even when the feed is then skipped for it, so getFeedItems
     * can return an empty list rather than null.
     */
    private void indexFeedPages(FeedItem feedItem2) {
        if (feedItem2 == null || feedItem2.getFeedType() == null)
            return;
        FeedEventType type = feedItem2.getFeedType();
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
            String fileID = page.getPageUid();
            List<FeedItem> list = feedItemsByPage.get(fileID);
            if (list == null) {
                list = new ArrayList<FeedItem>();
                feedItemsByPage.put(fileID, list);
            }
            /* skip pages that come from the feed's own resource */
            if (page.getReferenceName() != null) {
                // A page whose reference name equals the name of the feed's own resource is not
                // linked to the feed, so deleting that page does not remove the feed through
                // feedItemsByPage.
                BoardResource resource = feedItem2.getPageFeedItemResource();
                if (resource != null && !StringUtils2.isBlank(page.getReferenceName())
                        && resource.getName().equals(page.getReferenceName())) {
                    continue;
                }
            }
            list.add(feedItem2);
        }
    }

    /**
     * Accepts either a FeedItem or a raw ObjectFeed, wrapping the latter in a throwaway FeedItem
     * to read its type. Only FEED_PAGES_CREATE and FEED_EMAIL_RECEIVE feeds yield the sequence of
     * their resource; any other input gives -1, which callers treat as not indexable because they
     * only store ids above 0.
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
            BinderTypes.FeedEventType type = item.getFeedType();
            if (type != null) {
                if (type == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                        || type == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
                    BoardResource page = item.getPageFeedItemResource();
                    if (page != null) {
                        resource_id = page.getSequence();
                    }
                }
            }
        }

        return resource_id;
    }

    /**
     * Same wrapping as getFeedResourceId. Only FEED_BOARD_COMMENT feeds give the id of their
     * comment; everything else gives -1, and callers index only ids above 0.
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
            BinderTypes.FeedEventType type = item.getFeedType();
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
        // Returns true both for a missing or deleted feed and whenever isFeedHidden reports the
        // referred object as deleted or missing, so rebuild indexes only feeds whose target still
        // exists.
        return feed == null || feed.getIsDeleted() || this.isFeedHidden((Object) feed);
    }

    /**
     * Finds a comment by client UUID.
     *
     * @param commentsList List of comments to search in.
     * @param uuid The comment universal identifier.
     * @return The comment found by UUID, null else.
     */
    private com.belrazo.media.Messages.Comment findCommentByUuid(List<com.belrazo.media.Messages.Comment> commentsList, String uuid) {
        // Linear scan; entries with a blank uuid are skipped, so a blank or null argument finds
        // nothing.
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
        // A null list returns null before SyncMerger is called.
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
        // Same pattern as findCommentByUuid: linear scan, blank uuids skipped, first equal uuid
        // returned.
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
     * Built once from pagesByUuid and then kept in step: onKeyState adds created pages,
     * updatePageState adds by sequence and clearPage removes. Pages with a page number of 0 or
     * less are left out, and switchBoard and cleanup reset the index to null so it is built again;
     * loadBoardWith leaves it as is.
     */
    private void buildPageIdIndex() {
        if (pagesById == null) {
            pagesById = new ConcurrentHashMap<Long, PageAssets>();
            for (PageAssets asset : pagesByUuid.values()) {
                if (asset.getPageNumber() > 0) {
                    pagesById.put(asset.getPageNumber(), asset);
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
        // A null list returns null before SyncMerger is called.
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
        // Same linear uuid scan as for comments and pages; blank uuids never match.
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
        // A null list returns null before SyncMerger is called.
        if (rlist == null) return null;
        return SyncMerger.findByLongKeyOrScan(rlist, id);
    }

    /**
     * Gets the state of a todo feed item.
     *
     * @param item The todo feed item.
     * @return The state taken from the todo or its comment; true if the item has no todo or type.
     */
    private boolean isTodoFeedHidden(FeedItem item) {
        boolean hidden = true;
        ResourceItem resource = item.getTodoItem();
        if (resource == null)
            return hidden;
        FeedEventType type = item.getFeedType();
        if (type == null) {
            return hidden;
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
                hidden = resource.isDeleted();
                break;
            case FEED_TODO_COMMENT:
                if (!resource.isDeleted()) {
                    PageItem comment = item.getReplyItem();
                    if (comment != null) {
                        hidden = comment.isDeleted();
                    }
                }
                break;
            case FEED_TODO_CREATE_WITH_RESOURCE:
                break;
            case FEED_TODO_DELETE:
                hidden = false;
                break;
            default:
                hidden = false;
                break;
        }

        return hidden;
    }

    /**
     * Checks the object a feed refers to.
     *
     * @param feed_or_resource A FeedItem or an ObjectFeed.
     * @return True if the referred object is deleted or missing; false if no board is loaded
     *         or the feed type is not handled.
     */
    public boolean isFeedHidden(Object feed_or_resource) {
        // True here means the feed's target is deleted or cannot be found; false means it exists
        // or the feed type is not handled. shouldSkipFeed relies on that reading.
        boolean hidden = false;
        // Before a snapshot is loaded nothing counts as hidden, so shouldSkipFeed keeps every
        // non-deleted feed.
        if (this.boardObject == null || this.boardObject.getPreviousBinderInfo() == null) {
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
        // Anything other than a FeedItem or ObjectFeed is treated as hidden.
        if (item == null) {
            return true;
        }
        FeedEventType type = item.getFeedType();
        if (type == null) {
            return true;
        }
        if (item.isTodoFeed()) {
            return this.isTodoFeedHidden(item);
        }

        switch (type) {
            case FEED_BOARD_COMMENT:
                PageItem comment = item.getComment();
                if (comment != null) {
                    long id = comment.getId();
                    com.belrazo.media.Messages.Comment cloud = null;
                    // An id of 0 marks a comment the server has not numbered yet, so the snapshot
                    // is searched by uuid; a comment missing from the snapshot counts as hidden.
                    if (id == 0) {
                        String uuid = comment.getUuid();
                        if (this.boardObject.getPreviousBinderInfo().getCommentsCount() > 0) {
                            cloud = findCommentByUuid(this.boardObject.getPreviousBinderInfo().getCommentsList(), uuid);
                        }
                        hidden = (cloud != null ? cloud.getIsDeleted() : true);
                    } else {
                        if (this.boardObject.getPreviousBinderInfo().getCommentsCount() > 0) {
                            cloud = findCommentById(this.boardObject.getPreviousBinderInfo().getCommentsList(), id);
                        }
                        hidden = (cloud != null ? cloud.getIsDeleted() : true);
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
                BoardResource filref = item.getPageFeedItemResource();
                // Without a feed resource the pages are checked one by one, and hidden keeps only
                // the result of the last page in the list. Pages [P1 deleted, P2 live] give false,
                // while [P1 live, P2 deleted] give true.
                if (filref == null) {
                    List<PageAssets> plist = item.getPages();
                    if (plist == null || plist.size() == 0) {
                        return true;
                    }
                    for (PageAssets page : plist) {
                        long pid = page.getPageNumber();
                        // A page number of 0 means the page has no server id yet, so it is found
                        // by uuid instead of by id.
                        if (pid == 0) {
                            String uuid = page.getPageUid();
                            com.belrazo.media.Messages.Page cloud = null;
                            if (this.boardObject.getPreviousBinderInfo().getPagesCount() > 0) {
                                cloud = findPageByUuid(this.boardObject.getPreviousBinderInfo().getPagesList(), uuid);
                            }
                            hidden = (cloud != null ? cloud.getIsDeleted() : true);
                        } else {
                            com.belrazo.media.Messages.Page cloud = null;
                            if (this.boardObject.getPreviousBinderInfo().getPagesCount() > 0) {
                                cloud = findPageById(this.boardObject.getPreviousBinderInfo().getPagesList(), pid);
                            }
                            hidden = (cloud != null ? cloud.getIsDeleted() : true);
                        }
                    }
                } else if (filref.getType() != com.belrazo.media.Messages.ResourceType.BOARD_RESOURCE_BOARD_AS_PDF) {
                    // A resource that is not a board-as-PDF export is hidden when it cannot be
                    // found by uuid (sequence 0) or by sequence, or when the snapshot marks it
                    // deleted.
                    long id = filref.getSequence();
                    hidden = true;
                    if (id == 0) {
                        String uuid = filref.getClientUuid();
                        com.belrazo.media.Messages.BoardResource cloud = findResourceByUuid(this.boardObject.getPreviousBinderInfo().getResourcesList(), uuid);
                        if (cloud != null)
                            hidden = cloud.getIsDeleted();
                    } else {
                        com.belrazo.media.Messages.BoardResource cloud = findResourceById(this.boardObject.getPreviousBinderInfo().getResourcesList(), id);
                        if (cloud != null)
                            hidden = cloud.getIsDeleted();
                    }
                } else {
                    // Feeds whose resource is a board-as-PDF export are always hidden.
                    return true;
                }
                break;
            default:
                hidden = false;
                break;
        }
        return hidden;
    }

	@Override
	public void onKeyQueue(String key, OfflineRequestQueue tq) {
		log.debug("onObjectLoaded, board id=" + key);
		if (tq == null) {
			if (listener != null) {
				listener.onLoadFailed();
			}
		} else {
			super.onKeyQueue(key, tq);
			rebuild(true, true);
			notifyListener(true);
			if (listener != null) {
				listener.onBoardChanged();
			}
		}
	}

	@Override
	public void onKeyQueueFailed(String key, OfflineRequestQueue tq) {
		// Reports onLoadComplete, not a failure, and only when a queue is given.
		if (tq != null && listener != null) {
			listener.onLoadComplete();
		}
	}

	@Override
	public void onKeyResult(String key, com.belrazo.media.Messages.ClientResponse ri) {
		// The response is not inspected: any call reports onDataReset followed by onLoadFailed.
		log.error("onObjectLoadFailed, key=" + key);
		if (listener != null) {
			listener.onDataReset();
			listener.onLoadFailed();
		}
	}

	@Override
	public void onKeyState(String key, com.belrazo.media.Messages.SerializableMessage e) {
		// first event must be board object
		if (e.getBoard() == null) {
			return;
		}

		// wait for object loading complete
		if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
			return;
		}

		// back up the current ordering before applying changes
		Vector<RankedItem> srcRanks = new Vector<RankedItem>();
		// The orders are copied value by value under each list's lock, so the comparisons after
		// super.onKeyState see the state before this change even if the list items are updated in
		// place.
		synchronized (pages) {
			for (RankedItem r : pages) {
				RankedItem r2 = new RankedItem();
				r2.setValues(r.getOrder(), r.getLabel(), r.getScore());
				srcRanks.add(r2);
			}
		}
		// Page and member counts before the change; a difference at the end raises onBoardChanged.
		int srcGrpCount = pagesByUuid.size();
		int srcMem = membersById.size();
		Vector<RankedSourceItem> srcRankSource = new Vector<RankedSourceItem>();
		synchronized (todos) {
			for (RankedSourceItem r : todos) {
				RankedSourceItem r2 = new RankedSourceItem();
				r2.setValues(r.getOrder(), r.getLabel(), r.getScore());
				srcRankSource.add(r2);
			}
		}

		// The base applies the change first; the page lookups below expect the snapshot to contain
		// the changed pages already and log an error for a live page that is missing.
		super.onKeyState(key, e);

		com.belrazo.media.Messages.Board b = e.getBoard();

		// extract feeds
		applyFeedElements(b);

		// Extract groups
		if (b.getGroupCount() > 0) {
			// An existing group takes the new data and is reported updated. A new group is cached
			// silently and only reported once a page joins it, through the page handling below.
			for (com.belrazo.media.Messages.PageGroup pageGroup : b.getGroups()) {
				if (pageGroup.isDeleted() || StringUtils2.isBlank(pageGroup.getClientUuid()))
					continue;

				BoardPageAssets group = attachmentsByName.get(pageGroup.getClientUuid());
				if (group != null) {
					group.setPageRef(pageGroup);
					if (listener != null) {
						listener.onGroupUpdated(group);
					}
				} else {
					group = new BoardPageAssets(session);
					group.setPageRef(pageGroup);
					attachmentsByName.put(pageGroup.getClientUuid(), group);

					log.debug("group created, group clientUuid=" + pageGroup.getClientUuid());
				}
			}
		}

		// handle page creation/move/deletion
		if (b.getPageCount() != 0) {
			// Each changed page is resolved against the snapshot by client uuid. A deleted page
			// missing from the snapshot is handled with the change itself; a live page missing
			// from it is logged and skipped.
			for (com.belrazo.media.Messages.Page pe : b.getPages()) {
				String pckey = pe.getClientUuid();
				com.belrazo.media.Messages.Page pgObject = null;
				if (boardObject.getPreviousBinderInfo().getPageCount() > 0)
					pgObject = findPageByUuid(boardObject.getPreviousBinderInfo().getPages(), pckey);
				if (pgObject == null) {
					if (pe.isDeleted()) {
						pgObject = pe;
					} else {
						log.error("page clientuuid=" + pckey + " not found");
						continue;
					}
				}

				PageAssets c = null;
				if (pagesByUuid.size() > 0) {
					c = pagesByUuid.get(pckey);
				}
				// A new page is cached and added to the id index when that index exists. It is
				// then reported as the first page of a group (onGroupAdded), as another page of an
				// existing group (onGroupUpdated), or as a plain page (onPageCreated).
				if (c == null) { // page not found
					if (!pgObject.isDeleted()) { // page created
						c = new PageAssets(session);
						c.setLoader(this);
						c.setPage(pgObject, boardId);
						pagesByUuid.put(pckey, c);
						if (pagesById != null && pgObject.getPageId() > 0)
							pagesById.put(pgObject.getPageId(), c);

						BoardPageAssets g = findGroupOfPage(c);
						if (g != null) {
							// loadPagesIntoGroup returns the number of pages in the group after
							// the change, so 1 means the new page made the group non-empty.
							if (loadPagesIntoGroup(g) == 1) { // group has only
																// one page
																// (the new
																// created)
								log.debug("group got first page, group clientUuid=" + g.getSourceId()
										+ ", page clientUuid=" + pckey);
								if (listener != null) {
									listener.onGroupAdded(g);
								}
							} else { // group created before
								log.debug("group got page, group clientUuid=" + g.getSourceId() + ", page clientUuid="
										+ pckey);
								if (listener != null) {
									listener.onGroupUpdated(g);
								}
							}
						} else {
							log.debug("page created, page clientUuid=" + pckey);
							if (listener != null) {
								listener.onPageCreated(c);
							}
						}
					}
				} else { // page found
					// For a grouped page the cached item is updated before the recount, so the
					// group's count reflects the delete; 0 pages left means onGroupEmptied.
					if (pgObject.isDeleted()) {
						BoardPageAssets g = findGroupOfPage(c);
						if (g != null) {
							c.setPage(pgObject, boardId);
							if (loadPagesIntoGroup(g) == 0) { // group becomes
																// empty
								log.debug("group lose only page, group clientUuid=" + g.getSourceId()
										+ ", page clientUuid=" + pckey);
								if (listener != null) {
									listener.onGroupEmptied(g);
								}
							} else { // group has page left
								log.debug("group lose page, group clientUuid=" + g.getSourceId() + ", page clientUuid="
										+ pckey);
								if (listener != null) {
									listener.onGroupUpdated(g);
								}
							}
						} else {
							log.debug("page deleted, page clientUuid=" + pckey);
							if (listener != null) {
								// The listener gets a clone built from the old cached page with
								// the deleted flag set, so it still sees the page's last data; the
								// cached item takes the new state afterwards.
								PageAssets cloned = new PageAssets(session);
								cloned.setLoader(this);
								com.belrazo.media.Messages.Page.PageBuilder builder = com.belrazo.media.Messages.Page.builder();
								builder.setPage(c.getPage()).setDeleted(true);
								cloned.setPage(builder.build(), boardId);
								listener.onPageDeleted(cloned);
							}

							c.setPage(pgObject, boardId);
						}

						// clearPage feeds the delete to any open controller and drops the page
						// from pagesByUuid and the id index; feedItemsByPage is untouched, so its
						// feeds can still be found below.
						clearPage(c, pe);
						List<FeedItem> feedItems = getFeedItems(c);
						if (feedItems != null) {
							for (FeedItem feedItem : feedItems) {
								// A feed naming several pages is only reported removed when
								// canRemovePageFromFeed finds no other of its pages still cached.
								// A single-page feed is always reported, and without a listener
								// willRemove stays true.
								boolean willRemove = true;
								if (listener != null) {
									List<PageAssets> pages = feedItem.getPages();
									if (pages != null && pages.size() > 1) {
										if (canRemovePageFromFeed(feedItem, c)) {
											listener.onFeedItemRemoved(feedItem);
										} else {
											willRemove = false;
										}
									} else {
										listener.onFeedItemRemoved(feedItem);
									}
								}
								// The feedItems entry keyed by the string form of the feed's sub
								// count is dropped when that count is positive and the feed was
								// not kept.
								long subCount = feedItem.getSubCount();
								String subCountKey = String.valueOf(subCount);
								if (subCount > 0 && willRemove) {
									this.feedItems.remove(subCountKey);
								}

							}
						}
					} else {
						// For a live page the old group comes from the cached item and the new
						// group from the incoming snapshot page; the cached item is updated before
						// any event so listeners read the new state.
						BoardPageAssets osrc = findGroupOfPage(c);
						BoardPageAssets dest = findGroupOfPageItem(pgObject);

						c.setPage(pgObject, boardId); // update page
																// first before
																// any events

						// no group
						if (osrc == null && dest == null) {
							if (listener != null) {
								listener.onPageUpdated(c);
							}
						} else if (dest == osrc) { // within same group
							// A page that stayed in the same group still triggers a recount,
							// because its position or data within the group may have changed.
							loadPagesIntoGroup(dest);
							if (listener != null) {
								listener.onGroupUpdated(dest);
							}
						} else { // out of group or into group
							if (osrc == null) {
								log.debug("page clientUuid=%@, moved into group" + pckey);
								if (listener != null) {
									listener.onPageDeleted(c);
								}
							} else {
								// The old group is recounted after the page moved out; 0 pages
								// left means it is reported emptied.
								int pc = loadPagesIntoGroup(osrc);
								log.debug("page clientUuid=" + pckey + ", moved from group clientUuid="
										+ osrc.getSourceId() + ", count=" + pc);
								if (pc == 0) {
									if (listener != null) {
										listener.onGroupEmptied(osrc);
									}
								} else {
									if (listener != null) {
										listener.onGroupUpdated(osrc);
									}
								}
							}

							if (dest == null) {
								log.debug("page clientUuid=%@, moved out from group" + pckey);
								if (listener != null) {
									listener.onPageCreated(c);
								}
							} else {
								// The new group is recounted with the page in it; a count of 1
								// means the group just gained its first page and is reported
								// added.
								int pc = loadPagesIntoGroup(dest);
								log.debug("page clientUuid=" + pckey + ", moved into group clientUuid="
										+ dest.getSourceId() + ", count=" + pc);
								if (pc == 1) // became group
								{
									if (listener != null) {
										listener.onGroupAdded(dest);
									}
								} else {
									if (listener != null) {
										listener.onGroupUpdated(dest);
									}
								}
							}
						}
						// Pushes the page change into an open page controller and refreshes the id
						// index entry.
						updatePageState(c, pe);
					}
				}
			}
		}

		boolean orderChanged = false;
		// ordering update first so that the following UI updates show
		// correctly
		synchronized (pages) {
			// Labels are compared position by position, and a size change counts as a change.
			// Before [a, b, c] and after [a, c, b] differ at index 1, so onDataReset makes the
			// listener reload all data.
			if (srcRanks.size() == pages.size()) {
				for (int i = 0; i < pages.size(); i++) {
					if (!pages.get(i).getLabel().equals(srcRanks.get(i).getLabel())) {
						orderChanged = true;
						break;
					}
				}
			} else {
				orderChanged = true;
			}
		}
		if (orderChanged) {
			if (listener != null) {// reset data to force data update
				listener.onDataReset();
			}
		}

		// extract team members
		if (b.getUserCount() != 0) {
			// A new member is cached only when not deleted and invited or a member. A known member
			// takes the new data first, then is dropped on deletion or on any other status.
			for (com.belrazo.media.Messages.BoardUser u : b.getUsers()) {
				long uid = u.getId();
				BoardUserProfile usr = membersById.get(uid);
				if (usr == null) { // member joined
					if (!u.isDeleted()
							&& (u.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_INVITED || u.getStatus() == com.belrazo.media.Messages.UserRole.BOARD_MEMBER)) {
						usr = new BoardUserProfile(session);
						usr.setUrlResolver(this);
						usr.setBoardUser(u, boardId);
						membersById.put(uid, usr);
						if (listener != null) {
							listener.onMemberAdded(usr);
						}
					}
				} else {
					// The profile is updated before removal so onMemberRemoved carries the
					// member's final state.
					usr.setBoardUser(u, boardId);
					if (u.isDeleted()
							|| (u.getStatus() != com.belrazo.media.Messages.UserRole.BOARD_INVITED && u.getStatus() != com.belrazo.media.Messages.UserRole.BOARD_MEMBER)) {
						if (listener != null) {
							listener.onMemberRemoved(usr);
						}
						membersById.remove(uid);
					} else {
						if (listener != null) {
							listener.onMemberUpdated(usr);
						}
					}
				}
			}
		}

		// user contacts changes
		com.belrazo.media.Messages.SerializableMessage.ContactsUpdate c = e.getContacts();
		// Each changed contact is matched by user id against every cached member, and each match
		// is reported with onMemberChanged.
		if (c != null && c.getCount() > 0) {
			Iterator<com.belrazo.media.Messages.UserInfo2> ci = c.getContacts().iterator();
			while (ci.hasNext()) {
				com.belrazo.media.Messages.UserInfo2 u = ci.next();
				String pid = u.getUserId();
				// find it from members
				Iterator<BoardUserProfile> mi = membersById.values().iterator();
				while (mi.hasNext()) {
					BoardUserProfile m = mi.next();
					if (pid.equals(m.getUserId())) {
						if (listener != null) {
							listener.onMemberChanged(m);
						}
					}
				}
			}
		}

		// comments
		if (b.getCommentCount() > 0) {
			// Comments are looked up by key. Unknown live comments are added, deleted ones are
			// removed along with their feed in the comment id index, and others are updated.
			for (com.belrazo.media.Messages.Comment ce : b.getComments()) {
				String ckey = ce.getKey();
				PageItem m = comments.get(ckey);
				if (m == null) {
					if (!ce.isDeleted()) { // comment created
						m = new PageItem(session);
						m.setCallbacks(this, this);
						m.setPage(ce, b.getBoardId(), 0);
						comments.put(ckey, m);
						if (listener != null) {
							listener.onCommentAdded(m);
						}
					}
				} else {
					m.setPage(ce, b.getBoardId(), 0);
					if (ce.isDeleted()) {
						// The feed for a deleted comment is reported removed and dropped from the
						// comment id index; its entry in feedItems stays.
						FeedItem feed = feedItemsByCommentId.get(ce.getId());
						if (feed != null) {
							if (listener != null) {
								listener.onFeedItemRemoved(feed);
							}
						}
						feedItemsByCommentId.remove(ce.getId());
						if (listener != null) {
							listener.onCommentRemoved(m);
						}
						comments.remove(ckey);
					} else {
						if (listener != null) {
							listener.onCommentUpdated(m);
						}
					}
				}
			}
		}

		// tasks
		if (b.getTodoCount() > 0) {
			for (com.belrazo.media.Messages.Todo t : b.getTodos()) {
				String tdid = t.getKey();
				ResourceItem r = tasks.get(tdid);
				if (r == null) {
					if (!t.isDeleted()) { // task created
						r = new ResourceItem(session);
						r.bindWithIndex(this, this, boardId);

						r.setResource(t);
						tasks.put(tdid, r);
						if (listener != null) {
							listener.onTodoAdded(r);
						}
					}
				} else {
					r.updateResource(t);
					if (t.isDeleted()) {
						List<FeedItem> feeditems = feedItemsByKey.get(t.getKey());
						List<FeedItem> feedsToSave = new ArrayList<>();
						if (feeditems != null && feeditems.size() > 0) {
							for (FeedItem feedItem : feeditems) {
								if (feedItem.getFeedType() != null && feedItem.getFeedType() == BinderTypes.FeedEventType.FEED_TODO_DELETE) {
									feedsToSave.add(feedItem);
								} else {
									if (listener != null) {
										listener.onFeedItemRemoved(feedItem);
									}
									if (feedItem.getFeed() != null) {
										String feedKey = resolveFeedItemKey(feedItem.getFeed());
										if (!StringUtils2.isBlank(feedKey))
											feedItems.remove(feedKey);
										feedKey = String.valueOf(feedItem.getSubCount());
										if (!StringUtils2.isBlank(feedKey))
											feedItems.remove(feedKey);
									}
								}
							}
							feeditems.clear();
							feedItemsByKey.put(t.getKey(), feedsToSave);
						}
						if (listener != null) {
							listener.onTodoRemoved(r);
						}
						tasks.remove(tdid);
					} else {
						if (listener != null) {
							listener.onTodoUpdated(r);
						}
					}
					updateTaskFeed(r, t);
				}
			}

			boolean sourceOrderDirty = false;
			// ordering update first so that the following UI updates show
			// correctly
			synchronized (todos) {
				if (srcRankSource.size() == todos.size()) {
					for (int i = 0; i < todos.size(); i++) {
						if (!todos.get(i).getLabel().equals(srcRankSource.get(i).getLabel())) {
							sourceOrderDirty = true;
							break;
						}
					}
				} else {
					sourceOrderDirty = true;
				}
			}
			if (sourceOrderDirty) {
				if (listener != null) {// reset data to force data update
					listener.onTodosChanged();
				}
			}
		}

		// resources
		if (b.getResourceCount() > 0) {
			// All three steps read resources: feeds tied to resources are reported first, tracked
			// conversions next, then the status of untracked resources in the change itself.
			dispatchResourceChanges();

			handleConvertTasks();

			handleResourceStatus(b.getResources(), b.getPages());
		}

		// Counts differing from those taken before the change mean pages or members were added or
		// removed.
		if ((srcGrpCount != pagesByUuid.size() || srcMem != membersById.size()) && listener != null) {
			listener.onBoardChanged();
		}

		// board revision changed
		long bid = b.getRevision();
		// The second clause is covered by the first once bid > 0, so the test is bid > 0 and bid
		// different from boardId2. boardId2 holds whatever rebuild stored or the last revision
		// accepted here; with 0 stored and bid 5 the branch runs, with 5 stored and bid 5 it does
		// not.
		if ((bid > 0 && bid != boardId2) || (bid > 0 && boardId2 == 0)) {
			// refresh sessions
			boardId2 = bid;
			// The notification subscription is renewed for this board on each accepted revision.
			session.getNotificationManager().subscribeBoard(boardId, this);
			if (listener != null) {
				listener.onRevisionChanged();
			}
		}

		// check title
		boolean titleChanged = false;
		boolean descriptionChanged = false;
		boolean readOnlyChanged = false;

		String btl = b.getTitle();
		// Blank titles are ignored, so clearing the title does not count as a change and
		// boardTitle keeps its old value.
		if (!StringUtils2.isBlank(btl)) {
			if (!btl.equals(boardTitle)) {
				boardTitle = btl;
				titleChanged = true;
			}
		}

		btl = b.getDescription();
		if (!StringUtils2.isBlank(btl)) {
			if (!btl.equals(boardDescription)) {
				boardDescription = btl;
				descriptionChanged = true;
			}
		}

		// The read-only flag is compared with lastFlag, which rebuild seeded from the snapshot's
		// flagged state.
		boolean last = b.isReadOnly();
		if (last != lastFlag) {
			lastFlag = last;
			readOnlyChanged = true;
		}

		if ((readOnlyChanged || titleChanged || descriptionChanged) && listener != null) {
			listener.onBoardChanged();
		}

		// any non-deleted tag whose name equals the default entry's name
		boolean tagMatched = false;
		if (b.getTagCount() > 0) {
			for (com.belrazo.media.Messages.BoardTag tag : b.getTags()) {
				// Compared against the name of the default TagEntry instance; the first live tag
				// with that name ends the scan.
				if (!tag.isDeleted() && tag.getName().equals(com.belrazo.media.Messages.TagEntry.getDefaultInstance().getName())) {
					tagMatched = true;
					break;
				}
			}
		}

		// onSessionUpdated fires for a title change, a matching tag or any summaries in the
		// change.
		if (titleChanged || tagMatched || b.getSummaryCount() > 0) {
			if (listener != null) {
				listener.onSessionUpdated();
			}
		}
	}

	private void updateTaskFeed(ResourceItem r, com.belrazo.media.Messages.Todo t) {
		if (r == null || StringUtils2.isBlank(r.getVersionId()))
			return;
		AbstractSessionController d = feedsByUuid.get(r.getVersionId());
		if (d == null)
			return;
		d.mergeResource(r.getResource(), false);
		d.applyUpdate(t);
	}

	/**
	 * Returns false only for a create, create-with-annotation or email feed naming more than one
	 * page where another of its pages is still in pagesByUuid. With feed pages [P1, P2], P1 being
	 * deleted and P2 still cached, the result is false and the feed is kept.
	 */
	private boolean canRemovePageFromFeed(FeedItem feedItem, PageAssets page) {
		if (feedItem == null || page == null) {
			return true;
		}

		BinderTypes.FeedEventType category = feedItem.getFeedType();

		if (category == null) {
			return true;
		}

		if (category != BinderTypes.FeedEventType.FEED_PAGES_CREATE && category != BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION && category != BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
			return true;
		}

		List<PageAssets> pages = feedItem.getPages();
		if (pages != null && pages.size() > 1) {
			for (PageAssets page2 : pages) {
				String pageUid = page2.getPageUid();
				if (!pageUid.equals(page.getPageUid()) && pagesByUuid.containsKey(pageUid)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Each feed in the change is resolved by sequence first, then by resolved key. Unknown feeds
	 * are created unless shouldSkipFeed rejects them; known feeds are updated, re-keyed once they
	 * gain a sequence, or removed from every index when they became hidden.
	 */
	private void applyFeedElements(com.belrazo.media.Messages.Board board) {
		if (board.getFeedCount() > 0) {
			for (com.belrazo.media.Messages.ObjectFeed feed : board.getFeeds()) {
				long feedSeq = feed.getSequence();
				String feedKey = resolveFeedItemKey(feed);

				FeedItem cachedFeedBySeq = null;
				if (feedSeq != 0) {
					cachedFeedBySeq = feedItems.get(String.valueOf(feedSeq));
				}
				FeedItem cachedFeedByKey = null;
				if (feedKey != null) {
					cachedFeedByKey = feedItems.get(feedKey);
				}
				FeedItem cachedFeed = cachedFeedBySeq != null ? cachedFeedBySeq : cachedFeedByKey;
				// The check comes after the lookups; with neither a sequence nor a key there is no
				// way to store the feed, so it is logged and skipped.
				if (feedSeq == 0 && feedKey == null) {
					log.error("both feed sequence and element clientuuid is null, id="
							+ board.getBoardId() + ", rev="
							+ board.getRevisionNumber());
					continue;
				}
				if (cachedFeed == null) {
					if (!shouldSkipFeed(feed)) {
						FeedItem feedItem = new FeedItem(session);
						feedItem.setListener((MeetingStore) this);
						feedItem.setFeed(feed);
						// The key here is non-null, because the both-missing case was skipped
						// above.
						if (feedSeq != 0) {
							feedItems.put(String.valueOf(feedSeq), feedItem);
						} else {
							feedItems.put(feedKey, feedItem);
						}
						long commentId = getFeedCommentId(feedItem);
						if (commentId > 0) {
							feedItemsByCommentId.put(commentId, feedItem);
						}

						if (isTodoItem(feedItem) && !StringUtils2.isBlank(feedKey)) {
							List<FeedItem> list = feedItemsByKey.get(feedKey);
							if (list == null) {
								list = new ArrayList<FeedItem>();
								feedItemsByKey.put(feedKey, list);
							}
							notifyFeedsRemoved(feedKey);
							addFeedToTodoView(feedItem, feedKey);
							list.add(feedItem);

						}
						long resourceId = getFeedResourceId(feed);
						if (resourceId > 0) {
							feedItemsById.put(resourceId, feedItem);
						}
						indexFeedPages(feedItem);

						if (listener != null) {
							listener.onFeedItemAdded(feedItem);
						}
						// getConvertedPageCount is -1 except for create feeds whose resource is
						// converting or converted, so progress is only reported for those.
						int totalCount = getConvertedPageCount(feedItem);
						List<PageAssets> pages = feedItem.getPages();
						if (totalCount > 0 && pages != null) {
							notifyFeedProgress(feedItem, totalCount, pages.size());
						}
					}
					continue;
				}
				FeedItem feedItem = cachedFeedBySeq != null ? cachedFeedBySeq
						: cachedFeedByKey;
				if (feedItem == null) {
					log.error("cached feed is null");
					continue;
				}
				feedItem.setFeed(feed);
				// Once a sequence arrives the entry moves from its key to the sequence string: a
				// feed stored under "uuid-x" that later arrives with sequence 42 ends up under
				// "42" only.
				if (feedSeq != 0) {
					feedItems.put(String.valueOf(feedSeq), feedItem);
					if (cachedFeedByKey != null) {
						feedItems.remove(feedKey);
					}
				}
				if (shouldSkipFeed(feed)) {
					if (cachedFeedBySeq != null) {
						feedItems.remove(String.valueOf(feedSeq));
					}
					if (cachedFeedByKey != null) {
						feedItems.remove(feedKey);
					}
					long commentId = getFeedCommentId(feedItem);
					if (commentId > 0) {
						feedItemsByCommentId.remove(commentId);
					}
					if (isTodoItem(feedItem)) {
						String key = resolveFeedItemKey(feedItem);
						if (!StringUtils2.isBlank(key)) {
							feedItemsByKey.remove(key);
						}
					}
					long resourceId = getFeedResourceId(feedItem);
					if (resourceId > 0) {
						feedItemsById.remove(resourceId);
					}
					removeFeedItem(feedItem);
					copyResourceToBoard(feedItem);
					if (listener != null) {
						listener.onFeedItemRemoved(feedItem);
					}
					continue;
				}
				long commentId = getFeedCommentId(feedItem);
				if (commentId > 0) {
					feedItemsByCommentId.put(commentId, feedItem);
				}
				if (isTodoItem(feedItem) && !StringUtils2.isBlank(feedKey)) {
					List<FeedItem> list = feedItemsByKey.get(feedKey);
					if (list == null) {
						list = new ArrayList<FeedItem>();
						feedItemsByKey.put(feedKey, list);
					}
					removeFeedFromTodoView(feedItem, feedKey);
				}
				long resourceId = getFeedResourceId(feedItem);
				if (resourceId > 0) {
					feedItemsById.put(resourceId, feedItem);
				}
				// Refreshes the feed's place in the page lists; addFeedItem replaces an earlier
				// entry with the same id.
				addFeedItem(feedItem);

				int totalCount = getConvertedPageCount(feedItem);
				List<PageAssets> pages = feedItem.getPages();
				if (totalCount > 0 && pages != null) {
					int doneCount = pages.size();
					notifyFeedProgress(feedItem, totalCount, doneCount);
					// The final third of the bar tracks converted pages: percent = (0.66 + done /
					// total / 3) * 100. For 3 of 6 pages that is 82.67, for 6 of 6 it is 99.33;
					// the cap at 100 only applies when done passes total, as with 7 of 6 giving
					// 104.9.
					double percent = (0.66D + ((float) doneCount)
							/ totalCount / 3) * 100;
					if (percent >= 100) {
						percent = 100;
					}
					feedItem.setProgress(percent);
					onFeedItemUploading(feedItem, percent);
					// onFeedItemUpdated is sent only once every converted page is present; feeds
					// without conversion progress get it on every update.
					if (doneCount == totalCount) {
						if (listener != null) {
							listener.onFeedItemUpdated(feedItem);
						}
					}
				} else if (listener != null) {
					listener.onFeedItemUpdated(feedItem);
				}
			}
		}
	}

	private void addFeedToTodoView(FeedItem feedItem, String key) {
		if (feedItem == null || StringUtils2.isBlank(key))
			return;
		if (feedItem.getFeedType() == BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)
			return;

		AbstractSessionController d = feedsByUuid.get(key);
		if (d == null)
			return;

		d.addItem(feedItem);
	}

    /**
     * Skips null items, blank keys and due-date-arrive events, so those never leave a
     * controller's list through this path. A null type still passes.
     */
    private void removeFeedFromTodoView(FeedItem item, String key) {
        if (null != item && !StringUtils2.isBlank(key)
                && (item.getFeedType() == null || item.getFeedType() != BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)) {
            AbstractSessionController ctrl = feedsByUuid.get(key);
            if (ctrl != null) {
                ctrl.removeItem(item);
            }
        }
    }

    /**
     * Each feed already listed for the key is reported with onFeedRemoved; the list itself is left
     * unchanged.
     */
    private void notifyFeedsRemoved(String key) {
        List<FeedItem> items = feedItemsByKey.get(key);
        if (items != null && items.size() > 0) {
            for (FeedItem ev : items) {
                if (listener != null) {
                    listener.onFeedRemoved(ev);
                }
            }
        }
    }

    /**
     * Passes its two ints to onFeedProgress in the order given; callers pass the converted total
     * first and the current page count second.
     */
    private void notifyFeedProgress(FeedItem event, int progress, int total) {
        if (listener != null) {
            listener.onFeedProgress(event, progress, total);
        }
    }

    /**
     * Walks every resource in the snapshot, not only those in the change, so each change carrying
     * resources reports every resource-linked feed again as removed or updated.
     */
    private void dispatchResourceChanges() {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return;
        }

        Board board = boardObject.getPreviousBinderInfo();
        if (board.getResourcesCount() > 0) {
            for (BoardResource res : board.getResourcesList()) {
                long id = res.getSequence();
                FeedItem item = feedItemsById.get(id);
                if (res.isDeleted()) {
                    if (item != null && listener != null) {
                        listener.onFeedRemoved(item);
                    }
                } else if (item != null && listener != null) {
                    listener.onFeedUpdated(item);
                }
            }
        }
    }

    // find the page events by page uuid
    private List<FeedItem> getFeedItems(PageAssets page) {
        // Returns the live list from feedItemsByPage, not a copy, or null when the page has no
        // list.
        if (page == null) {
            return null;
        }

        String key = page.getPageUid();
        List<FeedItem> items = feedItemsByPage.get(key);

        return items;
    }

    /**
     * Only page-change feeds are handled. A deleted page drops its whole feed list. Otherwise any
     * entry with the same id is replaced by this event, except on resource pages whose resource
     * key equals the feed resource's key, where the old entry is removed and nothing is added.
     */
    private void addFeedItem(FeedItem event) {
        if (event == null) {
            return;
        }

        BinderTypes.FeedEventType type = event.getFeedType();

        if (type == null)
            return;

        // we only process page-change events.
        if (type == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                || type == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION
                || type == BinderTypes.FeedEventType.FEED_PAGES_UPDATE
                || type == BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION
                || type == BinderTypes.FeedEventType.FEED_PAGES_COMMENT
                || type == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE
                ) {
            List<PageAssets> pages = event.getPages();
            if (pages == null) {
                return;
            }

            for (PageAssets page : pages) {
                if (page != null) {
                    String key = page.getPageUid();
                    if (page.isDeleted()) {
                        feedItemsByPage.remove(key);
                        continue;
                    }

                    List<FeedItem> items = feedItemsByPage.get(key);
                    if (items == null) {
                        items = new ArrayList<>();
                        feedItemsByPage.put(key, items);
                    } else {
                        FeedItem toRemove = null;
                        // remove the same event in the list
                        for (FeedItem p : items) {
                            // The loop keeps the last entry with a matching id, and only that one
                            // is removed.
                            if (p.getId() == event.getId()) {
                                toRemove = p;
                            }
                        }

                        if (toRemove != null) {
                            items.remove(toRemove);
                        }
                    }

                    if (page.isResourcePage()) {
                        BoardResource resource = event.getPageFeedItemResource();
                        if (resource != null
                                && !StringUtils2.isBlank(page.getResourceKey())
                                && resource.getKey().equals(page.getResourceKey())) {
                            continue;
                        }
                    }

                    items.add(event);

                }
            }
        }
    }

    /**
     * Only the feed's first page is touched, and resource pages are skipped, so other pages named
     * by a multi-page feed keep their entries.
     */
    private void removeFeedItem(FeedItem event) {
        if (event == null) {
            return;
        }

        BinderTypes.FeedEventType type = event.getFeedType();

        if (type == null)
            return;

        // we only process page-change events.
        if (type == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                || type == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION
                || type == BinderTypes.FeedEventType.FEED_PAGES_UPDATE
                || type == BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION
                || type == BinderTypes.FeedEventType.FEED_PAGES_COMMENT
                || type == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE
                ) {
            PageAssets page = event.getFirstPageItem();
            if (page == null) {
                return;
            }

            if (page.isResourcePage()) {
                return;
            }

            String key = page.getPageUid();


            List<FeedItem> items = feedItemsByPage.get(key);
            if (items != null) {
                FeedItem toRemove = null;
                // remove the same event in the list
                for (FeedItem p : items) {
                    if (p.getId() == event.getId()) {
                        toRemove = p;
                    }
                }

                if (toRemove != null) {
                    items.remove(toRemove);
                }
            }
        }
    }

    /**
     * An open controller gets the final page data before it is dropped. The id index entry is
     * removed using the incoming page's sequence, so a page cached under a different number keeps
     * its entry.
     */
    private void clearPage(PageAssets ev, Page page) {
        String key = ev.getPageUid();
        BoardBase view = groups.get(key);
        if (view != null) {

            // refresh the model state
            int doneOps = getPendingOpCount(key);
            view.setPage(ev.getPage(), boardId);
            // reload the page and update the view
            view.applyData(page);
        }
        groups.remove(key);

        pagesByUuid.remove(key);
        if (pagesById != null) {
            pagesById.remove(Long.valueOf(page.getSequence()));
        }
    }

    /**
     * Pushes the new page data into an open controller, re-indexes the page by sequence when the
     * id index exists, and reports onPageUpdated only when the page carries an annotation or
     * comments.
     */
    public void updatePageState(PageAssets assets, Page newpage) {
        BoardBase view = groups.get(assets.getPageUid());
        if (view != null) {

            // refresh the model state
            int doneOps = getPendingOpCount(assets.getPageUid());
            view.setPage(assets.getPage(), boardId);

            view.applyData(newpage);

        } else {
            log.debug("page view not loaded, total=" + groups.size() + ", clientuuid=" + assets.getPageUid() + ", page=" + assets);
        }

        if (pagesById != null && newpage.getSequence() > 0) {
            pagesById.put(Long.valueOf(newpage.getSequence()), assets);
        }

        if (newpage.hasAnnotation() || newpage.getCommentCount() > 0) {
            if (listener != null) {
                listener.onPageUpdated(assets);
            }
        }
    }

    /**
     * get the cached page view.
     *
     * @param page the page object.
     * @return null if page is not valid or no view is cached.
     */
    public BoardBase getPageModel(PageAssets page) {
        // Only returns a controller already opened by getOrCreatePageModel; it never creates one.
        BoardBase model = null;
        if (page != null) {
            String clientuuid = page.getPageUid();
            if (clientuuid != null) {
                model = groups.get(clientuuid);
            }
        }
        return model;
    }

    /**
     * get or create the page view.
     *
     * @param assets   the page object.
     * @param callback the callback bound to a newly created view.
     * @return null if the page is not found.
     */
    public BoardBase getOrCreatePageModel(final PageAssets assets, final EventCallback callback) {
        // Returns the cached controller for the page uuid when there is one, so the callback is
        // only bound on first creation.
        if (assets == null) {
            return null;
        }

        String key = assets.getPageUid();
        if (key == null) {
            return null;
        }

        // in cache?
        BoardBase view = groups.get(key);
        if (view == null) {
            // create view.
            // first, get the page object.
            PageAssets page = null;
            if (pagesByUuid.size() > 0) {
                page = pagesByUuid.get(key);
            }
            if (page == null) {
                return null;
            }

            if (session == null) {
                return null;
            }

            // A new controller comes from the session, is bound to the callback and to this cache,
            // then seeded with the cached page data.
            view = session.createPageController();
            view.handleEntryUpdate(callback, this);

            int doneOps = getPendingOpCount(key);
            // The data comes from the cached PageAssets under the key, not from the argument; the
            // two can be different objects for one uuid. Its first update seeds the page's elements
            // and comments.
            view.applyDataRange(page.getPage(), boardId, getPages().indexOf(page), doneOps);

            // cache in memory.
            groups.put(key, view);
        }

        return view;
    }

    /**
     * clearLoader runs first so the controller stops calling back before it leaves the map; a
     * controller with a null uuid is logged and stays in the map.
     */
    public void releasePageModel(BoardBase view) {
        if (view == null) {
            return;
        }

        view.clearLoader();

        String key = view.getPageUid();
        if (key != null) {
            groups.remove(key);
        } else {
            log.error("page model has null clientuuid");
        }
    }

    /**
     * check if a page is idle.
     *
     * @param page the page to check.
     * @return true if idle.
     */
    public boolean isPageIdle(PageAssets page) {
        // getPendingOpCount returns the whole board queue size for any non-null key, so a page
        // counts as idle only when the board has no queued offline requests at all.
        return ((page != null) && (getPendingOpCount(page.getPageUid()) == 0));
    }


    /**
     * pages in board order; a group of attachments is listed once.
     *
     * @return the array of page objects.
     */
    @Override
    public List<PageAssets> getPages() {
        // Pages missing from the cache are logged and skipped, and a group stands at the position
        // of its first page. Order [A, G1 page 1, G1 page 2, B] yields [A, G1, B].
        Vector<PageAssets> pages = new Vector<>();
        // get pages by uuid.
        int len = getPageCount();
        for (int i = 0; i < len; i++) {
            String uuid = getPageUuid(i);
            if (uuid == null) {
                continue;
            }

            PageAssets page = null;
            if (pagesByUuid.size() > 0) {
                page = pagesByUuid.get(uuid);
            }

            if (page == null) {
                log.error("page not found, index=" + i + ", uuid=" + uuid);
                continue;
            }

            // first, check if the page is a group of attachments.
            // if yes, we add the parent attachment only.
            BoardPageAssets group = findGroupOfPage(page);
            if (group == null) {
                pages.add(page);
            } else if (group.isFirstPage(page)) {
                // make sure this is the first page in the group.
                pages.add(group);
            }
        }

        return pages;
    }

    /**
     * get the first page in the page order.
     *
     * @return the first page.
     */
    public PageAssets getFirstPage() {
        // Reads position 0 of the ranked order directly, so a grouped first page is returned as
        // itself, not as its group.
        String uuid = getPageUuid(0);
        if (uuid == null) {
            return null;
        }

        PageAssets page = null;
        if (pagesByUuid.size() > 0) {
            page = pagesByUuid.get(uuid);
        }

        return page;
    }

    @Override
    public PageAssets getPageById(long pageId) {
        // The id index is built on first use and reused afterwards.
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }

        // rebuild the id index.
        buildPageIdIndex();

        PageAssets page = pagesById.get(Long.valueOf(pageId));
        return page;
    }

    @Override
    public BoardPageAssets getPageAssetsById(long pageId) {
        // The page group is found in the snapshot by its long key, and the cached group is then
        // looked up under the group's attachment name; groups without an attachment give null.
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }
        if (boardObject.getPreviousBinderInfo().getPageGroupsCount() <= 0) {
            return null;
        }

        PageGroup pageGroup = SyncMerger.findByLongKey(boardObject.getPreviousBinderInfo().getPageGroupsList(), pageId);
        if (pageGroup == null) {
            return null;
        }

        if (!pageGroup.hasAttachment()) {
            return null;
        }

        String attName = pageGroup.getAttachmentName();
        return attachmentsByName.get(attName);
    }

    @Override
    public PageAssets findPageByName(String pageUuid) {
        return pagesByUuid.get(pageUuid);
    }

    @Override
    public List<BoardUserProfile> getMembers() {
        // Copies the cached profiles into a new list in the map's iteration order, which for a
        // ConcurrentHashMap is not the board order.
        Vector<BoardUserProfile> list = new Vector<>();
        for (Long id : ((AbstractMap<Long, BoardUserProfile>) membersById).keySet()) {
            BoardUserProfile item = membersById.get(id);
            list.add(item);
        }

        return list;
    }


    /**
     * Handles resources not tracked in attributesByKey. For image resources the name reported is
     * that of the image page built from the resource, matched by resource sequence; upload and
     * queue states are only logged.
     */
    private void handleResourceStatus(List<BoardResource> urs, List<Page> pages) {
        if (urs == null || pages == null) {
            return;
        }

        if (urs.size() > 0) {
            for (BoardResource ur : urs) {
                String key = ur.getClientSequence();
                if (key == null || key.length() == 0) {
                    continue;
                }

                // tracked requests are handled by handleConvertTasks
                if (attributesByKey.get(key) != null) {
                    continue;
                }

                String name = ur.getName();
                if (name == null || name.length() == 0) {
                    continue;
                }

                String mime = ur.getContentType();
                if (mime != null && mime.startsWith("image/")) {
                    for (Page p : pages) {
                        if (p.getPageType() == PageType.PAGE_TYPE_IMAGE
                                && p.getResourceSequence() == ur.getSequence()) {
                            name = p.getName();
                            break;
                        }
                    }
                }

                switch (ur.getStatus()) {
                    case BOARD_RESOURCE_STATUS_UPLOADED:
                        log.debug("sequence=" + key + ", status=uploaded");
                        break;
                    case BOARD_RESOURCE_STATUS_QUEUED:
                        log.debug("sequence=" + key + ", status=queued");
                        break;
                    case BOARD_RESOURCE_STATUS_CONVERTING: {
                        log.debug("sequence=" + key + ", status=converting, page " + ur.getCurrentPage() + " of " + ur.getTotalPages());
                        if (listener != null) {
                            listener.onConvertProgress(ur.getCurrentPage(), ur.getTotalPages(), name);
                        }

                        break;
                    }
                    case BOARD_RESOURCE_STATUS_CONVERTED: {
                        log.debug("sequence=" + key + ", status=converted");
                        if (listener != null) {
                            listener.onConvertFinished(name);
                        }

                        break;
                    }
                    case BOARD_RESOURCE_STATUS_CONVERT_FAILED: {
                        log.debug("sequence=" + key + ", status=failed");
                        if (listener != null) {
                            listener.onConvertFailed(name);
                        }

                        break;
                    }
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Walks every resource of the snapshot that has a tracked request. Converting ones report
     * progress on each call; converted or failed ones are reported once, because their entry is
     * removed right away, and the request's tag is passed to the listener.
     */
    private void handleConvertTasks() {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return;
        }

        Board board = boardObject.getPreviousBinderInfo();
        if (board.getResourcesCount() > 0) {
            for (BoardResource res : board.getResourcesList()) {
                String key = res.getClientSequence();
                if (key == null) {
                    continue;
                }

                HashMap<String, Object> attr = attributesByKey.get(key);
                if (attr == null) {
                    continue;
                }

                Object tag = attr.get("tag");
                switch (res.getStatus()) {
                    case BOARD_RESOURCE_STATUS_UPLOADED:
                        log.debug("sequence=" + key + ", status=uploaded");
                        break;
                    case BOARD_RESOURCE_STATUS_QUEUED:
                        log.debug("sequence=" + key + ", status=queued");
                        break;
                    case BOARD_RESOURCE_STATUS_CONVERTING: {
                        log.debug("sequence=" + key + ", status=converting, page " + res.getCurrentPage() + " of " + res.getTotalPages());
                        if (listener != null) {
                            listener.onConvertProgress(res.getCurrentPage(), res.getTotalPages(), tag);
                        }

                        break;
                    }
                    case BOARD_RESOURCE_STATUS_CONVERTED: {
                        log.debug("sequence=" + key + ", status=converted");
                        attributesByKey.remove(key);

                        if (listener != null) {
                            listener.onConvertFinished(tag);
                        }

                        break;
                    }
                    case BOARD_RESOURCE_STATUS_CONVERT_FAILED: {
                        log.debug("sequence=" + key + ", status=failed");
                        attributesByKey.remove(key);
                        if (listener != null) {
                            listener.onConvertFailed(tag);
                        }

                        break;
                    }
                    default:
                        break;
                }

            }
        }
    }


    @Override
    public BoardUserProfile findByName(String fullname) {
        // Cached members are searched first by display name; failing that, the snapshot's users of
        // any status are searched and a fresh, uncached profile is built for the first name match.
        for (Long id : ((AbstractMap<Long, BoardUserProfile>) membersById).keySet()) {
            BoardUserProfile user = membersById.get(id);
            if (user.getName() != null && user.getName().equals(fullname)) {
                return user;
            }
        }

        if (boardObject == null || boardObject.getPreviousBinderInfo() == null || boardObject.getPreviousBinderInfo().getUsersCount() <= 0) {
            return null;
        }

        for (BoardUser tmp : boardObject.getPreviousBinderInfo().getUsersList()) {
            if (tmp.getUser().getName().equals(fullname)) {
                BoardUserProfile user = new BoardUserProfile(session);
                user.setUrlResolver(this);
                user.setBoardUser(tmp, boardId);
                return user;
            }
        }
        return null;
    }

    @Override
    public BoardUserProfile findById(long userId) {

        // Ids of zero or less give null; otherwise the cached profile for that sequence is
        // returned, or null.
        if (userId <= 0) {
            return null;
        }

        if (membersById != null) {
            BoardUserProfile user = membersById.get(Long.valueOf(userId));
            return user;
        }

        if (session != null && boardObject.getPreviousBinderInfo() != null && boardObject.getPreviousBinderInfo().getUsersCount() > 0) {
            BoardUser tmp = SyncMerger.findByLongKey(boardObject.getPreviousBinderInfo().getUsersList(), userId);
            if (tmp != null) {
                BoardUserProfile user = new BoardUserProfile(session);
                user.setUrlResolver(this);
                user.setBoardUser(tmp, boardId);
                return user;
            }
        }

        return null;
    }

    /**
     * Any queued offline request makes the copy and move methods return 10002 instead of sending.
     */
    public boolean hasPendingRequests() {
        if (boardObject != null) {
            int opCount = boardObject.getQueueSize();
            if (opCount > 0) {
                log.info("queued offline request count=" + opCount);
                return true;
            }
        }

        return false;
    }

    /**
     * progress notification for a request.
     *
     * @param client the object the request belongs to.
     * @param object the string descriptor of the request.
     * @param done   the number of units that are already handled.
     * @param total  total number of units for this object.
     */
    @Override
    public void onProgress(Object client, String object, long done, long total) {
        // Routes by the type of the request's owner object. Ratios are done / total: 50 of 200
        // gives 0.25. HashMap owners carry a "type" key set by the sender, such as "ServerConvert"
        // from convertPage, and a "tag" passed back to the listener.
        if (client == null) {
            return;
        }

        if (client instanceof PageAssets) {
            PageAssets assets = (PageAssets) client;
            assets.setLoadingProgress(((double) done) * 1.0 / total);

            if (listener != null) {
                listener.onPageProgress(assets, done, total);
            }
        } else if (client instanceof com.belrazo.binder.board.BoardResource) {
            com.belrazo.binder.board.BoardResource res = (com.belrazo.binder.board.BoardResource) client;
            res.setProgress(((double) done) * 1.0 / total);

            if (listener != null) {
                listener.onResourceProgress(res, done, total);
            }
        } else if (client instanceof HashMap) {
            HashMap<String, Object> attr = (HashMap<String, Object>) client;
            if ("ServerConvert".equals(attr.get("type"))) {
                Object tag = attr.get("tag");
                if (listener != null) {
                    listener.onServerConvertProgress(done, total, tag);
                }
            } else if ("UPLOADRECORDING".equals(attr.get("type"))) {
                Object tag = attr.get("tag");
                if (listener != null) {
                    listener.onRecordingUploadProgress(done, total, tag);
                }
            }
        } else if (client instanceof FeedItem) {
            // Feed item progress goes through updateRange and is only sent when a listener is set.
            if (listener != null) {
                updateRange((FeedItem) client, done, total);
            }
        }
    }

    /**
     * Ends loading on the owner. Page and feed owners get a final progress call of -1 and -1,
     * which marks completion for the listener.
     */
    public void onDone(Object client, String object) {
        if (client == null) {
            return;
        }

        if (client instanceof HashMap) {
            HashMap<String, Object> attr = (HashMap<String, Object>) client;
            if ("ServerConvert".equals(attr.get("type"))) {
                Object tag = attr.get("tag");
                if (listener != null) {
                    listener.onServerConvertDone(tag);
                }
            } else if ("UPLOADRECORDING".equals(attr.get("type"))) {
                Object tag = attr.get("tag");
                if (listener != null) {
                    listener.onRecordingUploadDone(tag);
                }
            }
        } else if (client instanceof com.belrazo.binder.board.BoardResource) {
            com.belrazo.binder.board.BoardResource res = (com.belrazo.binder.board.BoardResource) client;
            res.resetLoading();
            if (listener != null) {
                listener.onResourceUploaded(res);
            }
        } else if (client instanceof PageAssets) {
            PageAssets assets = (PageAssets) client;
            if (assets != null) {
                assets.resetLoading();
            }
            if (listener != null) {
                listener.onPageProgress(assets, -1L, -1L);
            }
        } else if (client instanceof FeedItem) {
            FeedItem item = (FeedItem) client;
            PageAssets assets = item.getFirstPageItem();
            if (assets != null) {
                assets.resetLoading();
            }
            if (listener != null) {
                updateRange(item, -1L, -1L);
            }
        }
    }

    /**
     * Routes by owner type: a page drops its network resource and is re-reported, the "BOARDTHUMB"
     * string from getThumbnailUrl signals a new thumbnail, and a feed item deletes its first
     * page's cached token.
     */
    public void onRemoved(Object client, String object, String clientuuid) {
        if (client == null) {
            return;
        }

        if (client instanceof PageAssets) {
            PageAssets pkg = (PageAssets) client;
            pkg.resetLoading();

            session.getNetworkHandler().removeResource(pkg.getPageUid());

            if (listener != null) {
                listener.onPageUpdated(pkg);
            }
        } else if (client instanceof String) {
            String type = (String) client;
            if ("BOARDTHUMB".equals(type)) {
                if (listener != null) {
                    listener.onBoardThumbnailUpdated();
                }
            }
        } else if (client instanceof FeedItem) {
            FeedItem item = (FeedItem) client;
            deleteFeedPage(item);
        } else if (client instanceof com.belrazo.binder.board.BoardResource) {
            com.belrazo.binder.board.BoardResource res = (com.belrazo.binder.board.BoardResource) client;
            res.resetLoading();
            if (listener != null) {
                listener.onResourceRemoved(res);
            }
        } else if (client instanceof BoardUserProfile) {
            BoardUserProfile profile = (BoardUserProfile) client;
            if (listener != null) {
                listener.onUserUpdated(profile);
            }
        }
    }

    /**
     * generic method to queue an offline request.
     *
     * @param type   the request executor.
     * @param object the string descriptor of the object to operate.
     * @param params the request specific parameters.
     * @return an event associated with the request.
     */
    @Override
    public String sendRequest(String type, String object, Object params) {
        // The request is queued with this cache as its owner, so its callbacks come back to
        // onProgress, onResourceDone and onResourceRemoved here. Returns null when the session is
        // not set.
        return session == null ? null : session.getContentManager().download(type, object, this, params);
    }

    /**
     * Looks up a resource of this board by its sequence; null without a snapshot or resources.
     */
    public BoardResource getBoardById(long id) {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }
        if (boardObject.getPreviousBinderInfo().getResourcesCount() == 0) {
            return null;
        }

        return findResourceById(boardObject.getPreviousBinderInfo().getResourcesList(), id);
    }

    /**
     * Always returns null.
     */
    public BoardResource getBoardByToken(String token) {
        return null;
    }

    /**
     * Dispatches answers to queued requests by their context. String contexts are the tags given
     * by the request builders in this class ("BOARD", "MOVEPAGE", "VIEWTOKEN" and so on);
     * PageItem, FeedItem and Map contexts come from link and view-url requests. A null response or
     * context is ignored.
     */
    public void onResponse(final ClientResponse response, final OfflineRequest request, final Object context) {
        if (response == null) {
            return;
        }
        if (context == null) {
            return;
        }

        if (context instanceof String) {
            String ctx = (String) context;
            if ("BOARD".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    if (listener != null)
                        listener.onBoardUpdated();
                } else {
                    if (listener != null)
                        listener.onBoardUpdateFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("COPYPAGE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    if (listener != null)
                        listener.onPageCopied();
                } else {
                    if (listener != null)
                        listener.onPageCopyFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("MOVEPAGE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {

                    // A successful move does not notify the listener here. Success goes through
                    // removeDeletedPages with the original request, which reports
                    // onPageDeletedAfterMove once the sync layer takes the delete.
                    removeDeletedPages(request);
                } else {
                    if (listener != null)
                        listener.onPageMoveFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("DELETEPAGEAGERMOVE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onPageDeletedAfterMove();
                } else {
                    if (listener != null)
                        listener.onPageMoveFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("BOARDMEMBER".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onMembersInvited();
                } else if (response.getCode() == ResponseCode.RESPONSE_ERROR_EXCEED_LIMIT) {
                    if (listener != null)
                        listener.onMembersInviteFailed(response.getDetailCode().getNumber(), response.getMessage());
                } else {
                    if (listener != null)
                        listener.onMembersInviteFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("VIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleViewToken(response);
                } else {
                    if (listener != null)
                        listener.onViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("RECORDINGVIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleRecordingToken(response);
                } else {
                    if (listener != null)
                        listener.onRecordingViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("EMAILVIEWTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onEmailViewTokenSent();
                } else {
                    if (listener != null)
                        listener.onEmailViewTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("INVITATIONTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleInvitationToken(response);
                } else {
                    if (listener != null)
                        listener.onInvitationTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("UPLOADACCESSTOKEN".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleUploadToken(response);
                } else {
                    if (listener != null)
                        listener.onUploadAccessTokenFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("DOWNLOADURL".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    handleDownloadUrl(response);
                } else {
                    if (listener != null)
                        listener.onDownloadUrlFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("SEARCH".equals(ctx)) {
                // The search keyword is read back from the original request's parameters, so the
                // listener can tell which search the result belongs to.
                String keyword = null;
                if (request.getParamsCount() > 0) {
                    for (ResourceRequest param : request.getParamsList()) {
                        if (param.getName() == ResourceRequestType.BOARD_REQUEST_SEARCH_TEXT) {
                            keyword = param.getStringValue();
                            break;
                        }
                    }
                }
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    notifySearchResults(response, keyword);
                } else {
                    if (listener != null)
                        listener.onSearchFailed(response.getCode().getNumber(), response.getMessage(), keyword);
                }
            } else if ("COPYRESOURCE".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onResourceCopied();
                } else {
                    if (listener != null)
                        listener.onResourceCopyFailed(response.getCode().getNumber(), response.getMessage());
                }
            } else if ("SET_ISCONVERSATION".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onBoardUpdated();
                } else {
                    if (listener != null)
                        listener.onBoardUpdateFailed(response.getCode().getNumber(), response.getMessage());
                }

            } else if ("CREATEBOARDTODO".equals(ctx)) {
                if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                    if (listener != null)
                        listener.onTodoCreated();
                } else {
                    if (listener != null)
                        listener.onTodoCreateFailed(response.getCode().getNumber(), response.getMessage());
                }
            }
        } else if (context instanceof PageItem) {
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                handlePageLink(response, (PageItem) context);
            } else {
                notifyCommentUpdated(response.getCode().getNumber(), response.getMessage(), (PageItem) context);
            }
        } else if (context instanceof FeedItem) {
            if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                handleResourceLinks(response, (FeedItem) context);
            } else {
                notifyFeedItemChanged(response.getCode().getNumber(), response.getMessage(), (FeedItem) context);
            }
        } else if (context instanceof Map) {
            // Map contexts carry a "type" naming the request and a "tag" holding the object to
            // report back; a tag of an unexpected type is ignored.
            @SuppressWarnings("unchecked")
            Map<String, Object> map = (Map<String, Object>) context;
            String type = (String) map.get("type");
            if (type != null) {
                if (type.equals("Resource")) {
                    Object object = map.get("tag");
                    if (object instanceof FeedItem) {
                        FeedItem fi = (FeedItem) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleResourceView(response, fi);
                        } else {
                            notifyFailure(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                } else if (type.equals("Note")) {
                    Object object = map.get("tag");
                    if (object instanceof PageAssets) {
                        PageAssets fi = (PageAssets) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleNoteViewUrl(response, fi);
                        } else {
                            if (listener != null)
                                listener.onNoteViewUrlFailed(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                } else if (type.equals("CBoardResource")) {
                    Object object = map.get("tag");
                    if (object instanceof com.belrazo.binder.board.BoardResource) {
                        com.belrazo.binder.board.BoardResource fi = (com.belrazo.binder.board.BoardResource) object;
                        if (response.getCode() == ResponseCode.RESPONSE_SUCCESS) {
                            handleCBoardResourceView(response, fi);
                        } else {
                            if (listener != null)
                                listener.onResourceViewUrlFailed(response.getCode().getNumber(), response.getMessage(), fi);
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the first view token is reported. A response without data, board, tokens or an attached
     * session ends without any callback.
     */
    private void handleUploadToken(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size == 0)
            return;

        if (session == null)
            return;

        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            if (listener != null)
                listener.onUploadAccessToken(token);
            return;
        }
        if (listener != null)
            listener.onUploadAccessTokenFailed(500, "upload accesstoken not found in response");
    }

    /**
     * The recording link is the board domain, "/v/" and the first token; responses without data,
     * board or tokens end silently.
     */
    private void handleRecordingToken(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size == 0)
            return;

        if (session == null)
            return;

        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            StringBuffer strUrl = new StringBuffer(SDKConstant.BOARD_DOMAIN_URL);
            strUrl.append("/v/");
            strUrl.append(token);
            if (listener != null) {
                listener.onRecordingViewUrl(strUrl.toString());
            }
            return;
        }
        if (listener != null)
            listener.onRecordingViewTokenFailed(500, "view token not found in response");
    }

    /**
     * Reports the first invitation token; a response without data or board, or with no tokens,
     * produces no callback.
     */
    private void handleInvitationToken(ClientResponse response) {
        if (response == null)
            return;
        if (response.getData() == null)
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size > 0) {
            for (BoardViewToken t : b.getViewTokensList()) {
                String token = t.getToken();
                if (listener != null)
                    listener.onInvitationToken(token);
                return;
            }
            if (listener != null)
                listener.onInvitationTokenFailed(500, "invitation token not found in response");
        }
    }

    /**
     * Builds domain + "/board/" + board id + "/" + page number + "/" + file name + "?t=" + first
     * token. Board "b1", page 3, file "n.html" and token "k" give ".../board/b1/3/n.html?t=k". An
     * empty first token or no tokens at all reports a failure.
     */
    private void handleNoteViewUrl(ClientResponse response, PageAssets pn) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        int size = b.getViewTokensCount();
        if (size > 0) {
            if (TextUtils.isEmpty(b.getViewTokens(0).getToken())) {
                if (listener != null)
                    listener.onNoteViewUrlFailed(500, "view token not found in response", pn);
                return;
            }
            String view_token = b.getViewTokens(0).getToken();
            String url = SDKConstant.BOARD_DOMAIN_URL;
            StringBuffer strUrl = new StringBuffer(url);
            strUrl.append("/board/");
            strUrl.append(boardId);
            strUrl.append("/");
            strUrl.append(pn.getPageNumber());
            strUrl.append("/");
            strUrl.append(pn.getPage().getFileName());
            strUrl.append("?t=");
            strUrl.append(view_token);

            if (listener != null)
                listener.onNoteViewUrl(strUrl.toString(), pn);
        } else {
            if (listener != null)
                listener.onNoteViewUrlFailed(500, "view token not found in response", pn);
        }
    }

    /**
     * Uses the first token to build domain + "/board/<id>/download?type=pdf&t=<token>"; a board
     * without tokens reports a failure.
     */
    private void handleDownloadUrl(ClientResponse response) {
        if (response == null)
            return;
        if (!response.hasData())
            return;
        if (!response.getData().hasBoard())
            return;
        Board b = response.getData().getBoard();
        for (BoardViewToken t : b.getViewTokensList()) {
            String token = t.getToken();
            String strUrl = String.format("%s/board/%s/download?type=pdf&t=%s",
                    SDKConstant.BOARD_DOMAIN_URL, boardId, token);
            if (listener != null)
                listener.onDownloadUrl(strUrl);
            return;
        }
        if (listener != null)
            listener.onDownloadUrlFailed(500, "view token not found in response");
    }

    /**
     * Feed-level errors reach the listener as onFeedItemError with the code, message and item.
     */
    public void notifyFailure(int code, String msg, FeedItem item) {
        if (listener != null) {
            listener.onFeedItemError(code, msg, item);
        }
    }

    /**
     * The three resource callbacks below are forwarded to the listener unchanged.
     */
    @Override
    public void updateItem(com.belrazo.binder.board.BoardResource resource, long currentTime, long lastModifyTime) {
        if (listener != null) {
            listener.onResourceUpdated(resource, currentTime, lastModifyTime);
        }
    }

    @Override
    public void removeItem(com.belrazo.binder.board.BoardResource resource) {
        if (listener != null) {
            listener.onResourceRemoved(resource);
        }
    }

    @Override
    public void addItem(com.belrazo.binder.board.BoardResource resource) {
        if (listener != null) {
            listener.onResourceAdded(resource);
        }
    }

    /**
     * The open link is domain + "/v/" + first token and the back link is domain + "/t/" + the
     * response board's id; both go out through notifyListener with the feed item.
     */
    private void handleResourceView(ClientResponse response, FeedItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {
                int size = b.getViewTokensCount();
                if (size > 0) {
                    String token = b.getViewTokens(0).getToken();
                    if (TextUtils.isEmpty(token)) {
                        notifyFailure(500, "view token not found in response", item);
                        return;
                    }

                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                    String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                    notifyListener(openlink, backlink, item);
                } else {
                    notifyFailure(500, "view token not found in response", item);
                }

            }
        }
    }

    /**
     * Same links as handleResourceView, but reported for a board resource through
     * onResourceViewUrl or onResourceViewUrlFailed.
     */
    private void handleCBoardResourceView(ClientResponse response, com.belrazo.binder.board.BoardResource resource) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {
                int size = b.getViewTokensCount();
                if (size > 0) {
                    String token = b.getViewTokens(0).getToken();
                    if (TextUtils.isEmpty(token)) {
                        if (listener != null)
                            listener.onResourceViewUrlFailed(500, "view token not found in response", resource);
                        return;
                    }

                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                    String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                    if (listener != null)
                        listener.onResourceViewUrl(openlink, backlink, resource);
                } else {
                    if (listener != null)
                        listener.onResourceViewUrlFailed(500, "view token not found in response", resource);
                }

            }
        }
    }

    /**
     * The share link defaults to the board link and switches to the first page's id when the
     * response carries pages with a non-empty id; only the first token is used.
     */
    private void handleResourceLinks(ClientResponse response, FeedItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b != null) {

                int size = b.getViewTokensCount();
                if (size > 0) {
                    for (BoardViewToken t : b.getViewTokensList()) {
                        String token = t.getToken();

                        String openlink = SDKConstant.BOARD_DOMAIN_URL + "/v/" + token;
                        String backlink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getId();
                        String sharelink = backlink;

                        int pageCount = b.getPagesCount();
                        if (pageCount > 0) {
                            String page_id = b.getPages(0).getId();
                            if (!TextUtils.isEmpty(page_id)) {
                                sharelink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + b.getPages(0).getId();
                            }
                        }
                        if (listener != null) {
                            listener.onFeedItemNamed(openlink, sharelink, item);
                        }
                        return;
                    }
                }
                notifyFeedItemChanged(500, "view token not found in response", item);

            }
        }
    }

    /**
     * Builds links only when the response holds exactly one page with exactly one comment; any
     * other shape returns without a callback.
     */
    private void handlePageLink(ClientResponse response, PageItem item) {
        if (response.hasData()) {
            Board b = response.getData().getBoard();
            if (b == null)
                return;
            if (b.getPagesCount() == 1) {
                Page page = b.getPages(0);
                if (page.getCommentsCount() == 1) {
                    Comment comment = page.getComments(0);
                    String openlink = SDKConstant.BOARD_DOMAIN_URL + "/p/" + comment.getId();
                    String sharelink = SDKConstant.BOARD_DOMAIN_URL + "/t/" + page.getId();
                    notifyCommentAdded(openlink, sharelink, item);
                }
            }
        }
    }

    /**
     * Invites by email with isGroup false through inviteMembersImmediately.
     */
    public int inviteMembers(List<String> emails, BinderTypes.BoardAccessLevel level, String title) {
        return inviteMembersImmediately(emails, level, title, false);
    }

    public int inviteMembersWithEmails(List<String> emails, List<String> externalEmails,
            BinderTypes.BoardAccessLevel level, String title, boolean isGroup) {
        // Only the read and read-write levels are accepted. The level's enum name is passed to
        // AccessType.valueOf, so both enums must keep matching constant names or valueOf
        // throws. Every rejection returns 400.
        if (level != BinderTypes.BoardAccessLevel.BOARD_READ && level != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (emails == null && externalEmails == null) {
            return 400;
        }

        if (boardId == null || session == null) {
            return 400;
        }

        // Each address becomes one board user with the email set; external addresses use the
        // unique id field instead.
        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        if (emails != null) {
            for (String inviteEmail : emails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setEmail(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(AccessType.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (externalEmails != null) {
            for (String inviteEmail : externalEmails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setUniqueId(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(AccessType.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }
        return session.getDataManager().inviteToBoard(boardBuilder.build(), title, this, "BOARDMEMBER");
    }


    /**
     * Same checks as inviteMembersWithEmails, with phone numbers as a third source; at least one
     * of the three lists must be non-null, and the answer comes back under "BOARDMEMBER".
     */
    public int inviteMembersExtended(List<String> emails, List<String> phoneNumbers,
            List<String> externalEmails, String title, boolean isGroup, BinderTypes.BoardAccessLevel level) {
        if (level != BinderTypes.BoardAccessLevel.BOARD_READ && level != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (emails == null && externalEmails == null && phoneNumbers == null) {
            return 400;
        }

        if (boardId == null || session == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        if (emails != null) {
            for (String inviteEmail : emails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setEmail(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(AccessType.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (externalEmails != null) {
            for (String inviteEmail : externalEmails) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setUniqueId(inviteEmail);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(AccessType.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        if (phoneNumbers != null) {
            for (String phoneNumber : phoneNumbers) {
                UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
                builder.setPhoneNumber(phoneNumber);
                BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
                buserBuilder.setUser(builder.build());
                buserBuilder.setType(AccessType.valueOf(level.name()));
                boardBuilder.addUser(buserBuilder.build());
            }
        }

        return session.getDataManager().inviteToBoard(boardBuilder.build(), title, this, "BOARDMEMBER");
    }

    /**
     * Rejects any level other than read or read-write, a null list, or a missing board id or
     * session with 400 before anything is sent.
     */
    public int inviteMembersImmediately(List<String> emails, BinderTypes.BoardAccessLevel level, String title,
            boolean isGroup) {
        if (level != BinderTypes.BoardAccessLevel.BOARD_READ && level != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (emails == null) {
            return 400;
        }

        if (boardId == null || session == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        for (String inviteEmail : emails) {
            UserInfo2.UserInfoBuilder builder = UserInfo2.newBuilder();
            builder.setEmail(inviteEmail);
            BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
            buserBuilder.setUser(builder.build());
            buserBuilder.setType(AccessType.valueOf(level.name()));
            boardBuilder.addUser(buserBuilder.build());
        }
        return session.getDataManager().inviteToBoard(boardBuilder.build(), title, this, "BOARDMEMBER");
    }

    /**
     * Changes one member's access by sending their board user id with the new type; the answer
     * arrives under "BOARDMEMBER" with no invite title.
     */
    public int setDefaultAccess(BoardUserProfile buser, BinderTypes.BoardAccessLevel level) {
        if (level != BinderTypes.BoardAccessLevel.BOARD_READ && level != BinderTypes.BoardAccessLevel.BOARD_READ_WRITE) {
            return 400;
        }

        if (buser == null) {
            return 400;
        }

        if (boardId == null || session == null) {
            return 400;
        }

        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);

        BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
        buserBuilder.setId(buser.getBoardUserId());
        buserBuilder.setType(AccessType.valueOf(level.name()));
        boardBuilder.addUser(buserBuilder.build());

        return session.getDataManager().inviteToBoard(boardBuilder.build(), null, this, "BOARDMEMBER");

    }

    /**
     * Sends only the board user id; the expel result arrives under "BOARDMEMBER", the same tag as
     * invites.
     */
    @Override
    public int removeMember(BoardUserProfile buser_in) {
        if (buser_in == null) {
            return 400;
        }
        if (boardId == null || session == null) {
            return 400;
        }
        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        BoardUser.BoardUserBuilder buserBuilder = BoardUser.newBuilder();
        buserBuilder.setId(buser_in.getBoardUserId());
        boardBuilder.addUser(buserBuilder.build());

        return session.getDataManager().expelMember(boardBuilder.build(), this, "BOARDMEMBER");
    }

    /**
     * 10000 is the success code of the data manager. After success the loaded name is compared
     * with the requested one and a mismatch is only logged; the result code is returned either
     * way.
     */
    public int updateBoardName(String name_in) {
        if (name_in == null) {
            return 400;
        }
        if (boardId == null || session == null) {
            return 400;
        }
        int result = 400;
        Board.BoardBuilder boardBuilder = Board.newBuilder();
        boardBuilder.setBoardId(boardId);
        boardBuilder.setName(name_in);
        result = session.getDataManager().updateBoard(boardBuilder.build());
        if (result == 10000) {
            String name = getLoadedBoardName();

            if (name != null) {
                if (!name.equals(name_in)) {
                    log.error("name not updated");
                }
            }
        } else {
            log.error("update board failed, result=" + result);
        }
        return result;
    }

    /**
     * Sends an empty update for the board. Owners use the "BOARD" tag and everyone else
     * "BOARDMEMBER", which decides which onResponse branch reports the answer.
     */
    public int checkBoardAccess()
    {
        int result = 400;

        if (null == boardId || session == null)
            return result;

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        log.debug("getBoardAccessType()=" + getAccess().name());

        if (getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER) {
            result = session.getDataManager().updateBoard(
                board.build(), this, "BOARD");
        } else {
            result = session.getDataManager().updateBoard(
                board.build(), this, "BOARDMEMBER");
        }
        return result;
    }

    /**
     * The boardId parameter names the destination and is set only when non-empty; this.boardId is
     * the source. Groups are expanded into their member pages by id, so a group of 3 pages adds
     * one group entry and 3 page sequences.
     */
    public int copyPages(List<PageAssets> pages, String boardId, boolean sendChatMessage)
    {
        int result = 400;

        if (this.boardId == null || session == null)
            return result;

        if (hasPendingRequests()) {
            return 10002;
        }

        Board.BoardBuilder toInfo = Board.newBuilder();
        if (boardId != null && boardId.length() > 0) {
            toInfo.setBoardId(boardId);
        }

        Board.BoardBuilder targetBoard = Board.newBuilder();
        targetBoard.setId(this.boardId);

        //convert from pages to {Board, List<Page>}
        if (pages != null) {
            for (PageAssets page : pages) {
                if (page.isPageGroup() && page instanceof BoardPageAssets) {
                    BoardPageAssets pageGroup = (BoardPageAssets) page;

                    List<PageAssets> groupPages = getPagesInGroup(page);
                    if (groupPages != null && groupPages.size() > 0) {
                        PageGroup.PageGroupBuilder group = PageGroup.newBuilder();
                        group.setClientUuid(pageGroup.getGroupUuid());
                        group.setName(pageGroup.getGroupName());
                        targetBoard.addPageGroup(group.build());

                        for (PageAssets p : groupPages) {
                            Page.PageBuilder pb = Page.newBuilder();
                            pb.setSequence(getIdOf(p));
                            targetBoard.addPage(pb.build());
                        }
                    }
                } else {
                    Page.PageBuilder pb = Page.newBuilder();
                    pb.setSequence(getIdOf(page));
                    targetBoard.addPage(pb.build());
                }
            }
        }

        UserBoardItem.UserBoardItemBuilder userBoardItem  = UserBoardItem.newBuilder();
        userBoardItem.setBoard(targetBoard.build());

        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.addBoard(userBoardItem.build());

        result = session.getDataManager().copyPages(userInfo.build(), toInfo.build(), sendChatMessage, null, null, this, "COPYPAGE");

        return result;
    }

    /**
     * Same conversion as the string overload, but the destination must come from a board item with
     * an id.
     */
    public int copyPages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage)
    {
        int result = 400;

        if (toBoard == null || toBoard.getBoardId() == null || boardId == null || session == null)
            return result;

        if (hasPendingRequests()) {
            return 10002;
        }

        Board.BoardBuilder toInfo = Board.newBuilder();
        toInfo.setId(toBoard.getBoardId());

        Board.BoardBuilder targetBoard = Board.newBuilder();
        targetBoard.setId(boardId);

        //convert from pages to {Board, List<Page>}
        if (pages != null) {
            for (PageAssets page : pages) {
                if (page.isPageGroup() && page instanceof BoardPageAssets) {
                    BoardPageAssets pageGroup = (BoardPageAssets) page;

                    List<PageAssets> groupPages = getPagesInGroup(page);
                    if (groupPages != null && groupPages.size() > 0) {
                        PageGroup.PageGroupBuilder group = PageGroup.newBuilder();
                        group.setClientUuid(pageGroup.getGroupUuid());
                        group.setName(pageGroup.getGroupName());
                        targetBoard.addPageGroup(group.build());

                        for (PageAssets p : groupPages) {
                            Page.PageBuilder pb = Page.newBuilder();
                            pb.setSequence(getIdOf(p));
                            targetBoard.addPage(pb.build());
                        }
                    }
                } else {
                    Page.PageBuilder pb = Page.newBuilder();
                    pb.setSequence(getIdOf(page));
                    targetBoard.addPage(pb.build());
                }
            }
        }

        UserBoardItem.UserBoardItemBuilder userBoardItem  = UserBoardItem.newBuilder();
        userBoardItem.setBoard(targetBoard.build());

        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.addBoard(userBoardItem.build());

        result = session.getDataManager().copyPages(userInfo.build(), toInfo.build(), sendChatMessage, null, null, this, "COPYPAGE");

        return result;
    }


    /**
     * Builds a deletion for every page of every board in the original move request, keyed by
     * sequence and client uuid, and sends it without extra resource requests.
     */
    private void removeDeletedPages(OfflineRequest offlineRequest) {
        if (null == offlineRequest || !offlineRequest.hasObject()) {
            return;
        }

        if ((!offlineRequest.getObject().hasUser() || offlineRequest.getObject().getUser().getBoardsCount() == 0)
                || null == boardId || session == null)
            return;

        Board.BoardBuilder deleteBoardInfo = Board.newBuilder();
        deleteBoardInfo.setId(boardId);

        UserBoardItem userBoardItem;
        Page.PageBuilder page;

        Iterator<UserBoardItem> iterator = offlineRequest.getObject().getUser().getBoardsList().iterator();
        while (iterator.hasNext()) {
            userBoardItem = iterator.next();

            if ((!userBoardItem.hasBoard() || userBoardItem.getBoard().getPagesCount() == 0)) {
                continue;
            }

            Iterator<Page> pageIterator = userBoardItem.getBoard().getPagesList().iterator();
            while (pageIterator.hasNext()) {
                Page pageItem = pageIterator.next();

                page  = Page.newBuilder();
                page.setSequence(pageItem.getSequence());
                page.setClientUuid(pageItem.getClientUuid());
                page.setDeleted(true);
                deleteBoardInfo.addPage(page.build());
            }
        }

        int result = session.getDataManager().deletePage(
            deleteBoardInfo.build(), new ArrayList<ResourceRequest>());

        // Any code other than 10000 is reported to the listener as a failure; success ends the
        // move (onPageDeletedAfterMove).
        if (result != 10000 && listener != null) {
            listener.onPagesDeleteFailed(result, "Delete pages failed");
        } else if (listener != null) {
            listener.onPageDeletedAfterMove();
        }
    }

    /**
     * A move is sent as a page copy tagged "MOVEPAGE"; onResponse deletes the source pages after
     * success through removeDeletedPages. Unlike copyPages, groups are not expanded here.
     */
    public int movePages(List<PageAssets> pages, String toBoardId, boolean sendChatMessage)
    {
        int result = 400;

        if (toBoardId == null  || boardId == null || session == null)
            return result;

        if (hasPendingRequests()) {
            return 10002;
        }

        Board.BoardBuilder toBoard = Board.newBuilder();
        toBoard.setBoardId(toBoardId);

        Board.BoardBuilder fromBoard = Board.newBuilder();
        fromBoard.setId(boardId);

        if (pages != null) {
            for (PageAssets page : pages) {
                Page.PageBuilder pb = Page.newBuilder();
                pb.setSequence(getIdOf(page));
                fromBoard.addPage(pb.build());
            }
        }

        UserBoardItem.UserBoardItemBuilder userBoardItem = UserBoardItem.newBuilder();
        userBoardItem.setBoard(fromBoard.build());

        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.addBoard(userBoardItem.build());

        result = session.getDataManager().copyPages(userInfo.build(), toBoard.build(), sendChatMessage, null, null, this, "MOVEPAGE");

        return result;
    }

    /**
     * Same as the string overload, but the destination comes from a board item; a null board item
     * returns 400.
     */
    public int movePages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage)
    {
        int result = 400;

        if (toBoard == null || boardId == null || session == null)
            return result;

        if (hasPendingRequests()) {
            return 10002;
        }

        Board.BoardBuilder toBoardInfo = Board.newBuilder();
        toBoardInfo.setId(toBoard.getBoardId());

        Board.BoardBuilder fromBoard = Board.newBuilder();
        fromBoard.setId(boardId);

        if (pages != null) {
            for (PageAssets page : pages) {
                Page.PageBuilder pb = Page.newBuilder();
                pb.setSequence(getIdOf(page));
                fromBoard.addPage(pb.build());
            }
        }

        UserBoardItem.UserBoardItemBuilder userBoardItem = UserBoardItem.newBuilder();
        userBoardItem.setBoard(fromBoard.build());

        UserInfo2.UserInfoBuilder userInfo = UserInfo2.newBuilder();
        userInfo.addBoard(userBoardItem.build());

        result = session.getDataManager().copyPages(userInfo.build(), toBoardInfo.build(), sendChatMessage, null, null, this, "MOVEPAGE");

        return result;
    }

    @Override
    public int deletePage(PageAssets page)
    {
        // A group is deleted by its group uuid through deletePageGroup; a page is deleted by
        // sequence and uuid, with a cover update added when the board has no pending requests and
        // a push-off request when push is off.
        int result = 400;

        if (page == null || null == boardId || session == null)
            return result;

        Board.BoardBuilder deleteBoardInfo = Board.newBuilder();

        deleteBoardInfo.setId(boardId);
        if (page.isPageGroup()) {
            String groupItemId = page.getPageGroupUuid();
            if (!StringUtils2.isBlank(groupItemId)) {
                PageGroup.PageGroupBuilder pageGroup  = PageGroup.newBuilder();
                pageGroup.setClientUuid(groupItemId);
                pageGroup.setDeleted(true);
                deleteBoardInfo.addPageGroup(pageGroup.build());
            }
        } else {
            Page.PageBuilder pageInfo  = Page.newBuilder();
            pageInfo.setSequence(page.getSequence());
            pageInfo.setClientUuid(page.getPageUid());
            pageInfo.setDeleted(true);
            deleteBoardInfo.addPage(pageInfo.build());
        }

        ArrayList<ResourceRequest> requests = null;
        if (isPageIdle(page)) {
            requests = new ArrayList<>();
            ResourceRequest.ResourceRequestBuilder req2 = ResourceRequest.newBuilder();
            req2.setType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
            requests.add(req2.build());
        }

        if (page.isPageGroup()) {
            result = session.getDataManager().deletePageGroup(deleteBoardInfo.build());
        } else {
            // With push off the page delete also asks for push notifications to be turned
            // off.
            if (isPushOff()) {
                if (requests == null) {
                    requests = new ArrayList<>();
                }
                ResourceRequest.ResourceRequestBuilder req1 = ResourceRequest.newBuilder();
                req1.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                requests.add(req1.build());
            }

            result = session.getDataManager().deletePage(
                deleteBoardInfo.build(), requests);
        }

        // After success the page is expected to be gone from the cache already; if it is still
        // there this is only logged.
        if (result == 10000) {
            PageAssets pa = pagesByUuid.get(page.getPageUid());
            if (pa != null) {
                log.error("page not deleted");
            }
        } else {
            log.error("page delete failed, result=" + result);
        }

        return result;
    }

    @Override
    public String createWhiteboardPage(PageAssets page, int width, int height)
    {
        // The new page takes a number just before the given page, so it is inserted ahead of it;
        // with no page it is appended at the end.
        String result = null;

        if (null == boardId || session == null)
            return result;

        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumberBefore(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumberText(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_WHITEBOARD);
        pageInfo.setWidth(width);
        pageInfo.setHeight(height);

        long now = System.currentTimeMillis();
        pageInfo.setCreatedTime(now);
        pageInfo.setUpdatedTime(now);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = session.getDataManager().createPage(addBoardInfo.build());
        // Success returns the uuid even when the page has not reached the cache yet, which is only
        // logged; failure returns null.
        if (code == 10000) {
            PageAssets pa = pagesByUuid.get(uuid);
            if (pa == null) {
                log.error("page not created");
            } else {
                log.debug("whiteboard created" + ", clientuuid=" + uuid + ", object=" + pa);
            }
        } else {
            log.error("create page failed, result=" + code);
            uuid = null;
        }

        result = uuid;
        return result;
    }

    @Override
    public String createUrlPage(String url, PageAssets insertAfter)
    {
        // The page is inserted after insertAfter, joins that page's group when it has one, and is
        // filed under the current user's member id when that id is positive.
        String result = null;

        if (null == boardId || session == null || StringUtils2.isBlank(url))
            return result;

        String uuid = UUID.randomUUID().toString();

        Page.PageBuilder pageInfo = Page.newBuilder();

        pageInfo.setClientUuid(uuid);

        if (insertAfter != null) {
            String after = insertAfter.getPageGroupUuid();
            if (StringUtils2.isNotBlank(after)) {
                pageInfo.setPageGroupUuid(after);
            }
        }

        //attach to a folder if possible
        BoardUserProfile folder = findFolder();
        if (folder != null) {
            long fid = folder.getBoardUserId();
            if (fid > 0) {
                pageInfo.setFolderId(fid);
            }
        }

        String startPage = pageNumberAfter(insertAfter);

        pageInfo.setPageNumberText(startPage);

        pageInfo.setPageType(PageType.PAGE_TYPE_URL);
        pageInfo.setUrl(url);

        long now = System.currentTimeMillis();
        pageInfo.setCreatedTime(now);
        pageInfo.setUpdatedTime(now);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();
        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = session.getDataManager().createPage(addBoardInfo.build());
        if (code == 10000) {
            PageAssets pa = pagesByUuid.get(uuid);
            if (pa == null) {
                log.error("page not created");
            } else {
                log.debug("url page created" + ", clientuuid=" + uuid + ", object=" + pa);
            }
        } else {
            log.error("create page failed, result=" + code);
            uuid = null;
        }

        result = uuid;
        return result;
    }

    @Override
    public PageAssets createPageFromSource(String thumbUrl, long thumbWidth, long thumbHeight, String staticUrl, PageAssets page)
    {
        // Returns the cached PageAssets rather than a uuid, so success gives null when the upload
        // is accepted but the page has not reached the cache.
        PageAssets result = null;

        if (null == boardId || session == null || StringUtils2.isBlank(thumbUrl) || StringUtils2.isBlank(staticUrl))
            return result;

        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumberBefore(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumberText(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_IMAGE);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);
        if (thumbUrl != null) {
            pageInfo.setThumbnailPath(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setBackgroundPath(staticUrl);
        }

        long now = System.currentTimeMillis();
        pageInfo.setCreatedTime(now);
        pageInfo.setUpdatedTime(now);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();
        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = session.getDataManager().uploadPage(addBoardInfo.build());
        if (code == 10000) {
            result = pagesByUuid.get(uuid);
            if (result == null) {
                log.error("page not created");
            }
        } else {
            log.error("create page failed, result=" + code);
            result = null;
        }
        return result;
    }

    @Override
    public String createVideoPageUrl(String name, long thumbWidth, long thumbHeight, String thumbUrl, String staticUrl, long duration, PageAssets page)
    {
        // Creates a video page before the given page; the static url goes into the vector path,
        // and duration is set only when positive.
        String result = null;

        if (null == boardId || session == null)
            return result;

        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumberBefore(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumberText(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_VIDEO);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);

        if (name != null) {
            pageInfo.setName(name);
        }
        if (thumbUrl != null) {
            pageInfo.setThumbnailPath(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setVectorPath(staticUrl);
        }
        if (duration > 0) {
            pageInfo.setDuration(duration);
        }

        long now = System.currentTimeMillis();
        pageInfo.setCreatedTime(now);
        pageInfo.setUpdatedTime(now);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = session.getDataManager().uploadPage(addBoardInfo.build());
        if (code == 10000) {
            PageAssets pa = pagesByUuid.get(uuid);
            if (pa == null) {
                log.error("page not created");
            }
        } else {
            log.error("create page failed, result=" + code);
            uuid = null;
        }
        result = uuid;

        return result;
    }

    @Override
    public String createNotePageUrl(String name, long thumbWidth, long thumbHeight, String thumbUrl, String staticUrl, String content, long duration, PageAssets page)
    {
        // Creates a note page before the given page with optional content, name, thumbnail, vector
        // path and a positive duration.
        String result = null;

        if (null == boardId || session == null)
            return result;

        String uuid = UUID.randomUUID().toString();

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        if (content != null) {
            pageInfo.setContent(content);
        }
        String startPage = pageNumberBefore(page);
        pageInfo.setPageNumberText(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_NOTE);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);

        if (name != null) {
            pageInfo.setName(name);
        }
        if (thumbUrl != null) {
            pageInfo.setThumbnailPath(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setVectorPath(staticUrl);
        }
        if (duration > 0) {
            pageInfo.setDuration(duration);
        }

        long now = System.currentTimeMillis();
        pageInfo.setCreatedTime(now);
        pageInfo.setUpdatedTime(now);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = session.getDataManager().uploadPage(addBoardInfo.build());
        if (code == 10000) {
            PageAssets pa = pagesByUuid.get(uuid);
            if (pa == null) {
                log.error("page not created");
            }
        } else {
            log.error("create page failed, result=" + code);
            uuid = null;
        }
        result = uuid;

        return result;
    }

    public int uploadFile(String path, PageAssets insertAfter, Object options)
    {
        // The file's own name is used as the page identifier in the conversion URL; a blank path
        // returns 400.
        int result = 400;
        if (StringUtils2.isBlank(path)) {
            return result;
        }

        File f = new File(path);
        String name = f.getName();
        result = convertPage(path, name, insertAfter, options);

        return result;
    }

    private void handleViewToken(ClientResponse response)
    {
        // Returns silently, with no listener callback, when the response lacks a board, has no
        // view tokens, or no session is attached; callers then get neither the ready nor the failed
        // notification.
        if (null == response || !response.hasData() || !response.getData().hasBoard()
                || response.getData().getBoard().getViewTokensCount() == 0 || session == null)
            return;

        Board feedBoard = response.getData().getBoard();
        boolean hasToken = false;
        // only the first view token is reported
        for (Iterator<BoardViewToken> it = feedBoard.getViewTokensList().iterator(); it.hasNext();) {
            BoardViewToken viewToken = it.next();
            // Both links share the board domain prefix: the "/v/" link carries the token itself,
            // while the "/t/" link carries the id of the board in the response, not this cache's
            // own board id.
            String tokenV = SDKConstant.BOARD_DOMAIN_URL
                + "/v/" + viewToken.getToken();
            String tokenT = SDKConstant.BOARD_DOMAIN_URL
                + "/t/" + feedBoard.getId();
            if (listener != null) {
                listener.onViewTokenReady(tokenV, tokenT);
            }
            hasToken = true;
            break;
        }

        if (!hasToken) {
            if (listener != null) {
                listener.onViewTokenFailed(500, "view token not found in response");
            }
        }
    }

    public int requestViewToken()
    {
        // Requests a view token for the whole board; the answer comes back to handleViewToken
        // through the "VIEWTOKEN" context.
        int result = 400;
        if (null == boardId || session == null)
            return result;
        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        result = session.getDataManager().createViewToken(board.build(), this, "VIEWTOKEN");
        return result;
    }

    @Override
    public int inviteEmails(List<String> emailList, String message)
    {
        // The email list only has to be non-null; the request goes to inviteToBoard with the
        // message, and its answer comes back under "EMAILVIEWTOKEN".
        int result = 400;
        if (null == boardId || session == null || emailList == null)
            return result;

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);

        result = session.getDataManager().inviteToBoard(board.build(), message, this, "EMAILVIEWTOKEN");
        return result;
    }

    public int requestViewTokenForPages(List<PageAssets> pages)
    {
        // Groups are expanded into their pages and only pages with an id above 0 are put in the
        // token, so unsynced pages are left out.
        int result = 400;
        if (pages == null || null == boardId || session == null)
            return result;
        BoardViewToken.BoardViewTokenBuilder vt = BoardViewToken.newBuilder();

        for (PageAssets page : pages) {
            if (page.isPageGroup() && page instanceof BoardPageAssets) {
                List<PageAssets> groupPages = getPagesInGroup(page);
                if (groupPages != null) {
                    for (PageAssets p : groupPages) {
                        long id = getIdOf(p);
                        if (id > 0) {
                            Page.PageBuilder pb = Page.newBuilder();
                            pb.setSequence(id);
                            vt.addPage(pb.build());
                        }
                    }
                }
            } else {
                long id = getIdOf(page);
                if (id > 0) {
                    Page.PageBuilder pb = Page.newBuilder();
                    pb.setSequence(id);
                    vt.addPage(pb.build());
                }
            }
        }

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        board.addViewToken(vt.build());

        result = session.getDataManager().createViewToken(
            board.build(), this,"VIEWTOKEN");

        return result;
    }

    @Override
    public int emailPages(List<PageAssets> pages, List<String> emailList, String message)
    {
        // Same page expansion as requestViewTokenForPages, but sent as an invite with the message
        // under "EMAILVIEWTOKEN".
        int result = 400;
        if (pages == null || emailList == null || null == boardId || session == null)
            return result;
        BoardViewToken.BoardViewTokenBuilder vt = BoardViewToken.newBuilder();

        for (PageAssets page : pages) {
            if (page.isPageGroup() && page instanceof BoardPageAssets) {
                List<PageAssets> groupPages = getPagesInGroup(page);
                if (groupPages != null) {
                    for (PageAssets p : groupPages) {
                        long id = getIdOf(p);
                        if (id > 0) {
                            Page.PageBuilder pb = Page.newBuilder();
                            pb.setSequence(id);
                            vt.addPage(pb.build());
                        }
                    }
                }
            } else {
                long id = getIdOf(page);
                if (id > 0) {
                    Page.PageBuilder pb = Page.newBuilder();
                    pb.setSequence(id);
                    vt.addPage(pb.build());
                }
            }
        }

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        board.addViewToken(vt.build());

        result = session.getDataManager().inviteToBoard(
            board.build(), message, this, "EMAILVIEWTOKEN");
        return result;
    }
    
    // page number halfway between the given page and the one after it
    private String pageNumberAfter(PageAssets p) {
    	// Takes the midpoint between the page's number and the next page's: 200 and 300 give
    	// "250.0". The last page, a missing page, a zero number or no room between two equal
    	// numbers falls back to nextPageNumber.
    	if (p != null) {
			int pos = indexOfPage(p.getPageUid());
			if (pos != -1 && pos != getPageCount() - 1) {
				float pn = getPageNumber(pos);
				float pn_next = getPageNumber(pos + 1);
				if (pn != 0 && pn_next != 0) {
					float pncur = (pn + pn_next) / 2;
					if (pncur == 0)
						pncur = (pn + 0) / 2;
					if (pncur != pn_next && pncur != pn)
						return String.valueOf(pncur);
					else {
						log.error("cannot find page number between " + pn +" and " + pn_next);
					}						
				}
			}
		}
		return nextPageNumber();
	}
    
    private String nextPageNumber() {
    	// Rounds the last page's number plus 100 down to a whole hundred: 250 gives 300 and 300
    	// gives 400, so appended pages always land on a hundred mark past the last.
    	int page_num = getPageCount();    					
		float lastPN = getPageNumber(page_num - 1);
		float pnNext = (int)((lastPN + 100)/100)*100;
		return String.valueOf(pnNext);
	}

	public String pageNumberBefore(PageAssets p) {
		// Position 0 uses firstPageNumber. Otherwise the midpoint of the previous and current
		// numbers is used: 100 and 200 give "150.0". A page not found, a zero number or no room
		// falls back to appending at the end.
		if (p != null) {
			int current_page_idx = indexOfPage(p.getPageUid());
			if (current_page_idx == 0) { 
				// first page
				return firstPageNumber();
			} else if (current_page_idx != -1) {
				float pn = getPageNumber(current_page_idx - 1);
				float pn_next = getPageNumber(current_page_idx);
				if (pn!=0 && pn_next != 0) {
					float pnNext = (pn + pn_next) / 2;
					if (pnNext == 0)
						pnNext = (pn + 0) / 2;
					if (pnNext != pn && pnNext != pn_next) {
						return String.valueOf(pnNext);
					} else {
						log.error("cannot find page number between " + pn + " and " + pn_next);
					}
				}
			}
		}
		
		return nextPageNumber();
	}
	
	private String firstPageNumber() {
		// Truncates (first - 100) / 100 to an int and multiplies by 100, using -100 when that
		// comes out as 0. A first page at 300 gives "200.0"; at 150, 100 or 50 it gives "-100.0".
		float firstPN = (int)(( getPageNumber(0) - 100)/100)*100;
		return String.valueOf(firstPN == 0 ? firstPN - 100 : firstPN);
	}
	
	private void notifySearchResults(ClientResponse response, String keyword) {
		// The result pages are mapped to cached items by uuid; pages not in the cache are dropped
		// and the remaining list is reported with the keyword.
		if (response != null && response.hasObject() && response.getObject().hasBoard() && response.getObject().getBoard().getPagesCount() != 0) {
			Vector<PageAssets> pages = new Vector<PageAssets>();
			for (Page p : response.getObject().getBoard().getPagesList()) {
				String uuid = p.getClientUuid();
				if (uuid != null && uuid.length() > 0) {
					PageAssets po = this.pagesByUuid.get(uuid);
					if (po != null)
						pages.add(po);
				}
			}
			
			if (this.listener != null)
				this.listener.onPagesUpdated(pages, keyword);
		}
	}

    
    @Override
    public String getGroupName(String group_client_uuid) {
    	// Returns the group's source url as its name, or null when no group is cached under the
    	// uuid.
    	BoardPageAssets group = findPageAssets(group_client_uuid);
    	if (group != null)
    		return group.getSourceUrl();
    	else
    		return null;
    }
    
    /**
     * Fails when any page reports isSupported. Creates the group first and requires it in the
     * cache at once, then moves the pages in one update with new numbers and finally logs pages
     * whose cover url does not show the new group id.
     */
    public PageAssets createPageGroup(List<PageAssets> pages, String group_name, PageAssets beforePage) {
    	if (this.boardId == null || session == null)
    		return null;

    	String firstPageId = null;
    	Iterator<PageAssets> it = pages.iterator();
    	while(it.hasNext()) {
    		PageAssets p = it.next();
    		if (p.isSupported()) {
    			log.debug("cannot use CBoardPageGroup to create group");
    			return null;
    		} else {
    			firstPageId = (firstPageId == null) ? p.getPageUid() : firstPageId;
    		}
    	} 
    	
    	int num_page = pages.size();
		// The default start is the last page's number plus 100 rounded down to a hundred, with a
		// step of 100, which appends the pages at the end.
		float numberStart = (int)((getPageNumber(getPageCount() - 1) + 100)/100)*100;
		float numberStep;
    	
    	if (beforePage != null && num_page > 0) {
    		int begin_page = indexOfPage(beforePage.getPageUid());
			if (begin_page == 0) { 
				// first page
				numberStart = (int)(( getPageNumber(0) - 100)/100)*100 - num_page * 100.0F;
				numberStep = 100;
			} else if (begin_page > 0) {
				float pn = getPageNumber(begin_page - 1);
				float pn_next = getPageNumber(begin_page);
				
				if (pn >= pn_next) {
					log.error("cannot find page number between " + pn +" and " + pn_next);
					return null;
				}
				// Between two pages the gap is split into num_page + 1 steps: 2 pages between 200
				// and 300 get step 33.33, numbered 233.33 and 266.67.
				numberStep = (pn_next - pn) / (num_page + 1);
				numberStart = pn + numberStep;
			} else {
				numberStep = 100;
			}
		} else {
			numberStep = 100;
		}
    	
    	String groupId = UUID.randomUUID().toString();
    	String beforePageId = beforePage == null ? "" : beforePage.getPageUid();
    	
		log.info("group clientUuid=" + groupId + ", firstPage clientUuid=" + firstPageId + ", beforePage clientUuid=%@" + beforePageId);
		
		PageGroup.PageGroupBuilder page_group_builder = PageGroup.newBuilder();
		page_group_builder.setName(group_name);
		page_group_builder.setClientUuid(groupId);
		
		Board.BoardBuilder board_builder = Board.newBuilder();
		board_builder.setId(this.boardId);
		board_builder.addPageGroup(page_group_builder.build());
		int ret = session.getDataManager().createPageGroup(board_builder.build());
    	if (ret != 10000) {
    		log.error("create pagegroup failed, groupId=" + groupId);
    		return null;
    	} 
    	
    	// look up the newly created group
    	BoardPageAssets pageGroup = findPageAssets(groupId);
    	if (pageGroup == null) {
    		log.error("create empty pagegroup failed, groupClientUuid=" + groupId);
    		return null;
    	}
    	
    	// An empty page list yields an empty group.
    	if (num_page == 0) {
    		return pageGroup;
    	}
    	
    	Board.BoardBuilder pagesBuilder = Board.newBuilder();
    	pagesBuilder.setId(this.boardId);
    	
    	it = pages.iterator(); 
    	while (it.hasNext()) {
    		PageAssets ap = it.next();
    		Page.PageBuilder p_builder = Page.newBuilder();
    		p_builder.setClientUuid(ap.getPageUid());
    		p_builder.setSequence(ap.getPageNumber());
    		p_builder.setPageGroupId(groupId);
    		p_builder.setPageNumberText("" + numberStart);
    		pagesBuilder.addPage(p_builder.build());
    		numberStart += numberStep;
    	}
    	
    	ret = session.getDataManager().updatePage(pagesBuilder.build());
    	if (ret!= 10000) {
    		log.error("add pages to pagegroup failed, groupId=" + groupId);
    		return null;
    	}
    	
    	it = pages.iterator(); 
    	while (it.hasNext()) {
    		PageAssets ap = it.next();
    		if (ap.getCoverUrl() != null && !ap.getCoverUrl().equals(groupId)) {
    			log.error("page group id not set correctly, sequence=" + ap.getPageNumber() + ", clientUuid=" + ap.getPageUid() + ", groupId=" + ap.getCoverUrl());
    		}
    	}
    	
    	return pageGroup;
    }
    
    @Override
    public BoardPageAssets findPageAssets(String group_id) {
    	// Groups are keyed by client uuid, so the argument must be the group's uuid.
    	return this.attachmentsByName.get(group_id);
    }
    
    /**
     * Takes unlocked, non-group pages out of their group by sending an empty group id; an empty or
     * null list returns 500 without sending.
     */
    public int updatePagesOffline(List<PageAssets> pages) {
    	if (pages == null || pages.size() == 0)
    		return 500;
    	
    	Board.BoardBuilder builder = Board.newBuilder();
		builder.setId(this.boardId);
		
		Iterator<PageAssets> it = pages.iterator();
		while(it.hasNext()) {
			PageAssets p = it.next();
			if (p.isLocked() || (p.isSupported() && p instanceof BoardPageAssets))
				continue;
			Page.PageBuilder pb = Page.newBuilder();
			pb.setClientUuid(p.getPageUid());
			pb.setSequence(p.getPageNumber());
			pb.setPageGroupId("");
			builder.addPage(pb.build());
		}
		
	    int result = session.getDataManager().updatePage(builder.build());
        if (result != 10000) {
        	log.error("offlineUpdateBoardPage failed, result=" + result);
        }
        return result;
	}

	public int requestRecordingToken() {
		// Requests a view token for the board's session recording; a blank board id returns 500,
		// and the answer comes back under "RECORDINGVIEWTOKEN".
		if (StringUtils2.isBlank(boardId)) {
            log.error("empty board id");
			return 500;
        } else {
            Board.BoardBuilder builder = Board.newBuilder();
            builder.setId(this.boardId);
            BoardResource.BoardResourceBuilder sb = BoardResource.newBuilder();
            sb.setType(ResourceType.BOARD_RESOURCE_SESSION_AS_VIDEO);
            builder.addResource(sb.build());
            return session.getDataManager().createViewToken(builder.build(), this, "RECORDINGVIEWTOKEN");
        }
	}
    
    @Override
    public String getBoardDescription() {
    	// Read straight from the snapshot, not from the boardDescription field that onKeyState
    	// keeps.
    	if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
    		return null;
    	return boardObject.getPreviousBinderInfo().getDescription();
    }
    
    public int updateBoardDescription(String desc) {
    	// A null description clears it. A request is sent when the old description is blank or
    	// differs; an equal non-blank value returns 10000 without sending, so old "x" and new "x"
    	// send nothing.
    	int result = 10000;
    	if (desc == null)
    		desc = ""; // reset 
    	if (boardId == null || session == null)
    		return 400;
    	
    	String old_desc = getBoardDescription();
    	if (!StringUtils2.isNotBlank(old_desc) || !old_desc.equals(desc)) {
    		Board.BoardBuilder builder = Board.newBuilder();
    		builder.setId(boardId);
    		builder.setDescription(desc);
    		result = session.getDataManager().updateBoard(builder.build());
    		if (result == 10000) {
    			String _desc = getBoardDescription();
    			if (_desc != null && !_desc.equals(desc)) {
    				log.error("description not updated");
    			}
    		} else {
    			log.error("update board failed, result=" + result);
    		}
    	}
    	
    	return result;
    }
    
    public int countFeedItems(ResourceItem todo) {
    	int count = 0;
    	
    	if (todo == null || StringUtils2.isBlank(todo.getVersionId()))
    		return count;
    	
    	List<FeedItem> items = feedItemsByKey.get(todo.getVersionId());
    	if (items == null || items.size() == 0)
    		return count;
    	
    	Iterator<FeedItem> it = items.iterator();
    	while(it.hasNext()) {
    		FeedItem feedItem = it.next();
    		
    		BinderTypes.FeedEventType eventType = feedItem.getFeedType();
    		
    		if (eventType == BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)
    			continue;
    		
    		if (eventType == BinderTypes.FeedEventType.FEED_TODO_COMMENT) {
    			PageItem comment = feedItem.getReplyItem();
    			if (comment == null || comment.isHidden())
    				continue;
    		}
    		
    		count ++;
    	}
    	
    	return count;
    }
    
	/**
	 * A group shows the data of its first page in board order; an empty group gets a null page and
	 * counts 0.
	 */
	private int loadPagesIntoGroup(BoardPageAssets groupItem) {
		int cached = 0;
		List<PageAssets> al = getPagesInGroup(groupItem);
		if (al != null && al.size() == 0) {
			// no page in group yet, cache as empty page
			groupItem.setPage(null, boardId);
		} else {
			groupItem.setPage(al.get(0).getPage(), boardId);
			cached = al.size();
		}
		
		return cached;
	}
	
	/**
	 * Only when loaded; a page's cover url is used as the key of its group.
	 */
	private BoardPageAssets findGroupOfPage(PageAssets p) {
		if (loaded && !StringUtils2.isBlank(p.getCoverUrl())) {
			return attachmentsByName.get(p.getCoverUrl());
		}
		return null;
	}
	
	/**
	 * Same as findGroupOfPage, but for a raw snapshot page, using its page group id as the key.
	 */
	private BoardPageAssets findGroupOfPageItem(Page p) {
		if (loaded && !StringUtils2.isBlank(p.getPageGroupId())) {
			return attachmentsByName.get(p.getPageGroupId());
		}
		return null;
	}

	@Override
	public List<PageAssets> getPagesInGroup(PageAssets pa) {
		// Only a BoardPageAssets that reports isSupported has pages; they are collected in ranked
		// board order, matched by reference name through matchesAttachment.
		List<PageAssets> al = new ArrayList<PageAssets>();
		if (pa.isSupported() && pa instanceof BoardPageAssets) {
			BoardPageAssets bpa = (BoardPageAssets)pa;
			int pc = getPageCount();
			for (int i = 0; i < pc; i ++) {
				String uuid = getPageUuid(i);
				if (StringUtils2.isBlank(uuid))
					continue;
				PageAssets p = this.pagesByUuid.get(uuid);
				if (matchesAttachment(p, bpa))
					al.add(p);
			}
		}
		return al;
	}
	
	/**
	 * Matches the current user id against each member's invited group name; the first match means
	 * the user is a member.
	 */
	public boolean isCurrentUserMember() {
		String curUserGid = session.getClientInfo().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Iterator<Long> it = membersById.keySet().iterator();
			while(it.hasNext()) {
				Long uid = it.next();
				BoardUserProfile member = membersById.get(uid);
				if (!StringUtils2.isBlank(member.getInvitedGroupName())
					&& member.getInvitedGroupName().equals(curUserGid))
					return true;
			}
		}
		
		return false;
	}
	
	/**
	 * True when a user id is set, the user is not found through isCurrentUserMember, yet getAccess
	 * reports owner.
	 */
	public boolean isOwnerNotMember() {
		String curUserGid = session.getClientInfo().getUserId();
		return !StringUtils2.isBlank(curUserGid) && !isCurrentUserMember() && getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
	} 
	
	@Override
	public int setDefaultAccess(BinderTypes.BoardAccessLevel acl) {
		// Sets the access type on a group whose id is the current user id; the enum names must
		// match between the two enums for valueOf to succeed.
		if (boardId == null || session == null) {
			return 400;
		}
		
		String curUserGid = session.getClientInfo().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Board.BoardBuilder board_builder = Board.newBuilder();
			board_builder.setId(boardId);
			
			Group.GroupBuilder group_builder = Group.newBuilder();
			group_builder.setId(curUserGid);
			
			BoardUser.BoardUserBuilder u_builder = BoardUser.newBuilder();
			u_builder.setGroup(group_builder.build());
			u_builder.setType(AccessType.valueOf(acl.name()));
			
			board_builder.addUser(u_builder.build());
			
			return session.getDataManager().setAccessType(board_builder.build(), this, "BOARDMEMBER");
		}
		
		return 400;
	}
	
	/**
	 * Requires membership; group admins may always manage, others only as owner.
	 */
	public boolean canManageBoard() {
		if (!isCurrentUserMember())
			return false;
		boolean result = 
				session.getClientInfo().isGroupAdmin() ? 	// super user
				true : (
					(getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER) // owner
				);
				
		return result;
	}
	
	/**
	 * Finds the current user's own profile by user id and expels it through removeMember; 400 when
	 * the user is not a cached member.
	 */
	public int leaveBoard() {
		String curUserGid = session.getClientInfo().getUserId();
		if (!StringUtils2.isBlank(curUserGid)) {
			Iterator<Long> it = membersById.keySet().iterator();
			while(it.hasNext()) {
				Long uid = it.next();
				BoardUserProfile member = membersById.get(uid);
				if (curUserGid.equals(member.getUserId())) {
					return removeMember(member);
				}
			}
		}
		return 400;
	}

	/**
	 * For a "ServerConvert" request a non-blank request id means the upload was accepted: the
	 * attributes are tracked under that id and handleConvertTasks runs at once to catch a resource
	 * already converting. A blank id reports failure. "UPLOADRECORDING" only reports success or
	 * failure.
	 */
	public void onDataChanged(Object resource, String version, String action, OfflineRequest request, ClientResponse response) {
		String key = response.getRequestId();
		
		if (resource instanceof HashMap) {
			HashMap<String, Object> convertItem = (HashMap<String, Object>)resource;
			Object type = convertItem.get("type");
			if (type != null) {
				if (((String)type).equals("ServerConvert")) {
					Object tag = convertItem.get("tag");
					if (!StringUtils2.isBlank(key)) {
						if (listener != null)
							listener.onConvertSucceeded(tag);
						attributesByKey.put(key, convertItem);
						handleConvertTasks();
					} else {
						if (listener != null)
							listener.onConvertFailed(tag);
					}
				} else if (((String)type).equals("UPLOADRECORDING")) {
					Object tag = convertItem.get("tag");
					if (!StringUtils2.isBlank(key)) {
						if (listener != null)
							listener.onRecordingUploaded(tag);
					} else {
						if (listener != null)
							listener.onRecordingUploadFailed(tag);
					}
				}
			}
		}
	}

	@Override
	public PageItem createPageItem(String comment, String attach, long parentId, String tag) {
		// Plain comments have no rich text, so bbcode is passed as null.
		return createComment(comment, null, attach, parentId, tag);
	}
	
	public PageItem createComment(String comment, String bbcode, String resourceId, long parentId, String tag) {
		PageItem ci = null;
		
		// The tag becomes the comment's client uuid, random when blank. After a 10000 result the
		// comment is read back from the cache under that uuid, so null can come back even on
		// success.
		if (boardId != null && session != null) {
			if (StringUtils2.isBlank(tag))
				tag = UUID.randomUUID().toString();

			UserInfo2.UserInfoBuilder user_builder = UserInfo2.newBuilder();
			
			Comment.CommentBuilder builder = Comment.newBuilder();
			builder.setClientUuid(tag);
			builder.setCreator(user_builder.build());
			
			if (!StringUtils2.isBlank(comment))
				builder.setText(comment);
			
			if (!StringUtils2.isBlank(resourceId))
				builder.setResource(resourceId);
			
			if (!StringUtils2.isBlank(bbcode)) {
				builder.setRichText(bbcode);
				builder.setRichTextFormat(TextFormat.TEXT_FORMAT_BBCODE);
			}
			
			if (parentId > 0)
				builder.setParentSequence(parentId);
			builder.setCreatedTime(System.currentTimeMillis());
			
			Board.BoardBuilder boardBuilder = Board.newBuilder();
			boardBuilder.setId(boardId);
			boardBuilder.addComment(builder.build());
			
			int result;
			if (!StringUtils2.isBlank(resourceId))
				result = session.getDataManager().createComment(boardBuilder.build(), isPushOff());
			else
				result = session.getDataManager().createComment(boardBuilder.build(), isPushOff());
			
			if (result == 10000) {
				ci = comments.get(tag);
				if (ci == null) {
					log.error("offlineCreateBoardComment, comment not created.");
				}
			} else {
				log.error("offlineCreateBoardComment failed, result=" + result);
			}
		}
		
		return ci;
	}

	public void deleteComment(PageItem ic) {
		if (ic == null)
			return;
		
		// Looks the comment up again by its id text and does nothing when it is no longer cached;
		// the listener is told before the entry is removed.
		PageItem ci = comments.get(ic.getPageIdText());
		if (ci == null)
			return;
		
		deleteCommentOffline(ci);
		if (listener != null)
			listener.onCommentDeleted(ci);
		
		comments.remove(ci.getPageIdText());
	}
	
	public int deleteCommentOffline(PageItem ic) {
		// Sends a deletion by sequence and client uuid; after success a comment still cached under
		// that uuid is only logged.
		int result = 400;
		if (boardId != null && session != null) {
			String tag = ic.getPageIdText();
			
			Comment.CommentBuilder cb = Comment.newBuilder();
			cb.setSequence(ic.getPageId());
			cb.setClientUuid(tag);
			cb.setDeleted(true);
			
			Board.BoardBuilder builder = Board.newBuilder();
			builder.setId(boardId);
			builder.addComment(cb.build());
			
			result = session.getDataManager().deleteComment(builder.build());
			if (result == 10000) {
				if (comments.get(tag) != null) {
					log.error("offlineDeleteComment, comment not created.");
				}
			} else {
				log.error("offlineDeleteComment failed, result=" + result);
			}
		}
		
		return result;
	
	}
	
	public String getPageUrl(PageAssets p, BinderListener listener) {
		if (p == null)
			return null;
		
		// Image pages resolve their original resource inside the page's own resources and use
		// "/board/<id>/<page number>/<sequence>". Other pages resolve their document in the
		// board's resources and use "/board/<id>/<sequence>". Sequences of 0 or blank names give
		// null.
		if (p.getPageType() == BinderTypes.PageType.PAGE_TYPE_IMAGE) {
			if (!p.getPage().hasOriginalResourceSequence()) {
				return null;
			}
			
			if (p.getPage().getOriginalResourceSequence() == 0) {
				return null;
			}
			
			BoardResource r = SyncMerger.findByLongKeyOrScan(p.getPage().getResourcesList(), p.getPage().getOriginalResourceSequence());
			if (r != null) {
				if (StringUtils2.isBlank(r.getName()))
					return null;
				String resName = "/board/" + getBoardId() + "/" + p.getPageNumber() + "/" + r.getSequence();
				String url = session.getContentManager().download(r.getName(), resName, listener, p);
				return url;
			}
		} else {
			if (!p.hasDocument())
				return null;
			
			if (p.getDocumentId() == 0) {
				return null;
			}
			
			if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
				return null;
			
			BoardResource r = SyncMerger.findByLongKeyOrScan(boardObject.getPreviousBinderInfo().getResourcesList(), p.getDocumentId());
			if (r != null) {
				if (StringUtils2.isBlank(r.getName()))
					return null;
				
				String resName = "/board/" + getBoardId() + "/" + r.getSequence();
				String url = session.getContentManager().download(r.getName(), resName, listener, p);
				return url;
			}
		}
		
		return null;
	}
	
	public String resolveFeedItemKey(Object reFeed) {
		if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
			return null;
		
		FeedItem feedItem = null;
		if (reFeed instanceof FeedItem) {
			feedItem = (FeedItem)reFeed;
		} else if (reFeed instanceof ObjectFeed) {
			feedItem = new FeedItem(session);
			feedItem.setListener((MeetingStore)this);
			feedItem.setFeed((ObjectFeed)reFeed);
		}
		
		if (feedItem == null)
			return null;
		
		BinderTypes.FeedEventType type = feedItem.getFeedType();
		
		if (type == null)
			return null;
		
		switch(type) {
			case FEED_BOARD_COMMENT: {
				
				PageItem comment = feedItem.getCommentItem();
				if (comment == null)
					return null;
				
				long reID = comment.getPageId();
				if (reID == 0) {
					String feedId = comment.getPageIdText();
					if (findCommentByUuid(boardObject.getPreviousBinderInfo().getCommentsList(), feedId) != null) {
						return feedId;
					}
				} else {
					Comment ci = findCommentById(boardObject.getPreviousBinderInfo().getCommentsList(), reID);
					if (ci != null) {
						return ci.getClientUuid();
					}
				}
			}
			break;
			
			case FEED_PAGES_CREATE: {
				
				BoardResource reBP = feedItem.getLatestPage();
				if (reBP == null) {
					PageAssets p = feedItem.getFirstPageItem();
					if (p == null)
						return null;
					
					long pn = p.getPageNumber();
					if (pn == 0) {
						String uuid = p.getPageUid();
						if (findPageByUuid(boardObject.getPreviousBinderInfo().getPagesList(), uuid) != null)
							return uuid;
					} else {
						Page pi = findPageById(boardObject.getPreviousBinderInfo().getPagesList(), pn);
						if (pi != null) {
							return pi.getClientUuid();
						}
					}
					return null;
				} else {
					long reId = reBP.getSequence();
					if (reId == 0) {
						return reBP.getClientUuid();
					} else {
						BoardResource bp = findResourceById(boardObject.getPreviousBinderInfo().getResourcesList(), reId);
						if (bp != null) {
							return bp.getClientUuid();
						}
					}
				}
			}
			break;
			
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
			case FEED_TODO_DELETE: {
				// get todo id;
				ObjectFeed feed = feedItem.getFeed();
				if (feed == null || !feed.hasBoard() || feed.getBoard().getTodosCount() <= 0) {
					return null;
				} else {
					Todo todo = feed.getBoard().getTodos(0);
					if (!feed.isPersisted()) {
						return todo.getClientUuid();
					} else {
						Todo ti = SyncMerger.findByLongKeyOrScan(boardObject.getPreviousBinderInfo().getTodosList(), todo.getSequence());
						if (ti != null) {
							return ti.getClientUuid();
						}
					}
				}
			}
			break;
			
			default: {
				return null;
			}
		}
		
		return null;
	}

    /**
     * True for every FEED_TODO_* type listed; non-feed objects and feeds without a type give
     * false.
     */
    public boolean isTodoItem(Object eventObj) {
        FeedItem item = null;
        if (eventObj instanceof FeedItem) {
            item = (FeedItem) eventObj;
        } else if (eventObj instanceof ObjectFeed) {
            item = new FeedItem(session);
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
     * Returns the feed's page count only for a create feed whose resource is converting or
     * converted; -1 otherwise, and -1 when the resource is missing.
     */
    public int getConvertedPageCount(Object value) {
        if (value != null) {
            FeedItem item = null;
            if (value instanceof FeedItem) {
                item = (FeedItem) value;
            } else if (value instanceof ObjectFeed) {
                item = new FeedItem(session);
                item.setListener(this);
                item.setFeed((ObjectFeed) value);
            }

            if (item != null &&
                    item.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
                if (item.getPageFeedItemResource() == null)
                    return -1;

                item.getPageFeedItemResource();
                ResourceStatus status = item.getResourceStatus();
                if (status == ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTED ||
                        status == ResourceStatus.BOARD_RESOURCE_STATUS_CONVERTING) {
                    return item.getPageCount();
                }
            }

        }
        return -1;
    }

    /**
     * For a board comment feed, a sub count of 0 looks the text up by uuid, using the item name
     * for a blank or "0" uuid; a positive sub count looks it up by comment id. A blank result
     * falls back to the comment item's name.
     */
    public String getCommentText(Object value) {
        if  (value == null || boardObject == null || boardObject.getPreviousBinderInfo() == null)
            return null;

        FeedItem feedItem = null;
        if (value instanceof FeedItem) {
            feedItem = (FeedItem) value;
        } else if (value instanceof ObjectFeed) {
            feedItem = new FeedItem(session);
            feedItem.setListener(this);
            feedItem.setFeed((ObjectFeed) value);
        }

        if (feedItem == null)
            return null;

        String commentText = null;
        if (feedItem.getFeedType() == FeedEventType.FEED_BOARD_COMMENT) {
            long pageId = feedItem.getCommentItem().getPageId();
            if (feedItem.getSubCount() == 0) {
                PageItem page = feedItem.getCommentItem();
                String uuid = page.getPageIdText();
                if (StringUtils2.isBlank(uuid)   ||  uuid.equals("0")) {
                    commentText = page.getName();
                } else {
                    Comment comment = findCommentByUuid(boardObject.getPreviousBinderInfo().getComments(),
                            uuid);
                    if (comment != null) {
                        commentText = comment.getText();
                    }
                }
            } else {
                Comment c = findCommentById(boardObject.getPreviousBinderInfo().getComments(),
                        pageId);
                if (c != null) {
                    commentText = c.getText();
                }
            }
        }
        if (StringUtils2.isBlank(commentText)) {
            commentText = feedItem.getCommentItem().getName();
        }

        return commentText;
    }

    @Override
    public List<FeedItem> getFeedItems() {
        // Feeds hidden by isFeedHidden are left out, so deleted pages and comments drop from the
        // list even before the indexes catch up.
        List<FeedItem> feedList = new ArrayList<FeedItem>();
        for (FeedItem feedItem : feedItems.values()) {
            if (!isFeedHidden(feedItem.getFeed())) {
                feedList.add(feedItem);
            }
        }
        // FeedItemOrderComparator gets this cache so it can compare items against board state.
        Collections.sort(feedList, new FeedItemOrderComparator(this));

        return feedList;

    }

    /**
     * Builds a local board comment feed that is not sent to the server; it is stored under its new
     * uuid and handed to the listener through dispatchFeedItem.
     */
    public FeedItem createComment(String text) {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
            return null;

        UserInfo2.UserInfoBuilder user = UserInfo2.newBuilder();
        user.setUserId(session.getClientInfo().getUserId());

        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardObject.getPreviousBinderInfo().getBoardId());
        String uuid = java.util.UUID.randomUUID().toString();
        Comment.CommentBuilder comment = Comment.newBuilder();
        comment.setClientUuid(uuid);
        comment.setText(text);
        board.setComment(comment.build());

        ObjectFeed.ObjectFeedBuilder result = ObjectFeed.newBuilder();
        result.setBoard(board.build());
        result.setUser(user.build());
        long systs = System.currentTimeMillis();
        result.setCreatedTime(systs);
        result.setModifiedTime(systs);
        result.setTimestamp(systs);

        result.setType(FeedType.FEED_BOARD_COMMENT);

        FeedItem feedItem = new FeedItem(session);
        feedItem.setListener(this);
        feedItem.setFeed(result.build());

        feedItems.put(uuid, feedItem);
        if (listener != null) {
            listener.dispatchFeedItem(feedItem);
        }
        return feedItem;
    }

    @SuppressLint("NewApi")
    public void postFeedItem(FeedItem feedItem, String title, long duration) {
        String commentText = getCommentText(feedItem);
        if (StringUtils2.isBlank(commentText)) {
            dispatchFeedItem(feedItem);
            return;
        }
        long systsDiff = duration;
        // systsDiff is a long, so the division truncates and the test holds only when duration
        // is 1000 or more; e.g. 999 gives 0 and dispatches locally, 1000 gives 1 and sends the
        // comment.
        if (systsDiff / 1000 >  0.8) {
            createPageItem(title, commentText, duration,
                    feedItem.getCommentItem().getPageIdText());
        } else {
            dispatchFeedItem(feedItem);
        }
    }

    /**
     * Discarding a feed item goes through deleteFeedItem.
     */
    public void dispatchFeedItem(FeedItem feedItem) {
        deleteFeedItem(feedItem);
    }

    /**
     * Returns the owner flag of the first non-removed board user whose user id is the current
     * user's; false when none matches.
     */
    public boolean isNotificationOn() {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
            return false;

        if (boardObject.getPreviousBinderInfo().getUsers() != null) {
            for (BoardUser boardUser: boardObject.getPreviousBinderInfo().getUsers()) {
                if (!boardUser.isRemoved() &&
                    boardUser.getUser().getUserId().equals(session.getClientInfo().getUserId())) {
                    return boardUser.isOwner();
                }
            }
        }

        return false;
    }

    @Override
    public int setNotification(boolean on) {
        // Needs an online session (10103 otherwise) and the current user's board user sequence
        // (500 when absent). The user is marked active when notifications are turned off and
        // inactive when on.
        if (session.getUserState() != UserState.USER_STATE_ONLINE)
            return 10103;

        if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
            return 400;

        long sequence = -1;
        if (boardObject.getPreviousBinderInfo().getUserCount() > 0) {
            for (BoardUser boardUser: boardObject.getPreviousBinderInfo().getUsers()) {
                if (!boardUser.isRemoved() &&
                        boardUser.getUser().getUserId().equals(
                                session.getClientInfo().getUserId())) {
                    sequence = boardUser.getSequence();
                    break;
                }
            }
        }
        if (sequence == -1) {
            log.error("toggleNotification failed, no sequence of boarduser found");
            return 500;
        }
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardObject.getPreviousBinderInfo().getBoardId());
        BoardUser.BoardUserBuilder user = BoardUser.newBuilder();
        user.setId(sequence);
        user.setActive(!on);
        board.setUser(user.build());
        return session.getDataManager().updateBoard(board.build(),
                this, "BOARD");
    }

    @Override
    public int uploadFile(String filepath, Object tag, String name) {
        // The file name comes from a String tag or from an existing non-empty file; a blank result
        // returns 500. The name argument becomes the client uuid when not blank, and the path is
        // cached in the ping task before the upload is queued.
        if (boardId == null || session == null) {
            return 400;
        }
        String filename = null;
        if (tag != null && tag instanceof String)
            filename = (String) tag;
        else {
            File file = new File(filepath);
            if (file.isFile() && file.exists() && file.length() > 0) {
                filename = file.getName();
            }
        }

        if (StringUtils2.isBlank(filename)) {
            return 500;
        }

        BoardResource.BoardResourceBuilder resource = BoardResource.newBuilder();
        resource.setName(filename);
        resource.setPath(filepath);

        if (StringUtils2.isBlank(name)) {
            resource.setClientUuid(UUID.randomUUID().toString());
        } else {
            resource.setClientUuid(name);
        }
        resource.setCreatedTime(System.currentTimeMillis());

        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        board.setResource(resource.build());
        session.getPingTask().cacheBoardToken(filepath, boardId);
        return session.getDataManager().uploadResource(board.build(),
                isPushOff());
    }

    @Override
    public void setPushOff(boolean on) {
        // The push-off flag is stored per board in the ping task, and isPushOff reads it back;
        // page deletes, copies, comments and uploads consult it.
        session.getPingTask().setBoardFlag(on, boardId);

    }

    @Override
    public boolean isPushOff() {
        return session.getPingTask().isBoardFlagged(boardId);
    }

    @Override
    public void removePage(FeedItem feedItem) {
        // Forwards to the listener only.
        if (listener != null) {
            listener.removePage(feedItem);
        }
    }

    public void deleteFeedItem(FeedItem feedItem) {
        if (feedItem == null)
            return;

        // Discarding a page-create feed also deletes every page it created, each through
        // deletePage.
        if (feedItem.getFeedType() == FeedEventType.FEED_PAGES_CREATE) {
            for (PageAssets p: feedItem.getPages()) {
                deletePage(p);
            }
        }

        if (listener != null) {
            listener.onFeedItemDiscarded(feedItem);
        }
        // Removes one feedItems entry whose value is this item, whatever its key.
        synchronized (feedItems) {
            feedItems.values().remove(feedItem);
        }
    }

    /**
     * The four notify methods below forward to the listener with the same arguments.
     */
    public void notifyCommentAdded(String screenName, String jointStr, PageItem page) {
        if (listener != null) {
            listener.notifyCommentAdded(screenName, jointStr, page);
        }

    }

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
    public BoardUserProfile getFeedUser(FeedItem feedItem) {
        // Searches the snapshot users from the last one backwards, first by user id, then by
        // email; blank targets skip a search. A fresh profile bound to this feed is returned, or
        // null.
        if (feedItem == null || feedItem.getFeed() == null ||
                !feedItem.getFeed().isValid())
            return null;

        if (boardObject == null || boardObject.getPreviousBinderInfo() == null)
            return null;

        String targetUserId = feedItem.getFeed().getUser().getUserId();
        if (targetUserId == null) {
            targetUserId = "";
        }
        if (boardObject.getPreviousBinderInfo().getUserCount() > 0) {
            for (int i = boardObject.getPreviousBinderInfo().getUserCount()-1; !targetUserId.equals("") &&
                    i >= 0; --i) {
                BoardUser user = boardObject.getPreviousBinderInfo().getUser(i);
                String useridStr = user.getUser().getUserId();
                if (useridStr == null) {
                    useridStr = "";
                }
                if (!useridStr.equals("") && user.getUser().getUserId().equals(targetUserId)) {
                    BoardUserProfile ui = new BoardUserProfile(session);
                    ui.setUrlResolver(this, feedItem);
                    ui.setBoardUser(user, boardObject.getPreviousBinderInfo().getBoardId());
                    return ui;
                }
            }
        }
        String targetUserEmail = feedItem.getFeed().getUser().getEmail();
        if (targetUserEmail == null) {
            targetUserEmail = "";
        }
        if (boardObject.getPreviousBinderInfo().getUserCount() > 0) {
            for (int i = boardObject.getPreviousBinderInfo().getUserCount()-1; !targetUserEmail.equals("") &&
                    i >= 0; --i) {
                BoardUser user = boardObject.getPreviousBinderInfo().getUser(i);
                String useremail = user.getUser().getEmail();
                if (useremail == null) {
                    useremail = "";
                }
                if (!useremail.equals("") && user.getUser().getEmail().equals(targetUserEmail)) {
                    BoardUserProfile ui = new BoardUserProfile(session);
                    ui.setUrlResolver(this, feedItem);
                    ui.setBoardUser(user, boardObject.getPreviousBinderInfo().getBoardId());
                    return ui;
                }
            }
        }
        return null;
    }

    /**
     * Forwards to the listener only.
     */
    @Override
    public void updateRange(FeedItem feedItem2, long start, long stop) {
        if (listener != null) {
            listener.updateRange(feedItem2, start, stop);
        }
    }

    @Override
    public int getFirstPageIndex(FeedItem feedItem) {
        // Returns 500 without a snapshot or item and -1 when no page is found. Otherwise it gives
        // the index of the feed's first page in getPageList, which lists every page without
        // collapsing groups.
        if (boardObject == null ||  boardObject.getPreviousBinderInfo() == null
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

            if (firstPageItem.getPageNumber() == 0) {
                String uid = firstPageItem.getPageUid();
                Page page = findPageByUuid(boardObject.getPreviousBinderInfo().getPages(), uid);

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
            } else {
                Page page = findPageById(boardObject.getPreviousBinderInfo().getPages(),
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
        return -1;
    }

    /**
     * Every cached page in ranked order, group members included; blank or uncached uuids are
     * skipped.
     */
    public List<PageAssets> getPageList() {
        List<PageAssets> list = new ArrayList<PageAssets>();
        int count = getPageCount();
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
    public Board getLoadedBoard(FeedItem feedItem) {

        // Returns the snapshot regardless of the feed item.
        return (boardObject == null) ? null : boardObject.getPreviousBinderInfo();
    }

    /**
     * The two notify methods below forward to the listener only.
     */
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
     * Clears the first page's loading state and its cached token before telling the listener.
     */
    public void deleteFeedPage(FeedItem feedItem) {

        PageAssets item = feedItem.getFirstPageItem();

        if (item != null) {
            item.resetLoading();
            session.getPingTask().removeBoardToken(item.getPageUid());
        }

        if (listener != null) {
            listener.deleteFeedPage(feedItem);
        }
    }

    /**
     * Uploads to the given board item's board; the board must not be null.
     */
    @Override
    public int uploadFileToBoard(String filePath, BoardItem board, Object tag, String name) {

        return uploadFileWithListener(filePath, board.getBoardId(), this,
                tag, name);
    }


    public int uploadFileWithListener(String filepath, String boardId,
                                      BinderListener l, Object tag, String name) {

        // A blank board id returns 500. A non-blank String tag is used as the file name; otherwise
        // the file must exist and be non-empty.
        if (StringUtils2.isBlank(boardId))
            return 500;
        String filename = null;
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
        if (StringUtils2.isBlank(name)) {
            resource.setClientUuid(UUID.randomUUID().toString());
        } else {
            resource.setClientUuid(name);
        }
        resource.setCreatedTime(System.currentTimeMillis());
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        board.setResource(resource.build());
        return session.getDataManager().uploadResource(board.build(),
                isPushOff());
    }


    @Override
    public BoardResource getPageBinder(FeedItem feedItem) {
        // The feed's own resource is returned only when it has a local path. Otherwise an image
        // page's image resource or a page's document resource is returned, or null.
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }

        BoardResource resource = feedItem.getPageFeedItemResource();
        if (resource != null &&  (resource == null || !StringUtils2.isBlank(resource.getLocalPath()))) {
            return resource;
        }

        PageAssets pa = feedItem.getFirstPageItem();

        if (pa == null) {
            return null;
        }
        if (pa.getPageType() == BinderTypes.PageType.PAGE_TYPE_IMAGE) {
            if (!pa.getPage().hasImageSource() ||
                    pa.getPage().getImageId() == 0) {
                return null;
            }
            return findResourceById(pa.getPage().getResources(), pa.getPage().getImageId());
        } else if (pa.hasDocument()) {
            if (pa.getDocumentId() == 0) {
                return null;
            }
            return findResourceById(boardObject.getPreviousBinderInfo().getResources(),
                    pa.getDocumentId());
        }
        return null;
    }

    public int copyFeedResource(FeedItem feedItem) {
        // Returns 10002 while requests are pending; needs the source board id from the feed and a
        // resource with a non-zero size.
        if (boardId == null || session == null) {
            return 400;
        }
        if (hasPendingRequests()) {
            return 10002;
        }
        String boardId = feedItem.getBoardId();
        if (boardId == null || (boardId != null && StringUtils2.isBlank(boardId))) {
            log.error("no board id found in source feed");
            return 500;
        }
        BoardResource resource = feedItem.getPageFeedItemResource();
        if (resource == null || (boardId != null && resource.getSize() == 0)) {
            log.error("no resource found in source feed");
            return 500;
        }
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        BoardResource.BoardResourceBuilder r = BoardResource.newBuilder();
        r.setSize(resource.getSize());
        r.setShared(true);
        board.setResource(r.build());
        return session.getDataManager().uploadResource(board.build(),
                isPushOff());
    }

    /**
     * Always returns null.
     */
    @Override
    public BoardResource getBoardByGuid(long guid) {
        return null;
    }

    @Override
    public PageAssets findPage(long value, String uid) {
        // Builds a fresh PageAssets from the snapshot, by uuid when value is 0 and by id
        // otherwise; the cached item is not returned.
        PageAssets result = null;
        if (boardObject != null && boardObject.getPreviousBinderInfo() != null) {
            if (value == 0) {
                Page p = findPageByUuid(boardObject.getPreviousBinderInfo().getPages(), uid);
                if (p != null) {
                    result = new PageAssets(session);
                    result.setLoader(this);
                    result.setPage(p, getBoardId());
                }
            } else {
                Page p = findPageById(boardObject.getPreviousBinderInfo().getPages(), value);
                if (p != null) {
                    result = new PageAssets(session);
                    result.setLoader(this);
                    result.setPage(p, getBoardId());
                }
            }
        }
        return result;
    }

    @Override
    public PageItem findComment(long value, String uid) {
        // Same pattern as findPage, giving a fresh PageItem for the comment.
        PageItem result = null;
        if (boardObject != null && boardObject.getPreviousBinderInfo() != null) {
            if (value == 0) {
                Comment c = findCommentByUuid(boardObject.getPreviousBinderInfo().getComments(), uid);
                if (c != null) {
                    result = new PageItem(session);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId(), 0);
                }
            } else {
                Comment c = findCommentById(boardObject.getPreviousBinderInfo().getComments(), value);
                if (c != null) {
                    result = new PageItem(session);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId(), 0);
                }
            }
        }
        return result;
    }

    @Override
    public BoardResource findResource(long value) {
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }
        return findResourceById(boardObject.getPreviousBinderInfo().getResources(), value);
    }

    @Override
    public int getPageIndex(FeedItem item) {
        // Only page feeds with at least one page and a loaded snapshot can give a non-zero result.
        int index = 0;
        if (item != null && item.getFeed() != null && item.getFeed().hasBoard()
                && item.getFeed().getBoard().getPageCount() != 0
                && boardObject != null && boardObject.getPreviousBinderInfo() != null) {
            if (item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_COMMENT
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_CREATE
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_CREATE_WITH_ANNOTATION
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_ANNOTATION
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_PAGES_UPDATE
                    || item.getFeedType() == BinderTypes.FeedEventType.FEED_EMAIL_RECEIVE) {
                Page page = item.getFeed().getBoard().getPage(0);
                long pageId = page.getPageId();
                PageAssets assets = null;
                if (pageId == 0) {
                    String uuid = page.getPageUuid();
                    Page pg = findPageByUuid(boardObject.getPreviousBinderInfo().getPageList(), uuid);
                    if (pg != null) {
                        assets = new PageAssets(session);
                        assets.setLoader(this);
                        assets.setPage(pg, boardId);
                        // The index returned is the number of undeleted comments on the matched page;
                        // it stays 0 when the feed has no page, the type is not page related, or
                        // no page matches.
                        index = assets.countUndeletedComments();
                    }
                } else {
                    Page pg = findPageById(boardObject.getPreviousBinderInfo().getPageList(), pageId);
                    if (pg != null) {
                        assets = new PageAssets(session);
                        assets.setLoader(this);
                        assets.setPage(pg, boardId);
                        index = assets.countUndeletedComments();
                    }
                }
            }
        }
        return index;
    }

    public String sendRequest(String idOfWidget, String action, BinderListener listener, Object context) {
        // Queues a download with an explicit listener and context rather than with this cache as
        // owner.
        return session.getContentManager().download(idOfWidget, action, listener, context);
    }

    @Override
    public PageAssets findItem(long pageId) {
        // Locked pages are treated as not found.
        final PageAssets item = getPageById(pageId);
        return(item != null && item.isLocked()) ? null : item;
    }

    @Override
    public BoardPageAssets findGroup(long groupId) {
        // Locked groups are treated as not found.
        final BoardPageAssets group = getPageAssetsById(groupId);
        return(group != null && group.isLocked()) ? null : group;
    }

    public void notifyListener(final String topic, String action, FeedItem item) {
        // Forwards a topic and action for a feed item to the listener.
        if (listener != null) listener.onFeedItemNotified(topic, action, item);
    }

    @Override
    public void onPageUploadProgress(OfflineRequest request, long total, long remain) {
        // Handles responses for exactly one page: progress goes to the listener and, when open, to
        // that page's controller.
        if (request.hasResponse()) {
            Board pending = request.getResponse().getBoard();
            if (pending != null && pending.getPageCount() == 1) {
                PageAssets item = findPageByName(pending.getPage(0).getPageUuid());
                if (item != null && listener != null) {
                    listener.onPageProgress(item, total, remain);
                    BoardBase group = groups.get(item.getPageUid());
                    if (group != null) group.handleItemRange(item, total, remain);
                }
            }
        }
    }

    @Override
    public void onResourceUploadProgress(OfflineRequest request, long total, long remain) {
        if (request.hasResponse()) {
            Board pending = request.getResponse().getBoard();
            if (pending != null) {
                if (pending.getResourceCount() == 1) {
                    String uri = pending.getResource(0).getResourceKey();
                    if (!StringUtils2.isBlank(uri)) {
                        final FeedItem item = feedItems.get(uri);
                        if (item != null) {
                            if (total == -1 && remain == -1) notifyFeedItemRefresh(item);
                            else onFeedItemUploading(item, total * 1.0f / remain);
                        }
                    }

                } else if (pending.getElementCount() == 1) {
                    String uuid = pending.getElement(0).getGroupId();
                    if (StringUtils2.isNotBlank(uuid) && pending.getElement(0).getGroupType() == 1) {
                        AbstractSessionController feed = feedsByUuid.get(uuid);
                        TodoAttachment item = pending.getElement(0).getGroupItem(0);
                        if (feed != null && item != null) {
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
                attributesByKey.put(key, map);
                if (request.getResponse().getBoard().getElementCount() == 1) {
                    String uuid = request.getResponse().getBoard().getElement(0).getGroupId();
                    if (StringUtils2.isNotBlank(uuid)
                            && request.getResponse().getBoard().getElement(0).getGroupType() == 1) {
                        AbstractSessionController feed = feedsByUuid.get(uuid);
                        TodoAttachment att = request.getResponse().getBoard().getElement(0).getGroupItem(0);
                        if (feed != null && att != null) feed.removeByName(att.getAttachmentId());
                    }
                }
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
                    if (requestCover)session.getPingTask().removeBoardToken(boardId);
                }
            }
        }
    }

    @Override
    public void setFlag(FeedItem item, boolean flagged) {
        // Flagging copies the feed's resource into this board's item; unflagging copies back the
        // feed's pages and deletes comments tied to it, depending on the type.
        if (flagged) {
            copyFeedResource(item, getBoardItem());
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
        if (listener != null) listener.onFeedItemChanged(item);
        // remove from cache
        synchronized (feedItems) {
            // Removed by resolved key when there is one, otherwise by value.
            String key = resolveFeedItemKey(item);
            if (!StringUtils2.isBlank(key)) feedItems.remove(key);
            else feedItems.values().remove(item);
        }
    }

    public List<PageItem> getSortedComments() {
        // Null entries are skipped and the rest sorted with PageItemTimeComparator, which receives
        // this cache for its comparisons.
        List<PageItem> list = new ArrayList<PageItem>();
        for (PageItem item : comments.values()) {
            if (item != null) list.add(item);
        }
        Collections.sort(list, new PageItemTimeComparator(this));
        return list;
    }

    public int copyPages(final List<PageAssets> pages, final List<BoardPageAssets> groups,
                         final BoardItem board, PageAssets position, final boolean flagged) {
        // check dependencies
        if (boardId == null || session == null) return 400;
        if (hasPendingRequests()) return 10002;
        String uuid;
        String parentUuid;
        // With a position, the uuid of the page before it and the position's page key are sent as
        // insertion markers; without one, the next page number and no parent are sent.
        if (position != null && position.getPage() != null) {
            parentUuid = position.getPage().getPageKey();
            int index = indexOfPage(position.getPageUid());
            uuid = index > 0 ? String.valueOf(getPageUuid(index - 1)) : null;
        } else {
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
        return session.getDataManager().copyPages(userBuilder.build(),
                builder.build(), flagged, uuid, parentUuid, this, "COPYPAGE");
    }

    /**
     * Groups are sent one by one as shared page group updates; pages are collected into one update
     * flagged for copy. A push-off request and a cover update, the latter only when a group page
     * was idle, are added to that update.
     */
    public int copyItems(List<PageAssets> pages) {
        if (pages == null || pages.size() == 0) return 400;
        // destination
        if (boardId == null || session == null) return 400;
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        // group requests
        List<ResourceRequest> requests = new ArrayList<ResourceRequest>();
        boolean requireUpdateCover = false;
        for (PageAssets item : pages) {
            if (item.isSupported()) { // group
                Board.BoardBuilder builder1 = Board.newBuilder();
                builder1.setBoardId(boardId);
                String uuid = item.getCoverUrl();
                if (!StringUtils2.isBlank(uuid)) {
                    PageGroup.PageGroupBuilder pageGroupBuilder = PageGroup.newBuilder();
                    pageGroupBuilder.setGroupId(uuid);
                    pageGroupBuilder.setShared(true);
                    builder1.addGroup(pageGroupBuilder.build());
                    if (isPageIdle(item)) requireUpdateCover = true;
                    session.getDataManager().updatePageGroup(builder1.build());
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
        if (isPushOff()) {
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
        return session.getDataManager().updatePage(builder.build(), requests);
    }

    public int copyFeedResource(final FeedItem feedItem, final BoardItem board) {
        // check dependencies
        if (boardId == null || session == null || feedItem == null)
                return 400;
        // Needs no pending requests, a source board id and a resource with a non-zero id; then
        // sends COPYRESOURCE into the given board.
        if (hasPendingRequests()) return 10002;
        String uuid = feedItem.getBoardId();
        if (StringUtils2.isBlank(uuid)) {
            log.error("no board id found in source feed!");
            return 500;
        }
        final BoardResource resource = feedItem.getLatestPage();
        if (resource == null || resource.getResourceId() == 0) {
            log.error("no resource found in source feed");
            return 500;
        }
        return copyResource(uuid, resource.getResourceId(), board);
    }

    /** Sends COPYRESOURCE of a resource of the source board into the given binder. */
    private int copyResource(String sourceBoardId, long resourceId, BoardItem board) {
        // The source is described as the user's board item holding one resource by id; the
        // destination board is sent separately.
        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setUserId(session.getClientInfo().getUserId());
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(sourceBoardId);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setResourceId(resourceId);
        builder.addResource(resourceBuilder.build());
        UserBoardItem.UserBoardItemBuilder itemBuilder = UserBoardItem.newBuilder();
        itemBuilder.setBoard(builder.build());
        userBuilder.setBoardItem(itemBuilder.build());
        Board.BoardBuilder builder1 = Board.newBuilder();
        builder1.setBoardId(board.getBoardId());
        return session.getDataManager().copyResources(builder1.build(), userBuilder.build(), this, "COPYRESOURCE");
    }

    /**
     * Copies a resource of this board (a meet's record) into the given board; the answer comes
     * under "COPYRESOURCE" as for the other copies.
     */
    public int copyToBoard(final com.belrazo.binder.board.BoardResource resource, final BoardItem board) {
        // A null board returns 400 and a resource without an id returns 500.
        if (boardId == null || session == null || board == null) return 400;
        if (resource == null || resource.getResourceId() == 0) {
            log.error("no resource to copy");
            return 500;
        }
        return copyResource(boardId, resource.getResourceId(), board);
    }

    /** The current user's tag on this meet board: key = user id, value = the binder the meet belongs to. */
    private BoardTag findSelectedMeetTag() {
        // Null without a snapshot or session.
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null || session == null) return null;
        String uid = session.getClientInfo().getUserId();
        for (BoardTag tag : boardObject.getPreviousBinderInfo().getTags()) {
            if (!tag.isDeleted() && uid != null && uid.equals(tag.getKey())) return tag;
        }
        return null;
    }

    /** The binder this meet was scheduled from (see DefaultMeetingController.scheduleMeet), or null. */
    public BoardItem getSelectedMeet() {
        // Null when no live tag exists for the user or its value is blank; otherwise the member
        // looked up by the tag's value.
        BoardTag tag = findSelectedMeetTag();
        if (tag == null || StringUtils2.isBlank(tag.getValue())) return null;
        return UserContactModel.getInstance().getMember(tag.getValue());
    }

    /** Points this meet at another binder (null drops the link). */
    public int setSelectedMeet(BoardItem meet) {
        // The old tag's sequence is reused so the update replaces it. A null or id-less meet
        // deletes the existing tag, or returns 400 when there is none.
        if (boardId == null || session == null) return 400;
        BoardTag old = findSelectedMeetTag();
        BoardTag.BoardTagBuilder tag = BoardTag.newBuilder();
        tag.setKey(session.getClientInfo().getUserId());
        if (old != null && old.hasSequence()) tag.setSequence(old.getSequence());
        if (meet == null || StringUtils2.isBlank(meet.getBoardId())) {
            if (old == null) return 400;
            tag.setIsDeleted(true);
        } else {
            tag.setValue(meet.getBoardId());
        }
        Board.BoardBuilder board = Board.newBuilder();
        board.setBoardId(boardId);
        board.addTag(tag.build());
        return session.getDataManager().updateBoard(board.build(), this, "BOARD");
    }

    public int copyBoardResource(final ResourceItem resource, final BoardItem board) {
        // check dependencies
        if (boardId == null || session == null)
                return 400;
        if (resource == null || StringUtils2.isBlank(resource.getResourceId())) {
            log.error("no resource found in source feed");
            return 500;
        }
        UserInfo2.UserInfoBuilder userBuilder = UserInfo2.newBuilder();
        userBuilder.setUserId(session.getClientInfo().getUserId());
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setClientUuid(resource.getResourceId());
        builder.addResource(resourceBuilder.build());
        UserBoardItem.UserBoardItemBuilder itemBuilder = UserBoardItem.newBuilder();
        itemBuilder.setBoard(builder.build());
        userBuilder.setBoardItem(itemBuilder.build());
        Board.BoardBuilder builder1 = Board.newBuilder();
        builder1.setBoardId(board.getBoardId());
        return session.getDataManager().copyResources(builder1.build(), userBuilder.build(), this, "COPYRESOURCE");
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
        final BoardResource resource = feedItem.getLatestPage();
        if (resource == null || resource.getResourceId() == 0) {
            log.error("no resource found in source feed");
            return 500;
        }
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(uuid);
        BoardResource.BoardResourceBuilder resourceBuilder = BoardResource.newBuilder();
        resourceBuilder.setResourceId(resource.getResourceId());
        resourceBuilder.setShared(true);
        builder.addResource(resourceBuilder.build());
        // The resource is marked shared and sent back to its source board; isPushOff decides how
        // the request is queued.
        return session.getDataManager().uploadResource(builder.build(), isPushOff());
    }

    public boolean isBoardAvailable() {
        // check if the cache is ready
        boolean ready = false;
        if (boardObject != null) {
            Board board = boardObject.getPreviousBinderInfo();
            if (board != null && (board.isTrial() || OfflineRequestQueue.isBinderReady(board))) ready = true;
        }
        return ready;
    }

    public boolean isItemFree(long docId) {
        // False when any unlocked cached page uses the document; true otherwise, including for an
        // empty cache.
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

    public BoardItem getCurrentMember() {
        // Finds the current user's email in the live members, then returns the first visible
        // member-role board item whose user id equals that email, wrapped as a new BoardItem.
        if (boardObject == null || boardObject.getPreviousBinderInfo().getMembers() == null) return null;
        String email = null;
        for (BoardUser tag : boardObject.getPreviousBinderInfo().getMembers()) {
            if (tag.isDeleted()) continue;
            if (tag.getUserId().equals(session.getClientInfo().getUserId())) {
                email = tag.getUserEmail();
                break;
            }
        }
        if (StringUtils2.isBlank(email)) return null;
        for (UserBoardItem item : session.getClientInfo().getCurrentUserData().getPreviousUserInfo().getBoardsList()) {
            if (item.isHidden()) continue;
            if (item.getRole() != UserRole.BOARD_MEMBER) continue;
            if (item.getUser().getUserId().equals(email)) {
                BoardItem member = new BoardItem(session);
                member.setBoard(item);
                return member;
            }
        }
        return null;
    }

    @Override
    public String getBoardName() {
        // Returns the first member's user name, or null when there are no members.
        if (boardObject != null && boardObject.getPreviousBinderInfo().getMembers() != null
                && boardObject.getPreviousBinderInfo().getMemberCount() > 0)
            return boardObject.getPreviousBinderInfo().getMember(0).getUser().getUserName();
        return null;
    }

    public int notifyMembers(BoardItem board) {
        // Sends the current user as a member, with the email set from the board item's id or, when
        // found, from the user's member name in the snapshot.
        Board.BoardBuilder builder = Board.newBuilder();
        builder.setBoardId(boardId);
        BoardUser.BoardUserBuilder member = BoardUser.newBuilder();
        member.setUserId(session.getClientInfo().getUserId());
        if (board == null || StringUtils2.isBlank(board.getBoardId()))
            member.setEmail("");
        else member.setEmail(board.getBoardId());
        if (boardObject != null && boardObject.getPreviousBinderInfo().getMembers() != null) {
            for (BoardUser item : boardObject.getPreviousBinderInfo().getMembers()) {
                if (item.isDeleted()) continue;
                if (item.getUserId().equals(session.getClientInfo().getUserId())) {
                    member.setEmail(item.getName());
                    break;
                }
            }
        }
        builder.addMember(member.build());
        // send request
        return session.getDataManager().updateBoard(builder.build(), this, "BOARD");
    }

    /**
     * The user id of the first member as a long, 0 when there are none.
     */
    public long getFirstFolderId() {
        long folderId = 0;
        if (session == null) return folderId;
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) return folderId;
        Board board = boardObject.getPreviousBinderInfo();
        if (board.getMemberCount() > 0) folderId = board.getMember(0).getUser().getUserIdLong();
        return folderId;
    }

    /**
     * The user guid of the first member, 0 when there are none.
     */
    public long getFirstFolderPageId() {
        long folderId = 0;
        if (session == null) return folderId;
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) return folderId;
        Board board = boardObject.getPreviousBinderInfo();
        if (board.getMemberCount() > 0) folderId = board.getMember(0).getUser().getUserGuid();
        return folderId;
    }

    @Override
    public int renamePage(PageAssets item, String fileName) {
        // Groups are renamed through a page group update carrying their version; pages through a
        // page update with the new title.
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
            return session.getDataManager().updatePageGroup(builder.build());
        }
        // rename page
        Page.PageBuilder pageBuilder = Page.newBuilder();
        pageBuilder.setTitle(fileName);
        pageBuilder.setPageId(item.getPageUid());
        pageBuilder.setPageUuid(item.getPageNumber());
        builder.addPage(pageBuilder.build());
        return session.getDataManager().updatePage(builder.build());
    }

    public BoardUserProfile findFolder() {
        if (session == null) return null;
        for (Long userId : membersById.keySet()) {
            BoardUserProfile member = membersById.get(userId);
            if (member.getUserId() != null
                    && member.getUserId().equals(session.getClientInfo().getUserId())) return member;
        }
        return null;
    }

    private boolean active = false;

    public int convertPage(String requestUrl, String fPageID, PageAssets page, Object tag) {
        // Builds the conversion URL from the board id, the encoded page id and page-range
        // parameters, then uploads with a "ServerConvert" mapping that onProgress, onDone and
        // onDataChanged recognise.
        if (StringUtils2.isBlank(requestUrl) || StringUtils2.isBlank(fPageID) || session == null) {
            return 400;
        }

        String url = null;

        String pagend = null;
        int errorCode = 0;
        String token = null;

        // With a page, pagend is its number and pagestart is the id of the page before it when the
        // page is not first. Without a page, pagestart is the next page number and pagend stays
        // null.
        if (page != null) {
            pagend = String.valueOf(page.getPage().getPageNumber());

            errorCode = indexOfPage(page.getPageUid());
            if (errorCode > 0) {
                token = String.valueOf(getPageId(getPageUuid(errorCode - 1)));
            }
        } else {
            token = nextPageNumber();
        }

        // For board "b1", id "a b.pdf", no page and next number "400.0" the URL is
        // "/board/b1/a%20b.pdf?type=original&pagestart=400.0"; a first page adds only "&pageend="
        // with its number.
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

        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("type", "ServerConvert");
        mapping.put("tag", tag);

        return session.getContentManager().upload(url, requestUrl, false, false, this, mapping);
    }

    @Override
    public void setSyncing(boolean syncing) {
        // Passes the flag and the board object to the sync manager.
        session.getSyncManager().applyRefresh(syncing, boardObject);
    }

    @Override
    public int createFeedItem(String fEventID, String fCommentID, long fileServerId, BoardItem item) {
        if (item == null) {
            return 500;
        }
        // Null board item returns 500; otherwise sends to that board's id.
        return sendItem(fEventID, fCommentID, fileServerId, item.getBoardId());
    }

    public int sendItem(String fEventID, String fCommentID, long fileServerId, String toBoardId) {
        // A given comment id replaces the random uuid and turns the call into an update of that
        // comment; without one a new comment is created.
        String current = UUID.randomUUID().toString();

        Messages.UserInfo2.UserInfoBuilder user = Messages.UserInfo2.newBuilder();
        user.setId(session.getClientInfo().getUserId());

        Messages.Comment.CommentBuilder comment = Messages.Comment.newBuilder();
        comment.setClientUuid(current);
        comment.setCreator(user.build());

        if (!StringUtils2.isBlank(fEventID)) {
            comment.setText(fEventID);
        }

        if (!StringUtils2.isBlank(fCommentID)) {
            comment.setClientUuid(fCommentID);
        }

        if (fileServerId > 0) {
            comment.setFileServerId(fileServerId);
        }

        comment.setCreatedTime(System.currentTimeMillis());

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(toBoardId);
        board.addComment(comment.build());

        if (!StringUtils2.isBlank(fCommentID)) {
            return session.getDataManager().updatePageComment(board.build());
        } else {
            return session.getDataManager().createComment(board.build(), isPushOff());
        }
    }

    @Override
    public boolean hasBinder(long fileSvrID) {
        // True when a resource with that sequence exists in the snapshot.
        return findResource(fileSvrID) != null;
    }

    @Override
    public BoardUserProfile getPageCreator(FeedItem item) {
        // The creator id of the feed's first page is looked up among the snapshot users, and a
        // fresh profile bound to the feed is returned.
        if (item == null || item.getFeed() == null || boardObject == null) {
            return null;
        }

        Messages.Board board = item.getFeed().getBoard();
        if (board == null || board.getPagesCount() <= 0) {
            return null;
        }

        long uid = board.getPages(0).getCreatorId();
        Messages.BoardUser bu =
                SyncMerger.findByLongKey(boardObject.getPreviousBinderInfo().getUsersList(), uid);
        if (bu != null) {
            BoardUserProfile user = new BoardUserProfile(session);
            user.setUrlResolver(this, item);
            user.setBoardUser(bu, boardObject.getPreviousBinderInfo().getId());
            return user;
        }
        return null;
    }

    @Override
    public BoardUserProfile findFeedMember(FeedItem item, long userId) {
        // Requires a feed with pages and a positive user id; returns a fresh profile for that
        // board user sequence.
        if (item == null || item.getFeed() == null || boardObject == null || userId <= 0) {
            return null;
        }

        Messages.Board board = item.getFeed().getBoard();
        if (board == null || board.getPagesCount() <= 0) {
            return null;
        }

        Messages.BoardUser bu =
                SyncMerger.findByLongKey(boardObject.getPreviousBinderInfo().getUsersList(), userId);
        if (bu != null) {
            BoardUserProfile user = new BoardUserProfile(session);
            user.setUrlResolver(this, item);
            user.setBoardUser(bu, boardObject.getPreviousBinderInfo().getId());
            return user;
        }
        return null;
    }

    @Override
    public ResourceItem findTodo(long pTaskResourceId, String taskFileServerId) {
        ResourceItem member = null;
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return null;
        }

        if (pTaskResourceId == 0) {
            Messages.Todo task =
                    SyncMerger.findByClientUuid(boardObject.getPreviousBinderInfo().getTodosList(),
                            taskFileServerId);
            if (task != null) {
                member = tasks.get(taskFileServerId);
                if (member == null) {
                    member = new ResourceItem(session);
                    member.bindWithIndex(this, this, boardId);
                    member.setResource(task);
                }
            }
        } else {
            Messages.Todo task =
                    SyncMerger.findByLongKeyOrScan(boardObject.getPreviousBinderInfo()
                            .getTodosList(), pTaskResourceId);
            if (task != null) {
                if (StringUtils2.isBlank(task.getClientUuid())) {
                    return member;
                }

                String key = task.getClientUuid();
                member = tasks.get(key);
                if (member == null) {
                    member = new ResourceItem(session);
                    member.bindWithIndex(this, this, boardId);
                    member.setResource(task);
                }
            }
        }

        return member;
    }

    @Override
    public PageItem getTodoComment(FeedItem item) {
        PageItem pageItem = null;
        if (item == null || item.getFeed() == null || !item.getFeed().hasBoard()
                || item.getFeed().getBoard().getTodosCount() == 0) {
            return pageItem;
        }

        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return pageItem;
        }

        if (item.getFeedType() == BinderTypes.FeedEventType.FEED_TODO_COMMENT) {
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
                        SyncMerger.findByClientUuid(boardObject.getPreviousBinderInfo().getTodosList(),
                                pTaskResourceFileId);
                if (task != null) {
                    String id = comment.getClientUuid();
                    Messages.Comment matched = findCommentByUuid(task.getCommentsList(), id);
                    if (matched != null) {
                        pageItem = new PageItem(session);
                        pageItem.setCallbacks(this, this);
                        pageItem.setPage(matched, getBoardId(), 0);
                    }
                }
            } else {
                long pTaskResourceId =
                        pTaskResource.getSequence();
                Messages.Todo task =
                        SyncMerger.findByLongKeyOrScan(boardObject.getPreviousBinderInfo()
                                .getTodosList(), pTaskResourceId);

                if (task != null) {
                    long ltsId = comment.getSequence();
                    Messages.Comment matched = findCommentById(task.getCommentsList(), ltsId);
                    if (matched != null) {
                        pageItem = new PageItem(session);
                        pageItem.setCallbacks(this, this);
                        pageItem.setPage(matched, getBoardId(), pTaskResourceId);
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
    public int addResource(com.belrazo.binder.board.BoardResource resource) {
        // Needs a synced resource; the view token request carries a "CBoardResource" map, whose
        // answer onResponse sends to handleCBoardResourceView.
        if (session == null || StringUtils2.isBlank(boardId) || resource == null) {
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

        Messages.BoardResource.BoardResourceBuilder br = Messages.BoardResource.newBuilder();
        br.setSequence(resourceId);
        board.addResource(br.build());

        Map<String, Object> mapping = new HashMap<String, Object>();
        mapping.put("type", "CBoardResource");
        mapping.put("tag", resource);

        return session.getDataManager().createViewToken(board.build(), this, mapping);
    }

    public String getPublicUrl() {
        // Domain plus the first invitation's token; an empty string when there is no snapshot,
        // invitation or token.
        String ret = "";
        if (boardObject == null || boardObject.getPreviousBinderInfo() == null) {
            return ret;
        }

        if (boardObject.getPreviousBinderInfo().getInvitationsCount() > 0) {
            String token = boardObject.getPreviousBinderInfo().getInvitations(0).getInfo().getToken();
            if (token != null && token.length() > 0) {
                ret = SDKConstant.BOARD_DOMAIN_URL + "/" + token;
            }
        }

        return ret;
    }

    public List<ResourceItem> getSyncedTodos() {
        List<ResourceItem> tasks = new ArrayList<ResourceItem>();
        synchronized (this.todos) {
            for (RankedSourceItem ri : this.todos) {
                String key = ri.getLabel();
                ResourceItem task = this.tasks.get(key);
                if (task != null && !task.isPinned() && !task.isCompleted()) {
                    tasks.add(task);
                }
            }
            return tasks;
        }

    }

    public List<ResourceItem> getPendingTodos() {
        List<ResourceItem> pendings = new ArrayList<ResourceItem>();
        for (ResourceItem task : this.tasks.values()) {
            if (task != null && !task.isPinned() && task.isCompleted()) {
                pendings.add(task);
            }
        }
        return pendings;
    }

    @Override
    public ResourceItem findResourceItem(String name) {
        return createOfflineTodo(name, (String) null);
    }

    public ResourceItem createOfflineTodo(String name, String path) {
        if (session == null || StringUtils2.isBlank(name)) {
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

        int ret = session.getDataManager().createTodo(board.build());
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

    public int deleteTodo(ResourceItem pTaskResource) {
        if (session == null || pTaskResource == null) {
            return 406;
        }

        String key = pTaskResource.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        if (pTaskResource.getSequence() > 0) {
            t.setSequence(pTaskResource.getSequence());
        }
        t.setClientUuid(key);
        t.setDeleted(true);

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        int ret = session.getDataManager().deleteTodo(board.build());
        if (ret == 10000) {
            // find the task
            ResourceItem task = tasks.get(key);
            if (task != null) {
                log.error("offlineDeleteBoardTodo, todo not deleted.");
                return 500;
            }
            return ret;
        } else {
            log.error("offlineDeleteBoardTodo failed, result=" + ret);
        }

        return 500;
    }

    public AbstractSessionController openTodoView(ResourceItem pTaskResource, ViewCallback callback) {
        if (session == null || pTaskResource == null) {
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
        ctrl = new TodoManager(session);
        // The list handed over is the live list from feedItemsByKey, which applyFeedElements and
        // onKeyState keep changing.
        List<FeedItem> items = feedItemsByKey.get(fileId);
        ctrl.applyRosterUpdate(callback, this, this, boardId, items);
        ctrl.mergeResource(r.getResource(), true);

        feedsByUuid.put(fileId, ctrl);
        return ctrl;
    }

    public void closeTodoView(ResourceItem todo) {
        if (session == null || todo == null) {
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

    public int setTodoCompleted(ResourceItem todo, boolean completed) {
        if (session == null || todo == null) {
            return 406;
        }

        String key = todo.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        t.setClientUuid(key);
        if (todo.getSequence() > 0) {
            t.setSequence(todo.getSequence());
        }
        t.setCompleted(completed);
        if (completed) {
            synchronized (todos) {
                if (todos.size() > 0) {
                    // head
                    RankedSourceItem head = todos.get(0);
                    ResourceItem rr = tasks.get(head.getLabel());
                    t.setScore(String.valueOf(rr.getScore() - 100.0f));
                }
            }
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        return session.getDataManager().updateTodo(board.build());
    }

    public int setTodoHidden(ResourceItem todo, boolean hidden) {
        if (session == null || todo == null) {
            return 406;
        }

        String key = todo.getVersionId();

        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
        t.setClientUuid(key);
        if (todo.getSequence() > 0) {
            t.setSequence(todo.getSequence());
        }
        t.setHidden(hidden);

        // Unhiding a folder moves it before the head, scored the head's score minus 100.
        boolean isBig = false;
        if (!hidden && todo.isFolder()) {
            synchronized (todos) {
                if (todos.size() > 0) {
                    // head
                    RankedSourceItem head = todos.get(0);
                    ResourceItem rr = tasks.get(head.getLabel());
                    t.setScore(String.valueOf(rr.getScore() - 100.0f));
                    isBig = true;
                }
            }
        }

        Messages.Board.BoardBuilder board = Messages.Board.newBuilder();
        board.setBoardId(boardId);
        board.addTodo(t.build());

        Messages.Board msg = board.build();
        int ret = session.getDataManager().updateTodo(msg);
        if (isBig) {
            return session.getDataManager().updateTodo(msg);
        } else {
            return ret;
        }
    }

    @Override
    public ResourceItem findItemById(long todoId) {
        ResourceItem pTaskResource = null;

        for (ResourceItem item : tasks.values()) {
            if (item != null && !item.isPinned() && item.getSequence() == todoId) {
                pTaskResource = item;
                break;
            }
        }

        return pTaskResource;
    }

    @Override
    public int addItemToBoard(ResourceItem pTaskResource, BoardItem boardItem) {
        if (pTaskResource == null || boardItem == null || session == null) {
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

        return session.getDataManager().createTodo(board.build(), this, "CREATEBOARDTODO");
    }

    @Override
    public int moveResourceItem(ResourceItem pTaskResource, ResourceItem pNewTaskResource) {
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
        // Scores run in steps of 100 in the examples below.
        int itemCount = 0;

        synchronized (todos) {
            itemCount = todos.size();
            if (itemCount > 0) {
                last = todos.get(itemCount - 1);
            }
        }

        if (itemCount == 0 || last == null) {
            log.error("no todos in this board.");
            return 500;
        }

        String pTaskResourceFileId = pTaskResource.getVersionId();
        long lTaskId = pTaskResource.getSequence();

        List<Messages.Todo.TodoBuilder> ret = new ArrayList<Messages.Todo.TodoBuilder>();
        Messages.Board.BoardBuilder msg = Messages.Board.newBuilder();
        msg.setBoardId(boardId);

        float lastRank = last.getScore();

        float rank1;
        float rank2;
        float nrank;
        int pos;

        if (pNewTaskResource != null) {
            pos = indexOfTodo(pNewTaskResource.getVersionId());
            if (pos == 0) {
                // insert to head
                nrank = pNewTaskResource.getScore() - 100.0f;
                Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                if (lTaskId > 0) {
                    t.setSequence(lTaskId);
                }
                t.setClientUuid(pTaskResourceFileId);
                t.setScore(String.valueOf(nrank));
                ret.add(t);
            } else if (pos > 0) {
                // find the first larger one, then make sure if we need insert
                // before it or it is behind task 0.

                int prev = pos - 1;
                rank1 = getTodoProgress(prev);
                rank2 = pNewTaskResource.getScore();

                // new rank lies between the previous item and the target item
                nrank = rank2 - ((rank2 - rank1) / itemCount);
                if (rank2 == 0 || nrank >= rank2) {
                    // no room before the target: shift the target and everything after it
                    synchronized (todos) {
                        int icount = todos.size();
                        float next = nrank;

                        for (int i = pos; i < icount; i++) {
                            last = todos.get(i);
                            Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                            if (last.getOrder() > 0) {
                                t.setSequence(last.getOrder());
                            }

                            next += 100.0f;
                            t.setClientUuid(last.getLabel());
                            if (last.getLabel().equals(pTaskResourceFileId)) {
                                t.setScore(String.valueOf(nrank));
                            } else {
                                t.setScore(String.valueOf(next));
                            }
                            ret.add(t);
                        }
                    }
                } else if (rank1 == 0 || nrank <= rank1) {
                    // keep pTaskResource rank
                    float next = nrank;
                    for (int i = prev; i >= 0; i--) {
                        // insert pTaskResource here
                        last = todos.get(i);
                        Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                        if (last.getOrder() > 0) {
                            t.setSequence(last.getOrder());
                        }

                        next -= 100.0f;
                        t.setClientUuid(last.getLabel());
                        if (last.getLabel().equals(pTaskResourceFileId)) {
                            t.setScore(String.valueOf(nrank));
                        } else {
                            t.setScore(String.valueOf(next));
                        }
                        ret.add(t);
                    }
                } else {
                    Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
                    if (lTaskId > 0) {
                        t.setSequence(lTaskId);
                    }
                    t.setClientUuid(pTaskResourceFileId);
                    t.setScore(String.valueOf(nrank));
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
            t.setScore(String.valueOf(nrank));
            ret.add(t);
        }

        // send it to server.
        for (Messages.Todo.TodoBuilder t : ret) {
            msg.addTodo(t.build());
        }

        return session.getDataManager().updateTodo(msg.build());
    }

    // re-order todo
    @Override
    public int reorderItems(List<ResourceItem> tasks) {
        // Scores come from list positions: i * 100 + 100. Pinned or completed items are skipped
        // but keep their slot, so [a, b completed, c] gives a 100 and c 300.
        if (tasks == null || tasks.size() == 0) {
            return 404;
        }

        Messages.Board.BoardBuilder msg = Messages.Board.newBuilder();
        msg.setBoardId(boardId);

        float rank = 0;
        for (int i = 0; i < tasks.size(); i++) {
            ResourceItem task = tasks.get(i);
            if (task.isPinned() || task.isCompleted()) {
                continue;
            }

            rank = i * 100.0f + 100.0f;
            Messages.Todo.TodoBuilder t = Messages.Todo.newBuilder();
            if (task.getSequence() > 0) {
                t.setSequence(task.getSequence());
            }

            t.setClientUuid(task.getVersionId());
            t.setScore(String.valueOf(rank));
            msg.addTodo(t.build());
        }

        return session.getDataManager().updateTodo(msg.build());
    }


    @Override
    public PageItem getPageComment(FeedItem feedItem) {

        // Only page comment feeds from members, with pages and a loaded snapshot, are handled.
        if (feedItem == null ||  feedItem.getFeed() == null || !feedItem.getFeed().isMember() ||
             feedItem.getFeed().getBoard().getPageCount() == 0 ||
             boardObject == null || boardObject.getPreviousBinderInfo() == null ||
             feedItem.getFeedType() != FeedEventType.FEED_PAGES_COMMENT)
            return null;

        Page firstPage = feedItem.getFeed().getBoard().getPage(0);
        if (firstPage.getCommentCount() == 0)
            return null;

        Comment firstComment = firstPage.getComment(0);
        long pageid = firstPage.getPageId();
        PageItem result = null;
        // A page id of 0 means an unsynced page, matched by uuid with its comment by key; a synced
        // page is matched by id with its comment by comment id.
        if (pageid == 0) {

            String uid = firstPage.getPageKey();
            Page page = findPageByUuid(boardObject.getPreviousBinderInfo().getPages(), uid);
            if (page != null) {
                Comment c = findCommentByUuid(page.getComments(), firstComment.getKey());
                if (c != null) {
                    result = new PageItem(session);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId(), 0);
                }
            }
        } else {

            Page page = findPageById(boardObject.getPreviousBinderInfo().getPages(), pageid);
            if (page != null) {
                Comment c = findCommentById(page.getComments(), firstComment.getCommentId());
                if (c != null) {
                    result = new PageItem(session);
                    result.setPageRef(this, this);
                    result.setPage(c, getBoardId(), pageid);
                }
            }
        }
        return result;

    }

    @Override
    public boolean isInitialized() {
        // True once a snapshot is loaded.
        return this.boardObject != null && this.boardObject.getPreviousBinderInfo() != null;
    }

    @Override
    public boolean isAvailable() {
        // A loaded board that is not marked deleted.
        return isInitialized() && !this.boardObject.getPreviousBinderInfo().getIsDeleted();
    }

    @Override
    public String getTitle() {
        return getLoadedBoardName();
    }

    @Override
    public BoardItem getBoardItem() {
        // Returns the base class snapshot item.
        return getSnapshot();
    }

    @Override
    public int getPendingCount() {
        // Number of queued offline requests, 0 without a board object.
        return this.boardObject != null ? this.boardObject.getQueueSize() : 0;
    }

    @Override
    public long getCreatedTime() {
        // The snapshot's timestamp, 0 before loading.
        return isInitialized() ? this.boardObject.getPreviousBinderInfo().getTimestamp() : 0L;
    }

    @Override
    public boolean isOwner() {
        return getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER;
    }

    @Override
    public int getFeedCount() {
        // Counts every stored feed item, hidden ones included, unlike getFeedItems.
        return this.feedItems.size();
    }

    @Override
    public int getResourceCount() {
        return isInitialized() ? this.boardObject.getPreviousBinderInfo().getResourcesCount() : 0;
    }

    @Override
    public int getMemberCount() {
        // Counts cached invited or member profiles only.
        return this.membersById.size();
    }

    /** Client uuid of the todo a todo feed is about, or null for other feeds. */
    private String getFeedKey(Object feed_or_item) {
        ObjectFeed feed = null;
        if (feed_or_item instanceof FeedItem) {
            feed = ((FeedItem) feed_or_item).getFeed();
        } else if (feed_or_item instanceof ObjectFeed) {
            feed = (ObjectFeed) feed_or_item;
        }
        if (feed == null || !feed.hasBoard() || feed.getBoard().getTodosCount() == 0) {
            return null;
        }
        return feed.getBoard().getTodos(0).getClientUuid();
    }

    /** Offline requests of this board still waiting to be sent. */
    private int getPendingOpCount(String key) {
        // The key only has to be non-null; the count is the whole board queue, not one page's.
        return (key == null || this.boardObject == null) ? 0 : this.boardObject.getQueueSize();
    }
}
