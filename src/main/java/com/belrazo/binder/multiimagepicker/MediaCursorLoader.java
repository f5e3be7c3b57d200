/*
 * Runs ImageQuery on a background thread and hands the cursor to ResultLoader, which keeps it and
 * closes replaced ones; it extends the raw ResultLoader type, so the overrides take Object and
 * cast.
 */
package com.belrazo.binder.multiimagepicker;

import android.content.Context;
import android.database.Cursor;

public class MediaCursorLoader extends ResultLoader {
    public static final String TAG = MediaCursorLoader.class.getSimpleName();

    @Override
    public void deliverResult(final Object o) {
        deliverCursor((Cursor) o);
    }

    @Override
    public Object loadInBackground() {
        return queryCursor();
    }

    public MediaCursorLoader(final Context context) {
        super(context);
    }

    public Cursor queryCursor() {
        return ImageQuery.queryImages(getContext());
    }

    public void deliverCursor(final Cursor cursor) {
        super.deliverResult(cursor);
    }
}
