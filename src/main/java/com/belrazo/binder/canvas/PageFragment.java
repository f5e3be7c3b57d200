/*
 * Hosts one board page in a fragment. onCreate reads the page uuid from the arguments that
 * newInstance stores, then looks up the page assets and the page model through the BoardBase2
 * manager, which must be set with setPageManager before onCreate runs. onCreateView builds a
 * content view by page type: web pages go in a frame container, and the other types go inside
 * nested vertical and horizontal scroll views. Editing calls go to the PageView when one exists,
 * and model callbacks are passed on to that view, the comment listener and the shared event bus.
 * onDestroy releases the view and returns the model to the manager.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.board.BinderTypes.PageType;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.ElementInfo;
import com.belrazo.binder.board.EventCallback;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.BaseFragment;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.MXHScrollView;
import com.belrazo.binder.widget.MXScrollView;

public class PageFragment extends BaseFragment implements EventCallback, PageView.PageViewListener, ZoomableFrame.HotSpotListener, MXHScrollView.HScrollListener, MXScrollView.VScrollListener {
    private static String TAG = PageFragment.class.getSimpleName();
    protected String pageUuid;
    protected PageAssets boardPage;
    protected BoardBase page;
    protected BoardBase2 pageManager;
    /**
     * Background URL recorded on every model update in onEvent; isPageUrlChanged compares new
     * assets against it.
     */
    protected String lastPageUrl;
    protected ZoomableFrame contentView;
    protected PageView pageView;
    protected PageCommentListener commentListener;
    private MXScrollView vScrollView;
    private MXHScrollView hScrollView;
    /**
     * Set by setPrimary: true when a page view already existed and was resumed there, false when
     * none existed. inflatePageView resumes a new view only while this is false.
     */
    private boolean isPreloaded;
    /**
     * True from setPrimary until clearPrimary; it decides whether a freshly inflated view is
     * resumed and whether download progress is shown.
     */
    private boolean isPrimary;

    public void setPageManager(BoardBase2 pm) {
        this.pageManager = pm;
    }

    public void setCommentListener(PageCommentListener listener) {
        this.commentListener = listener;
    }

    public PageAssets getBoardPage() {
        return this.boardPage;
    }

    public BoardBase getPage() {
        return this.page;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onCreate start this=" + this);
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance, whose key this must match; without
        // arguments getArguments() returns null and this line throws.
        this.pageUuid = super.getArguments().getString("pageUuid");
        Logger.logDebug(TAG, "onCreate() - page uuid: " + this.pageUuid);
        // Without a manager set beforehand, boardPage and page stay null. The root view then falls
        // back to BaseFragment's, and every forwarding method does nothing.
        if (this.pageManager != null) {
            this.boardPage = this.pageManager.findPageByName(this.pageUuid);
            // Hands this fragment to the manager along with the assets; the fragment implements
            // EventCallback, whose methods appear further down.
            this.page = this.pageManager.getOrCreatePageModel(this.boardPage, this);
            if (this.page != null) {
                this.page.handleEntry(this);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Resets the content view while it is still attached, before the base class tears down the
        // view hierarchy.
        if (this.contentView != null) {
            this.contentView.onReset();
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy() this=" + this);
        super.onDestroy();
        // Order matters here. The view is paused and emptied first, then the model's loader is
        // cleared and the model is returned through the manager. The manager is dropped only after
        // that, because releasePageModel needs it.
        this.releasePageView();
        if (this.page != null && this.pageManager != null) {
            this.page.clearLoader();
            this.pageManager.releasePageModel(this.page);
            this.page = null;
        }

        this.pageManager = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null from inflatePageView (no page assets and no earlier scroll view) makes the base
        // class supply the root view.
        this.rootView = this.inflatePageView(inflater, container);
        if (this.rootView == null) {
            this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        }

        return this.rootView;
    }

    protected View inflatePageView(LayoutInflater inflater, ViewGroup container) {
        View view = null;
        if (this.boardPage == null) {
            Logger.logError(TAG, "onInflateViewByPageType mBoardPage is null");
            // vScrollView is only assigned in the non-web branch, so on a first inflation this is
            // null and onCreateView falls back to the base view.
            view = this.vScrollView;
        } else if (this.isWebPage()) {
            view = inflater.inflate(R.layout.layout_webpage_container, container, false);
            FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.fl_container);
            // Web pages get no scroll views: the view is added straight to the container's frame,
            // and unlike the branch below no listener is set on it.
            this.contentView = new WebPageView(view.getContext(), this.isPrimary);
            if (this.contentView instanceof PageView) {
                this.pageView = (PageView) this.contentView;
                this.pageView.setPageViewModel(this.page);
                frameLayout.addView(this.pageView);
                this.pageView.setOnPageViewEventListener(this);
                // Resumes only when this page is primary and setPrimary found no view to resume
                // (isPreloaded false).
                if (!this.isPreloaded && this.isPrimary) {
                    this.pageView.onResume();
                }
            }
        } else {
            this.vScrollView = (MXScrollView) inflater.inflate(R.layout.layout_page_container, container, false);
            this.hScrollView = (MXHScrollView) this.vScrollView.findViewById(R.id.page_hscroll_view);
            // createContentView returns null for page types it does not map; the scroll views are
            // still wired and returned, just empty.
            this.contentView = this.createContentView(this.hScrollView.getContext());
            if (this.contentView != null) {
                // Registers this fragment as the content view's listener; the fragment implements
                // HotSpotListener, handled in onHotSpot.
                this.contentView.setListener(this);
                if (this.contentView instanceof PageView) {
                    this.pageView = (PageView) this.contentView;
                    this.pageView.setPageViewModel(this.page);
                    this.pageView.setOnPageViewEventListener(this);
                    if (!this.isPreloaded && this.isPrimary) {
                        this.pageView.onResume();
                    }
                }

                this.hScrollView.addView(this.contentView);
            }

            // Both scroll views consult onInterceptScroll, which ties their scrolling to the
            // drawing setting.
            this.hScrollView.setOnHScrollListener(this);
            this.vScrollView.setOnVScrollListener(this);
            view = this.vScrollView;
        }

        return view;
    }

    protected ZoomableFrame createContentView(Context context) {
        // PDF pages reuse the image view subclass, video, audio and note share MediaPageView, URL
        // and web get WebPageView, and any other type yields null.
        PageType type = this.boardPage.getPageType();
        if (type == PageType.PAGE_TYPE_IMAGE) {
            return new ImagePageView(context);
        } else if (type == PageType.PAGE_TYPE_PDF) {
            return new PdfPageView(context);
        } else if (type == PageType.PAGE_TYPE_WHITEBOARD) {
            return new WhiteboardPageView(context);
        } else if (type == PageType.PAGE_TYPE_VIDEO || type == PageType.PAGE_TYPE_AUDIO || type == PageType.PAGE_TYPE_NOTE) {
            return new MediaPageView(context);
        } else {
            return type != PageType.PAGE_TYPE_URL && type != PageType.PAGE_TYPE_WEB ? null : new WebPageView(context, this.isPrimary);
        }
    }

    public void addImage(String path) {
        if (this.pageView != null) {
            this.pageView.addImage(path);
        }

    }

    public void addSignature(String path) {
        if (this.pageView != null) {
            this.pageView.addSignature(path);
        }

    }

    public void finishTextInput() {
        if (this.pageView != null) {
            this.pageView.finishTextInput();
        }

    }

    public void addTagFromTemplate(TagTemplate pageTagTmpl) {
        if (this.pageView != null) {
            this.pageView.addTagFromTemplate(pageTagTmpl);
        }

    }

    public void applyTagTemplate(TagTemplate pageTagTmpl) {
        if (this.pageView != null) {
            this.pageView.applyTagTemplate(pageTagTmpl);
        }

    }

    public void stopPage() {
        if (this.pageView != null) {
            this.pageView.resetPageView();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.notifyPageCreated();
    }

    protected void notifyPageCreated() {
        Logger.logDebug(TAG, "onPageCreated");
        // A visible page reloads at once; an off-screen one only prefetches its URL through
        // preloadPage.
        if (this.getUserVisibleHint()) {
            if(this.pageView != null) {
                this.pageView.reloadPage();
            }
        } else {
            this.preloadPage();
        }

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        int width = this.getView().getWidth();
        Logger.logDebug(TAG, "onViewStateRestored view width=" + width);
    }

    /**
     * Same effect as stopPage: resets the page view if one exists.
     */
    public void recyclePageView() {
        if (this.pageView != null) {
            this.pageView.resetPageView();
        }

    }

    public void rotatePage() {
        // Only pages that BinderHelper reports as ordered documents can rotate, and only while a
        // model exists.
        if (BinderHelper.isDocumentPageOrdered(this.boardPage) && this.page != null) {
            // Used only for the log: with rotation 180 the log shows 270, while the model is given
            // just the 90-degree step.
            long degree = this.page.getRotation() + 90L;
            Logger.logDebug(TAG, "rotatePage degree=" + degree);
            this.page.rotate(90L);
        }

    }

    public boolean isPageReady() {
        return this.pageView != null ? this.pageView.isReady() : false;
    }

    public boolean isWebPage() {
        // Both WEB and URL types count as web pages here, though onEvent posts its event only for
        // WEB.
        return this.page != null && (this.page.getPageType() == PageType.PAGE_TYPE_WEB || this.page.getPageType() == PageType.PAGE_TYPE_URL);
    }

    public void clearTextWindow() {
        if (this.pageView != null) {
            this.pageView.clearTextWindow();
        }

    }

    public void setLaserPointerPosition(int x, int y) {
        if (this.pageView != null) {
            this.pageView.setLaserPointerPosition(x, y);
        }

    }

    private void preloadPage() {
        Logger.logDebug(TAG, "preloadPage this=" + this);
        if (this.page != null) {
            this.page.getBackgroundUrl();
        }

    }

    private void releasePageView() {
        if (this.pageView != null) {
            this.pageView.onPause();
            this.pageView.removeAllViews();
            this.pageView = null;
        }

    }

    public void setPrimary() {
        if (this.pageView != null) {
            // A view that exists now is resumed at once, and marking it preloaded keeps
            // inflatePageView from resuming on its own.
            this.isPreloaded = true;
            this.pageView.onResume();
        } else {
            this.isPreloaded = false;
        }

        this.isPrimary = true;
    }

    public void clearPrimary() {
        if (this.pageView != null) {
            this.pageView.onPause();
        }

        this.isPrimary = false;
    }

    public void setUserVisible(boolean visible) {
        // Only hiding has an effect, and it hides the text window; becoming visible does not show
        // it again, which is left to activatePageView.
        if (!visible) {
            this.deactivatePageView();
        }

    }

    public void activatePageView() {
        if (this.pageView != null) {
            this.pageView.setTextWindowVisible(true);
        }

    }

    public void deactivatePageView() {
        if (this.pageView != null) {
            this.pageView.setTextWindowVisible(false);
        }

    }

    protected boolean isPageUrlChanged(PageAssets pageAssets) {
        String url = pageAssets.getBackgroundUrl();
        // True when exactly one of the new and recorded URLs is null, or when both are set and
        // differ. Two nulls count as unchanged. Example: recorded "a" and new null gives true;
        // both null gives false.
        return url == null && this.lastPageUrl != null ? true : (this.lastPageUrl == null && url != null ? true : url != null && this.lastPageUrl != null && !url.equals(this.lastPageUrl));
    }

    @Override
    public void onHotSpot(Point hotPoint) {
        if (this.vScrollView != null) {
            int w = this.vScrollView.getWidth();
            int h = this.vScrollView.getHeight();
            // Centres the hot spot in the viewport. With a 1000x800 view and hot spot (700, 300),
            // dx = 200 and dy = -100, which the clamps below raise to 0.
            int dx = hotPoint.x - w / 2;
            int dy = hotPoint.y - h / 2;
            if (dx <= 0) {
                dx = 0;
            }

            if (dy <= 0) {
                dy = 0;
            }

            // The same offsets are applied to the outer vertical view and to the nested horizontal
            // view found by id.
            this.vScrollView.scrollTo(dx, dy);
            HorizontalScrollView hscroll = (HorizontalScrollView) this.vScrollView.findViewById(R.id.page_hscroll_view);
            hscroll.scrollTo(dx, dy);
        }

    }

    @Override
    public void onEvent() {
        Logger.logDebug(TAG, "pageUpdated");
        if (this.page == null) {
            Logger.logDebug(TAG, "pageUpdated, page doesn't updated");
        } else {
            // Records the current URL on every update, so isPageUrlChanged later compares against
            // the latest one.
            this.lastPageUrl = this.page.getBackgroundUrl();
            if (this.contentView != null && this.contentView instanceof PageView) {
                PageView pageView = (PageView) this.contentView;
                pageView.onPageUpdated();
            }

            if (this.page.getPageType() == PageType.PAGE_TYPE_WEB) {
                Event mxEvent = new Event(216);
                SharedInstances.getSharedInstance().post(mxEvent);
            }
        }

    }

    @Override
    public void onStatusChanged(int status) {
    }

    @Override
    public void onUserUpdated(ElementInfo elementInfo) {
        // Each of these three callbacks changes the view only when it is a PageView, but posts the
        // shared event whenever any content view exists. The mapping: user updated adds an
        // element, user left updates one, and a state change removes one.
        if (this.contentView != null) {
            if (this.contentView instanceof PageView) {
                PageView pageView = (PageView) this.contentView;
                pageView.addPageElement(elementInfo);
            }

            SharedInstances.getSharedInstance().post(Event.INSTANCE);
        }

    }

    @Override
    public void onUserLeft(ElementInfo elementInfo) {
        if (this.contentView != null) {
            if (this.contentView instanceof PageView) {
                PageView pageView = (PageView) this.contentView;
                pageView.updatePageElement(elementInfo);
            }

            SharedInstances.getSharedInstance().post(Event.INSTANCE);
        }

    }

    @Override
    public void onUserStateChanged(ElementInfo elementInfo) {
        if (this.contentView != null) {
            if (this.contentView instanceof PageView) {
                PageView pageView = (PageView) this.contentView;
                pageView.removePageElement(elementInfo);
            }

            SharedInstances.getSharedInstance().post(Event.INSTANCE);
        }

    }

    @Override
    public void onItemAdded(PageItem item) {
        // Item callbacks go to the comment listener together with the current model; when no
        // listener is set they are dropped.
        if (this.commentListener != null) {
            this.commentListener.onCommentAdded(this.page, item);
        }

    }

    @Override
    public void onItemRemoved(PageItem item) {
        if (this.commentListener != null) {
            this.commentListener.onCommentRemoved(this.page, item);
        }

    }

    @Override
    public void onItemUpdated(PageItem item) {
        if (this.commentListener != null) {
            this.commentListener.onCommentUpdated(this.page, item);
        }

    }

    @Override
    public void onCleared() {
    }

    @Override
    public void onItemStarted(String downloadUrl, String fileName, PageItem item) {
        Logger.logDebug(TAG, "onMediaCommentPublicViewUrlRequestSuccess url=" + downloadUrl);
        if (this.commentListener != null) {
            this.commentListener.onCommentUrlReady(item, downloadUrl, fileName);
        }

    }

    @Override
    public void onFailedWithItem(int error, String message, PageItem item) {
        Logger.logDebug(TAG, "onMediaCommentPublicViewUrlRequestFailed message=" + message);
        if (this.commentListener != null) {
            this.commentListener.onCommentUrlFailed(item, message, error);
        }

    }

    @Override
    public void onPointerMoved(PageAssets page, long sourcePage, long progressBytes) {
        // Only logs; this callback shows no progress.
        Logger.logDebug(TAG, "onResourceUploadProgress bytes=" + sourcePage + " totalBytes=" + progressBytes);
    }

    @Override
    public void onFailed(int error, String message) {
    }

    @Override
    public void onReconnected() {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void onErrorReported(int event, String message) {
    }

    /**
     * Stores the uuid and position under the keys that onCreate and getPageIndex read back.
     */
    public static PageFragment newInstance(String pageUuid, int pos) {
        Logger.logDebug(TAG, "newInstance pageUuid=" + pageUuid);
        PageFragment f = new PageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pageUuid", pageUuid);
        bundle.putInt("page_index", pos);
        f.setArguments(bundle);
        return f;
    }

    public int getPageIndex() {
        Bundle args = this.getArguments();
        // Returns -1 when the arguments are missing or the index was never stored.
        return args != null ? args.getInt("page_index", -1) : -1;
    }

    @Override
    public void onRangeUpdated(Object contextObj, long progress, long max) {
        Logger.logDebug(TAG, "onResourceDownloadProgress progressBytes=" + progress + " totalBytes=" + max);
        if (this.pageView != null) {
            Logger.logDebug(TAG, "onResourceDownloadProgress mPageView=" + this.pageView + " isPrimary=" + this.isPrimary);
            // Only the primary page shows progress. The view takes max first and then progress,
            // both cast from long to int.
            if (this.isPrimary) {
                this.pageView.showDownloadProgress((int) max, (int) progress);
            }
        }

    }

    @Override
    public boolean onInterceptScroll(MXHScrollView view) {
        // Returns true only while drawing mode is off; both overloads read the same setting, so
        // the two scroll views behave alike.
        boolean enabled = !DrawingSettings.getInstance().getEnabled();
        return enabled;
    }

    @Override
    public boolean onInterceptScroll(MXScrollView view) {
        boolean enabled = !DrawingSettings.getInstance().getEnabled();
        return enabled;
    }

    @Override
    public void onPageRefreshed() {
    }

    @Override
    public void onLaserMoved(int dx, int dy) {
    }

    public boolean canScrollPage(int rawX, int rawY) {
        // With no page view every point counts as scrollable; otherwise isPointInPage decides for
        // the raw coordinates.
        return this.pageView != null ? this.pageView.isPointInPage(rawX, rawY) : true;
    }

    /**
     * Receives the comment item changes and comment URL results that the fragment passes on from
     * the page model.
     */
    public interface PageCommentListener {
        void onCommentAdded(BoardBase page, PageItem item);

        void onCommentRemoved(BoardBase page, PageItem item);

        void onCommentUpdated(BoardBase page, PageItem item);

        void onCommentUrlReady(PageItem item, String url, String fileName);

        void onCommentUrlFailed(PageItem item, String message, int errorCode);
    }
}
