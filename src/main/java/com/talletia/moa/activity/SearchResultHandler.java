/*
 * Handles search results for the account settings screen after dismissing dialog 0. What 0 carries
 * a record list shown through a new adapter, or a toast when the list is empty or null; what 1
 * shows a failure toast with any detail appended.
 */
package com.talletia.moa.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.talletia.moa.R;

import java.util.ArrayList;

class  SearchResultHandler extends Handler{

	final SysSettingAcountActivity activity;

	@SuppressWarnings("unchecked")
	@Override
	public void handleMessage(Message msg) {
		activity.dismissDialog(0);
		switch (msg.what) {
		case 0:
			activity.records = (ArrayList) msg.obj;
			// The header is shown only when there are records. It is never hidden again here when
			// a later search comes back empty.
			if (activity.records != null && activity.records.size() > 0) {
				activity.findViewById(R.id.listview_head).setVisibility(
						View.VISIBLE);
				activity. adapter = activity.new RecordAdapter();
				activity.recordList.setAdapter(activity.adapter);
				activity.adapter.notifyDataSetChanged();
			} else {
				Toast.makeText(activity,
						activity.getResources().getString(R.string.str_seach_null),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
			Toast.makeText(
					activity,
					activity.getResources().getString(
							R.string.str_seach_fail)
					+ (msg.obj == null ? "" : msg.obj), Toast.LENGTH_SHORT)
					.show();
			break;
		}
	}

	SearchResultHandler (SysSettingAcountActivity activity){
		this.activity = activity;
	}
	
}
