/*
 * Drives the QR scan loop from messages keyed by resource ids. auto_focus renews focus only while
 * previewing. restart_preview restarts the preview. decode_succeeded beeps and passes on the
 * result. decode_failed returns to preview and requests another frame for the decode thread.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;

import com.talletia.moa.R;
import com.talletia.qr_code.zxing.camera.CameraManager;

class ScanHandler extends Handler {
    private final ScanQRCodeActivity activity;

    ScanHandler(ScanQRCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == R.id.auto_focus) {
            // The request targets this handler with auto_focus again, so focusing repeats; outside
            // PREVIEW the cycle stops.
            if (activity.state == ScanQRCodeActivity.State.PREVIEW) {
                CameraManager.get()
                        .requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (msg.what == R.id.restart_preview) {
            activity.restartPreview();

        } else if (msg.what == R.id.decode_succeeded) {
            activity.playBeepSound();
            // String.valueOf turns a null obj into the text "null" rather than throwing.
            activity.handleScanResult(String.valueOf(msg.obj));
        } else if (msg.what == R.id.decode_failed) {
            // When one decode fails, start another.
            activity.state = ScanQRCodeActivity.State.PREVIEW;
            // The frame goes to the decode thread's handler under R.id.decode, so decodeThread
            // must be non-null here.
            CameraManager.get()
                    .requestPreviewFrame(activity.decodeThread.getHandler(),
                            R.id.decode);
        }
    }
}
