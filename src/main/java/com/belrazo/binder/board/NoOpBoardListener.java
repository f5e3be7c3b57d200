/*
 * Implements BoardListener with empty bodies for a subset of its callbacks. Most overrides replace
 * defaults that are already empty and change nothing. Six replace forwarding defaults, so in this
 * class those events stop at the override instead of reaching the callbacks the interface would
 * call. Callbacks not overridden here, such as onBoardLoaded or onPageDeleted, keep their
 * interface defaults, forwarding included.
 */
package com.belrazo.binder.board;

import java.util.List;

/**
 * Default no-op implementation of <code>BoardListener</code>.
 */
public class NoOpBoardListener implements BoardListener {
    public NoOpBoardListener() {
        // no-op
    }

    @Override
    public void onLoadStart() {
        // no-op
    }

    @Override
    public void onLoadEnd() {
        // no-op
    }

    @Override
    public void onSyncStart() {
        // no-op
    }

    @Override
    public void onSyncEnd() {
        // no-op
    }

    /**
     * The interface default forwards to onBoardPropertiesUpdated; this empty override stops that,
     * so a subclass that overrides only onBoardPropertiesUpdated is not told when onBoardChanged()
     * fires.
     */
    @Override
    public void onBoardChanged() {
        // no-op
    }

    @Override
    public void onBoardClosed() {
        // no-op
    }

    @Override
    public void onPublicLinkChanged() {
        // no-op
    }

    /**
     * This and the other error, warning and status style callbacks here match empty interface
     * defaults, so they behave as the defaults would.
     */
    @Override
    public void onError(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onMessage(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onAlert(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onHint(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onDetail(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onTrace(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onExtra(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onInfo(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onWarning(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onStatus(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onFailure(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onProgressError(int errcode, String errtext) {
        // no-op
    }

    @Override
    public void onResourceError(int errcode, String errtext, BoardResource resource) {
        // no-op
    }

    @Override
    public void onFeedItemError(int errcode, String errtext, FeedItem note) {
        // no-op
    }

    @Override
    public void onPageItemError(int errcode, String errtext, PageItem pageItem) {
        // no-op
    }

    @Override
    public void onFeedItemWarning(int errcode, String errtext, FeedItem event) {
        // no-op
    }

    @Override
    public void onPageError(int errcode, String errtext, PageAssets pageAssets) {
        // no-op
    }

    @Override
    public void onNamedError(int errcode, String errtext, String key) {
        // no-op
    }

    @Override
    public void onResourceAdded(BoardResource resourceItem) {
        // no-op
    }

    @Override
    public void onResourceRemoved(BoardResource resourceItem) {
        // no-op
    }

    @Override
    public void onResourceItemRemoved(ResourceItem resourceItem) {
        // no-op
    }

    @Override
    public void onItemAdded(ResourceItem resourceItem) {
        // no-op
    }

    @Override
    public void onMemberAdded(BoardUserProfile member) {
        // no-op
    }

    /**
     * Replaces the default that calls onFeedAdded, so a subclass that overrides only onFeedAdded
     * gets no feed additions through this callback.
     */
    @Override
    public void onFeedItemAdded(FeedItem feedItem) {
        // no-op
    }

    /**
     * Cuts the default route to onFeedDeleted; a subclass that needs deletions must override this
     * method.
     */
    @Override
    public void onFeedItemRemoved(FeedItem feedItem) {
        // no-op
    }

    @Override
    public void onPageItemAdded(PageItem pageItem) {
        // no-op
    }

    @Override
    public void onPageItemRemoved(PageItem pageItem) {
        // no-op
    }

    /**
     * Cuts the default route to onBoardPageCreated for pages added this way. onPageCreated and
     * onGroupAdded are not overridden, so they still reach onBoardPageCreated.
     */
    @Override
    public void onPageAdded(PageAssets pageAssets) {
        // no-op
    }

    @Override
    public void onPagesChanged(List<PageAssets> locator, String reusable) {
        // no-op
    }

    /**
     * Upload progress no longer reaches onAttachmentUploadProgress; the double value is dropped
     * here.
     */
    @Override
    public void onFeedItemUploading(FeedItem feedItem, double progress) {
        // no-op
    }

    @Override
    public void onFeedItemProgress(FeedItem feedItem, int m_bytes, int m_total) {
        // no-op
    }

    @Override
    public void onFeedItemRange(FeedItem feedItem, long limit, long remaining) {
        // no-op
    }

    @Override
    public void onPageProgress(PageAssets pagePath, long received, long expected) {
        // no-op
    }

    @Override
    public void onResourceProgress(BoardResource p, long m_bytes, long m_total) {
        // no-op
    }

    @Override
    public void onResourceNamed(String uid, String resourceName, BoardResource resource) {
        // no-op
    }

    @Override
    public void onFeedItemNamed(String uid, String feedName, FeedItem feedItem) {
        // no-op
    }

    @Override
    public void onPageItemNamed(String uid, String pageName, PageItem pageItem) {
        // no-op
    }

    @Override
    public void onPageNamed(String uid, PageAssets pageImpl) {
        // no-op
    }

    @Override
    public void onNameChanged(String key) {
        // no-op
    }

    @Override
    public void onResourceItemChanged(ResourceItem resourceItem) {
        // no-op
    }

    @Override
    public void onMemberChanged(BoardUserProfile member) {
        // no-op
    }

    @Override
    public void onFeedItemChanged(FeedItem feedItem) {
        // no-op
    }

    @Override
    public void onPageItemChanged(PageItem pageItem) {
        // no-op
    }

    @Override
    public void onNotice(String message) {
        // no-op
    }

    @Override
    public void onPairChanged(String key, String value) {
        // no-op
    }

    @Override
    public void onRangeChanged(long length, long journal, Object event) {
        // no-op
    }

    @Override
    public void onRangeRemoved(long length, long journal, Object event) {
        // no-op
    }

    @Override
    public void onObjectFailed(Object object) {
        // no-op

    }

    @Override
    public void onObjectAdded(Object object) {
        // no-op

    }

    @Override
    public void onObjectUpdated(Object object) {
        // no-op

    }

    @Override
    public void onObjectChanged(Object object) {
        // no-op

    }

    @Override
    public void onObjectStatus(Object object) {
        // no-op

    }

    @Override
    public void onObjectProgress(Object object) {
        // no-op

    }

    @Override
    public void onRestore() {
        // no-op

    }

    @Override
    public void onResume() {
        // no-op

    }

    @Override
    public void onPause() {
        // no-op

    }

    @Override
    public void onStop() {
        // no-op

    }

    @Override
    public void onReady() {
        // no-op

    }

    @Override
    public void onRefresh() {
        // no-op

    }

    @Override
    public void onMemberRemoved(BoardUserProfile member) {
        // no-op

    }

    @Override
    public void onClose() {
        // no-op

    }

    @Override
    public void onNameAdded(String key) {
        // no-op

    }

    @Override
    public void onFlagChanged(boolean sharable) {
        // no-op

    }

    /**
     * Cuts the default call to onFeedUpdated, the only route to it in the interface.
     */
    @Override
    public void onFeedItemUpdated(FeedItem feedItem) {
        // no-op

    }

    @Override
    public void onFeedItemFailed(FeedItem event) {
        // no-op

    }

    @Override
    public void onPageItemUpdated(PageItem pageItem) {
        // no-op

    }

    @Override
    public void onPageStatus(PageAssets pageAssets) {
        // no-op

    }

    @Override
    public void onPageFailed(PageAssets pageAssets) {
        // no-op

    }

    @Override
    public void onNameRemoved(String key) {
        // no-op

    }

    @Override
    public void onPageRangeUpdated(PageAssets pageAssets, long length, long journal) {
        // no-op

    }

    @Override
    public void onRangeUpdated(long length, long journal, Object event) {
        // no-op

    }

    @Override
    public void onNamedFeedItemRemoved(String key, String display, FeedItem event) {
        // no-op

    }

    @Override
    public void onMemberUpdated(BoardUserProfile member) {
        // no-op

    }
}
