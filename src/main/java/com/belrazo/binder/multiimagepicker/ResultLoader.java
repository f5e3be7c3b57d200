/*
 * Loader base that keeps the last result, delivers it again when loading restarts, and closes any
 * Cursor that is replaced, cancelled or still held at reset. Only Cursor results are released;
 * results of other types are just dropped.
 */
package com.belrazo.binder.multiimagepicker;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    public static final String TAG = ResultLoader.class.getSimpleName();

    private D result;

    public ResultLoader(final Context context) {
        super(context);
    }

    @Override
    public void deliverResult(final D result) {
        // A result that arrives after reset has no receiver, so it is closed at once.
        if (super.isReset() && result != null) {
            releaseResult(result);
            return;
        }

        final D oldResult = this.result;
        this.result = result;

        if (isStarted()) {
            super.deliverResult(result);
        }

        // The old cursor is closed only after the new one has been delivered, so the receiver
        // never holds a closed cursor in between.
        if (oldResult != null && oldResult != result) {
            releaseResult(oldResult);
        }
    }

    private void releaseResult(final D result) {
        if (result instanceof Cursor && !((Cursor) result).isClosed()) {
            ((Cursor) result).close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        }

        // Reloads when content changed while stopped, or when nothing is cached yet.
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    public void forceLoad() {
        super.forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final D result) {
        super.onCanceled(result);
        releaseResult(result);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if (result != null) {
            releaseResult(result);
            result = null;
        }
    }
}
