/*
 * Takes an intent whose data URI carries a phone number and forwards it without showing any UI of
 * its own. With no network it shows a toast. If the user is not logged in, it opens LoginActivity
 * with the number. Otherwise it opens CallingActivity with the number and the contact name found
 * in the local chat database. The activity finishes in every case.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.ToolPackages;

public class QuickActionActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent dataIntent = getIntent();
		Uri uriData = dataIntent.getData();
		// The number is the URI's scheme-specific part with spaces removed, e.g. "tel:123 456"
		// gives "123456".
		String phone = uriData.getSchemeSpecificPart().replace(" ", "");
		System.out.println(phone);
		UserInfo userinfo = UserInfo.getInstance();
		if (!ToolPackages.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.str_connect_failed, Toast.LENGTH_SHORT).show();
		} else if (userinfo.isTokenNull() || userinfo.getUserId() == null) {
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("flagCallTel", phone);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else {
			
			Intent intent = new Intent(this, CallingActivity.class);

			ChatDatabaseHelper db = ChatDatabaseHelper.getInstance(this);
			intent.putExtra("flagCallName", db.findContactName(phone));
			intent.putExtra("flagCallTel", phone);
			intent.putExtra("is_call", true);

			startActivity(intent);
		}
		// This runs after every branch, so the activity does not stay on the back stack.
		finish();
	}

}
