package com.belrazo.binder.cloud.storage;

/**
 * A thumbnail or file could not be downloaded from a storage source.
 */
public class DownloadException extends StorageException {
    public DownloadException(String detailMessage) {
        super(detailMessage);
    }
}
