/*
 * Keeps one shared lock timer and decides, when the app returns, whether to show the gesture lock.
 * recordLockStart stores the leave time in the "lock" preferences. checkLockTimeout later stores
 * the return time. If the app was already locked or TIMEOUT_SECONDS have passed, it posts message
 * 1 to LockTimerHandler, which opens the lock screen when a gesture password is enabled. Each
 * check clears the whole preferences file, isLocked included.
 */
package com.talletia.moa.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.dao.GesturePasswordDao;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.user.GesturePassword;

public class LockTimer {

	private String TAG = "LockTimer";
	private static LockTimer instance = null;
	private static int TIMEOUT_SECONDS = 600;
	private int timeoutSeconds = TIMEOUT_SECONDS;
	/**
	 * Created on the constructing thread, so it binds that thread's Looper. The first getInstance
	 * call must run on a thread that has one, such as the main thread.
	 */
	private Handler timeoutHandler = new LockTimerHandler(this);
	private boolean cancelled; 
	private boolean paused;
	boolean timerRunning;
	GesturePassword gesturePassword;
	private SharedPreferences prefs;
	Context context;

	private LockTimer(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("lock", Context.MODE_PRIVATE);
		refreshGesturePassword();
	}

	/**
	 * The context from the first call is kept; later contexts are ignored until renew.
	 */
	public static LockTimer getInstance(Context context){
		if(instance == null){
			instance = new LockTimer(context);
		}
		return instance;
	}
	
	public static LockTimer renew(Context context){
		instance = null;
		instance = new LockTimer(context);
		return instance;
	}
	
	public void refreshGesturePassword(){
		gesturePassword = GesturePasswordDao.getGesturePassword(UserInfo.getInstance().getUserId(), context);
	}
	
	public void pause() {
		timerRunning = true;
	}
	
	public void start() {
		timerRunning = true;
		Log.i(TAG, "lock time is start...");
	}

	public void stop(String tag) {
		timerRunning = false;
		Log.i(TAG, "lock time is stop "+tag);
	}
	
	public void recordLockStart(){
		timerRunning = true;
		prefs.edit().putLong("lockScreenStart", System.currentTimeMillis()).commit();
	}
	
	public void checkLockTimeout(){
		timerRunning =false;
		if(MOAApp.getMOAContext().isExit())
			return;
		// An app that is still locked stays locked: the state is cleared and the lock screen is
		// posted again.
		if(isLocked()){
			clearLockState();
			timeoutHandler.sendEmptyMessage(1);
		}else{
			prefs.edit().putLong("lockScreenEnd", System.currentTimeMillis()).commit();
			long start = prefs.getLong("lockScreenStart", 0);
			long end = prefs.getLong("lockScreenEnd", 0);
			// Example: start 1,000,000 and end 1,600,000 give 600,000 ms, which reaches 600*1000
			// and locks. A start of 0 means no recorded start, so it never locks.
			if((start!=0)&&((end-start)>=(TIMEOUT_SECONDS*1000))&&!MOAApp.getMOAContext().isExit()){
				timeoutHandler.sendEmptyMessage(1);
			}
			clearLockState();
		}
	}
	
	public void clearLockState(){
		prefs.edit().clear().commit();
	}
	
	public void setLocked(boolean isLocked){
		prefs.edit().putBoolean("isLocked", isLocked).commit();
	}
	
	public boolean isLocked(){
		return prefs.getBoolean("isLocked", false);
	}
	
	public void cancel(){
		timerRunning = false;
		cancelled = true;
		Log.i(TAG, "lock time is stop and cancel");
	}
	
	public void resetTimer(String tag){
		Log.i(TAG, "reset time tag : "+tag);
		this.timeoutSeconds = TIMEOUT_SECONDS;
	}
	
	public boolean isTimerRunning(){
		return timerRunning;
	}
	
	public void clearPending() {
		paused = false;		
	}
	
	public boolean isCancelled(){
		return cancelled;
	}
	
}
