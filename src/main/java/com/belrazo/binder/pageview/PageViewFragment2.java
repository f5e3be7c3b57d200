/*
 * Shows a board's pages in a ViewPager and routes page actions (adding photos, videos, clips,
 * notes and whiteboards, renaming, deleting, sharing, commenting and annotating) from toolbar
 * callbacks, activity results and bus events to the board model sdkModel or to the visible
 * PageFragment. The model reports changes back through the BoardListener callbacks, which move
 * pages in the pager adapter and the thumbnail adapter so both follow the order of
 * sdkModel.getPages(). A page-creating request stores the id it returns with addToQueue; when that
 * page shows up during an order update, selectPendingPage jumps to it. currentPosition is the
 * shared cursor: selectPage clamps and stores it, pushes the current and next page into
 * pageObservable and refreshes the comment badge. The model should be set before onViewCreated,
 * because that is when the adapters are built from it.
 */
package com.belrazo.binder.pageview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.InviteManager;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.ErrorAlerts;
import com.belrazo.binder.activity.ContainerActivity;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.cloud.dropbox.DropboxSession;
import com.belrazo.binder.cloud.storage.SourceConfig;
import com.belrazo.binder.cloud.storage.StorageRegistry;
import com.belrazo.binder.agent.AgentLoginFragment;
import com.belrazo.binder.agent.DesktopAgentManager;
import com.belrazo.binder.annotation.Annotation;
import com.belrazo.binder.annotation.TagTemplate;
import com.belrazo.binder.annotation.ToolType;
import com.belrazo.binder.annotation.UndoManager;
import com.belrazo.binder.board.AbstractSessionController;
import com.belrazo.binder.board.AppPresence;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardListener;
import com.belrazo.binder.board.FeedItem;
import com.belrazo.binder.board.LoginConfig;
import com.belrazo.binder.util.Preferences;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.board.PageItem;
import com.belrazo.binder.board.ResourceItem;
import com.belrazo.binder.board.BoardResource;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.copy.PageCopyBaseFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.fragment.AddViewFragment;
import com.belrazo.binder.fragment.BaseDialogHostFragment;
import com.belrazo.binder.fragment.LocalFilesFragment;
import com.belrazo.binder.livemeet.SaveToBinderFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.member.SelectBinderFragment2;
import com.belrazo.binder.service.AudioPlayerManager;
import com.belrazo.binder.util.ActivityResultHelper;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.CaptureIntents;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.PageCreator;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.webnote.NoteEditorActivity;
import com.belrazo.binder.webnote.RichTextEditorFragment;
import com.belrazo.binder.widget.AnnotationToolCallback;
import com.belrazo.binder.widget.PageDetailPanelListener;
import com.belrazo.binder.widget.ProgressHud;

import it.sephiroth.android.library.widget.AdapterView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract base for the page screens: a subclass must supply showAddPageView and zoomOut, and can
 * override the empty hooks (onPageViewCreated, updatePageNumber, onCurrentPageChanged,
 * onPageDisplayed, getPageAssets, startRecording, refreshToolbar) to add its own chrome and
 * behaviour.
 */
public abstract class PageViewFragment2 extends BaseDialogHostFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, AddViewFragment.OnItemSelectListener, BoardListener, CommentsFragment.CommentsListener, PageFragment.PageCommentListener, ActivityResultHelper.ResultListener, PageDetailPanelListener, AnnotationToolCallback, AdapterView.OnItemClickListener, Observer {

    static final String TAG = PageViewFragment2.class.getSimpleName();
    /**
     * Static, so every instance shares it; setBackgroundColor overwrites it with any non-zero
     * resource id it is given.
     */
    protected static int defaultBackgroundColor = R.color.darker_gray_36;
    protected AddViewFragment addPageFragment;
    /**
     * Written by setAnnotationMode, together with the enabled flag of the shared DrawingSettings.
     */
    protected boolean annotationEnabled;
    protected PageViewHost host;
    protected PagesViewPager pageViewPager;
    protected PagePagerAdapter pageAdapter;
    protected PageThumbnailAdapter thumbnailAdapter;
    protected View commentsHolder;
    /**
     * Carries the current page and the page after it, set by selectPage; it is dropped in
     * onDestroy, after which selectPage and clearPageObservable skip it.
     */
    protected DualValueObservable pageObservable;
    /**
     * When set, the first fill in pagesOrderUpdate starts the pager at this page's index instead
     * of at currentPosition.
     */
    protected PageAssets pendingPage;
    protected ProgressBar loadingProgressBar;
    protected BoardBase2 sdkModel;
    protected PageSelectionListener pageSelectionListener;
    /**
     * The comments panel; when set, it gets comment refreshes and URL results, and
     * hideCommentsHolder asks it to clear its list.
     */
    protected CommentsFragment pageLoaderListener;
    private View addBar;
    private ImageButton addBarCloseButton;
    /**
     * Id returned for a clip created through event 206; onBoardPageCreated shares the page whose
     * id matches it.
     */
    private String pendingPageId;
    /**
     * Set by startWebPageEdit when the page has no valid source yet; event 216 consumes it and
     * opens the editor then.
     */
    private boolean pendingWebEdit = false;
    /**
     * -1 means no start page was given; onViewCreated uses it only while currentPosition is still
     * 0.
     */
    protected int initialPosition = -1;
    protected int currentPosition = 0;
    /**
     * Holds a single pending action: addToQueue resets it before storing a new id, so a newer
     * creation request replaces an older one that has not been selected yet.
     */
    protected PageSelectionState pendingActionQueue = new PageSelectionState();

    public void setPageSelectionListener(PageSelectionListener listener) {
        pageSelectionListener = listener;
    }

    public void setHost(PageViewHost host) {
        this.host = host;
    }

    /**
     * Registers this fragment as the model's listener, so the BoardListener callbacks below start
     * arriving; the argument must not be null, as it is dereferenced at once.
     */
    public void setSdkModel(BoardBase2 sdkModel) {
        this.sdkModel = sdkModel;
        this.sdkModel.setListener(this);
        Logger.logDebug(TAG, "setSdkModel mSdkModel.id=" + this.sdkModel.getBoardId());
    }

    public void setInitialPosition(int initialPosition) {
        this.initialPosition = initialPosition;
    }

    public PageAssets getCurrentPage() {
        // Null when the view or the model is not there yet; otherwise the adapter's page at
        // currentPosition.
        return (pageAdapter == null || sdkModel == null) ? null : pageAdapter.getPage(currentPosition);
    }

    public PageFragment getCurrentFragment() {
        // Unlike getCurrentPage this does not check pageAdapter, so it may only be called once
        // onViewCreated has built the adapter; the cast expects the pager to hold PageFragments.
        return (PageFragment) pageAdapter.getCurrentFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug(TAG, "PageViewFragment onCreate");
        if (savedInstanceState != null) {
            // Restores the position stored under the same key by onSaveInstanceState.
            currentPosition = savedInstanceState.getInt("extra_current_position");
        }
        pageObservable = new DualValueObservable();
        if (pageObservable != null) {
            // This fragment observes its own observable, but its update method is empty here.
            pageObservable.addObserver(this);
        }
        // Registers with the SharedInstances bus so the @Subscribe method processEvent receives
        // events; onDestroy unregisters it.
        SharedInstances.getSharedInstance().register(this);
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy start");
        super.onDestroy();
        if (pageAdapter != null) {
            // Tears down in reverse of setup: pages and pager views first, then the observable,
            // the model reference and the bus registration.
            pageAdapter.clearPages();
        }
        if (pageViewPager != null) {
            pageViewPager.removeAllViews();
        }
        if (pageObservable != null) {
            pageObservable.deleteObservers();
            pageObservable = null;
        }
        clearSdkModel();
        SharedInstances.getSharedInstance().unregister(this);
        // DrawingSettings is a process-wide singleton that the tool and colour callbacks here
        // write to, so it is reset when this screen goes away.
        DrawingSettings.getInstance().resetDefaults();
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    protected void clearSdkModel() {
        // Only drops the reference; after this, the handlers that test sdkModel for null return
        // early.
        sdkModel = null;
    }

    public void setPendingPage(PageAssets pendingPage) {
        this.pendingPage = pendingPage;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Logger.logDebug(TAG, "PageViewFragment onCreateView");
        // rootView is a field of the base dialog-host fragment.
        rootView = inflater.inflate(R.layout.fragment_page_view, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.logDebug(TAG, "onViewCreated ");
        super.onViewCreated(view, savedInstanceState);
        // On first creation the add-page menu is added to its container; after a restore the
        // FragmentManager has already recreated it, so it is looked up instead of being added
        // twice.
        if (savedInstanceState == null) {
            addPageFragment = new AddViewFragment();
            final FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.add_page_container, addPageFragment);
            ft.commit();
        } else {
            addPageFragment = (AddViewFragment) getFragmentManager().findFragmentById(R.id.add_page_container);
        }

        // The lookup after a restore can return null, so the listener is attached only when a
        // fragment was found.
        if (addPageFragment != null) {
            addPageFragment.setOnItemSelectListener(this);
        }

        // Subclass hook, run before the shared views below are looked up.
        onPageViewCreated(view);

        addBar = view.findViewById(R.id.MX_PageDetail_Add_Bar);
        // The add bar starts hidden; onAddClicked and showAddBar reveal it, the close button hides
        // it again.
        addBar.setVisibility(View.GONE);
        addBarCloseButton = (ImageButton) view.findViewById(R.id.add_page_close_button);
        addBarCloseButton.setOnClickListener(this);

        loadingProgressBar = (ProgressBar) view.findViewById(R.id.pb_binder_loading);
        commentsHolder = view.findViewById(R.id.layout_comments_holder);
        thumbnailAdapter = new PageThumbnailAdapter(ApplicationDelegate.getContext());
        // Thumbnails are filled here only if the model was set beforehand; later additions and
        // moves come through updatePagePosition.
        if (sdkModel != null) {
            thumbnailAdapter.addAll(sdkModel.getPages());
        }
        pageViewPager = (PagesViewPager) view.findViewById(R.id.pager);
        pageViewPager.setOffscreenPageLimit(0);
        // Makes onPageSelected run when the user swipes or code changes the item.
        pageViewPager.setOnPageChangeListener(this);
        // Must come before setAdapter, which reads the pageAdapter field.
        createPageAdapter();
        pageViewPager.setAdapter(pageAdapter);
        // Example: restored position 0 with initialPosition 5 starts at 5; restored position 3
        // keeps 3, whatever initialPosition is.
        if (currentPosition == 0 && initialPosition != -1) {
            currentPosition = initialPosition;
        }
        pageViewPager.setCurrentItem(currentPosition, true);
        setBackgroundColor(R.color.darker_gray_36);

        // The hook is called directly, without selectPage, so pageObservable and the comment badge
        // are not filled at this point.
        onCurrentPageChanged(pageAdapter.getPage(currentPosition), currentPosition);
    }

    protected void onPageViewCreated(View view) {

    }

    protected void createPageAdapter() {
        // Override point; the adapter is built from the model as it is at the time onViewCreated
        // runs.
        pageAdapter = new PagePagerAdapter(getFragmentManager(), sdkModel);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same key that onCreate reads back.
        outState.putInt("extra_current_position", currentPosition);
    }

    /**
     * Both helpers act only when the current pager fragment is a PageFragment; onToolToggled calls
     * them when a tool is switched on or off.
     */
    private void activateCurrentPageView() {
        if (pageAdapter != null) {
            Fragment fragment = pageAdapter.getCurrentFragment();
            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).activatePageView();
            }
        }
    }

    private void deactivateCurrentPageView() {
        if (pageAdapter != null) {
            Fragment fragment = pageAdapter.getCurrentFragment();
            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).deactivatePageView();
            }
        }
    }

    /**
     * Resetting first clears any page and index stored for the previous id; a null id leaves
     * nothing to match, since updatePendingAction needs a non-null uuid.
     */
    public void addToQueue(String pendingActionId) {
        pendingActionQueue.reset();
        pendingActionQueue.setUuid(pendingActionId);
    }

    public void setBackgroundColor(int resid) {
        // Needs a created view, as getView() is used without a check.
        View v = getView().findViewById(R.id.fl_page_background);
        // A resid of 0 still goes to setBackgroundResource, which removes the background, but the
        // shared default keeps its earlier value.
        if (resid != 0) {
            defaultBackgroundColor = resid;
        }
        if (v != null) {
            v.setBackgroundResource(resid);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results do nothing except release the orientation lock that
        // onItemSelected took before launching photo or video capture.
        if (resultCode != Activity.RESULT_OK) {
            if (requestCode == MediaActivity.REQUEST_CODE_TAKE_PHOTO || requestCode == MediaActivity.REQUEST_CODE_TAKE_VIDEO) {
                UiUtils.lockOrientation(false, getActivity());
            }
            return;
        }
        // Successful results go to ActivityResultHelper with this fragment as the ResultListener.
        ActivityResultHelper.handleActivityResult(getActivity(), this, requestCode, resultCode, data);
    }

    @Override
    public void onPostExecute(Message msg) {
        // Only MSG_PROCESS_BITMAP_COMPLETED is handled. arg1 selects the media kind; the second
        // arg1 == 1 branch can never be reached because the first one already matches.
        switch (msg.what) {
            case MediaActivity.MSG_PROCESS_BITMAP_COMPLETED:
                // Only the Bundle is checked; msg.obj is cast as it is, and every handler below
                // returns early on a null argument.
                if (msg.getData() != null) {
                    if (msg.arg1 == 4) {
                        onPickVideos((MediaPickTask.VideoInfo) msg.obj);
                    } else if (msg.arg1 == 5) {
                        onTakeVideo((MediaPickTask.VideoInfo) msg.obj);
                    } else if (msg.arg1 == 1) {
                        onTakePhoto((MediaPickTask.PhotoInfo) msg.obj);
                    } else if (msg.arg1 == 2) {
                        pickPhotosResult((List<MediaPickTask.PhotoInfo>) msg.obj);
                    } else if (msg.arg1 == 1) {
                        onTakePhoto((MediaPickTask.PhotoInfo) msg.obj);
                    } else if (msg.arg1 == 7) {
                        insertPicture((MediaPickTask.PhotoInfo) msg.obj);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Unlike onTakePhoto, this adds the image onto the visible page's canvas instead of creating a
     * new page.
     */
    private void insertPicture(MediaPickTask.PhotoInfo info) {
        if (info == null) {
            Logger.logError(TAG, "onInsertPicture(), info = null");
            return;
        }

        Logger.logDebug(TAG, "onInsertPicture() - succeed");
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.addImage(info.filePath);
        }
    }

    protected PageAssets getPageAssets() {
        // Base version gives PageCreator and the model no reference page; subclasses override it
        // to supply one.
        return null;
    }

    private void onPickVideos(MediaPickTask.VideoInfo info) {
        if (info == null || sdkModel == null) {
            return;
        }
        Logger.logDebug(TAG, "onPickVideos() - succeed");
        // The returned id is queued so the video page is selected once the model reports it in an
        // order update; the position marker 2 set below is what distinguishes this path from
        // onTakeVideo, which sets 4.
        String pendingActionId = PageCreator.createVideoAfter(info, sdkModel, getPageAssets());
        addToQueue(pendingActionId);
        pendingActionQueue.setPosition(2);
    }

    private void onTakeVideo(MediaPickTask.VideoInfo info) {
        // Released before the checks, so the lock from onItemSelected is dropped even when no
        // video came back.
        UiUtils.lockOrientation(false, getActivity());
        if (info == null || sdkModel == null) {
            return;
        }
        Logger.logDebug(TAG, "onTakeVideo() succeed");
        String pendingActionId = PageCreator.createVideoAfter(info, sdkModel, getPageAssets());
        addToQueue(pendingActionId);
        pendingActionQueue.setPosition(4);
    }

    private void onTakePhoto(MediaPickTask.PhotoInfo photo) {
        Log.d(TAG, "onTakePhoto() this=" + this);
        if (photo == null || sdkModel == null) {
            return;
        }
        UiUtils.lockOrientation(false, getActivity());

        // The new page is created with a WebImageCallback on this fragment; nothing is queued
        // here.
        WebImageCallback callback = new WebImageCallback(this);
        PageCreator.createImageWithListener(photo, sdkModel, getPageAssets(), callback);
    }


    private void pickPhotosResult(List<MediaPickTask.PhotoInfo> photos) {
        Log.d(TAG, "onPickPhotos()");

        if (photos == null || sdkModel == null) {
            return;
        }

        // The first photo creates a page with a callback
        if (photos.size() >= 1) {

            ImageCreatedCallback iCallback = new ImageCreatedCallback(this);
            PageCreator.createImageWithListener(photos.get(0), sdkModel, getPageAssets(), iCallback);

            // Removes the first photo from the list the caller passed in msg.obj, so the group
            // call does not create it twice.
            photos.remove(0);
        }

        // The remaining photos create pages as a group
        if (photos.size() > 0) {
            PageCreator.createImageWithGroup(photos, sdkModel, getPageAssets());
        }
    }

    /**
     * Needs the event data to be a VideoInfo whose extra is not empty; extra is the first argument
     * to createNotePageUrl. Returns the pending id, which is also queued, or null when any check
     * fails.
     */
    private String createClipPage(Event event) {
        if (event == null || sdkModel == null)
            return null;
        MediaPickTask.VideoInfo info = (MediaPickTask.VideoInfo) event.getData();
        if (info == null)
            return null;
        if (TextUtils.isEmpty(info.extra)) {
            Logger.logError(TAG, "The file name cannot be empty");
            return null;
        }

        Logger.logDebug(TAG, "createNimbusClipPage note length=" + info.duration);
        String pendingId = sdkModel.createNotePageUrl(info.extra, info.width, info.height, info.thumbnailPath, info.filePath, null, info.duration, getPageAssets());
        addToQueue(pendingId);
        return pendingId;
    }

    /**
     * Bus events are told apart by code; 101, 176 and 193 are the codes onDeleteClicked,
     * onRenameClicked and onAddTodoClicked pass to the base dialogs, so their answers come back
     * here.
     */
    @com.squareup.otto.Subscribe
    public void processEvent(Event event) {
        switch (event.getCode()) {
            case 101:
                deletePage(event.getBundle());
                break;
            case 111:
                dismissComments();
                break;
            case 112:
                Bundle bundle = event.getBundle();
                // A missing count reads as 0, which updatePageNumber receives like any other
                // count.
                if (bundle != null) {
                    int count = bundle.getInt("count", 0);
                    updatePageNumber(count);
                }
                break;
            case 153:
                // Code 153 only creates and queues the clip; code 206 also keeps its id so the
                // page is shared once created.
                createClipPage(event);
                break;
            case 170:
                // The created page's id is queued so the order update can select it.
                PageAssets createdPage = (PageAssets) event.getData();
                if (createdPage != null) {
                    addToQueue(createdPage.getPageId());
                }
                break;
            case 176:
                // Expects a bundle here; the name comes from the same textInput key that
                // onRenameClicked prefills.
                renamePage(event.getBundle().getString("textInput"));
                break;
            case 193:
                String content = event.getBundle().getString("textInput");
                // Empty input creates no to-do.
                if (!TextUtils.isEmpty(content)) {
                    createToDo(content);
                }
                break;
            case 206:
                pendingPageId = createClipPage(event);
                break;
            case 214:
                // The extra is taken as the signature image path.
                addSignature((String) event.getExtra());
                break;
            case 215:
                // The data string is queued as the pending id.
                String url = (String) event.getData();
                if (url != null) {
                    addToQueue(url);
                }
                break;
            case 216:
                if (pendingWebEdit) {
                    // The flag is cleared before opening, so a second 216 event does nothing; a
                    // current fragment must exist, as its page is read without a check.
                    pendingWebEdit = false;
                    openWebNoteEditor(getCurrentFragment().getPage());
                }
                break;
            case 217:
                // Throws if the event extra is null or not a Boolean.
                zoomOut(((Boolean) event.getExtra()).booleanValue());
                break;
            case 218:
                finishTextInput();
                break;
            case 220:
                addAnnotation((TagTemplate) event.extra1);
                break;
            case 221:
                applyTagTemplate((TagTemplate) event.extra1);
                break;
            case 223:
                // Each small delegate that follows forwards to the visible PageFragment and does
                // nothing when there is none.
                stopCurrentPage();
                break;
            default:
                break;
        }
    }

    private void addSignature(final String path) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.addSignature(path);
        }
    }

    private void applyTagTemplate(TagTemplate template) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.applyTagTemplate(template);
        }
    }

    public void addAnnotation(TagTemplate template) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.addTagFromTemplate(template);
        }
    }

    private void stopCurrentPage() {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.stopPage();
        }
    }

    private void finishTextInput() {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.finishTextInput();
        }
    }

    /**
     * Overridable; the base only hides the comments holder.
     */
    protected void dismissComments() {
        hideCommentsHolder();
    }

    /**
     * Hook for the comments badge; it gets the count from updatePageDisplay and from event 112.
     */
    protected void updatePageNumber(int toPageNum) {

    }

    /**
     * Base answer is false; selectPendingPage calls it with true after jumping to a new whiteboard
     * page.
     */
    public boolean onAnnotationChanged(boolean enabled) {
        return false;
    }

    private void createToDo(String todoContent) {
        PageAssets page = getCurrentPage();
        if (sdkModel == null || page == null) {
            return;
        }
        // The to-do is created offline with a null second argument, then opened, and the current
        // page is given to indexOfPages as a one-element list; the toast appears only when a
        // controller came back.
        ResourceItem binderTodo = sdkModel.createOfflineTodo(todoContent, null);

        if (binderTodo != null) {
            AbstractSessionController todoController = sdkModel.openTodoView(binderTodo, null);
            if (todoController != null) {
                todoController.indexOfPages(Arrays.asList(page));
                ActivityUtils.showLongToastResId(getActivity(), R.string.New_To_Do_added);
            }
        }
    }


    private void renamePage(String name) {
        // page can be null when the adapter is missing; an empty name is ignored.
        PageAssets page = getCurrentPage();
        if (!TextUtils.isEmpty(name) && sdkModel != null) {
            sdkModel.renamePage(page, name);
        }
    }

    private void deletePage(Bundle bundle) {
        if (bundle == null || sdkModel == null) {
            Logger.logError(TAG, "onDeletePage no parameters!");
            return;
        }
        // Index captured by onDeleteClicked when the dialog opened; the range check below handles
        // pages that changed since. Example: with three pages, index 3 is refused.
        int index = bundle.getInt("@pageview_page_delete_index@");
        List<PageAssets> pages = sdkModel.getPages();
        if (pages == null || pages.size() <= index || index < 0) {
            Logger.logError(TAG, "onDeletePage page is already deleted!");
            return;
        }
        PageAssets deletedPage = pages.get(index);
        if (sdkModel.deletePage(deletedPage) == 10000 && !pages.contains(index)) {
        }
    }

    protected boolean isPagesEmpty() {
        // Also true before the adapter exists.
        return (pageAdapter == null || pageAdapter.getCount() == 0);
    }

    private void showCommentsHolder() {
        // Shown only once the pages are there.
        if (commentsHolder != null && pageAdapter != null) {
            commentsHolder.setVisibility(View.VISIBLE);
        }
    }

    protected void hideCommentsHolder() {
        if (commentsHolder != null) {
            // Hiding also drops the soft keyboard and asks the comments panel to clear its list.
            commentsHolder.setVisibility(View.GONE);
            UiUtils.hideKeyboard(getActivity(), commentsHolder);
            if (pageLoaderListener != null) {
                pageLoaderListener.clearComments();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long itemId) {
        if (pageViewPager != null) {
            // Jumps without animation; the pager then calls onPageSelected when the item changes.
            pageViewPager.setCurrentItem(pos, false);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.logDebug(TAG, "onPageSelected position=" + position);
        // Without a listener, pager or adapter nothing happens, and currentPosition is not updated
        // either.
        if (pageSelectionListener == null || pageViewPager == null || pageAdapter == null) {
            return;
        }
        // Audio from the previous page is stopped before the new page is selected.
        if (AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop(ApplicationDelegate.getContext(), null);
        }
        // selectPage can clamp the index, so the rest reads currentPosition rather than position.
        // Example: position 7 with five pages leaves currentPosition at 4.
        selectPage(position);
        PageAssets currentPage = pageAdapter.getPage(currentPosition);
        if (currentPage != null) {
            // The last argument is true when paging is not locked; the whiteboard argument is
            // false on a plain swipe.
            pageSelectionListener.onPageChanged(currentPage, currentPosition, false, !pageViewPager.isPagingLocked());
            onCurrentPageChanged(currentPage, currentPosition);
            onPageDisplayed(currentPage);
        }
    }

    protected void onPageDisplayed(PageAssets page) {

    }

    protected void selectPage(int position) {
        Logger.logDebug(TAG, "onPageSelected(), position = " + position);

        // A negative position or no adapter shows a zero badge and empties the observable, leaving
        // currentPosition as it was; an empty adapter returns without any change.
        if (pageAdapter == null || position < 0) {
            updatePageDisplay(position);
            clearPageObservable();
            return;
        }

        if (pageAdapter == null || pageAdapter.getCount() == 0) {
            return;
        }
        // Example: three pages and position 5 select page 2.
        if (position >= pageAdapter.getCount()) {
            position = pageAdapter.getCount() - 1;
            if (position < 0) {
                position = 0;
            }
        }
        this.currentPosition = position;

        PageAssets currentPage = pageAdapter.getPage(position);
        PageAssets nextPage = pageAdapter.getNextPage(position);
        if (pageObservable != null) {
            // Observers get the current page and the page after it together.
            pageObservable.setValues(currentPage, nextPage);
        }
        updatePageDisplay(position);
    }

    protected void clearPageObservable() {
        if (pageObservable != null) {
            pageObservable.setValues(null, null);
        }
    }

    protected void updatePageDisplay(int position) {
        // Without an adapter updatePageNumber is not called at all, not even with 0.
        if (pageAdapter != null) {
            int pageNumber = 0;
            if (position >= 0) {
                PageAssets pageAssets = pageAdapter.getPage(position);
                if (pageAssets != null) {
                    pageNumber = pageAssets.countUndeletedComments();
                }
            }
            // updatePageNumber shows the comments badge: the page's comments that are not deleted,
            // 0 (no badge) when there is no page.
            updatePageNumber(pageNumber);
        }
    }


    @Override
    public void onBoardPropertiesUpdated() {
    }

    @Override
    public void onBoardPageCreated(PageAssets pageAssets) {
        Logger.logDebug(TAG, "boardPageCreated");
        if (pageAdapter == null || sdkModel == null) {
            return;
        }
        // The index comes from the model's order; a page the model does not list is ignored.
        int index = sdkModel.getPages().indexOf(pageAssets);
        if (index == -1) {
            return;
        }
        // Inserts the page into both adapters at that index and records it for a matching pending
        // action.
        updatePagePosition(index, pageAssets);

        pageAdapter.notifyDataSetChanged();
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }

        // A clip created through event 206 is shared as soon as it exists.
        if (isPendingPage(pageAssets)) {
            sharePage(pageAssets);
        }

        // currentPosition can be -1 when pagesOrderUpdate looked up a pendingPage the adapter did
        // not hold.
        if (currentPosition == -1) {
            currentPosition = 0;
        }
        Logger.logDebug(TAG, "boardPageCreated1");
    }

    public boolean isPendingPage(PageAssets pageAssets) {
        // A null page never matches; TextUtils.equals treats two nulls as equal.
        return pageAssets != null ? TextUtils.equals(pendingPageId, pageAssets.getPageId()) : false;
    }

    public void clearPendingPageId() {
        pendingPageId = null;
    }

    protected void updatePendingAction(PageAssets page, int position) {
        // page must not be null; the stored page and index are what selectPendingPage later jumps
        // to.
        if (pendingActionQueue.getUuid() != null && pendingActionQueue.getUuid().equals(page.getPageId())) {
            pendingActionQueue.setPage(page);
            pendingActionQueue.setPageIndex(position);
        }
    }

    @Override
    public void onBoardPageUpdated(PageAssets pageAssets) {
        Logger.logDebug(TAG, "boardPageUpdated page=" + pageAssets.getDescription());
        // Thumbnails refresh for any update; the page hook runs only when the updated page is the
        // current one by id and a listener is set.
        if (thumbnailAdapter != null) {
            thumbnailAdapter.notifyDataSetChanged();
        }
        PageAssets currentPage = getCurrentPage();
        if (pageAssets != null && currentPage != null && TextUtils.equals(pageAssets.getPageId(), currentPage.getPageId())) {
            if (pageSelectionListener != null) {
                onCurrentPageChanged(pageAssets, currentPosition);
            }
        }
    }

    @Override
    public void onBoardPageDeleted(PageAssets pageAssets) {
        Logger.logDebug(TAG, "boardPageDeleted");
        if (pageAdapter == null) {
            return;
        }
        if (pageAssets != null) {
            // The same index is removed from both adapters, which stay in step because
            // updatePagePosition changes both together.
            int deletedIndex = pageAdapter.indexOfPage(pageAssets);
            if (deletedIndex != -1) {
                pageAdapter.removePage(deletedIndex);
                pageAdapter.notifyDataSetChanged();

                if (thumbnailAdapter != null) {
                    thumbnailAdapter.removeAt(deletedIndex);
                }
            }
            // Reselects so a position past the new end is clamped. Example: three pages, current
            // 2, page 2 deleted: the count is 2 and selectPage moves to 1. With no listener
            // onPageSelected returns early and currentPosition stays 2.
            onPageSelected(currentPosition);
            // The listener learns when the last page is gone.
            if (pageSelectionListener != null && pageAdapter != null && pageAdapter.getCount() == 0) {
                pageSelectionListener.onAllPagesDeleted();
            }
        }
    }

    @Override
    public void onBoardPageOrderUpdated() {
        Logger.logDebug(TAG, "boardPageOrderUpdated");
        // Reorder first, so the pending page already has its final index when selectPendingPage
        // looks at it.
        pagesOrderUpdate();
        selectPendingPage();
    }

    protected void pagesOrderUpdate() {
        Logger.logDebug(TAG, "pagesOrderUpdate");

        if (pageAdapter == null || sdkModel == null) {
            return;
        }
        List<PageAssets> newPages = sdkModel.getPages();
        if (newPages == null) {
            return;
        }
        // First fill: all pages are added at once and the pager starts at pendingPage if one is
        // set, otherwise at currentPosition.
        if (pageAdapter.getCount() == 0) {
            pageAdapter.addPages(newPages);
            if (pendingPage != null) {
                currentPosition = pageAdapter.indexOfPage(pendingPage);
            }
            pageViewPager.setCurrentItem(currentPosition);
            selectPage(currentPosition);
        } else {
            Logger.logDebug(TAG, "pagesOrderUpdate1");
            boolean pagesOrderUpdated = false;
            // Walks the model order and moves each page to its index. Example: adapter A,B,C and
            // model B,A,C: B moves from 1 to 0, giving B,A,C, after which A and C are already in
            // place, so only one move happens.
            for (int i = 0; i < newPages.size(); i++) {
                final boolean posUpdated = updatePagePosition(i, newPages.get(i));
                // Stays true once any page has moved.
                if (!pagesOrderUpdated) {
                    pagesOrderUpdated = posUpdated;
                }
            }
            Logger.logDebug(TAG, "pagesOrderUpdate2");
            if (pagesOrderUpdated) {
                // The adapters are notified at once, whether or not the fragment is resumed.
                pageAdapter.notifyDataSetChanged();
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.notifyDataSetChanged();
                }
            }
            Logger.logDebug(TAG, "pagesOrderUpdate3");
        }
    }

    // Moves the page to the given index in both adapters; returns true if it moved
    private boolean updatePagePosition(int index, PageAssets page) {

        // A page matching the pending action gets its final index recorded before it is placed.
        if (pendingActionQueue.matchesPage(page)) {
            updatePendingAction(page, index);
        }

        boolean pagesOrderUpdated;
        // -1 here means the adapter does not hold the page yet, so it is only inserted.
        int pos = pageAdapter.indexOfPage(page);
        if (pos == index) {
            pagesOrderUpdated = false;
        } else {
            pagesOrderUpdated = true;
            if (pos != -1) {
                pageAdapter.removePage(pos);
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.removeAt(pos);
                }
            }
            // An index at or past the end appends. Example: adapter A,B and a new page C at index
            // 2 is added last.
            if (index >= pageAdapter.getCount()) {
                pageAdapter.addPage(page);
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.add(page);
                }
            } else {
                pageAdapter.insertPage(index, page);
                if (thumbnailAdapter != null) {
                    thumbnailAdapter.insert(page, index);
                }
            }
        }

        return pagesOrderUpdated;
    }

    protected void selectPendingPage() {
        // Acts only when the pending page has arrived and its index lies inside the adapter, which
        // must already exist.
        if (pendingActionQueue.getPage() != null && pendingActionQueue.getPageIndex() > -1 && pendingActionQueue.getPageIndex() < pageAdapter.getCount()) {
            selectPage(pendingActionQueue.getPageIndex());
            if (pageViewPager != null) {
                pageViewPager.setCurrentItem(pendingActionQueue.getPageIndex(), false);
                if (pageSelectionListener != null) {
                    // A new whiteboard turns annotation on through onAnnotationChanged.
                    boolean whiteBoard = pendingActionQueue.getPage().getPageType() == BinderTypes.PageType.PAGE_TYPE_WHITEBOARD;
                    pageSelectionListener.onPageChanged(pendingActionQueue.getPage(), currentPosition, whiteBoard, !pageViewPager.isPagingLocked());
                    if (whiteBoard) {
                        onAnnotationChanged(true);
                    }
                }
            }
            // Reset after use, so the same pending page is not jumped to again on the next order
            // update.
            pendingActionQueue.reset();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPresenceAdded(AppPresence appPresence) {

    }

    @Override
    public void onPresenceUpdated(AppPresence appPresence) {

    }

    @Override
    public void onPresenceRemoved(AppPresence appPresence) {

    }

    @Override
    public void onBoardRequestSuccess() {
        Logger.logDebug(TAG, "onBoardRequestSuccess ");
    }

    @Override
    public void onBoardRequestFailed(int code, String message) {
        Logger.logDebug(TAG, "code=" + code + " message=" + message);
        // Only code 403 leads to a toast; other codes are only logged.
        showPrivilegeError(code);
    }

    @Override
    public void onBoardRequestCompleted() {
        // Both callbacks close the loading HUD that sharePage shows.
        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onRequestFailed(int code, String message) {
        ProgressHud.dismissAndRestoreOrientation();
    }

    @Override
    public void onBoardCopySuccess() {

    }

    @Override
    public void onBoardCopyFailed(int code, String message) {

    }

    @Override
    public void onBoardDeleteSuccess() {

    }

    @Override
    public void onBoardDeleteFailed(int code, String message) {

    }

    @Override
    public void onPagesExported(List<PageAssets> pageAssetses, String fileName) {

    }


    @Override
    public void onWebsiteRequestFailed(int code, String message, String websiteUrl) {

    }

    @Override
    public void onBoardRequestPublicViewUrlSuccess(String publicViewUrl, String titleMsg) {
        // Without a model or a selection listener the result is dropped.
        if (sdkModel == null || pageSelectionListener == null) {
            return;
        }

        Logger.logDebug(TAG, "onBoardRequestPublicViewUrlSuccess()");
        ProgressHud.dismissAndRestoreOrientation();
        if (!TextUtils.isEmpty(publicViewUrl)) {
            // An empty URL only dismisses the HUD.
            ActivityUtils.shareText(ApplicationDelegate.getContext(), "", publicViewUrl);
        }
    }

    @Override
    public void onBoardRequestPublicViewUrlFailed(int code, String message) {
        Logger.logDebug(TAG, "onBoardRequestPublicViewUrlFailed()");
        Logger.logDebug(TAG, "code=" + code + " message=" + message);
        ProgressHud.dismissAndRestoreOrientation();
        showPrivilegeError(code);
    }

    @Override
    public void onUploadProgress(long beginOffset, long addedChars, Object source) {

    }

    @Override
    public void onUploadSuccess(Object source) {

    }

    @Override
    public void onUploadFailed(Object source) {

    }

    @Override
    public void onDownloadProgress(long id, long pageSize, Object source) {

    }

    @Override
    public void onDownloadSuccess(Object source) {

    }

    @Override
    public void onDownloadFailed(Object source) {

    }


    @Override
    public void onCommentCreated(PageItem page) {

    }

    @Override
    public void onCommentUpdated(PageItem page) {

    }

    @Override
    public void onCommentDeleted(PageItem page) {

    }

    @Override
    public void onFeedCreated(FeedItem desc) {

    }

    @Override
    public void onFeedUpdated(FeedItem desc) {

    }

    @Override
    public void onFeedDeleted(FeedItem desc) {

    }

    @Override
    public void onFeedProgress(FeedItem desc, double data) {

    }

    @Override
    public void onFeedDownloaded(FeedItem desc) {

    }

    @Override
    public void onFeedUploaded(FeedItem desc) {

    }

    @Override
    public void onCommentRequestSuccess(String context, String message, PageItem page) {

    }

    @Override
    public void onCommentRequestFailed(int code, String message, PageItem page) {

    }

    @Override
    public void onFeedRequestSuccess(String context, String message, FeedItem feed) {

    }

    @Override
    public void onFeedTransferProgress(FeedItem feed, long ts, long offset) {

    }

    @Override
    public void onFeedRequestFailed(int code, String message, FeedItem feed) {

    }

    @Override
    public void onFeedUploadSuccess(String context, String message, FeedItem feed) {

    }

    @Override
    public void onFeedUploadFailed(int code, String message, FeedItem feed) {

    }

    @Override
    public void onBoardLeft() {

    }

    @Override
    public void onBoardLeaveFailed(int code, String message) {

    }

    @Override
    public void onPresenceChanged(AppPresence presence) {

    }

    @Override
    public void onBoardClosed() {

    }

    @Override
    public void onPageUploadProgress(PageAssets page, long ts, long id) {

    }

    @Override
    public void onPageDownloadProgress(PageAssets page, long ts, long id) {

    }

    @Override
    public void onBoardLoadSuccess(boolean cancelled) {
        Logger.logDebug(TAG, "onBoardLoadSuccess");
        if (loadingProgressBar != null) {
            // INVISIBLE keeps the bar's layout space, unlike GONE.
            loadingProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBoardLoadFailed() {

    }

    @Override
    public void onFeedProgress(FeedItem source, int progress, int total) {

    }

    public void showUploadLimitation() {
        // Nothing is shown while the fragment is detached from an activity.
        if (getActivity() != null) {
            String msg = getString(R.string.Upload_limitation);
            ActivityUtils.showToast(getActivity(), msg);
        }
    }

    protected void showPrivilegeError(int code) {
        // Any code other than 403, or no model, shows nothing.
        if (sdkModel == null || code != 403) {
            return;
        }
        String error = getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, sdkModel.getBoardName());
        ActivityUtils.showToast(getActivity(), error);
    }

    @Override
    public void onCommentUrlReady(PageItem source, String topic, String json) {
        // Both comment URL results are passed on to the comments panel when one is set.
        if (pageLoaderListener != null) {
            pageLoaderListener.onPublicViewUrlRequestSucceeded(topic, json, source);
        }
    }

    @Override
    public void onCommentUrlFailed(PageItem source, String topic, int ts) {
        if (pageLoaderListener != null) {
            pageLoaderListener.onPublicViewUrlRequestFailed(ts, topic, source);
        }
    }

    @Override
    public void onBoardRenamed() {

    }

    @Override
    public void onBoardRenameFailed(int code, String message) {

    }

    @Override
    public void onRequestMessage(String message) {

    }

    @Override
    public void onPageRequestFailed(int code, String message, PageAssets page) {

    }

    @Override
    public void onPageRequestSuccess(String format, PageAssets page) {

    }

    @Override
    public void onMembersUpdated() {

    }

    @Override
    public void onMembersUpdateFailed(int code, String message) {

    }

    @Override
    public void onMemberMessage(String message) {

    }

    @Override
    public void onCommentChanged(PageItem source) {

    }

    @Override
    public void onTodoCreated(ResourceItem todo) {

    }

    @Override
    public void onTodoUpdated(ResourceItem todo) {

    }

    @Override
    public void onTodoDeleted(ResourceItem todo) {

    }

    @Override
    public void onResourceRequestSuccess(String additionalId, String topic, BoardResource file) {

    }

    @Override
    public void onResourceRequestFailed(int code, String message, BoardResource file) {

    }

    @Override
    public void onResourceProgress(BoardResource file, long offset, long size) {

    }

    @Override
    public void onResourceCreated(BoardResource file) {

    }

    @Override
    public void onResourceDeleted(BoardResource file) {

    }

    @Override
    public void onFolderCreated() {

    }

    @Override
    public void onFolderCreateFailed(int code, String message) {

    }

    @Override
    public void onFolderDeleted() {

    }

    @Override
    public void onFolderDeleteFailed(int code, String message) {

    }

    @Override
    public void onFolderRenamed(String message) {

    }

    @Override
    public void onFolderRenameFailed(int code, String message) {

    }

    @Override
    public void onSyncSuccess(Object source) {

    }

    @Override
    public void onSyncFailed(Object source) {

    }


    @Override
    public void onSyncProgress(long beginOffset, long addedChars, Object source) {

    }

    @Override
    public void onEmailSent(String s) {

    }

    @Override
    public void onEmailFailed(int i, String s) {

    }

    public void sharePage(PageAssets page) {
        // ErrorAlerts.allowAll decides first whether sharing may go ahead at all.
        if (!ErrorAlerts.allowAll(getActivity())) {
            return;
        }
        if (page == null || sdkModel == null || isPagesEmpty() || sdkModel.getPages() == null) {
            Logger.logError(TAG, "sharePage invalid Page mPosition=" + currentPosition + " mSdkMode=" + sdkModel);
            return;
        }

        List<PageAssets> pages = new ArrayList<PageAssets>();
        pages.add(page);
        // A view token is requested for a one-page list; the HUD shown on acceptance stays up
        // until a callback that calls ProgressHud.dismissAndRestoreOrientation runs.
        int code = sdkModel.requestViewTokenForPages(pages);
        if (!isRequestAccepted(getActivity(), code)) {
            super.showAlertWithCode(R.string.Request_Failed, getString(R.string.Public_share_link_is_not_ready_yet_please_try_later));
        } else {
            ProgressHud.show(getActivity(), getString(R.string.Loading));
        }
    }

    @Override
    public void onCommentsLoaded() {

    }

    @Override
    public void onCommentAdded(BoardBase pageSDK, PageItem page) {
        // Adding or removing a comment changes the count, so the badge is refreshed too;
        // onCommentUpdated refreshes only the list.
        if (pageLoaderListener != null) {
            pageLoaderListener.refreshComments(pageSDK);
        }
        updatePageDisplay(currentPosition);
    }

    @Override
    public void onCommentUpdated(BoardBase pageSDK, PageItem page) {
        if (pageLoaderListener != null) {
            pageLoaderListener.refreshComments(pageSDK);
        }
    }

    @Override
    public void onCommentRemoved(BoardBase pageSDK, PageItem page) {
        if (pageLoaderListener != null) {
            pageLoaderListener.refreshComments(pageSDK);
        }
        updatePageDisplay(currentPosition);
    }

    private boolean isRequestAccepted(Activity context, int result) {
        // Only the two codes 10103 and 10002 count as refused; any other result is treated as
        // accepted.
        return result != 10103 && result != 10002;
    }

    @Override
    public void onClick(View v) {
        // The close button hides the add bar and the comments and tells the listener;
        // dismissAddBar reaches the same path through performClick.
        if (v.getId() == R.id.add_page_close_button) {
            if (addBar != null) {
                addBar.setVisibility(View.GONE);
            }
            dismissComments();
            if (pageSelectionListener != null) {
                pageSelectionListener.onAddBarClosed();
            }
        }
    }

    protected void dismissAnnotationBar() {
        dismissAddBar();
    }

    public boolean dismissAddBar() {
        // Returns true only when the bar was visible and was closed; a hidden bar leaves
        // everything as it is.
        if (addBar != null && addBar.getVisibility() == View.VISIBLE && addBarCloseButton != null) {
            addBarCloseButton.performClick();
            return true;
        }
        return false;
    }

    /**
     * index is the string resource id of the chosen menu entry, compared with the R.string ids
     * below.
     */
    @Override
    public void onItemSelected(int index, View view) {
        if (addBar != null) {
            addBar.setVisibility(View.GONE);
        }
        if (R.string.Binder_Page == index) {
            openBinderPage();
        } else if (R.string.Take_Photo == index) {
            // Capture locks orientation; onActivityResult releases it on cancel, and the photo and
            // video handlers release it after a result.
            UiUtils.lockOrientation(true, getActivity());
            CaptureIntents.takePhotoWithFragment(this, MediaActivity.REQUEST_CODE_TAKE_PHOTO);
        } else if (R.string.Take_Video == index) {
            UiUtils.lockOrientation(true, getActivity());
            CaptureIntents.recordVideoWithFragment(getActivity(), this, MediaActivity.REQUEST_CODE_TAKE_VIDEO);
        } else if (R.string.Choose_Photo == index) {
            MediaUtil.pickMultipleImages(getActivity(), this, MediaActivity.REQUEST_CODE_PICK_PHOTOS);
        } else if (R.string.Choose_Video == index) {
            MediaUtil.pickVideo(this, MediaActivity.REQUEST_CODE_PICK_VIDEOS);
        } else if (R.string.New_Page == index) {
            createNewPage();
        } else if (R.string.Note == index) {
            RichTextEditorFragment.openEditor(sdkModel);
        } else if (R.string.Desktop == index) {
            if (sdkModel != null) {
                BoardItem board = sdkModel.getBoardItem();
                if (board != null) {
                    DesktopAgentManager.setSessionInfo(board);
                    ActivityUtils.startStackActivityWithFragmentName(getActivity(), ContainerActivity.class, AgentLoginFragment.class.getName(), null);
                }
            }
        } else if (R.string.Dropbox == index) {
            Bundle bundle = new Bundle();
            bundle.putString("com.belrazo.binder.app_data_folder", ApplicationDelegate.getDataPath());
            bundle.putString("REQUEST_FROM", getRequestSource());
            // The storage source is set before SourceConfig starts.
            StorageRegistry.getInstance().setSource(DropboxSession.getInstance());
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), ContainerActivity.class, SourceConfig.class.getName(), bundle);
        } else if (R.string.Local == index) {
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", getRequestSource());
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, LocalFilesFragment.class.getName(), bundle);
        }
    }

    protected String getRequestSource() {
        // Sent as REQUEST_FROM to the file pickers; subclasses can override the tag.
        return "PAGE_VIEW";
    }

    protected void createNewPage() {
        if (sdkModel != null) {
            String pendingActionId = PageCreator.createWhiteboard(sdkModel, getPageAssets());
            // Queued so the new whiteboard is selected once created, and selectPendingPage then
            // turns annotation on for it.
            addToQueue(pendingActionId);
        }
    }

    @Override
    public void onCloseClicked(View v) {
        getActivity().finish();
    }

    @Override
    public void onCommentsClicked(View v) {
        showCommentsHolder();
    }

    @Override
    public void onShareClicked(View v) {
        PageAssets page = getCurrentPage();
        if (page != null) {
            sharePage(page);
        }
    }

    @Override
    public void onEndClicked(View v) {
        // Stops unless the model exists and ErrorAlerts.checkBoardPrivilege passes for its access
        // and name.
        if (sdkModel == null || !ErrorAlerts.checkBoardPrivilege(getActivity(), sdkModel.getAccess(), sdkModel.getBoardName())) {
            return;
        }
        if (host != null) {
            host.onPageViewHidden();
        }
        // onCountdownFinished releases the orientation lock taken here.
        UiUtils.lockOrientation(true, getActivity());
        new FinishTimer(this, getActivity(), 4000, 1000).start();
    }

    protected void refreshToolbar() {
    }

    @Override
    public void onRecordClicked(View v) {
        startRecording();
    }

    /** Starts recording a clip of the pages; the page screens that record override it. */
    protected void startRecording() {
    }

    /**
     * End of the closing countdown: the orientation is released and the view finishes.
     */
    void onCountdownFinished() {
        // The lock is released first; finish is skipped if the fragment has been detached by then.
        UiUtils.lockOrientation(false, getActivity());
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onToolSelected(int resId) {
        selectAnnotationTool(resId);
    }

    @Override
    public void onLaserPointCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        onToolToggled(buttonView, isChecked);
    }

    @Override
    public void onTitleClicked(View v) {
        onRenameClicked(v);
    }

    /** The more menu's to-do, rotate, copy, delete and add-page buttons show as these answer. */
    @Override
    public boolean isTodoEnabled() {
        // Rotate, delete and add page are gated only on canEdit; copy also needs the branding
        // switch in isCopyEnabled.
        return canEdit();
    }

    @Override
    public boolean isRotateEnabled() {
        return canEdit();
    }

    @Override
    public boolean isCopyToEnabled() {
        return isCopyEnabled();
    }

    @Override
    public boolean isDeleteEnabled() {
        return canEdit();
    }

    @Override
    public boolean isAddPageEnabled() {
        return canEdit();
    }

    @Override
    public void selectAnnotationTool(int resId) {
        // An id with no match keeps the previous shape type but still turns annotation mode on
        // below.
        if (resId == R.id.annotation_highlight) {
            DrawingSettings.getInstance().setShapeType(ToolType.Highlight);
        } else if (resId == R.id.annotation_bubble) {
            DrawingSettings.getInstance().setShapeType(ToolType.AudioBubble);
        } else if (resId == R.id.annotation_signature) {
            DrawingSettings.getInstance().setShapeType(ToolType.Signature);
        } else if (resId == R.id.annotation_picture) {
            DrawingSettings.getInstance().setShapeType(ToolType.Image);
        } else if (resId == R.id.annotation_arrow) {
            DrawingSettings.getInstance().setShapeType(ToolType.ArrowLine);
        } else if (resId == R.id.annotation_line) {
            DrawingSettings.getInstance().setShapeType(ToolType.Line);
        } else if (resId == R.id.annotation_oval) {
            DrawingSettings.getInstance().setShapeType(ToolType.Ellipse);
        } else if (resId == R.id.annotation_rectangle) {
            DrawingSettings.getInstance().setShapeType(ToolType.Rect);
        } else if (resId == R.id.annotation_selecttool) {
            DrawingSettings.getInstance().setShapeType(ToolType.Select);
        } else if (resId == R.id.annotation_eraser) {
            DrawingSettings.getInstance().setShapeType(ToolType.Eraser);
        } else if (resId == R.id.annotation_text) {
            DrawingSettings.getInstance().setShapeType(ToolType.Text);
        } else if (resId == R.id.annotation_draw) {
            DrawingSettings.getInstance().setShapeType(ToolType.Points);
        } else if (resId == R.id.page_detail_laser_point) {
            DrawingSettings.getInstance().setShapeType(ToolType.LaserPointer);
        }

        setAnnotationMode(true);
    }

    @Override
    public void stopAnnotation() {
        // Annotation stops; a screen opened with the caller_annotation_sdk argument then posts
        // event 208 and closes its activity.
        DrawingSettings.getInstance().setShapeType(ToolType.None);
        setAnnotationMode(false);
        if (isCalledFromAnnotationSdk()) {
            SharedInstances.getSharedInstance().post(new Event(208));
            getActivity().finish();
        }
    }

    @Override
    public void onClearClicked(View v) {
        if (pageAdapter != null) {
            PageFragment currentFragment = (PageFragment) pageAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.recyclePageView();
            }
        }
    }

    @Override
    public void editWebPage() {
        // Acts only on web pages, passing no view to onWebEditClicked.
        PageFragment page = (PageFragment) pageAdapter.getCurrentFragment();
        if (page != null && page.getPage() != null && page.getPage().getPageType() == BinderTypes.PageType.PAGE_TYPE_WEB) {
            onWebEditClicked(null);
        }
    }

    @Override
    public boolean isWebPage() {
        PageFragment page = (PageFragment) pageAdapter.getCurrentFragment();
        return page != null && page.getPage() != null && page.getPage().getPageType() == BinderTypes.PageType.PAGE_TYPE_WEB;
    }

    @Override
    public void onToolToggled(View anchor, boolean required) {
        // The anchor view's id doubles as the tool id, which the laser-point toggle relies on
        // through onLaserPointCheckedChanged.
        if (required) {
            selectAnnotationTool(anchor.getId());
            activateCurrentPageView();
        } else {
            stopAnnotation();
            deactivateCurrentPageView();
        }
    }

    @Override
    public void onColorSelected(int position, int color) {
        // position is not used; only the colour is stored.
        DrawingSettings.getInstance().setStrokeColor(color);
    }

    @Override
    public void onColorSelected(int color) {
        onColorSelected(0, color);
    }

    @Override
    public void onToolSettingsChanged(int resId, int size) {
        // resId is not used, so the width applies to whichever tool is active.
        DrawingSettings.getInstance().setStrokeWidth(size);
    }

    @Override
    public void onAnnotationFinished() {
        stopAnnotation();
    }

    @Override
    public void onAddTodoClicked(View v) {
        // Code 193 is what processEvent handles to create the to-do from the typed text.
        super.showInput(ApplicationDelegate.getString(R.string.Add_a_To_Do_item), null, 193, R.string.Done, null);
    }

    @Override
    public void onRotateClicked(View v) {
        if (pageAdapter != null) {
            PageFragment currentFragment = (PageFragment) pageAdapter.getCurrentFragment();
            if (currentFragment != null) {
                currentFragment.rotatePage();
            }
        }
    }

    @Override
    public void onDeleteClicked(View v) {
        if (isPagesEmpty()) {
            Logger.logError(TAG, "doClickDelete binder doesn't have page!!!");
            return;
        }
        Bundle bundle = new Bundle();
        // The index is fixed when the dialog opens and read back by deletePage.
        bundle.putInt("@pageview_page_delete_index@", currentPosition);
        showActionAlert(R.string.Confirm, getString(R.string.Do_you_want_to_delete_the_current_page), R.string.Delete, 101, bundle);
    }

    @Override
    public void onCopyClicked(View v) {
        // sdkModel must not be null here; with no current page the page list is sent empty.
        Bundle bundle = new Bundle();
        bundle.putBoolean("copy", true);
        bundle.putString("board", sdkModel.getBoardId());
        ArrayList<String> pageIds = new ArrayList<String>();
        if (getCurrentPage() != null) {
            pageIds.add(getCurrentPage().getPageId());
        }
        bundle.putStringArrayList("pages", pageIds);
        ActivityUtils.startStackActivityWithFragmentClass(getActivity(), MXStackActivity.class, PageCopyBaseFragment.class, bundle);
    }

    @Override
    public void onAddClicked(View v) {
        if (pageSelectionListener != null) {
            // The toolbar is hidden even when the add bar stays hidden because an invite listener
            // is set.
            pageSelectionListener.setToolbarVisible(false);
        }
        if (InviteManager.getInstance().getInviteListener() == null) {
            if (addBar != null) {
                addBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPanelClosed() {
    }

    @Override
    public void onFillColorSelected(int color) {
        DrawingSettings.getInstance().setFillColor(color);
    }

    @Override
    public void onRenameClicked(View v) {
        if (sdkModel == null || !canEdit()) {
            return;
        }
        Bundle bundle = null;
        if (v instanceof TextView) {
            bundle = new Bundle();
            // A TextView anchor prefills the input with its current text.
            bundle.putString("textInput", ((TextView) v).getText().toString());
        }
        super.showInput(ApplicationDelegate.getString(R.string.Title), null, 176, R.string.Rename, bundle);
    }

    private void openBinderPage() {
        if (sdkModel != null) {
            BoardItem board = sdkModel.getBoardItem();
            if (board != null) {
                Bundle bundle = new Bundle();
                bundle.putString("sourceBoardId", board.getBoardId());
                // Tells the binder picker which board the page comes from and which page view
                // asked.
                bundle.putString("@pageview_activity@", "AbsPageViewActivity");
                ActivityUtils.startStackActivityWithFragmentName(getActivity(), MXStackActivity.class, SelectBinderFragment2.class.getName(), bundle);
            }
        }
    }

    private void setAnnotationMode(boolean enable) {
        annotationEnabled = enable;
        // The visible PageFragment is told to match the mode through setUserVisible.
        DrawingSettings.getInstance().setEnabled(enable);
        if (pageAdapter != null) {
            Fragment fragment = pageAdapter.getCurrentFragment();
            if (fragment instanceof PageFragment) {
                ((PageFragment) fragment).setUserVisible(enable);
            }
        }
    }

    protected void onCurrentPageChanged(PageAssets page, int position) {

    }

    public void showAddBar() {
        // Unlike onAddClicked, this also shows the subclass's add page view and checks its add
        // page entry.
        if (InviteManager.getInstance().getInviteListener() == null) {
            if (addBar != null && addBar.getVisibility() != View.VISIBLE) {
                addBar.setVisibility(View.VISIBLE);
            }
            if (addPageFragment != null) {
                showAddPageView(addPageFragment);
                addPageFragment.setAddPageChecked(true);
            }
        }
    }

    protected void hideAddBar() {
        if (addBar != null && addBar.getVisibility() != View.GONE) {
            addBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPreviousClicked(View v) {

    }

    @Override
    public void onNextClicked(View v) {

    }

    @Override
    public void onUndoClicked(View v) {
        UndoManager.getInstance().undo();
    }

    @Override
    public void onRedoClicked(View v) {
        UndoManager.getInstance().redo();
    }

    @Override
    public boolean isPageReorderable() {
        boolean reorderable = false;
        // Only editable boards whose visible page passes BinderHelper.isDocumentPageOrdered can be
        // reordered.
        if (!canEdit()) {
            return false;
        }
        if (pageAdapter != null) {
            PageFragment page = (PageFragment) pageAdapter.getCurrentFragment();
            if (page != null) {
                reorderable = BinderHelper.isDocumentPageOrdered(page.getPage());
            }
        }
        return reorderable;
    }

    @Override
    public boolean isCommentEnabled() {
        return true;
    }

    @Override
    public boolean isRenameEnabled() {
        return canEdit();
    }

    @Override
    public boolean isCopyEnabled() {
        // Copy and share need edit rights and also the matching BrandingConfig switch.
        return canEdit() && BrandingConfig.getInstance().isPageCopyEnabled();
    }

    @Override
    public boolean isShareEnabled() {
        return canEdit() && BrandingConfig.getInstance().isPageShareEnabled();
    }

    @Override
    public void onSaveToBinderClicked(View view) {
        ActivityUtils.showFragment(getFragmentManager(), getActivity(), SaveToBinderFragment.class.getName(), null);
    }

    /**
     * Only read-write and owner access can edit; without a model nothing is editable.
     */
    protected boolean canEdit() {
        if (sdkModel != null) {
            BinderTypes.BoardAccessLevel level = sdkModel.getAccess();
            return level == BinderTypes.BoardAccessLevel.BOARD_READ_WRITE || level == BinderTypes.BoardAccessLevel.BOARD_OWNER;
        }
        return false;
    }

    @Override
    public void onCommentSubmitted(PageItem pageItem, final String text) {
        // Empty text, or text equal to what the comment already has, sends no update.
        if (pageItem != null && !TextUtils.isEmpty(text) && !TextUtils.equals(pageItem.getText(), text)) {

            PageFragment fragment = getCurrentFragment();
            if (fragment != null) {
                BoardBase pageSDK = fragment.getPage();
                if (pageSDK != null) {
                    pageSDK.updateComment(pageItem, text);
                }
            }
        }
    }

    @Override
    public void onCommentPosted(String text) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            BoardBase pageSDK = fragment.getPage();
            if (pageSDK != null) {
                // Posts a new comment on the visible page's model with a null second argument and
                // 0 as the third.
                pageSDK.createComment(text, null, 0);
            }
        }
    }

    @Override
    public void onCloseRequested() {
        dismissComments();
    }

    @Override
    public void onCommentDeleteRequested(PageItem comment) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            BoardBase pageSDK = fragment.getPage();
            if (pageSDK != null) {
                pageSDK.deleteComment(comment);
            }
        }
    }

    /**
     * The parameter hides the field of the same name, so everything here works on the page model
     * that was passed in.
     */
    private void openWebNoteEditor(BoardBase sdkModel) {
        if (!sdkModel.hasDocument() || (sdkModel.getDocumentPath() == null)) {
            return;
        }

        BufferedReader reader = null;
        StringBuilder jsonString = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sdkModel.getDocumentPath()), "UTF-8"));
            // read the whole source file
            String line = reader.readLine();
            // readLine drops line ends, so the lines are joined without them. Example: a file
            // holding a, newline, b gives "ab".
            while (line != null) {
                jsonString.append(line);
                line = reader.readLine();
            }
            // Closing here and again in finally is harmless, as closing a closed BufferedReader
            // does nothing.
            reader.close();

            // Editing begins only after the whole file has been read, so a read error leaves the
            // page untouched.
            sdkModel.beginEditing();

            // The text, the page name and the model go on the LoginConfig singleton; the bundle
            // passed to the activity stays empty.
            LoginConfig.getInstance().setEndpoint(jsonString.toString());
            LoginConfig.getInstance().setRegion(sdkModel.getPage().getName());
            LoginConfig.getInstance().setHandler(sdkModel);

            Bundle bundle = new Bundle();
            ActivityUtils.startStackActivityWithFragmentName(getActivity(), NoteEditorActivity.class, RichTextEditorFragment.class.getName(), bundle);

        } catch (IOException e) {
            // A read error is only logged and no editor opens.
            Logger.logDebugWithThrowable(TAG, "onWebPageEditStarted", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void startWebPageEdit(BoardBase pageSDK) {
        String docExt = pageSDK.getReferenceName();
        // Pages whose reference name ends in .eml or .html are never opened for editing.
        if (docExt != null && (docExt.endsWith(".eml") || docExt.endsWith(".html"))) {
            return;
        }
        if (PageCreator.hasValidSource(pageSDK)) {
            openWebNoteEditor(pageSDK);
        } else {
            // With no valid source yet, the edit waits for event 216.
            pendingWebEdit = true;
        }
    }

    public void onWebEditClicked(View v) {
        PageFragment fragment = getCurrentFragment();
        if (fragment != null) {
            BoardBase pageSDK = fragment.getPage();
            if (pageSDK != null) {
                startWebPageEdit(pageSDK);
            }
        }
    }

    @Override
    public void onConfirmDialogSettingChanged(boolean showConfirmDlg) {
        // Stored as the strings "true" or "false".
        Preferences.getInstance(ApplicationDelegate.getContext()).putString("show_confirm_dialog", String.valueOf(showConfirmDlg));
    }

    @Override
    public void onMessageSettingChanged(boolean showMsg) {
        Preferences.getInstance(ApplicationDelegate.getContext()).putString("show_message", String.valueOf(showMsg));
    }


    protected boolean isCalledFromAnnotationSdk() {
        Bundle arg = super.getArguments();
        // Missing arguments read as false.
        return arg == null ? false : arg.getBoolean("caller_annotation_sdk");
    }

    protected boolean isCalledFromNoteSdk() {
        Bundle arg = super.getArguments();
        return arg == null ? false : arg.getBoolean("caller_note_sdk");
    }

    /**
     * Subclasses show the add-page menu in their own layout when showAddBar runs.
     */
    protected abstract void showAddPageView(AddViewFragment addPageFragment);

    /**
     * Subclasses act on event 217 with the Boolean from its extra.
     */
    protected abstract void zoomOut(boolean doZoomOut);

    /**
     * Informed by onEndClicked through onPageViewHidden before the closing countdown.
     */
    public interface PageViewHost {
        public void onPageViewShown();

        public void onPageViewHidden();
    }

    public interface PageSelectionListener {
        /**
         * whiteboard is true only when selectPendingPage jumps to a new whiteboard; singlePageMode
         * is true when paging is not locked.
         */
        public void onPageChanged(final PageAssets page, int pos, boolean whiteboard, boolean singlePageMode);

        public void setToolbarVisible(boolean display);

        public void onAddBarClosed();

        /**
         * Called after a deletion leaves the adapter with no pages.
         */
        public void onAllPagesDeleted();
    }
}
