package com.belrazo.binder.loader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that keeps display counts on counting drawables, so their bitmaps can be recycled
 * once no view shows them.
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(final Context context) {
        super(context);
    }

    public RecyclingImageView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        // This has been detached from Window, so clear the drawable
        setImageDrawable(null);

        // Clearing the drawable first releases the display count before the view detaches.
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(final Drawable drawable) {
        // Keep hold of previous Drawable
        final Drawable previousDrawable = getDrawable();

        // Call super to set new Drawable
        super.setImageDrawable(drawable);

        // Notify new Drawable that it is being displayed
        updateCountingDrawable(drawable, true);

        // Notify old Drawable so that it can be recycled, if necessary
        updateCountingDrawable(previousDrawable, false);
    }

    /**
     * Recurses into LayerDrawable layers. Any other drawable type is ignored.
     */
    private static void updateCountingDrawable(final Drawable drawable, final boolean isBeingDisplayed) {
        if (drawable instanceof CountingBitmapDrawable) {
            // The drawable is a CountingBitmapDrawable, so notify it
            ((CountingBitmapDrawable) drawable).setBeingDisplayed(isBeingDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            // The drawable is a LayerDrawable, so recurse on each layer
            final LayerDrawable layerDrawable = (LayerDrawable) drawable;
            for (int i = 0, z = layerDrawable.getNumberOfLayers(); i < z; i++) {
                updateCountingDrawable(layerDrawable.getDrawable(i), isBeingDisplayed);
            }
        }
    }

}
