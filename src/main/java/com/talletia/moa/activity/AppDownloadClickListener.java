/*
 * Dialog button handler that opens a download address with an ACTION_VIEW intent from the list
 * activity. When the stored address is blank it shows a short download-failed toast instead.
 */
package com.talletia.moa.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

class AppDownloadClickListener implements DialogInterface.OnClickListener {

	final AppListActivity activity;
	
	final String url;
	
	AppDownloadClickListener(AppListActivity activity, String url) {
		this.activity = activity;
		this.url = url;
	}
	
	@Override
	public void onClick(DialogInterface dialogs, int which) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The intent is built before this check but is started only when the address is non-blank,
		// so a blank value never reaches Uri.parse.
		if (BaseUtil.isBlankStr(url)) {
			Toast.makeText(activity.mContext, R.string.str_download_failed, Toast.LENGTH_SHORT).show();
		} else {
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}

}
