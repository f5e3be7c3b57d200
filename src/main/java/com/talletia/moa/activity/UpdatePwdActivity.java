/*
 * Password change screen. A confirm click runs validateInput, shows the progress dialog built in
 * onCreateDialog and starts UpdatePwdThread with the old and new passwords. gotoLogin returns to
 * LoginActivity, starts a logout on a new thread and closes this screen. The handler field is
 * created with this activity when the activity is constructed.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.talletia.moa.R;
import com.talletia.moa.util.Preferences;

/**
 * @description 修改密码
 */

public class UpdatePwdActivity extends BaseActivity {

	private EditText et_cur_pwd;
	private EditText et_new_pwd;
	private EditText et_confirm_pwd;
	Handler handler = new UpdatePwdHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_update_pwd);
		bindViews();
	}

	private void bindViews() {
		et_cur_pwd = (EditText) findViewById(R.id.et_cur_pwd);
		et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
		et_confirm_pwd = (EditText) findViewById(R.id.et_confirm_pwd);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// 返回
			finish();
			break;
		// Every click other than back is treated as confirm.
		default:
			// 确认
			if (!validateInput())
				return;
			showDialog(0);
			// Both passwords are sent as typed, without the trimming validateInput applied.
			String old_psw = et_cur_pwd.getText().toString();
			String new_psw = et_new_pwd.getText().toString();
			new UpdatePwdThread(this, old_psw, new_psw).start();
			break;
		}
	}

	/**
	 * @description 校验输入
	 */
	private boolean validateInput() {
		// Checks run in order and only the first failure's toast is shown. For example, with the
		// right current password and "abc" typed twice, the length check fails because 3 is less
		// than 6.
		boolean flag = true;

		String cur_pwd = et_cur_pwd.getText().toString().trim();
		String new_pwd = et_new_pwd.getText().toString().trim();
		String confirm_pwd = et_confirm_pwd.getText().toString().trim();

		if (TextUtils.isEmpty(cur_pwd) || TextUtils.isEmpty(new_pwd)
				|| TextUtils.isEmpty(confirm_pwd)) {
			flag = false;
			showToast(getString(R.string.str_update_pwd_is_null));
		} else if (!cur_pwd.equals(Preferences
				.getEncryptedString("loginPwd"))) {

			// 原密码输入错误
			flag = false;
			// Reached when the trimmed current password differs from what
			// Preferences.getEncryptedString returns for "loginPwd".
			showToast(getString(R.string.str_update_pwd_error_origin));
		} else if (!new_pwd.equals(confirm_pwd)) {
			// 新密码和确认密码不一致
			flag = false;
			showToast(getString(R.string.str_update_pwd_no_some));
		} else if (new_pwd.length() < 6) {
			// 密码长度不够
			flag = false;
			showToast(getString(R.string.str_update_pwd_no_size));
		} else if (cur_pwd.equals(new_pwd)) {

			// 新密码和原密码相同
			flag = false;
			showToast(getString(R.string.str_update_pwd_old_equals_new));
		}

		return flag;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets this same dialog, so showDialog(0) gets this one.
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.str_update_pwd_loading));

		return dialog;
	}

	final void gotoLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP removes the activities above an existing LoginActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The logout runs off the UI thread, after LoginActivity has been started.
		new Thread(new UpdatePwdLogoutRunnable(this)).start();
		finish();
	}

}
