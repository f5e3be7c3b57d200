/*
 * On the dialog button, if the decode thread exists, sets ScanQRCodeActivity's state to SUCCESS
 * and restarts the camera preview. Without a decode thread the click is ignored.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;

class ScanSuccessClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.decodeThread == null) {
            return;
        }
        activity.state = ScanQRCodeActivity.State.SUCCESS;
        activity.restartPreview();
    }

	ScanSuccessClickListener(final ScanQRCodeActivity parent) {
		activity = parent;
	}

	final ScanQRCodeActivity activity;
}
