package com.belrazo.binder.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The recording clock shared by the meet recording and the note recorder: like a chronometer it
 * counts from a base time (SystemClock.elapsedRealtime) while started, and tells its observer and
 * time listener once a second on the main thread.
 */
public class AudioRecorder {
    public interface RecordTimeListener {
        /** Milliseconds since setStartTime, and since the base (twice: recorded audio, duration). */
        void onTimeUpdate(long totalTime, long audioTime, long durationTime);
    }

    public interface Observer {
        /** The elapsed time since the base, formatted with the clock's format. */
        void onTimeChanged(AudioRecorder recorder, String text);
    }

    private static AudioRecorder instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long base = SystemClock.elapsedRealtime();
    private long startTime = SystemClock.elapsedRealtime();
    private String format = "%s";
    private boolean running = false;
    private RecordTimeListener timeListener;
    private Observer observer;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                update();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized AudioRecorder getInstance() {
        if (instance == null) {
            instance = new AudioRecorder();
        }
        return instance;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setBase(long base) {
        this.base = base;
        update();
    }

    public long getBase() {
        return base;
    }

    /** Also moves the base, so audio time counts from here too. */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.base = startTime;
    }

    public void setTimeListener(RecordTimeListener listener) {
        this.timeListener = listener;
    }

    public void setObserver(Observer observer) {
        this.observer = observer;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    void update() {
        long now = SystemClock.elapsedRealtime();
        long elapsed = now - base;
        if (observer != null) {
            observer.onTimeChanged(this, String.format(format, formatIndicatorTime(new StringBuilder(), elapsed, elapsed)));
        }
        if (timeListener != null) {
            timeListener.onTimeUpdate(now - startTime, elapsed, elapsed);
        }
    }

    private static void appendClock(StringBuilder sb, long millis) {
        long seconds = Math.max(0, millis / 1000);
        long hours = seconds / 3600;
        long minutes = (seconds / 60) % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            sb.append(hours).append(':');
            if (minutes < 10) {
                sb.append('0');
            }
        }
        sb.append(minutes).append(':');
        if (secs < 10) {
            sb.append('0');
        }
        sb.append(secs);
    }

    /** "m:ss" of the total time, e.g. 65000 ms gives "1:05". */
    public static String formatRecordTime(StringBuilder sb, long totalTime, long audioTime, long durationTime) {
        sb.setLength(0);
        appendClock(sb, totalTime);
        return sb.toString();
    }

    /** "m:ss" of the recorded audio time, e.g. 3600000 ms gives "1:00:00". */
    public static String formatIndicatorTime(StringBuilder sb, long audioTime, long durationTime) {
        sb.setLength(0);
        appendClock(sb, audioTime);
        return sb.toString();
    }
}
