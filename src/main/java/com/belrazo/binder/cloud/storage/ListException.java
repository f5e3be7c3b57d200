package com.belrazo.binder.cloud.storage;

/**
 * A folder of a storage source could not be listed.
 */
public class ListException extends StorageException {
    public ListException(String detailMessage) {
        super(detailMessage);
    }
}
