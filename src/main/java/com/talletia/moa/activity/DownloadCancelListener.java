/*
 * Cancels the download and its notification through the service binder once one has been received,
 * then closes the download activity in either case.
 */
package com.talletia.moa.activity;

import android.view.View;

class DownloadCancelListener implements View.OnClickListener {
    final DownloadVersionActivity activity;

    DownloadCancelListener(DownloadVersionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(activity.binder != null){
            activity.binder.cancel();
            activity.binder.cancelNotification();
        }
        activity.finish();
    }
}
