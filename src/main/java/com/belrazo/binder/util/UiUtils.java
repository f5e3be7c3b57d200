/*
 * Static helpers for device form factor, the keyboard, window flags, orientation locking, audio
 * routing, process identity, screen size, date formatting and text measurement. The form-factor
 * checks read boolean resources, so their answers follow the resource qualifiers of the current
 * configuration. Several methods use ApplicationDelegate.getContext() instead of a context passed
 * in. lockOrientation keeps its saved state in one static field shared across all activities, so
 * lock and unlock calls need to pair up.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;

import java.util.List;

public class UiUtils {

    /**
     * -1 equals SCREEN_ORIENTATION_UNSPECIFIED. The field is shared by every activity, so a second
     * lock overwrites the value the first lock saved.
     */
    private static int savedOrientation = -1;

    public static final boolean isPhone(Context context) {
        // A null context gives false here and from isTablet, so it counts as neither a phone nor a
        // tablet.
        return context == null ? false : !isTablet(context);
    }

    public static final boolean isTablet(Context context) {
        // Read from a bool resource selected by resource qualifiers, so it reflects the current
        // configuration's screen bucket.
        return context == null ? false : context.getResources().getBoolean(R.bool.is_tablet);
    }

    public static final boolean isLandscape(Context context) {
        return context == null ? false : context.getResources().getBoolean(R.bool.is_landscape);
    }

    public static final boolean isPortrait(Context context) {
        return context == null ? false : context.getResources().getBoolean(R.bool.is_portrait);
    }

    public static void hideKeyboard(Context context, View scanTextView) {
        if (context != null && scanTextView != null) {
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves in place a keyboard that was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(scanTextView.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Hides the status bar, as the meet screen shows its content. */
    public static void setActivityFullScreen(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            activity.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void setAdjustResize(Activity activity) {
        if (activity != null) {
            // ADJUST_RESIZE shrinks the window to make room for the keyboard instead of panning
            // it, and STATE_VISIBLE asks for the keyboard when the window gains focus.
            activity.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Walks the view tree depth-first, detaching background drawable callbacks and clearing image
     * drawables so the drawables no longer reference the views. Each ViewGroup is emptied after
     * its children are done.
     */
    public static void recycleView(View v) {
        if (v != null) {
            if (v.getBackground() != null) {
                v.getBackground().setCallback(null);
            }
            if (v instanceof ImageView)
                ((ImageView) v).setImageDrawable(null);

            // Adapter views, both the framework and the sephiroth library versions, are skipped
            // for recursion and for removeAllViews, because adapter views reject removeAllViews.
            boolean isAdapterView = (v instanceof AdapterView)
                    || (v instanceof it.sephiroth.android.library.widget.AdapterView);
            if (v instanceof ViewGroup && !isAdapterView) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    UiUtils.recycleView(((ViewGroup) v).getChildAt(i));
                }

                ((ViewGroup) v).removeAllViews();
            }
        }
    }

    public static void lockOrientation(boolean lock, Activity activity) {
        if (activity != null) {

            int currentOrientation = activity.getResources().getConfiguration().orientation;

            if (lock) {
                // Only an unspecified request is replaced. The current orientation picks sensor
                // landscape or sensor portrait, which still allows a 180-degree flip.
                if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                    savedOrientation = activity.getRequestedOrientation();
                    if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    }
                } else {
                    // Stores the current requested orientation, which unlock then passes
                    // back to setRequestedOrientation.
                    savedOrientation = activity.getRequestedOrientation();
                }
            } else {
                // Unlock restores whatever the last lock saved; before any lock, the -1 default
                // means unspecified.
                activity.setRequestedOrientation(savedOrientation);
            }
        }
    }

    public static void setSpeakerphoneMode(boolean on) {
        AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // On sets normal mode and turns the speaker on; off switches to in-call mode with the
            // speaker off, which routes audio to the earpiece.
            if (on) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(true);
            } else {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    public static boolean isSpeakerphoneOn() {
        AudioManager audioManager = (AudioManager) ApplicationDelegate.getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public static boolean isHoneycombOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    }

    public static boolean isRemoteProcess(Context cxt) {
        boolean rc = false;
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Stops at the first pid match and is true only when that process's name ends with
        // :remote, as it does for a component run in a process named ":remote".
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.pid == pid) {
                String processName = processInfo.processName;
                if (!TextUtils.isEmpty(processName)) {
                    if (processName.endsWith(":remote")) {
                        rc = true;
                    }
                }
                break;
            }

        }
        return rc;
    }

    public static boolean hasTelephony() {
        return ApplicationDelegate.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static int[] getScreenSize() {
        Point size = new Point();
        WindowManager wm = (WindowManager) ApplicationDelegate.getContext().getSystemService(
                Context.WINDOW_SERVICE);
        // Fills size with the default display's width and height in pixels, which are returned in
        // that order; getSize leaves out some system decoration such as a navigation bar.
        wm.getDefaultDisplay().getSize(size);

        return new int[] { size.x, size.y };
    }

    public static String formatDateTime(Context context, long millis, boolean includeTime) {
        Time time = new Time();
        time.set(millis);
        Time now = new Time();
        now.setToNow();

        int flags = DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_NO_NOON
                | DateUtils.FORMAT_NO_MIDNIGHT;
        // Today shows only the time, another day this year shows the date without the year, and
        // another year shows the date with the year. For example, a timestamp from last year with
        // includeTime false shows the date and year but no time.
        if (time.year != now.year) {
            flags |= DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR;
        } else if (time.yearDay != now.yearDay) {
            flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        if (includeTime) {
            // includeTime adds both date and time to whichever case was picked above.
            flags |= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE;
        }

        return DateUtils.formatDateTime(context, millis, flags);
    }

    // Counts the lines the text wraps into at the given width.
    public static Size measureText(String content, float width, float textSize) {
        // Anti-aliased, subpixel paint at textSize, so the measured widths match smoothly rendered
        // text.
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        textPaint.setTextSize(textSize);
        int index = 0;
        int len = content.length();
        int line = 0;
        while (index <= len - 1) {
            // breakText returns how many characters fit in width, and the max with 1 keeps the
            // loop moving when not even one character fits. For example, 25 characters with 10
            // fitting per line take passes of 10, 10 and 5, giving 3 lines; empty content gives 0.
            index += Math.max(1, textPaint.breakText(content, index, len, true, width, null));
            line++;
        }
        Rect rect = new Rect();
        textPaint.getTextBounds(content, 0, len, rect);
        // The width field carries the line count, and the height field carries the pixel height of
        // the text's bounds measured as one line, not the total height.
        return new Size(line, rect.height());
    }

    public static int getTimeFormatFlags() {
        boolean is24HourFormat = DateFormat.is24HourFormat(ApplicationDelegate.getContext());
        // Picks FORMAT_24HOUR or FORMAT_12HOUR from the user's system clock setting, ready to be
        // combined with other DateUtils flags.
        return (is24HourFormat ? DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_12HOUR);
    }

}
