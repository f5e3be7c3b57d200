/*
 * Shows a live meeting as a small floating window that sits over other apps, through the
 * WindowManager, and a full-screen border overlay that appears while the presenter's screen
 * capture is running. After inflation, the view builds the LayoutParams for both windows, and
 * setVisibility adds or removes the floating window, with the attached flag guarding against
 * adding or removing it twice. refreshContent picks what the bubble shows: for a presenter, the
 * other participant's thumbnail or the meeting topic; for an attendee, the shared page.
 * Desktop-share frames reach the PageContainerView through the DsListener callbacks. Dragging is
 * driven by handleTouch, which moves the window freely and then snaps it to one of eight screen
 * positions stored in the static orientation field.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.board.BinderTypes;
import com.belrazo.binder.board.CallParticipant;
import com.belrazo.binder.board.LiveSessionController;
import com.belrazo.binder.board.PageAssets;
import com.belrazo.binder.canvas.ImagePageView;
import com.belrazo.binder.canvas.MediaPageView;
import com.belrazo.binder.canvas.PageView;
import com.belrazo.binder.canvas.PdfPageView;
import com.belrazo.binder.canvas.WebPageView;
import com.belrazo.binder.canvas.WhiteboardPageView;
import com.belrazo.binder.canvas.ZoomableFrame;
import com.belrazo.binder.capture.DesktopShareController;
import com.belrazo.binder.capture.DesktopTypes;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.BinderHelper;
import com.belrazo.binder.util.ImageLoader;
import com.belrazo.binder.util.Size;
import com.belrazo.binder.util.UiUtils;
import com.belrazo.binder.widget.Indicator;

public class MXMeetIndicatorFloatView extends FrameLayout implements View.OnClickListener, DesktopShareController.DsListener {
	private final String tag = MXMeetIndicatorFloatView.class.getSimpleName();

	public interface OnMaskClickListener {
		void onMaskClick();
	}

	/**
	 * Receives clicks on the layout_mask child; it may be null, and onClick then does nothing.
	 */
	private OnMaskClickListener listener;
	// Snap position: 0 top right, 1 top left, 2 middle left, 3 bottom left,
	// 4 bottom right, 5 middle right, 6 bottom center, 7 top center
	private static int orientation = 0;
	/**
	 * Window parameters for the floating bubble; handleTouch and applyWideLayout change its
	 * gravity, x, y and width in place and then push them with updateViewLayout.
	 */
	private WindowManager.LayoutParams floatParams;
	
	private WindowManager windowManager;
	private TextView topicView;
	private View recIndicationView;
	private FrameLayout pageContainer;
	private ZoomableFrame pageView;
	/**
	 * Non-null only while a desktop-share page is shown; it is then the same object as pageView,
	 * seen as a PageContainerView.
	 */
	private PageContainerView ssAttendeeView;

	private ImageView thumbnailView;
	/**
	 * Square size shared by the attendee thumbnail and the page views, with width and height both
	 * equal to calcViewWidth's result.
	 */
	private FrameLayout.LayoutParams thumbnailParams;
	private WindowManager.LayoutParams maskParams;
	private View maskView;
	private boolean attached = false;
	private boolean wideMode = false;
	private Animation recIndicationAnim;

	/**
	 * Raw coordinates of the last press, compared against the release point to tell a tap from a
	 * drag.
	 */
	private int downX = 0;
	private int downY = 0;
	/**
	 * Distance from the press point to the bubble's top-left corner, so the corner follows the
	 * finger without jumping while dragging.
	 */
	int touchOffsetX = 0;
	int touchOffsetY = 0;

	private Indicator chatStateIndicator;
	private ImageView audioStateView;

	public MXMeetIndicatorFloatView(Context context) {
		super(context);
	}

	public MXMeetIndicatorFloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MXMeetIndicatorFloatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public int getOrientation() {
		return orientation;
	}

	/**
	 * Side of the square bubble: the shorter screen edge divided by 3 on phones or by 4 on
	 * tablets, using integer division. For example, a 1080x1920 phone gives 1920 > 1080 false, so
	 * 1080 / 3 = 360.
	 */
	private int calcViewWidth() {
		Size screenSize = ActivityUtils.getScreenSize(getContext());
		Log.d(tag, "calcMyViewWidthByScreenSize screenSize=" + screenSize);
		int div = 3;
		if (UiUtils.isTablet(getContext()))
			div = 4;

		return (screenSize.width > screenSize.height) ? (int) screenSize.height / div : (int) screenSize.width / div;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		//This is called at the point the layout is finished being inflated
		initViews();

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

		// Calls the superclass directly so the override's window removal and mask update are
		// skipped, because maskView is only created further down in this method.
		super.setVisibility(View.GONE);
		//Here we create the parameters for our WindowManager
		floatParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
		floatParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		floatParams.format = PixelFormat.RGBA_8888;
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		int width = calcViewWidth();
		floatParams.width = width;
		if (wideMode)
			floatParams.width += ActivityUtils.dpToPx(getContext(), 37.0F);

		// Height uses the unwidened width, so in wide mode the bubble is 37dp wider than it is
		// tall.
		floatParams.height = width;
		//Here we set the y and x offset
		floatParams.x = 0;
		floatParams.y = 0;
		// The saved static orientation means a newly inflated bubble reappears at the last snap
		// position.
		floatParams.gravity = gravityForOrientation(orientation);

		thumbnailParams = new FrameLayout.LayoutParams(width, width);
		thumbnailParams.setMargins(2, 2, 2, 2);

		maskParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 4);
		maskParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		maskParams.format = PixelFormat.RGBA_8888;
		// The mask window is not touchable, so the border never takes input away from the apps
		// underneath.
		maskParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		maskParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		maskParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		maskView = new View(getContext());
		maskView.setBackgroundResource(R.drawable.orange_border_shape);
		// Only resets wideMode here: attached is still false, so no layout update is sent.
		applyWideLayout(false);
		windowManager.addView(maskView, maskParams);


	}

	@com.squareup.otto.Subscribe
	public void onRecordEvent(MeetEventBus.MeetCallEvent event) {
		// Only events whose type equals 1281 are handled, and their data is cast to a
		// RecordingState.
		if (event.getType() == 1281)
			updateRecIndication((BinderTypes.RecordingState) event.getData());
	}

	/**
	 * Forces the mask hidden for anyone who is not the presenter; it also sets alpha, besides the
	 * view's visibility, before pushing the new params to the mask window.
	 */
	private void updateMaskVisibility(boolean enable) {
		// With no meeting model the mask is left as it is.
		if (MeetManager.getMeetModel() == null)
			return;

		if (!MeetManager.getMeetModel().isPresenter())
			enable = false;

		maskView.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			maskParams.alpha = 1.f;
		} else {
			maskParams.alpha = 0.f;
		}

		windowManager.updateViewLayout(maskView, maskParams);
	}

	/**
	 * If there is no meeting model it returns before any child is looked up, so topicView,
	 * pageContainer and the indicators stay null; the later show and remove methods check
	 * pageContainer for that reason.
	 */
	protected void initViews() {
		LiveSessionController model = MeetManager.getMeetModel();
		if (model == null)
			return;

		topicView = (TextView) findViewById(R.id.tv_meet_topic);
		ui.typeface.FontHelper.applyFontFromAsset(ApplicationDelegate.getContext(), topicView, "fonts/ProximaNova-Reg.otf");
		pageContainer = (FrameLayout) findViewById(R.id.fl_page_container);
		findViewById(R.id.fl_meet_bubble).setOnClickListener(this);
		chatStateIndicator = (Indicator)findViewById(R.id.iv_chat_state);
		audioStateView = (ImageView)findViewById(R.id.iv_audio_state);
		chatStateIndicator.setIndicator(R.drawable.liveshare_float_chat_indicator, model.getPendingCount());
		updateAudioState(MeetManager.getMeetModel().getMyRoster(), model.getPendingCount());

		recIndicationAnim = AnimationUtils.loadAnimation(ApplicationDelegate.getContext(), R.anim.rec_indication_anim);
		recIndicationView = super.findViewById(R.id.iv_rec_indication);
		updateRecIndication(model.getRecordingStatus());

		// This local maskView is the inflated layout_mask child, not the overlay window held in
		// the field; it takes the drag touches and the mask clicks.
		View maskView = findViewById(R.id.layout_mask);
		maskView.setOnTouchListener(new FloatViewTouchListener(this));
		maskView.setOnClickListener(this);
	}

	private void updateRecIndication(BinderTypes.RecordingState state) {
		if (recIndicationView == null)
			return;

		recIndicationView.setVisibility(View.GONE);
        // A started or resumed recording shows the indicator; every other state, null included,
        // leaves it hidden by the line above.
        if (state == BinderTypes.RecordingState.RECORDING_STARTED || state == BinderTypes.RecordingState.RECORDING_RESUMED) {
        	recIndicationView.setVisibility(View.VISIBLE);
		} else if (state == BinderTypes.RecordingState.RECORDING_PAUSED) {
			recIndicationView.setVisibility(View.GONE);
		}
	}

	public void setOnListener(OnMaskClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Assumes a meeting model exists; getMeetModel is called without a null check.
	 */
	public void refreshContent() {
		if (MeetManager.getMeetModel().isPresenter())
			refreshMainView();
		else
			refreshPage();
	}

	/**
	 * Stores the mode every time, but resizes only while attached; onAttachedToWindow applies the
	 * stored mode later. Comparing against the base width makes repeated calls idempotent. With a
	 * 360px base, wide adds 37dp only while the width is still 360 or less, and narrow subtracts
	 * it only while the width is above 360.
	 */
	public void applyWideLayout(boolean wide) {
		this.wideMode = wide;
        if (attached) {
			int width = calcViewWidth();
			if (wideMode) {
				if (floatParams.width <= width)
					floatParams.width = floatParams.width + ActivityUtils.dpToPx(getContext(), 37.0F);
			} else if (floatParams.width > width) {
				floatParams.width = floatParams.width - ActivityUtils.dpToPx(getContext(), 37.0F);
			}
			windowManager.updateViewLayout(this, floatParams);
        }
	}

	/**
	 * Sets the unread chat count, then picks the audio icon: no roster gives the off icon; audio
	 * on with video on gives the muted icon; audio on alone gives the on icon; audio off with the
	 * mic muted gives the phone icon; otherwise the off icon.
	 */
	public void updateAudioState(CallParticipant myRoster, int msgCount) {
		chatStateIndicator.setNumber(msgCount);
		if (myRoster == null) {
			audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
		}  else {
			if (myRoster.isAudioOn()) {
				if (myRoster.isVideoOn())
					audioStateView.setImageResource(R.drawable.liveshare_float_audio_muted_indicator);
				else
					audioStateView.setImageResource(R.drawable.liveshare_float_audio_on_indicator);
			} else {
				if (myRoster.isMicMuted())
					audioStateView.setImageResource(R.drawable.liveshare_float_phone_on_indicator);
				else
					audioStateView.setImageResource(R.drawable.liveshare_float_audio_off_indicator);
			}
		}
	}


	protected void refreshMainView() {
        // A thumbnail is shown only when exactly two participants are in the roster list; any
        // other count, or a missing other participant, falls back to the topic text.
        if (MeetManager.getMeetModel().getRosters().size() == 2) {
			CallParticipant otherRoster = MeetManager.getMeetModel().getOtherRoster();
            if (otherRoster != null)
                showAttendeeThumbnail(otherRoster);
            else
                showTopicText();
        } else {
            showTopicText();
        }


		// The presenter's border overlay follows the state of screen capture.
		if (MeetManager.getMeetModel().isScreenCaptureActive()) {
			updateMaskVisibility(true);
		} else {
			updateMaskVisibility(false);
		}
	}

	protected void showAttendeeThumbnail(CallParticipant attendee) {
		if (pageContainer == null)
			return;

		// The previous page view is removed first so that its screen-share callback is cleared
		// before the thumbnail takes its place.
		removePageView();
		topicView.setVisibility(View.GONE);

		thumbnailView = new ImageView(getContext());
		thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		String url = null;
		// With no video URI the loader receives a null URL.
		if (attendee.getVideoUri() != null) {
			url = attendee.getVideoUri().getPath();
		}

		ImageLoader.displayImage(thumbnailView, url);

		if (pageContainer != null)
			pageContainer.addView(thumbnailView, thumbnailParams);
	}

	protected void showTopicText() {
		if (pageContainer == null)
			return;

		removePageView();
		removeThumbnail();

		if (topicView != null) {
			topicView.setText(BinderHelper.toDisplayText(MeetManager.getMeetModel().getMeetTitle()));
			topicView.setVisibility(View.VISIBLE);
		}
	}

	public void removePageView() {
		if (pageView != null) {

			// The screen-share callback is cleared before the views are released, so no monitor
			// frames are forwarded to released views.
			if (MeetManager.getMeetModel() != null)
				MeetManager.getMeetModel().setScreenShareCallback(null);

			if (ssAttendeeView != null)
				ssAttendeeView.releaseViews();

			// Checks that the view is still a child before removing it, since showPage may already
			// have cleared the container with removeAllViews.
			if (pageContainer.indexOfChild(pageView) != -1)
				pageContainer.removeView(pageView);

			pageView = null;
			ssAttendeeView = null;
		}
	}

	public void removeThumbnail() {
		if (thumbnailView != null) {
			if (pageContainer.indexOfChild(thumbnailView) != -1)
				pageContainer.removeView(thumbnailView);

			thumbnailView = null;
		}
	}

	/**
	 * On the attendee side the page is shown only once sharing has started, and the presenter
	 * border is always hidden.
	 */
	private void refreshPage() {
		if (MeetManager.getMeetModel().isShareStarted()) {
			showPage(MeetManager.getMeetModel().getCurrentPage());
		} else {
			refreshMainView();
		}
		updateMaskVisibility(false);
	}


	private void showPage(PageAssets page) {
		Log.d(tag, "showPageThumbnail page=" + page);

		// A null page or a missing container leaves the current content unchanged.
		if (page == null)
			return;

		if (pageContainer == null)
			return;

		topicView.setVisibility(View.GONE);
		removeThumbnail();
		// The old references are dropped without removePageView; removeAllViews below takes the
		// old views out of the container.
		pageView = null;
		ssAttendeeView = null;

		if (page.getPageType() == BinderTypes.PageType.PAGE_TYPE_DESKTOPSHARE) {
			showSSAttendeeView();
		} else {
			pageView = createPageView(getContext(), page);
		}

		pageContainer.removeAllViews();
		if (pageView != null) {
			pageContainer.addView(pageView, thumbnailParams);
			// The screen-share callback is registered only when the bubble is already in a window;
			// otherwise onSizeChanged registers it once the view has a size.
			if (attached && ssAttendeeView != null) {
				MeetManager.getMeetModel().setScreenShareCallback(this);
				ssAttendeeView.syncMonitors();
			}
		}
	}


	protected void showSSAttendeeView() {
		// Builds the container only when pageView is empty, which showPage makes sure of just
		// before calling it.
		if (pageView == null) {
			Log.d(tag, "createSSAttendeeView");
			pageView = new PageContainerView(getContext());
			ssAttendeeView = (PageContainerView) pageView;
		}
	}

	/**
	 * Writes its result into the pageView field as well as returning it. For a type not matched
	 * below, the field keeps its earlier value; through showPage that value is null, so nothing is
	 * added.
	 */
	protected ZoomableFrame createPageView(Context context, PageAssets page) {

		BinderTypes.PageType pageType = page.getPageType();

		if (pageType == BinderTypes.PageType.PAGE_TYPE_IMAGE) {
			pageView = new ImagePageView(context);
		}

		if (pageType == BinderTypes.PageType.PAGE_TYPE_PDF) {
			pageView = new PdfPageView(context);
		}

		if (pageType == BinderTypes.PageType.PAGE_TYPE_WHITEBOARD) {
			pageView = new WhiteboardPageView(context);
		}


		if (pageType == BinderTypes.PageType.PAGE_TYPE_VIDEO
				|| pageType == BinderTypes.PageType.PAGE_TYPE_AUDIO
				|| pageType == BinderTypes.PageType.PAGE_TYPE_NOTE) {
			pageView = new MediaPageView(context);
		}

		if (pageType == BinderTypes.PageType.PAGE_TYPE_URL || pageType == BinderTypes.PageType.PAGE_TYPE_WEB) {
			pageView = new WebPageView(context, false);
		}

		// Only page views of type PageView get the 320x320 size cap, the shared page model and an
		// initial load.
		if (pageView instanceof PageView) {
			((PageView) pageView).setMaxPageSize(320, 320);
			((PageView) pageView).setPageViewModel(MeetManager.getMeetModel().getLiveModel().getOrCreatePageModel(page, null));
			((PageView) pageView).reloadPage();
		}

		return pageView;
	}

	/**
	 * VISIBLE adds the floating window once. Any other value pauses a PageView that is shown
	 * during desktop share. It then removes the window and hides the mask, but only if the view
	 * was visible, because super.setVisibility runs last and getVisibility still reports the old
	 * state.
	 */
	@Override
	public void setVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (!attached) {
                windowManager.addView(this, floatParams);
				attached = true;
            }
		} else {
			if (ssAttendeeView != null && pageView instanceof PageView)
				((PageView) pageView).onPause();

			if (this.getVisibility() == View.VISIBLE) {
				if (attached) {
					windowManager.removeView(this);
					attached = false;
				}
				updateMaskVisibility(false);
			}
		}

		super.setVisibility(visibility);
	}


	@Override
	public void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
	}

	/**
	 * The attached flag also follows real window attachment, so event-bus registration and the
	 * wide-mode width are applied whenever the view enters a window.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		attached = true;
		Log.d(tag, "onAttachedToWindow height=" + this.getHeight());
		MeetEventBus.register(this);
		if (getVisibility() == View.VISIBLE)
		    applyWideLayout(wideMode);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		attached = false;
		Log.d(tag, "onDetachedFromWindow height=" + this.getHeight());
		MeetEventBus.unregister(this);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(tag, "onSizeChanged height=" + this.getHeight());
		// A width of zero means there is no usable size yet, so monitor syncing waits until the
		// bubble is both visible and laid out.
		if (getVisibility() == View.VISIBLE && w != 0) {
			if (ssAttendeeView != null) {
				MeetManager.getMeetModel().setScreenShareCallback(this);
				ssAttendeeView.syncMonitors();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from fl_meet_bubble also come here, but only layout_mask clicks reach the
		// listener.
		if (v.getId() == R.id.layout_mask) {
			if (listener != null)
				listener.onMaskClick();

		}
	}

	//event is relative to the parent view, then
	//we correct it to be corresponding to left-top corner
	private void saveTouchOffset(int x, int y) {
		// The snap point is the bubble's current top-left corner in screen pixels. For example, in
		// the top-right snap on a 1080-wide screen with a 360-wide bubble the corner is (720, 0),
		// so a press at (800, 50) stores the offset (80, 50).
		Point snappedLoc = computeSnapPoint();
		touchOffsetX = x - snappedLoc.x;
		touchOffsetY = y - snappedLoc.y;
	}

	/**
	 * Returns true for moves and for releases that count as a drag, and false for a press and for
	 * a release that counts as a tap, so a tap can still be handled as a click.
	 */
	protected boolean handleTouch(int action, float touchX, float touchY) {
		boolean hasHanled = false;
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				saveTouchOffset((int) touchX, (int) touchY);
				Log.d(tag, "myLps=" + this.getLayoutParams());
				// Switching to left-top gravity makes floatParams.x and y absolute corner
				// coordinates for the drag; no layout update is sent until the first move.
				floatParams.gravity = Gravity.LEFT | Gravity.TOP;

				// The down point is recorded on every press.
				downX = (int) touchX;
				downY = (int) touchY;

				break;
			case MotionEvent.ACTION_MOVE:
				// Continuing the example, a move to (500, 600) places the corner at (420, 550).
				floatParams.x = (int) touchX - touchOffsetX;
				floatParams.y = (int) touchY - touchOffsetY;
				if (attached && getVisibility() == View.VISIBLE)
					windowManager.updateViewLayout(this, floatParams);

				hasHanled = true;
				break;
			case MotionEvent.ACTION_UP:
				final int touchBound = ViewConfiguration.get(getContext()).getScaledTouchSlop();

				// A release within the touch slop of the press on both axes counts as a tap, and
				// the window keeps its snapped position.
				if (Math.abs((int) touchX - downX) < touchBound && Math.abs((int) touchY - downY) < touchBound) {
					//single click
				} else {
					int newOrientation = calcOrientation(floatParams.x, floatParams.y);
					floatParams.gravity = gravityForOrientation(newOrientation);
					// The chosen gravity now does the positioning, so the offsets go back to zero.
					floatParams.y = floatParams.x = 0;
					orientation = newOrientation;
					if (attached && getVisibility() == View.VISIBLE)
						windowManager.updateViewLayout(this, floatParams);

					downX = 0;
					downY = 0;
					hasHanled = true;
				}

				break;
		}

		return hasHanled;
	}


	/**
	 * Maps the eight snap codes to window gravity; any other value falls back to top-left.
	 */
	private int gravityForOrientation(int orientation) {
		int gravity;
		switch (orientation) {
			case 0: // top right
				gravity = Gravity.RIGHT | Gravity.TOP;
				break;
			case 1: // top left
				gravity = Gravity.LEFT | Gravity.TOP;
				break;
			case 3: // bottom left
				gravity = Gravity.LEFT | Gravity.BOTTOM;
				break;
			case 4: // bottom right
				gravity = Gravity.RIGHT | Gravity.BOTTOM;
				break;
			case 2: // middle left
				gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				break;
			case 5: // middle right
				gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
				break;
			case 6: // bottom center
				gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				break;
			case 7: // top center
				gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				break;
			default:
				gravity = Gravity.LEFT | Gravity.TOP;
				break;
		}

		return gravity;
	}


	/**
	 * x and y are the bubble's top-left corner, not its centre. In portrait the screen is split
	 * into left and right halves, and the vertical band is the bubble height plus half of it,
	 * centred on the screen. In landscape the screen is split into top and bottom halves, and a
	 * band of the same kind built from the bubble width picks left, centre or right. For example,
	 * portrait 1080x1920 with a 360 bubble gives bounds 690 and 1230, so the corner (420, 550)
	 * snaps to top left.
	 */
	private int calcOrientation(int x, int y) {

		Size screenSize = ActivityUtils.getScreenSize(getContext());
		boolean bLandscape = (screenSize.width > screenSize.height);
		long viewWidth = this.getWidth();
		long viewHeight = this.getHeight();
		int newOrientation = 0;
		if (!bLandscape) {
			if (x < screenSize.width / 2) {
				if (y < (screenSize.height / 2 - viewHeight / 2 - viewHeight / 4))
					newOrientation = 1; // top left
				else if (y > (screenSize.height / 2 + viewHeight / 2 + viewHeight / 4))
					newOrientation = 3; // bottom left
				else
					newOrientation = 2; // middle left
			} else {
				if (y < (screenSize.height / 2 - viewHeight / 2 - viewHeight / 4))
					newOrientation = 0; // top right
				else if (y > (screenSize.height / 2 + viewHeight / 2 + viewHeight / 4))
					newOrientation = 4; // bottom right
				else
					newOrientation = 5; // middle right
			}
		} else {
			if (y < screenSize.height / 2) {
				if (x < (screenSize.width / 2 - viewWidth / 2 - viewWidth / 4))
					newOrientation = 1; // top left
				else if (x > (screenSize.width / 2 + viewWidth / 2 + viewWidth / 4))
					newOrientation = 0; // top right
				else
					newOrientation = 7; // top center
			} else {
				if (x < (screenSize.width / 2 - viewWidth / 2 - viewWidth / 4))
					newOrientation = 3; // bottom left
				else if (x > (screenSize.width / 2 + viewWidth / 2 + viewWidth / 4))
					newOrientation = 4; // bottom right
				else
					newOrientation = 6; // bottom center
			}
		}

		return newOrientation;
	}


	/**
	 * Inverse of the gravity placement: gives the top-left corner, in screen pixels, that the
	 * current snap position produces. For example, middle right on 1080x1920 with a 360x360 bubble
	 * gives (720, 780). An unknown code gives (0, 0).
	 */
	private Point computeSnapPoint() {
		int width = this.getWidth();
		int height = this.getHeight();
		Size screenSize = ActivityUtils.getScreenSize(getContext());
		Point p = new Point(0, 0);

		switch (orientation) {
			case 0: // top right
				p.x = (int) screenSize.width - width;
				break;
			case 1: // top left
				p.x = 0;
				break;
			case 3: // bottom left
				p.y = (int) screenSize.height - height;
				p.x = 0;
				break;
			case 4: // bottom right
				p.y = (int) screenSize.height - height;
				p.x = (int) screenSize.width - width;
				break;
			case 2: // middle left
				p.y = (int) screenSize.height / 2 - height / 2;
				p.x = 0;
				break;
			case 5: // middle right
				p.y = (int) screenSize.height / 2 - height / 2;
				p.x = (int) screenSize.width - width;
				break;
			case 7: // top center
				p.y = 0;
				p.x = (int) screenSize.width / 2 - width / 2;
				break;
			case 6: // bottom center
				p.y = (int) screenSize.height - height;
				p.x = (int) screenSize.width / 2 - width / 2;
				break;
			default:
				break;
		}

		return p;
	}

	@Override
	public void onShareStarted() {

	}

	@Override
	public void onShareStopped() {

	}

	@Override
	public void onShareError() {

	}

	/**
	 * The monitor callbacks pass data to the desktop-share view only while one exists; otherwise
	 * the data is dropped.
	 */
	@Override
	public void onMonitorBlocks(DesktopTypes.MonitorInfo monitorInfo, int[] blocks) {
		if (ssAttendeeView != null)
			ssAttendeeView.onMonitorBlocks(monitorInfo, blocks);
	}

	@Override
	public void onMonitorAdded(DesktopTypes.MonitorInfo monitorInfo) {
		if (ssAttendeeView != null)
			ssAttendeeView.onMonitorAdded(monitorInfo);
	}

	@Override
	public void onMonitorFrame(DesktopTypes.MonitorInfo monitorInfo, Rect rect, int[] pixels) {
		Log.d(tag, "OnMointorUpdatedWithBuf rect=" + rect);
		if (ssAttendeeView != null)
			ssAttendeeView.onMonitorFrame(monitorInfo, rect, pixels);
	}

	@Override
	public void onCursorUpdate(DesktopTypes.CursorUpdate cursorUpdate) {
		if (ssAttendeeView != null)
			ssAttendeeView.onCursorUpdate(cursorUpdate);
	}
}
