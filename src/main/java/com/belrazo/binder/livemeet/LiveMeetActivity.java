/*
 * Runs a live meeting screen that flips between a meeting-control panel (child 0) and a
 * content-sharing panel (child 1), with header and footer bars and a live-chat overlay. onCreate
 * stops early when MeetManager has no meet model. Otherwise it builds the three fragments, or
 * recovers them after recreation, becomes their listener, picks the starting panel and registers
 * on two event buses. Bus events and button clicks then switch panels, start and stop sharing, run
 * audio actions and update the recording indicator, each by calling the shared model from
 * MeetManager.getMeetModel(). Leaving while a meet runs hands off to a floating view, using an
 * exit animation chosen by the orientation given in the launch intent.
 */
package com.belrazo.binder.livemeet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.InviteDialogActivity;
import com.belrazo.binder.R;
import com.belrazo.binder.SharedInstances;
import com.belrazo.binder.activity.MXStackActivity;
import com.belrazo.binder.board.MeetEnums;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.BinderTypes.RecordingState;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.copy.PageCopyBaseFragment;
import com.belrazo.binder.event.Event;
import com.belrazo.binder.pageview.PageViewFragment2;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.AudioRecorder;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.FragmentUtil;
import com.belrazo.binder.util.MediaUtil;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.util.ViewAnimUtils;
import com.belrazo.binder.widget.ActionSheet2;
import com.belrazo.binder.widget.CheckableImageButton;
import com.belrazo.binder.widget.Indicator;

import quick.action.popup.QuickActionItem;
import quick.action.popup.QuickActionPopup;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for every header and footer button, and as the listener for the
 * chat and sharing fragments.
 */
public class LiveMeetActivity extends InviteDialogActivity
		implements View.OnClickListener, LiveChatFragment.LiveChatListener, PageViewFragment2.PageSelectionListener {
	private final static String logTag = LiveMeetActivity.class.getSimpleName();
	
	/**
	 * Static, so it is shared by all instances and readable without one; onResume sets it to 1000
	 * and onPause to 1001.
	 */
	public static int meetState;
	
	private MeetControlFragment meetControlFragment;
	private AbsLiveSharingFragment sharingFragment;
	/**
	 * Must be set through setFragmentClass before a fresh onCreate, because onCreate calls
	 * getName() on it when there is no saved state; a null value there throws
	 * NullPointerException.
	 */
	private static Class<? extends AbsLiveSharingFragment> fragmentClass;

	public static Class<? extends AbsLiveSharingFragment> getFragmentClass() {
		return fragmentClass;
	}
	
	public static void setFragmentClass(Class<? extends AbsLiveSharingFragment> fragmentClazz) {
		fragmentClass = fragmentClazz;
	}

	private LiveChatFragment liveChatFragment;

	private ViewFlipper panelFlipper;
	private View headerView;
	private View footerView;

	/**
	 * Flipped by toggleLiveChat and forced back to false by onChatWindowClosed, so the next toggle
	 * after a close shows the chat again.
	 */
	private boolean isLiveChatShown;

	private ImageButton participantListButton;
	private ImageButton voiceButton;
	private ImageButton sharingButton;
	private Indicator liveChatIndicator;
	private TextView callIdView;

	/**
	 * Guards the bus unregistration in onDestroy; it stays false when onCreate returned early, in
	 * which case the buses were never registered.
	 */
	private boolean created;
	private Animation recIndicationAnim;
	/**
	 * Built lazily on the first showRecordingPanel call and reused afterwards, so the info panel's
	 * button listeners are attached once.
	 */
	QuickActionPopup recordingMenu;
	private View infoPanel;

	/**
	 * A value from 0 to 7 that picks the zoom-out exit animation in switchToFloating; it comes
	 * from the "floating_orientation" extra set by backToMeet and defaults to 0.
	 */
	private int floatingOrientation = 0;
	/**
	 * True when the intent carried "meet_foreground_notification"; onPause reads it to rebuild the
	 * parent navigation when this screen finishes.
	 */
	private boolean foregroundNotification;
	StringBuilder scratchBuilder = new StringBuilder(8);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(logTag, "onCreate savedInstanceState=" + savedInstanceState);
		// Cleared before super.onCreate so that the early return below leaves it false.
		created = false;
		super.onCreate(savedInstanceState);
        // Without a model there is nothing to show, so finishing here skips the layout, the
        // fragments and the bus registration.
        if (MeetManager.getMeetModel() == null) {
			super.finish();
			return;
		}

		// Runs only on a first creation; after a recreation the meet service was already started
		// by the earlier instance.
		if (savedInstanceState == null) {
			ApplicationDelegate.startMeetService();
		}
		super.setContentView(R.layout.activity_live_meet);
		// Inflated without a parent so it can later become the content of the recording popup in
		// showRecordingPanel.
		infoPanel = super.getLayoutInflater().inflate(R.layout.meet_info_panel, null);
		recIndicationAnim = AnimationUtils.loadAnimation(this, R.anim.rec_indication_anim);
		
		mRootView = super.findViewById(R.id.MX_RootView);
		// Both must run before restorePanel, which calls sharingButton.setSelected when it picks
		// the sharing panel.
		initHeader();
		initFooter();

		panelFlipper = (ViewFlipper) super.findViewById(R.id.flipper);
		// A fresh start creates and adds the three fragments. After recreation the FragmentManager
		// has already restored them, so they are looked up by container id instead, and adding
		// them again would stack duplicates.
		if (savedInstanceState == null) {
			meetControlFragment = new MeetControlFragment();
			FragmentUtil.addFragment(getSupportFragmentManager(),
					meetControlFragment, null,
					R.id.meet_control_container);

			// The sharing fragment's concrete class is chosen at runtime from the static
			// fragmentClass.
			sharingFragment = (AbsLiveSharingFragment) Fragment.instantiate(this,
					getFragmentClass().getName());
			FragmentUtil.addFragment(getSupportFragmentManager(),
					sharingFragment, null,
					R.id.sharing_container);

			liveChatFragment = new LiveChatFragment();
			FragmentUtil.addFragment(getSupportFragmentManager(),
					liveChatFragment, null,
					R.id.livechat_container);

		} else {
			meetControlFragment = (MeetControlFragment) FragmentUtil
					.findFragment(getSupportFragmentManager(), R.id.meet_control_container);
			sharingFragment = (AbsLiveSharingFragment) FragmentUtil
					.findFragment(getSupportFragmentManager(), R.id.sharing_container);
			liveChatFragment = (LiveChatFragment) FragmentUtil
					.findFragment(getSupportFragmentManager(), R.id.livechat_container);
		}
		// Listeners are set in both branches because this activity is a new instance either way,
		// and the fragments must point at it.
		if (liveChatFragment != null) {
			liveChatFragment.setLiveChatListener(this);
		}
		if (sharingFragment != null) {
			sharingFragment.setPageSelectionListener(this);
		}

		// Restores the panel from saved state first, then from the intent's "panel_id" extra;
		// restorePanel then adjusts the result to the model's share state.
		restorePanel(getIntent(), savedInstanceState);
		// Register meet event bus
		MeetEventBus.register(this);
		// Paired with the unregister in onDestroy, which runs only when created reached true.
		SharedInstances.getSharedInstance().register(this);

		Intent intent = super.getIntent();
		if (intent != null) {
			// Read after restorePanel and used only when switchToFloating later picks an exit
			// animation.
			floatingOrientation = intent.getIntExtra("floating_orientation", 0);
			foregroundNotification = intent.getBooleanExtra("meet_foreground_notification", false);
		}
		
		created = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		meetState = 1000;
		// Keeps the screen awake while the meeting is in front; onPause clears the flag through
		// allowScreenOff.
		keepScreenOn();
		CallParticipant me = MeetManager.getCurrentUser();
		if (me != null) {
			// When the user's audio is on, the hardware volume keys adjust the voice-call stream
			// instead of the default stream.
			if (me.isAudioOn()) {
				setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			}
		}

		// Rejoins audio on every resume unless a join is already under way; this line assumes the
		// model is non-null.
		if (!MeetManager.getMeetModel().isJoiningAudio()) {
			MeetManager.getMeetModel().joinAudioSession(true);
		}

		// A meet that ended while this screen was in the background is reported as soon as the
		// screen returns.
		if (MeetManager.getMeetModel().isMeetEnded()) {
			MeetManager.getMeetModel().showMeetEndAlertDialog();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		meetState = 1001;
		allowScreenOff();
		// The up-navigation runs only when this screen is finishing and was opened from the
		// foreground notification.
		if ( super.isFinishing() && foregroundNotification ) {
			// the activity is finishing, and it's created through notification, to navigate up to the parent.
	        Intent upIntent = NavUtils.getParentActivityIntent(this);
	        // If the parent belongs to another task, or this is the task root, a synthesized back
	        // stack is built; otherwise the code navigates up inside the current task.
	        if ( NavUtils.shouldUpRecreateTask(this, upIntent) || super.isTaskRoot() ) {
	            // Create a new task with a synthesized back stack.
	            TaskStackBuilder.create(this)
	                    .addNextIntentWithParentStack(upIntent)
	                    .startActivities();
	        } else {
	            // Navigate up to the logical parent activity.
	            NavUtils.navigateUpTo(this, upIntent);
	        }
		}
	}

	@Override
	public void onBackPressed() {
		// A return of true from handleBackPress means the sharing fragment consumed the press, so
		// ret becomes false and the default back handling is skipped.
		boolean ret = true;
		if(sharingFragment != null){
			ret = !sharingFragment.handleBackPress(false);
		}

		if (ret) {
			MeetManager.logMeet("onBackPressed()");
			super.onBackPressed();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the displayed child under "panel_id", the same key restorePanel reads after
		// recreation.
		outState.putInt("panel_id", panelFlipper.getDisplayedChild());
	}

	@Override
	protected void onDestroy() {
		MeetManager.logMeet("onDestroy()");
		// If the user closes the screen while the meet is still running, the meet moves to the
		// floating view instead of disappearing.
		if (super.isFinishing() && MeetManager.isMeetInProgress()) {
			switchToFloating(false);
		}
		
		super.onDestroy();
		
		if (created) {
			// Unregister event bus
			MeetEventBus.unregister(this);
			SharedInstances.getSharedInstance().unregister(this);
			created = false;
		}
		// Hides the soft keyboard so it does not stay open after a chat input in this window.
		UiUtils.hideKeyboard(this, getWindow().getDecorView());
	}

	@Override
	public void onChatWindowClosed(View chatWindow) {
		isLiveChatShown = false;
		View chatPanel = super.findViewById(R.id.livechat_container);
		if (chatPanel != null) {
			chatPanel.setVisibility(View.GONE);
			UiUtils.hideKeyboard(this, chatPanel);
		}
		// Brings back the bars that toggleLiveChat hid when the chat opened.
		setBarsVisible(true);
	}

	@Override
	public void selectPicture() {
		// Starts the image picker with sharingFragment, not this activity, as the target.
		MediaUtil.pickImage(sharingFragment, 8);
	}

	@Override
	public void onPageChanged(PageAssets pager, int index, boolean fromAddBar, boolean animated) {
	}

	@Override
	public void onAddBarClosed() {
		// Closing the add bar with zero pages ends the share and returns to the control panel.
		if (MeetManager.getMeetModel().getPageCount() == 0) {
			// No pages, stop sharing
			stopSharing();
		}
	}

	@Override
	public void onAllPagesDeleted() {
		if (MeetManager.getMeetModel().getPageCount() == 0) {
			// No pages, stop sharing
			stopSharing();
		}
	}

	@Override
	public void setToolbarVisible(boolean visible) {
		// Trace: if visible is true and the header is hidden, the bars are shown. If visible is
		// false, the bars flip: shown bars are hidden (setBarsVisible acts on a hide only while
		// the sharing panel shows), and hidden bars are shown.
		if (headerView != null) {
			boolean current = (headerView.getVisibility() == View.VISIBLE);
			if (visible) {
				if (!current) {
					setBarsVisible(true);
				}
			} else {
				setBarsVisible(current ? false : true);
			}
		}
	}

	@Subscribe
	public void onProcessMeetShareEvent(MeetEventBus.MeetShareEvent event) {
		// Bus events can arrive after the model is gone, so a null model ends handling here.
		LiveSessionController liveSession = MeetManager.getMeetModel();
		if (liveSession == null) {
			return;
		}

		// Type 517 moves a non-presenter to the sharing panel if it is not already showing. Type
		// 518 returns to the control panel. Type 519 either floats and finishes or shows sharing.
		// Type 520 returns to control unless a share is still started, and always shows the toast.
		switch (event.getType()) {
		case 517:
			if (!liveSession.isPresenter()
					&& !isSharingPanelShown()) {
				switchToLiveSharing();
			}
			break;
		case 518:
			switchToMeetControl();
			break;
		case 519:
			// payloadA must be a non-null Boolean; a null payload throws NullPointerException on
			// unboxing.
			if (((Boolean) event.payloadA)) {
				switchToFloating(true);
				// finish() follows switchToFloating, so the transition set there applies to this
				// close.
				finish();
			} else {
				switchToLiveSharing();
			}
			break;
		case 520:
			if (!liveSession.isShareStarted()) {
				switchToMeetControl();
			}
			ActivityUtils.showCenteredToast(this, getString(R.string.You_stopped_sharing));
			break;
		}
	}

	@Subscribe
	public void onMeetSelfEvent(MeetEventBus.MeetSelfEvent event) {
		// Type 257 closes the screen and type 261 opens the page-copy screen; other types are
		// ignored.
		switch (event.getType()) {
		case 257:
			onMeetEnded();
			break;
		case 261:
			openPageCopy();
			break;
		}
	}
	
	@Subscribe
	public void onRosterEvent(MeetEventBus.MeetRosterEvent event) {
		switch(event.getType()) {
		case 1028:
			// Type 1028 rechecks the presenter role. A presenter gets the sharing button and is
			// sent to the control panel; anyone else loses the button.
			if (MeetManager.getMeetModel().isPresenter()) {
				sharingButton.setVisibility(View.VISIBLE);
				switchToMeetControl();
			} else {
				sharingButton.setVisibility(View.GONE);
			}
			break;
		case 1029:
			// The payload must be an AudioConfStatus; a null payload reaches onAudioStatusChange,
			// which shows the audio-off icon.
			onAudioStatusChange((MeetEnums.AudioConfStatus) event.payload);
			break;
		default:
			break;
		}
	}
	
	@Subscribe
	public void onRecordEvent(MeetEventBus.MeetCallEvent event) {
		if (event.getType() == 1281) {
			// Only type 1281 is handled, and its data must be a RecordingState.
			updateRecordingIndicator((RecordingState) event.getData());
		}
	}

	private void updateRecordingIndicator(RecordingState state) {
		if(headerView != null){
			View view = headerView.findViewById(R.id.iv_rec_indication);
			// The indicator is hidden first and shown again only for STARTED or RESUMED. PAUSED,
			// null or any other state leaves it hidden, and the indicator blinks via nothing here
			// (recIndicationAnim is loaded but not started in this method).
			view.setVisibility(View.GONE);
			if ( state == RecordingState.RECORDING_STARTED
			     || state == RecordingState.RECORDING_RESUMED) {
				view.setVisibility(View.VISIBLE);
			}else if (state == RecordingState.RECORDING_PAUSED) {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	@Subscribe
	public void onBoardEvent(MeetEventBus.MeetBoardEvent event) {
		switch(event.getType()) {
		case 778:
			// Type 778 refreshes the unread chat badge from the model's pending count.
			liveChatIndicator.setNumber(MeetManager.getMeetModel().getPendingCount());
			break;
		}
	}

	private void openPageCopy() {
		// No new screen is launched while this one is closing.
		if (super.isFinishing()) {
			return;
		}

		Bundle args = new Bundle();

		args.putBoolean("copy", true);
		args.putString("board", MeetManager.getMeetModel().getLiveModel().getBoardId());
		args.putInt("caller", 1);

		// Collects the uid of each page in model order. When getPages returns null, no screen
		// starts; an empty list still starts it with an empty "pages" list.
		ArrayList<String> pagedIds = new ArrayList<String>();
		List<PageAssets> pages = MeetManager.getMeetModel().getPages();
		if (pages != null) {
			for (PageAssets pgr : pages) {
				pagedIds.add(pgr.getPageUid());
			}
			args.putStringArrayList("pages", pagedIds);
			ActivityUtils.startStackActivityWithFragmentClass(LiveMeetActivity.this, MXStackActivity.class,
					PageCopyBaseFragment.class, args);
		}
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen. A null
	 * context is logged and otherwise ignored.
	 */
	public static void startLiveMeet(Context context) {
		MeetManager.logMeet("LiveMeetActivity::startLiveMeet()");
		if (context != null) {
			Intent intent = new Intent(context, LiveMeetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			MeetManager.logMeet("LiveMeetActivity::startLiveMeet() end");
		}
	}
	
	/**
	 * Returns false only for a null context; otherwise it starts the screen with "liveshare_mode"
	 * set to false and returns true.
	 */
	public static boolean joinLiveMeet(Context context) {
		MeetManager.logMeet("LiveMeetActivity::joinLiveMeet()");
		if (context != null) {
			Intent intent = new Intent(context, LiveMeetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("liveshare_mode", false);
			context.startActivity(intent);
			MeetManager.logMeet("LiveMeetActivity::joinLiveMeet() end");
			return true;
		}
		return false;
	}

	/**
	 * The extras feed restorePanel ("panel_id") and switchToFloating ("floating_orientation").
	 * Because overridePendingTransition follows startActivity, the chosen zoom-in animation
	 * applies to this launch. Orientations outside 0 to 7 keep the default transition.
	 */
	public static void backToMeet(Activity activity, int previousPanelId, int orientation) {
		if (activity != null) {
			MeetManager.logMeet("LiveMeetActivity::backToMeet(), prevPanelID = " + previousPanelId
					+ ", orientation = " + orientation);

			Intent intent = new Intent(activity, LiveMeetActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("panel_id", previousPanelId);
			intent.putExtra("floating_orientation", orientation);
			activity.startActivity(intent);

			switch (orientation) {
			case 0:
				activity.overridePendingTransition(R.anim.zoom_in_from_north_east, 0);
				break;
			case 1:
				activity.overridePendingTransition(R.anim.zoom_in_from_north_west, 0);
				break;
			case 2:
				activity.overridePendingTransition(R.anim.zoom_in_from_west, 0);
				break;
			case 3:
				activity.overridePendingTransition(R.anim.zoom_in_from_south_west, 0);
				break;
			case 4:
				activity.overridePendingTransition(R.anim.zoom_in_from_south_east, 0);
				break;
			case 5:
				activity.overridePendingTransition(R.anim.zoom_in_from_east, 0);
				break;
			case 6:
				activity.overridePendingTransition(R.anim.zoom_in_from_south, 0);
				break;
			case 7:
				activity.overridePendingTransition(R.anim.zoom_in_from_north, 0);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (R.id.btn_exit == id) {
			// The exit button ends the current meet through MeetManager with a null argument.
			MeetManager.endCurrentMeet(null);
		} else if (R.id.btn_sharing == id) {
			// The button's selected state acts as the share toggle: selected stops the share,
			// unselected offers the share choices.
			if (sharingButton.isSelected()) {
				stopSharing();
			} else {
				showShareOptions(v);
			}
		} else if (R.id.btn_plist == id) {
			openParticipantList();
		} else if (R.id.btn_livechat == id) {
			// Clears the unread count in the model and on the badge before the chat opens or
			// closes.
			MeetManager.getMeetModel().resetPendingCount();
			liveChatIndicator.setNumber(0);
			toggleLiveChat();
		} else if (R.id.btn_switch_to_floating == id) {
			// finish() is called before switchToFloating so the exit transition set there
			// overrides the default for this close.
			super.finish();
			switchToFloating(false);
		} else if ( R.id.btn_voice == id ) {
			showVoiceOptions( v );
		} else if (R.id.tv_call_id == id) {
			showRecordingPanel(v);
		}
	}

	private void stopSharing() {
		MeetManager.logMeet("LiveMeetActivity::stopSharing()");
		// The button is deselected before stopShare, so it shows as off even if stopShare returns
		// a status other than 10000. Only a return of 10000 switches back to the control panel.
		sharingButton.setSelected(false);
		int status = MeetManager.getMeetModel().stopShare();
		if (status == 10000) {
			switchToMeetControl();
		}
	}
	
	private boolean isSharingPanelShown() {
		// Child 1 of the flipper is the sharing panel; child 0 is meeting control.
		return (panelFlipper.getDisplayedChild() == 1);
	}

	private void showShareOptions(View sourceButton) {
		List<QuickActionItem> shareItems = new ArrayList<QuickActionItem>();

		shareItems.add(new QuickActionItem(3, R.string.Share_Pages));
		shareItems.add(new QuickActionItem(4, R.string.Share_Screen));

		// Tablets show a popup anchored to the tapped button, and handsets show an action sheet.
		// Both routes lead to onShareOptionItemClick and restore full screen when dismissed.
		if (UiUtils.isTablet(ApplicationDelegate.getContext())) {
			MeetManager.logMeet("LiveMeetActivity::showShareOptions(), on tablet");
			QuickActionPopup popup = new QuickActionPopup(LiveMeetActivity.this, 1);
			popup.setItems(shareItems);
			popup.setListener(new ShareOptionListener(this));
			popup.show(sourceButton);
		} else {
			MeetManager.logMeet("LiveMeetActivity::showShareOptions(), on handset");
			ActionSheet2 actionSheet = new ActionSheet2(this);
			actionSheet.setItems(shareItems);
			actionSheet.setListener(new ShareSheetListener(this));
			actionSheet.show();
		}

	}

	/**
	 * Receives the voice-option taps on handsets and sends the action id to onMeetActionClick.
	 * Returning true reports the action as handled, and dismissing the sheet reapplies full
	 * screen.
	 */
	class VoiceSheetListener implements ActionSheet2.OnActionListener {
		
		private Activity activity;
		
		public VoiceSheetListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onAction(QuickActionItem action) {
			onMeetActionClick(action.getActionId());
			return true;
		}

		@Override
		public void onDismiss(ActionSheet2 actionSheet, boolean cancelled) {
			UiUtils.setActivityFullScreen(activity);
		}
	}
	/**
	 * The tablet popup counterpart of VoiceSheetListener; it forwards taps to onMeetActionClick
	 * and reapplies full screen on dismiss.
	 */
	class VoiceOptionListener implements QuickActionPopup.OnActionItemClickListenerKK {
		
		private LiveMeetActivity liveMeetActivity;
		
		public VoiceOptionListener( LiveMeetActivity liveMeetActivity ) {
			this.liveMeetActivity = liveMeetActivity;
		}
		
		@Override
		public boolean onItemClick(int actionId) {
			onMeetActionClick(actionId);
			return true;
		}
		
		@Override
		public void onDismiss() {
			UiUtils.setActivityFullScreen(this.liveMeetActivity);
		}
	}

	/**
	 * Receives share-option taps on handsets, sends them to onShareOptionItemClick and reapplies
	 * full screen on dismiss.
	 */
	class ShareSheetListener implements ActionSheet2.OnActionListener {
		private Activity activity;
		
		public ShareSheetListener(Activity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(ActionSheet2 actionSheet, boolean cancelled) {
			UiUtils.setActivityFullScreen(this.activity);
		}

		@Override
		public boolean onAction(QuickActionItem action) {
			onShareOptionItemClick(action.getActionId());
			return true;
		}
	}

	/**
	 * The tablet popup counterpart of ShareSheetListener, with the same forwarding and dismiss
	 * behavior.
	 */
	class ShareOptionListener implements QuickActionPopup.OnActionItemClickListenerKK {

		private LiveMeetActivity liveMeetActivity;
		
		public ShareOptionListener(LiveMeetActivity liveMeetActivity) {
			this.liveMeetActivity = liveMeetActivity;
		}

		@Override
		public boolean onItemClick(int actionId) {
			onShareOptionItemClick(actionId);
			return true;
		}

		@Override
		public void onDismiss() {
			UiUtils.setActivityFullScreen(this.liveMeetActivity);
		}
	}

	/**
	 * Action ids 3 and 4 match the items built in showShareOptions.
	 */
	private void onShareOptionItemClick(int actionId) {
		MeetManager.logMeet("LiveMeetActivity::onShareOptionItemClick(), actionId = " + actionId);

		switch (actionId) {
		case 3:

			// If the document share fails to start, the method shows a toast and returns, leaving
			// both the button and the panel unchanged.
			boolean isSuccess = MeetManager.getMeetModel().startDocumentShare();
			if (!isSuccess) {
				Log.w(logTag, "Failed to Start DocumentShare");
				ActivityUtils.showToast(this, "Failed to Start DocumentShare");
				return;
			}
			sharingButton.setSelected(true);
			switchToLiveSharing();
			// The fragment is told of the new share only after the sharing panel is shown.
			if (sharingFragment != null) {
				sharingFragment.onDocumentShareStarted();
			}
			break;
		case 4:
			// A screen share marks the button selected but stays on the current panel, just as
			// restorePanel keeps a screen-capturing presenter on panel 0.
			boolean success = MeetManager.getMeetModel().startScreenShareSession(true);
			if (success) {
				sharingButton.setSelected(true);
			}
			break;
		}
	}

	private void restorePanel(Intent intent, Bundle savedInstanceState) {
		int panelId;

		// The panel id is looked up in order: saved state, then the intent extra with a default of
		// 0, then 0.
		if (savedInstanceState != null) {
			panelId = savedInstanceState.getInt("panel_id");
		} else if (intent != null) {
			panelId = intent.getIntExtra("panel_id", 0);
		} else {
			panelId = 0;
		}

		// The model's share state decides the final id. A presenter capturing the screen gets 0;
		// any other started share gets 1; with no share the id is forced to 0. For example, a
		// saved id of 1 with no active share still yields 0.
		if (MeetManager.getMeetModel().isShareStarted()) {
			if (MeetManager.getMeetModel().isScreenCaptureActive()
					&& MeetManager.getMeetModel().isPresenter()) {
				panelId = 0;
			} else {
				panelId = 1;
			}
			
		} else {
			if (panelId != 0) {
				panelId = 0;
			}
		}

		MeetManager.logMeet("LiveMeetActivity::showPanelAccordingTo(), panelID = " + panelId);
		switch (panelId) {
		case 0:
			panelFlipper.setDisplayedChild(0);
			break;
		case 1:
			panelFlipper.setDisplayedChild(1);
			// Showing the sharing panel also marks the sharing button selected, so the button
			// matches the visible panel.
			sharingButton.setSelected(true);
			break;
		}
	}

	private void switchToLiveSharing() {
		MeetManager.logMeet("LiveMeetActivity::switchToLiveSharing()");

		// Null checks let this run from bus events at any point; the participant button is
		// deselected here and selected again by switchToMeetControl, tracking which panel is
		// shown.
		if (participantListButton != null) {
			participantListButton.setSelected(false);
		}
		if (sharingButton != null) {
			sharingButton.setSelected(true);
		}
		if (panelFlipper != null) {
			panelFlipper.setDisplayedChild(1);
		}
		if (sharingFragment != null) {
			// The fragment is told it is visible after the flipper changes; switchToMeetControl
			// makes the matching onHide call.
			sharingFragment.onShow();
		}
	}

	private void initHeader() {
		LiveSessionController model = MeetManager.getMeetModel();
		if (model == null) {
			return;
		}

		headerView = super.findViewById(R.id.action_bar_header);
		Button btnExit = (Button) super.findViewById(R.id.btn_exit);
		btnExit.setOnClickListener(this);
		if (!MeetManager.getMeetModel().isAttendee()) {
			// For that meet is not ours, we must change the title.
			btnExit.setText(getString(R.string.Leave));
		}
		
		ImageButton switchButton = (ImageButton) super.findViewById(R.id.btn_switch_to_floating);
		switchButton.setOnClickListener(this);
		callIdView = (TextView) super.findViewById(R.id.tv_call_id);
		callIdView.setOnClickListener(this);
		// The header title is the model's meet title passed through
		// BinderHelper.formatPhoneNumber.
		callIdView.setText(BinderHelper.formatPhoneNumber(model.getMeetTitle()));
		// The recording indicator starts from the model's current status, not only from later bus
		// events.
		updateRecordingIndicator(model.getRecordingStatus());
	}

	private void initFooter() {
		footerView = super.findViewById(R.id.action_bar_footer);

		voiceButton = (ImageButton) super.findViewById(R.id.btn_voice);
		voiceButton.setOnClickListener(this);
		// voiceButton is assigned before this call because onAudioStatusChange does nothing while
		// the button is null.
		onAudioStatusChange(MeetManager.getMeetModel().getAudioStatus());

		participantListButton = (ImageButton) super.findViewById(R.id.btn_plist);
		participantListButton.setOnClickListener(this);

		sharingButton = (ImageButton) super.findViewById(R.id.btn_sharing);
		sharingButton.setOnClickListener(this);
		// Non-presenters never see the sharing button. For a presenter, its selected state starts
		// out matching whether a share is already running.
		if(! MeetManager.getMeetModel().isPresenter()){
			sharingButton.setVisibility(View.GONE);
		} else {
			sharingButton.setSelected(MeetManager.getMeetModel().isShareStarted());
		}

		liveChatIndicator = (Indicator) super.findViewById(R.id.btn_livechat);
		// The badge starts at the model's pending count; onBoardEvent and the chat click update it
		// afterwards.
		liveChatIndicator.setIndicator(R.drawable.liveshare_chat,
				MeetManager.getMeetModel().getPendingCount());
		liveChatIndicator.setOnClickListener(this);
	}

	private void openParticipantList() {
		MeetManager.logMeet("LiveMeetActivity::onOpenPariticipantList()");
		// The participant list opens in a separate stacked activity that hosts a fragment by its
		// class name.
		ActivityUtils.startStackActivityWithFragmentName(this, MXStackActivity.class,
				ParticipantListFragment.class.getName(), null);
	}

	private void switchToMeetControl() {
		MeetManager.logMeet("LiveMeetActivity::switchToMeetControl()");

		if (participantListButton != null) {
			participantListButton.setSelected(true);
		}
		if (sharingButton != null) {
			sharingButton.setSelected(false);
		}
		// The flipper is changed only when it is not already on child 0.
		if (panelFlipper != null && panelFlipper.getDisplayedChild() != 0) {
			panelFlipper.setDisplayedChild(0);
		}
		if (sharingFragment != null) {
			sharingFragment.onHide();
		}

		// The bars are always shown on return, because setBarsVisible never hides them while the
		// control panel is displayed.
		setBarsVisible(true);
	}

	/**
	 * onDestroy and the close button pass false, and share event 519 passes true. Panels 0 and 1
	 * are handed to switchToFloatingView, and any other child skips the hand-off. The exit
	 * animation is set regardless; for example, orientation 3 selects zoom_out_to_south_west for
	 * the finish that surrounds this call.
	 */
	private void switchToFloating(boolean launchedByMeet) {
		MeetManager.logMeet("LiveMeetActivity::switchToFloating(), isFirstTime = " + launchedByMeet);
		if (panelFlipper != null) {
			int panelId = panelFlipper.getDisplayedChild();
			if (panelId == 0) {
				MeetManager.getInstance().switchToFloatingView(0,
						launchedByMeet);
			} else if (panelId == 1) {
				MeetManager.getInstance().switchToFloatingView(1,
						launchedByMeet);
			}
		}
		MeetManager.logMeet("LiveMeetActivity::switchToFloating(), mFloatingOrientation = " + floatingOrientation);
		switch (floatingOrientation) {
		case 0:
			super.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
			break;
		case 1:
			super.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
			break;
		case 2:
			super.overridePendingTransition(0, R.anim.zoom_out_to_west);
			break;
		case 3:
			super.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
			break;
		case 4:
			super.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
			break;
		case 5:
			super.overridePendingTransition(0, R.anim.zoom_out_to_east);
			break;
		case 6:
			super.overridePendingTransition(0, R.anim.zoom_in_from_south);
			break;
		case 7:
			super.overridePendingTransition(0, R.anim.zoom_in_from_north);
			break;
		}
	}

	private void toggleLiveChat() {
		MeetManager.logMeet("LiveMeetActivity::openLiveChat()");

		// Showing the chat hides the bars, which takes effect only on the sharing panel. Hiding
		// the chat here hides the keyboard but leaves the bars alone; onChatWindowClosed is the
		// path that restores them.
		isLiveChatShown = !isLiveChatShown;
		View chatPanel = super.findViewById(R.id.livechat_container);
		MeetManager.logMeet("LiveMeetActivity::openLiveChat(), shown? " + isLiveChatShown);

		if (isLiveChatShown) {
			setBarsVisible(false);
			chatPanel.setVisibility(View.VISIBLE);

		} else {
			chatPanel.setVisibility(View.GONE);
			UiUtils.hideKeyboard(this, chatPanel);
		}
	}

	private void showVoiceOptions(View voiceButton) {
		// Built from the user's own roster entry. With the mic muted, only Mute_All is offered,
		// and only while screen sharing or muted. With audio on, Mute_All may be offered, then id
		// 5 if video is on or id 6 if it is off, then Leave_Audio. For example, audio on, not
		// muted, not sharing, video off gives ids 6 and 8. Otherwise the dial-in options open.
		CallParticipant callPart = MeetManager.getMeetModel().getMyRoster();
		if (callPart != null) {
			List<QuickActionItem> options = new ArrayList<QuickActionItem>();
			if (callPart.isMicMuted()) {
				if (callPart.isScreenSharing() || callPart.isMuted()) {
					options.add(new QuickActionItem(
							7,
							R.string.Mute_All));
				}
			} else if (callPart.isAudioOn()) {
				if (callPart.isScreenSharing() || callPart.isMuted()) {
					options.add(new QuickActionItem(7, R.string.Mute_All));
				}
				if (callPart.isVideoOn()) {
					options.add(new QuickActionItem(5, R.string.Unmute));
				} else {
					options.add(new QuickActionItem(6, R.string.Mute));
				}
				
				options.add(new QuickActionItem(8, R.string.Leave_Audio));
			} else {
				MeetManager.getMeetModel().showDialInOptions(); 
			}
			
			// An empty list opens nothing, which is the case when dial-in options were shown
			// instead.
			if(options.size()>0){
				if (UiUtils.isTablet(this)) {
					QuickActionPopup actionTray = new QuickActionPopup(this, 1);
					actionTray.setItems(options);
					actionTray.setListener(new VoiceOptionListener(this));
					actionTray.show(voiceButton);
				} else {
					ActionSheet2 actionSheet = new ActionSheet2(this);
					actionSheet.setItems(options);
					actionSheet.setListener(new VoiceSheetListener(this));
					actionSheet.show();
				}
			}
		}
	}

	private void onMeetActionClick(int actionId) {
		if (MeetManager.getMeetModel() == null) {
			return;
		}

		// Each id maps to one model call; unknown ids are ignored.
		switch (actionId) {
		case 6:
			MeetManager.getMeetModel().muteMyself();
			break;
		case 5:
			MeetManager.getMeetModel().unmuteMyself();
			break;
		case 7:
			MeetManager.getMeetModel().muteAll();
			break;
		case 9:
			MeetManager.getMeetModel().joinAudioSession(false);
			break;
		case 8:
			MeetManager.getMeetModel().leaveAudioSession();
			break;
		}
	}

	private void onMeetEnded() {
		MeetManager.logMeet("LiveMeetActivity::onMeetEnded()");
		finish();
	}

	private void onAudioStatusChange(MeetEnums.AudioConfStatus newStatus) {
		MeetManager.logMeet("LiveMeetActivity::onMyAudioStatusChange(), new status: " + newStatus);

		if (voiceButton != null) {
			// A null status shows the audio-off icon and skips the switch.
			if (newStatus == null) {
				voiceButton.setImageResource(R.drawable.liveshare_audio_off);
				return;
			}

			switch (newStatus) {
			case kTelephonyConfStatusOnlined:
				voiceButton.setImageResource(R.drawable.liveshare_phone_on);
				// Reaching telephony audio also posts a lifecycle event with code 1796 on the meet
				// bus.
				MeetEventBus.postEvent(new MeetEventBus.MeetLifecycleEvent(1796));
				break;
			case kAudioConfStatusMuted:
				// The muted and online icons change only while the current user's audio is on;
				// otherwise the button keeps its previous image.
				if (MeetManager.getCurrentUser() != null && MeetManager.getCurrentUser().isAudioOn()) {
					voiceButton.setImageResource(R.drawable.liveshare_audio_muted);
				}
				break;
			case kAudioConfStatusNone:
			case kAudioConfStatusOfflined:
				voiceButton.setImageResource(R.drawable.liveshare_audio_off);
				break;
			case kAudioConfStatusOnlined:
				if (MeetManager.getCurrentUser() != null && MeetManager.getCurrentUser().isAudioOn()) {
					voiceButton.setImageResource(R.drawable.liveshare_audio_on);
				}
				break;
			}
		}
	}

	private void setBarsVisible(boolean visible) {
		// Showing always runs, but hiding happens only on the sharing panel. Hiding slides the
		// header up by its own height and the footer down by its own height; for example, a
		// 56-pixel header moves to -56 and is set to GONE. Showing slides both back to offset 0
		// with visibility 0, which is View.VISIBLE.
		if (visible || isSharingPanelShown()) {
			if (visible) {
				ViewAnimUtils.slideView(headerView, 0, 0);
				ViewAnimUtils.slideView(footerView, 0, 0);
			} else {
				int headerHeight = headerView.getHeight();
				int footerHeight = footerView.getHeight();

				ViewAnimUtils.slideView(headerView, -headerHeight, View.GONE);
				ViewAnimUtils.slideView(footerView, footerHeight, View.GONE);
			}
		} 
	}
	
	private void showRecordingPanel(View v) {
		if (infoPanel == null) {
			return;
		}
		
		LiveSessionController controller = MeetManager.getMeetModel();
		if (controller == null) {
			return;
		}

		String meetId = controller.getMeetId();
		boolean isHostedMeet = MeetManager.isCurrentUserHost();
		// The views are looked up in infoPanel, which is reused between calls, so they are the
		// same instances the popup shows.
		CheckableImageButton recToggleButton = (CheckableImageButton) infoPanel.findViewById(R.id.btn_rec);
		TextView statusView = (TextView) infoPanel.findViewById(R.id.tv_rec_status);
		View recPanel = infoPanel.findViewById(R.id.rec_panel);
		TextView recTimeView = (TextView) infoPanel.findViewById(R.id.tv_rec_time);
		AudioRecorder recorder = controller.getRecordingClock();
		// The observer is replaced on every open so the recording clock updates the time and
		// status views of this panel.
		if (recorder != null) {
			recorder.setObserver(new RecordingObserver(this, recTimeView, controller, statusView));
		}

		// On the first open only, the meet link is set and the copy, SMS and record listeners are
		// attached. Those listeners keep the meetId from that first call.
		if ( recordingMenu == null ) {
			recordingMenu = new QuickActionPopup(this, 1);
			recordingMenu.setListener(new RecordMenuListener(this, recorder));

			TextView linkView = (TextView) infoPanel.findViewById(R.id.tv_meet_link);
			if (!TextUtils.isEmpty(meetId)) {
				linkView.setText(meetId);
			}
			recToggleButton.setOnClickListener(new RecordButtonListener(this, recToggleButton));
			((Button) infoPanel.findViewById(R.id.btn_copy)).setOnClickListener(new CopyLinkListener(this, meetId));
			((Button) infoPanel.findViewById(R.id.btn_sms)).setOnClickListener(new SmsLinkListener(this, meetId));

			recordingMenu.setContentView(infoPanel);
		}
		
		// Only the host sees recording status text; recPanel is hidden in both branches. PAUSED
		// shows Resume_Record unchecked, STARTED or RESUMED shows Recording checked, and any other
		// state shows Start_Record unchecked.
		if (isHostedMeet) {
			recPanel.setVisibility(View.GONE);
			
			BinderTypes.RecordingState recorderSate = controller.getRecordingStatus();
			if(recorderSate == RecordingState.RECORDING_PAUSED
					|| recorderSate == RecordingState.RECORDING_RESUMED
					|| recorderSate == RecordingState.RECORDING_STARTED) {
				if ( recorderSate == RecordingState.RECORDING_PAUSED ) {
					statusView.setText(R.string.Resume_Record);
					recToggleButton.setChecked(false);
				} else {
					statusView.setText(R.string.Recording);
					recToggleButton.setChecked(true);
				}
				
			} else {
				statusView.setText(R.string.Start_Record);
				recToggleButton.setChecked(false);
			}
		} else {
			recPanel.setVisibility(View.GONE);
		}
		
		// On phones, and on other devices in portrait, the popup is anchored to the header; on a
		// non-phone in landscape it is anchored to the tapped title.
		if (UiUtils.isPhone(this)) {
			recordingMenu.show(headerView);
		} else if (UiUtils.isPortrait(this)) {
			recordingMenu.show(headerView);
		} else {
			recordingMenu.show(v);
		}
	}

	/**
	 * Only the host can change recording. A paused recording becomes RESUMED, and any other state,
	 * including none, becomes STARTED. The view argument is not read.
	 */
	final void startOrResumeRecording(View v) {
		MeetManager.logMeet("LiveMeetActivity::recStartButtonPressed()");
		LiveSessionController controller = MeetManager.getMeetModel();
		if (controller == null) {
			return;
		}
		boolean isHostedMeet = MeetManager.isCurrentUserHost();
		if (!isHostedMeet) {
			MeetManager.logMeet("LiveMeetActivity::recStartButtonPressed(), not host");
			return;
		}

		if (controller.getRecordingStatus() == RecordingState.RECORDING_PAUSED) {
			controller.setRecordingStatus(RecordingState.RECORDING_RESUMED);
		} else {
			controller.setRecordingStatus(RecordingState.RECORDING_STARTED);
		}
		
		MeetManager.logMeet("LiveMeetActivity::recStartButtonPressed() end");
	}

	/**
	 * Host only; it sets PAUSED whatever the current state is, and the view argument is not read.
	 */
	final void pauseRecording(View v) {
		MeetManager.logMeet("LiveMeetActivity::recResumeButtonPressed()");
		LiveSessionController controller = MeetManager.getMeetModel();
		if (controller == null) {
			return;
		}
		
		boolean isHostedMeet = MeetManager.isCurrentUserHost();
		if (!isHostedMeet) {
			MeetManager.logMeet("LiveMeetActivity::recResumeButtonPressed(), not host");
			return;
		}

		controller.setRecordingStatus(RecordingState.RECORDING_PAUSED);
		MeetManager.logMeet("LiveMeetActivity::recResumeButtonPressed() end");
	}

	@Subscribe
	public void onBelrazoEvent(Event evt) {
		// The session ends only for code 184 with an Integer extra equal to 1; any other extra,
		// including null, fails the instanceof check and is ignored.
		if (evt.getCode() == 184) {
			Object userOb = evt.getExtra();
			if (userOb instanceof Integer && ((Integer) userOb == 1)) {
				LiveSessionController liveSession = MeetManager.getMeetModel();
				if (liveSession != null) {
					// on local logout we explicitly end our meet
					liveSession.endLiveSession();
				}
			}
		}
	}

	private void keepScreenOn() {
		// Paired with allowScreenOff: onResume adds the flag and onPause clears it, so the screen
		// stays awake only while this window is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	private void allowScreenOff() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
