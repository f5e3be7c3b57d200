/*
 * Shows a remote mouse pointer as an ImageView inside a FrameLayout. The image is added as a child
 * the first time the cursor is shown and removed when it is hidden. The owner stores an unscaled
 * cursor position and a scale factor. On each layout pass the position is multiplied by the factor
 * and the image is placed at that spot, sized to the bitmap times the factor. setCursor recycles
 * the previous bitmap, so the view takes ownership of each bitmap passed to it.
 */
package com.belrazo.binder.livemeet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.R;
import com.belrazo.binder.util.Logger;

public class CursorView extends FrameLayout {
    private final String TAG = CursorView.class.getSimpleName();
    private Bitmap cursorBitmap;
    private ImageView cursorImage;
    /**
     * Records whether cursorImage is currently a child, so addView and removeView run once per
     * show/hide cycle; adding a view that already has a parent throws.
     */
    private boolean imageAdded = false;
    /**
     * Keeps onLayout from placing, and so re-adding, the image after hideCursor until setCursor or
     * placeCursor is called again.
     */
    private boolean cursorHidden = false;
    FrameLayout.LayoutParams imageParams;
    /**
     * Unscaled coordinates; onLayout multiplies them by scaleFactor before placing the image.
     */
    private Point cursorPos = new Point();

    private float scaleFactor = 1;

    public CursorView(Context context) {
        super(context);
        // One LayoutParams object shared by initViews, setCursor and placeCursor, which each
        // change its fields in place.
        imageParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        initViews(context);
    }

    protected void initViews(Context context) {
        cursorImage = new ImageView(context);
        cursorImage.setImageResource(R.drawable.annotation_laserpointer);
        imageParams.leftMargin = 10;
        imageParams.topMargin = 10;
        cursorImage.setLayoutParams(imageParams);
        // The image stays detached until the first setCursor or placeCursor call.
        imageAdded = false;
    }

    public void setCursor(Bitmap newCursor) {
        cursorHidden = false;
        // Recycling frees the old bitmap's pixels, so a caller must not use a bitmap again once it
        // has passed in a replacement.
        if (cursorBitmap != null && !cursorBitmap.isRecycled()) {
            cursorBitmap.recycle();
        }
        cursorBitmap = null;
        cursorBitmap = newCursor;
        imageParams.height = MarginLayoutParams.WRAP_CONTENT;
        imageParams.width = MarginLayoutParams.WRAP_CONTENT;
        if (imageAdded == false) {
            cursorImage.setLayoutParams(imageParams);
            addView(cursorImage);
            imageAdded = true;
        }
        cursorImage.setImageBitmap(cursorBitmap);
        cursorImage.setLayoutParams(imageParams);
    }

    public void placeCursor(int cursorX, int cursorY) {
        cursorHidden = false;

        imageParams.leftMargin = cursorX;
        imageParams.topMargin = cursorY;
        if (cursorBitmap != null) {
            // For example, a 32x32 bitmap at scale 0.5 gives a 16x16 image.
            imageParams.width = (int) (cursorBitmap.getWidth() * scaleFactor);
            imageParams.height = (int) (cursorBitmap.getHeight() * scaleFactor);
        }
        if (imageAdded == false) {
            cursorImage.setLayoutParams(imageParams);
            addView(cursorImage);
            imageAdded = true;
        }
        // Positions the image at once instead of waiting for the next layout pass; the margins set
        // above keep a later pass in agreement.
        cursorImage.layout(cursorX, cursorY, cursorX + imageParams.width, cursorY + imageParams.height);
    }

    public void setScaleFactor(float factor) {
        scaleFactor = factor;
    }

    public void setCursorPos(Point pos) {
        // Copies the coordinates, so later changes to pos do not move the cursor.
        cursorPos.set(pos.x, pos.y);
    }

    public void hideCursor() {
        cursorHidden = true;
        if (imageAdded == true) {
            removeView(cursorImage);
            imageAdded = false;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.logError(TAG, "onLayout changed=" + changed + "left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom + " mScaleFactor=" + scaleFactor);
        super.onLayout(changed, left, top, right, bottom);
        if (!cursorHidden) {
            // For example, cursorPos (200, 100) with scaleFactor 0.5 places the image at (100,
            // 50).
            placeCursor((int) (cursorPos.x * scaleFactor), (int) (cursorPos.y * scaleFactor));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldh) {
        Logger.logError(TAG, "onSizeChanged w=" + w + " h=" + h + " oldW=" + oldW + " oldh=" + oldh);
        super.onSizeChanged(w, h, oldW, oldh);
    }

}
