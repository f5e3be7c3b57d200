package com.belrazo.binder.board;

import java.util.List;

/**
 * Callback for board and category requests; each operation (request, stop, update, delete,
 * restore, purge) has its own success and failure methods.
 */
public interface MeetBoardCallback {

    void onRequestSucceeded();

    void onRequestFailed(int errorCode, String errorMessage);

    /**
     * Same as onRequestFailed, with an extra detail string for callers that need more than the
     * code and message.
     */
    void onRequestFailedWithDetail(int errorCode, String errorMessage, String errorDetail);

    void onItemReady(BoardItem item);

    void onItemReadyWithMessage(BoardItem item, String message);

    void onCategoryReady(Category category);

    /**
     * Delivers a listed batch of items together with a user-info string tied to the last entry.
     */
    void onItemsListed(List<BoardItem> items, String lastUserInfo);

    void onRequestCancelled();

    void onStopFailed(int errorCode, String errorMessage);

    void onStopFailedWithDetail(int errorCode, String errorMessage, String errorDetail);

    void onItemStopped(BoardItem item);

    void onCategoryStopped(Category category);

    void onUpdateFailed(int errorCode, String errorMessage);

    void onItemUpdated(BoardItem item);

    void onCategoryUpdated(Category category);

    void onDeleteFailed(int errorCode, String errorMessage);

    void onItemDeleted(BoardItem item);

    void onCategoryDeleted(Category category);

    void onRestoreFailed(int errorCode, String errorMessage);

    void onItemRestored(BoardItem item);

    /**
     * Purge only has a failure callback here; no purge success method is declared.
     */
    void onPurgeFailed(int errorCode, String errorMessage);
}
