/*
 * Task based on MediaPickTask that hands its Message result, null included, to a listener when
 * execution finishes; without a listener the result is dropped.
 */
package com.belrazo.binder.util;

import android.content.Context;
import android.os.Message;

import com.belrazo.binder.media.MediaPickTask;

final class MessageAsyncTask extends MediaPickTask {
    final AsyncTaskUtils.ResultListener listener;

    MessageAsyncTask(Context context, AsyncTaskUtils.ResultListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Message result) {
        // A null result passes through.
        deliverMessage(result);
    }

    protected void deliverMessage(Message resultObject) {
        if (listener != null)
            listener.onPostExecute(resultObject);
    }
}
