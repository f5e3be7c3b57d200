/*
 * Dialog-style screen about a new version, with its content chosen by the "flag_hint" extra. 1000,
 * also used when the extra is absent, shows the version memo with the download buttons. 2000 and
 * 3000 show fixed messages with the other button row, and 4000 closes at once. Version info comes
 * from the app, or is fetched on a thread when the app holds none. A forced update hides cancel
 * and makes back send a broadcast.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.constant.ActionConstants.BroadcastActions;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;

/**
 * @description 提示有新版本
 */

public class UpdateVersionActivity extends BaseActivity {

	private MOAApp moaApp;
	private VersionInfo versionInfo;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dlg_update_version);
		moaApp = ((MOAApp) getApplication());
		// Runs only above HONEYCOMB; on those versions, outside taps leave the dialog open.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			this.setFinishOnTouchOutside(false);
		}
		updateView();
	}

	private void updateView() {
		TextView tvTxt = (TextView) findViewById(R.id.tv_dlg_txt);
		int flagHint = getIntent().getIntExtra("flag_hint",
				1000);

		if (moaApp != null) {
			versionInfo = moaApp.getVersionInfo();
		}
		// Decided from the app's cached info only; info fetched later does not show or hide the
		// button.
		if (versionInfo != null && versionInfo.isFouceUpdate()) {
			findViewById(R.id.btn_dlg_cancel).setVisibility(View.GONE);
		}

		switch (flagHint) {
		case 1000:// 有新版本
			if (versionInfo != null) {
				// A null memo shows as empty text.
				tvTxt.setText(Html.fromHtml(versionInfo.getMemo()
						 == null ? ""
								: versionInfo.getMemo()));
				findViewById(R.id.ll_btn_1).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_btn_2).setVisibility(View.GONE);
			} else {
				// When the app has no cached version info, it is fetched on a background thread and
				// shown on the UI thread when it arrives.
				new Thread() {
					public void run() {
						final VersionInfo info = MOAServiceImpl.getInstance().getVersionInfoNew(UserInfo
								.getInstance().getUserId(), String.valueOf(MOAApp.getMOAContext()
								.currentVersionCode), "LATEST_VERSION", "1");
						// The text view is updated only on the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								versionInfo = info;
								if (versionInfo != null) {
									tvTxt.setText(Html.fromHtml(versionInfo.getMemo()
											 == null ? ""
													: versionInfo.getMemo()));
								}
							}
						});
					}
				}.start();
				findViewById(R.id.ll_btn_1).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_btn_2).setVisibility(View.GONE);
			}
			break;
		// Any value other than these four cases leaves the layout as inflated.
		case 2000:
			tvTxt.setText(R.string.dialog_msg_new_version);
			findViewById(R.id.ll_btn_1).setVisibility(View.GONE);
			findViewById(R.id.ll_btn_2).setVisibility(View.VISIBLE);
			break;
		case 3000:// 网络连接异常
			tvTxt.setText(R.string.dialog_msg_newwork_error);
			findViewById(R.id.ll_btn_1).setVisibility(View.GONE);
			findViewById(R.id.ll_btn_2).setVisibility(View.VISIBLE);
			break;
		case 4000:
			finish();
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dlg_ok:// 立即下载
			// 启动下载APP软件
			startActivity(new Intent(this, DownloadVersionActivity.class));
			// app comes from BaseActivity; the download flag is set after the download screen is
			// started.
			app.setDownload(true);
			finish();

			break;
		case R.id.btn_dlg_cancel:
		case R.id.btn_dlg_ok_1:// 以后再说
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes the screen first; the broadcast below goes out only for a forced update.
		super.onBackPressed();
		// 强升时按返回则退出
		if (versionInfo != null && versionInfo.isFouceUpdate()) {
			Intent intentClose = new Intent(
					BroadcastActions.STATIC_RECEIVER_SECRET_CODE);
			sendBroadcast(intentClose);
		}
	}
}
