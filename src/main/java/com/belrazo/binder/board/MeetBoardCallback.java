/*
 * Declares board-list, category and binder result callbacks, each with a default, so implementers
 * override only the events they need. Ten defaults, the documented onMeetAdded among them, forward
 * one event to another, for example onMeetRemoved to onBinderDeleted and onRequestFailed to
 * onCategoryAddFailed with a null id. Overriding the target therefore catches both events, while
 * overriding the forwarding method replaces the forward.
 */
package com.belrazo.binder.board;

import java.util.List;

public interface MeetBoardCallback {

    default void onRequestSucceeded() {
    }

    default void onRequestFailed(int errorCode, String errorMessage) {
        // The third argument is always null on this route, so an onCategoryAddFailed override must
        // accept a null id.
        onCategoryAddFailed(errorCode, errorMessage, null);
    }

    /**
     * The WithDetail variants add a third string after the message; none forwards to its shorter
     * form.
     */
    default void onRequestFailedWithDetail(int errorCode, String errorMessage, String errorDetail) {
    }

    default void onItemReady(BoardItem item) {
    }

    default void onItemReadyWithMessage(BoardItem item, String message) {
    }

    default void onCategoryReady(Category category) {
    }

    default void onItemsListed(List<BoardItem> items, String lastUserInfo) {
    }

    default void onRequestCancelled() {
    }

    default void onStopFailed(int errorCode, String errorMessage) {
    }

    default void onStopFailedWithDetail(int errorCode, String errorMessage, String errorDetail) {
    }

    default void onItemStopped(BoardItem item) {
    }

    default void onCategoryStopped(Category category) {
    }

    default void onUpdateFailed(int errorCode, String errorMessage) {
    }

    default void onItemUpdated(BoardItem item) {
    }

    default void onCategoryUpdated(Category category) {
    }

    default void onDeleteFailed(int errorCode, String errorMessage) {
    }

    default void onItemDeleted(BoardItem item) {
    }

    default void onCategoryDeleted(Category category) {
    }

    default void onRestoreFailed(int errorCode, String errorMessage) {
    }

    default void onItemRestored(BoardItem item) {
    }

    default void onPurgeFailed(int errorCode, String errorMessage) {
    }

    default void onMeetRemoved(BoardItem meetItem) {
        // An onBinderDeleted override receives removed meets too, with the same item.
        onBinderDeleted(meetItem);
    }

    default void onMeetsLoaded(List<BoardItem> arg0, String arg1) {
    }

    default void onFatalError(int code, String message) {
    }

    default void onMeetChanged(BoardItem meetItem) {
        // Lands in onBinderUpdated, not onBinderChanged, which nothing here forwards to.
        onBinderUpdated(meetItem);
    }

    default void onItemRemoved(Category item) {
    }

    default void onMeetUpdated(BoardItem meetItem) {
    }

    default void onMeetSynced(BoardItem meetItem) {
        // A synced meet arrives at onBinderAdded, while onMeetAdded goes to onBinderCreated.
        onBinderAdded(meetItem);
    }

    /**
     * BoardListController's board-list events reach the binder screens' listeners under the names
     * LibraryManager and the copy screens take them: a board listed, changed or dropped, a copy
     * done (the copied-to board) or failed.
     */
    default void onMeetAdded(BoardItem meetItem) {
        onBinderCreated(meetItem);
    }

    default void onItemAdded(Category item) {
    }

    default void onItemChanged(Category item) {
    }

    default void onLoadFailed(int code, String message) {
        // An onPageUpdated override also receives load failures, with the same code and message.
        onPageUpdated(code, message);
    }

    default void onSyncError(int code, String message) {
        // Sync errors reach onPageCreated as its errCode and errMsg.
        onPageCreated(code, message);
    }

    default void onMembersUpdated() {
        // No data is passed on; the target takes no arguments.
        onRequestCancelled();
    }

    default void onSyncFailed(int code, String message) {
        // Sync failures reach onPageRemoved with the same code and message, so one override
        // handles both.
        onPageRemoved(code, message);
    }

    default void onItemSynced(Category item) {
        // The synced category is passed to onCategoryAdded unchanged.
        onCategoryAdded(item);
    }

    default void onMeetUpdatedWithMessage(BoardItem mObj, String message) {
    }

    default void onBoardsFound(List<BoardItem> items, String displayName) {
    }

    default void onBoardListLoadFailed(int errorCode, String displayName) {
    }

    default void onBoardListChanged() {
    }

    default void onBoardChangeFailed(int errorCode, String displayName) {
    }

    default void onBoardRemoveFailed(int errorCode, String displayName) {
    }

    /**
     * Receives onRequestFailed's code and message, with a null id, unless an implementer overrides
     * onRequestFailed.
     */
    default void onCategoryAddFailed(int errorCode, String info, String id) {
    }

    default void onCategoryRemoveFailed(int errorCode, String info, String id) {
    }

    default void onBoardAdded(BoardItem item) {
    }

    default void onBoardListLoaded() {
    }

    default void onBoardChanged(BoardItem item) {
    }

    default void onBoardRemoved(BoardItem item) {
    }

    default void onBoardAddFailed(int errorCode, String info) {
    }

    default void onBoardCategoryChanged(BoardItem item, String category) {
    }

    default void onBoardRestored(BoardItem item) {
    }

    default void onBoardRestoreFailed(int errorCode, String info) {
    }

    default void onCategoryAdded(Category cfg) {
    }

    default void onCategoryChanged(Category cfg) {
    }

    default void onCategoryRemoved(Category cfg) {
    }

    default void onCategoryReordered(Category cfg) {
    }

    default void onBoardArchived(BoardItem item) {
    }

    default void onBoardArchiveFailed(int errorCode, String info) {
    }

    default void onBinderCreated(BoardItem binder) {
    }

    default void onBinderDeleted(BoardItem binder) {
    }

    default void onBinderUpdated(BoardItem binder) {
    }

    default void onCategorySelected(Category category) {
    }

    default void onPageUpdated(int code, String msg) {
    }

    default void onPageRemoved(int code, String msg) {
    }

    default void onBindersListed(List<BoardItem> binders, String msg) {
    }

    default void onPageFailed(int code, String msg) {
    }

    default void onBinderChanged(BoardItem binder) {
    }

    default void onBinderChangedWithDetail(BoardItem binder, String detail) {
    }

    default void onBinderAdded(BoardItem binder) {
    }

    default void onPageCreated(int errCode, String errMsg) {
    }
}
