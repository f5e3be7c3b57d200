/*
 * Shows a dialog after the session was ended by a login elsewhere. The "force_login" extra, true
 * by default, picks the message and buttons. In forced mode only OK is shown, and it logs out on a
 * background thread and opens the login screen. In the other mode OK reconnects in the background
 * and closes, while Cancel logs out like the forced path.
 */
package com.talletia.moa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talletia.moa.R;

/**
 * 互相踢下线的提示对话框
 */
public class MutualLoginActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView messageView;
	private boolean forceLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mutual_login_activity);

		messageView = (TextView) findViewById(R.id.tv_dlg_txt);
		findViewById(R.id.btn_dlg_ok).setOnClickListener(this);

		forceLogin = getIntent().getBooleanExtra("force_login", true);

		if (forceLogin) {
			messageView.setText(R.string.str_exit_notice_dialog_text);
			findViewById(R.id.btn_dlg_cancel).setVisibility(View.GONE);
		} else {
			messageView.setText(R.string.str_unforce_exit_notice_dialog);
			findViewById(R.id.btn_dlg_cancel).setOnClickListener(this);
		}
	}

	private void reLogin() {
		new Thread(new MutualLogoutRunnable(this)).start();
		// The logout thread is only started, not awaited, so the login screen can open before it
		// ends.
		startActivity(new Intent(mContext, LoginActivity.class));
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_ok:
			if (forceLogin)
				reLogin();
			else {
				new Thread(new ReconnectRunnable(this)).start();
				finish();
			}
			break;
		case R.id.btn_dlg_cancel:
			reLogin();
			break;
		}
	}

	/** 返回*/
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Back always relogs: super finishes this screen, then reLogin runs the logout and opens
		// login in both modes.
		reLogin();
	}
}
