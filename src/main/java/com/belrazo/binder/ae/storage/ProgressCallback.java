package com.belrazo.binder.ae.storage;

/**
 * Reports progress as bytes done out of a byte total.
 */
public interface ProgressCallback {
    public void onProgress(long done, long total);
}
