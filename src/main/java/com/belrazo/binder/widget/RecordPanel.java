/*
 * Two-page switcher for audio recording controls: page 0 is shown while stopped or recording, and
 * page 1 while paused. setState maps the state to the shown page, icon and time visibility. The
 * shared AudioRecorder instance pushes time updates through onTimeUpdate, and clicks and indicator
 * touches are passed to an OnRecordPanelListener.
 */
package com.belrazo.binder.widget;

import android.content.Context;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belrazo.binder.R;
import com.belrazo.binder.util.AudioRecorder;

public class RecordPanel extends ViewSwitcher implements View.OnClickListener, View.OnTouchListener, AudioRecorder.RecordTimeListener {


    /**
     * onIndicatorTouch receives down, move and up events only while the panel is draggable.
     */
    public interface OnRecordPanelListener {

        public void onStartRecord();

        public void onStopRecord();

        public void onIndicatorTap();

        public void onIndicatorTouch(MotionEvent event);

    }

    // state: 0 = stopped, 1 = paused, 2 = recording
    private int state;

    private TextView timeView;
    private TextView indicatorTimeView;
    private ImageView startStopButton;

    private AudioRecorder recorder;

    private OnRecordPanelListener listener;

    /**
     * Reused buffer handed to both AudioRecorder formatters on each time update.
     */
    private StringBuilder timeBuilder = new StringBuilder(8);

    private boolean draggable = true;

    public RecordPanel(Context context) {
        super(context);

        initViews();
    }

    public RecordPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.page_detail_record_panel, this);
        // With this false, only children that are not GONE are measured, so the panel sizes to the
        // page on show.
        setMeasureAllChildren(false);

        this.state = 0;
        startStopButton = (ImageView) findViewById(R.id.note_start_stop);
        startStopButton.setOnClickListener(this);
        findViewById(R.id.note_indicator).setOnTouchListener(this);
        findViewById(R.id.note_indicator).setOnClickListener(this);
        timeView = (TextView)findViewById(R.id.tv_time_count);
        indicatorTimeView = (TextView) findViewById(R.id.tv_indicator_time_count);
        recorder = AudioRecorder.getInstance();
        // The recorder is a shared instance, and this panel registers itself as its time listener
        // on construction.
        recorder.setTimeListener(this);
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setOnRecordPanelListener(OnRecordPanelListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void startRecording() {
        recorder.setStartTime(SystemClock.elapsedRealtime());
        recorder.start();
        setState(2);
    }

    public void setPaused(boolean isPaused) {
        if(isPaused) {
            setState(1);
        } else {
            setState(2);
        }
    }

    /**
     * Overrides ViewSwitcher.reset without calling it: clears both times, stops the recorder and
     * returns to state 0.
     */
    @Override
    public void reset() {
        timeView.setText("");
        indicatorTimeView.setText("");

        recorder.stop();
        setState(0);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.note_start_stop) {
            // From stopped, only the state changes and the listener is told; the recorder is not
            // started here. From recording, the recorder stops and the listener is told, but state
            // stays 2 until reset. Taps while paused do nothing.
            if (getState() == 0) {
                setState(2);
                if(listener != null) {
                    listener.onStartRecord();
                }
            }
            else if (getState() == 2) {
                recorder.stop();
                if(listener != null) {
                    listener.onStopRecord();
                }
            }
        } else if(view.getId() == R.id.note_indicator) {
            if(listener != null) {
                listener.onIndicatorTap();
            }
        }
    }

    private void setState(int state) {
        this.state = state;
        // Any other number is stored but changes nothing shown.
        switch (state) {
            case 0:
            case 2:
                this.setDisplayedChild(0);
                // Stopped shows the start icon and hides the running time; recording shows the
                // stop icon and the time.
                startStopButton.setImageResource(state == 0 ? R.drawable.note_start : R.drawable.stop_recording);
                timeView.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
                break;
            case 1:
                // Paused switches to page 1 and leaves the icon and time view as they were.
                this.setDisplayedChild(1);
                break;
        }
    }

    @Override
    public void onTimeUpdate(long totalTime, long audioTime, long durationTime) {

        if (timeView != null) {
            timeView.setText(AudioRecorder.formatRecordTime(timeBuilder, totalTime, audioTime, durationTime));
        }
        if(indicatorTimeView != null) {
            String time = AudioRecorder.formatIndicatorTime(timeBuilder, audioTime, durationTime);
            if(!TextUtils.isEmpty(time)) {
                SpannableString ss = new SpannableString(time);
                // Enlarges everything before the first ':' by 1.5x, such as the "12" of "12:34";
                // it relies on any non-empty time containing a colon.
                int colonIndex = time.indexOf(':');
                ss.setSpan(new RelativeSizeSpan(1.50f), 0, colonIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                indicatorTimeView.setText(ss);
            }
        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // When not draggable, the event goes to this panel's own onTouchEvent rather than the
        // indicator's handling, and its result is returned.
        if(!draggable) return super.onTouchEvent(event);
        if(view.getId() == R.id.note_indicator) {
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(listener != null) {
                    listener.onIndicatorTouch(event);
                }
                // ACTION_DOWN is not consumed, so the view's own handling can turn a release
                // into a click for a tap.
                return false;
            } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
                if(listener != null) {
                    listener.onIndicatorTouch(event);
                }
            } else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(listener != null) {
                    listener.onIndicatorTouch(event);
                }
            }
        }
        // Returning false for every event keeps the indicator's own click handling in place; other
        // actions, such as cancel, are not forwarded.
        return false;
    }

}
