/*
 * Drives the page viewer of a live meeting on top of a page-view base fragment. It inflates a
 * live-sharing action panel with a thumbnail strip and a speaker toggle, reads the page list and
 * board model from MeetManager, and listens on MeetEventBus between onCreate and onDestroy.
 * Incoming events are sorted by numeric type into app events, share events (page switch, laser
 * pointer), roster events and board events. The presenter-or-viewer role drives refreshControls,
 * which sets the panel modes and page switching and creates a blank page once for the presenter.
 * Imports, uploads and copies mark the shared pendingActionQueue dirty with a position;
 * onBoardPageCreated reads that position to decide whether to jump to the new page, and failure
 * callbacks reset it.
 */
package com.belrazo.binder.livemeet;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ToggleButton;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.AbstractResourceStore;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BoardBase2;
import com.belrazo.binder.board.BoardItem;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.canvas.PageFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pageview.PageViewFragment2;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.FileTypeUtil;
import com.belrazo.binder.util.ImageUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewRecycler;
import com.belrazo.binder.widget.LiveSharingActionPanel;
import com.belrazo.binder.widget.ProgressHud;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class AbsLiveSharingFragment extends PageViewFragment2
{
	private static String logTag = AbsLiveSharingFragment.class
			.getSimpleName();
	/**
	 * Set only in onPageViewCreated and null before that, which is why later methods check it
	 * before use.
	 */
	private LiveSharingActionPanel actionPanel;

	private ToggleButton speakerToggle;
	
	/**
	 * Created with the fragment and used only to post the delayed "saved" toast from sendSnapshot.
	 */
	private Handler handler = new Handler();

	/**
	 * Keeps refreshControls from creating more than one blank page for the presenter in this
	 * fragment instance, however many roster events arrive.
	 */
	private boolean blankPageCreated;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// currentPosition is taken from the meeting before the base call runs; with no meet model
		// it keeps its previous value.
		LiveSessionController model = MeetManager.getMeetModel();
		if(model != null) {
			currentPosition = model.getCurrentPageIndex();
		}

		// The action panel only exists after this call, because super inflates it through
		// onPageViewCreated, so the thumbnail wiring below must stay after it.
		super.onViewCreated(view, savedInstanceState);

		loadingProgressBar.setVisibility(View.GONE);

		// set thumbnail list
		actionPanel.getPageThumbListView().setAdapter(thumbnailAdapter);
		actionPanel.getPageThumbListView().setOnItemClickListener(this);

		// Update the view by current state
		refreshControls();
	}

	@Override
	protected void onPageViewCreated(View view) {
		// The panel layout is picked at run time by setting the stub's layout before inflating it;
		// a stub can be inflated only once, so this must run once per view.
		ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
		stub.setLayoutResource(R.layout.live_sharing_action_panel);
		View actionView = stub.inflate();
		actionPanel = (LiveSharingActionPanel) actionView
				.findViewById(R.id.MX_PageDetail_ActionPanel);
		actionPanel.setOnPageDetailControlPanelListener(this);
		actionPanel.setCallback(this);

		actionPanel.setDefaultPenSize(4);
		actionPanel.setDefaultPenColor(DrawingSettings.PRESET_COLORS[3]);

		actionPanel
				.setDefaultHighlightSize(9);
		actionPanel.setDefaultHighlightColor(DrawingSettings.PRESET_COLORS[0]);

		speakerToggle = (ToggleButton) view.findViewById(R.id.toggle_speaker);
		// The toggle mirrors the current speakerphone state and is shown only when a meet model
		// exists, audio is enabled and the device has telephony; INVISIBLE keeps its layout space.
		speakerToggle.setChecked(UiUtils.isSpeakerphoneOn());
		if (MeetManager.getMeetModel() != null && MeetManager.getMeetModel().isAudioEnabled() && UiUtils.hasTelephony()) {
			speakerToggle.setVisibility(View.VISIBLE);
		} else {
			speakerToggle.setVisibility(View.INVISIBLE);
		}
		speakerToggle.setOnCheckedChangeListener(new CheckChangeListener(this));
	}

	@Override
	protected void createPageAdapter() {
		// sdkModel comes from onCreate; when onCreate found no meet model it is null and the
		// adapter starts with no pages.
		pageAdapter = new MeetPagerAdapter(this.getFragmentManager(), sdkModel);
		if (sdkModel != null) {
			pageAdapter.addPages(sdkModel.getPages());
		}

	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With no meet model the activity is finished and the fragment never registers on the bus;
		// otherwise the live model becomes sdkModel and registration is matched by the unregister
		// in onDestroy.
		LiveSessionController model = MeetManager.getMeetModel();
		if (model == null) {
			Log.e(logTag,
					"onCreate should not come here, becauseOf null meetModel");
			getActivity().finish();
		} else {
			sdkModel = model.getLiveModel();
			MeetEventBus.register(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		// Teardown runs in this order: drop the model, stop receiving bus events, release the
		// views held by the thumbnail adapter, then let the base destroy.
		sdkModel = null;

		MeetEventBus.unregister(this);

		// Clear the thumbnail adapter
		if (thumbnailAdapter != null)
		{
			ViewRecycler.releaseViews(thumbnailAdapter);
		}

		super.onDestroy();
	}

	/**
	 * The base hook is a no-op here because page controls live in the action panel.
	 */
	protected void initPageControls()
	{
		// do nothing
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// After the base handles the tap, the tapped thumbnail is checked so the strip highlights
		// the chosen page.
		super.onItemClick(parent, view, position, id);

		HListView listView = actionPanel.getPageThumbListView();
		if (listView != null) {
			listView.setItemChecked(position, true);
		}
	}

	@Override
	protected void selectPage(int pagePosition)
	{
		// The strip is updated from currentPosition, not pagePosition; onPageSwitched sets
		// currentPosition first so the two agree there.
		super.selectPage(pagePosition);
		HListView listView = actionPanel.getPageThumbListView();
		if (listView != null)
		{
			listView.setItemChecked(currentPosition, true);
			listView.setSelection(currentPosition);
		}
	}


	@Override
	public void onPageSelected(int position) {
		Log.d(logTag, "onPageSelected(), position = " + position);
		super.onPageSelected(position);

		if (pageViewPager != null) {
			// A page change the pager marks as made by code is not sent back to the meeting; the
			// flag is cleared on every selection so the next user swipe counts.
			if (!pageViewPager.isChangedByCode()) {
				syncPageSelection(position);
			}
			pageViewPager.clearChangedByCode();
		}
		if(pageAdapter != null) {
			PageAssets asset = pageAdapter.getPage(position);
			if (asset != null) {
				// Voice controls are hidden on desktop-share pages and shown on all other types;
				// nothing changes when the adapter has no page at this position.
				boolean isVoiceVisible = (asset.getPageType() != BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE);
				if (actionPanel != null) {
					actionPanel.setVoiceVisible(isVoiceVisible);
				}
			}
		}

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
		//do nothing
	}


	/**
	 * Coordinates arrive as long and are narrowed to int; the pointer is drawn only on the current
	 * page fragment and only while it is visible to the user.
	 */
	private void showLaserPointer(PageAssets page, long x, long y) {
		Log.d(logTag, "onLaserPointerMoved ");
		PageFragment pageView = super.getCurrentFragment();
		if (pageView != null && pageView.getUserVisibleHint()) {
			pageView.onLaserMoved((int) x, (int) y);
		}		
	}

	private void hideLaserPointer() {
		Log.d(logTag, "onLaserPointerClear ");
		PageFragment pageView = super.getCurrentFragment();
		if (pageView != null && pageView.getUserVisibleHint()) {
			pageView.clearTextWindow();
		}
	}

	private void onRosterChanged() {
		refreshControls();
	}

	@Override
	public void processEvent(Event event) {
		// Types not listed below go to the base class.
		switch (event.getType())
		{
		// Type 192 carries a binder name under "textInput"; the current page is saved into a new
		// binder with that name.
		case 192:
			if (event.getBundle() != null) {
				savePageToNewBinder(event.getBundle().getString("textInput"));
			}
			break;
		case 191:
			savePage((BoardItem) event.getExtra());
			break;
		// Picked file paths are used only when the request came from "LIVE_SHARE", so picks made
		// for other screens are ignored here.
		case 166: {
			if ("LIVE_SHARE".equals(event.getBundle().getString("REQUEST_FROM"))) {
				pickPhotosResult((List<String>) event.getExtra());
			}
		}
			break;
		case 186:
			// Position 6 makes onBoardPageCreated select whatever page is created next.
			pendingActionQueue.reset();
			pendingActionQueue.setPosition(6);
			pendingActionQueue.markDirty();
			break;
		case 164: {
			Bundle fromData = event.getBundle();
			if (fromData != null) {
				String sourceBoardId = fromData
						.getString("sourceBoardId");
				BoardItem currentBoard = getCurrentBoard();
				// Attachments are imported only when they come from the board shown in this
				// session; any other source board is skipped without showing the import HUD.
				if (currentBoard != null
						&& TextUtils.equals(
								getCurrentBoard().getBoardId(),
								sourceBoardId)) {
					ProgressHud.show(getActivity(),
							ApplicationDelegate.getString(R.string.Import));
					BoardBase2 model = MeetManager.getMeetModel().getLiveModel();
					// Only a copy result of 10001 arms the queue at position 5, so the copied page
					// is selected when it is created; the import HUD stays up until
					// onPageCopySuccess or onPageCopyFailed dismisses it.
					if ((event.extra1 instanceof BoardItem)
							&& (model
									.copyPages((List<com.belrazo.binder.board.PageAssets>) event.getData(),
											(List<com.belrazo.binder.board.BoardPageAssets>) event.extra3,
											(BoardItem) event.extra1,
											MeetManager.getMeetModel()
													.getCurrentPage(), false) == 10001)) {
						pendingActionQueue.markDirty();
						pendingActionQueue
								.setPosition(5);
					}
				}
			}

		}
		break;
		default:
			super.processEvent(event);
			break;
		}
	}

	/**
	 * A null or empty name does nothing and shows no HUD; so does having no current page.
	 */
	private void savePageToNewBinder(String binderName) {
		if (!TextUtils.isEmpty(binderName)) {
			PageAssets pageAsset = getCurrentPage();
			if (pageAsset != null) {
				ProgressHud.show(getActivity(),
						ApplicationDelegate
								.getString(R.string.Saving));
				// For a desktop-share page the name goes through the resource store with its own
				// save callback; other pages are saved through the board model.
				if (pageAsset.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
					// A new resource store receives a BinderSaveCallback holding this fragment and
					// the store before the rename is requested, so the result of the rename
					// reaches the callback.
					AbstractResourceStore store = ApplicationDelegate.getSdk().createResourceStore();
					store.addListener(new BinderSaveCallback(this,
							store));
					store.renameEntryById(binderName, null);
				} else {
					if (sdkModel != null) {
						final List<PageAssets> pages = new ArrayList<PageAssets>();
						pages.add(pageAsset);
						sdkModel.copyPages(pages, binderName, false);
					}
				}
			}
		}
	}

	/**
	 * A desktop-share page is saved by snapshotting through submitDrawing(false, item); other
	 * pages are copied into item through sdkModel.
	 */
	private void savePage(BoardItem item) {
		if (item != null) {
			PageAssets page = getCurrentPage();
			if (page != null) {
				ProgressHud.show(getActivity(),
						ApplicationDelegate
						.getString(R.string.Saving));
				if (page.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
                    submitDrawing(false, item);
				} else {
					if (sdkModel != null) {
						final List<PageAssets> pages = new ArrayList<PageAssets>();
						pages.add(page);
						sdkModel.copyPages(pages, item, false);
					}
				}
			}


		}
	}


    /**
     * Loads the binder into the live board model; asFile attaches a PageSaveCallback, while false
     * passes no callback and sends a monitor snapshot right away.
     */
    void submitDrawing(boolean asFile,final BoardItem binder)
    {
        final BoardBase2 boardModel = MeetManager.getMeetModel().getLiveModel();
        if (boardModel != null)
        {
            boardModel.loadBoard(asFile ? new PageSaveCallback(this,
                    boardModel) : null, binder);
			if (!asFile) {
				this.sendSnapshot(boardModel);
			}

        }
    }

	void sendSnapshot(BoardBase2 boardModel) {
		if (boardModel != null) {
			// The monitor bitmap is written as a timestamped file and a thumbnail is built from
			// it; a page is created only when the image path is non-empty, using the image's
			// measured width and height, and the saved toast follows one second later.
			String imagePath = ImageUtil.saveTimestampedCopy(ApplicationDelegate.getStoragePath(), MeetManager.getMeetModel().getMonitorBitmap());
			String thumbnailPath = ImageUtil.saveThumbnailFromPath(ApplicationDelegate.getStoragePath(), imagePath);
			if (!TextUtils.isEmpty(imagePath)) {
				Pair<Integer, Integer> dimensions = ImageUtil.getImageSize(imagePath);
				boardModel.createPageFromSource(imagePath, dimensions.first,
						dimensions.second, thumbnailPath, null);
				handler.postDelayed(new SavedToastRunnable(this), 1000);
			}
		}
	}

	private void onPageSwitched(PageAssets currentPage, int position)
	{
		Log.e(logTag, "onModelPageSwitched page=" + currentPage);
		// Ignored when the pager or page is missing; a negative position only logs.
		if ((pageViewPager == null) || (currentPage == null))
		{
			return;
		}

		if (position >= 0)
		{
			// Stored before selectPage, because selectPage reads currentPosition to update the
			// thumbnail strip.
			currentPosition = position;
			selectPage(position);
			pageViewPager.setCurrentItem(position, true);
		}
		Log.d(logTag, "onPageSwitched select page postion=" + position);
	}

	private BoardItem getCurrentBoard() {
		return MeetManager.getMeetModel()
				.getLiveModel().getBoardItem();
	}

	public void onProcessMeetShareEvent(MeetEventBus.MeetShareEvent event) {
		// Type 514 carries a page and an Integer index, 515 a page and Long x and y, 516 nothing;
		// other types are ignored.
		switch (event.getType()) {
		case 514:
			onPageSwitched((PageAssets) event.payloadA,
					(Integer) event.payloadB);
			break;
		case 515:
			showLaserPointer((PageAssets) event.payloadA,
					(Long) event.payloadB, 
					(Long) event.payloadC);
			break;
		case 516:
			hideLaserPointer();
			break;
		default:
			break;
		}

	}

	public void onProcessRosterEvent(MeetEventBus.MeetRosterEvent rosterEvent) {
		// Types 1026 and 1028 both end in refreshControls.
		switch (rosterEvent.getType()) {
		case 1026:
			refreshControls();
			break;
		case 1028:
			onRosterChanged();
			break;
		default:
			break;
		}
	}

	private void refreshControls() {
		
		LiveSessionController model = MeetManager.getMeetModel();

		/* Show/Hide whole live control panel */
		if(actionPanel != null) {
			// The presenter gets presenter mode with annotation; everyone else, including when
			// there is no meet model, gets viewer mode without annotation.
			if(model != null && model.isPresenter()) {
				actionPanel.setViewerMode(false);
				actionPanel.setPresenterMode(true);
				actionPanel.setAnnotationEnabled(true);
			} else {
				actionPanel.setViewerMode(true);
				actionPanel.setPresenterMode(false);
				actionPanel.setAnnotationEnabled(false);
			}
		}

		/* Create the blank page for the presenter when attached */
		if(model != null && model.isPresenter() && !blankPageCreated) {
			blankPageCreated = true;
			createNewPage();
		}

        if (actionPanel != null) {
            // Restricted mode is lifted only for attendees and stays on when there is no meet
            // model.
            if (model != null && model.isAttendee()) {
                actionPanel.setRestrictedMode(false);
            } else {
                actionPanel.setRestrictedMode(true);
            }
        }

		/* Enable the page switch */
		if(model != null && model.isPresenter()) {
			// Only the presenter may switch pages from the pager.
			pageViewPager.setPageSwitchEnabled(true);
		} else {
			pageViewPager.setPageSwitchEnabled(false);
		}
	}

	protected void onBoardViewEvent(MeetEventBus.MeetBoardEvent boardEvent) {
		Log.d(logTag, "onBoardViewEvent id =" + boardEvent.getType());
		// Payloads are cast per type, so each type must carry the payload classes used here;
		// unknown types are ignored.
		switch (boardEvent.getType()) {
		case 769:
			this.onBoardPageCreated((PageAssets)boardEvent.payloadA);
			break;
		case 770:
			super.onBoardPageUpdated((PageAssets) boardEvent.payloadA);
			break;
		case 771:
			super.onBoardPageDeleted((PageAssets) boardEvent.payloadA);
			break;
		case 772:
			onBoardPageOrderUpdated();
			break;
		case 773:
			super.onBoardLoadSuccess(false);
			break;
		case 774:
			super.onBoardRequestFailed((Integer) boardEvent.payloadA, (String) boardEvent.payloadB);
			break;
		case 775:
			onPageCopySuccess();
			break;
		case 776:
			onPageCopyFailed((Integer) boardEvent.payloadA, (String) boardEvent.payloadB);
			break;
		case 777:
			super.onBoardUpdated();
			break;
		case 781:
			onConvertUploadFailed3(boardEvent.payloadA);
			break;
		case 782:
			onConvertSuccess3(boardEvent.payloadA);
			break;
		case 783:
			onConvertFailed3(boardEvent.payloadA);
			break;
		case 785:
			onConvertUploadComplete3(boardEvent.payloadA);
			break;
		case 786:
			// Progress arrives as two Long payloads and is passed on with a null tag.
			onConvertProgress((Long) boardEvent.payloadA, (Long) boardEvent.payloadB, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void createNewPage() {
		MeetManager.logMeet("AbsLiveSharingFragment::addBlankPage()");
		super.createNewPage();
		if (pendingActionQueue != null) {
			// Position 0 is neither 5 nor 6, so onBoardPageCreated selects the new blank page only
			// if matchesPage accepts it.
			pendingActionQueue.setPosition(0);
		}
	}

	@Override
	protected PageAssets getPageAssets() {
		// Page assets come from the meeting's current page, not from the pager position.
		return MeetManager.getMeetModel().getCurrentPage();
	}

	/* handle the fling action from PageViewer */
	private void syncPageSelection(int position) {
		Log.e(logTag, "onPageSelected(), position = " + position);
		// Only the presenter pushes a swiped-to page to the meeting; a viewer's swipe stays local.
		if (MeetManager.getMeetModel().isPresenter()) {
			MeetManager.getMeetModel().switchToPage(position);
		}
	}

	/*
	 * check for file whether can import to live session.
	 */
	public boolean pickPhotosResult(List<String> list) {
		// Returns false for an empty list or no model and true otherwise, even when nothing was
		// uploaded.
		if (list.size() == 0 || sdkModel == null) {
			return false;
		} else {
			int success = 0;
			int returnCode;
			BoardItem binder = this.sdkModel.getBoardItem();
			for (int i = 0; i < list.size(); i++) {
				if (!FileTypeUtil.isSupportedInMeet(FileTypeUtil.getFileType(list.get(i)))) {
					Log.e(logTag, "uploadResource The format isn't support in meet");
				} else {
					success++;
					// Each supported file is uploaded with a random UUID tag; only the first 10001
					// result arms the queue at position 6, later ones leave it as is. Example:
					// three paths with one unsupported gives success 2, two uploads and no toast.
					returnCode = sdkModel.uploadFileToBoard(list.get(i),
							binder, null, UUID.randomUUID().toString());

					if (returnCode == 10001){
						if (!pendingActionQueue.isDirty()) {
							pendingActionQueue.markDirty();
							pendingActionQueue
									.setPosition(6);
						}
					}
				}
			}
			if (success == 0) {
				ActivityUtils.showToast(getActivity(),
						getString(R.string.This_file_format_is_not_currently_supported));
			}
		}
		return true;
	}

	// callback from sdkModel
	@Override
	public void onBoardPageCreated(PageAssets targetPage) {
		super.onBoardPageCreated(targetPage);
		MeetManager.logMeet("AbsLiveSharingFragment::boardPageCreated()");
		// Positions 5 and 6 accept any created page as the awaited one and record its page and
		// index; other positions depend on matchesPage. The queue is not reset here.
		if (pendingActionQueue.isDirty()) {
			int index = MeetManager.getMeetModel().indexOfPage(
				targetPage);
			int opId = pendingActionQueue.getPosition();
			boolean handled = pendingActionQueue.matchesPage(targetPage);
			switch (opId) {
			case 5:
			case 6:
				handled = true;
				pendingActionQueue.setPage(targetPage);
				pendingActionQueue.setPageIndex(index);
				break;
			default:
				break;
			}
			if (handled) {
				selectPage(index);
				updatePageDisplay(index);
			}
		}
	}

	@Override
	public void onPageCopySuccess() {
		MeetManager.logMeet("AbsLiveSharingFragment::onBoardPageCopyRequestSuccess()");
		// Success only dismisses the HUD and leaves the queue as it is.
		ProgressHud.dismissAndRestoreOrientation();
	}

	// callback from sdkModel
	@Override
	public void onPageCopyFailed(int errorCode, String reasonStr) {
		MeetManager.logMeet("AbsLiveSharingFragment::onBoardPageCopyRequestFailed(), code = " + errorCode + ", message = " + reasonStr);
		ProgressHud.dismissAndRestoreOrientation();
		// Resetting the queue keeps a later created page from being selected for a copy that
		// failed.
		pendingActionQueue.reset();
	}

	@Override
	public void onPagesEmpty() {
		 // do nothing

	}

	@Override
	public void onConvertUploadComplete3(Object tag) {
		MeetManager.logMeet("AbsLiveSharingFragment::onConvertUploadComplete()"
				+ ", tag = " + tag);
		// The queue is cleared before being armed at 6, so the converted page is selected when it
		// is created; the Loading HUD stays until onConvertSuccess3 or onConvertFailed3 dismisses
		// it.
		pendingActionQueue.reset();
		pendingActionQueue.markDirty();
		pendingActionQueue
				.setPosition(6);
		ProgressHud.show(getActivity(),
				getString(R.string.Loading));
	}

	@Override
	public void onConvertUploadFailed3(Object tag) {
		MeetManager.logMeet("AbsLiveSharingFragment::onConvertUploadFailed()"
				+ ", tag = " + tag);
		ProgressHud.dismissAndRestoreOrientation();
		pendingActionQueue.reset();
		
	}

	@Override
	public void onConvertProgress(long completedPages, long totalPages, Object tag) {
		Log.d(logTag, "onConvertProgress completedPages=" + completedPages);		
	}

	@Override
	public void onConvertSuccess3(Object tag) {
		MeetManager.logMeet("AbsLiveSharingFragment::onConvertSuccess()"
				+ ", tag = " + tag);
		ProgressHud.dismissAndRestoreOrientation();

	}

	@Override
	public void onConvertFailed3(Object tag) {
		MeetManager.logMeet("AbsLiveSharingFragment::onConvertFailed()"
				+ ", tag = " + tag);
		ProgressHud.dismissAndRestoreOrientation();
		pendingActionQueue.reset();
	}
	
    @Override
    protected void onVisibilityChanged(boolean isVisible) {
    	// do nothing
    }
    
    @Override
    public void onShow() {
    	super.onShow();
        // The toolbar is shown after the base shows and hidden before the base hides.
        if (pageSelectionListener != null) {
            pageSelectionListener.setToolbarVisible(true);
        }
    }

    @Override
    public void onHide() {
        if (pageSelectionListener != null) {
            pageSelectionListener.setToolbarVisible(false);
        }
    	super.onHide();
    }
    
    @Override
    public void dismissAnnotationBar() {
    	super.dismissAnnotationBar();
        if (actionPanel != null) {
			actionPanel.hideAnnotationBar();
			// The toolbar is hidden only if the annotation bar is no longer shown after
			// hideAnnotationBar.
			if (pageSelectionListener != null && !actionPanel.isAnnotationBarShown()) {
				pageSelectionListener.setToolbarVisible(false);
			}
        }
    }
    
    @Override
    public void showAddBar() {
    	MeetManager.logMeet("AbsLiveSharingFragment::openAddPageView()");
    	super.showAddBar();
    	// The annotation bar is closed after the add bar opens, which may also hide the toolbar.
    	dismissAnnotationBar();    	
    }
    
    public boolean handleBackPress(boolean forceToHandle) {
    	// Returns true only when the panel was collapsed, because it was expanded or forceToHandle
    	// was set; with no panel it returns false.
    	boolean ret = false;
    	if (actionPanel != null) {
    		if (forceToHandle || actionPanel.isExpanded()) {
    			actionPanel.collapse();
    			ret = true;
    		}
    	}
    	
    	return ret;
    }

    /** A started document share opens the add bar, for the presenter to pick the pages to share. */
    public void onDocumentShareStarted() {
        showAddBar();
    }
}
