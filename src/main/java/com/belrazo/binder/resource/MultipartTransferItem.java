package com.belrazo.binder.resource;

import com.belrazo.media.Messages.OfflineRequest;

import java.util.Map;

/**
 * Upload of a request together with its files (path to resource hash) in one multipart post.
 */
class MultipartTransferItem extends TransferItem {
    private final OfflineRequest request;
    private final Map<String, String> files;

    MultipartTransferItem(String url, OfflineRequest request, Map<String, String> files, BinderListener listener,
            Object tag) {
        super(url, null, null, MarkupHelper.RESOURCE_UPLOAD_MULTIPART, listener, tag);
        this.request = request;
        this.files = files;
    }

    OfflineRequest getRequest() {
        return request;
    }

    Map<String, String> getFiles() {
        return files;
    }
}
