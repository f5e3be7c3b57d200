/*
 * Shows the user's apps as pages of icon grids and opens the one that is tapped. Loading always
 * goes through loadAppInfo, which runs an AppInfoLoadTask in a BackgroundTask. It runs on every
 * resume, on a download-complete broadcast, after the add-app screen returns, and from the refresh
 * button. Only the refresh button passes false, and only then is the progress dialog shown.
 * fillAppGrid rebuilds the ScrollLayout from a list, and item clicks dispatch on the app type. The
 * broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.talletia.moa.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.adapter.AppGridAdapter;
import com.talletia.moa.params.AppLaunchParams;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.ToolPackages;
import com.talletia.moa.util.VoiceDialogHelper;
import com.talletia.moa.view.ScrollLayout;

import java.util.List;

public class AppInfoListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ScrollLayout scrollLayout;
	private ImageView refreshButton;
	private BroadcastReceiver downloadReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_app_list);
		// The image fetcher is set up for a square of dp_50 pixels, so fetched icons are sized to
		// that.
		int width = this.getResources().getDimensionPixelSize(
				R.dimen.dp_50);
		setImageFecher(width, width);

		IntentFilter intentFilter = new IntentFilter("com.talletia.moa.action.APPINFO_DOWNLOAD_COMPLETE");
		downloadReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("", 
						"receive broadcast: ACTION_APPINFO_DOWNLOAD_COMPLETE");
				// A download-complete broadcast reloads with loadLocal true, so no progress dialog
				// appears.
				loadAppInfo(true);
			}
		};
		registerReceiver(downloadReceiver, intentFilter);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshData();
	}

	private void initViews() {
		refreshButton = (ImageView) findViewById(R.id.iv_app_refresh);
		refreshButton.setOnClickListener(this);

		scrollLayout = (ScrollLayout) findViewById(R.id.sl_app);
	}

	private void refreshData() {
		AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("",
				"AppInfoListActivity/ onResume initData... ");
		loadAppInfo(true);
	}

	/**
	 * loadLocal is handed on to AppInfoLoadTask. Only when it is false is dialog 0 shown first,
	 * and onCreateDialog builds that dialog as a progress dialog.
	 */
	private void loadAppInfo(boolean loadLocal) {
		if (!loadLocal) {
			this.showDialog(0);
		}
		BackgroundTask task = new BackgroundTask(this, new AppInfoLoadTask(
				this, loadLocal));
		task.execute(0);
	}

	void fillAppGrid(List<AppInfo> appList) {
		if (appList == null) {
			return;
		}
		// Old pages are removed first, so repeated loads replace the grids rather than stacking
		// them.
		scrollLayout.removeAllViews();

		String overTitle = getString(R.string.str_app_add);
		// The add tile is appended to the caller's own list, so that list must be mutable and ends
		// up one item longer. The tile's id local_app_add routes to openLocalApp.
		appList.add(new AppInfo("local_app_add", overTitle));

		// one grid page per 12 apps
		GridView grid = null;
		int start = 0, end = 0;
		int amountSum = appList.size();
		// Pages hold 12 items each, with the remainder on the last page. For 25 items pageAmount
		// is 2 and end runs 12, 24, 25, giving pages 0-11, 12-23 and 24.
		int pageAmount = appList.size() / 12;
		for (int i = 0; i <= pageAmount; i++) {
			end += (i == pageAmount ? amountSum % 12
					: 12);
			grid = (GridView) View.inflate(this, R.layout.gv_app_item, null);
			// subList is a view over appList, so each page's adapter sees its slice without a copy
			// being made.
			grid.setAdapter(new AppGridAdapter(this, appList.subList(start,
					end)));
			grid.setOnItemClickListener(this);
			scrollLayout.addView(grid);
			start = end;
		}
	}

	/** grid item click */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each page has its own adapter, so position counts from the start of the tapped page.
		AppGridAdapter gadap = (AppGridAdapter) parent.getAdapter();
		AppInfo appInfo = (AppInfo) gadap.getItem(position);

		// Type 2 opens a built-in screen chosen by app id, type 0 opens the app url as a message
		// link, and type 1 launches a package. Any other type does nothing.
		if (appInfo.getAppType().equals("2")) {
			openLocalApp(appInfo.getAppId());
		} else if (appInfo.getAppType().equals("0")) {
			openPMsgDetail(appInfo.getAppUrl());
		} else if (appInfo.getAppType().equals("1")) {
			launchApp(appInfo);
		}
	}

	private void openPMsgDetail(String link) {
		Intent intent = new Intent(this, PMsgDetailActivity.class);
		intent.putExtra("pmsg_link", link);
		startActivity(intent);
	}

	final void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * An empty package name yields an error toast. An installed package is started with launch
	 * parameters. A package that is not installed brings up a dialog whose AppInfoClickListener
	 * receives the app.
	 */
	private void launchApp(AppInfo appInfo_) {
		AppInfo appInfo = appInfo_;
		String pkg = appInfo.getAppProces();
		if (!TextUtils.isEmpty(pkg)) {
			if (ToolPackages.isInstalledApplication(pkg,
					AppInfoListActivity.this)) {
				if ("".equals(pkg)) {
					Bundle bundle = new Bundle();
					bundle.putString("username", UserInfo.getInstance()
							.getUserId());
					bundle.putSerializable("password",
							Preferences.getEncryptedString("loginPwd"));
					bundle.putString("skip_page", "main_page");
					ToolPackages.startApplication(pkg, bundle);
				} else {
					ToolPackages.startApplication(pkg,
							AppLaunchParams.createDefaultParams());
				}
			} else {
				String title = getString(R.string.dialog_title_tip);
				String msg = getString(R.string.dialog_download_apk,
						appInfo.getAppName());
				String btnOkValue = getString(R.string.dialog_ok);

				VoiceDialogHelper.showCommonDialog(mContext, title, msg,
						btnOkValue, new AppInfoClickListener(this, appInfo));
			}
		} else {
			showToast(getString(R.string.toast_appinfo_error));
		}
	}

	private void openLocalApp(String app_id) {

		if (app_id.equals("local_app_contact")) {
			Intent intent = new Intent();
			// The contacts screen depends on a per-user preference keyed by user id plus
			// ContactType. A value of 1 selects ContactActivity, and any other value, including
			// the default 0, selects CompanyActivity.
			String type = MOAApp.getContext().getSharedPreferences(
					"moaShared", Context.MODE_PRIVATE).getString(
					UserInfo.getInstance().getUserId() + "ContactType", "0");
			if ("1".equals(type)) {
				intent.setClass(AppInfoListActivity.this,
						com.talletia.moa.contact.ContactActivity.class);
			} else {
				intent.setClass(AppInfoListActivity.this,
						CompanyActivity.class);
			}
			intent.putExtra("isFromAppList", true);
			startActivity(intent);

		} else if (app_id.equals("local_app_tell")) {
			startActivity(new Intent(this, CallLogActivity.class));

		} else if (app_id.equals("local_app_tell_meet")) {

			startActivity(new Intent(this, MeetHisActivity.class));

		} else if (app_id.equals("local_app_etc")) {

		} else if (app_id.equals("local_app_add")) {
			// Started for a result so that returning from it reloads the grid through
			// onActivityResult.
			startActivityForResult(new Intent(this, SysDisplayActivity1.class),
					1);
		}
	}

	/** go back */
	@Override
	public void onBackPressed() {
		((MOAMainActivty) getParent()).onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_app_refresh:
			// The refresh is replaced by a toast when BaseUtil reports that mobile data is not
			// allowed.
			if (BaseUtil.isMobileDataAllowed(AppInfoListActivity.this)) {
				loadAppInfo(false);
			} else {
				showToast(getString(R.string.str_contact_block_roaster_error));
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request and result codes are ignored, so any returning activity triggers a local reload.
		loadAppInfo(true);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets a progress dialog; loadAppInfo shows id 0.
		ProgressDialog progressdialog = new ProgressDialog(AppInfoListActivity.this);
		progressdialog.setCanceledOnTouchOutside(false);
		return progressdialog;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling the field makes the unregister run at most once.
		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

}
