/*
 * Image view that decodes images from a file URI at reduced size and owns the bitmaps it shows,
 * recycling the previous one when a different one replaces it; a null or failed image falls back
 * to the default image resource.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;

import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.util.Logger;

public class MoxIconView extends RoundedImageView {

    private int defaultImage;

    private Bitmap currentBitmap;

    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public MoxIconView(Context context) {
        super(context);
    }

    public MoxIconView(Context context, AttributeSet paramAttributeSet) {
        super(context, paramAttributeSet);
    }

    public MoxIconView(Context context, AttributeSet paramAttributeSet, int defStyle) {
        super(context, paramAttributeSet, defStyle);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Every URI is decoded to fit a 100 x 100 target rather than at full size.
        loadScaledImage(uri, 100, 100);
    }

    public void loadScaledImage(Uri uri, int w, int h) {
        if(uri == null) {
            setImageBitmap(null);
        } else {
            String file = uri.getPath();
            try {
                setImageBitmap(ImageResizer.decodeSampledBitmapFromFile(file, w, h));
            } catch (OutOfMemoryError e) {
                Logger.logError("", "setImageURIWithTarget");
                setImageBitmap(null);
            }
        }


    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The view owns the bitmap it holds: passing a different bitmap recycles the old one, so
        // callers must not draw the previous one again, while passing the same bitmap leaves it
        // alone.
        if (currentBitmap != null && currentBitmap != bitmap) {
            currentBitmap.recycle();
            currentBitmap = null;
        }
        if (bitmap != null) {
            super.setImageBitmap(bitmap);
            currentBitmap = bitmap;
        } else {
            // With no bitmap, the defaultImage resource is shown and the background is removed.
            super.setImageResource(defaultImage);
            super.setBackgroundDrawable(null);
        }
    }


}
