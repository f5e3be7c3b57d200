/*
 * Saves SysPersonalInfoActivity's avatar bitmap to a temp file and uploads it on its own thread.
 * It then reports to the activity's handler: 0 on any exception, 1 otherwise.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ImageUtils;

class HeadUploadThread extends Thread {

    @Override
    public void run() {
        try {
            // With no bitmap nothing is uploaded, but success (1) is still sent.
            if (activity.headBitmap != null) {
                MOAServiceImpl.getInstance().uploadHead(ImageUtils.saveBitmapToTempFile(activity.headBitmap));
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(0);
            return;
        }
        activity.handler.sendEmptyMessage(1);
    }

    HeadUploadThread(SysPersonalInfoActivity parent) {
        activity = parent;
    }

    final SysPersonalInfoActivity activity;
}
