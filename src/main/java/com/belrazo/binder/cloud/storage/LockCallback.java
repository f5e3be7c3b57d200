package com.belrazo.binder.cloud.storage;

/**
 * A storage source that a passcode can lock: whether it is locked now, and asking for the passcode
 * again.
 */
public interface LockCallback {
    boolean isLocked();

    void onRetry();
}
