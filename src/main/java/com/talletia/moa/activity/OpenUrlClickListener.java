/*
 * Dialog button listener that opens its URL with an ACTION_VIEW intent. When BaseUtil.isEmpty
 * reports the URL as empty, it shows the download-failed toast instead.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
    private final PUserChatingActivity activity;
    private final String url;

    OpenUrlClickListener(PUserChatingActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent is built before the check but is used only when the URL is present.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (BaseUtil.isEmpty(url)) {
            Toast.makeText(activity.mContext, R.string.str_download_failed, Toast.LENGTH_SHORT)
                    .show();
        } else {
            Uri uri = Uri.parse(url);
            i.setData(uri);
            // startActivity throws ActivityNotFoundException when no installed app can handle the
            // parsed URI.
            activity.startActivity(i);
        }
    }
}
