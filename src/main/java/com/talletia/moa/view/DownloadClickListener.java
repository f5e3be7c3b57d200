/*
 * Handles the OK button of the notice dialog that PublicMenuPopup shows when an app fails to
 * start. A blank URL gives a download-failed toast; otherwise the URL opens through an ACTION_VIEW
 * intent from the popup's context.
 */
package com.talletia.moa.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class DownloadClickListener implements DialogInterface.OnClickListener{
    final PublicMenuPopup owner;
    final String url;

    DownloadClickListener(PublicMenuPopup owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    public void onClick(android.content.DialogInterface dialog, int which) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (BaseUtil.isBlankStr(url)) {
            Toast.makeText(owner.context, R.string.str_download_failed, Toast.LENGTH_SHORT).show();
        } else {
            intent.setData(Uri.parse(url));
            owner.context.startActivity(intent);
        }
    }
}
