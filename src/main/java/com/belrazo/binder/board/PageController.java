/*
 * Keeps a client-side view of one board page in step with server updates and sends the user's
 * edits on that page back to the server as board requests. Two concurrent maps cache wrapper
 * objects for the page's live elements and comments. applyDataRange fills these maps once from the
 * full page. applyData then merges each incremental page into them, adding, refreshing or dropping
 * entries and telling the listener. Each write wraps one Page, stamped with getSequence(), in a
 * Board and passes it to the session's data manager; when the manager returns 10000 the method
 * rechecks the cached state and only logs if it disagrees. A tick counter re-requests the web-page
 * editor while editing, and download progress and removals are forwarded to the listener.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.BinderSession;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.board.BinderTypes.PageElementType;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.cache.SyncMerger;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.BoardTag;
import com.belrazo.media.Messages.Comment;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageElement;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.ResponseCode;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * the page controller, it receives notifications from the server.
 */
public class PageController extends BoardBase {
    private final static TagLogger LOG = TagLogger.forClass(PageController.class);

    /**
     * Offset given to applyDataRange; a value of 0 makes most element writes add a cover-update
     * resource request.
     */
    private int pageNumber;
    private int pageSize;
    /**
     * Null until handleEntry or handleEntryUpdate gets a non-null callback; every event is sent
     * through this field and skipped while it is null. This file only ever assigns a
     * ListenerForwarder here, which the cast in clearLoader relies on.
     */
    private EventCallback listener = null;
    private EntityLookup contentResolver = null;
    /**
     * Cache of non-deleted page elements keyed by client UUID. Write methods read it right after
     * the data-manager call to see whether the change already arrived through applyData.
     */
    private ConcurrentHashMap<String, ElementInfo> elementsByUuid = null; // clientUuid->element
    /**
     * Cache of non-deleted comments keyed by PageItem id text. The size of this map is the value
     * getCommentCount reports.
     */
    private ConcurrentHashMap<String, PageItem> commentsByUuid = null; // clientUuid->comment
    /**
     * Set by the first applyDataRange so loadChildren runs only once per entry; handleEntryUpdate
     * clears it so the next range reloads.
     */
    private boolean loaded = false;
    /**
     * True between a granted editor request and its removal or failure; tick only counts while
     * this is set.
     */
    private boolean editing;
    /**
     * Counts tick calls since the last setEditing or re-request; reset to 0 whenever editing
     * changes.
     */
    private int editTimeoutTicks;

    /**
     * Registers with the session at once, so clearLoader or finalize must remove it again to stop
     * notifications.
     */
    public PageController(final BinderSession session) {
        super(session);
        elementsByUuid = new ConcurrentHashMap<String, ElementInfo>();
        commentsByUuid = new ConcurrentHashMap<String, PageItem>();
        session.addListener(this); // receive session notifications
    }

    /**
     * Rebinds the controller to a new entry: it resets the loader, takes a new resolver,
     * optionally wraps a new callback, and empties both caches so stale wrappers from the earlier
     * entry cannot be matched by later updates.
     */
    @Override
    public void handleEntryUpdate(EventCallback sub, EntityLookup rsl) {
        // The loader is cleared before this controller is set again; both calls go through the
        // base class.
        super.setLoader(null);
        super.setLoader(this);
        contentResolver = rsl;
        if (sub != null) {
            listener = new ListenerForwarder(sub);
        }
        // Loaded is reset along with the maps, so the next applyDataRange reloads them from the
        // new page through loadChildren.
        elementsByUuid.clear();
        commentsByUuid.clear();
        loaded = false;
    }

    /**
     * Only swaps the callback; caches, resolver and load state stay as they are. A null callback
     * keeps the previous listener.
     */
    @Override
    public void handleEntry(EventCallback sub) {
        if (sub != null) {
            listener = new ListenerForwarder(sub);
        }
    }

    /**
     * Undoes the registrations: the controller is removed from the content manager and the
     * session. The resolver is dropped. The forwarder's inner listener is set to null, but the
     * forwarder object itself stays in the field.
     */
    @Override
    public void clearLoader() {
        session.getContentManager().removeListener(this);
        contentResolver = null;
        if (listener != null) {
            ((ListenerForwarder) listener).setListener(null);
        }
        session.removeListener(this);
    }

    /**
     * Repeats the session removal from clearLoader so a controller that was never cleared is still
     * removed when it is finalized.
     */
    @Override
    public void finalize() {
        session.removeListener(this); // just in case
    }

    /**
     * Stores the full page through the base class, then keeps offset as the page number and size
     * as the page size.
     */
    @Override
    public void applyDataRange(Page page, String fileUrl, int offset, int size) {
        super.setPage(page, fileUrl);
        this.pageNumber = offset;
        this.pageSize = size;
        // initialize elements mapping on the first update of the page from server
        if (!loaded) {
            // The flag is set before loadChildren so repeated range updates never rebuild the
            // maps; later changes arrive through applyData instead.
            loaded = true;
            loadChildren();
        }
    }

    /**
     * init elements & comments collection from this.page, mapping clientUuid to cached objects.
     */
    private void loadChildren() {
        // Seeds both maps from the whole stored page and skips deleted entries, so the maps only
        // ever start with live items. Elements are stamped with getSequence(); comments are
        // stamped with the page revision.
        if (page == null)
            return;
        // add elements from page
        if (page.getElementCount() > 0) {
            for (PageElement elm : page.getElements()) {
                if (elm.isDeleted()) // ignore deleted item
                    continue;
                ElementInfo info = new ElementInfo();
                info.setLoader(this);
                info.setElement(elm, boardId, getSequence());
                elementsByUuid.put(elm.getClientUuid(), info);
            }
        }
        // add comments from page
        if (page.getCommentCount() > 0) {
            for (Comment comment : page.getComments()) {
                if (comment.isDeleted()) // ignore deleted item
                    continue;
                PageItem info = new PageItem(session);
                info.setCallbacks(this, contentResolver);
                info.setPage(comment, boardId, page.getRevision());
                // The comment key comes from getPageIdText() here, while applyData and getComments
                // look comments up with PageItem.idTextOf(comment); the two must yield the same
                // text or updates would create duplicate entries.
                commentsByUuid.put(info.getPageIdText(), info);
            }
        }
    }

    /**
     * Merges one incremental page. For elements, only the client UUIDs come from the incoming page
     * and each element's state is read from the stored page. Comments are taken directly from the
     * incoming page. Each change updates a map and fires one listener event.
     */
    @Override
    public void applyData(Page page) {
        if (page == null)
            return;
        // A cleared page only fires onCleared and returns; the maps are left untouched.
        if (page.isCleared()) {
            if (listener != null) {
                listener.onCleared();
            }
            return;
        }

        // A page that needs a refresh fires onEvent and then still falls through to the element
        // and comment merge below.
        if (page.needsRefresh() && listener != null) {
            listener.onEvent();
        }
        if (page.getElementCount() > 0) { // update elements
            for (PageElement elm : page.getElements()) {
                String clientUuid = elm.getClientUuid();
                // The element is looked up in the stored page, not the incoming one, so the stored
                // page must already hold the merged element; a UUID missing from it is logged and
                // skipped.
                PageElement found = SyncMerger.findByClientUuid(this.page.getElements(),
                        clientUuid);
                if (found == null) {
                    LOG.error("element clientuuid=" + clientUuid + " not found");
                    continue;
                }
                // update cached elements
                ElementInfo info = elementsByUuid.get(clientUuid);
                if (info == null) {
                    // An element that is unknown and already deleted is skipped without an event;
                    // an unknown live element is cached and announced through onUserUpdated.
                    if (!found.isDeleted()) {
                        info = new ElementInfo();
                        info.setLoader(this);
                        info.setElement(found, boardId, getSequence());
                        elementsByUuid.put(clientUuid, info);
                        // send item-added event if necessary
                        if (listener != null) {
                            listener.onUserUpdated(info);
                        }
                    }
                    continue;
                }
                // The cached wrapper is refreshed before the deleted check, so the listener
                // receives the final state in either branch.
                info.setElement(found, boardId, getSequence()); // update it
                // A deleted element fires onUserStateChanged before its entry is removed; a live
                // element fires onUserLeft and stays cached.
                if (found.isDeleted()) { // element removed
                    if (listener != null) {
                        listener.onUserStateChanged(info);
                    }
                    elementsByUuid.remove(clientUuid);
                } else { // send item-updated event if necessary
                    if (listener != null) {
                        listener.onUserLeft(info);
                    }
                }
            }
        }
        // update comments
        int oldCount = getCommentCount();
        if (page.getCommentCount() > 0) {
            for (Comment comment : page.getComments()) {
                // Comments are matched by the key derived from the incoming comment. A new live
                // comment is cached and sent through onItemAdded, and a new deleted one is
                // ignored.
                String pageKey = PageItem.idTextOf(comment);
                PageItem info = commentsByUuid.get(pageKey);
                if (info == null) {
                    if (!comment.isDeleted()) {
                        info = new PageItem(session);
                        info.setCallbacks(this, contentResolver);
                        info.setPage(comment, boardId, this.page.getRevision());
                        commentsByUuid.put(pageKey, info);
                        // send item-added event if necessary
                        if (listener != null) {
                            listener.onItemAdded(info);
                        }
                    }
                    continue;
                }
                // An existing comment is refreshed first. If deleted, it fires onItemUpdated and
                // is removed by its id text; otherwise it fires onItemRemoved and stays cached.
                info.setPage(comment, boardId, this.page.getRevision()); // update it
                if (comment.isDeleted()) { // comment removed
                    if (listener != null) {
                        listener.onItemUpdated(info);
                    }
                    commentsByUuid.remove(info.getPageIdText());
                } else { // send item-updated event if necessary
                    if (listener != null) {
                        listener.onItemRemoved(info);
                    }
                }
            }
        }
        // The count is compared with the value taken before the merge. For example, with 3
        // comments, one added and one deleted leaves 3 and fires no onStatusChanged; only a net
        // change is reported.
        int newCount = getCommentCount();
        if (oldCount != newCount && listener != null) {
            listener.onStatusChanged(newCount);
        }
    }

    /**
     * Each request sets this value as the page sequence. When the base class has no sequence (0)
     * and a resolver is bound, the resolver's id for this controller is used; otherwise the base
     * value, including 0, is returned.
     */
    @Override
    public long getSequence() {
        long seq = super.getSequence();
        return (seq == 0 && contentResolver != null) ? contentResolver.getIdOf(this) : seq;
    }

    public int getPageNumber2() {
        return pageNumber;
    }

    /**
     * Counts cached comments, so deleted comments and ones not yet merged are excluded.
     */
    @Override
    public int getCommentCount() {
        return commentsByUuid.size();
    }

    // get all page elements
    @Override
    public List<ElementInfo> getElements() {
        // Builds a new Vector on each call, in the stored page's element order, keeping only
        // non-deleted elements that also have a cached wrapper.
        Vector<ElementInfo> filtered = new Vector<ElementInfo>();
        if (page != null && page.getElementCount() > 0) {
            for (PageElement elm : page.getElements()) {
                if (elm.isDeleted())
                    continue;
                ElementInfo found = elementsByUuid.get(elm.getClientUuid());
                if (found != null) {
                    filtered.add(found);
                }
            }
        }
        return filtered;
    }

    // get all page comments
    @Override
    public List<PageItem> getComments() {
        // Same filter as getElements, applied to comments: page order, non-deleted, and present in
        // the comment map under PageItem.idTextOf.
        Vector<PageItem> filtered = new Vector<PageItem>();
        if (page != null && page.getCommentCount() > 0) {
            for (Comment comment : page.getComments()) {
                if (comment.isDeleted())
                    continue;
                PageItem found = commentsByUuid.get(PageItem.idTextOf(comment));
                if (found != null) {
                    filtered.add(found);
                }
            }
        }
        return filtered;
    }

    // hide a page element(s) permanently
    @Override
    public int deleteElement(ElementInfo element) {
        // The default 400 is returned unchanged when board id, element or session is missing, and
        // no request is made then.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;
        if (boardId != null && element != null && session != null) {
            // build a boardElm.page.element with deleted flag
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            // The delete is expressed as an element stub carrying only id, client UUID (taken from
            // getElementName) and the deleted flag.
            elmbuilder.setId(element.getElementId());
            elmbuilder.setClientUuid(element.getElementName());
            elmbuilder.setDeleted(true);

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            result = session.getDataManager().deletePageElement(boardbuilder.build());
            // On 10000 the element should already be gone from the map through applyData; if it is
            // still present this is only logged, and the caller still gets the result code.
            if (result == 10000) {
                if (elementsByUuid.get(element.getElementName()) != null) {
                    LOG.error("page element not deleted");
                }
            } else {
                LOG.error("delete page element failed, result=" + result);
            }
        }
        return result;
    }

    // hide page elements permanently
    @Override
    public int deleteElements(List<ElementInfo> elements) {
        // Like deleteElement, but all stubs go into one page, and a cover update is requested when
        // the page number is 0. An empty list still sends a page with no elements.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;
        if (boardId != null && elements != null && session != null) {
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            for (ElementInfo element : elements) {
                // build a boardElm.page.element with deleted flag
                PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
                elmbuilder.setId(element.getElementId());
                elmbuilder.setClientUuid(element.getElementName());
                elmbuilder.setDeleted(true);
                pagebuilder.addElement(elmbuilder.build());
            }

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());

            java.util.Vector<ResourceRequest> reslist = null;
            // On page number 0 one cover-update resource request is added; on any other page null
            // is passed instead of a list.
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }

            // On 10000 each element still in the map is logged separately; the result code is
            // returned as given.
            result = session.getDataManager().deletePageElement(boardbuilder.build(), reslist);
            if (result == 10000) {
                for (ElementInfo element : elements) {
                    if (elementsByUuid.get(element.getElementName()) != null) {
                        LOG.error("page element not deleted");
                    }
                }
            } else {
                LOG.error("delete page element failed, result=" + result);
            }
        }
        return result;
    }

    // add a new page element
    // name = svg tag
    @Override
    public ElementInfo createElement(String name) {
        // Delegates with the undefined type, so no TYPE tag is added to the element.
        PageElementType type = BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;
        return createElementWithType(name, type);
    }

    /**
     * Creates an element and returns its cached wrapper, found through the new client UUID. It
     * returns null when an argument is missing, when the manager does not return 10000, or when
     * applyData has not yet cached the element.
     */
    public ElementInfo createElementWithType(String name, PageElementType type) {
        ElementInfo info = null;
        if (name != null && boardId != null && session != null) {
            LOG.warn("create page element begin");
            long startTime = System.currentTimeMillis();
            // A fresh random UUID is the client key. The cache lookup after the call uses it, so
            // the wrapper can only be found if the server echo carries the same UUID.
            String uuid = UUID.randomUUID().toString();
            // build a boardElm.page.element
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            elmbuilder.setClientUuid(uuid);
            elmbuilder.setName(name);
            long time_now = System.currentTimeMillis();
            elmbuilder.setCreatedTime(time_now);
            elmbuilder.setModifiedTime(time_now);
            // Only a defined type is stored, as a TYPE tag whose value is type.getValue() written
            // as decimal text.
            if (type != BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED) {
                BoardTag.BoardTagBuilder b0 = BoardTag.newBuilder();
                b0.setKey("TYPE");
                b0.setValue(String.valueOf(type.getValue()));
                elmbuilder.addTag(b0.build());
            }

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());

            java.util.Vector<ResourceRequest> reslist = null;
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }

            // The final true distinguishes this call from addElementWithType, which passes false
            // and returns the UUID instead of a wrapper.
            int result = session.getDataManager().createPageElement(boardbuilder.build(), reslist,
                    true);
            long endTime = System.currentTimeMillis();
            LOG.warn("create page element end, cost=" + (endTime - startTime));
            // Returns null after 10000 if the element was not merged into the map during the call,
            // and logs it.
            if (result == 10000) {
                info = elementsByUuid.get(uuid);
                if (info == null) {
                    LOG.error("page element not created");
                }
            } else {
                LOG.error("create page element failed, result=" + result);
            }
        }
        return info;
    }

    @Override
    public String addElement(String name) {
        PageElementType type = BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED;
        return addElementWithType(name, type);
    }

    /**
     * Same request as createElementWithType but with false as the last flag. It returns the
     * generated UUID, and returns it even when the element is not yet cached.
     */
    @Override
    public String addElementWithType(String name, PageElementType type) {
        String uuid = null;
        if (name != null && boardId != null && session != null) {
            LOG.warn("create page element begin");
            long startTime = System.currentTimeMillis();
            uuid = UUID.randomUUID().toString();
            // build a boardElm.page.element
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            elmbuilder.setClientUuid(uuid);
            elmbuilder.setName(name);
            long time_now = System.currentTimeMillis();
            elmbuilder.setCreatedTime(time_now);
            elmbuilder.setModifiedTime(time_now);
            if (type != BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED) {
                BoardTag.BoardTagBuilder b0 = BoardTag.newBuilder();
                b0.setKey("TYPE");
                b0.setValue(String.valueOf(type.getValue()));
                elmbuilder.addTag(b0.build());
            }

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());

            java.util.Vector<ResourceRequest> reslist = null;
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }

            int result = session.getDataManager().createPageElement(boardbuilder.build(), reslist,
                    false);
            long endTime = System.currentTimeMillis();
            LOG.warn("create page element end, cost=" + (endTime - startTime) + ", clientuuid=" + uuid);
            if (result == 10000) {
                if (elementsByUuid.get(uuid) == null) {
                    LOG.error("page element not created");
                }
            } else {
                LOG.error("create page element failed, result=" + result);
                // Only a result other than 10000 clears the UUID, so null means a failed or
                // skipped request.
                uuid = null;
            }
        }
        return uuid;
    }

    // update an exist page element
    @Override
    public ElementInfo updateElement(ElementInfo element, String svg) {
        ElementInfo info = null;
        if (element != null && svg != null && boardId != null && session != null) {
            // build a boardElm.page.element
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            // Only id, client UUID and the new name are sent; the type tag and timestamps are not
            // included in an update.
            elmbuilder.setId(element.getElementId());
            elmbuilder.setClientUuid(element.getElementName());
            // The svg text is stored as the element name.
            elmbuilder.setName(svg);

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());

            java.util.Vector<ResourceRequest> reslist = null;
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }

            int result = session.getDataManager().updatePageElement(boardbuilder.build(), reslist);
            if (result == 10000) {
                // After 10000 the same element object is returned, and a mismatch between its key
                // and svg is only logged. Any other result returns null.
                if (element.getElementKey() != null && !element.getElementKey().equals(svg)) {
                    LOG.error("page svg tag not updated");
                }
                info = element;
            } else {
                LOG.error("update page svg tag failed, result=" + result);
            }
        }
        return info;
    }


    // add a comment from user.
    @Override
    public PageItem createComment(String text, String attachKey, long parentId) {
        // Returns the cached comment wrapper after a 10000 result, looked up through the new UUID.
        // It returns null if the board or session is missing, the call fails, or applyData has not
        // cached the comment yet.
        PageItem info = null;
        if (boardId != null && session != null) {
            String uuid = UUID.randomUUID().toString();
            UserInfo2.UserInfoBuilder ubuilder = UserInfo2.newBuilder();
            // The comment's author is the session's own user id.
            ubuilder.setUserId(session.getClientInfo().getUserId());

            Comment.CommentBuilder combuilder = Comment.newBuilder();
            combuilder.setClientUuid(uuid);
            combuilder.setUser(ubuilder.build());
            // text and attachment key can be null or empty valued
            if (text != null && 0 < text.length()) {
                combuilder.setText(text);
            }
            if (attachKey != null && 0 < attachKey.length()) {
                combuilder.setAttachmentKey(attachKey);
            }
            // A parentId of 0 or less leaves the parent unset.
            if (0 < parentId) {
                combuilder.setParentId(parentId);
            }
            combuilder.setCreatedTime(System.currentTimeMillis());

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addComment(combuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());

            int result;
            // A flagged board in the ping task asks the data manager to suppress the notification
            // for this comment.
            boolean disableNotification = session.getPingTask().isBoardFlagged(boardId);
            // Both branches call createPageComment with the same arguments.
            if (attachKey != null && 0 < attachKey.length()) {
                // comment with attachment
                result = session.getDataManager()
                        .createPageComment(boardbuilder.build(),
                                disableNotification);
            } else {
                // just a text as comment
                result = session.getDataManager().createPageComment(boardbuilder.build(),
                        disableNotification);
            }
            if (result == 10000) {
                info = commentsByUuid.get(uuid);
                if (info == null) {
                    LOG.error("page comment not created");
                }
            } else {
                LOG.error("create page comment failed, result=" + result);
            }
        }
        return info;
    }

    // update a page comment attached on a page
    @Override
    public int updateComment(PageItem comment, String text) {
        // The default 400 is returned when the comment, board id or session is missing.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;
        if (comment != null && boardId != null && session != null) {
            Comment.CommentBuilder combuilder = Comment.newBuilder();
            combuilder.setId(comment.getPageId());
            combuilder.setClientUuid(comment.getPageIdText());
            // Null or empty text is left out of the update, and in that case the title check below
            // also logs a mismatch if the title is non-null.
            if (text != null && 0 < text.length()) {
                combuilder.setText(text);
            }
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addComment(combuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            result = session.getDataManager().updatePageComment(boardbuilder.build());
            if (result == 10000) {
                // After 10000 the wrapper's title should match the new text; a difference is only
                // logged.
                if (comment.getTitle() != null && !comment.getTitle().equals(text)) {
                    LOG.error("page comment not updated");
                }
            } else {
                LOG.error("update page comment failed, result=" + result);
            }
        }
        return result;
    }

    // delete a page comment from a page
    @Override
    public int deleteComment(PageItem comment) {
        // Deletes by sending a comment stub flagged deleted, using the wrapper's id and id text.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;
        if (comment != null && boardId != null && session != null) {
            String uuid = comment.getPageIdText();
            // build a page comment with deleted flag
            Comment.CommentBuilder combuilder = Comment.newBuilder();
            combuilder.setId(comment.getPageId());
            combuilder.setClientUuid(uuid);
            combuilder.setDeleted(true);

            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addComment(combuilder.build());

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            result = session.getDataManager().deletePageComment(boardbuilder.build());
            if (result == 10000) {
                // The id text taken before the call is used to check that applyData removed the
                // comment; if it is still cached, this is only logged.
                if (commentsByUuid.get(uuid) != null) {
                    LOG.error("page comment not deleted");
                }
            } else {
                LOG.error("delete page comment failed, result=" + result);
            }
        }
        return result;
    }

    /**
     * update rotation of current page.
     *
     * @param offset the offset added to the current rotation.
     * @return the result code of the request.
     */
    @Override
    public int rotate(long offset) {
        // Returns 400 without a request when the board id or session is missing.
        int result = HttpURLConnection.HTTP_BAD_REQUEST;
        if (boardId != null && session != null) {
            // The rotation is added without wrapping: a rotation of 270 with offset 180 sends 450.
            long newIndex = getPage().getRotation() + offset;
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence());
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.setRotation(newIndex);

            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            result = session.getDataManager().updatePage(boardbuilder.build());
            if (result == 10000) {
                // The stored page is read again after 10000 to check that the merged rotation
                // matches the value that was sent.
                if (getPage().getRotation() != newIndex) {
                    LOG.error("page rotate not updated");
                }
            } else {
                LOG.error("update page rotate failed, result=" + result);
            }
        }
        return result;
    }

    /**
     * Reports a successful response to the listener only when its data has a board; otherwise
     * nothing is sent.
     */
    private void notifyPageLink(ClientResponse response, final PageItem obj) {
        if (listener == null)
            return;
        if (response == null || !response.hasData() || !response.getData().hasBoard()) {
            return;
        }
        Board board = response.getData().getBoard();
        // Only a board with exactly one page holding exactly one comment yields links: the domain
        // followed by "/p/" and the comment id, and the domain followed by "/t/" and the page uid.
        // Any other shape reports the response status and message through onFailedWithItem.
        if (board.getPageCount() == 1) {
            Page page = board.getPage(0);
            if (page.getCommentCount() == 1) {
                Comment comment = page.getComment(0);
                String start = SDKConstant.BOARD_DOMAIN_URL + "/p/" + comment.getCommentId();
                String share = SDKConstant.BOARD_DOMAIN_URL + "/t/" + page.getPageUid();
                listener.onItemStarted(start, share, obj);
                return;
            }
        }
        // otherwise report the response status
        listener.onFailedWithItem(response.getStatus().getCode(), response.getMessage(), obj);
    }

    /**
     * called when a response to a request is received.
     *
     * @param reply the response.
     * @param info the request.
     * @param obj the client object.
     */
    @Override
    public void onResponse(ClientResponse reply, OfflineRequest info, Object obj) {
        // Responses are dispatched by the type of the object given with the request; a null object
        // or reply is ignored.
        if (obj == null || reply == null)
            return;
        // A PageItem context goes to notifyPageLink on success and to onFailedWithItem otherwise.
        if (obj instanceof PageItem) {
            PageItem pageObj = (PageItem) obj;
            if (reply.getStatus() == ResponseCode.RESPONSE_SUCCESS) {
                notifyPageLink(reply, pageObj);
            } else if (listener != null) {
                listener.onFailedWithItem(reply.getStatus().getCode(), reply.getMessage(), pageObj);
            }
        } else if (obj instanceof String) {
            String name = (String) obj;
            // The strings here must equal the event names requestEditor passes to setEditor; any
            // other string is ignored.
            if (name.equals("REQUESTPAGEEDITOR")) {
                if (reply.getStatus() == ResponseCode.RESPONSE_SUCCESS) {
                    onEditorGranted();
                } else {
                    onPageTypeUnsupported(reply.getStatus().getCode(), reply.getMessage());
                }
            } else if (name.equals("REQUESTPAGEEDITORONTIMER")) {
                // A successful timer re-request changes nothing, because tick already reset the
                // counter. A failed one ends editing through onPageTypeUnsupported.
                if (reply.getStatus() != ResponseCode.RESPONSE_SUCCESS) {
                    onPageTypeUnsupported(reply.getStatus().getCode(), reply.getMessage());
                }
            } else if (name.equals("REMOVEEDITOR")) {
                // Removing the editor ends editing either way: onDisconnected on success,
                // onErrorReported on failure.
                if (reply.getStatus() == ResponseCode.RESPONSE_SUCCESS) {
                    onEditorRemoved();
                } else {
                    onEditorRequestFailed(reply.getStatus().getCode(), reply.getMessage());
                }
            }
        }
    }

    /**
     * Clears editing, which also zeroes the tick counter, before telling the listener.
     */
    private void onEditorRemoved() {
        setEditing(false);
        if (listener != null) {
            listener.onDisconnected();
        }
    }

    /**
     * Clears editing, then reports the response code and reason.
     */
    private void onEditorRequestFailed(int code, String reason) {
        setEditing(false);
        if (listener != null) {
            listener.onErrorReported(code, reason);
        }
    }

    /**
     * the progress notification of a page content transfer.
     * @param e the client object.
     * @param response the resource.
     * @param pos the bytes transferred.
     * @param stamp the total size to transfer.
     */
    @Override
    public void onProgress(Object e, String response, long pos, long stamp) {
        // Only PageAssets get progress: the fraction is computed in double, so pos 512 of stamp
        // 2048 gives 0.25 rather than integer 0, and the raw byte counts go on to onRangeUpdated.
        if (e instanceof PageAssets) {
            ((PageAssets) e).setLoadingProgress(pos * 1.0 / stamp);
            if (listener != null) {
                listener.onRangeUpdated(e, pos, stamp);
            }
        }
    }

    @Override
    public void onDone(Object e, String stamp) {
        // Completion is reported through the same onRangeUpdated call, with -1 for both position
        // and total.
        if (e instanceof PageAssets) {
            if (listener != null) {
                listener.onRangeUpdated(e, -1, -1);
            }
        }
    }

    /**
     * Removal callbacks are routed by object type. Assets have their loading reset and trigger
     * onEvent; comment and element wrappers go to onItemRemoved and onUserLeft. Neither map is
     * changed here.
     */
    @Override
    public void onRemoved(Object obj, String url, String cause) {
        if (obj == null)
            return; // nothing happened.
        if (obj instanceof PageAssets) {
            PageAssets assets = (PageAssets) obj;
            assets.resetLoading();
            if (listener != null) {
                listener.onEvent();
            }
        } else if (obj instanceof PageItem) {
            if (listener != null) {
                listener.onItemRemoved((PageItem) obj);
            }
        } else if (obj instanceof ElementInfo) {
            if (listener != null) {
                listener.onUserLeft((ElementInfo) obj);
            }
        }
    }

    /**
     * Returns null without a session; otherwise it passes this controller and obj to the content
     * manager download and returns its result.
     */
    @Override
    public String sendRequest(String source, String dtype, Object obj) {
        return (session == null) ? null : session.getContentManager().download(source, dtype,
                this, obj);
    }

    /**
     * Looks the resource up by its long key among the stored page's resources; a miss is logged
     * and returns null.
     */
    @Override
    public BoardResource getBoardByGuid(long cid) {
        if (page == null)
            return null;
        BoardResource r = SyncMerger.findByLongKey(page.getResources(), cid);
        if (r != null)
            return r;
        LOG.error("resource sequence=" + cid + " not found");
        return null;
    }

    /**
     * Scans from the last resource to the first, so the last resource with that name wins: with
     * two named "a.png" at indexes 1 and 4, index 4 is returned.
     */
    @Override
    public BoardResource getBoardByToken(String name) {
        if (name == null || page == null)
            return null;
        int count = page.getResourceCount();
        for (int i = count - 1; i >= 0; --i) {
            BoardResource res = page.getResource(i);
            if (name.equals(res.getName())) {
                return res; // found it out
            }
        }
        return null;
    }

    /**
     * @param name the name of the new element
     * @param type the type of the new element
     * @param resids the resource names to join the page element.
     * @param resources the resource local files to join the page element.
     */
    @Override
    public ElementInfo createElement(String name, PageElementType type,
                                                  List<String> resids, List<String> resources) {
        // Creates an element together with its resources and returns the cached wrapper. The two
        // lists are paired by index and must be the same size; otherwise, or when an argument is
        // missing, nothing is sent and null is returned.
        ElementInfo info = null;
        if (name != null && boardId != null && resids != null && resources != null
                && resids.size() == resources.size() && session != null) {
            LOG.warn("create page element with multiple resources begin");
            long startTime = System.currentTimeMillis();
            String uuid = UUID.randomUUID().toString();
            // build a boardElm.page.element with new resource
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            elmbuilder.setClientUuid(uuid);
            elmbuilder.setName(name);
            long time_now = System.currentTimeMillis();
            elmbuilder.setCreatedTime(time_now);
            elmbuilder.setModifiedTime(time_now);
            if (type != BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED) {
                BoardTag.BoardTagBuilder b0 = BoardTag.newBuilder();
                b0.setKey("TYPE");
                b0.setValue(String.valueOf(type.getValue()));
                elmbuilder.addTag(b0.build());
            }

            // build page object.
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());
            // add all resources
            for (int i = 0; i < resids.size(); ++i) {
                String key = resids.get(i);
                String res = resources.get(i);
                // An entry with a null or empty path is skipped, but it still counts toward the
                // list sizes checked earlier.
                if (res == null || res.length() == 0)
                    continue; // ignore empty resource.

                BoardResource.BoardResourceBuilder resbuilder = BoardResource.newBuilder();
                resbuilder.setClientUuid(UUID.randomUUID().toString());
                resbuilder.setLocalPath(res);
                // A non-empty key names the resource; otherwise the file's simple name is used, so
                // "/tmp/a/photo.jpg" becomes "photo.jpg".
                if (key != null && key.length() > 0) { // use key-id as resource name
                    resbuilder.setName(key);
                } else { // use simple-file-name as resource name
                    resbuilder.setName(new File(res).getName());
                }
                pagebuilder.addResource(resbuilder.build());
            }
            // build the board object.
            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            // build the request for Cover uploading
            java.util.Vector<ResourceRequest> reslist = null;
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }
            // A flagged board adds a push-notification-off request, creating the list first when
            // the page number was not 0.
            if (session.getPingTask().isBoardFlagged(boardId)) {
                if (reslist == null) {
                    reslist = new java.util.Vector<ResourceRequest>();
                }
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // turn off push notification
                rqbuilder.setRequestType(
                        ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                reslist.add(rqbuilder.build());
            }
            int result;
            // if there are no resources, create the element only
            if (resources.size() != 0) {
                // The choice goes by list size, not by how many paths were kept: a list of only
                // empty paths still goes through uploadPageElement with no resources attached.
                result = session.getDataManager()
                        .uploadPageElement(boardbuilder.build(), reslist, true);
            } else {
                result = session.getDataManager()
                        .createPageElement(boardbuilder.build(), reslist, true);
            }
            long endTime = System.currentTimeMillis();
            LOG.warn("create page element with multiple resources end, cost=" + (endTime - startTime));
            if (result == 10000) {
                // As in createElementWithType, a 10000 result can still return null when the
                // element has not reached the map yet.
                info = elementsByUuid.get(uuid);
                if (info == null) {
                    LOG.error("page element with multiple resources not created");
                }
            } else {
                LOG.error("create page element with multiple resources failed, result=" + result);
            }
        }
        return info;
    }

    /**
     * Same as the list-based createElement, with two differences: each keyed file is moved into
     * session storage first, and no push-notification-off request is added. It returns the UUID
     * with false as the flag.
     */
    @Override
    public String addElementWithResources(String name, PageElementType type,
                                                 List<String> resids, List<String> resources) {
        String uuid = null;
        if (name != null && boardId != null && resids != null && resources != null
                && resids.size() == resources.size() && session != null) {
            LOG.warn("create page element with multiple resources begin");
            long startTime = System.currentTimeMillis();
            uuid = UUID.randomUUID().toString();
            // build a boardElm.page.element with new resource
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            elmbuilder.setClientUuid(uuid);
            elmbuilder.setName(name);
            long time_now = System.currentTimeMillis();
            elmbuilder.setCreatedTime(time_now);
            elmbuilder.setModifiedTime(time_now);
            if (type != BinderTypes.PageElementType.PAGE_ELEMENT_TYPE_UNDEFINED) {
                BoardTag.BoardTagBuilder b0 = BoardTag.newBuilder();
                b0.setKey("TYPE");
                b0.setValue(String.valueOf(type.getValue()));
                elmbuilder.addTag(b0.build());
            }

            // build page object.
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());
            // add all resources
            for (int i = 0; i < resids.size(); ++i) {
                String key = resids.get(i);
                String res = resources.get(i);
                if (res == null || res.length() == 0)
                    continue; // ignore empty resource.

                BoardResource.BoardResourceBuilder resbuilder = BoardResource.newBuilder();
                resbuilder.setClientUuid(UUID.randomUUID().toString());
                if (key != null && key.length() > 0) { // rename current resource
                    // The storage path is joined to the key without a separator, so "/data/store/"
                    // and "k1" give "/data/store/k1". The move is skipped when the file is already
                    // at that path.
                    String dest = session.getStoragePath() + key;
                    // After a keyed move the resource's local path is the destination, so the
                    // upload reads the moved file.
                    if (!res.equals(dest)) {
                        session.getFileStorage().moveFile(res, dest);
                    }
                    res = dest;
                }
                resbuilder.setLocalPath(res);
                if (key != null && key.length() > 0) { // use key-id as resource name
                    resbuilder.setName(key);
                } else { // use simple-file-name as resource name
                    resbuilder.setName(new File(res).getName());
                }
                pagebuilder.addResource(resbuilder.build());
            }
            // build the board object.
            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            // build the request for Cover uploading
            java.util.Vector<ResourceRequest> reslist = null;
            int number = getPageNumber2();
            if (number == 0) {
                reslist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reslist.add(rqbuilder.build());
            }
            int result;
            // if there are no resources, create the element only
            if (resources.size() != 0) {
                result = session.getDataManager()
                        .uploadPageElement(boardbuilder.build(), reslist, false);
            } else {
                result = session.getDataManager()
                        .createPageElement(boardbuilder.build(), reslist, false);
            }
            long endTime = System.currentTimeMillis();
            LOG.warn("create page element with multiple resources end, cost=" + (endTime - startTime));
            if (result == 10000) {
                if (elementsByUuid.get(uuid) == null) {
                    LOG.error("page element with multiple resources not created");
                }
            } else {
                LOG.error("create page element with multiple resources failed, result=" + result);
                // The UUID is cleared only on a result other than 10000, as in addElementWithType.
                uuid = null;
            }
        }
        return uuid;
    }

    /**
     * add resource/resource path to an element.
     *
     * @param elem the target page element to expand.
     * @param name the name of the element.
     * @param resids the resource id list to add.
     * @param resources the resource path list to add.
     * @return a valid object on success.
     */
    @Override
    public ElementInfo updateElementWithResources(ElementInfo elem, String name, List<String> resids,
                                              List<String> resources) {
        // Updates an existing element's name and attaches new resources, returning the same
        // element object when the result is 10000.
        ElementInfo info = null;
        // The same preconditions apply as for creation: all arguments are present and the two
        // lists are equal in size.
        if (elem != null && name != null && boardId != null && resids != null && resources != null
                && resids.size() == resources.size() && session != null) {
            // build a target page element
            PageElement.PageElementBuilder elmbuilder = PageElement.newBuilder();
            // Id and client UUID identify the existing element; no type tag or timestamps are
            // sent.
            elmbuilder.setId(elem.getElementId());
            elmbuilder.setClientUuid(elem.getElementName());
            elmbuilder.setName(name);
            // build the source page
            Page.PageBuilder pagebuilder = Page.newBuilder();
            pagebuilder.setSequence(getSequence()); // set corrected page unique sequence
            pagebuilder.setBoardId(getBoardId());
            pagebuilder.addElement(elmbuilder.build());
            // add all resources
            for (int i = 0; i < resids.size(); ++i) {
                String key = resids.get(i);
                String res = resources.get(i);
                if (res == null || res.length() == 0)
                    continue; // ignore empty resource.

                BoardResource.BoardResourceBuilder resbuilder = BoardResource.newBuilder();
                resbuilder.setClientUuid(UUID.randomUUID().toString());
                resbuilder.setLocalPath(res);
                if (key != null && key.length() > 0) { // use key-id as resource name
                    resbuilder.setName(key);
                } else { // use simple-file-name as resource name
                    resbuilder.setName(new File(res).getName());
                }
                pagebuilder.addResource(resbuilder.build());
            }
            // build the board object.
            Board.BoardBuilder boardbuilder = Board.newBuilder();
            boardbuilder.setBoardId(boardId);
            boardbuilder.addPage(pagebuilder.build());
            // build the request for Cover uploading
            java.util.Vector<ResourceRequest> reqlist = null;
            int pagenum = getPageNumber2();
            if (pagenum == 0) {
                reqlist = new java.util.Vector<ResourceRequest>();
                ResourceRequest.ResourceRequestBuilder rqbuilder = ResourceRequest.newBuilder();
                // ask server to update cover
                rqbuilder.setRequestType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
                reqlist.add(rqbuilder.build());
            }

            int result;
            // if there are no resources, update the element only
            if (resources.size() != 0) {
                // Non-empty lists go through uploadPageElement; empty lists go through the
                // three-argument updatePageElement, both with true as the flag.
                result = session.getDataManager()
                        .uploadPageElement(boardbuilder.build(), reqlist, true);
            } else {
                result = session.getDataManager()
                        .updatePageElement(boardbuilder.build(), reqlist, true);
            }
            // A key that differs from the new name after 10000 is only logged; the element is
            // still returned.
            if (result == 10000) {
                if (elem.getElementKey() != null && !elem.getElementKey().equals(name)) {
                    LOG.error("page svg tag not updated");
                }
                info = elem;
            } else {
                LOG.error("update page svg tag failed, result=" + result);
            }
        }
        return info;
    }

    @Override
    public void onDataChanged(Object group, String fileKey, String fullPath,
                                OfflineRequest info, ClientResponse status) {
    }

    /**
     * Resolves a resource by id only when the stored page has resources, using the key lookup that
     * falls back to a scan.
     */
    @Override
    public BoardResource getBoardById(long id) {
        return (page != null && page.getResourceCount() != 0)
                ? SyncMerger.findByLongKeyOrScan(page.getResources(), id)
                : null;
    }

    /**
     * Forwards the asset, id and state unchanged to onPointerMoved.
     */
    @Override
    public void handleItemRange(PageAssets obj, long cid, long state) {
        if (listener != null) {
            listener.onPointerMoved(obj, cid, state);
        }
    }

    /**
     * While editing, the counter climbs from 0 to 301 over 301 ticks. On the 302nd tick it exceeds
     * 300, so the editor is requested again under the timer event name and the counter restarts at
     * 0.
     */
    @Override
    public void tick() {
        if (editing) {
            if (editTimeoutTicks <= 300) {
                ++editTimeoutTicks;
            } else {
                requestEditor("REQUESTPAGEEDITORONTIMER");
                editTimeoutTicks = 0;
            }
        }
    }

    /**
     * Every change of the editing state zeroes the counter, so a fresh grant waits the full
     * interval before its first re-request.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        editTimeoutTicks = 0;
    }

    /**
     * Starts editing by asking for the editor under the event name that onResponse answers with
     * onEditorGranted.
     */
    public int beginEditing() {
        return requestEditor("REQUESTPAGEEDITOR");
    }

    /**
     * Returns 406 unless a request is actually sent. Only web pages with a non-blank URL reach the
     * data manager, which receives this controller and the event name so that onResponse can match
     * the reply.
     */
    public int requestEditor(String eventName) {
        int result = HttpURLConnection.HTTP_NOT_ACCEPTABLE;
        PageType type = getPageType();
        // A web page with a blank URL returns 406 silently, while any other page type also ends
        // editing and reports through onFailed.
        if (type != null && type == BinderTypes.PageType.PAGE_TYPE_WEB) {
            // request it over web only.
            if (!StringUtils2.isBlank(getPage().getUrl())) {
                Board.BoardBuilder board = Board.newBuilder();
                board.setBoardId(getBoardId());
                Page.PageBuilder page = Page.newBuilder();
                // The request carries only the board id and this page's sequence.
                page.setSequence(getSequence()); // set corrected page unique number
                board.addPage(page.build());
                // request URL editor from server.
                result = session.getDataManager().setEditor(board.build(), this,
                        eventName);
            }
        } else {
            onPageTypeUnsupported(HttpURLConnection.HTTP_NOT_ACCEPTABLE, "not support page type");
        }
        return result;
    }

    /**
     * Shared by unsupported page types and failed editor replies: editing ends and the listener
     * gets onFailed.
     */
    private void onPageTypeUnsupported(int code, String reason) {
        setEditing(false);
        if (listener != null) {
            listener.onFailed(code, reason);
        }
    }

    /**
     * Sets editing, which starts the re-request counter from 0, and tells the listener through
     * onReconnected.
     */
    private void onEditorGranted() {
        setEditing(true);
        if (listener != null) {
            listener.onReconnected();
        }
    }
}
