package com.belrazo.binder.resource;

/**
 * Kind of a queued transfer.
 */
enum MarkupHelper {
    RESOURCE_DOWNLOAD,
    RESOURCE_UPLOAD,
    RESOURCE_UPLOAD_MULTIPART,
    RESOURCE_UPLOAD_IMMEDIATELY
}
