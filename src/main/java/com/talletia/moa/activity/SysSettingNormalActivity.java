package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;

import com.talletia.moa.R;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;

import java.io.File;

/**
 * General settings: notifications, text size, language, the gesture lock, calls, the password,
 * the bound phone, and clearing the app's data (which logs out).
 */
public class SysSettingNormalActivity extends BaseActivity {

	Handler handler = new Handler();
	/** A page shown by this screen, if any; its memory is freed after the data is cleared. */
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sys_setting_normal);
	}

	/** Bound from the layout's rows. */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.rl_sys_msg_notify:
			startActivity(new Intent(this, MsgNotifyActivity.class));
			break;
		case R.id.rl_sys_text_size:
			startActivity(new Intent(this, MsgSetTextSizeActivity.class));
			break;
		case R.id.rl_sys_language:
			startActivity(new Intent(this, LanguageSettingActivity.class));
			break;
		case R.id.rl_sys_gesture_lock:
			boolean hasGesture = GesturePasswordDao.hasGesturePassword(UserInfo.getInstance().getUserId(), this);
			startActivityForResult(new Intent(this, hasGesture ? LockUpdateActivity.class : LockSetupActivity.class), hasGesture ? 0 : 1);
			break;
		case R.id.rl_sys_call_setting:
			startActivity(new Intent(this, CallSettingActivity.class));
			break;
		case R.id.rl_sys_update_pwd:
			startActivity(new Intent(this, UpdatePwdActivity.class));
			break;
		case R.id.rl_sys_tel_bind:
			startActivity(new Intent(this, SysTelBindActivity.class));
			break;
		case R.id.rl_sys_display:
			startActivity(new Intent(this, SysDisplayActivity.class));
			break;
		case R.id.btn_sys_clear_data:
			clearDataAndLogout();
			break;
		}
	}

	/** A gesture set up from here (request 1) turns the lock on. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			GesturePassword gesture = GesturePasswordDao.getGesturePassword(UserInfo.getInstance().getUserId(), this);
			gesture.setIsOpen(1);
			GesturePasswordDao.updateGesturePassword(gesture, this);
		}
	}

	private void clearDataAndLogout() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		new Thread(new SettingLogoutRunnable(this)).start();
		finish();
	}

	/** Deletes the app's files on a thread of its own. */
	final void clearCacheInBackground() {
		new Thread(new BaseDirRunnable(this)).start();
	}

	/** Deletes every file under dir, and the folders below it, leaving dir itself. */
	final void deleteDirectoryFiles(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDirectoryFiles(file);
			}
			file.delete();
		}
	}
}
