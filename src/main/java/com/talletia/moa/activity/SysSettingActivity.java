package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talletia.moa.R;

/**
 * The settings tab of the main screen: the user's profile, the general and privacy settings, the
 * call bill, help, about, and logging out.
 */
public class SysSettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_sys_setting);
	}

	/** Bound from the layout's rows. */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_sys_personal_info:
			startActivity(new Intent(this, SysPersonalInfoActivity.class));
			break;
		case R.id.rl_sys_normal_setting:
			startActivity(new Intent(this, SysSettingNormalActivity.class));
			break;
		case R.id.rl_sys_self_info_setting:
			startActivity(new Intent(this, SysSettingSelfInfoActivity.class));
			break;
		case R.id.rl_sys_acount:
			startActivity(new Intent(this, SysSettingAcountActivity.class));
			break;
		case R.id.rl_sys_help:
			startActivity(new Intent(this, SysHelpActivity.class));
			break;
		case R.id.rl_sys_about:
			startActivity(new Intent(this, SysSettingAboutIxinActivity.class));
			break;
		case R.id.btn_sys_logout:
			logout();
			break;
		}
	}

	private void logout() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		new Thread(new LogoutRunnable2(this)).start();
		if (getParent() != null) {
			getParent().finish();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (getParent() != null) {
			getParent().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
