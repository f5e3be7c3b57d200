/*
 * Tracks which activity is in front and whether the app is in the background, using a single
 * process-wide instance that receives every activity lifecycle callback once registered. Call
 * setApplication before register, since register does nothing without an application and
 * isAppInForeground then always reports background. Each resume records the activity and tells the
 * listener, and each resume or stop asks ActivityManager for this process's importance. The
 * listener hears onAppStateChanged only when that result differs from the stored isAppBackground.
 * Destroying the recorded activity clears it and reports null.
 */
package com.belrazo.binder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class ActivityMonitor implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ActivityMonitor instance;
    private ActivityStateListener stateListener;
    /**
     * Last background state reported; it starts false, so a first resume while in the foreground
     * sends no onAppStateChanged.
     */
    protected boolean isAppBackground;
    /**
     * Set on every resume and cleared only when that same activity is destroyed, so it can still
     * hold a paused or stopped activity.
     */
    private Activity currentActivity;
    private Application application;

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each creating one.
     */
    public static ActivityMonitor getInstance() {
        if (instance == null) {
            synchronized (ActivityMonitor.class) {
                if (instance == null) {
                    instance = new ActivityMonitor();
                }
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Adds this object to the application's lifecycle callbacks; before setApplication has been
     * called this is silently a no-op.
     */
    public void register() {
        if(application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void unregister(){
        if(application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
    }

    public void setStateListener(ActivityStateListener l) {
        stateListener = l;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d("MXActivityLifeCycleMonitor", "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d("MXActivityLifeCycleMonitor", "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d("MXActivityLifeCycleMonitor", "onActivityResumed activity=" + activity);

        // The listener is told on every resume, even when the same activity resumes again.
        currentActivity = activity;
        if (stateListener != null) {
            stateListener.onActivityChanged(currentActivity);
        }

        boolean isBackground = !isAppInForeground();
        Log.d("MXActivityLifeCycleMonitor", "onActivityResumed isAppBackground=" + isBackground);
        // Only a change is reported, so repeated resumes in the foreground stay quiet.
        if (isAppBackground != isBackground) {
            isAppBackground = isBackground;

            if (stateListener != null) {
                stateListener.onAppStateChanged(isAppBackground);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d("MXActivityLifeCycleMonitor", "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Rechecking on stop lets a move to the background be reported even though no activity
        // resumes.
        boolean isBackground = !isAppInForeground();
        Log.d("MXActivityLifeCycleMonitor", "onActivityStopped isAppBackground=" + isBackground
                + " activity=" + activity);
        if (isAppBackground != isBackground) {
            isAppBackground = isBackground;

            if (stateListener != null) {
                stateListener.onAppStateChanged(isAppBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d("MXActivityLifeCycleMonitor", "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("MXActivityLifeCycleMonitor", "onActivityDestroyed activity=" + activity);

        // Destroying some other activity, such as one lower in the back stack, leaves the recorded
        // activity untouched.
        if (currentActivity == activity) {
            currentActivity = null;
            if (stateListener != null) {
                stateListener.onActivityChanged(currentActivity);
            }
        }
    }

    // true when this app's process runs with foreground importance
    private boolean isAppInForeground() {
        // Without an application the app always counts as background.
        if (application == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = am.getRunningAppProcesses();
        if (tasks != null) {
            for (ActivityManager.RunningAppProcessInfo task : tasks) {
                // Only the process whose name equals the package name matches, so a secondary
                // process named with a ":suffix" is never counted.
                if (task.processName.equals(application.getPackageName())) {
                    if (task.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static interface ActivityStateListener {
        void onAppStateChanged(boolean isInBackground);

        void onActivityChanged(Activity activity);
    }

}
