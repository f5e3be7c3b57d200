package com.belrazo.binder.board;

import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardUser;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.Resource;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Wraps the board data.
 * Caches the page objects for quick access.
 */
public class BoardCache extends BoardBase2 {

    private static final TagLogger log = TagLogger.forClass(BoardCache.class);
    // callback
    protected BoardListener listener = null;

    /**
     * Keyed by page client uuid; every PageAssets reachable here is the object that getPages,
     * getFirstPage and getOrCreatePageModel hand out.
     */
    protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<>();
    /**
     * Starts null and is filled by buildPageIdIndex; any use must check for null first, as
     * clearPage and updatePageState do.
     */
    protected ConcurrentHashMap<Long, PageAssets> pagesById = null;

    private ConcurrentHashMap<String, BoardPageAssets> attachmentsByName = new ConcurrentHashMap<>();

    /**
     * indexed by clientuuid.
     */
    private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<>();

    /**
     * Controllers keyed by name; notifyResourceHandler looks them up to drop an item from a live
     * feed.
     */
    private ConcurrentHashMap<String, AbstractSessionController> feedsByUuid = new ConcurrentHashMap<>();

    protected ConcurrentHashMap<Long, BoardUserProfile> membersById = new ConcurrentHashMap<>();

    // indexed by sequence
    private ConcurrentHashMap<String, HashMap<String, Object>> attributesByKey = new ConcurrentHashMap<>();
    /**
     * Feed items grouped by a request key; notifyFeedItems reports every item under one key as
     * removed.
     */
    protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByKey = new ConcurrentHashMap<>();

    protected ConcurrentHashMap<Long, FeedItem> feedItemsById = new ConcurrentHashMap<>();
    // indexed by page clientuuid
    protected ConcurrentHashMap<String, List<FeedItem>> feedItemsByPage = new ConcurrentHashMap<>();


    private String boardTitle2 = "";

    /**
     * Skips null items, blank names and due-date-arrive events, so those never leave a
     * controller's list through this path. A null type still passes.
     */
    private void notifyResourceHandler(FeedItem item, String name) {
        if (null != item && !StringUtils2.isBlank(name)
                && (item.getType() == null || item.getType() != BinderTypes.FeedEventType.FEED_TODO_DUE_DATE_ARRIVE)) {
            AbstractSessionController ctrl = feedsByUuid.get(name);
            if (ctrl != null) {
                ctrl.removeItem(item);
            }
        }
    }

    /**
     * Only reports removals to the listener; the list stays in feedItemsByKey, so calling twice
     * reports the same items twice.
     */
    private void notifyFeedItems(String key) {
        List<FeedItem> items = feedItemsByKey.get(key);
        if (items != null && items.size() > 0) {
            for (FeedItem ev : items) {
                if (listener != null) {
                    listener.onFeedRemoved(ev);
                }
            }
        }
    }

    private void notifyFeedProgress(FeedItem event, int progress, int total) {
        if (listener != null) {
            listener.onFeedProgress(event, progress, total);
        }
    }

    /**
     * Walks every resource of the board on each call. A resource with no matching feed item by
     * sequence is skipped; otherwise a deleted one reports a removal and any other one an update.
     */
    private void dispatchResourceChanges() {
        if (session == null || session.getBoard() == null) {
            return;
        }

        Board board = session.getBoard();
        if (board.getResourcesCount() > 0) {
            for (Resource res : board.getResourcesList()) {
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
        if (page == null) {
            return null;
        }

        String key = page.getClientUuid();
        List<FeedItem> items = feedItemsByPage.get(key);

        return items;
    }

    /**
     * Indexes a page-change event under each page it touches. A deleted page drops its whole list
     * rather than gaining an entry. Events with a null type or a type outside the six checked
     * below are ignored.
     */
    private void addFeedItem(FeedItem event) {
        if (event == null) {
            return;
        }

        BinderTypes.FeedEventType type = event.getType();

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
                    String key = page.getClientUuid();
                    if (page.isDeleted()) {
                        feedItemsByPage.remove(key);
                        continue;
                    }

                    List<FeedItem> items = feedItemsByPage.get(key);
                    if (items == null) {
                        items = new ArrayList<>();
                        feedItemsByPage.put(key, items);
                    } else {
                        // Any earlier copy with the same id is replaced, so re-adding an event
                        // moves it to the end instead of duplicating it. Only the last match is
                        // removed; the loop does not stop early.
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

                    // An event on a resource page is not indexed when the event's own resource has
                    // the page's resource key. By then any earlier copy has already been removed
                    // above, so such an event ends up dropped from the list.
                    if (page.isResourcePage()) {
                        Resource resource = event.getResource();
                        if (resource != null
                                && !StringUtils2.isBlank(page.getResourceKey())
                                && resource.getKey().equals(page.getResourceKey())) {
                            continue;
                        }
                    }

                    // The list was created or found above, so a page always has a list once it has
                    // been seen, even if this add is skipped.
                    items.add(event);

                }
            }
        }
    }

    /**
     * Mirror of addFeedItem, but it only looks at event.getPage(), not every page in getPages().
     * Resource pages are left alone, so entries kept for them stay until the page is deleted.
     */
    private void removeFeedItem(FeedItem event) {
        if (event == null) {
            return;
        }

        BinderTypes.FeedEventType type = event.getType();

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
            PageAssets page = event.getPage();
            if (page == null) {
                return;
            }

            if (page.isResourcePage()) {
                return;
            }

            String key = page.getClientUuid();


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
     * The view is refreshed with the new page data before it leaves the cache, so a holder of the
     * view still sees the final state. After this the uuid and id indexes no longer hold the page.
     */
    private void clearPage(PageAssets ev, Page page) {
        String key = ev.getClientUuid();
        BoardBase view = groups.get(key);
        if (view != null) {

            // refresh the model state
            int doneOps = getPendingOpCount(key);
            // doneOps is the pending operation count for this page uuid; a view uses it together
            // with the page count to stay in step.
            view.update(ev.getData(), boardId, doneOps, getPageCount());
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
     * Unlike clearPage, the page stays cached. The id index is updated only for a positive
     * sequence, so an unsaved page, with sequence 0, is never indexed by id.
     */
    public void updatePageState(PageAssets assets, Page newpage) {
        BoardBase view = groups.get(assets.getClientUuid());
        if (view != null) {

            // refresh the model state
            int doneOps = getPendingOpCount(assets.getClientUuid());
            view.update(assets.getData(), boardId, doneOps, getPageCount());

            view.applyData(newpage);

        } else {
            log.debug("page view not loaded, total=" + groups.size() + ", clientuuid=" + assets.getClientUuid() + ", page=" + assets);
        }

        if (pagesById != null && newpage.getSequence() > 0) {
            pagesById.put(Long.valueOf(newpage.getSequence()), assets);
        }

        // The listener hears only about pages with annotations or comments; other page changes
        // stay silent here.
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
    @Override
    public BoardBase getPageModel(PageAssets page) {
        BoardBase model = null;
        if (page != null) {
            String clientuuid = page.getClientUuid();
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
    @Override
    public BoardBase getOrCreatePageModel(final PageAssets assets, final EventCallback callback) {
        if (assets == null) {
            return null;
        }

        String key = assets.getClientUuid();
        if (key == null) {
            return null;
        }

        // in cache?
        BoardBase view = groups.get(key);
        // On a cache miss a view is created only if the page is known by uuid and core is set;
        // otherwise null is returned and nothing is cached. The callback is bound only to a newly
        // created view, never to one already cached.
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

            if (core == null) {
                return null;
            }

            view = core.createPageModel();
            view.bind(callback, this);

            int doneOps = getPendingOpCount(key);
            // The data comes from the cached PageAssets under the key, not from the argument; the
            // two can be different objects for one uuid.
            view.update(page.getData(), boardId, doneOps, getPageCount());

            // cache in memory.
            groups.put(key, view);
        }

        return view;
    }

    /**
     * The view is released before it leaves the cache. A view with a null uuid is released but
     * stays in groups, and an error is logged.
     */
    @Override
    public void releasePageModel(BoardBase view) {
        if (view == null) {
            return;
        }

        view.release();

        String key = view.getClientUuid();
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
        // A null page counts as not idle.
        return ((page != null) && (getPendingOpCount(page.getClientUuid()) == 0));
    }


    /**
     * pages in board order; a group of attachments is listed once.
     *
     * @return the array of page objects.
     */
    @Override
    public List<PageAssets> getPages() {
        Vector<PageAssets> pages = new Vector<>();
        // get pages by uuid.
        int len = getPageCount();
        // The index runs over the board's page order. Uuids with no cached page are logged and
        // skipped, so the result can be shorter than getPageCount().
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
            // An attachment group shows up once, at its first page, as the group object; its later
            // pages are left out.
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
        // Returns null on an empty board or when the first uuid is not cached yet.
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
        if (session == null || session.getBoard() == null) {
            return null;
        }

        // rebuild the id index.
        buildPageIdIndex();

        PageAssets page = pagesById.get(Long.valueOf(pageId));
        return page;
    }

    @Override
    public BoardPageAssets getPageViewById(long pageId) {
        if (session == null || session.getBoard() == null) {
            return null;
        }
        if (session.getBoard().getPageGroupsCount() <= 0) {
            return null;
        }

        // pageId is matched against page group keys, not page sequences. The result is cached only
        // for a group with an attachment, looked up by attachment name.
        PageGroup pageGroup = SyncMerger.findByLongKey(session.getBoard().getPageGroupsList(), pageId);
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
    public PageAssets getPageByUuid(String pageUuid) {
        return pagesByUuid.get(pageUuid);
    }

    @Override
    public List<BoardUserProfile> getPageItems() {
        Vector<BoardUserProfile> list = new Vector<>();
        // A snapshot in key order of the map; members added during the walk may or may not show
        // up.
        for (Long id : ((AbstractMap<Long, BoardUserProfile>) membersById).keySet()) {
            BoardUserProfile item = membersById.get(id);
            list.add(item);
        }

        return list;
    }


    /**
     * Reports conversion status for resources not tracked in attributesByKey; tracked ones go
     * through handleConvertTasks instead. Entries with a blank client sequence or a blank name are
     * skipped.
     */
    private void handleResourceStatus(List<Resource> urs, List<Page> pages) {
        if (urs == null || pages == null) {
            return;
        }

        if (urs.size() > 0) {
            for (Resource ur : urs) {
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
                // For images, the listener gets the name of the image page made from this
                // resource, matched by resource sequence. If there is no such page, the resource
                // name is used.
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
     * Tracked conversions report the request's "tag" rather than a name. A converted or failed
     * status removes the key, so a later pass hands that resource on to handleResourceStatus
     * instead.
     */
    private void handleConvertTasks() {
        if (session == null || session.getBoard() == null) {
            return;
        }

        Board board = session.getBoard();
        if (board.getResourcesCount() > 0) {
            for (Resource res : board.getResourcesList()) {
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


    /**
     * Cached members are searched first. A match only on the board's user list makes a new,
     * uncached profile on each call, so two calls can return different objects.
     */
    @Override
    public BoardUserProfile findByName(String fullname) {
        for (Long id : ((AbstractMap<Long, BoardUserProfile>) membersById).keySet()) {
            BoardUserProfile user = membersById.get(id);
            if (user.getName() != null && user.getName().equals(fullname)) {
                return user;
            }
        }

        // A null fullname never matches a cached member. It would reach equals on a board user
        // only as the argument, which yields false.
        if (session == null || session.getBoard() == null || session.getBoard().getUsersCount() <= 0) {
            return null;
        }

        for (BoardUser tmp : session.getBoard().getUsersList()) {
            if (tmp.getUser().getName().equals(fullname)) {
                BoardUserProfile user = new BoardUserProfile(core);
                user.setBoard(this);
                user.setData(tmp, boardId);
                return user;
            }
        }
        return null;
    }

    @Override
    public BoardUserProfile findById(long userId) {

        if (userId <= 0) {
            return null;
        }

        // membersById is set when the object is made, so this branch decides the result; a miss
        // returns null without reaching the board lookup below.
        if (membersById != null) {
            BoardUserProfile user = membersById.get(Long.valueOf(userId));
            return user;
        }

        if (session != null && session.getBoard() != null && session.getBoard().getUsersCount() > 0) {
            BoardUser tmp = SyncMerger.findByLongKey(session.getBoard().getUsersList(), userId);
            if (tmp != null) {
                BoardUserProfile user = new BoardUserProfile(core);
                user.setBoard(this);
                user.setData(tmp, boardId);
                return user;
            }
        }

        return null;
    }

    public boolean hasPendingRequests() {
        if (session != null) {
            int opCount = session.getPendingRequestCount();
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
        // The caller type picks the handler: PageAssets, BoardResource, attribute HashMap or
        // FeedItem. Any other type is ignored.
        if (client == null) {
            return;
        }

        if (client instanceof PageAssets) {
            PageAssets assets = (PageAssets) client;
            // The progress ratio divides by total as a double. With done=3 and total=4 it is 0.75;
            // a total of 0 gives Infinity or NaN, not an exception.
            assets.setProgress(((double) done) * 1.0 / total);

            if (listener != null) {
                listener.onPageProgress(assets, done, total);
            }
        } else if (client instanceof BoardResource) {
            BoardResource res = (BoardResource) client;
            res.setProgress(((double) done) * 1.0 / total);

            if (listener != null) {
                listener.onResourceProgress(res, done, total);
            }
        } else if (client instanceof HashMap) {
            HashMap<String, Object> attr = (HashMap<String, Object>) client;
            // A HashMap caller is routed by its "type" entry. Any other type, or none, is ignored.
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
            // Range updates for feed items run only while a listener is set.
            if (listener != null) {
                updateRange((FeedItem) client, done, total);
            }
        }
    }

    @Override
    public void onResourceDone(Object client, String object) {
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
        } else if (client instanceof BoardResource) {
            BoardResource res = (BoardResource) client;
            res.clearProgress();
            if (listener != null) {
                listener.onResourceUploaded(res);
            }
        } else if (client instanceof PageAssets) {
            PageAssets assets = (PageAssets) client;
            if (assets != null) {
                assets.clearProgress();
            }
            if (listener != null) {
                // -1 for both done and total tells the listener that the upload has finished.
                listener.onPageProgress(assets, -1L, -1L);
            }
        } else if (client instanceof FeedItem) {
            FeedItem item = (FeedItem) client;
            PageAssets assets = item.getPage();
            if (assets != null) {
                assets.clearProgress();
            }
            if (listener != null) {
                // -1 for both bounds marks the end of the item's range.
                updateRange(item, -1L, -1L);
            }
        }
    }

    @Override
    public void onResourceRemoved(Object client, String object, String clientuuid) {
        if (client == null) {
            return;
        }

        if (client instanceof PageAssets) {
            PageAssets pkg = (PageAssets) client;
            pkg.clearProgress();

            // The cached render of the page is evicted before the listener is told, so listeners
            // that reload see fresh data.
            core.getPageCache().evict(pkg.getClientUuid());

            if (listener != null) {
                listener.onPageUpdated(pkg);
            }
        } else if (client instanceof String) {
            String type = (String) client;
            // Among String callers only "BOARDTHUMB" is handled.
            if ("BOARDTHUMB".equals(type)) {
                if (listener != null) {
                    listener.onBoardThumbnailUpdated();
                }
            }
        } else if (client instanceof FeedItem) {
            FeedItem item = (FeedItem) client;
            deleteFeedPage(item);
        } else if (client instanceof BoardResource) {
            BoardResource res = (BoardResource) client;
            res.clearProgress();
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
        // onProgress, onResourceDone and onResourceRemoved here. Returns null when core is not
        // set.
        return core == null ? null : core.getRequestQueue().send(type, object, this, params);
    }

    @Override
    public Resource getBoardById(long id) {
        if (session == null || session.getBoard() == null) {
            return null;
        }
        if (session.getBoard().getResourcesCount() == 0) {
            return null;
        }

        return findLinkById(session.getBoard().getResourcesList(), id);
    }

    @Override
    public Resource getBoardByToken(String token) {
        // Always returns null whatever the token.
        return null;
    }
}
