/*
 * Queries the external media store for the id and file path of every image, newest by date taken
 * first; the returned cursor may be null, and the caller owns it and must close it.
 */
package com.belrazo.binder.multiimagepicker;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageQuery {
    public static final String TAG = ImageQuery.class.getSimpleName();

    private ImageQuery() {
    }

    public static Cursor queryImages(final Context context) {
        final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        final Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver contentResolver = context.getContentResolver();
        final String sortOrder = "datetaken DESC";
        final Cursor query = contentResolver.query(contentUri, projection, null, null, sortOrder);
        return query;
    }
}
