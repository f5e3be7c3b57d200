/*
 * When the dialog button is pressed, opens the scanned text as a web link if it looks like a URL.
 * Otherwise it shows the text in QRCodeResultActivity.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenResultClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String regex = "^(((http|https)://)|www)[\\w.=?/\\-_()#&'!%~+]+$";
        Intent intent;
        if (text.matches(regex)) {
            String url = text.startsWith("http://") || text.startsWith("https://") ? text : "http://" + text;
            Uri uri = Uri.parse(url);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent = new Intent(activity, QRCodeResultActivity.class);
            intent.putExtra("result", text);
        }
        activity.startActivity(intent);

    }

	OpenResultClickListener(final ScanQRCodeActivity activity1, final String text1) {
		activity = activity1;
		text = text1;
	}

	final ScanQRCodeActivity activity;

	final String text;
}
