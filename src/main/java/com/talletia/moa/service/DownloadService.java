/*
 * Downloads an update package in the background, shows its progress in a notification, then checks
 * the file's MD5 and opens the system installer. An activity binds, gets a DownloadBinder,
 * registers a ProgressCallback and calls start. start builds the notification and runs the
 * download on a worker thread. The worker streams the package URL taken from the app's VersionInfo
 * into a fixed file and posts to mHandler: what 1 for progress, 0 for completion, 2 for failure.
 * For patch packages it first rebuilds a full APK from the patch. The handler updates the
 * notification, sets the app's download flag and calls installApk.
 */
package com.talletia.moa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.lorlalio.patchdroid.PatchClient;

import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.DownloadVersionActivity;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.FileHasher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * @description 后台下载服务
 */
public class DownloadService extends Service {
	/**
	 * app
	 */
	MOAApp app;
	/**
	 * 上下文
	 */
	Context mContext = this;
	/**
	 * 升级文件本地保存路径
	 */
	final static String updateFileName = BaseUtil.apkUpdateDir +"ixinUpdate.apk";
	/**
	 * NotificationManager
	 */
	NotificationManager mNotificationManager;
	/**
	 * 创建Notification
	 */
	Notification mNotification;
	/**
	 * 通知ID
	 */
	private static final int NOTIFY_ID = 0;
	/**
	 * 下载进度
	 */
	int progress;
	/**
	 * 回调
	 */
	DownloadVersionActivity.ProgressCallback callback;
	/**
	 * 下载服务的Binder
	 */
	private DownloadBinder binder;
	/**
	 * 创建一个下载的线程
	 */
	private Thread downLoadThread;

	/**
	 * Path of the APK rebuilt by pachtapk; installApk installs this file instead of the download
	 * when isApatchUpdate is set.
	 */
	private String aptchnewapk;
	/**
	 * 取消下载
	 */
	boolean canceled;

	/**
	 * True when the VersionInfo package type is "1". The downloaded file is then treated as a
	 * patch and applied before installation. The flag is set once, in onCreate.
	 */
	boolean isApatchUpdate;

	/**
	 * Read once from the app in onCreate; the worker reads the URL from it and installApk reads
	 * the MD5, so it must be set before start is called.
	 */
	VersionInfo versionInfo;

	// 下载完成、服务即将停止时置为true
	boolean serviceIsDestroy = false;

	/**
	 * Runs on the thread that created the service, so notification updates, the toast and the
	 * installer launch happen there and not on the download thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				app.setDownload(false);
				mNotificationManager.cancel(NOTIFY_ID);
				installApk();
				break;
			case 1:
				int rate = msg.arg1;
				app.setDownload(true);
				// Below 100 only the bar and percentage text change. At 100 the custom view is
				// swapped for a finished notification that opens DownloadVersionActivity with
				// completed=yes, and the service stops itself.
				if (rate < 100) {
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.tv_progress, rate + "%");
					contentview.setProgressBar(R.id.progressbar, 100, rate, false);
				} else {
					// Replaces the ongoing flag so the user can dismiss the finished notification
					// by tapping it.
					mNotification.flags = Notification.FLAG_AUTO_CANCEL;
					mNotification.contentView = null;
					Intent intent = new Intent(mContext, DownloadVersionActivity.class);
					intent.putExtra("completed", "yes");
					PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,intent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotification.setLatestEventInfo(mContext,
							mContext.getResources().getString(R.string.str_down_over),
							mContext.getResources().getString(R.string.str_down_over_file), contentIntent);
					serviceIsDestroy = true;
					stopSelf();// 停掉服务自身

				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			case 2:
				app.setDownload(false);
				mNotificationManager.cancel(NOTIFY_ID);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Last percentage sent to the handler. Messages and callbacks go out only when progress rises
	 * by at least one point. For example, with a 2 048 000-byte file, each 1024-byte read adds
	 * 0.05 %, so roughly every twentieth read produces a message.
	 */
	int lastRate = 0;

	/**
	 * 实现onBind方法，便于启动服务后实现监听效果
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		System.out.println("是否执行了 onBind");
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("downloadservice ondestroy");
		// Runs whether the download finished, failed or was abandoned, so the notification and the
		// app's download flag are always reset here.
		mNotificationManager.cancel(NOTIFY_ID);
		app.setDownload(false);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		System.out.println("downloadservice onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		System.out.println("downloadservice onRebind");

	}

	/**
	 * 服务创建，初始化资源
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		app = (MOAApp) getApplication();
		this.versionInfo = app.getVersionInfo();
		if(this.versionInfo!=null){
			isApatchUpdate = String.valueOf(1).equals(versionInfo.getPackageType());
		}
	    this.mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		this.binder = new DownloadBinder();

	}

	/**
	 * 开始下载task需要执行的操作
	 */
	final void startDownload() {
		// Clears canceled, because a finished download also leaves it true, which would otherwise
		// stop the new loop after its first pass.
		this.canceled = false;
		downloadApk();
	}

	
	private Runnable mdownApkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				String apkUrl = versionInfo.getPackageUrl();

				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(updateFileName);
				FileOutputStream fos = new FileOutputStream(file);
				int count = 0;
				byte buf[] = new byte[1024];

				do {
					int len = is.read(buf);
					count += len;
					// Integer percentage of bytes read. For example, 512 000 of 1 024 000 gives
					// 50.
					progress = (int) (((float) count / length) * 100);
					Message msg = mHandler.obtainMessage();
					msg.what = 1;
					msg.arg1 = progress;
					if (progress >= lastRate + 1) {
						mHandler.sendMessage(msg);
						lastRate = progress;
						if (callback != null) {
							callback.onProgress(progress);
						}
					}
					// End of stream: the patch is applied before message 0 is sent, so the rebuilt
					// APK exists by the time installApk runs on the handler.
					if (len <= 0) {
						if(isApatchUpdate){
							pachtapk();
						}
						// 下载完毕后，发送一个Msg给Handler
						mHandler.sendEmptyMessage(0);
						// 下载完了，结束循环
						canceled = true;
						break;
					}
					fos.write(buf, 0, len);
				} while (!canceled);
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(2);
			}
		}
	};

	/**
	 * 初始化通知
	 */
	private void setUpNotification() {

		// Must run before the download starts, because handler case 1 writes into
		// mNotification.contentView.
		long when = System.currentTimeMillis();
		mNotification = new Notification(R.drawable.icon_notify, "开始下载", when);
		// 放置在"正在运行"栏目中
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "i信 正在下载...");
		mNotification.contentView = contentView;
		Intent intent = new Intent(this, DownloadVersionActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = contentIntent;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}

	private void downloadApk() {
		downLoadThread = new Thread(mdownApkRunnable);
		downLoadThread.start();
	}

	/**
	 * Passes the old APK path held by MOAApp, the output path update_new.apk and the downloaded
	 * file to PatchClient.applyPatch. An IOException is only printed, and installApk then finds no
	 * rebuilt file.
	 */
	final void pachtapk() {
		try {
			PatchClient.loadLibrary();
			aptchnewapk = BaseUtil.apkUpdateDir + "update_new.apk";
			String oldapk = MOAApp.getMOAContext().newapkpath;
			PatchClient.applyPatch(oldapk, aptchnewapk, updateFileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校验升级包MD5后安装
	 */
	final void installApk() {
		File apkfName;
		try {
			// The MD5 is computed over the downloaded file, which for a patch update is the patch
			// itself and not the rebuilt APK. A mismatch shows one toast, and an exception such as
			// a missing file shows another; neither case installs anything.
			if (FileHasher.computeFileMd5(updateFileName).equalsIgnoreCase(versionInfo.getPackageMd5())) {
				if(isApatchUpdate){
					apkfName = new File(aptchnewapk);
				}else{
					apkfName = new File(updateFileName);
				}
			} else {
				Toast.makeText(DownloadService.this, "下载升级包失败!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Toast.makeText(DownloadService.this, "升级失败!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (apkfName.exists()) {

			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkfName.toString()), "application/vnd.android.package-archive");
			mContext.startActivity(i);
			// Signals completion through the callback's String overload, so addCallback must have
			// been called before this point.
			callback.onProgress("finish");
			
		}
	}


	/**
	 * @description 下载服务中的Binder，便于与Activity交互
	 * 
	 */
	public class DownloadBinder extends Binder {
		/**
		 * Does nothing while an earlier download thread is alive. Otherwise it resets progress,
		 * shows the notification and hands off to a thread that calls startDownload, which starts
		 * the actual download thread.
		 */
		public void start() {
			if (!(downLoadThread != null && downLoadThread.isAlive())) {
				progress = 0;
				setUpNotification();
				new Thread() {
					@Override
					public void run() {
						// 将下载任务交给task来完成
						startDownload();
					}
				}.start();
			}
		}

		public void cancel() {
			DownloadService.this.canceled = true;
		}

		public int getProgress() {
			return progress;
		}

		public boolean isCanceled() {
			return DownloadService.this.canceled;
		}

		public boolean serviceIsDestroy() {
			return DownloadService.this.serviceIsDestroy;
		}

		/**
		 * Posts message 2, the same one used on failure, to remove the notification and clear the
		 * download flag.
		 */
		public void cancelNotification() {
			DownloadService.this.mHandler.sendEmptyMessage(2);
		}

		public void addCallback(DownloadVersionActivity.ProgressCallback callback) {
			DownloadService.this.callback = callback;
		}
	}
}
