/*
 * Runs update checks in two modes, each gated on network access and SD card space.
 * startUpdateCheck starts UpdateCheckThread, which reports only when an update exists.
 * checkUpdateManually posts 3000 when offline; otherwise it shows a cancellable progress dialog
 * and starts ManualUpdateThread, which always reports. Both threads call queryVersionInfo. Their
 * messages reach UpdateHandler, which dismisses the dialog and opens UpdateVersionActivity unless
 * ProgressCancelListener has cleared showResult.
 */
package com.talletia.moa.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 自动版本检查相关
 */
public class UpdateChecker  {

	/**
	 * These fields are package-private so the thread, handler and listener classes in this package
	 * can read and change them.
	 */
	Context context;
	Handler handler;
	ProgressDialog progressDialog;
	/**
	 * Only ProgressCancelListener changes this, and nothing in this class sets it back, so after
	 * one cancel this checker shows no further results.
	 */
	boolean showResult = true;

	public UpdateChecker(Context context) {
		super();
		// The no-argument Handler constructor binds to the looper of the thread running this
		// constructor, and handleMessage runs there.
		handler = new UpdateHandler(this);
		this.context = context;
	}

	public void startUpdateCheck() {
		if (!BaseUtil.isNetworkAvailable(context)){
			return;
		}

		if(!this.checkStorage()){
			return;
		}else{
			Thread m_pthRet = new UpdateCheckThread(this);
			m_pthRet.start();
		}
	}
	
	public void checkUpdateManually(){
		if (!BaseUtil.isNetworkAvailable(context)){
			handler.sendEmptyMessage(3000);
			return;
		}
		if(!this.checkStorage()){
			return;
		} else {
			showProgressDialog();
			Thread m_pthMan = new ManualUpdateThread(this);
			m_pthMan.start();
		}		
	}
	
	private boolean checkStorage(){
		boolean hasEnoughSpace = true;
		if (!BaseUtil.isSdCardMounted()) {
			hasEnoughSpace = false;

			Toast.makeText(context,
					context.getResources().getString(R.string.str_update_nocard),
					Toast.LENGTH_LONG).show();
		} else if (BaseUtil.getSdFreeMb() <= 33) {
			hasEnoughSpace = false;
			Toast.makeText(context, context.getResources().getString(R.string.str_update_cardnoe),
					Toast.LENGTH_LONG).show();
		}
		
		return hasEnoughSpace;
	}

	/**
	 * Called from the check threads. If a current version code exists and downloadApk returns a
	 * path, it records that path and queries with last argument "1". If that yields nothing or was
	 * skipped, it queries again with "0". The result, possibly null, is stored on the app context
	 * before returning.
	 */
	VersionInfo queryVersionInfo() {
		String curVersion = MOAApp.getMOAContext().currentVersionCode;
		VersionInfo info = null;
		try {
			if ( curVersion != null) {
				String apkpath = downloadApk();
				if (apkpath != null) {
					MOAApp.getMOAContext().newapkpath = apkpath;
					info = MOAServiceImpl.getInstance().getVersionInfoNew(UserInfo
							.getInstance().getUserId(), String.valueOf(curVersion),
							"LATEST_VERSION", "1");

				}
			}
			if(info == null){
				info = MOAServiceImpl.getInstance().getVersionInfoNew(UserInfo
					.getInstance().getUserId(), String.valueOf(curVersion),
					"LATEST_VERSION", "0");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		MOAApp.getMOAContext().setVersionInfo(info);
		return info;
	}

	private void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage(context.getResources().getString(
				R.string.str_finding));
		progressDialog.setOnCancelListener(new ProgressCancelListener(this));
		progressDialog.show();
	}

	/**
	 * Copies the file at the app's apkpath into BaseUtil.apkUpdateDir as packageName.apk. It
	 * returns the copy's path, or null when apkpath is null or the copy fails. The directory is
	 * deleted and recreated first, so only the latest copy remains.
	 */
	public String downloadApk() throws IOException{
		String returnValue = null;
		String appName = MOAApp.getMOAContext().packageName;
		String path = MOAApp.getMOAContext().apkpath;
		if (path != null) {
			try {

				File file = new File(BaseUtil.apkUpdateDir);
				BaseUtil.deleteDirectory(file);
			} catch (Exception e) {
			}
			new File(BaseUtil.apkUpdateDir).mkdirs();
			InputStream inputStream = null;
			OutputStream outputStream = null;
			File newSoftWareFile = null;
			try {

				File apkFile = new File(path);
				newSoftWareFile = new File(BaseUtil.apkUpdateDir
						+ appName + ".apk");
				inputStream = new FileInputStream(apkFile);
				outputStream = new FileOutputStream(newSoftWareFile);
				byte buffer[] = new byte[256 * 1024];
				int readnum = 0;
				while ((readnum = inputStream.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readnum);
				}
			} catch (Exception e) {
				// Marks the failure so that null is returned; the finally block still closes both
				// streams.
				newSoftWareFile = null;
			} finally {

				if (inputStream != null) {
					inputStream.close();
				}

				if (outputStream != null) {
					outputStream.flush();
					outputStream.close();
				}
			}
			if (newSoftWareFile != null) {
				returnValue = newSoftWareFile.getPath();
			}

		} else {
			returnValue = null;
		}
		return returnValue;
	}

	
}
