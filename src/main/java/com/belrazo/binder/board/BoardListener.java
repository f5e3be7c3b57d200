package com.belrazo.binder.board;

import java.util.List;

/**
 * Listener for board callbacks.
 */
public interface BoardListener {
    /**
     * onLoadStart and onLoadEnd come in pairs around a board load.
     */
    void onLoadStart();

    void onLoadEnd();

    /**
     * onSyncStart and onSyncEnd come in pairs around a sync.
     */
    void onSyncStart();

    void onSyncEnd();

    void onBoardChanged();

    void onBoardClosed();

    void onPublicLinkChanged();

    /**
     * Reports an error code with its text.
     */
    void onError(int errcode, String errtext);

    void onResourceError(final int errcode, final String errtext, BoardResource resource);

    void onFeedItemError(final int errcode, final String errtext, FeedItem note);

    void onPageItemError(final int errcode, final String errtext, PageItem pageItem);

    void onPageError(final int errcode, final String errtext, PageAssets pageAssets);

    void onNamedError(final int errcode, final String errtext, final String key);

    /**
     * The values passed are a length and a journal position for the affected event.
     */
    void onRangeChanged(long length, long journal, Object event);

    void onResourceAdded(BoardResource resourceItem);

    void onResourceProgress(BoardResource resource, long bytes, long total);

    void onItemAdded(ResourceItem resourceItem);

    void onMemberAdded(BoardUserProfile member);

    void onFeedItemAdded(FeedItem feedItem);

    /**
     * The progress value is passed as a double.
     */
    void onFeedItemUploading(FeedItem feedItem, double progress);

    /**
     * Byte counts are given as ints here, while the other progress callbacks use longs.
     */
    void onFeedItemProgress(FeedItem feedItem, int bytes, int total);

    void onFeedItemRange(FeedItem feedItem, long limit, long remaining);

    void onPageItemAdded(PageItem pageItem);

    void onPageAdded(PageAssets pageAssets);

    void onPageProgress(PageAssets pageAssets, long bytes, long total);

    void onNotice(String text);

    void onPageNamed(String key, PageAssets pageAssets);

    void onPairChanged(String pair, String value);

    void onResourceNamed(final String keyString, final String display, BoardResource event);

    void onFeedItemNamed(final String keyString, final String text, FeedItem event);

    void onPageItemNamed(final String keyString, final String taking, PageItem item);

    void onPagesChanged(List<PageAssets> locator, String reusable);

    void onWarning(int errcode, String errtext);

    void onFeedItemWarning(int errcode, String errtext, FeedItem event);

    void onRangeRemoved(long length, long journal, Object event);

    void onResourceRemoved(BoardResource resourceItem);

    void onResourceItemRemoved(ResourceItem resourceItem);

    void onMemberRemoved(BoardUserProfile member);

    void onFeedItemRemoved(FeedItem feedItem);

    void onPageItemRemoved(PageItem pageItem);

    void onPageRangeUpdated(PageAssets pageAssets, long bytes, long total);

    void onObjectUpdated(Object event);

    void onNameRemoved(String name);

    void onNamedFeedItemRemoved(final String key, final String display, FeedItem event);

    void onInfo(int errcode, String errtext);

    void onRangeUpdated(long length, long journal, Object event);

    void onResourceItemChanged(ResourceItem resourceItem);

    void onMemberChanged(BoardUserProfile member);

    void onFeedItemChanged(FeedItem feedItem);

    void onPageItemChanged(PageItem pageItem);

    void onObjectChanged(Object event);

    void onNameChanged(String name);

    void onReady();

    void onTrace(int errcode, String errtext);

    void onMemberUpdated(BoardUserProfile member);

    void onFeedItemUpdated(FeedItem feedItem);

    void onPageItemUpdated(PageItem pageItem);

    void onObjectAdded(Object feedItem);

    void onNameAdded(String name);

    void onFailure(int errcode, String errtext);

    void onFeedItemFailed(FeedItem event);

    void onPageFailed(PageAssets pageAssets);

    void onObjectFailed(Object event);

    void onFlagChanged(boolean looping);

    void onStatus(int errcode, String errtext);

    void onPageStatus(PageAssets pageAssets);

    void onObjectStatus(Object event);

    void onProgressError(int errcode, String errtext);

    void onObjectProgress(Object event);

    void onMessage(int errcode, String errtext);

    void onAlert(int errcode, String errtext);

    void onHint(int errcode, String errtext);

    void onDetail(int errcode, String errtext);

    void onExtra(int errcode, String errtext);

    void onRefresh();

    void onRestore();

    void onPause();

    void onResume();

    void onStop();

    void onClose();

}
