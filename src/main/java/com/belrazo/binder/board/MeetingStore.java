package com.belrazo.binder.board;

import com.belrazo.media.Messages.BoardResource;
import com.belrazo.media.Messages.Board;

/**
 * Storage and lookup operations for board pages, items, users and binders. The int results of
 * uploadFileToBoard and getFirstPageIndex come from the implementation.
 */
public interface MeetingStore {
    String getSessionKey();

    int uploadFileToBoard(String filePath, BoardItem board, Object tag, String name);


    BoardUserProfile findFeedMember(FeedItem feedItem, long userId);

    PageAssets findPage(long pageId, String pageUuid);

    /**
     * Takes this package's BoardResource, written out in full because the imported BoardResource
     * is the Messages type that findResource and getPageBinder return.
     */
    void updateItem(com.belrazo.binder.board.BoardResource item, long currentScroll, long nextScroll);

    void updateRange(FeedItem item, long currentScroll, long nextScroll);

    void setFlag(FeedItem item, boolean state);

    PageItem findComment(long commentId, String commentUuid);

    void removeItem(com.belrazo.binder.board.BoardResource item);

    void removePage(FeedItem pageItem);

    ResourceItem findTodo(long todoId, String todoUuid);

    void addItem(com.belrazo.binder.board.BoardResource item);

    BoardUserProfile getFeedUser(FeedItem feedItem);

    PageItem getPageComment(FeedItem feedItem);

    int getFirstPageIndex(FeedItem pageItem);

    Board getLoadedBoard(FeedItem feedItem);

    BoardResource findResource(long resourceId);

    BoardResource getPageBinder(FeedItem pageItem);

    boolean hasBinder(long id);

    int getPageIndex(FeedItem pageItem);

    BoardUserProfile getPageCreator(FeedItem feedItem);

    PageItem getTodoComment(FeedItem feedItem);
}
