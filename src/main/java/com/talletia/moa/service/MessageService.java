/*
 * Keeps the messaging connection logged in from a background service. onCreate takes the
 * MOAConnection singleton, builds a retry Runnable, registers one receiver for connectivity,
 * wake-lock, login and connection-state broadcasts, watches contacts and starts a Lockouter.
 * onStartCommand and connectivity changes start a thread over that Runnable while holding a
 * partial wake lock. The loop calls init until login succeeds, and init then broadcasts
 * LOGIN_SUCCESS, which the receiver turns into friend-data loads. Connection-state broadcasts can
 * force a logout through unlogin, and onDestroy undoes the registrations and stops the loop.
 */
package com.talletia.moa.service;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.provider.ContactsContract;
import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;
import com.talletia.moa.task.FriendDataTask;
import com.talletia.moa.task.LockTimer;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Lockouter;
import com.talletia.moa.util.Preferences;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;

/**
 * 消息服务，保持GG连接的登录
 */
public class MessageService extends Service {

	static final String TAG = MessageService.class.getCanonicalName();
	private static final String ORG_ID = "YOUR_ORG_ID";
	/**
	 * Retry loop built by initThread; each start wraps this same Runnable in a new Thread.
	 */
	Runnable mConnectionTask;
	Thread mThreadInitConnection;
	MOAConnection mGGConnection;
	/**
	 * Pause between login attempts: 5 * 1000 = 5000 ms.
	 */
	long mInterval = 5 * 1000;
	/**
	 * Set while a loop is running so a second thread over the same Runnable returns at once;
	 * onDestroy clears it so the loop ends after its current sleep.
	 */
	boolean mIsRun = false;
	/* wake 锁 使用到的值 */
	public static final String CANCEL_WAKELOCK_ACTION = "cancel wakelock action";

	/**
	 * Null whenever no lock is held, so acquireWakeLock creates and acquires at most one lock
	 * until releaseWakeLock runs.
	 */
	WakeLock wakeLock;
	Lockouter lockouter;

	// 前后两次IP
	String lastIP = "";
	/**
	 * An empty lastIP marks that no connectivity broadcast has been handled yet.
	 */
	String currentIP = "";
	// IP是否改变
	boolean ipChanged = false;

	public MessageService() {
	}

	static {
		// Calling a static method here forces Smack's configuration class to initialize when this
		// class loads.
		SmackConfiguration.getVersion();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mIsRun = false;
		Log.d(TAG, "onCreate");
		mGGConnection = MOAConnection.getInstance();
		initThread();
		// 添加網絡改變的廣播监听
		IntentFilter _filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		_filter.addAction(CANCEL_WAKELOCK_ACTION);
		_filter.addAction(ActionConstants.Action.LOGIN_SUCCESS);
		_filter.addAction(ActionConstants.Action.CONNECTION_STATE);
		// Registered once here; onDestroy unregisters it and nulls the field.
		registerReceiver(mConnReceiver, _filter);
		// 注册监听手机联系人变化
		mContactsObserver = new ContactsObserver(MessageService.this);
		// One observer watches both phone data and contact groups, and passing true means changes
		// under descendant URIs notify it too.
		getContentResolver().registerContentObserver(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, // 这里注册数据库变化
				true, mContactsObserver);

		getContentResolver().registerContentObserver(
				ContactsContract.Groups.CONTENT_URI, true, mContactsObserver);

		// Started here and stopped in onDestroy.
		lockouter = new Lockouter(MessageService.this);
		lockouter.start();
	}

	/**
	 * Starts the LockTimer only when the current user has a stored gesture password whose isOpen
	 * value is 1.
	 */
	private void lunchLockTimer() {
		GesturePassword gesturePassword = GesturePasswordDao.getGesturePassword(
				UserInfo.getInstance().getUserId(), MessageService.this);
		if (gesturePassword != null) {
			if (gesturePassword.getIsOpen() == 1) {
				LockTimer.getInstance(MessageService.this).start();
			}
		}
	}

	/**
	 * Stops the timer with a tag naming this class and method, then cancels it.
	 */
	private void stopLockTimer() {
		LockTimer lockTimer = LockTimer
				.getInstance(MessageService.this);
		lockTimer.stop(MessageService.class.getSimpleName()
				+ ">stopLockTimer");
		lockTimer.cancel();
	}

	/**
	 * 锁住服务，保持后台运行，要与{@link MessageService#releaseWakeLock()}配对调用方法里调用
	 */
	final void acquireWakeLock() {
		if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	/**
	 * 释放锁住的服务，需要与{@link MessageService#acquireWakeLock()}配对，
	 */
	final void releaseWakeLock() {
		// The isHeld check keeps release from running on a lock that is not held, which Android
		// rejects with an exception.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy");
		// Clearing mIsRun makes a running login loop exit after its sleep.
		releaseWakeLock();
		mIsRun = false;
		if (mConnReceiver != null) {
			unregisterReceiver(mConnReceiver);
			mConnReceiver = null;
		}
		getContentResolver().unregisterContentObserver(mContactsObserver);
		lockouter.stop();
		stopLockTimer();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		// A new thread starts only when none is alive, so two login loops do not run at once; the
		// wake lock is taken first and is not released by the loop itself.
		if (null == mThreadInitConnection || !mThreadInitConnection.isAlive()) {
			acquireWakeLock();
			mThreadInitConnection = new Thread(mConnectionTask);
			Log.e(TAG, "start web login thread in onStartCommand");
			mThreadInitConnection.start();
		}
		// Flag argument is replaced with START_FLAG_REDELIVERY before delegating to the superclass.
		return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
	}

	private void initThread() {
		mConnectionTask = new Runnable() {
			// Each pass stops once logged in and otherwise calls init, then sleeps; a first failed
			// attempt means a retry 5000 ms later, and so on until login or until mIsRun is
			// cleared.
			public void run() {
				if (!mIsRun) {
					mIsRun = true;
					while (mIsRun) {
						Log.d(TAG, "run");
						if (mGGConnection.isLogin()) {
							break;
						}
						init();
						try {
							Thread.sleep(mInterval);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					mIsRun = false;
				}
			}
		};
	}

	/**
	 * Steps run in order initContect, regist, login, then the saved isAutoLogin flag. Any
	 * exception is printed and swallowed, so the loop simply retries, and LOGIN_SUCCESS is sent
	 * only when every step passes.
	 */
	final void init() {
		try {
			if (!mGGConnection.isLogin()) {
				mGGConnection.initContect();
				mGGConnection.regist();
				mGGConnection.login();
				getSharedPreferences("moaShared", Activity.MODE_PRIVATE).edit()
						.putBoolean("isAutoLogin", true).commit();
				// the login's friends load (mConnReceiver) needs this connection's roster: wait for it first
				mGGConnection.getRosterDataAgain();
				sendBroadcast(new Intent(ActionConstants.Action.LOGIN_SUCCESS));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both known reasons clear the saved password, mark the app as exiting, log out, stop
	 * MeetService, broadcast LOGOUT and open LoginActivity with the reason as a true extra;
	 * NEW_TASK is needed to start an activity from a service. Any other reason only clears the
	 * lock timer.
	 */
	final void unlogin(String reason) {
		Log.d(TAG, "unlogin");
		if ("force_login".equals(reason)) {
			Preferences.removeKey("loginPwd");
			MOAApp.getMOAContext().setExit(true);
			MOAConnection.getInstance().unLogin();
			MeetService.getInstance().stop();
			Intent localIntent = new Intent(ActionConstants.Action.LOGOUT);
            MOAApp.getMOAContext().sendBroadcast(localIntent);

			Intent forceLoginIntent = new Intent();
			forceLoginIntent.setFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK);
			forceLoginIntent.setClass(MOAApp.getMOAContext(),
					LoginActivity.class);
			forceLoginIntent.putExtra(reason, true);
			startActivity(forceLoginIntent);
		} else if ("user_removed".equals(reason)) {
			Preferences.removeKey("loginPwd");
			MOAApp.getMOAContext().setExit(true);
			MOAConnection.getInstance().unLogin();
			MeetService.getInstance().stop();
			Intent localIntent = new Intent(ActionConstants.Action.LOGOUT);
            MOAApp.getMOAContext().sendBroadcast(localIntent);

			Intent internIntent = new Intent();
			internIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			internIntent.setClass(MOAApp.getMOAContext(),
					LoginActivity.class);
			internIntent.putExtra(reason, true);
			startActivity(internIntent);

		}
		// Runs for every reason, so pending lock work never outlives the session.
		LockTimer lockTimer = LockTimer
				.getInstance(MessageService.this);
		lockTimer.clearPending();
		lockTimer.stop(MessageService.class.getSimpleName() + ">unlogin");
	}

	//网络连接广播接收
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (CANCEL_WAKELOCK_ACTION.equals(action)) {
                releaseWakeLock();
            } else if (ActionConstants.Action.LOGIN_SUCCESS.equals(action)) {
                // Acts only when the force-login flag is set, and resets it first so a repeated
                // broadcast does not reload friends.
                if (MOAConnection.isForcelogin()) {
                    MOAConnection.setForcelogin(false);
                    Roster roster = MOAConnection.getInstance().getRoster();
                    Log.d(TAG, "login roster size:"
                            + roster.getEntries().size() + "  message service");

                    mGGConnection = MOAConnection.getInstance();
                    if (mGGConnection != null&&mGGConnection.getRoster() != null&&mGGConnection.getRoster().getEntries()!=null) {
						// The task over roster entries runs only when a roster with entries
						// exists; the second task takes no entries and runs regardless.
						FriendDataTask friendDataTask = new FriendDataTask(
								MOAApp.getMOAContext(),
								null,
								9);
						friendDataTask.execute(mGGConnection.getRoster().getEntries());
                    }

					FriendDataTask friendDataTask2 = new FriendDataTask(
							MOAApp.getMOAContext(),
							null,
							10);
					friendDataTask2.execute();
                }

            } else if (ActionConstants.Action.CONNECTION_STATE.equals(action)) {

                // Both extras default to 0. connect_result 1 with type 1 forces a re-login, type
                // -1 means the user was removed, and any other pair is ignored.
                int connectResult = intent.getIntExtra("connect_result", 0);
                int type = intent.getIntExtra("type", 0);

                if (connectResult == 1 && type == 1) {
                    unlogin("force_login");
                } else if (connectResult == 1 && type == -1) {
                    unlogin("user_removed");
                }

            } else {
                // Only connectivity changes reach here. With no network a toast is shown, the loop
                // is not restarted, and the state is still rebroadcast below.
                boolean isAvailable = BaseUtil.isNetworkAvailable(context);
                if (!isAvailable) {
                    MOAApp.getMOAContext().showToast(R.string.toast_network_error);
                } else {
                    String newIP = "";
                    // First broadcast: both fields take the current address and ipChanged is
                    // false. Later broadcasts shift currentIP into lastIP, so moving from address
                    // A to B sets ipChanged true, and staying on A sets it false.
                    if ("".equals(lastIP)) {
                        lastIP = getLocalIP();
                        currentIP = lastIP;
                        ipChanged = false;
                        Log.e(TAG, "first IP: " + lastIP);
                    } else {
                        lastIP = currentIP;
                        newIP = getLocalIP();
                        currentIP = newIP;
                        if (currentIP.equals(lastIP)) {
                            ipChanged = false;
                        } else {
                            ipChanged = true;
                        }
                        Log.e(TAG, "Secondary IP" + currentIP + " ,old IP:" + lastIP);
                    }

                    // Passes availability and whether the address moved on to the reconnection
                    // logic.
                    ReconnectionManager.setNetAvailable(isAvailable, ipChanged);


                    // Restarts the login loop after the network returns, unless one is still
                    // alive.
                    if (mThreadInitConnection == null || !mThreadInitConnection.isAlive()) {
                        acquireWakeLock();
                        mThreadInitConnection = new Thread(mConnectionTask);
                        mThreadInitConnection.start();
                    }
                }

                // This rebroadcast carries no connect_result, so when this receiver gets it back
                // it reads 0 and does nothing.
                Intent intent2 = new Intent();
                intent2.setAction(ActionConstants.Action.CONNECTION_STATE);
                intent2.putExtra("from","MessageService-->mConnReceiver");
                MOAApp.getMOAContext().sendBroadcast(intent2);
            }
        }
	};

	ContactsObserver mContactsObserver;

	public String getLocalIP() {
		try {
			Enumeration<NetworkInterface> eni = NetworkInterface
					.getNetworkInterfaces();
			for (NetworkInterface intf; eni.hasMoreElements();) {
				intf = eni.nextElement();
				Enumeration<InetAddress> eia = intf.getInetAddresses();
				for (java.net.InetAddress addr; eia.hasMoreElements();) {
					addr = eia.nextElement();
					if (addr.isLoopbackAddress() || addr.isLinkLocalAddress()) {
						continue; // 排除Loopback和Linkself类型地址
					}
					return addr.getHostAddress().toString();
				}
			}
		} catch (SocketException e) {
			Log.e(TAG, e.toString());
		}
		return "0.0.0.0";
	}

}
