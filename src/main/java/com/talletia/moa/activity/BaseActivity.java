/*
 * Base for the app's activities. It keeps the application and the context, can set up an image
 * fetcher with a cache, and ties the lifecycle to analytics and the app lock. On resume, the exit
 * flag finishes every activity except login, registration and password recovery. Otherwise,
 * activities other than login and lock stop the lock timer and check its timeout while the app is
 * in the foreground. On stop, those same activities run LockTimerCallback in a background task. On
 * pause, the keyboard is hidden and image work is paused.
 */
package com.talletia.moa.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.talletia.moa.MOAApp;
import com.talletia.moa.network.image.ImageCache;
import com.talletia.moa.network.image.ImageFetcher;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.task.LockTimer;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.KeyboardHelper;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity {

    protected ImageFetcher mImageFetcher;
    protected MOAApp app;
    public Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        app = (MOAApp) this.getApplication();
    }

    /**
     * Subclasses call this after super.onCreate. Without it, mImageFetcher stays null and the
     * resume and pause hooks skip it. The disk cache is rooted at BaseUtil.imgDir.
     */
    protected void setImageFecher(int width, int height) {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, BaseUtil.imgDir);
        cacheParams.setMemCachePercent(0.25f); // Set memory cache to 25%
        mImageFetcher = new ImageFetcher(this, width, height);
        mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        if (mImageFetcher != null) {
            mImageFetcher.setPauseWork(false);
        }
        if (app.isExit() && !(this instanceof LoginActivity) && !(this instanceof RigesterActivity) && !(this instanceof PasswordbackActivity)) {
            finish();
        } else if (!(this instanceof LoginActivity) && !(this instanceof LockActivity)
                && !BaseUtil.isAppInBackground(this, "BaseActivity--OnResume")) {
            LockTimer lockTimer = LockTimer.getInstance(mContext);
            // Any pending lock is cleared and the timer stopped before checkLockTimeout runs.
            lockTimer.clearPending();
            lockTimer.stop("baseactivity>onResume");
            lockTimer.checkLockTimeout();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        checkInBackground();
    }

    private void checkInBackground() {
        if (!(this instanceof LoginActivity) && !(this instanceof LockActivity)) {
            BackgroundTask task = new BackgroundTask(this, new LockTimerCallback(this));
            task.execute(0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        new KeyboardHelper(this).hideKeyboard();
        com.umeng.analytics.MobclickAgent.onPause(this);
        if (mImageFetcher != null) {
            mImageFetcher.setExitTasksEarly(false);
            mImageFetcher.setPauseWork(true);
            // Work is paused and the cache closed on every pause, while onResume only unpauses
            // work.
            mImageFetcher.closeCache();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int msgRes) {
        Toast.makeText(this, msgRes, Toast.LENGTH_SHORT).show();
    }

    public void dismissDialog() {
        try {
            // dismissDialog throws when dialog 0 was never shown, so the exception is caught and
            // printed.
            this.dismissDialog(0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void setContentView(View layout) {
        super.setContentView(layout);
    }

    protected void startLockTimer() {
        // The timer is reset before it starts, and the start is recorded after it.
        LockTimer lockTimer = LockTimer.getInstance(this);
        lockTimer.resetTimer("baseActivity 208");
        lockTimer.start();
        lockTimer.recordLockStart();
    }

    protected void stopLockTimer() {
        LockTimer.getInstance(this).stop("baseactivity>stopLockTimer");
    }

}
