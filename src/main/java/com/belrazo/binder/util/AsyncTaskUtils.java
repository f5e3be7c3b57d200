package com.belrazo.binder.util;

import android.os.Message;

/**
 * Callback of the media tasks started for activity results.
 */
public class AsyncTaskUtils {
    public interface ResultListener {
        /** The processed media: what 2, arg1 the kind, obj the photo(s) or video. */
        void onPostExecute(Message msg);
    }
}
