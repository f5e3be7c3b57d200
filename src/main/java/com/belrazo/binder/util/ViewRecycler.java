/*
 * Keeps weak references to views, grouped by owner object, so that one releaseViews call hands
 * every view tracked for that owner to UiUtils.recycleView; it also recycles bitmaps. Both maps
 * are WeakHashMaps created on first use, so an owner that is otherwise unreachable drops out
 * together with its list. Tracked views are held only through WeakReference, so this class never
 * keeps them alive.
 */
package com.belrazo.binder.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tracks views per owner so they can be released together, and recycles bitmaps.
 */

public class ViewRecycler {

    private static final String TAG = ViewRecycler.class.getSimpleName();

    private static Map<Object, List<WeakReference<View>>> viewsByOwner;

    private static Map<Object, List<WeakReference<ImageView>>> imageViewsByOwner;

    private ViewRecycler() {

    }

    public static void trackView(Object owner, View view) {
        if (view == null) return;

        if (viewsByOwner == null) {
            viewsByOwner = new WeakHashMap<Object, List<WeakReference<View>>>();
        }

        List<WeakReference<View>> views = viewsByOwner.get(owner);
        if (views == null) {
            views = new ArrayList<WeakReference<View>>();
            viewsByOwner.put(owner, views);
        }

        // Tracking the same view twice adds two references, so that view is recycled twice on
        // release.
        views.add(new WeakReference<View>(view));
    }

    public static void releaseViews(Object owner) {

        if (viewsByOwner == null) {
            return;
        }

        List<WeakReference<View>> views = viewsByOwner.get(owner);
        if (views == null) return;

        for (WeakReference<View> viewWr : views) {
            // get returns null for a view that has already been collected, and that null is passed
            // on to UiUtils.recycleView.
            UiUtils.recycleView(viewWr.get());
        }

        views.clear();
        // After release the owner has no entry, so a later trackView call starts a fresh list.
        viewsByOwner.remove(owner);
    }

    // BEGIN: ImageView handling
    public static void trackImageView(Object owner, ImageView view) {
        if (view == null) return;

        if (imageViewsByOwner == null) {
            imageViewsByOwner = new WeakHashMap<Object, List<WeakReference<ImageView>>>();
        }

        List<WeakReference<ImageView>> views = imageViewsByOwner.get(owner);
        if (views == null) {
            views = new ArrayList<WeakReference<ImageView>>();
            imageViewsByOwner.put(owner, views);
        }

        views.add(new WeakReference<ImageView>(view));
    }

    public static void clearImage(ImageView view) {
        if (view != null) view.setImageDrawable(null);
    }
    // END: ImageView handling

    public static void recycleBitmap(Bitmap bm) {
        if (bm != null) {
            // Skips null and already recycled bitmaps, so calling this twice on one bitmap
            // recycles it only once.
            if (bm.isRecycled() == false) {
                bm.recycle();
            }
        }
    }

}
