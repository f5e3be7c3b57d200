package com.belrazo.binder.activity;

/**
 * Base of the SDK's main screens: the one in front is the app's main activity until it is
 * removed; tracking can be turned off for a screen that is about to be replaced.
 */
public class BaseActivity extends BaseStackActivity {
    private static BaseActivity mainActivity;
    private boolean appStateTrackingEnabled = true;

    /** The screen in front, or null while none is. */
    public static synchronized BaseActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appStateTrackingEnabled) {
            synchronized (BaseActivity.class) {
                mainActivity = this;
            }
        }
    }

    @Override
    protected void onDestroy() {
        removeMainActivity();
        super.onDestroy();
    }

    /** This screen stops being the main activity. */
    public void removeMainActivity() {
        synchronized (BaseActivity.class) {
            if (mainActivity == this) {
                mainActivity = null;
            }
        }
    }

    public void setAppStateTrackingEnabled(boolean enabled) {
        this.appStateTrackingEnabled = enabled;
    }

    public boolean isAppStateTrackingEnabled() {
        return appStateTrackingEnabled;
    }
}
