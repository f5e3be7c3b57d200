/*
 * Adapts a LoginListener so that each callback is wrapped in a small task object and handed to the
 * MainThreadPoster singleton instead of being called directly. Each method checks the listener
 * before posting, and each task checks it again when it runs, reading the relay's field at that
 * moment. A setListener call made between posting and running therefore redirects the pending
 * callback, or drops it if the listener was set to null. onAccessTokenFailed is the one method
 * that skips the check before posting.
 */
package com.belrazo.binder.board;

import com.belrazo.binder.MainThreadPoster;

// Re-posts every callback to the wrapped listener through MainThreadPoster.
public class ListenerRelay implements LoginListener {
    /**
     * The task classes read this field directly when they run instead of copying it; it may be
     * null.
     */
    LoginListener listener = null;

    public ListenerRelay(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRegisterSucceeded() {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new StartTask(this));
        }

    }

    @Override
    public void onRegisterFailed(int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ErrorTask(this, code, message));
        }

    }

    @Override
    public void onLoginSucceeded() {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new StopTask(this));
        }

    }

    @Override
    public void onLoginFailed2(int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ProgressTask(this, code, message));
        }

    }

    @Override
    public void onUpgradeRequired() {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new CancelTask(this));
        }

    }

    @Override
    public void onSsoOptionsLoaded(BoardUserProfile result) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new ResultTask(this, result));
        }

    }

    @Override
    public void onSsoOptionsFailed(int code, String message) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new AlertTask2(this, code, message));
        }

    }

    @Override
    public void onTokenRedirect(String oprId, String key, long length) {
        if(this.listener != null) {
            MainThreadPoster.getInstance().post(new FileTask(this, oprId, key, length));
        }

    }

    /**
     * This call is posted even when listener is null; FailureTask2 then does nothing.
     */
    @Override
    public void onAccessTokenFailed(int code, String message) {
        MainThreadPoster.getInstance().post(new FailureTask2(this, code, message));
    }

    /**
     * This also affects tasks that were already posted but have not yet run.
     */
    public void setListener(LoginListener listener) {
        this.listener = listener;
    }
}
