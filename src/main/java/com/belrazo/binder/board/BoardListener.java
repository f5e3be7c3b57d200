/*
 * Defines the board event callbacks as default methods, so an implementation overrides only the
 * events it needs and every other call does nothing. Most defaults are empty; the rest forward an
 * event to one or more other callbacks, forming chains such as onGroupAdded to onPageCreated to
 * onBoardPageCreated. Overriding a forwarding method replaces its forwarding, so the callbacks it
 * reached stop getting that event unless the override calls them itself. Several names are
 * overloaded with different parameter lists, and often only one overload forwards.
 */
package com.belrazo.binder.board;

import java.util.List;
import java.util.Vector;

/**
 * Listener for board callbacks.
 */
public interface BoardListener {
    default void onLoadStart() {
    }

    default void onLoadEnd() {
    }

    default void onSyncStart() {
    }

    default void onSyncEnd() {
    }

    /**
     * Only this no-argument form forwards to onBoardPropertiesUpdated; the
     * onBoardChanged(BoardItem) overload further down is empty, so a change that carries a
     * BoardItem never reaches onBoardPropertiesUpdated by default.
     */
    default void onBoardChanged() {
        onBoardPropertiesUpdated();
    }

    default void onBoardClosed() {
    }

    default void onPublicLinkChanged() {
    }

    default void onError(int errcode, String errtext) {
    }

    default void onResourceError(final int errcode, final String errtext, BoardResource resource) {
    }

    default void onFeedItemError(final int errcode, final String errtext, FeedItem note) {
    }

    default void onPageItemError(final int errcode, final String errtext, PageItem pageItem) {
    }

    default void onPageError(final int errcode, final String errtext, PageAssets pageAssets) {
    }

    default void onNamedError(final int errcode, final String errtext, final String key) {
    }

    default void onRangeChanged(long length, long journal, Object event) {
    }

    default void onResourceAdded(BoardResource resourceItem) {
    }

    default void onResourceProgress(BoardResource resource, long bytes, long total) {
    }

    /**
     * onItemAdded is overloaded for ResourceItem, PageItem and String, and all three defaults are
     * empty; a call with a bare null argument is ambiguous and won't compile, so callers must cast
     * it.
     */
    default void onItemAdded(ResourceItem resourceItem) {
    }

    default void onMemberAdded(BoardUserProfile member) {
    }

    /**
     * The only default in this interface that calls onFeedAdded, so an implementation that relies
     * on onFeedAdded stops getting feed additions if it overrides this method without calling it.
     */
    default void onFeedItemAdded(FeedItem feedItem) { onFeedAdded(feedItem);
    }

    default void onFeedItemUploading(FeedItem feedItem, double progress) {
        // The double progress goes to onAttachmentUploadProgress, not to the empty
        // onFeedProgress(FeedItem, double) overload, which no default here calls.
        onAttachmentUploadProgress(feedItem, progress);
    }

    default void onFeedItemProgress(FeedItem feedItem, int bytes, int total) {
    }

    default void onFeedItemRange(FeedItem feedItem, long limit, long remaining) {
    }

    default void onPageItemAdded(PageItem pageItem) {
    }

    /** A page of a board loaded from the server: the page screens take it as created. */
    default void onPageAdded(PageAssets pageAssets) {
        onBoardPageCreated(pageAssets);
    }

    default void onPageProgress(PageAssets pageAssets, long bytes, long total) {
    }

    default void onNotice(String text) {
    }

    default void onPageNamed(String key, PageAssets pageAssets) {
    }

    default void onPairChanged(String pair, String value) {
    }

    default void onResourceNamed(final String keyString, final String display, BoardResource event) {
    }

    default void onFeedItemNamed(final String keyString, final String text, FeedItem event) {
    }

    default void onPageItemNamed(final String keyString, final String taking, PageItem item) {
    }

    default void onPagesChanged(List<PageAssets> locator, String reusable) {
    }

    default void onWarning(int errcode, String errtext) {
    }

    default void onFeedItemWarning(int errcode, String errtext, FeedItem event) {
    }

    default void onRangeRemoved(long length, long journal, Object event) {
    }

    default void onResourceRemoved(BoardResource resourceItem) {
    }

    default void onResourceItemRemoved(ResourceItem resourceItem) {
    }

    default void onMemberRemoved(BoardUserProfile member) {
    }

    default void onFeedItemRemoved(FeedItem feedItem) {
        // onFeedDeleted is reached only from here; onFeedRemoved is a separate empty callback that
        // this default does not touch.
        onFeedDeleted(feedItem);
    }

    default void onPageItemRemoved(PageItem pageItem) {
    }

    default void onPageRangeUpdated(PageAssets pageAssets, long bytes, long total) {
    }

    default void onObjectUpdated(Object event) {
    }

    default void onNameRemoved(String name) {
    }

    default void onNamedFeedItemRemoved(final String key, final String display, FeedItem event) {
    }

    default void onInfo(int errcode, String errtext) {
    }

    default void onRangeUpdated(long length, long journal, Object event) {
    }

    default void onResourceItemChanged(ResourceItem resourceItem) {
    }

    default void onMemberChanged(BoardUserProfile member) {
    }

    default void onFeedItemChanged(FeedItem feedItem) {
    }

    default void onPageItemChanged(PageItem pageItem) {
    }

    default void onObjectChanged(Object event) {
    }

    default void onNameChanged(String name) {
    }

    default void onReady() {
    }

    default void onTrace(int errcode, String errtext) {
    }

    default void onMemberUpdated(BoardUserProfile member) {
    }

    /**
     * Routes only to onFeedUpdated; onFeedItemChanged and onFeedChanged stay separate empty
     * callbacks.
     */
    default void onFeedItemUpdated(FeedItem feedItem) { onFeedUpdated(feedItem);
    }

    default void onPageItemUpdated(PageItem pageItem) {
    }

    default void onObjectAdded(Object feedItem) {
    }

    default void onNameAdded(String name) {
    }

    default void onFailure(int errcode, String errtext) {
    }

    default void onFeedItemFailed(FeedItem event) {
    }

    default void onPageFailed(PageAssets pageAssets) {
    }

    default void onObjectFailed(Object event) {
    }

    default void onFlagChanged(boolean looping) {
    }

    default void onStatus(int errcode, String errtext) {
    }

    default void onPageStatus(PageAssets pageAssets) {
    }

    default void onObjectStatus(Object event) {
    }

    default void onProgressError(int errcode, String errtext) {
    }

    default void onObjectProgress(Object event) {
    }

    default void onMessage(int errcode, String errtext) {
    }

    default void onAlert(int errcode, String errtext) {
    }

    default void onHint(int errcode, String errtext) {
    }

    default void onDetail(int errcode, String errtext) {
    }

    default void onExtra(int errcode, String errtext) {
    }

    default void onRefresh() {
    }

    default void onRestore() {
    }

    default void onPause() {
    }

    default void onResume() {
    }

    default void onStop() {
    }

    default void onClose() {
    }

    default void onReferencesUpdated() {
    }

    /**
     * BoardCache's load and page events reach the page screens under their names (onBoardLoadSuccess,
     * onBoardPage*, onBoardPropertiesUpdated) unless a listener takes them under these. A loaded
     * board's pages, in their order, are what a page screen shows.
     */
    default void onBoardLoaded(boolean fromCache) {
        // onBoardPageOrderUpdated runs before onBoardLoadSuccess, so an implementation of both
        // sees the order update first; fromCache is passed through as the hasRecovered argument.
        onBoardPageOrderUpdated();
        onBoardLoadSuccess(fromCache);
    }

    default void onLoadFailed() {
        // Calls the no-argument onBoardLoadFailed. The onLoadFailed(int, String) and
        // onBoardLoadFailed(Object) overloads are empty and connect to nothing, so a failure
        // reported with a code or an object reaches neither this method nor onBoardLoadFailed().
        onBoardLoadFailed();
    }

    default void onLoadComplete() {
    }

    default void onDataReset() {
        // Shares only the page-order step with onBoardLoaded; no load-success callback follows a
        // reset.
        onBoardPageOrderUpdated();
    }

    /** A page group that gets, loses or changes a page, or gets its first: the pages' screens take it as a page. */
    default void onGroupUpdated(BoardPageAssets arg0) {
        // BoardPageAssets is accepted where PageAssets is expected, so a group follows the page
        // chain from onGroupUpdated to onPageUpdated to onBoardPageUpdated.
        onPageUpdated(arg0);
    }

    default void onGroupAdded(BoardPageAssets arg0) {
        // A new group ends in onBoardPageCreated by way of onPageCreated, the same target
        // onPageAdded reaches directly.
        onPageCreated(arg0);
    }

    default void onPageCreated(PageAssets page) {
        onBoardPageCreated(page);
    }

    default void onGroupEmptied(BoardPageAssets arg0) {
        // An emptied group is reported as a deleted page, so it goes through onPageDeleted and the
        // double delivery described there.
        onPageDeleted(arg0);
    }

    /** A deleted page: the page screens take it under onBoardPageDeleted, BoardPresenter and the meets under onPageRemoved. */
    default void onPageDeleted(PageAssets page) {
        // Unless onPageRemoved is overridden, its default also calls onBoardPageDeleted. One
        // onPageDeleted call then delivers the same page to onBoardPageDeleted twice: first here,
        // then through onPageRemoved. An onPageRemoved override that doesn't call
        // onBoardPageDeleted cuts this to once.
        onBoardPageDeleted(page);
        onPageRemoved(page);
    }

    default void onPageUpdated(PageAssets page) {
        onBoardPageUpdated(page);
    }

    default void onCommentAdded(PageItem arg0) {
        // A new comment counts as an added page item. Comment removal and update (the next two
        // callbacks) forward nowhere, while onCommentDeleted forwards to onPageItemDeleted.
        onPageItemAdded(arg0);
    }

    default void onCommentRemoved(PageItem arg0) {
    }

    default void onCommentUpdated(PageItem page) {
    }

    default void onTodoAdded(ResourceItem item) {
        onResourceFileAdded(item);
    }

    default void onTodoRemoved(ResourceItem item) {
        onResourceFileDeleted(item);
    }

    default void onTodoUpdated(ResourceItem todo) {
        onResourceFileRenamed(todo);
    }

    default void onTodosChanged() {
        onResourcesSynced();
    }

    default void onRevisionChanged() {
    }

    default void onSessionUpdated() {
    }

    default void onFeedRemoved(FeedItem payload) {
    }

    default void onFeedProgress(FeedItem arg0, int arg1, int arg2) {
        // With int arguments this overload is chosen and forwards to onShareFileUploading;
        // onFeedProgress(item, 0.5) binds to the empty double overload instead, and then nothing
        // reaches onShareFileUploading.
        onShareFileUploading(arg0, arg1, arg2);
    }

    default void onFeedUpdated(FeedItem feedItem) {
    }

    /**
     * onConvertFinished and onConvertFailed each have a String and an Object overload, all four
     * empty; a bare null argument binds to the String one as the more specific type.
     */
    default void onConvertFinished(String arg0) {
    }

    default void onConvertFailed(String arg0) {
    }

    /**
     * onConvertProgress(3, 10, tag) binds to this int overload; with long arguments such as 3L the
     * long overload further down is chosen. Both are empty.
     */
    default void onConvertProgress(int current, int total, Object tag) {
    }

    default void onConvertFinished(Object arg0) {
    }

    default void onConvertFailed(Object arg0) {
    }

    default void onServerConvertProgress(long arg0, long arg1, Object arg2) {
    }

    default void onRecordingUploadProgress(long arg0, long arg1, Object arg2) {
    }

    default void onServerConvertDone(Object arg0) {
    }

    default void onRecordingUploadDone(Object arg0) {
    }

    default void onResourceUploaded(BoardResource boardResource) {
    }

    default void onBoardThumbnailUpdated() {
    }

    default void onUserUpdated(BoardUserProfile arg0) {
    }

    default void onBoardUpdated() {
    }

    default void onBoardUpdateFailed(int errorCode, String info) {
    }

    default void onPageCopied() {
        // Page copy success and the two-argument failure forward to the generic copy callbacks;
        // the onPageCopyFailed overload that also takes a PageAssets is empty.
        onCopyFinished();
    }

    default void onPageCopyFailed(int arg0, String arg1) {
        onCopyFailed(arg0, arg1);
    }

    default void onPageMoveFailed(int arg0, String arg1) {
        onMoveFailed(arg0, arg1);
    }

    default void onPageDeletedAfterMove() {
        // A finished move is reported by the deletion of the source pages, which reaches
        // onMoveFinished; a failed move goes to onMoveFailed through onPageMoveFailed.
        onMoveFinished();
    }

    default void onMembersInvited() {
        // Invite results map to the add-members callbacks; onAddMembersByEmailSuccess and
        // onAddMembersByEmailFailed are not reached from here.
        onAddMembersSuccess();
    }

    default void onMembersInviteFailed(int arg0, String arg1) {
        onAddMembersFailed(arg0, arg1);
    }

    /** A share link refused: the page screens, BoardPresenter and the binder's settings each take it under their name. */
    default void onViewTokenFailed(int arg0, String arg1) {
        // All three get the same code and message, in this order. onViewTokenReady also calls
        // onGetLinkSuccess, but a failure here does not reach onGetLinkFailed.
        onBoardRequestPublicViewUrlFailed(arg0, arg1);
        onArchiveFailed(arg0, arg1);
        onRequestFailed(arg0, arg1);
    }

    default void onRecordingViewTokenFailed(int arg0, String arg1) {
        // A failed recording link goes to onPublicLinkFailed alone, not to the three view-token
        // failure callbacks.
        onPublicLinkFailed(arg0, arg1);
    }

    default void onEmailViewTokenSent() {
    }

    default void onEmailViewTokenFailed(int arg0, String arg1) {
    }

    default void onInvitationTokenFailed(int arg0, String arg1) {
    }

    default void onUploadAccessTokenFailed(int arg0, String arg1) {
    }

    default void onDownloadUrlFailed(int arg0, String arg1) {
    }

    default void onSearchFailed(int arg0, String arg1, String arg2) {
    }

    default void onResourceCopied() {
        // Resource copy results go to onCopySucceeded and onForwardFailed, which are separate from
        // the page-copy targets onCopyFinished and onCopyFailed.
        onCopySucceeded();
    }

    default void onResourceCopyFailed(int arg0, String arg1) {
        onForwardFailed(arg0, arg1);
    }

    default void onTodoCreated() {
    }

    default void onTodoCreateFailed(int arg0, String arg1) {
    }

    default void onNoteViewUrlFailed(int arg0, String arg1, PageAssets arg2) {
    }

    default void onResourceViewUrlFailed(int arg0, String arg1, BoardResource arg2) {
    }

    default void onUploadAccessToken(String arg0) {
    }

    default void onRecordingViewUrl(String arg0) {
        // The URL string is passed unchanged to onRecordLinkReady.
        onRecordLinkReady(arg0);
    }

    default void onInvitationToken(String arg0) {
    }

    default void onNoteViewUrl(String arg0, PageAssets arg1) {
    }

    default void onDownloadUrl(String arg0) {
    }

    default void onResourceUpdated(BoardResource arg0, long arg1, long arg2) {
    }

    default void onResourceViewUrl(String arg0, String arg1, BoardResource arg2) {
    }

    default void onPagesDeleteFailed(int arg0, String arg1) {
    }

    /** A share link made: the page screens, BoardPresenter and the binder's settings each take it under their name. */
    default void onViewTokenReady(String arg0, String arg1) {
        // Both strings go unchanged to all four callbacks, in this order, so an implementation
        // that overrides several of them gets the same link several times.
        onBoardRequestPublicViewUrlSuccess(arg0, arg1);
        onArchiveSuccess(arg0, arg1);
        onRequestSucceeded(arg0, arg1);
        onGetLinkSuccess(arg0, arg1);
    }

    default void onPagesUpdated(Vector<PageAssets> arg0, String arg1) {
    }

    default void onConvertSucceeded(Object arg0) {
    }

    default void onRecordingUploaded(Object arg0) {
    }

    default void onRecordingUploadFailed(Object arg0) {
    }

    default void onCommentDeleted(PageItem page) {
        // Routes to onPageItemDeleted, which is separate from onPageItemRemoved.
        onPageItemDeleted(page);
    }

    default void dispatchFeedItem(FeedItem arg0) {
    }

    default void removePage(FeedItem arg0) {
    }

    default void onFeedItemDiscarded(FeedItem arg0) {
    }

    default void notifyCommentAdded(String arg0, String arg1, PageItem arg2) {
    }

    default void notifyCommentUpdated(int arg0, String arg1, PageItem arg2) {
    }

    default void notifyFeedItemUpdated(String arg0, String arg1, FeedItem arg2) {
    }

    default void notifyFeedItemChanged(int arg0, String arg1, FeedItem arg2) {
    }

    default void updateRange(FeedItem arg0, long arg1, long arg2) {
    }

    default void notifyFeedItemRefresh(FeedItem arg0) {
    }

    default void deleteFeedPage(FeedItem arg0) {
    }

    default void onFeedItemNotified(String arg0, String arg1, FeedItem arg2) {
    }

    default void onItemStarted(String flag, String payload, PageItem item) {
    }

    default void onLoadFailed(int code, String detail) {
    }

    default void onMemberLeft(BoardUserProfile payload) {
    }

    /** A deleted page as BoardPresenter relays it (PagesFragment): the page screens take it as deleted. */
    default void onPageRemoved(PageAssets page) {
        onBoardPageDeleted(page);
    }

    default void onSynced() {
    }

    default void onKey(String flag) {
    }

    default void onBoardEnded() {
    }

    default void onMemberList() {
    }

    default void onPagesLoaded(List<PageAssets> list, String s) {
    }

    default void onFeedRange(FeedItem payload, long start, long end) {
    }

    default void onMembersReady() {
    }

    default void onItemChanged(PageItem payload) {
    }

    default void onTodosCleared() {
    }

    default void onCancelled(Object flag) {
    }

    default void onFeedLoaded(FeedItem payload) {
    }

    default void onStopped() {
    }

    default void onAborted() {
    }

    default void onRefreshed() {
    }

    default void onRemovedObject(Object flag) {
    }

    default void onFeedAdded(FeedItem feed) {
    }

    default void onCancelledObject(Object flag) {
    }

    default void onChangedObject(Object flag) {
    }

    default void onFeedProgress(FeedItem feedItem, double progress) {
    }

    default void onItemRefreshed(PageItem item) {
    }

    default void onFeedStarted(String flag, String payload, FeedItem item) {
    }

    default void onToken(String flag) {
    }

    default void onUserAdded(String flag) {
    }

    default void onUserRemoved(int code, String detail) {
    }

    default void onFinished(int code, String detail) {
    }

    default void onFeedProgressInts(FeedItem item, int start, int end) {
    }

    default void onFeedFailed(int code, String detail, FeedItem item) {
    }

    default void onExpired(int code, String reason) {
    }

    default void onRangeAdded(long start, long end, Object item) {
    }

    default void onCleared() {
    }

    default void onDone() {
    }

    default void onFatal(int code, String detail) {
    }

    default void onSubtitleChanged() {
    }

    default void onStringChanged(String flag) {
    }

    default void onFailedWithItem(int code, String detail, PageItem item) {
    }

    default void onNotified(int code, String reason) {
    }

    default void onResourceFailed(int code, String reason, BoardResource resource) {
    }

    default void onPageChanged(PageAssets payload) {
    }

    default void onSaveFailed(int code, String detail) {
    }

    default void onFeedStoppedWithCode(int code, String reason, FeedItem item) {
    }

    default void onFeedChanged(FeedItem payload) {
    }

    default void onRefused(int code, String reason) {
    }

    default void onFeedStopped(String flag, String payload, FeedItem item) {
    }

    default void onTodoChanged(ResourceItem item) {
    }

    default void onResourceStarted(String flag, String payload, BoardResource resource) {
    }

    default void onListChanged() {
    }

    default void onMembersCleared() {
    }

    default void onItemRemoved(PageItem payload) {
    }

    default void onBoardStateChanged() {
    }

    default void onPageOrderUpdated() {
    }

    default void onMemberDeleted(BoardUserProfile bu) {
    }

    default void onSyncComplete() {
    }

    default void onSyncFailed(int errCode, String errMsg) {
    }

    default void onBoardRefreshed() {
    }

    default void onMemberRequestSuccess() {
    }

    default void onMemberRequestFailed(int errCode, String errMsg) {
    }

    default void onMemberApproveRequestSuccess() {
    }

    default void onMemberApproveRequestFailed(int errCode, String errMsg) {
    }

    default void onResourceList(List<PageAssets> pages, String state) {
    }

    default void onResourceListFailed(int errCode, String errMsg, String state) {
    }

    /**
     * Reached from onViewTokenReady as its last step, after the other three success callbacks.
     */
    default void onGetLinkSuccess(String boardLink, String extra) {
    }

    default void onGetLinkFailed(int errCode, String errMsg) {
    }

    default void onBoardLoadProgress(long completed, long total, Object data) {
    }

    default void onBoardLoadFailed(Object data) {
    }

    default void onBoardUpdated(Object data) {
    }

    default void onBoardSyncProgress(long completed, long total, Object data) {
    }

    default void onBoardSynced(Object data) {
    }

    default void onBoardSyncFailed(Object data) {
    }

    default void onEntryCreated(BoardResource entry) {
    }

    default void onEntryUpdated(BoardResource entry) {
    }

    default void onEntryDeleted(BoardResource entry) {
    }

    default void onFeedCreated(FeedItem feedItem) {
    }

    default void onFeedDeleted(FeedItem feedItem) {
    }

    default void onFeedDone(FeedItem feedItem) {
    }

    default void onFeedFailed(FeedItem feedItem) {
    }

    default void onFeedTransfer(FeedItem feedItem, long completed, long total) {
    }

    default void onEntryActionSuccess(String result, String extra, BoardResource entry) {
    }

    default void onEntryActionFailed(int errCode, String errMsg, BoardResource entry) {
    }

    default void onFeedUploadSuccess(String result, String extra, FeedItem feedItem) {
    }

    default void onFeedUploadFailed(int errCode, String errMsg, FeedItem feedItem) {
    }

    default void onFeedDownloadSuccess(String result, String extra, FeedItem feedItem) {
    }

    default void onFeedDownloadFailed(int errCode, String errMsg, FeedItem feedItem) {
    }

    default void onBoardDeleted() {
    }

    default void onBoardDeleteFailed(int errCode, String errMsg) {
    }

    default void onMemberRoleChanged(BoardUserProfile bu) {
    }

    default void onBoardLeft() {
    }

    default void onPageUploadProgress(PageAssets page, long completed, long total) {
    }

    default void onFeedStatusChanged(FeedItem feedItem, int oldStatus, int newStatus) {
    }

    default void onBoardReset() {
    }

    default void onBoardSyncBegin() {
    }

    default void onPagesReloaded() {
    }

    default void onMemberPermissionChanged(BoardUserProfile user) {
    }

    default void onMembersReloaded() {
    }

    default void onAddMembersSuccess() {
    }

    default void onAddMembersFailed(int errorCode, String info) {
    }

    default void onAddMembersByEmailSuccess() {
    }

    default void onAddMembersByEmailFailed(int errorCode, String info) {
    }

    default void onRemoveMemberSuccess() {
    }

    default void onRemoveMemberFailed(int errorCode, String info) {
    }

    default void onPagesLoadFailed(int i, String s, String s1) {
    }

    default void onArchiveSuccess(String s, String bp) {
    }

    default void onArchiveFailed(int errorCode, String info) {
    }

    default void onPrintProgress(long size, long total, Object obj) {
    }

    default void onPrintSuccess(Object obj) {
    }

    default void onPrintFailed(Object obj) {
    }

    default void onExportProgress(long size, long total, Object obj) {
    }

    default void onExportSuccess(Object obj) {
    }

    default void onExportFailed(Object obj) {
    }

    default void onPageItemSynced(PageItem page) {
    }

    default void onAttachmentUploadProgress(FeedItem feed, double progress) {
    }

    default void onAttachmentUploaded(FeedItem feed) {
    }

    default void onAttachmentSaved(FeedItem feed) {
    }

    default void onPageAudioPlaybackStarted(String s, String s1, PageItem page) {
    }

    default void onPageAudioPlaybackFailed(int i, String s1, PageItem page) {
    }

    default void onFeedAudioPlaybackStarted(String s, String s1, FeedItem feedItem) {
    }

    default void onFeedUploadProgress(FeedItem feedItem, long uploadSize, long totalSize) {
    }

    default void onFeedAudioPlaybackFailed(int code, String info, FeedItem feedItem) {
    }

    default void onFeedAudioPlaybackStopped(String s, String s1, FeedItem feedItem) {
    }

    default void onFeedAudioStopFailed(int i, String s1, FeedItem feedItem) {
    }

    default void onResourceConvertStarted(String s, String s1, BoardResource boardResource) {
    }

    default void onResourceConvertFailed(int i, String s, BoardResource boardResource) {
    }

    default void onBoardDeleteSuccess() {
    }

    default void onMemberStatusChanged(BoardUserProfile profile) {
    }

    default void onSessionReady() {
    }

    default void onPageDownloadProgress(PageAssets pageAssets, long downloadSize, long totalSize) {
    }

    default void onBoardLoadSuccess(boolean hasRecovered) {
    }

    /**
     * onLoadFailed() forwards here; a call onBoardLoadFailed(null) binds to the Object overload
     * above instead.
     */
    default void onBoardLoadFailed() {
    }

    default void onBoardUpToDate() {
    }

    default void onShareFileUploading(FeedItem feedItem, int uploadSize, int totalSize) {
    }

    default void onBoardCopyFailed(int i, String s) {
    }

    default void onBoardCopySuccess(String s) {
    }

    default void onPageCopyFailed(int i, String s, PageAssets pageAssets) {
    }

    default void onPageCopySuccess(String s, PageAssets pageAssets) {
    }

    default void onMeetInfoUpdated() {
    }

    default void onMeetRequestFailed(int i, String s) {
    }

    default void onMeetRequestSuccess(String s) {
    }

    default void onResourceUploading(BoardResource boardResource, long l, long l1) {
    }

    default void onResourceUploadFailed(BoardResource boardResource) {
    }

    default void onPageItemDeleted(PageItem pageItem) {
    }

    default void onResourceFileAdded(ResourceItem resourceItem) {
    }

    default void onResourceFileRenamed(ResourceItem resourceItem) {
    }

    default void onResourceFileDeleted(ResourceItem resourceItem) {
    }

    default void onSessionEnded() {
    }

    default void onSessionEndFailed(int i, String s) {
    }

    default void onResourcesSynced() {
    }

    default void onOwnerTransferred() {
    }

    default void onOwnerTransferFailed(int i, String s) {
    }

    default void onInviteSuccess(String s) {
    }

    default void onInviteFailed(int i, String s) {
    }

    default void onDownloadSuccess(Object o) {
    }

    default void onDownloadFailed(Object o) {
    }

    default void onDownloadProgress(long l, long l1, Object o) {
    }

    default void onShareSuccess(String s) {
    }

    default void onShareFailed(int i, String s) {
    }

    default void onNotice(int code, String reason, String detail) {
    }

    default void onItemAdded(PageItem payload) {
    }

    default void onPageFailed(int code, String detail, PageAssets item) {
    }

    /**
     * Reached by default only from onBoardChanged().
     */
    default void onBoardPropertiesUpdated() {
    }

    /**
     * Reached from onPageAdded and onPageCreated, and through onPageCreated from onGroupAdded.
     */
    default void onBoardPageCreated(PageAssets pageAssets) {
    }

    default void onBoardPageUpdated(PageAssets pageAssets) {
    }

    /**
     * Reached from onPageDeleted, onPageRemoved and onGroupEmptied; see onPageDeleted for how one
     * deletion can arrive twice.
     */
    default void onBoardPageDeleted(PageAssets pageAssets) {
    }

    /**
     * Reached by default from both onBoardLoaded and onDataReset; onPageOrderUpdated is a separate
     * empty callback.
     */
    default void onBoardPageOrderUpdated() {
    }

    default void onPresenceAdded(AppPresence appPresence) {
    }

    default void onPresenceUpdated(AppPresence appPresence) {
    }

    default void onPresenceRemoved(AppPresence appPresence) {
    }

    default void onBoardRequestSuccess() {
    }

    default void onBoardRequestFailed(int code, String message) {
    }

    default void onBoardRequestCompleted() {
    }

    default void onRequestFailed(int code, String message) {
    }

    default void onBoardCopySuccess() {
    }

    default void onPagesExported(List<PageAssets> pageAssetses, String fileName) {
    }

    default void onWebsiteRequestFailed(int code, String message, String websiteUrl) {
    }

    default void onBoardRequestPublicViewUrlSuccess(String publicViewUrl, String titleMsg) {
    }

    default void onBoardRequestPublicViewUrlFailed(int code, String message) {
    }

    default void onUploadProgress(long beginOffset, long addedChars, Object source) {
    }

    default void onUploadSuccess(Object source) {
    }

    default void onUploadFailed(Object source) {
    }

    default void onCommentCreated(PageItem page) {
    }

    default void onFeedDownloaded(FeedItem desc) {
    }

    default void onFeedUploaded(FeedItem desc) {
    }

    default void onCommentRequestSuccess(String context, String message, PageItem page) {
    }

    default void onCommentRequestFailed(int code, String message, PageItem page) {
    }

    default void onFeedRequestSuccess(String context, String message, FeedItem feed) {
    }

    default void onFeedTransferProgress(FeedItem feed, long ts, long offset) {
    }

    default void onFeedRequestFailed(int code, String message, FeedItem feed) {
    }

    default void onBoardLeaveFailed(int code, String message) {
    }

    default void onPresenceChanged(AppPresence presence) {
    }

    default void onBoardRenamed() {
    }

    default void onBoardRenameFailed(int code, String message) {
    }

    default void onRequestMessage(String message) {
    }

    default void onPageRequestFailed(int code, String message, PageAssets page) {
    }

    default void onPageRequestSuccess(String format, PageAssets page) {
    }

    default void onMembersUpdated() {
    }

    default void onMembersUpdateFailed(int code, String message) {
    }

    default void onMemberMessage(String message) {
    }

    default void onCommentChanged(PageItem source) {
    }

    default void onTodoCreated(ResourceItem todo) {
    }

    default void onTodoDeleted(ResourceItem todo) {
    }

    default void onResourceRequestSuccess(String additionalId, String topic, BoardResource file) {
    }

    default void onResourceRequestFailed(int code, String message, BoardResource file) {
    }

    default void onResourceCreated(BoardResource file) {
    }

    default void onResourceDeleted(BoardResource file) {
    }

    default void onFolderCreated() {
    }

    default void onFolderCreateFailed(int code, String message) {
    }

    default void onFolderDeleted() {
    }

    default void onFolderDeleteFailed(int code, String message) {
    }

    default void onFolderRenamed(String message) {
    }

    default void onFolderRenameFailed(int code, String message) {
    }

    default void onSyncSuccess(Object source) {
    }

    default void onSyncFailed(Object source) {
    }

    default void onSyncProgress(long beginOffset, long addedChars, Object source) {
    }

    default void onEmailSent(String s) {
    }

    default void onEmailFailed(int i, String s) {
    }

    default void onCommentsLoaded() {
    }

    default void onSuccess() {
    }

    default void onSnapshotReady(boolean suc) {
    }

    default void onFailed() {
    }

    default void onDismiss() {
    }

    default void onPageSelected(PageAssets page) {
    }

    default void onCopyFinished() {
    }

    default void onCopyFailed(int code, String msg) {
    }

    default void onMoveFinished() {
    }

    default void onMoveFailed(int code, String msg) {
    }

    default void onCopyBoardFinished() {
    }

    default void onCopyBoardFailed(int code, String msg) {
    }

    default void onSyncStateChanged(boolean isInSync) {
    }

    default void onRecordLinkReady(String url) {
    }

    default void onPublicLinkFailed(int errorCode, String errorMsg) {
    }

    default void onCopySucceeded() {
    }

    default void onForwardFailed(int errorCode, String errorMsg) {
    }

    default void onRequestSucceeded(String first, String second) {
    }

    default void onNameUpdateFailed(int errorCode, String errorMsg) {
    }

    default void onNameUpdated(String name) {
    }

    default void onItemAdded(String itemId) {
    }

    default void onItemUpdated(String itemId) {
    }

    default void onItemDeleted(String itemId) {
    }

    default void onFileAdded(FeedItem form) {
    }

    default void onFileRemoved(FeedItem form) {
    }

    default void onEntryReceived(String senderid, BoardResource mt) {
    }

    default void onFileReceived(String sender, String form, FeedItem eform) {
    }

    default void onEntryFailed(int error, String title, BoardResource item) {
    }

    default void onRequestFinished() {
    }

    default void onFileFailed(int errorCode, String errorMsg, FeedItem item) {
    }

    default void onItemDeleteFailed(int error, String title) {
    }

    default void onElementsLoadFailed(int error, String title) {
    }

    default void onMembersLoadFailed(int error, String title) {
    }

    default void onMembersLoaded() {
    }

    default void onItemUpdateFailed(int error, String title) {
    }

    default void onBoardChanged(BoardItem change) {
    }

    default void onEntriesClearFailed(int error, String title) {
    }

    default void onObjectRemoved(Object fid) {
    }

    default void onObjectMoved(long id, long orderId, Object fid) {
    }

    default void onEntriesCleared() {
    }

    default void onElementsLoaded() {
    }

    default void onElementAdded(PageAssets f) {
    }

    default void onElementUpdated(PageAssets f) {
    }

    default void onElementDeleted(PageAssets f) {
    }

    // Meet page screens (livemeet/AbsLiveSharingFragment) handle these from the meet model's board
    // events 775-786 (board/MeetUiModel).
    default void onPageCopySuccess() {
    }

    default void onPagesEmpty() {
    }

    default void onConvertUploadComplete3(Object tag) {
    }

    default void onConvertUploadFailed3(Object tag) {
    }

    default void onConvertProgress(long completedPages, long totalPages, Object tag) {
    }

    default void onConvertSuccess3(Object tag) {
    }

    default void onConvertFailed3(Object tag) {
    }
}
