/*
 * Records a note to an MP4 file: view snapshots become video frames and microphone PCM becomes the
 * audio track, both fed to one FFmpegFrameRecorder. Callers use the shared instance, call
 * initAudio before start, and push frames with captureFrame or captureWithWatermark, each of which
 * hands the frame to FrameSetTask to become currentFrame. start launches RecordingRunnable on an
 * audio thread; it opens the recorder, starts FrameEncodingRunnable to re-encode currentFrame at a
 * throttled interval, then loops reading audio. frameLock serialises every recorder call and frame
 * swap across these threads, while volatile flags steer the loops until stopRecording ends them
 * and StopNotifier reports the file.
 */
package com.belrazo.binder.media;

import static com.googlecode.javacv.cpp.opencv_core.IPL_DEPTH_8U;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.googlecode.javacv.FFmpegFrameRecorder;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;
import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.BrandingConfig;
import com.belrazo.binder.R;
import com.belrazo.binder.loader.ImageResizer;
import com.belrazo.binder.util.ImageUtil;
import com.belrazo.binder.util.Logger;
import com.belrazo.binder.util.ViewRecycler;

import java.io.File;
import java.io.IOException;
import java.nio.ShortBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

@SuppressLint("NewApi")
public class NoteRecorder {
    private static final String TAG = NoteRecorder.class.getSimpleName();

    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static NoteRecorder instance = null;

    /**
     * Volatile so the audio and frame threads see it become null once the recorder is released.
     */
    private volatile FFmpegFrameRecorder frameRecorder;

    private Thread audioThread, videoThread;

    private volatile boolean recording;
    private volatile boolean paused;

    /**
     * Wall-clock base for video timestamps; reset when the first audio read starts and again on
     * resume.
     */
    private long startTime;
    private long stopOffset;
    /**
     * Added to every video timestamp and to elapsedMillis; notifyStopped resets it to 0.
     */
    private long offsetMillis;
    /**
     * Set at stop to the recorded length, then advanced by padVideoTimestamps.
     */
    private long elapsedMillis;
    private long recordCostMillis = 0;
    /**
     * Sleep between frame encodes, recomputed after each write and kept within 10–100 ms.
     */
    private long frameIntervalMillis = 100;
    private int videoWidth;
    private int videoHeight;

    /**
     * Cleared at the start of captureWithWatermark and set only when it finishes without an
     * OutOfMemoryError.
     */
    private boolean watermarkReady;

    File outputFile;

    private AudioRecord audioRecord;
    /**
     * Latest captured frame, owned here: it is swapped and released only under frameLock, and
     * re-encoded on every tick until replaced.
     */
    private IplImage currentFrame;
    private int lastReadCount = 0;
    private long startTimestamp = 0;
    /**
     * True only while the recorder is open; audio is written only while it is set.
     */
    private volatile boolean active = false;
    private short[] audioBuffer;

    private int sampleRate = 44100;
    private int frameRate = 10;

    /**
     * Reentrant, so padVideoTimestamps can hold it while writeFrame takes it again.
     */
    private Lock frameLock = new ReentrantLock();
    private volatile boolean videoRunning = true;

    /**
     * The audio and video loops wait on these while paused; resume notifies both.
     */
    private Object audioPauseLock = new Object();

    private Object videoPauseLock = new Object();

    /**
     * Created with no looper argument, so it binds to the looper of the thread that constructs the
     * instance and runs the notifiers there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Cleared by a user-initiated stop, so no stop callback reaches it in that case.
     */
    RecorderListener listener;
    int videoFrameCount = 0;

    public static interface RecorderListener {
        void onRecordingStarted();

        void onRecordingStopped(String outputFile, long startTimestamp);
    }

    public static NoteRecorder getInstance() {
        if (instance == null) {
            instance = new NoteRecorder();
        }
        return instance;
    }

    private NoteRecorder() {
    }

    public void captureFrame(View view) {
        if (view == null) {
            return;
        }

        // The drawing cache must be on to get a bitmap; it is turned off again once the pixels are
        // copied.
        view.setDrawingCacheEnabled(true);
        Bitmap bmp = view.getDrawingCache();
        if (bmp == null) {
            view.setDrawingCacheEnabled(false);
            return;
        }
        // A 4-channel 8-bit image expects 4 bytes per pixel, so the raw pixel copy fits it
        // exactly.
        IplImage frame = IplImage.create(bmp.getWidth(), bmp.getHeight(), IPL_DEPTH_8U, 4);
        bmp.copyPixelsToBuffer(frame.getByteBuffer());
        queueFrame(frame);
        view.setDrawingCacheEnabled(false);
        ViewRecycler.recycleBitmap(bmp);
    }

    /**
     * Returns false on an OutOfMemoryError while decoding or drawing the watermark; watermarkReady
     * then stays false.
     */
    public boolean captureWithWatermark(View view) {
        watermarkReady = false;
        // generate a watermark image
        view.setDrawingCacheEnabled(true);
        Bitmap currentBitmap = view.getDrawingCache();
        Bitmap imageBitmap = null;
        try {
            // With a watermark configured, the bundled logo is used unless a custom image is set,
            // which is decoded sampled toward 320x520.
            if (BrandingConfig.getInstance().hasClipWatermark()) {
                if (!BrandingConfig.getInstance().hasClipWatermarkImage()) {
                    imageBitmap = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(),
                            R.drawable.recording_videobackground_logo);
                } else {
                    String watermarkFile = BrandingConfig.getInstance().getClipWatermarkImagePath();
                    if (!TextUtils.isEmpty(watermarkFile)) {
                        imageBitmap = ImageResizer.decodeSampledBitmapFromFile(watermarkFile, 320, 520);
                    }
                }
            }
        } catch (OutOfMemoryError e1) {
            Logger.logErrorWithThrowable("MXNoteRecorder", "createWatermark()", e1);
            return false;
        }

        Bitmap bitmap = null;
        try {
            bitmap = ImageUtil.drawWatermark(currentBitmap, imageBitmap);
        } catch (OutOfMemoryError e) {
            Logger.logErrorWithThrowable("MXNoteRecorder", "ImageUtil.createWatermark", e);
            return false;
        }
        ViewRecycler.recycleBitmap(imageBitmap);

        // set current frame as watermark current frame
        if (bitmap != null) {
            IplImage frame = IplImage.create(bitmap.getWidth(), bitmap.getHeight(), IPL_DEPTH_8U, 4);
            if (frame != null) {
                bitmap.copyPixelsToBuffer(frame.getByteBuffer());
                ViewRecycler.recycleBitmap(bitmap);
            }
            // The frame is queued asynchronously, so currentFrame may still be the previous frame
            // when this returns.
            queueFrame(frame);
        }
        view.setDrawingCacheEnabled(false);
        watermarkReady = true;
        return true;
    }

    /**
     * Ignored while already recording; the video size is taken from the display's pixel size.
     */
    public void start() {
        if (!isRecording()) {
            DisplayMetrics displaymetrics = ApplicationDelegate.getContext().getResources().getDisplayMetrics();
            setVideoSize(displaymetrics.widthPixels, displaymetrics.heightPixels);
            startThreads();
        }
    }

    private void releaseFrame() {
        if (currentFrame != null) {
            currentFrame.release();
            currentFrame = null;
        }
    }

    private void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Recording means started and not paused.
     */
    public boolean isRecording() {
        return active && !paused;
    }

    public boolean isStarted() {
        return active || paused;
    }

    /**
     * Thread-pool tasks can run concurrently, so currentFrame ends up as whichever swap runs last.
     */
    private void queueFrame(IplImage frame) {
        new FrameSetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, frame);
    }

    /**
     * getMinBufferSize returns a size in bytes, and a short array of that length is used. On a
     * failed init the recorder is released and both fields are nulled, and false is returned.
     */
    public boolean initAudio() {
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        audioBuffer = new short[bufferSize];
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            audioRecord = null;
            audioBuffer = null;
            return false;
        }
        return true;
    }

    /**
     * Only the audio thread starts here; RecordingRunnable starts the video thread after the
     * recorder opens.
     */
    private void startThreads() {
        startTime = startTimestamp = System.currentTimeMillis();

        audioThread = new Thread(new RecordingRunnable(), "AudioEncodingThread");
        audioThread.start();
    }

    /**
     * Clearing both loop flags ends the audio and frame loops; the audio thread then finalises the
     * file and posts StopNotifier.
     */
    public void stopRecording(boolean fromUserAction) {
        if (fromUserAction) {
            listener = null;
        }
        videoRunning = false;
        recording = false;

        // Paused threads are woken so they can see the cleared flags and exit.
        if (paused) {
            resume();
        }

        // Recorded length = time since the last start or resume plus offsetMillis.
        elapsedMillis = System.currentTimeMillis() - startTime;
        elapsedMillis = elapsedMillis + offsetMillis;

        audioThread = null;
        videoThread = null;
    }

    public void resume() {
        paused = false;
        // Timestamps after this count from the moment of resume, plus offsetMillis.
        startTime = System.currentTimeMillis();
        synchronized (audioPauseLock) {
            audioPauseLock.notifyAll();
        }
        synchronized (videoPauseLock) {
            videoPauseLock.notifyAll();
        }
    }

    private void encodeCurrentFrame() {
        long currentTimeMillis = System.currentTimeMillis();
        // e.g. 2.5 s after startTime with offset 0 gives 2,500,000 µs, which writeFrame shifts to
        // 2,400,000.
        long timestampMicros = (currentTimeMillis - startTime + offsetMillis) * 1000L;
        writeFrame(timestampMicros);
    }

    private void writeFrame(long timestampMicros) {
        // Every timestamp is moved 100 ms earlier and clamped at 0.
        timestampMicros -= 100000;
        if (timestampMicros < 0) {
            timestampMicros = 0;
        }

        recordCostMillis = 0;
        // With no frame yet nothing is recorded, but the interval is still reset to 100 ms.
        if (currentFrame != null) {
            frameLock.lock();
            long startTime = System.currentTimeMillis();
            try {
                if (frameRecorder != null) {
                    frameRecorder.setTimestamp(timestampMicros);
                    frameRecorder.record(currentFrame);
                    recordCostMillis = System.currentTimeMillis() - startTime;
                }
            } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                e.printStackTrace();
            } finally {
                frameLock.unlock();
            }
            videoFrameCount++;
        }

        // Keeps about one encode per 100 ms: a 35 ms record gives a 65 ms sleep, and a 120 ms
        // record gives the 10 ms floor.
        frameIntervalMillis = 100 - recordCostMillis;
        if (frameIntervalMillis > 100) {
            frameIntervalMillis = 100;
        }
        if (frameIntervalMillis < 10) {
            frameIntervalMillis = 10;
        }
    }

    /**
     * Swaps a new frame in under frameLock, releasing the old one so only one native frame is
     * held.
     */
    private class FrameSetTask extends AsyncTask<IplImage, Void, Void> {

        @Override
        protected Void doInBackground(IplImage... params) {
            IplImage frame = params[0];
            if (frame != null) {
                frameLock.lock();
                releaseFrame();
                currentFrame = frame;
                frameLock.unlock();
            }
            return null;
        }
    }

    class RecordingRunnable implements Runnable {
        // outer recorder, used by the notifiers posted to the main thread
        final NoteRecorder recorder = NoteRecorder.this;

        private RecordingRunnable() {
        }

        private void createOutputFile() {
            Logger.logDebug(TAG, "video size: (" + videoWidth + ", " + videoHeight + ")");
            // A millisecond name under record/ in the data path; missing parent directories are
            // created first.
            String filename = "record/note" + System.currentTimeMillis() + ".mp4";
            outputFile = new File(ApplicationDelegate.getDataPath(), filename);
            if (!outputFile.exists()) {
                outputFile.getParentFile().mkdirs();
                try {
                    outputFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Returns false if start fails, after stopping and releasing the recorder and setting
         * frameRecorder to null. When the flag is set, codec id 28 is requested.
         */
        private boolean startRecorder(boolean libx264) {
            boolean started = true;

            releaseFrame();
            // Opened with the display size and one audio channel; any frame captured before this
            // is dropped first.
            frameRecorder = new FFmpegFrameRecorder(outputFile.getAbsolutePath(), videoWidth, videoHeight, 1);

            if (libx264) {
                frameRecorder.setVideoCodec(28);
            }

            frameRecorder.setPixelFormat(0); // YUV420P
            frameRecorder.setFrameRate(15.0d);
            frameRecorder.setVideoBitrate(120000);
            frameRecorder.setFormat("mp4");
            frameRecorder.setSampleRate(sampleRate);
            frameRecorder.setAudioChannels(1);
            try {
                frameRecorder.start();
            } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                Logger.logError(TAG, "startRecording(), ERROR - " + e);
                if (frameRecorder != null) {
                    try {
                        frameRecorder.stop();
                        frameRecorder.release();
                        releaseFrame();
                    } catch (com.googlecode.javacv.FrameRecorder.Exception e2) {
                        e2.printStackTrace();
                    }
                    frameRecorder = null;
                }
                started = false;
            }

            return started;
        }

        @Override
        public void run() {
            createOutputFile();

            // Tries once with codec 28, then once with the default codec; if both fail, recording
            // ends without starting any thread.
            if (!startRecorder(true) && !startRecorder(false)) {
                stopRecording(false);
                return;
            }

            // active is set before the frame thread starts and before any audio read, so both can
            // write at once.
            active = true;
            videoRunning = true;
            videoThread = new Thread(new FrameEncodingRunnable(), "FrameEncodingThread");
            videoThread.start();

            recording = true;
            mainHandler.post(new StartNotifier(this));
            int audioFrames = 0;

            Logger.logDebug(TAG, "audioRecord.startRecording()");
            audioRecord.startRecording();
            while (recording) {
                try {
                    if (paused) {
                        synchronized (audioPauseLock) {
                            audioPauseLock.wait();
                        }
                    }

                    if (audioFrames == 0) {
                        // The first read resets the clocks so video timestamps line up with the
                        // first audio sample.
                        startTime = startTimestamp = System.currentTimeMillis();
                    }
                    audioFrames++;
                    // A blocking read; only a positive count is written, as a view over the filled
                    // part of the buffer.
                    lastReadCount = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                    if (lastReadCount > 0 && active) {
                        frameLock.lock();
                        try {
                            if (frameRecorder != null) {
                                frameRecorder.record(ShortBuffer.wrap(audioBuffer, 0, lastReadCount));
                            }
                        } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                            Logger.logVerbose(TAG, e.getMessage());
                            e.printStackTrace();
                        } finally {
                            frameLock.unlock();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }

            Logger.logDebug(TAG, "AudioThread Finished, release audioRecord");
            Logger.logWarning(TAG, "MXNoteRecorder audio stopped ! audioFrame=" + audioFrames + " videoFrame="
                    + videoFrameCount);
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Logger.logVerbose(TAG, "audioRecord released");
            }

            // Only the thread that still sees active true finalises the file; clearing it first
            // stops further audio writes.
            if (frameRecorder != null && active) {
                Logger.logDebug(TAG, "Finishing recording, calling stop and release on mFfmepRecorder");
                active = false;
                frameLock.lock();
                padVideoTimestamps();
                try {
                    frameRecorder.stop();
                    frameRecorder.release();
                } catch (com.googlecode.javacv.FrameRecorder.Exception e) {
                    e.printStackTrace();
                }
                frameRecorder = null;
                frameLock.unlock();
            }
            mainHandler.post(new StopNotifier(this));
        }

        /**
         * Adds ten frames at 300 ms steps past elapsedMillis; e.g. 12000 gives 12300 … 15000 ms,
         * which writeFrame writes as 12,200,000 … 14,900,000 µs.
         */
        private void padVideoTimestamps() {
            if (currentFrame != null) {
                for (int i = 1; i <= 10; ++i) {
                    elapsedMillis = elapsedMillis + 300;
                    writeFrame(elapsedMillis * 1000);
                }
            }
        }

        /**
         * Runs on the main handler's thread; reports startTimestamp, then resets the timers for
         * the next recording.
         */
        void notifyStopped(String filePath) {
            if (listener != null) {
                listener.onRecordingStopped(filePath, startTimestamp);
            }

            // reset timer
            stopOffset = 0;
            startTime = 0;
            offsetMillis = 0;
        }
    }

    /**
     * Re-encodes the current frame on every tick until videoRunning is cleared, waiting while
     * paused.
     */
    private class FrameEncodingRunnable implements Runnable {
        @Override
        public void run() {
            try {
                videoFrameCount = 0;
                while (videoRunning) {
                    if (paused) {
                        synchronized (videoPauseLock) {
                            videoPauseLock.wait();
                        }
                    }

                    encodeCurrentFrame();
                    // Sleeps for the interval that writeFrame just set.
                    Thread.sleep(frameIntervalMillis);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
