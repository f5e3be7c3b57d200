/*
 * Counts seconds on a background Timer. start schedules a CountTimerTask that posts a what-11
 * message with the running count to the handler once a second, with the first tick right away.
 * stop cancels the timer and posts one empty what-11 message.
 */
package com.talletia.moa.util;

import android.os.Handler;

import java.util.Timer;
import java.util.TimerTask;

public class CountTimer {

	private Timer timer;
	private TimerTask timerTask;
	Handler handler;
	int count;
	private long startTime;
	public CountTimer() {
		setStartTime(System.currentTimeMillis());
	}
	/**
	 * If a timer is already running, this only resets the start time, because start ignores calls
	 * while one exists.
	 */
	public void restart() {
		setStartTime(System.currentTimeMillis());
		start();
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void start() {
		if (timer == null) {
			timer = new Timer();
			count = 0;
			timerTask = new CountTimerTask(this);
			try {
				timer.schedule(timerTask, 0, 1000);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(handler != null) {
			handler.sendEmptyMessage(11);
		}
	}
	public int getCount() {
		return count;
	}
	public long getStartTime() {
		return startTime;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
}
