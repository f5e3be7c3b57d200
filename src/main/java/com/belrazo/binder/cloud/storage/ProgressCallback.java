/*
 * Receives byte counts while a file downloads, as done out of total.
 */
package com.belrazo.binder.cloud.storage;

public interface ProgressCallback {
    public void onProgress(long done, long total);
}
