package com.talletia.moa.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TabHost;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.util.ChatDatabaseHelper;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.UpdateChecker;

/**
 * The main screen, opened after login: one tab each for the chats, the contacts, the apps and the
 * settings, and the company's portal page for a user whose company has one. The screens of the
 * tabs hand their back key and the unread count to this one.
 * Opened with Auto1Login, it first logs in again with the stored id and password.
 */
public class MOAMainActivty extends TabActivity {

	private TabHost tabHost;
	private TextView chatTabView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_moa_main);
		tabHost = getTabHost();
		chatTabView = addTab("chat", R.string.str_tab_chat, ChatActivity.class);
		addTab("contacts", R.string.str_tab_contacts, FriendsActivity.class);
		addTab("apps", R.string.str_tab_apps, AppListActivity.class);
		addTab("appinfo", R.string.str_tab_app_store, AppInfoListActivity.class);
		if (UserInfo.getInstance().getIsSupportCmpPortal()) {
			addTab("portal", R.string.str_tab_portal, EnterpriseHomePageActivity.class);
		}
		addTab("settings", R.string.str_tab_settings, SysSettingActivity.class);
		if (getIntent().getBooleanExtra("Auto1Login", false)) {
			new AutoLoginTask().execute();
		} else {
			new UpdateChecker(this).startUpdateCheck();
		}
		refreshUnreadBadge();
	}

	private TextView addTab(String tag, int labelRes, Class<?> screen) {
		TextView indicator = new TextView(this);
		indicator.setGravity(Gravity.CENTER);
		indicator.setTextColor(Color.WHITE);
		indicator.setBackgroundResource(R.drawable.bg_main_tab_selector);
		indicator.setPadding(0, 24, 0, 24);
		indicator.setText(labelRes);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator)
				.setContent(new Intent(this, screen)));
		return indicator;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// a notification of several chats, or a link into the app, shows the chat list
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshUnreadBadge();
	}

	/** Shows the number of unread chat messages on the chat tab (none before a user is known). */
	public void refreshUnreadBadge() {
		int unread = UserInfo.getInstance().getUserId() == null ? 0
				: ChatDatabaseHelper.getInstance(this).getTotalUnreadCount();
		String label = getString(R.string.str_tab_chat);
		chatTabView.setText(unread > 0 ? label + " (" + (unread > 99 ? "99+" : unread) + ")" : label);
	}

	int getCurrentTab() {
		return tabHost.getCurrentTab();
	}

	/** Back on any tab puts the app in the background; the session goes on. */
	@Override
	public void onBackPressed() {
		moveTaskToBack(true);
	}

	/** Logs in with the stored credentials; when that fails the login screen takes over. */
	class AutoLoginTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			String loginId = Preferences.getEncryptedString("loginId");
			String loginPwd = Preferences.getEncryptedString("loginPwd");
			if (TextUtils.isEmpty(loginId) || TextUtils.isEmpty(loginPwd)) {
				return false;
			}
			return MOAServiceImpl.getInstance().login_new(loginId, loginPwd);
		}

		@Override
		protected void onPostExecute(Boolean loggedIn) {
			if (loggedIn) {
				MOAApp.getMOAContext().setExit(false);
				refreshUnreadBadge();
				new UpdateChecker(MOAMainActivty.this).startUpdateCheck();
			} else if (!isFinishing()) {
				Intent intent = new Intent(MOAMainActivty.this, LoginActivity.class);
				intent.putExtra("userName", Preferences.getEncryptedString("loginId"));
				startActivity(intent);
				finish();
			}
		}
	}
}
