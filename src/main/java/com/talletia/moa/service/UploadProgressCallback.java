/*
 * Turns upload progress into a broadcast: each call sends an UPLOAD_PROGRESS intent with the
 * percent as text and the upload ID.
 */
package com.talletia.moa.service;

import android.content.Intent;

import com.talletia.moa.MOAApp;
import com.talletia.moa.constant.ActionConstants;

class UploadProgressCallback implements ProgressHttpEntityWrapper.ProgressCallback {
    final MOAServiceImpl service;
    final int uploadId;

    UploadProgressCallback(MOAServiceImpl service, int uploadId) {
        this.service = service;
        this.uploadId = uploadId;
    }

    @Override
    public void progress(float progress) {
        Intent intent = new Intent();
        intent.setAction(ActionConstants.BroadcastActions.UPLOAD_PROGRESS);
        // The float is cut down to an int, so 42.9 is sent as "42%".
        intent.putExtra("progress", String.valueOf((int)progress)+"%");
        intent.putExtra("ID",uploadId);
        MOAApp.getMOAContext().sendBroadcast(intent);
    }
}
