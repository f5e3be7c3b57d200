package com.talletia.moa.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.talletia.bms.model.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A horizontal bar that counts down from a given time in steps of 100 ms and reports when it
 * reaches zero. It remembers the chat message it counts for.
 */
public class MyProgressBar extends ProgressBar {

	public interface OnFinishListener {
		void onFinish();
	}

	public interface ProgressCallback extends OnFinishListener {
	}

	/** Time left, in milliseconds. */
	int progress;
	Handler handler = new ProgressHandler(this);
	TimerTask timerTask;
	private Timer timer;
	Message message;

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setIndeterminate(false);
	}

	/**
	 * Starts counting down from millis; callback (may be null) is told once the time is up.
	 */
	public void start(long millis, ProgressCallback callback, Message message) {
		this.message = message;
		if (timerTask != null) {
			timerTask.cancel();
		}
		if (timer == null) {
			timer = new Timer(true);
		}
		progress = (int) Math.max(0, millis);
		setMax(Math.max(1, progress / 100));
		setProgress(progress / 100);
		timerTask = new ProgressTimerTask(this, callback);
		timer.schedule(timerTask, 0, 100);
	}

	public Message getMessage() {
		return message;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timerTask != null) {
			timerTask.cancel();
		}
	}
}
