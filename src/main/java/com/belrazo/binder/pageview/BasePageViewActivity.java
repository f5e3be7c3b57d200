/*
 * Hosts the page viewer. The static start methods store the binder and pending page in static
 * fields, then launch PageViewActivity with flag extras. onCreate builds a board cache model,
 * attaches a PageViewFragment2 of the class given to setFragmentClass, and opens the board into
 * that fragment. Each new intent tears down and rebuilds the model and fragment, and onResume
 * consumes one-shot extras that turn on comments, annotation or web editing. The activity is also
 * the fragment's host and page listener: it briefly shows a web indicator, builds a share context
 * menu backed by ShareMenu, and queues attachments for upload as pages.
 */
package com.belrazo.binder.pageview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MediaActivity;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.BoardPageAssets;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.media.NoteRecorder;
import com.belrazo.binder.member.MXInviteActivity;
import com.belrazo.binder.service.AudioPlayerManager;
import com.belrazo.binder.share.ShareMenu;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.ProgressHud;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

public abstract class BasePageViewActivity extends MediaActivity implements PageViewFragment2.PageViewHost,
        PageViewFragment2.PageSelectionListener {
    private static final String TAG = "PageView";
    /**
     * Must be set through setFragmentClass before the first launch. createFragment instantiates it
     * by name whenever the content container holds no fragment yet.
     */
    private static Class<? extends PageViewFragment2> fragmentClass;
    protected PageViewFragment2 contentFragment;
    protected int initPageIndex = 0;
    /**
     * Set by bindModel after its first openBoard and reset in onNewIntent, so each model is opened
     * into a fragment at most once.
     */
    protected boolean modelInited;
    protected BoardBase2 sdkModel;
    /**
     * Package-private so PageViewHandler can hide it.
     */
    ImageView webIndicator;
    private String binderId;
    private PageAssets currentPage;
    private View contextMenuView;

    /**
     * FIFO of [path, random UUID] pairs waiting for upload. addPages creates it on first use.
     */
    private Queue<String[]> pendingItems = null;
    /**
     * True while addPages drains pendingItems, so a nested addPages call only enqueues.
     */
    private boolean draining = false;
    private ShareMenu pageActions;
    /**
     * Hides webIndicator when it receives message 1, which onPageChanged posts one second after
     * showing the indicator.
     */
    private Handler hideHandler = new PageViewHandler(this);

    public static void setFragmentClass(Class<? extends PageViewFragment2> newFragmentClass) {
        fragmentClass = newFragmentClass;
    }

    /**
     * Shared by every instance. The start methods set binder and pendingPage before launching, and
     * onPause clears them once the activity is finishing, so every new launch must set them again.
     */
    private static BoardItem binder;
    private static PageAssets pendingPage;

    public static void setBinder(BoardItem newBinder) {
        binder = newBinder;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the fragment's add bar if one is open. The activity handles back only
        // when nothing was dismissed and the note recorder is not started, so back does nothing
        // during recording.
        boolean dismissed = contentFragment != null ? contentFragment.dismissAddBar() : false;
        if (!dismissed && !NoteRecorder.getInstance().isStarted()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // The model is created before super.onCreate because restoring fragments there fires
        // onAttachFragment, which hands sdkModel to each fragment.
        initSdkModel();
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);
        webIndicator = (ImageView) findViewById(R.id.iv_web_indicator);
        webIndicator.setVisibility(View.GONE);
        // initFragment calls initSdkModel again; that call does nothing now, because sdkModel is
        // already set.
        initFragment();
        contentFragment.setInitialPosition(initPageIndex);

        SharedInstances.getSharedInstance().register(this);

        // The context menu is registered on a dummy view, and onCreateContextMenu builds the share
        // options for it. onDetachedFromWindow unregisters it.
        contextMenuView = super.findViewById(R.id.MX_DummyView);
        super.registerForContextMenu(contextMenuView);

        pageActions = ShareMenu.create();
        pageActions.setActivity(this);
        pageActions.setBoardModel(sdkModel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but each extra is removed once read, so the comment, annotation
        // and web-edit actions fire once per intent.
        handleIntentExtras();
    }

    boolean isSameBinder(BoardItem other) {
        // Returns false when either side is null, which includes after onPause has cleared the
        // static binder.
        if (binder != null && other != null) {
            return other.isSameBoard(binder);
        }
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        Log.d(TAG, "onAttachFragment fragment=" + fragment);
        super.onAttachFragment(fragment);
        // The first PageViewFragment2 to attach becomes contentFragment and gets the board opened
        // into it. Later ones only receive the model.
        if (fragment instanceof PageViewFragment2) {
            ((PageViewFragment2) fragment).setSdkModel(sdkModel);
            if (contentFragment == null) {
                contentFragment = (PageViewFragment2) fragment;
                bindModel();
            }
        }
        // Page canvases get the model as their page manager. If the viewer fragment is already
        // known, it also becomes their comment listener.
        if (fragment instanceof PageFragment) {
            ((PageFragment) fragment).setPageManager(sdkModel);
            if (contentFragment != null) {
                ((PageFragment) fragment).setCommentListener(contentFragment);
            }
        }
        Log.d(TAG, "onAttachFragment end fragment=" + fragment);
    }

    @Override
    public void selectPicture() {
        MediaUtil.pickImage(contentFragment, 8);
    }

    protected void initSdkModel() {
        Log.d(TAG, "onInitSdkViewModel start mSdkModel=" + sdkModel);
        // A model is created only when none exists, so repeated calls from onCreate and
        // initFragment keep one model until onNewIntent or onDestroy drops it.
        if (sdkModel == null) {
            sdkModel = ApplicationDelegate.getSdk().createBoardCache();
            // hasContentFragment also copies a fragment already in the container into
            // contentFragment, so the board is opened into that restored fragment here.
            if (hasContentFragment()) {
                bindModel();
            }
        }
        Log.d(TAG, "onInitSdkViewModel end mSdkModel.id=" + sdkModel.getBoardId());
    }

    private void handleIntentExtras() {
        Intent intent = super.getIntent();
        if (intent != null) {
            // The extra is removed after reading, so a later resume without it sets initPageIndex
            // back to 0.
            this.initPageIndex = intent.getIntExtra("@pageview_init_page_index@", 0);
            intent.removeExtra("@pageview_init_page_index@");
            if (intent.hasExtra("autoEnableComment")) {
                boolean enableComment = intent.getBooleanExtra("autoEnableComment", false);
                intent.removeExtra("autoEnableComment");
                if (enableComment && this.contentFragment != null) {
                    this.contentFragment.onCommentsClicked(null);
                }
            }
            if (intent.hasExtra("autoEnableAnno")) {
                boolean enableAnnotation = intent.getBooleanExtra("autoEnableAnno", false);
                intent.removeExtra("autoEnableAnno");
                if (enableAnnotation && this.contentFragment != null) {
                    this.contentFragment.onAnnotationChanged(true);
                }
            }
            if (intent.hasExtra("autoEditWebDoc")) {
                intent.removeExtra("autoEditWebDoc");
                this.contentFragment.editWebPage();
            }
        }
    }

    protected void initFragment() {
        initSdkModel();
        // hasContentFragment refreshes contentFragment from the container. A fragment restored by
        // the system is therefore reused rather than adding a second one.
        if (!hasContentFragment()) {
            contentFragment = createFragment();
            contentFragment.setSdkModel(sdkModel);
            // Comes from the static field set by a start method. It is null after onPause has
            // cleared it.
            contentFragment.setPendingPage(getPendingPage());
            contentFragment.setInitialPosition(initPageIndex);
            Intent intent = getIntent();
            FragmentUtil.addFragment(
                    getSupportFragmentManager(),
                    this.contentFragment,
                    intent.getExtras());
            // The board is opened only after the fragment has been added, with that fragment
            // passed as openBoard's first argument.
            bindModel();
        } else {
            contentFragment.setSdkModel(sdkModel);
            contentFragment.setInitialPosition(initPageIndex);
        }
        if (contentFragment != null) {
            contentFragment.setPageSelectionListener((PageViewFragment2.PageSelectionListener)this);
            contentFragment.setHost((PageViewFragment2.PageViewHost)this);
        }
    }

    /**
     * Looks the fragment up in the content container and, as a side effect, stores it in
     * contentFragment. When the container is empty it returns false and leaves the field
     * unchanged.
     */
    protected boolean hasContentFragment() {
        boolean isInitialized = false;
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.layout_content_container) != null) {
            isInitialized = true;
            contentFragment = (PageViewFragment2) fm.findFragmentById(R.id.layout_content_container);
        }
        return isInitialized;
    }

    protected void bindModel() {
        BoardItem inputBinder = getBinder();
        Log.e(TAG, "onInitSdkViewModel inputBinder=" + inputBinder + " mIsModelInited=" + modelInited);
        // The model is opened once per model, so once per intent; later calls only set the flag
        // again.
        if (!modelInited) {
            sdkModel.openBoard(contentFragment, inputBinder);
        }
        if (inputBinder != null) {
            Log.e(TAG, "onInitSdkViewModel inputBinderId=" + inputBinder.getId());
        }
        modelInited = true;
    }

    protected PageViewFragment2 createFragment() {
        return (PageViewFragment2) Fragment.instantiate(this, fragmentClass.getName());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent always replaces the fragment and the model, so the new binder and pending
        // page are picked up from scratch.
        if (contentFragment != null) {
            // executePendingTransactions performs the removal immediately. initFragment's
            // hasContentFragment check then finds an empty container and creates a fresh fragment.
            FragmentUtil.removeFragment(getSupportFragmentManager(), R.id.layout_content_container);
            getSupportFragmentManager().executePendingTransactions();
            contentFragment = null;
        }
        // The old model is cleaned up and dropped, and modelInited is reset. initSdkModel then
        // creates a new model and bindModel opens it with the binder currently in the static
        // field.
        sdkModel.cleanup();
        sdkModel = null;
        modelInited = false;
        initFragment();
        // ShareMenu still holds the old model, so it is pointed at the new one.
        pageActions.setBoardModel(sdkModel);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        // The statics are cleared only when the activity is leaving for good, so a pause for
        // another screen keeps the binder for the return.
        if (super.isFinishing()) {
            binder = null;
            pendingPage = null;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        SharedInstances.getSharedInstance().unregister(this);

        if (pageActions != null) {
            pageActions.release();
            pageActions = null;
        }

        if (sdkModel != null) {
            sdkModel.cleanup();
            sdkModel = null;
        }

        // Audio stops only when the activity is finishing, so a destroy without finishing, such as
        // a configuration change, leaves playback running.
        if (super.isFinishing() && AudioPlayerManager.getInstance().isPlaying()) {
            AudioPlayerManager.getInstance().stop(this, null);
        }

        super.onDestroy();
    }

    @Override
    public void onPageChanged(PageAssets page, int index, boolean showComment, boolean showLoading) {
        Log.d(TAG, "onPageSwitched bShowAnnot=" + showComment);
        currentPage = page;
        if (page != null && webIndicator != null) {
            BinderTypes.PageType type = page.getPageType();
            // A web or URL page shows the indicator and posts message 1 with a 1000 ms delay,
            // which hides it again. Any other page hides it at once. The page is stored first so
            // the context menu can use it.
            if (type == BinderTypes.PageType.PAGE_TYPE_WEB || type == BinderTypes.PageType.PAGE_TYPE_URL) {
                webIndicator.setVisibility(View.VISIBLE);
                hideHandler.sendEmptyMessageDelayed(1, 1 * 1000);
            } else {
                webIndicator.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setToolbarVisible(boolean visible) {
    }

    /**
     * Closing the add bar brings the toolbar back.
     */
    @Override
    public void onAddBarClosed() {
        setToolbarVisible(true);
    }

    /**
     * Nothing is left to show once every page is deleted.
     */
    @Override
    public void onAllPagesDeleted() {
        finish();
    }

    protected BoardItem getCurrentBinder() {
        return sdkModel.getBoardItem();
    }

    /**
     * Handles event codes 164 and 166; every other code falls to default and is ignored.
     */
    protected void processEvent(Event event) {
        switch (event.getCode()) {
            // Import: a second model is opened on the current board so the pages can be imported
            // into it. SdkCallbackAdapter cleans it up and closes the HUD, which is shown only
            // when the bundle and board check pass.
            case 164: {
                Bundle bundle = event.getBundle();
                if (bundle != null) {
                    String sourceBinderId = bundle.getString("sourceBoardId");
                    if (getCurrentBinder() != null && TextUtils.equals(getCurrentBinder().getBoardId(), sourceBinderId)) {
                        ProgressHud.show(this, ApplicationDelegate.getString(R.string.Import));
                        BoardBase2 sdk = ApplicationDelegate.getSdk().createBoardCache();
                        sdk.openBoard(new SdkCallbackAdapter(this, sdk), getCurrentBinder());
                        // Pages are copied only when extra1 is a BoardItem; the data and extra3
                        // lists are cast without checks.
                        if (event.extra1 instanceof BoardItem) {
                            sdk.copyPages(
                                    (List<PageAssets>) event.getData(),
                                    (List<BoardPageAssets>) event.extra3,
                                    (BoardItem) event.extra1,
                                    null,
                                    false);
                        }
                    }
                }
            }
            break;
            case 166: {
                Bundle bundle = event.getBundle();
                // Only attachments whose request came from the page view are added as pages.
                if ("PAGE_VIEW".equals(bundle.getString("REQUEST_FROM"))) {
                    List<String> attachments = (List<String>) event.getExtra();
                    addPages(attachments);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Pairs each path with a fresh random UUID, which is passed to uploadFile as the third
     * argument, and queues the pair. The outermost call then uploads in FIFO order until the queue
     * is empty. For example, [a, b] queues [a, u1] and [b, u2], and a uploads before b. An empty
     * list queues nothing but still drains leftovers. Always returns true.
     */
    public boolean addPages(List<String> paths) {

        if (pendingItems == null) {
            pendingItems = new LinkedList<String[]>();
        }

        for (int i = 0; i < paths.size(); i++) {
            String[] imageInfo = new String[2];
            imageInfo[0] = paths.get(i);
            imageInfo[1] = UUID.randomUUID().toString();
            pendingItems.offer(imageInfo);
        }

        // Re-entrant calls only enqueue; the outermost call drains the queue.
        if (!draining) {
            draining = true;

            // Loops until the queue is empty, so items queued by a nested call during an upload go
            // out in this same pass.
            while (!pendingItems.isEmpty()) {
                String[] it = pendingItems.poll();
                if (it != null) {
                    uploadPage(it);
                }
            }
            draining = false;
        }
        return true;
    }

    private void uploadPage(String[] item) {
        BoardItem binder = getCurrentBinder();
        // An item is dropped without upload when there is no model or no board item; it has
        // already been polled off the queue.
        if (binder != null && sdkModel != null) {
            sdkModel.uploadFile(item[0], null, item[1]);
        }
    }

    protected BoardItem getBinder() {
        return binder;
    }

    protected PageAssets getPendingPage() {
        return pendingPage;
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (contextMenuView != null) {
            super.unregisterForContextMenu(contextMenuView);
        }
    }


    @Override
    public void onPageViewShown() {
        UiUtils.lockOrientation(false, this);
    }

    @Override
    public void onPageViewHidden() {

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.Share_Options);
        // A page the fragment marks as pending gets Email and Copy, and its pending id is cleared
        // while the menu is built. Other pages get a Public Link submenu (Copy, Email Link) and
        // Save to Album, plus Email only for PDF pages.
        if (contentFragment != null && contentFragment.isPendingPage(currentPage)) {
            menu.add(0, Menu.FIRST + 7, 0, ApplicationDelegate.getString(R.string.Email));
            menu.add(0, Menu.FIRST + 8, 0, R.string.Copy);
            contentFragment.clearPendingPageId();
        } else {
            SubMenu subMenu = menu.addSubMenu(0, Menu.FIRST + 4, 0, R.string.Public_Link);
            subMenu.add(0, Menu.FIRST, 0, R.string.Copy);
            subMenu.add(0, Menu.FIRST + 3, 0, R.string.Email_Link);
            menu.add(0, Menu.FIRST + 1, 0, ApplicationDelegate.getString(R.string.Save_to_Album));
            if (currentPage != null && currentPage.getPageType() == BinderTypes.PageType.PAGE_TYPE_PDF) {
                menu.add(0, Menu.FIRST + 2, 0, ApplicationDelegate.getString(R.string.Email));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The ids match those added in onCreateContextMenu. Actions that need pageActions are
        // skipped once it is null after onDestroy. Always returns false.
        switch (item.getItemId()) {
            case Menu.FIRST: {
                if (pageActions != null) {
                    pageActions.copyLinkToClipboard(binderId);
                }
            }
            break;
            case Menu.FIRST + 1: {
                if (pageActions != null) {
                    List<PageAssets> pages = new ArrayList<PageAssets>();
                    pages.add(currentPage);
                    pageActions.saveToAlbum(pages);
                }
            }
            break;
            case Menu.FIRST + 2: {
                if (pageActions != null) {
                    pageActions.shareBoardPage(currentPage);
                }
            }
            break;
            case Menu.FIRST + 3: {
                if (pageActions != null) {
                    ArrayList<PageAssets> pages = new ArrayList<PageAssets>();
                    pages.add(currentPage);
                    pageActions.setPages(pages);
                }
                Bundle args = new Bundle();
                args.putInt("invite_type", 9);
                // The page is handed to ShareMenu first. Recipients are then picked in the invite
                // screen, and request code 101 brings them back to onActivityResult for
                // shareToRecipients.
                ActivityUtils.startActivityForResultWithFragment(this, 101, MXInviteActivity.class, null, args);
            }
            break;
            case Menu.FIRST + 7: {
                if (pageActions != null) {
                    pageActions.sendClipLink(binderId);
                }
            }
            break;
            case Menu.FIRST + 8: {
                if (pageActions != null) {
                    pageActions.copyLinkToClipboard(binderId);
                }
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * The binder and pending page travel through static fields rather than the intent. The other
     * start methods follow the same pattern and differ only in the flag extras they add.
     */
    public static void startPageView(Context context, BoardItem binderItem, PageAssets pendingPage) {
        BasePageViewActivity.setBinder(binderItem);
        Intent intent = new Intent(context, PageViewActivity.class);
        BasePageViewActivity.pendingPage = pendingPage;
        context.startActivity(intent);
    }

    /**
     * caller_annotation_sdk is passed along as an extra, and when true the launch also skips its
     * animation. autoEnableAnno makes onResume turn annotation on.
     */
    public static void startPageViewWithAnnotation(
            Context context,
            BoardItem binderItem,
            PageAssets pendingPage,
            boolean caller_annotation_sdk) {
        BasePageViewActivity.setBinder(binderItem);
        Intent intent = new Intent(context, PageViewActivity.class);
        BasePageViewActivity.pendingPage = pendingPage;
        intent.putExtra("autoEnableAnno", true);
        intent.putExtra("caller_annotation_sdk", caller_annotation_sdk);
        if (caller_annotation_sdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        context.startActivity(intent);
    }

    public static void startWebDocEdit(
            Context context,
            BoardItem binderItem,
            PageAssets pendingPage,
            boolean useAnnoSdk) {
        BasePageViewActivity.setBinder(binderItem);
        Intent intent = new Intent(context, PageViewActivity.class);
        BasePageViewActivity.pendingPage = pendingPage;
        intent.putExtra("autoEditWebDoc", true);
        context.startActivity(intent);
    }

    public static void startRecording(Context context, BoardItem binderItem, PageAssets pendingPage) {
        BasePageViewActivity.setBinder(binderItem);
        Intent intent = new Intent(context, PageViewActivity.class);
        BasePageViewActivity.pendingPage = pendingPage;
        intent.putExtra("startRecording", true);
        context.startActivity(intent);
    }

    public static void startPageViewWithComment(Context context, BoardItem binderItem, PageAssets pendingPage) {
        BasePageViewActivity.setBinder(binderItem);
        Intent intent = new Intent(context, PageViewActivity.class);
        intent.putExtra("autoEnableComment", true);
        BasePageViewActivity.pendingPage = pendingPage;
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only OK results are handled. Request 100 finishes the viewer, and 101 delivers the
        // chosen recipients under the "data" extra. Every result is still passed to super
        // afterwards.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    super.finish();
                    break;
                case 101:
                    if (data != null) {
                        ArrayList<String> candidates = data.getStringArrayListExtra("data");
                        if (pageActions != null) {
                            pageActions.shareToRecipients(candidates);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
