/*
 * Checked exception a storage provider throws when a file download fails.
 */
package com.belrazo.binder.cloud.storage;

public class StorageException extends Exception {
    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }
}
