/*
 * Switches between a start button, a recording layout with stop and a disabled pause button, and a
 * finished layout with play and delete buttons, reporting each action to a RecordListener.
 * recordState drives a Handler that ticks once a second. While recording it counts seconds up in
 * the record time view, while playing it counts down in the replay time view, and in any other
 * state the ticks stop. The running count lives in each time view's tag, so the record tag must
 * hold the recorded seconds before playback starts.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.R;

public class MXAudioRecorderPanel extends FrameLayout implements View.OnClickListener {

    public static enum RecordState {
        REC_NONE,
        REC_IN_PROGRESS,
        REC_PAUSE,
        REC_DONE,
        REC_PLAYING
    }

    private ImageButton startButton;
    private ImageButton stopButton;
    private ImageButton playButton;
    private ImageButton deleteButton;
    private ImageButton pauseButton;

    private FrameLayout recordingLayout;
    private FrameLayout stopLayout;
    private TextView recordTimeView;
    private TextView replayTimeView;

    private RecordListener eventListener;
    /**
     * Null until a recording starts or a time is set, so getRecordState can return null.
     */
    private RecordState recordState;
    /**
     * Created with the panel, so its messages run on the looper of the thread that built the view.
     */
    private TimerHandler timer = new TimerHandler();

    private class TimerHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each tick reschedules itself only while recording or playing, so changing the state
            // ends the loop at the next tick.
            int recSeconds = 0;
            if (recordState == RecordState.REC_IN_PROGRESS) {
                Integer timeTag = (Integer) recordTimeView.getTag();
                if (timeTag == null) timeTag = Integer.valueOf(0);

                // Example: tag 75 becomes 76; 76 / 60 = 1 and 76 - 60 = 16, shown as 01:16.
                timeTag = Integer.valueOf(timeTag.intValue() + 1);
                recSeconds = timeTag.intValue() / 60;
                int seconds = timeTag.intValue() - recSeconds * 60;
                String timeStr = String.format("%1$02d:%2$02d", recSeconds, seconds);
                recordTimeView.setText(timeStr);
                recordTimeView.setTag(timeTag);

                sendMessageDelayed(this.obtainMessage(0), 1000);
            } else if (recordState == RecordState.REC_PLAYING) {
                // The replay tag holds minus the seconds left: -5 shows -00:05 and is stored as
                // -4; at 0 it stays 0 and keeps showing -00:00 until the state changes.
                // onPlayRecord sets this tag before entering REC_PLAYING, as there is no null
                // check here.
                Integer timeTag = (Integer) replayTimeView.getTag();
                int recordTime = -(timeTag.intValue());
                recSeconds = recordTime / 60;
                int seconds = recordTime - recSeconds * 60;

                String timeStr = String.format("-%1$02d:%2$02d", recSeconds, seconds);
                replayTimeView.setText(timeStr);

                timeTag = Integer.valueOf(recordTime - 1);
                if (timeTag <= 0)
                    timeTag = 0;
                replayTimeView.setTag(-(timeTag.intValue()));

                sendMessageDelayed(this.obtainMessage(0), 1000);
            }
        }

        /**
         * Sends a fresh message with what 0; handleMessage ignores what, so any tick message
         * continues the counting.
         */
        public void scheduleTick(int delay) {
            Message msg = new Message();
            msg.what = 0;
            sendMessageDelayed(msg, delay);
        }

    }

    public static interface RecordListener {
        public void onRecordStarted(View v);

        public void onRecordStopped(View v);

        public void onPlayStarted(View v);

        public void onRecordDeleted(View v);
    }

    public MXAudioRecorderPanel(Context context) {
        super(context);
    }

    public MXAudioRecorderPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXAudioRecorderPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEventListener(RecordListener listener) {
        this.eventListener = listener;
    }

    public RecordState getRecordState() {
        return this.recordState;
    }

    /**
     * Setting REC_DONE stops a running countdown at its next tick; a null timeLimit restores the
     * full recorded time text.
     */
    public void setPlayDone(String timeLimit) {
        this.recordState = RecordState.REC_DONE;
        if (timeLimit == null)
            replayTimeView.setText(recordTimeView.getText());
        else
            replayTimeView.setText(timeLimit);
    }

    /**
     * Only REC_DONE is handled and other states are ignored. Example: 125 seconds gives 125 / 60 =
     * 2 and 5, shown as 02:05 in both views, with both tags set to 125.
     */
    public void setTime(RecordState which, int seconds) {
        int recSeconds = seconds / 60;
        int ss = seconds - recSeconds * 60;
        String timeStr = String.format("%1$02d:%2$02d", recSeconds, ss);
        if (which == RecordState.REC_DONE) {
            showStopLayout();
            this.recordTimeView.setText(timeStr);
            this.recordTimeView.setTag(seconds);
            this.replayTimeView.setText(timeStr);
            this.replayTimeView.setTag(seconds);
        }
    }

    /**
     * Sets REC_DONE first, which ends a recording tick loop, then copies the recorded time into
     * the replay view.
     */
    private void showStopLayout() {
        this.recordState = RecordState.REC_DONE;
        replayTimeView.setText(recordTimeView.getText());

        if (stopLayout != null) {
            stopLayout.setVisibility(View.VISIBLE);
        }
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.GONE);
        }
        startButton.setVisibility(View.GONE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both layouts start hidden with only the start button showing; if a layout is missing,
        // its buttons and time view stay null.
        startButton = (ImageButton) findViewById(R.id.btn_start_rec);
        startButton.setOnClickListener(this);

        recordingLayout = (FrameLayout) findViewById(R.id.fl_rec_recording);
        if (recordingLayout != null) {
            recordingLayout.setVisibility(GONE);
            pauseButton = (ImageButton) recordingLayout.findViewById(R.id.btn_pause_rec);
            pauseButton.setOnClickListener(this);
            pauseButton.setEnabled(false);

            stopButton = (ImageButton) recordingLayout.findViewById(R.id.btn_stop_rec);
            stopButton.setOnClickListener(this);
            recordTimeView = (TextView) recordingLayout.findViewById(R.id.tv_rec_time);
        }

        stopLayout = (FrameLayout) findViewById(R.id.fl_rec_stop);
        if (stopLayout != null) {
            stopLayout.setVisibility(GONE);
            playButton = (ImageButton) stopLayout.findViewById(R.id.btn_play_rec);
            playButton.setOnClickListener(this);

            deleteButton = (ImageButton) stopLayout.findViewById(R.id.btn_delete_rec);
            deleteButton.setOnClickListener(this);
            replayTimeView = (TextView) stopLayout.findViewById(R.id.tv_replay_time);
        }
    }

    private boolean isPlaying() {
        return recordState == RecordState.REC_PLAYING;
    }

    private void onStartRecord(View v) {
        if (recordingLayout != null) {
            recordingLayout.setVisibility(View.VISIBLE);
        }
        startButton.setVisibility(View.GONE);
        if (eventListener != null) {
            eventListener.onRecordStarted(v);
        }

        // The counter is reset to 0 for each new recording; the first tick comes a second later
        // and shows 00:01.
        Integer timeTag = Integer.valueOf(0);
        recordTimeView.setTag(timeTag);
        recordTimeView.setText("00:00");

        timer.scheduleTick(1000);
        recordState = RecordState.REC_IN_PROGRESS;
    }

    private void onPauseRecord(View v) {
        // no action; the pause button is disabled when inflated
    }

    private void onStopRecord(View v) {
        showStopLayout();
        if (eventListener != null) {
            eventListener.onRecordStopped(v);
        }
    }

    /**
     * Ignored while already playing. The recorded seconds from the record tag are stored negated,
     * and an immediate tick shows the full time before the countdown starts.
     */
    private void onPlayRecord(View v) {
        if (!isPlaying()) {
            recordState = RecordState.REC_PLAYING;
            Integer timeTag = (Integer) recordTimeView.getTag();
            if (timeTag == null) timeTag = Integer.valueOf(0);
            timeTag = -(timeTag.intValue());
            replayTimeView.setTag(timeTag);

            timer.scheduleTick(0);
            if (eventListener != null) {
                eventListener.onPlayStarted(v);
            }
        }
    }

    private void onDeleteRecord(View v) {
        // Does nothing during playback; recordState is left as it was, and the next start sets
        // REC_IN_PROGRESS again.
        if (!isPlaying()) {
            if (stopLayout != null) {
                stopLayout.setVisibility(View.GONE);
            }

            if (recordingLayout != null) {
                recordingLayout.setVisibility(View.GONE);
            }
            startButton.setVisibility(View.VISIBLE);
            if (eventListener != null) {
                eventListener.onRecordDeleted(v);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; clicks from any other view are ignored.
        int id = v.getId();
        if (id == R.id.btn_start_rec) {
            onStartRecord(v);
        } else if (id == R.id.btn_pause_rec) {
            onPauseRecord(v);
        } else if (id == R.id.btn_stop_rec) {
            onStopRecord(v);
        } else if (id == R.id.btn_play_rec) {
            onPlayRecord(v);
        } else if (id == R.id.btn_delete_rec) {
            onDeleteRecord(v);
        }
    }
}
