package com.belrazo.binder.capture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Singleton that grabs the shared view on timer ticks and hands frames to a callback from a worker
 * thread.
 */
public class ScreenCapture implements CaptureTimer.TickListener{
    static final String TAG = ScreenCapture.class.getSimpleName();
    boolean capturing = false;
    private Thread captureThread;
    private Bitmap pendingBitmap;
    private View sharedView;
    private CaptureCallback callback;
    private Rect lastSize;
    private CaptureTimer timer;
    private boolean paused = false;
    private List<String> excludedClasses;
    private static ScreenCapture instance;

    /**
     * The callback is only used on first creation; later calls return the existing instance
     * unchanged.
     */
    public static ScreenCapture getInstance(CaptureCallback callback) {
        if (null == instance) {
            instance = new ScreenCapture(callback);
        }
        return instance;
    }

    public static void release() {
        if (null != instance) {
            // Stopping first ends the capture loop before the callback is cleared.
            if (instance.capturing) {
                instance.stopCapture();
            }

            instance.callback = null;
            instance = null;
        }
    }

    private ScreenCapture(CaptureCallback callback) {
        this.callback = callback;
        this.lastSize = new Rect();
    }

    public void setCallback(CaptureCallback callback) {
        this.callback = callback;
    }

    public boolean startCapture(View sharedView) {
        Log.d(TAG, "startCapture sharedView=" + sharedView);
        capturing = true;
        this.sharedView = sharedView;

        // A thread that stopped cannot be started again; stopCapture nulls it so a new one is
        // created here.
        if (null == captureThread) {
            createCaptureThread();
        }
        if (!captureThread.isAlive()) {
            captureThread.start();
        }

        if (null == timer) {
            timer = new CaptureTimer();
        }
        // A bitmap is grabbed once per second on the main thread; the worker thread checks every
        // 100 ms and sends it.
        timer.start(this, 1000);
        return true;
    }

    private void createCaptureThread() {
        Log.d(TAG, "createCaptureThread");
        // The loop keeps this callback, so a later setCallback does not change onCaptureStopped
        // for a running thread.
        CaptureCallback captureCallback = callback;
        captureThread = new Thread(new CaptureLoop(this, captureCallback));
        Log.w(TAG, "createCaptureThread end");
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean stopCapture() {
        Log.w(TAG, "stopCapture");
        if (null != timer) {
            timer.stop();
        }
        timer = null;
        disableDrawingCache();

        Log.w(TAG, "stopCapture clear mStartCapture");
        // Clearing capturing is what lets the loop end; interrupt only cuts its 100 ms sleep
        // short.
        capturing = false;

        sharedView = null;

        if (captureThread != null) {
            Log.w(TAG, "stopCapture interrupt");
            captureThread.interrupt();
            // isInterrupted reads the flag just set, so this branch is normally skipped and the
            // thread reference is dropped.
            if (!captureThread.isInterrupted() && captureThread.isAlive()) {
                Log.w(TAG, "stopCapture thread isAlive");
                return false;
            } else {
                captureThread = null;
            }
        }
        Log.w(TAG, "stopCapture thread stopped");
        return true;
    }

    /**
     * Runs on the capture thread; pendingBitmap is set on the main thread and cleared here once
     * sent.
     */
    final void captureFrame() {
        if (sharedView != null && pendingBitmap != null && !paused) {
            Bitmap bitmap = pendingBitmap;
            Rect rc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // A size change sends a new screen description before the frame, so receivers resize
            // first.
            if (!lastSize.equals(rc)) {
                if (callback != null && capturing) {
                    callback.onScreenUpdate(buildScreenUpdate(bitmap.getWidth(), bitmap.getHeight()));
                }
                lastSize = rc;
            }

            DesktopTypes.FrameBuffer frame = new DesktopTypes.FrameBuffer();
            frame.index = 1;
            frame.screenRect.left = 0;
            frame.screenRect.top = 0;
            frame.screenRect.right = bitmap.getWidth();
            frame.screenRect.bottom = bitmap.getHeight();
            // width holds bits per pixel and height the byte count; 720x1280 gives 3686400.
            frame.width = 32;
            frame.height = bitmap.getWidth() * bitmap.getHeight() * 4;
            // The whole screen is marked dirty on every frame.
            frame.dirtyRect = new Rect(frame.screenRect);
            frame.bitmap = bitmap;

            if (callback != null && capturing) {
                callback.onFrame(frame);
            }

            // Clearing lets the next tick grab a new bitmap; until then ticks skip grabbing.
            pendingBitmap = null;
        }
    }

    /**
     * Describes a single monitor covering the frame, split into 128x128 blocks.
     */
    private DesktopTypes.SharingInfo buildScreenUpdate(int width, int height) {
        DesktopTypes.SharingInfo screenUpdate = new DesktopTypes.SharingInfo();
        screenUpdate.sessionId = 2;
        screenUpdate.blockSize = new DesktopTypes.BlockSize(128L, 128L);
        screenUpdate.active = true;
        screenUpdate.shareRect = new Rect(0, 0, width, height);
        screenUpdate.monitors.count = 1;
        DesktopTypes.MonitorInfo monitor = new DesktopTypes.MonitorInfo();
        screenUpdate.monitors.monitors[0] = monitor;
        screenUpdate.monitors.monitors[0].monitorId = 1;
        screenUpdate.monitors.monitors[0].name = "Android";
        screenUpdate.monitors.monitors[0].flags = 1;
        screenUpdate.monitors.monitors[0].deviceName = "Android";
        screenUpdate.monitors.monitors[0].orientation = 32;
        screenUpdate.monitors.monitors[0].displayIndex = 0;
        screenUpdate.monitors.monitors[0].rect = new Rect(screenUpdate.shareRect);

        return screenUpdate;
    }

    @Override
    public void onTick() {
        if (sharedView != null && !isPaused()) {
            // The cache is turned off and on again so the drawing cache is rebuilt with current
            // content.
            disableDrawingCache();
            if (pendingBitmap == null) {
                enableDrawingCache();
                long startTime = System.currentTimeMillis();
                pendingBitmap = grabBitmap();
                long timeSpan = System.currentTimeMillis() - startTime;
                Log.w(TAG, "Screen Capture took time=" + timeSpan);
                if (pendingBitmap == null) {
                    // A failed grab leaves the cache off, and the next tick tries again.
                    disableDrawingCache();
                }
            }
        }
    }

    public void setExcludedClasses(List<String> views) {
        excludedClasses = views;
    }
    private Bitmap grabBitmap() {
        Bitmap bitmap;
        if (sharedView != null) {
            // Before API 14 only the shared view's own drawing cache is used.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                bitmap = sharedView.getDrawingCache();
            } else {
                List<View> windowViews = null;
                WindowManager wm = (WindowManager) sharedView.getContext().getSystemService(Context.WINDOW_SERVICE);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        Field globalField;
                        Class<?> viewManagerType = wm.getClass();
                        // Amazon's window manager wraps the real implementation in mDelegate; unwrap it first.
                        if (viewManagerType.getName()
                            .equals("amazon.view.AmazonWindowManagerImpl")) {
                            globalField = viewManagerType.getDeclaredField("mDelegate");
                            globalField.setAccessible(true);
                            wm = (WindowManager) globalField.get(wm);
                            viewManagerType = wm.getClass();
                        }

                        // Reads the private list of all window root views so that dialogs and
                        // popups are captured too.
                        globalField = viewManagerType.getDeclaredField("mGlobal");
                        globalField.setAccessible(true);
                        Object globalInstance = globalField.get(wm);

                        Field viewsField = globalInstance.getClass().getDeclaredField("mViews");
                        viewsField.setAccessible(true);
                        // From API 19 mViews is a List; before that it is an array.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            windowViews = (List<View>) viewsField.get(globalInstance);
                        } else {
                            windowViews = Arrays.asList((View[]) viewsField.get(globalInstance));
                        }
                    } else {
                        Field viewsField = wm.getClass().getDeclaredField("mViews");
                        viewsField.setAccessible(true);
                        windowViews = Arrays.asList((View[]) viewsField.get(wm));
                    }
                } catch (NoSuchFieldException e) {
                    Log.w(TAG, e.getMessage());
                } catch (IllegalAccessException e) {
                    Log.w(TAG, e.getMessage());
                }

                if (windowViews != null) {
                    bitmap = null;
                    Canvas canvas = null;
                    int[] offsetLocation = new int[2];

                    // The first window's drawing cache is the target; the other windows are drawn onto it.
                    for (View view : windowViews) {
                        // Views are matched by simple class name against the excluded list.
                        if (excludedClasses == null || !excludedClasses.contains(view.getClass().getSimpleName())) {
                            if (view != null) {
                                if (bitmap == null) {
                                    if (view.isDrawingCacheEnabled()) {
                                        view.setDrawingCacheEnabled(false);
                                    }

                                    view.setDrawingCacheEnabled(true);
                                    bitmap = view.getDrawingCache();
                                    // The later windows are drawn straight into the first window's
                                    // drawing cache bitmap.
                                    canvas = new Canvas(bitmap);
                                    view.getLocationOnScreen(offsetLocation);
                                } else {
                                    int[] p = new int[2];
                                    view.getLocationOnScreen(p);
                                    if (view.isDrawingCacheEnabled()) {
                                        view.setDrawingCacheEnabled(false);
                                    }

                                    view.setDrawingCacheEnabled(true);
                                    Bitmap wd = view.getDrawingCache();
                                    if (wd != null) {
                                        // Windows are placed relative to the first window's
                                        // on-screen position.
                                        canvas.drawBitmap(wd, (float) (p[0] - offsetLocation[0]), (float) (p[1] - offsetLocation[1]), new Paint());
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // If reflection fails, only the shared view is captured.
                    bitmap = sharedView.getDrawingCache();
                }
            }
        } else {
            bitmap = null;
        }

        return bitmap;
    }

    public void setSharedView(View sharedView) {
        // The old view's cache is turned off before it is replaced.
        if (sharedView != this.sharedView) {
            disableDrawingCache();
            this.sharedView = sharedView;
        }
    }

    private void enableDrawingCache() {
        if (sharedView != null && !sharedView.isDrawingCacheEnabled()) {
            sharedView.setDrawingCacheEnabled(true);
        }
    }

    private void disableDrawingCache() {
        if (sharedView != null && sharedView.isDrawingCacheEnabled()) {
            sharedView.setDrawingCacheEnabled(false);
        }
    }

    public interface CaptureCallback {
        void onFrame(DesktopTypes.FrameBuffer frame);

        void onCaptureStopped();

        void onScreenUpdate(DesktopTypes.SharingInfo screenUpdate);
    }
}
