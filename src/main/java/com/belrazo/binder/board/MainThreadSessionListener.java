/*
 * Wraps a BoardListener and delivers each of its many callbacks later, from tasks posted to the
 * MainThreadPoster singleton rather than by direct calls. Two patterns coexist. Most callbacks
 * above the private post helper build a dedicated Runnable holding this wrapper and the event's
 * arguments; most of them skip posting when no listener is set, and the shown Dispatch tasks read
 * the listener again when they run. The callbacks from onBoardChanged down go through post
 * instead, which queues a lambda every time and checks the listener only when that lambda runs.
 * The protected listener field is the only state the wrapper shares with these tasks.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

import java.util.List;
import java.util.Vector;

/**
 * Re-posts board callbacks to the wrapped listener through the main thread poster.
 */
public class MainThreadSessionListener implements BoardListener {

    /**
     * Protected access in Java also includes package access, so the shown Dispatch tasks in this
     * package read this field directly when they execute. A null value suppresses delivery.
     */
    protected BoardListener listener = null;

    /**
     * The listener may be null here. In that case most of the dedicated-task callbacks queue
     * nothing until setListener supplies a listener.
     */
    public MainThreadSessionListener(BoardListener cb) {
        listener = cb;
    }

    /**
     * The change also applies to tasks already queued, since the shown tasks and the post helper
     * read this field only when they run. Passing null makes those tasks drop their calls.
     */
    public void setListener(BoardListener cb) {
        listener = cb;
    }

    /**
     * The listener is checked at call time, then a DispatchSessionS is posted, which checks it
     * again and calls onReady. An event raised while no listener is set is lost, not held for a
     * later listener.
     */
    @Override
    public void onReady() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new DispatchSessionS(this));
    }

    /**
     * Follows the same pattern as onReady: the PageAssets payload and this wrapper go to a
     * NotifyItem task.
     */
    @Override
    public void onPageAdded(PageAssets payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyItem(this, payload));
    }

    @Override
    public void onPageRemoved(PageAssets payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyItemRemoved(this, payload));
    }

    @Override
    public void onPageChanged(PageAssets payload) {
        MainThreadPoster.getInstance().post(new NotifyItemChanged(this, payload));
    }

    /**
     * The member callbacks from here through onMembersCleared share one pattern. Each checks the
     * listener, then posts a task type named for that event, built from this wrapper and the
     * BoardUserProfile where there is one.
     */
    @Override
    public void onMembersReady() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyReloaded(this));
    }

    @Override
    public void onMemberAdded(BoardUserProfile member) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new PageRefCallRunnable(this, member));
    }

    @Override
    public void onMemberRemoved(BoardUserProfile member) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new PageRefBCallRunnable(this, member));
    }

    @Override
    public void onMemberChanged(BoardUserProfile member) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new PageRefCCallRunnable(this, member));
    }

    @Override
    public void onMembersCleared() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new UCallRunnable(this));
    }

    /**
     * Posts a DispatchSessionCode that stores the int code and the reason at call time and passes
     * both unchanged to the listener's onError. A null reason arrives as null.
     */
    @Override
    public void onError(int code, String reason) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new DispatchSessionCode(this, code, reason));
    }

    /**
     * Posts a DispatchSessionC, which calls the listener's onDone with no arguments when it runs.
     */
    @Override
    public void onDone() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new DispatchSessionC(this));
    }

    /**
     * The int code and the detail string go to a NotifyCodeText task, following the same
     * check-then-post pattern.
     */
    @Override
    public void onWarning(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeText(this, code, detail));
    }

    @Override
    public void onAborted() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyStopped(this));
    }

    @Override
    public void onFatal(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyDetachedCodeText(this, code, detail));
    }

    @Override
    public void onStopped() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyFinished(this));
    }

    @Override
    public void onRefused(int code, String reason) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyErrorCodeText(this, code, reason));
    }

    /**
     * The List itself, not a copy, is passed along with nextKey to the NotifyListText task posted
     * here.
     */
    @Override
    public void onPagesLoaded(List<PageAssets> payload, String nextKey) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyListText(this, payload, nextKey));
    }

    @Override
    public void onNotice(int code, String reason, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeTextExtra(this, code, reason, detail));
    }

    @Override
    public void onPairChanged(String flag, String payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyTextPair(this, flag, payload));
    }

    @Override
    public void onExpired(int code, String reason) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyWarning(this, code, reason));
    }

    /**
     * Takes the same parameter list as onRangeChanged below, a long pair and an Object, but posts
     * a different task type, NotifyRangeData.
     */
    @Override
    public void onRangeUpdated(long payload, long total, Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyRangeData(this, payload, total, flag));
    }

    @Override
    public void onCancelled(Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyData(this, flag));
    }

    @Override
    public void onChangedObject(Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyChanged(this, flag));
    }

    @Override
    public void onRangeChanged(long payload, long total, Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyRangeUpdated(this, payload, total, flag));
    }

    @Override
    public void onRemovedObject(Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyRemoved(this, flag));
    }

    @Override
    public void onCancelledObject(Object flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCancelled(this, flag));
    }

    /**
     * The PageItem callbacks here each post their own task type, built from this wrapper and the
     * item.
     */
    @Override
    public void onItemAdded(PageItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyPageAdded(this, payload));
    }

    @Override
    public void onItemRemoved(PageItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyPageUpdated(this, payload));
    }

    @Override
    public void onItemChanged(PageItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyPageDeleted(this, payload));
    }

    /**
     * The FeedItem callbacks from here through onFeedRange each wrap the item in a task of their
     * own, together with any progress or range values.
     */
    @Override
    public void onFeedAdded(FeedItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberAdded(this, payload));
    }

    @Override
    public void onFeedRemoved(FeedItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberUpdated(this, payload));
    }

    @Override
    public void onFeedChanged(FeedItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberRemoved(this, payload));
    }

    /**
     * The double total is copied into the task when it is built. For example, 0.75 stays 0.75 even
     * if the source reports another value before the task runs.
     */
    @Override
    public void onFeedProgress(FeedItem payload, double total) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberProgress(this, payload, total));
    }

    @Override
    public void onFeedUpdated(FeedItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberJoined(this, payload));
    }

    @Override
    public void onFeedLoaded(FeedItem payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberLeft(this, payload));
    }

    /**
     * The start and end values are longs here. The onFeedProgressInts callback further down
     * carries the same kind of pair as ints.
     */
    @Override
    public void onFeedRange(FeedItem payload, long start, long end) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyMemberRange(this, payload, start, end));
    }

    /**
     * The two strings and the PageItem are passed in call order to a NotifyNamedPage task.
     */
    @Override
    public void onItemStarted(String flag, String payload, PageItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyNamedPage(this, flag, payload, item));
    }

    @Override
    public void onFailedWithItem(int code, String detail, PageItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeNamedPage(this, code, detail, item));
    }

    @Override
    public void onFeedStarted(String flag, String payload, FeedItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyNamedMember(this, flag, payload, item));
    }

    @Override
    public void onFeedFailed(int code, String detail, FeedItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeMember(this, code, detail, item));
    }

    @Override
    public void onFeedStopped(String flag, String payload, FeedItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyNamedMemberChanged(this, flag, payload, item));
    }

    @Override
    public void onFeedStoppedWithCode(int code, String reason, FeedItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeMemberChanged(this, code, reason, item));
    }

    /**
     * The resource callbacks take a BoardResource in place of a FeedItem but otherwise follow the
     * same flag-or-code, text, item pattern as the feed callbacks above.
     */
    @Override
    public void onResourceStarted(String flag, String payload, BoardResource resource) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyNamedContact(this, flag, payload, resource));
    }

    @Override
    public void onResourceFailed(int code, String reason, BoardResource resource) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeContact(this, code, reason, resource));
    }

    @Override
    public void onSynced() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyRefreshed(this));
    }

    @Override
    public void onNotified(int code, String reason) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCodeTextChanged(this, code, reason));
    }

    @Override
    public void onMemberLeft(BoardUserProfile payload) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyBoardRemoved(this, payload));
    }

    /**
     * Events with no arguments, such as this one, post a task built only from this wrapper.
     */
    @Override
    public void onBoardEnded() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyCleared(this));
    }

    @Override
    public void onPageProgress(PageAssets item, long start, long end) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyItemRangeAdded(this, item, start, end));
    }

    @Override
    public void onPageRangeUpdated(PageAssets item, long start, long end) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyItemRangeUpdated(this, item, start, end));
    }

    /**
     * The boolean is passed by value, so the task keeps the flag as it was at call time.
     */
    @Override
    public void onFlagChanged(boolean flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new NotifyFlagChanged(this, flag));
    }

    @Override
    public void onCleared() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new BCallRunnable(this));
    }

    @Override
    public void onSubtitleChanged() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new ECallRunnable(this));
    }

    /**
     * Takes int start and end values and posts a RangeCallRunnable. The onFeedProgress(FeedItem,
     * int, int) overload near the end takes the same types but goes through post.
     */
    @Override
    public void onFeedProgressInts(FeedItem item, int start, int end) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new RangeCallRunnable(this, item, start, end));
    }

    @Override
    public void onInfo(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new IntStringGRunnable(this, code, detail));
    }

    @Override
    public void onToken(String flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new StringACallRunnable(this, flag));
    }

    @Override
    public void onPageFailed(int code, String detail, PageAssets item) {
        MainThreadPoster.getInstance().post(new IntStringXRunnable(this, code, detail, item));
    }

    @Override
    public void onPageNamed(String flag, PageAssets item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new StringXRunnable(this, flag, item));
    }

    @Override
    public void onRefreshed() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new CCallRunnable(this));
    }

    @Override
    public void onStatus(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new IntStringHRunnable(this, code, detail));
    }

    @Override
    public void onKey(String flag) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new StringBRunnable(this, flag));
    }

    /**
     * The long start and end values are passed with the BoardResource to a TimedItemRangeRunnable.
     */
    @Override
    public void onResourceProgress(BoardResource item, long start, long end) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new TimedItemRangeRunnable(this, item, start, end));
    }

    @Override
    public void onResourceAdded(BoardResource item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new TimedItemCallRunnable(this, item));
    }

    @Override
    public void onResourceRemoved(BoardResource item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new TimedItemBCallRunnable(this, item));
    }

    @Override
    public void onItemRefreshed(PageItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new ItemDCallRunnable(this, item));
    }

    /**
     * The ResourceItem callbacks from here through onTodosCleared each post their own task type
     * after checking the listener.
     */
    @Override
    public void onTodoAdded(ResourceItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new ItemRefACallRunnable(this, item));
    }

    @Override
    public void onTodoRemoved(ResourceItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new ItemRefBCallRunnable(this, item));
    }

    @Override
    public void onTodoChanged(ResourceItem item) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new ItemRefCCallRunnable(this, item));
    }

    @Override
    public void onTodosCleared() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new DCallRunnable(this));
    }

    /**
     * The int code and detail go to an IntStringICallRunnable; the other int-and-string callbacks
     * nearby post their own lettered task types.
     */
    @Override
    public void onFinished(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new IntStringICallRunnable(this, code, detail));
    }

    @Override
    public void onMemberList() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new HCallRunnable(this));
    }

    @Override
    public void onListChanged() {
        if (listener != null)
            MainThreadPoster.getInstance().post(new LCallRunnable(this));
    }

    @Override
    public void onSaveFailed(int code, String detail) {
        if (listener != null)
            MainThreadPoster.getInstance().post(new IntStringJCallRunnable(this, code, detail));
    }

    @Override
    public void onUserAdded(String flag) {
        MainThreadPoster.getInstance().post(new StringCCallRunnable(this, flag));
    }

    @Override
    public void onUserRemoved(int code, String detail) {
        MainThreadPoster.getInstance().post(new IntStringKCallRunnable(this, code, detail));
    }

    @Override
    public void onObjectChanged(Object item) {
        MainThreadPoster.getInstance().post(new ObjectFCallRunnable(this, item));
    }

    @Override
    public void onObjectUpdated(Object item) {
        MainThreadPoster.getInstance().post(new ObjectGCallRunnable(this, item));
    }

    @Override
    public void onRangeAdded(long start, long end, Object item) {
        MainThreadPoster.getInstance().post(new TimedRangePayloadRunnable(this, start, end, item));
    }

    @Override
    public void onStringChanged(String flag) {
        MainThreadPoster.getInstance().post(new StringDCallRunnable(this, flag));
    }

    /**
     * This overload is distinct from the no-argument onLoadFailed further down, which goes through
     * post. Java chooses between them by argument list.
     */
    @Override
    public void onLoadFailed(int code, String detail) {
        MainThreadPoster.getInstance().post(new IntStringLCallRunnable(this, code, detail));
    }

    /**
     * The rest of the callbacks BoardCache makes, each handed on under its own name on the main
     * thread to whichever listener is set when it runs.
     */
    private void post(final java.util.function.Consumer<BoardListener> call) {
        // The listener is read once into a local, so the null check and the call use the same
        // reference even if setListener runs in between. No check is made when the event is
        // queued.
        MainThreadPoster.getInstance().post(() -> { BoardListener l = listener; if (l != null) call.accept(l); });
    }

    /**
     * Each one-liner below captures its arguments in a lambda. Primitives are captured as values
     * and objects as references, so the listener gets those objects as they stand when the task
     * runs.
     */
    @Override public void onBoardChanged() { post(l -> l.onBoardChanged()); }
    @Override public void onBoardChanged(final BoardItem a0) { post(l -> l.onBoardChanged(a0)); }
    /**
     * The boolean is captured as a value, so true at call time is delivered as true.
     */
    @Override public void onBoardLoaded(final boolean a0) { post(l -> l.onBoardLoaded(a0)); }
    @Override public void onBoardThumbnailUpdated() { post(l -> l.onBoardThumbnailUpdated()); }
    /**
     * The int code and the string are forwarded in the same order to onBoardUpdateFailed on the
     * listener.
     */
    @Override public void onBoardUpdateFailed(final int a0, final String a1) { post(l -> l.onBoardUpdateFailed(a0, a1)); }
    @Override public void onBoardUpdated() { post(l -> l.onBoardUpdated()); }
    @Override public void onBoardUpdated(final Object a0) { post(l -> l.onBoardUpdated(a0)); }
    @Override public void onCommentAdded(final PageItem a0) { post(l -> l.onCommentAdded(a0)); }
    @Override public void onCommentDeleted(final PageItem a0) { post(l -> l.onCommentDeleted(a0)); }
    @Override public void onCommentRemoved(final PageItem a0) { post(l -> l.onCommentRemoved(a0)); }
    @Override public void onCommentUpdated(final PageItem a0) { post(l -> l.onCommentUpdated(a0)); }
    @Override public void onConvertFailed(final String a0) { post(l -> l.onConvertFailed(a0)); }
    /**
     * The caller's static argument type decides which onConvertFailed overload is chosen at
     * compile time. A String held in an Object variable therefore reaches this Object version, not
     * the String one above.
     */
    @Override public void onConvertFailed(final Object a0) { post(l -> l.onConvertFailed(a0)); }
    @Override public void onConvertFinished(final String a0) { post(l -> l.onConvertFinished(a0)); }
    @Override public void onConvertFinished(final Object a0) { post(l -> l.onConvertFinished(a0)); }
    /**
     * Int arguments such as (3, 10, tag) bind to this version, and long arguments such as (3L,
     * 10L, tag) bind to the next one. Each forwards to the matching overload on the listener.
     */
    @Override public void onConvertProgress(final int a0, final int a1, final Object a2) { post(l -> l.onConvertProgress(a0, a1, a2)); }
    @Override public void onConvertProgress(final long a0, final long a1, final Object a2) { post(l -> l.onConvertProgress(a0, a1, a2)); }
    @Override public void onConvertSucceeded(final Object a0) { post(l -> l.onConvertSucceeded(a0)); }
    @Override public void onDataReset() { post(l -> l.onDataReset()); }
    @Override public void onDownloadUrl(final String a0) { post(l -> l.onDownloadUrl(a0)); }
    @Override public void onDownloadUrlFailed(final int a0, final String a1) { post(l -> l.onDownloadUrlFailed(a0, a1)); }
    @Override public void onEmailViewTokenFailed(final int a0, final String a1) { post(l -> l.onEmailViewTokenFailed(a0, a1)); }
    @Override public void onEmailViewTokenSent() { post(l -> l.onEmailViewTokenSent()); }
    @Override public void onFeedItemAdded(final FeedItem a0) { post(l -> l.onFeedItemAdded(a0)); }
    @Override public void onFeedItemChanged(final FeedItem a0) { post(l -> l.onFeedItemChanged(a0)); }
    /**
     * The int code, the string and the FeedItem are forwarded to the listener in the same order
     * they arrive.
     */
    @Override public void onFeedItemError(final int a0, final String a1, final FeedItem a2) { post(l -> l.onFeedItemError(a0, a1, a2)); }
    @Override public void onFeedItemNamed(final String a0, final String a1, final FeedItem a2) { post(l -> l.onFeedItemNamed(a0, a1, a2)); }
    @Override public void onFeedItemNotified(final String a0, final String a1, final FeedItem a2) { post(l -> l.onFeedItemNotified(a0, a1, a2)); }
    @Override public void onFeedItemRemoved(final FeedItem a0) { post(l -> l.onFeedItemRemoved(a0)); }
    @Override public void onFeedItemUpdated(final FeedItem a0) { post(l -> l.onFeedItemUpdated(a0)); }
    @Override public void onFeedItemUploading(final FeedItem a0, final double a1) { post(l -> l.onFeedItemUploading(a0, a1)); }
    /**
     * This int overload goes through post, whereas onFeedProgressInts above posts a dedicated
     * RangeCallRunnable.
     */
    @Override public void onFeedProgress(final FeedItem a0, final int a1, final int a2) { post(l -> l.onFeedProgress(a0, a1, a2)); }
    @Override public void onGroupAdded(final BoardPageAssets a0) { post(l -> l.onGroupAdded(a0)); }
    @Override public void onGroupEmptied(final BoardPageAssets a0) { post(l -> l.onGroupEmptied(a0)); }
    @Override public void onGroupUpdated(final BoardPageAssets a0) { post(l -> l.onGroupUpdated(a0)); }
    @Override public void onInvitationToken(final String a0) { post(l -> l.onInvitationToken(a0)); }
    @Override public void onInvitationTokenFailed(final int a0, final String a1) { post(l -> l.onInvitationTokenFailed(a0, a1)); }
    /**
     * These two onItemAdded overloads, taking a ResourceItem and a String, defer the listener
     * check to post. The PageItem overload above posts a dedicated task instead.
     */
    @Override public void onItemAdded(final ResourceItem a0) { post(l -> l.onItemAdded(a0)); }
    @Override public void onItemAdded(final String a0) { post(l -> l.onItemAdded(a0)); }
    @Override public void onLoadComplete() { post(l -> l.onLoadComplete()); }
    /**
     * The no-argument onLoadFailed is routed through post, unlike the int-and-string overload
     * above.
     */
    @Override public void onLoadFailed() { post(l -> l.onLoadFailed()); }
    @Override public void onMemberUpdated(final BoardUserProfile a0) { post(l -> l.onMemberUpdated(a0)); }
    @Override public void onMembersInviteFailed(final int a0, final String a1) { post(l -> l.onMembersInviteFailed(a0, a1)); }
    @Override public void onMembersInvited() { post(l -> l.onMembersInvited()); }
    @Override public void onNoteViewUrl(final String a0, final PageAssets a1) { post(l -> l.onNoteViewUrl(a0, a1)); }
    @Override public void onNoteViewUrlFailed(final int a0, final String a1, final PageAssets a2) { post(l -> l.onNoteViewUrlFailed(a0, a1, a2)); }
    @Override public void onPageCopied() { post(l -> l.onPageCopied()); }
    @Override public void onPageCopyFailed(final int a0, final String a1) { post(l -> l.onPageCopyFailed(a0, a1)); }
    /**
     * The three-argument form also carries the PageAssets involved. Each overload forwards to the
     * listener method with the same parameter list.
     */
    @Override public void onPageCopyFailed(final int a0, final String a1, final PageAssets a2) { post(l -> l.onPageCopyFailed(a0, a1, a2)); }
    @Override public void onPageCreated(final PageAssets a0) { post(l -> l.onPageCreated(a0)); }
    @Override public void onPageDeleted(final PageAssets a0) { post(l -> l.onPageDeleted(a0)); }
    @Override public void onPageDeletedAfterMove() { post(l -> l.onPageDeletedAfterMove()); }
    @Override public void onPageMoveFailed(final int a0, final String a1) { post(l -> l.onPageMoveFailed(a0, a1)); }
    @Override public void onPageUpdated(final PageAssets a0) { post(l -> l.onPageUpdated(a0)); }
    @Override public void onPagesDeleteFailed(final int a0, final String a1) { post(l -> l.onPagesDeleteFailed(a0, a1)); }
    /**
     * The Vector is captured as a reference, so the listener sees its contents as they are when
     * the task runs, not as they were when this method was called.
     */
    @Override public void onPagesUpdated(final Vector<PageAssets> a0, final String a1) { post(l -> l.onPagesUpdated(a0, a1)); }
    @Override public void onRecordingUploadDone(final Object a0) { post(l -> l.onRecordingUploadDone(a0)); }
    @Override public void onRecordingUploadFailed(final Object a0) { post(l -> l.onRecordingUploadFailed(a0)); }
    /**
     * The two longs and the object are forwarded in order to the listener's
     * onRecordingUploadProgress.
     */
    @Override public void onRecordingUploadProgress(final long a0, final long a1, final Object a2) { post(l -> l.onRecordingUploadProgress(a0, a1, a2)); }
    @Override public void onRecordingUploaded(final Object a0) { post(l -> l.onRecordingUploaded(a0)); }
    @Override public void onRecordingViewTokenFailed(final int a0, final String a1) { post(l -> l.onRecordingViewTokenFailed(a0, a1)); }
    @Override public void onRecordingViewUrl(final String a0) { post(l -> l.onRecordingViewUrl(a0)); }
    @Override public void onReferencesUpdated() { post(l -> l.onReferencesUpdated()); }
    @Override public void onResourceCopied() { post(l -> l.onResourceCopied()); }
    @Override public void onResourceCopyFailed(final int a0, final String a1) { post(l -> l.onResourceCopyFailed(a0, a1)); }
    /**
     * The BoardResource and its two long values are forwarded unchanged, in the same order.
     */
    @Override public void onResourceUpdated(final BoardResource a0, final long a1, final long a2) { post(l -> l.onResourceUpdated(a0, a1, a2)); }
    @Override public void onResourceUploaded(final BoardResource a0) { post(l -> l.onResourceUploaded(a0)); }
    @Override public void onResourceViewUrl(final String a0, final String a1, final BoardResource a2) { post(l -> l.onResourceViewUrl(a0, a1, a2)); }
    @Override public void onResourceViewUrlFailed(final int a0, final String a1, final BoardResource a2) { post(l -> l.onResourceViewUrlFailed(a0, a1, a2)); }
    @Override public void onRevisionChanged() { post(l -> l.onRevisionChanged()); }
    @Override public void onSearchFailed(final int a0, final String a1, final String a2) { post(l -> l.onSearchFailed(a0, a1, a2)); }
    @Override public void onServerConvertDone(final Object a0) { post(l -> l.onServerConvertDone(a0)); }
    /**
     * Follows the same long, long, Object shape as onRecordingUploadProgress; each value goes to
     * the listener in order.
     */
    @Override public void onServerConvertProgress(final long a0, final long a1, final Object a2) { post(l -> l.onServerConvertProgress(a0, a1, a2)); }
    @Override public void onSessionUpdated() { post(l -> l.onSessionUpdated()); }
    @Override public void onTodoCreateFailed(final int a0, final String a1) { post(l -> l.onTodoCreateFailed(a0, a1)); }
    @Override public void onTodoCreated() { post(l -> l.onTodoCreated()); }
    /**
     * Sits beside the no-argument onTodoCreated above. The two overloads are told apart by
     * argument list, and each reaches the listener overload with the same parameters.
     */
    @Override public void onTodoCreated(final ResourceItem a0) { post(l -> l.onTodoCreated(a0)); }
    @Override public void onTodoUpdated(final ResourceItem a0) { post(l -> l.onTodoUpdated(a0)); }
    @Override public void onTodosChanged() { post(l -> l.onTodosChanged()); }
    @Override public void onUploadAccessToken(final String a0) { post(l -> l.onUploadAccessToken(a0)); }
    @Override public void onUploadAccessTokenFailed(final int a0, final String a1) { post(l -> l.onUploadAccessTokenFailed(a0, a1)); }
    @Override public void onUserUpdated(final BoardUserProfile a0) { post(l -> l.onUserUpdated(a0)); }
    @Override public void onViewTokenFailed(final int a0, final String a1) { post(l -> l.onViewTokenFailed(a0, a1)); }
    /**
     * Both strings are forwarded in the order given, so callers and the listener must agree on
     * which one comes first.
     */
    @Override public void onViewTokenReady(final String a0, final String a1) { post(l -> l.onViewTokenReady(a0, a1)); }
}
