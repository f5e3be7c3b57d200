/*
 * Reports upload progress as an UPLOAD_PROGRESS broadcast with percent text and upload ID. It
 * returns the boolean stored for that ID in MOAApp.fileUploadMap.
 */
package com.talletia.moa.service;

import android.content.Intent;

import com.lidroid.xutils.http.callback.RequestCallBackHandler;
import com.talletia.moa.MOAApp;
import com.talletia.moa.constant.ActionConstants;

class UploadProgressListener implements RequestCallBackHandler {
    final MOAServiceImpl service;
    final int uploadId;

    UploadProgressListener(MOAServiceImpl service, int uploadId) {
        this.service = service;
        this.uploadId = uploadId;
    }

    @Override
    public boolean updateProgress(long total, long current, boolean forceUpdateUI) {
        Intent intent = new Intent();
        intent.setAction(ActionConstants.BroadcastActions.UPLOAD_PROGRESS);
        // Example: 250 of 1000 bytes gives (int) 25.0 = 25, sent as "25%".
        int per = (int) (100.0 * current / total);
        intent.putExtra("progress",String.valueOf(per)+"%");
        intent.putExtra("ID",uploadId);
        MOAApp.getMOAContext()
                .sendBroadcast(intent);
        // The map value is unboxed and returned to the upload library on every progress update.
        return MOAApp.fileUploadMap.get(uploadId);
    }
}
