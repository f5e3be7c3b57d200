/*
 * Contract each cloud storage backend fulfils: list a folder as entries, download a file or
 * thumbnail to a local path, and state whether its work runs synchronously or asynchronously.
 */
package com.belrazo.binder.cloud.storage;

import java.util.ArrayList;

public interface StorageProvider {
    public enum SyncMode {
        Synchronous, Asynchronous
    };

    public SyncMode getMode();
    public ArrayList<StorageEntry> listEntries(String path, Object sourceConfig) throws ListException;

    public void downloadFile(StorageEntry entry, String targetPath, ProgressCallback callback) throws StorageException;

    public void downloadThumbnail(StorageEntry entry, String targetPath) throws DownloadException;
    public SyncMode getDownloadMode();

    public void release();
    public void reset();
}
