/*
 * Overlays up to three centered children on another view: a horizontal progress bar built in the
 * constructor, plus an action button and a badge image that are created on their first set call.
 * onLayout runs after the normal FrameLayout pass and places each child by hand: the button and
 * badge in a centered square of iconSize pixels, and the progress bar centered and then pushed
 * down by a top margin. Touches on the overlay that land inside the button's hit rect go to the
 * button first, and button clicks reach the OnActionListener. iconSize is set only by
 * setActionButtonImage, so until that call the button and badge are laid out with zero size.
 * Showing the badge schedules a shared static handler to hide it two seconds later.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.binder.R;
import com.belrazo.binder.util.ActivityUtils;
import com.belrazo.binder.util.Logger;

/**
 * A View used to overlay on other views to show an action button, progress or badge.
 */
public class DownloadOverlayView extends FrameLayout implements View.OnClickListener {
    public static final String TAG = DownloadOverlayView.class.getSimpleName();

    /**
     * Receives clicks only when onClick sees that the clicked view is the action button.
     */
    public interface OnActionListener {
        /**
         * Called when the action button is clicked.
         */
        public void onActionClick(View v);
    }

    protected ImageView actionButton;
    protected ImageView badgeView;
    /**
     * Stays null until setOnActionListner is called, and while it is null, clicks on the action
     * button are dropped.
     */
    protected OnActionListener listener;

    /**
     * One handler is shared by every overlay. Each message carries the view to hide, so one
     * handler can hide the badge of any instance.
     */
    private static Handler hideHandler = new HideMessageHandler();
    protected ProgressBar progressBar;
    /**
     * Edge length in pixels of the square that onLayout gives both the action button and the
     * badge.
     */
    private int iconSize;
    private int progressWidth;

    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    public void setOnActionListner(OnActionListener listener) {
        this.listener = listener;
    }

    public DownloadOverlayView(Context context) {
        super(context);
        this.layoutParams.gravity = Gravity.CENTER;
        // Only the progress bar exists after construction, so updateDownloadProgress works at once
        // while the button and badge calls are no-ops until their images are set.
        setupViews();
    }

    private void setupViews() {
        loadProgressWidth();
        setupProgressBar();
    }

    private void setupProgressBar() {
        if (progressBar == null) {
            // The horizontal style gives a determinate bar, so setMax and setProgress show a
            // proportional fill.
            progressBar = new ProgressBar(this.getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);
        }
        int progressHeight = getResources()
                .getDimensionPixelSize(R.dimen.height_downloading_progress);
        int topMargin = getResources().getDimensionPixelSize(R.dimen.topmargin_downloading_progress);
        // These params match the rect that onLayout later computes from the same dimensions.
        FrameLayout.LayoutParams pLayoutParams = new FrameLayout.LayoutParams(progressWidth,
                progressHeight);
        pLayoutParams.gravity = Gravity.CENTER;
        pLayoutParams.topMargin = topMargin;
        super.addView(progressBar);
        progressBar.setLayoutParams(pLayoutParams);
        // Stays hidden until updateDownloadProgress is called with bShow true.
        progressBar.setVisibility(View.GONE);

        Drawable progressDrawable = getResources().getDrawable(R.drawable.progress_image);
        progressBar.setProgressDrawable(progressDrawable);
    }

    private void loadProgressWidth() {
        progressWidth = getResources().getDimensionPixelSize(R.dimen.width_downloading_progress);
    }

    public void setActionButtonImage(int imageResource) {
        if (actionButton == null) {
            actionButton = new ImageView(getContext());
        }
        // iconSize is updated before the image changes, so the next layout pass uses the new
        // square.
        updateIconSize(imageResource);
        actionButton.setImageResource(imageResource);

        // centered
        FrameLayout.LayoutParams actionLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLayout.gravity = Gravity.CENTER;
        // Removing first means repeated calls never add the button twice. Re-adding puts it last
        // among the children, so it is drawn above the progress bar and any badge added earlier.
        this.removeView(actionButton);
        this.addView(actionButton);
        actionButton.setLayoutParams(actionLayout);
        actionButton.setOnClickListener(this);
    }

    protected void updateIconSize(int imageResource) {
        // Picks the icon edge by screen density: mdpi gives 80 px, hdpi gives 120 px, and every
        // other density falls to 160 px, including densities below mdpi.
        if (ActivityUtils.isMdpi(getContext())) {
            iconSize = 80;
        } else if (ActivityUtils.isHdpi(getContext())) {
            iconSize = 120;
        } else {
            iconSize = 160;
        }
    }

    public void setBadgeImage(int imageResource) {
        if (badgeView == null) {
            badgeView = new ImageView(getContext());
        }
        badgeView.setImageResource(imageResource);

        // centered
        FrameLayout.LayoutParams actionLayout = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        actionLayout.gravity = Gravity.CENTER;
        // Uses the same remove-then-add step as the action button, so the badge is a child only
        // once and is drawn above the earlier children.
        this.removeView(badgeView);
        this.addView(badgeView);
        badgeView.setLayoutParams(actionLayout);
    }

    public void showActionButton(boolean bShow) {
        if (null != actionButton) {
            // Does nothing if the button was never created. The logged width is 0 until the first
            // layout has run.
            actionButton.setVisibility(bShow ? View.VISIBLE : View.GONE);
            Logger.logDebug(TAG, "showActionButton bShow=" + bShow + " width=" + actionButton.getWidth() + " this=" + this);
        }
    }

    public void showBadge(boolean bShow) {
        if (null != badgeView) {
            badgeView.setVisibility(bShow ? View.VISIBLE : View.GONE);
            // Each show queues its own hide message, and showBadge(false) does not cancel it. For
            // example, showing the badge at 0 ms and again at 1500 ms still hides it at 2000 ms.
            if (bShow) {
                Message msg = new Message();
                msg.obj = badgeView;
                hideHandler.sendMessageDelayed(msg, 2000);
            }
        }
    }

    public void updateDownloadProgress(boolean bShow, int max, int progress) {
        if (null != progressBar) {
            if (bShow) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(max);
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The button handles the event only when the point falls inside its hit rect and the
        // button consumes it. Otherwise the frame's own handling runs.
        if (null != actionButton && hitsActionButton(event.getX(), event.getY())
                && actionButton.onTouchEvent(event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    protected boolean hitsActionButton(float x, float y) {
        Rect buttonRect = new Rect();
        // getHitRect gives the button's bounds in this view's coordinates, which are the same
        // coordinates as event.getX and getY.
        actionButton.getHitRect(buttonRect);
        return x >= buttonRect.left && x <= buttonRect.right
                & y >= buttonRect.top & y <= buttonRect.bottom;
    }

    @Override
    public void onClick(View v) {
        if (v == actionButton && listener != null) {
            listener.onActionClick(v);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The superclass places the children first using their layout params, and the explicit
        // layout calls below then override those positions.
        super.onLayout(changed, left, top, right, bottom);
        if (actionButton != null) {
            // right minus left is this view's width, so the square is centered in local
            // coordinates. For example, a width of 400 and an iconSize of 120 give l = 140 and r =
            // 260.
            int l = (int) ((right - left - iconSize) * 0.5f);
            int t = (int) ((bottom - top - iconSize) * 0.5f);
            int r = l + iconSize;
            int b = t + iconSize;
            actionButton.layout(l, t, r, b);
        }
        if (progressBar != null) {
            int l = (int) ((right - left - progressWidth) * 0.5f);
            int progressHeight = getResources().getDimensionPixelSize(
                    R.dimen.height_downloading_progress);
            int topMargin = getResources().getDimensionPixelSize(
                    R.dimen.topmargin_downloading_progress);
            // The bar is centered vertically and then shifted down by the margin. For example, a
            // height of 300, a progressHeight of 10 and a margin of 50 give t = 145 + 50 = 195.
            int t = (int) ((bottom - top - progressHeight) * 0.5f) + topMargin;
            int r = l + progressWidth;
            int b = t + progressHeight;
            progressBar.layout(l, t, r, b);
        }
        if (badgeView != null) {
            // The badge gets the same square as the action button, so the two overlap exactly.
            int l = (int) ((right - left - iconSize) * 0.5f);
            int t = (int) ((bottom - top - iconSize) * 0.5f);
            int r = l + iconSize;
            int b = t + iconSize;
            badgeView.layout(l, t, r, b);
        }
    }
}
