/*
 * Shows a page's background image file as a bitmap in the image view of svgView, and decodes it
 * only when the page's path differs from the one last loaded. resetPageState compares the paths,
 * frees the old bitmap, decodes a copy sampled to fit maxPageSize and sets it on the view.
 * releaseResources recycles the bitmap and clears the stored path, so the next resetPageState
 * decodes again. The background scale stays 1.0 in this class.
 */
package com.belrazo.binder.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.ViewRecycler;

public class ImagePageView extends PageView {
	private static final String TAG = ImagePageView.class.getSimpleName();
	private String backgroundImagePath;
	private Bitmap backgroundBitmap;
	private float backgroundImageScale=1.0f;

	public ImagePageView(Context context) {
		super(context);
	}

    @Override
    protected void resetPageState() {
        String imagePath = page.getBackgroundImagePath();
        // TextUtils.equals treats two nulls as equal, so after a release a page with no image does
        // nothing here. A change to a null path only records the null and leaves the current
        // bitmap on screen.
        if (!TextUtils.equals(backgroundImagePath, imagePath)) {
            // The path is stored before decoding and cleared again if the decode fails, so the
            // same path is retried later.
            backgroundImagePath = imagePath;
            if (imagePath != null) {
                try {
                    // The old bitmap is recycled and dropped before the new decode, so the two are
                    // not held at once.
                    ViewRecycler.recycleBitmap(backgroundBitmap);
                    backgroundBitmap=null;
                    System.gc();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(backgroundImagePath, options);
                    backgroundBitmap = ImageResizer.decodeSampledBitmapFromFile(imagePath, (int) maxPageSize.width, (int) maxPageSize.height);
                    Logger.logWarning(TAG, "showBackground decodeFile=" + imagePath + " width=" + maxPageSize.width);
                    svgView.getImageView().setImageBitmap(backgroundBitmap);
                    Logger.logDebug(TAG, "showBackground background is set!!! path=" + imagePath);
                }catch(OutOfMemoryError e){
                    Logger.logError(TAG, "showBackground OutOfMemoryError e="+e.getMessage()+" stack="+e.toString());
                    ViewRecycler.clearImage(svgView.getImageView());
                    backgroundImagePath = null;
                    System.gc();
                }
            }
        }

    }

    @Override
    public float getBackgroundImageScale() {
        return backgroundImageScale;
    }

    @Override
	protected void releaseResources() {
        Logger.logDebug(TAG, "cleanUp this=" + this + " mBackgroundImagePath=" + backgroundImagePath);
        ViewRecycler.recycleBitmap(backgroundBitmap);
        backgroundBitmap = null;
        ViewRecycler.clearImage(svgView.getImageView());
        backgroundImagePath = null;

        releaseCurrentPage();

        if(textWindow!=null) textWindow.hideTextEdit();

	}
}
