/*
 * Page detail screen built on PageViewFragment2 that adds a bottom action panel, a comments child
 * fragment and recording of the page pager. onPageViewCreated inflates either the full or the SDK
 * action panel into a stub and gives it drawing defaults; onViewCreated then attaches the comments
 * fragment and wires the thumbnail strip, dereferencing actionPanel directly, so it relies on the
 * panel already being set. Recording runs through the NoteRecorder singleton and a floating record
 * panel: startRecording hides the action panel and enters recording mode, bus events and idle
 * scrolls capture frames, and onStopRecord restores the panel and stops. onRecordingStopped reads
 * the clip's metadata and opens a clip preview screen.
 */
package com.belrazo.binder.pageview;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.DrawingSettings;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.media.NoteRecorder;
import com.belrazo.binder.pagepick.ClipPreviewFragment;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.DateUtils2;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.widget.PageDetailActionPanel;
import com.belrazo.binder.widget.PageDetailControlPanel;
import com.belrazo.binder.widget.ProgressHud;
import com.belrazo.binder.widget.RecordPanel;
import com.belrazo.binder.widget.SDKPageDetailActionPanel;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Observable;

public abstract class PageDetailFragment extends PageViewFragment2 implements NoteRecorder.RecorderListener, RecordPanel.OnRecordPanelListener {
	/**
	 * Latest page pushed by the page observable through update; getPageAssets returns it, and it
	 * stays null until the first PageAssets notification arrives.
	 */
	private PageAssets currentPage;
	/**
	 * Holds either the full PageDetailActionPanel or the SDK variant, chosen in onPageViewCreated;
	 * onViewCreated, onItemClick and selectPage use it without a null check, so they need it set
	 * first.
	 */
	private PageDetailControlPanel actionPanel;

	@Override
	public void update(Observable observable, Object data) {
		// Only PageAssets payloads are taken, and the page is read from the observable, cast to
		// DualValueObservable, rather than from data itself.
		if (data instanceof PageAssets) {
			// Keep updated current preview page.
			currentPage = ((DualValueObservable) observable).getPage();
		}
	}

	@Override
	protected PageAssets getPageAssets() {
		return currentPage;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// On first creation a new comments fragment is added with the current position; after a
		// restore the fragment manager has already recreated it, so it is looked up by its
		// container id instead of being added twice.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putInt("currentItemPosition", currentPosition);
			pageLoaderListener = new CommentsFragment();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			pageLoaderListener.setArguments(args);
			ft.add(R.id.layout_comments_holder, pageLoaderListener);
			ft.commit();
		} else {
			pageLoaderListener = (CommentsFragment) getFragmentManager().findFragmentById(R.id.layout_comments_holder);
		}
		// Wiring runs on both paths, so a restored comments fragment also gets this fragment as
		// listener, the current data source and page observer registration.
		if (pageLoaderListener != null) {
			pageLoaderListener.setListener(this);
			pageLoaderListener.setDataSource(sdkModel);
			if (pageObservable != null) {
				pageObservable.addObserver(pageLoaderListener);
			}
		}
		// The thumbnail strip shares thumbnailAdapter and reports taps to this fragment's
		// onItemClick.
		actionPanel.getPageThumbListView().setAdapter(thumbnailAdapter);
		actionPanel.getPageThumbListView().setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The base class handles the page switch; the tapped thumbnail is then marked checked so
		// the strip highlights it.
		super.onItemClick(parent, view, position, id);
		HListView pageListView = actionPanel.getPageThumbListView();
		if (null != pageListView) {
			pageListView.setItemChecked(position, true);
		}
	}

	@Override
	protected void dismissAnnotationBar() {
		super.dismissAnnotationBar();
		if (pageSelectionListener != null) {
			pageSelectionListener.setToolbarVisible(false);
		}
		if (actionPanel != null) {
			actionPanel.hidePanels();
		}
	}

	@Override
	public boolean onAnnotationChanged(boolean force) {
		// Shows the annotation panel and returns true when forced or when the panel's button group
		// is showing; otherwise leaves the panel alone and returns false.
		if (actionPanel != null && (force || actionPanel.isButtonGroupVisible())) {
			actionPanel.showAnnotationPanel();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void selectPage(int position) {
		// After the base selection, the strip is checked and scrolled to currentPosition, not to
		// the position argument.
		super.selectPage(position);
		HListView pageListView = actionPanel.getPageThumbListView();
		if (null != pageListView) {
			pageListView.setItemChecked(currentPosition, true);
			pageListView.setSelection(currentPosition);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
	}

	@Override
	protected void onPageViewCreated(View view) {
		final ViewStub stub = (ViewStub) view.findViewById(R.id.MX_ActionPanel_Stub);
		// Annotation and note SDK callers get the SDK panel layout; all other callers get the full
		// panel.
		if (!super.isCalledFromAnnotationSdk() && !super.isCalledFromNoteSdk()) {
			stub.setLayoutResource(R.layout.page_detail_action_panel);
			View actionView = stub.inflate();
			PageDetailActionPanel actionBar = (PageDetailActionPanel) actionView.findViewById(R.id.MX_PageDetail_ActionPanel);
			// Without annotation rights, the annotation, record, share and more buttons are
			// all turned off together so no path back into annotation stays reachable.
			if (!canEdit()) {
				actionBar.setAnnotationButtonVisible(false);
				actionBar.setRecordVisible(false);
				actionBar.setShareVisible(false);
				actionBar.setMoreVisible(false);
			}
			this.actionPanel = actionBar;
		} else {
			stub.setLayoutResource(R.layout.page_detail_action_panel_for_sdk);
			View actionView = stub.inflate();
			this.actionPanel = (SDKPageDetailActionPanel) actionView.findViewById(R.id.MX_PageDetail_ActionPanel);
		}
		// Both panel variants get the same listener, callback and pen, highlighter and arrow
		// defaults; colors are picked from the preset palette by index.
		actionPanel.setOnPageDetailControlPanelListener(this);
		actionPanel.setCallback(this);
		actionPanel.setDefaultPenSize(4);
		actionPanel.setDefaultPenColor(DrawingSettings.PRESET_COLORS[3]);
		actionPanel.setDefaultHighlightSize(9);
		actionPanel.setDefaultHighlightColor(DrawingSettings.PRESET_COLORS[6]);
		actionPanel.setDefaultArrowSize(9);
		actionPanel.setDefaultArrowColor(DrawingSettings.PRESET_COLORS[6]);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.logDebug("PageDetail", "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		// Registers on the shared recorder singleton so recording start and stop callbacks reach
		// this fragment.
		NoteRecorder.getInstance().setListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		startRecordingIfRequested();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// A recording is stopped here only when the activity is finishing; an ordinary pause
		// leaves it running.
		if (getActivity().isFinishing() && NoteRecorder.getInstance().isRecording()) {
			NoteRecorder.getInstance().stopRecording(true);
		}
	}

	@Override
	protected void startRecording() {
		if (actionPanel != null) {
			// The action panel is hidden and the floating record panel shown, with this fragment
			// receiving its stop and indicator callbacks, before recording mode is entered.
			actionPanel.setPanelHidden();
		}
		FloatingRecordPanel.getInstance(ApplicationDelegate.getContext()).setOnRecordPanelListener(this);
		FloatingRecordPanel.getInstance(ApplicationDelegate.getContext()).setPanelVisible(true);
		setAnnotationMode(true);
	}

	private void setAnnotationMode(boolean on) {
		// If the recorder's audio cannot be set up, only a failure toast is shown and recording mode
		// is not entered.
		if (on == true && (!NoteRecorder.getInstance().isStarted()) && !NoteRecorder.getInstance().initAudio()) {
			ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
		} else if (on) {
			NoteRecorder.getInstance().start();
			if (sdkModel != null) {
				sdkModel.setPushOff(true);
			}
		} else {
			// The progress HUD shown here stays up until onRecordingStopped dismisses it; one last
			// watermarked frame is captured before the recorder stops.
			Logger.logError("PageDetail", "onStopRec lock screen");
			ProgressHud.show(getActivity(), false);
			if (sdkModel != null) {
				sdkModel.setPushOff(false);
			}
			NoteRecorder.getInstance().captureWithWatermark(pageViewPager);
			NoteRecorder.getInstance().stopRecording(false); // pause and save
		}
	}

	private void startRecordingIfRequested() {
		Bundle args = this.getArguments();
		if (null != args && args.containsKey("startRecording") && args.getBoolean("startRecording")) {
			// Removing the flag from the arguments means later resumes do not start another
			// recording.
			args.remove("startRecording");
			// Goes through the base class record handler with a null view rather than calling
			// startRecording directly.
			super.onRecordClicked(null);
		}
	}

	private void captureFrameIfRecording(View page) {
		if (NoteRecorder.getInstance().isRecording()) {
			NoteRecorder.getInstance().captureFrame(page);
		}
	}

	@Override
	@com.squareup.otto.Subscribe
	public void processEvent(Event event) {
		// Codes 114 and 116 both capture a frame if a recording is running; every other code goes
		// to the base class.
		switch (event.getCode()) {
		case 114:
			captureFrameIfRecording(pageViewPager);
			break;
		case 116:
			captureFrameIfRecording(pageViewPager);
			break;
		default:
			super.processEvent(event);
		}
	}

	@Override
	public void onRecordingStarted() {
		// The first frame is captured as soon as recording starts, unless the fragment is
		// detached.
		if (!super.isDetached()) {
			NoteRecorder.getInstance().captureFrame(pageViewPager);
		}
	}

	@Override
	public void onRecordingStopped(String filepath, long msStartTimestamp) {
		// Dismisses the HUD shown when recording was stopped from the floating panel.
		ProgressHud.dismissAndRestoreOrientation();
		// A missing activity is only logged here; the preview is later started from the
		// application context instead.
		if (getActivity() == null) {
			Logger.logError("PageDetail", "onRecordStopped activity is NULL");
		}
		// An empty path skips the preview, but the host is still notified below.
		if (!TextUtils.isEmpty(filepath)) {
			// Duration, width and height default to 0; if parsing the duration throws, width and
			// height are never parsed and all three stay 0, while a bad width keeps the duration
			// and leaves width and height at 0.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			long duration = 0;
			int video_width = 0;
			int video_height = 0;
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(filepath);
				retriever.setDataSource(inputStream.getFD());
				String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
				String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

				try {
					duration = Long.parseLong(strDuration);
					video_width = Integer.parseInt(strWidth);
					video_height = Integer.parseInt(strHeight);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} catch (Throwable e) {
				Logger.logErrorWithThrowable("PageDetail", "onRecordStopped() - ", e);
				// Display "Recorded clip failed"
				ActivityUtils.showLongToastResId(ApplicationDelegate.getContext(), R.string.Recording_Belrazo_Clip_failed);
				return;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					retriever.release();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The record name is Clip- followed by the current date in MM-dd-yyyy form.
			Bundle args = new Bundle();
			args.putLong("startTime", msStartTimestamp);
			args.putLong("duration", duration);
			args.putString("recordName", "Clip-" + DateUtils2.formatDate(System.currentTimeMillis(), "MM-dd-yyyy"));
			args.putString("path", filepath);
			args.putInt("video_width", video_width);
			args.putInt("video_height", video_height);
			Context context = getActivity();
			if (context == null) {
				context = ApplicationDelegate.getContext();
				Logger.logDebug("PageDetail", "onRecordStopped activity is destroyed!");
			}
			// Opens a stack activity hosting ClipPreviewFragment with the clip's path, timing and
			// size.
			ActivityUtils.startStackActivityWithFragmentClass(context, MXStackActivity.class, ClipPreviewFragment.class, args);
		}
		if (this.host != null) {
			this.host.onPageViewShown();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Frames are captured only once paging settles, so each shows a whole page rather than a
		// swipe in progress.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			this.captureFrameIfRecording(pageViewPager);
		}
	}

	@Override
	protected void onCurrentPageChanged(PageAssets page, int position) {
		if (page != null) {
			String markTitle = page.getPageName();
			if (TextUtils.isEmpty(markTitle)) {
				// With no page name, the title falls back to a 1-based number: position 0 shows
				// "Page 1".
				markTitle = "Page " + (position + 1);
			}
			if (actionPanel != null) {
				actionPanel.setPageTitle(markTitle);
			}
		}
	}

	@Override
	protected void onPageDisplayed(PageAssets page) {
		if (page != null) {
			if (actionPanel != null) {
				// The annotation button shows only for document pages the user can edit.
				actionPanel.setAnnotationButtonVisible(BinderHelper.isDocumentPage(page) && canEdit());
				// The share and record buttons are refreshed only while the panel is visible and is the
				// full, non-SDK variant.
				if (!actionPanel.isPanelHidden() && actionPanel instanceof PageDetailActionPanel) {
					((PageDetailActionPanel) actionPanel).setShareVisible(canEdit());
					((PageDetailActionPanel) actionPanel).setRecordVisible(canEdit());
				}

				// Moving onto a non-document page while annotating ends the annotation.
				if (!BinderHelper.isDocumentPage(page) && annotationEnabled) {
					actionPanel.finishAnnotation();
				}

				// In the SDK panel, share is hidden when called from the annotation SDK and shown
				// otherwise.
				if (actionPanel instanceof SDKPageDetailActionPanel) {
					((SDKPageDetailActionPanel) actionPanel).setShareVisible(super.isCalledFromAnnotationSdk() ? false : true);
				}
			}
		}
	}

	@Override
	protected void updatePageNumber(int count) {
		// Only the full panel shows this count, and it goes to its comments count.
		if (actionPanel instanceof PageDetailActionPanel) {
			((PageDetailActionPanel) actionPanel).setCommentsCount(count);
		}
	}

	//RecordPanel.OnRecordPanelListener
	@Override
	public void onStartRecord() {

	}

	@Override
	public void onStopRecord() {
		// Stopping from the floating panel removes it, shows the action panel, refreshes the
		// buttons for the current page and only then leaves recording mode.
		FloatingRecordPanel.getInstance(ApplicationDelegate.getContext()).removePanel();
		if (actionPanel != null) {
			actionPanel.setPanelShown();
		}
		onPageDisplayed(super.getCurrentPage());
		setAnnotationMode(false);
	}

	@Override
	public void onIndicatorTap() {
		// Hides the floating panel without removing it, then dismisses the annotation bar.
		FloatingRecordPanel.getInstance(ApplicationDelegate.getContext()).setPanelVisible(false);
		dismissAnnotationBar();
	}

	@Override
	public void onIndicatorTouch(MotionEvent e) {
	}

	@Override
	protected void zoomOut(boolean visible) {
		// Forwards the visibility flag to the panel's font menu.
		if (actionPanel != null) {
			actionPanel.updateFontMenu(visible);
		}
	}
}
