package com.belrazo.binder.board;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.util.StringUtils2;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.Board;
import com.belrazo.media.Messages.BoardViewToken;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.media.Messages.OfflineRequest;
import com.belrazo.media.Messages.Page;
import com.belrazo.media.Messages.PageGroup;
import com.belrazo.media.Messages.PageType;
import com.belrazo.media.Messages.ResourceRequest;
import com.belrazo.media.Messages.ResourceRequestType;
import com.belrazo.media.Messages.UserBoardItem;
import com.belrazo.media.Messages.UserInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

// Creating, copying, moving and deleting pages on a board, and requesting view tokens.
public class BoardCache extends BoardBase2 {
    private static final TagLogger log = TagLogger.forClass(BoardCache.class);

    protected BoardListener listener = null;

    protected ConcurrentHashMap<String, PageAssets> pagesByUuid = new ConcurrentHashMap<>();

    private ConcurrentHashMap<String, BoardBase> groups = new ConcurrentHashMap<>();

    private String boardTitle2 = "";

    @Override
    public int checkBoardAccess()
    {
        int result = 400;

        if (null == boardId || core == null)
            return result;

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        log.debug("getBoardAccessType()=" + getAccess().name());

        if (getAccess() == BinderTypes.BoardAccessLevel.BOARD_OWNER) {
            result = core.getBoardService().fetchBoardAsOwner(
                board.build(), this, "BOARD");
        } else {
            result = core.getBoardService().fetchBoardAsMember(
                board.build(), this, "BOARDMEMBER");
        }
        return result;
    }

    @Override
    public int copyPages(List<PageAssets> pages, String boardId, boolean sendChatMessage)
    {
        int result = 400;

        if (this.boardId == null || core == null)
            return result;

        // Refused while other requests are still queued, so a copy never runs alongside them; the
        // caller gets 10002 and no request is sent.
        if (hasQueuedRequests()) {
            return 10002;
        }

        Board.BoardBuilder toInfo = Board.newBuilder();
        // A null or empty target id leaves the destination without a board id.
        if (boardId != null && boardId.length() > 0) {
            toInfo.setBoardId(boardId);
        }

        Board.BoardBuilder targetBoard = Board.newBuilder();
        targetBoard.setId(this.boardId);

        //convert from pages to {Board, List<Page>}
        if (pages != null) {
            for (PageAssets page : pages) {
                // A group counts as one only when it is also a BoardPageAssets; any other page,
                // group or not, is sent as a single page by its id.
                if (page.isPageGroup() && page instanceof BoardPageAssets) {
                    BoardPageAssets pageGroup = (BoardPageAssets) page;

                    List<PageAssets> groupPages = getPagesInGroup(page);
                    // A group with no member pages adds neither the group nor any pages.
                    if (groupPages != null && groupPages.size() > 0) {
                        PageGroup.PageGroupBuilder group = PageGroup.newBuilder();
                        group.setClientUuid(pageGroup.getGroupUuid());
                        group.setName(pageGroup.getGroupName());
                        // The group entry goes in before its member pages, so the pages follow the
                        // group they belong to.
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

        result = core.getBoardService().transferPages(
            userInfo.build(), toInfo.build(), sendChatMessage,null, null, this,"COPYPAGE");

        return result;
    }

    @Override
    public int copyPages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage)
    {
        int result = 400;

        // Unlike the string overload, a missing target board id fails here with 400 instead of
        // sending a request without a destination.
        if (toBoard == null || toBoard.getBoardId() == null || boardId == null || core == null)
            return result;

        if (hasQueuedRequests()) {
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

        result = core.getBoardService().transferPages(
            userInfo.build(), toInfo.build(), sendChatMessage,null, null, this,"COPYPAGE");

        return result;
    }


    private void removeDeletedPages(OfflineRequest offlineRequest) {
        if (null == offlineRequest || !offlineRequest.hasObject()) {
            return;
        }

        // Nothing is deleted unless the request carries a user with at least one board and this
        // cache has both a board id and a core.
        if ((!offlineRequest.getObject().hasUser() || offlineRequest.getObject().getUser().getBoardsCount() == 0)
                || null == boardId || core == null)
            return;

        Board.BoardBuilder deleteBoardInfo = Board.newBuilder();
        deleteBoardInfo.setId(boardId);

        UserBoardItem userBoardItem;
        Page.PageBuilder page;

        Iterator<UserBoardItem> iterator = offlineRequest.getObject().getUser().getBoardsList().iterator();
        while (iterator.hasNext()) {
            userBoardItem = iterator.next();

            // Entries without a board or with no pages are skipped, so an empty request still
            // leads to a delete call with no pages.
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

        // All pages from every board entry in the request are collected into one delete call
        // against this cache's own board id, whatever board each entry named.
        int result = core.getBoardService().deletePages(
            deleteBoardInfo.build(), this,"DELETEPAGEAGERMOVE");

        // Any code other than 10001 is reported to the listener as a failure; success is not
        // reported here.
        if (result != 10001 && listener != null) {
            listener.onPagesDeleteFailed(result, "Delete pages failed");
        }
    }

    @Override
    public int movePages(List<PageAssets> pages, String toBoardId, boolean sendChatMessage)
    {
        int result = 400;

        if (toBoardId == null  || boardId == null || core == null)
            return result;

        if (hasQueuedRequests()) {
            return 10002;
        }

        Board.BoardBuilder toBoard = Board.newBuilder();
        toBoard.setBoardId(toBoardId);

        Board.BoardBuilder fromBoard = Board.newBuilder();
        fromBoard.setId(boardId);

        // A null page list still sends a transfer request, just with no pages; groups are not
        // expanded here, so each entry is sent by its own id only.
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

        result = core.getBoardService().transferPages(
            userInfo.build(), toBoard.build(), sendChatMessage,null, null, this,"MOVEPAGE");

        return result;
    }

    @Override
    public int movePages(List<PageAssets> pages, BoardItem toBoard, boolean sendChatMessage)
    {
        int result = 400;

        // Only the target object is checked here; its board id is passed on even if it is null.
        if (toBoard == null || boardId == null || core == null)
            return result;

        if (hasQueuedRequests()) {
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

        result = core.getBoardService().transferPages(
            userInfo.build(), toBoardInfo.build(), sendChatMessage,null, null, this,"MOVEPAGE");

        return result;
    }

    @Override
    public int deletePage(PageAssets page)
    {
        int result = 400;

        if (page == null || null == boardId || core == null)
            return result;

        Board.BoardBuilder deleteBoardInfo = Board.newBuilder();

        deleteBoardInfo.setId(boardId);
        // A group is deleted by its group uuid alone; a blank uuid leaves the request with no
        // group, and it is still sent.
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
            pageInfo.setClientUuid(page.getClientUuid());
            pageInfo.setDeleted(true);
            deleteBoardInfo.addPage(pageInfo.build());
        }

        ArrayList<ResourceRequest> requests = null;
        // The cover update request is added only when the page is idle, and it goes with either
        // kind of delete.
        if (isPageIdle(page)) {
            requests = new ArrayList<>();
            ResourceRequest.ResourceRequestBuilder req2 = ResourceRequest.newBuilder();
            req2.setType(ResourceRequestType.BOARD_REQUEST_UPDATE_COVER);
            requests.add(req2.build());
        }

        // Only a single page delete carries the extra requests; the group delete call takes the
        // board alone, so the cover and notification requests built above are dropped for groups.
        if (page.isPageGroup()) {
            result = core.getBoardService().deletePageGroup(deleteBoardInfo.build());
        } else {
            // For a stored board the page delete also asks for push notifications to be turned
            // off.
            if (isStored()) {
                if (requests == null) {
                    requests = new ArrayList<>();
                }
                ResourceRequest.ResourceRequestBuilder req1 = ResourceRequest.newBuilder();
                req1.setType(ResourceRequestType.BOARD_REQUEST_PUSH_NOTIFICATION_OFF);
                requests.add(req1.build());
            }

            result = core.getBoardService().deletePage(
                deleteBoardInfo.build(), requests);
        }

        // On code 10000 the page should already be gone from the local map by its client uuid;
        // finding it there is only logged, and the code is still returned.
        if (result == 10000) {
            PageAssets pa = pagesByUuid.get(page.getClientUuid());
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
        String result = null;

        if (null == boardId || core == null)
            return result;

        // A fresh random uuid is the client key; after a successful add the new page is looked up
        // in the local map under this same key.
        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumber(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumber(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_WHITEBOARD);
        pageInfo.setWidth(width);
        pageInfo.setHeight(height);

        long currentTimeInSecs = System.currentTimeMillis();
        pageInfo.setCreatedTime(currentTimeInSecs);
        pageInfo.setUpdatedTime(currentTimeInSecs);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = core.getBoardService().addPage(addBoardInfo.build());
        // On code 10000 the uuid is returned even if the page is not yet in the local map; any
        // other code makes the result null.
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
        String result = null;

        if (null == boardId || core == null || StringUtils2.isBlank(url))
            return result;

        String uuid = UUID.randomUUID().toString();

        Page.PageBuilder pageInfo = Page.newBuilder();

        pageInfo.setClientUuid(uuid);

        // The new page joins the group of the page it follows, only when that page has a non-blank
        // group uuid.
        if (insertAfter != null) {
            String after = insertAfter.getPageGroupUuid();
            if (StringUtils2.isNotBlank(after)) {
                pageInfo.setPageGroupUuid(after);
            }
        }

        //attach to a folder if possible
        BoardUserProfile folder = findFolder();
        // A folder is set only when one is found with an id above zero.
        if (folder != null) {
            long fid = folder.getId();
            if (fid > 0) {
                pageInfo.setFolderId(fid);
            }
        }

        // Unlike the other create methods, the position is computed from the page to insert after.
        String startPage = pageNumberAfter(insertAfter);

        pageInfo.setPageNumber(startPage);

        pageInfo.setPageType(PageType.PAGE_TYPE_URL);
        pageInfo.setUrl(url);

        long currentTimeInSecs = System.currentTimeMillis();
        pageInfo.setCreatedTime(currentTimeInSecs);
        pageInfo.setUpdatedTime(currentTimeInSecs);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();
        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = core.getBoardService().addPage(addBoardInfo.build());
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
    public PageAssets createImagePage(String thumbUrl, long thumbWidth, long thumbHeight, String staticUrl, PageAssets page)
    {
        PageAssets result = null;

        // Both urls must be non-blank; the null checks below can therefore never skip a setter.
        if (null == boardId || core == null || StringUtils2.isBlank(thumbUrl) || StringUtils2.isBlank(staticUrl))
            return result;

        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumber(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumber(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_IMAGE);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);
        if (thumbUrl != null) {
            pageInfo.setThumbnailUrl(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setStaticUrl(staticUrl);
        }

        long currentTimeInSecs = System.currentTimeMillis();
        pageInfo.setCreatedTime(currentTimeInSecs);
        pageInfo.setUpdatedTime(currentTimeInSecs);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();
        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = core.getBoardService().addMediaPage(addBoardInfo.build());
        if (code == 10000) {
            // Returns the page object itself, not its uuid, and null whenever the add fails or the
            // page is not yet in the local map.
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
    public String createVideoPage(String name, long thumbWidth, long thumbHeight, String thumbUrl, String staticUrl, long duration, PageAssets page)
    {
        String result = null;

        if (null == boardId || core == null)
            return result;

        String uuid = UUID.randomUUID().toString();
        String startPage = pageNumber(page);

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        pageInfo.setPageNumber(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_VIDEO);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);

        if (name != null) {
            pageInfo.setName(name);
        }
        if (thumbUrl != null) {
            pageInfo.setThumbnailUrl(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setStaticUrl(staticUrl);
        }
        // A duration of zero or less leaves the field unset.
        if (duration > 0) {
            pageInfo.setDuration(duration);
        }

        long currentTimeInSecs = System.currentTimeMillis();
        pageInfo.setCreatedTime(currentTimeInSecs);
        pageInfo.setUpdatedTime(currentTimeInSecs);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = core.getBoardService().addMediaPage(addBoardInfo.build());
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
    public String createNotePage(String name, long thumbWidth, long thumbHeight, String thumbUrl, String staticUrl, String content, long duration, PageAssets page)
    {
        String result = null;

        if (null == boardId || core == null)
            return result;

        String uuid = UUID.randomUUID().toString();

        Page.PageBuilder pageInfo = Page.newBuilder();
        pageInfo.setClientUuid(uuid);
        // Content is set only when given; a null content leaves the field unset.
        if (content != null) {
            pageInfo.setContent(content);
        }
        String startPage = pageNumber(page);
        pageInfo.setPageNumber(startPage);
        pageInfo.setPageType(PageType.PAGE_TYPE_NOTE);
        pageInfo.setWidth(thumbWidth);
        pageInfo.setHeight(thumbHeight);

        if (name != null) {
            pageInfo.setName(name);
        }
        if (thumbUrl != null) {
            pageInfo.setThumbnailUrl(thumbUrl);
        }
        if (staticUrl != null) {
            pageInfo.setStaticUrl(staticUrl);
        }
        if (duration > 0) {
            pageInfo.setDuration(duration);
        }

        long currentTimeInSecs = System.currentTimeMillis();
        pageInfo.setCreatedTime(currentTimeInSecs);
        pageInfo.setUpdatedTime(currentTimeInSecs);

        Board.BoardBuilder addBoardInfo = Board.newBuilder();

        addBoardInfo.setId(boardId);
        addBoardInfo.addPage(pageInfo.build());

        int code = core.getBoardService().addMediaPage(addBoardInfo.build());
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
    public int uploadFile(String path, PageAssets insertAfter, Object options)
    {
        int result = 400;
        // A blank path fails with 400; otherwise the file name is the last part of the path, e.g.
        // "/a/b/c.pdf" gives "c.pdf".
        if (StringUtils2.isBlank(path)) {
            return result;
        }

        File f = new File(path);
        String name = f.getName();
        result = uploadFile(path, name, insertAfter, options);

        return result;
    }

    private void getPageData(FeedItem feedItem)
    {
        // Returns silently, with no listener callback, when the feed item lacks a board, has no
        // view tokens, or no core is attached; callers then get neither the ready nor the failed
        // notification.
        if (null == feedItem || !feedItem.hasObject() || !feedItem.getObject().hasBoard()
                || feedItem.getObject().getBoard().getViewTokensCount() == 0 || core == null)
            return;

        Board feedBoard = feedItem.getObject().getBoard();
        boolean hasToken = false;
        // only the first view token is reported
        for (Iterator<BoardViewToken> it = feedBoard.getViewTokensList().iterator(); it.hasNext();) {
            BoardViewToken material = it.next();
            // Both links share the board domain prefix: the "/v/" link carries the token itself,
            // while the "/t/" link carries the id of the board in the feed item, not this cache's
            // own board id.
            String tokenV = SDKConstant.BOARD_DOMAIN_URL
                + "/v/" + material.getToken();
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

    @Override
    public int requestViewToken()
    {
        int result = 400;
        if (null == boardId || core == null)
            return result;
        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);
        result = core.getBoardService().requestViewToken(board.build(), this, "VIEWTOKEN");
        return result;
    }

    @Override
    public int emailViewToken(List<String> emailList, String message)
    {
        int result = 400;
        // A null email list fails with 400, but an empty list is passed on.
        if (null == boardId || core == null || emailList == null)
            return result;

        Board.BoardBuilder board = Board.newBuilder();
        board.setId(boardId);

        result = core.getBoardService().emailViewToken(board.build(), emailList, message, this, "EMAILVIEWTOKEN");
        return result;
    }

    @Override
    public int requestViewTokenForPages(List<PageAssets> pages)
    {
        int result = 400;
        if (pages == null || null == boardId || core == null)
            return result;
        BoardViewToken.BoardViewTokenBuilder vt = BoardViewToken.newBuilder();

        for (PageAssets page : pages) {
            // Group members are expanded into single pages; members or pages whose id is zero or
            // below are left out.
            if (page.isPageGroup() && page instanceof BoardPageAssets) {
                List<PageAssets> groupPages = getPagesInGroup(page);
                // A null member list adds nothing, but the token is still requested, possibly with
                // no pages.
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
        // The token built above is attached to the board request, so the service is asked for a
        // token limited to those pages.
        board.addViewToken(vt.build());

        result = core.getBoardService().requestViewToken(
            board.build(), this,"VIEWTOKEN");

        return result;
    }

    @Override
    public int emailViewTokenForPages(List<PageAssets> pages, List<String> emailList, String message)
    {
        int result = 400;
        // Both the page list and the email list must be non-null; empty lists are still sent.
        if (pages == null || emailList == null || null == boardId || core == null)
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

        result = core.getBoardService().emailViewToken(
            board.build(), emailList, message, this, "EMAILVIEWTOKEN");
        return result;
    }


}
