/*
 * On a download broadcast, asks the fragment to check the download status. Then it looks up the
 * download whose id was saved under download_id in the fragment's preferences and reads its status
 * column.
 */
package com.belrazo.binder.conversation;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

/**
 * A {@link BroadcastReceiver} implementation to receive action of file download.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {
    final ChatFragment fragment;

    DownloadCompleteReceiver(ChatFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.fragment.checkDownloadStatus();
        DownloadManager.Query query = new DownloadManager.Query();
        // A missing key yields id 0, and an empty result skips the status read.
        query.setFilterById(this.fragment.prefs.getLong("download_id", 0));
        Cursor cursor = this.fragment.downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex("status");
            int status = cursor.getInt(columnIndex);
            if (status == DownloadManager.STATUS_SUCCESSFUL) {

            }
        }
    }
}
