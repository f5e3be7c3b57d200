/*
 * Bitmap load callback for the head image viewer. It keeps the default behaviour of
 * DefaultBitmapLoadCallBack and also dismisses the activity's loading dialog, so the dialog closes
 * whether loading completes or fails.
 */
package com.talletia.moa.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

class HeadImageLoadListener extends DefaultBitmapLoadCallBack<View> {

    final HeadImageShowActivity activity;

    HeadImageLoadListener(HeadImageShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadCompleted(View container, String uri, Bitmap bitmap,
            BitmapDisplayConfig config, BitmapLoadFrom from) {
        // The super call runs first, so the default completion handling is done before the dialog
        // is dismissed.
        super.onLoadCompleted(container, uri, bitmap, config, from);
        activity.loadingDialog.dismiss();
    }

    @Override
    public void onLoadFailed(View container, String uri, Drawable drawable) {
        super.onLoadFailed(container, uri, drawable);
        activity.loadingDialog.dismiss();
    }

}
