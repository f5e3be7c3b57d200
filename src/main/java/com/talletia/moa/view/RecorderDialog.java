/*
 * Voice recording dialog with a 60-second limit, a level meter and a cancel hint. startRecording
 * prepares and starts a MediaRecorder and schedules AmplitudeTask on a Timer. Each tick sends a
 * level to RecorderHandler, which updates the meter, advances elapsedMillis by 100 ms and closes
 * the dialog at 60 s. dismiss stops and releases the recorder.
 */
package com.talletia.moa.view;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class RecorderDialog extends Dialog {

	ImageView levelImage;
	TextView durationText;
	TextView upHint;
	TextView downHint;

	private View recordLayout;

	private MediaRecorder recorder;
	/**
	 * Ten icons: indexes 0 to 8 are meter levels, and index 9 is shown while cancelling.
	 */
	int[] levelIcons = new int[] { R.drawable.bg_recorder_value_0, R.drawable.bg_recorder_value_1,
			R.drawable.bg_recorder_value_2, R.drawable.bg_recorder_value_3, R.drawable.bg_recorder_value_4,
			R.drawable.bg_recorder_value_5, R.drawable.bg_recorder_value_6, R.drawable.bg_recorder_value_7,
			R.drawable.bg_recorder_value_8, R.drawable.bg_recorder_cancle };
	long elapsedMillis;
	/**
	 * Created along with the dialog, so its messages are handled on the thread that built the
	 * dialog, while the timer thread only posts to it.
	 */
	Handler handler = new RecorderHandler(this);
	boolean cancelled = false;
	
	private AmplitudeTask amplitudeTask;
	private Timer timer;

	public RecorderDialog(Context context) {
		super(context, R.style.style_dialog);
		setContentView(R.layout.dlg_recorder);
		timer = new Timer();
		durationText = (TextView) findViewById(R.id.tv_duration);
		levelImage = (ImageView) findViewById(R.id.bg_recorder_value);
		upHint = (TextView) findViewById(R.id.tv_uphint);
		downHint = (TextView) findViewById(R.id.tv_downhint);
		recordLayout = findViewById(R.id.ll_rec);
	}

	public void startRecording(String path) {
		durationText.setVisibility(View.VISIBLE);
		durationText.setText("60\"");
		setElapsedSeconds(0);
		cancelled = false;
		upHint.setVisibility(View.VISIBLE);
		downHint.setVisibility(View.GONE);
		levelImage.setImageResource(levelIcons[0]);
		recorder = BaseUtil.createRecorder(path);
		
		
		try {
			recorder.prepare();
			recorder.start();
			amplitudeTask = new AmplitudeTask();
			// The first sample comes after 1 s, then one every 100 ms, and each tick counts as 100
			// ms of recording time.
			timer.schedule(amplitudeTask, 1000, 100);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Opened through super.show because the overridden show does nothing, so startRecording is
		// the way to open this dialog.
		super.show();
	}

	@Override
	public void show() {
	}

	@Override
	public void dismiss() {
		// The recorder is stopped and released only while the dialog is showing, so a repeated
		// dismiss does not release it twice.
		if (this.isShowing()) {
			super.dismiss();
			try {
				amplitudeTask.cancel();
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				recorder.release();
			}
		}
	}

	public int getElapsedSeconds() {
		return (int) (this.elapsedMillis / 1000);
	}

	public void setElapsedSeconds(int second) {
		this.elapsedMillis = second * 1000L;
	}

	public void showCancelHint(boolean isOutBtn) {
		if (isOutBtn) {
			// Setting the flag is enough; RecorderHandler switches to the cancel hint on its next
			// tick.
			cancelled = true;
		} else {
			cancelled = false;
			durationText.setVisibility(View.VISIBLE);
			upHint.setVisibility(View.VISIBLE);
			downHint.setVisibility(View.GONE);
		}
	}

	class AmplitudeTask extends TimerTask {

		@Override
		public void run() {
			// Level is 20·log10(amplitude / 600) dB divided by 5. Amplitude 6000 gives ratio 10,
			// 20 dB and level 4, while a ratio of 1 or less gives level 0.
			int ratio = recorder.getMaxAmplitude() / 600;
			int db = 0;// 分贝
			if (ratio > 1)
				db = (int) (20 * Math.log10(ratio));
			 
			handler.sendEmptyMessage(db/5);
		}

	}
	
	
	
}
