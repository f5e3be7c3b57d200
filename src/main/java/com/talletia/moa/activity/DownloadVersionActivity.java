/*
 * Shows the progress of an app update download and lets the user cancel it unless the version info
 * marks the update as forced. On resume and on each new intent, refreshDownload posts the stored
 * progress value to handler. While the activity has not yet been stopped and a download is
 * running, it also starts and binds DownloadService through DownloadServiceConnection. onDestroy
 * unbinds when bound and, if the binder reports a cancel, stops the service and resets the stored
 * progress to 0.
 */
package com.talletia.moa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.service.DownloadService;

/**
 * 应用更新
 * **/
public class DownloadVersionActivity extends Activity {

	private Button cancelButton;
	TextView percentView;
	ProgressBar progressBar;

	DownloadService.DownloadBinder binder;
	MOAApp app;
	boolean bound;
	/**
	 * Set to false in onStop and never back to true in this class, so after the first stop
	 * refreshDownload only posts progress and no longer binds the service.
	 */
	private boolean foreground = true;

	ServiceConnection connection = new DownloadServiceConnection(this);

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_version);
		app = (MOAApp) getApplication();
		cancelButton = (Button) findViewById(R.id.cancel);
		percentView = (TextView) findViewById(R.id.currentPos);
		progressBar = (ProgressBar) findViewById(R.id.progressbar1);

		// 控制是否可以关闭
		VersionInfo vi = app.getVersionInfo();
		if (vi != null && vi.isFouceUpdate()) {
			cancelButton.setVisibility(View.GONE);
		}

		cancelButton.setOnClickListener(new DownloadCancelListener(this));
	}

	ProgressCallback callback = new DownloadProgressListener(this);

	Handler handler = new DownloadProgressHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
		refreshDownload();
		System.out.println(" notification  onresume");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		refreshDownload();
		System.out.println(" notification  onNewIntent");
	}

	private void refreshDownload() {
		// The progress value itself is the message code, e.g. a stored 45 sends what = 45.
		handler.sendEmptyMessage(app.downloadprogress);
		if (foreground && app.isDownload()) {
			Intent intent = new Intent(this, DownloadService.class);
			startService(intent);
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println(" notification  onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		foreground = false;
		System.out.println(" notification  onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (app == null || bound) {
			System.out.println(" onDestroy   unbindservice");
			unbindService(connection);
		}
		if (app == null || (binder != null && binder.isCanceled())) {
			System.out.println(" onDestroy  stopservice");
			stopService(new Intent(this, DownloadService.class));
			app.downloadprogress = 0;
		}
	}

	/**
	 * Single-method callback that receives a progress result as a plain Object.
	 */
	public interface ProgressCallback {
		void onProgress(Object result);
	}
}
