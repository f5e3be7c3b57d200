package com.belrazo.binder;

import com.belrazo.binder.resource.BinderListener;
import com.belrazo.binder.util.TagLogger;
import com.belrazo.media.Messages.OfflineRequest;

import java.io.File;

/**
 * Thin facade that forwards every call to the session's network handler, so results and error
 * codes are whatever that handler returns.
 */
public class BinderApiWrapper {

    private final static TagLogger logger = TagLogger.forClass(BinderApiWrapper.class);
    private BinderSession client = null;

    public BinderApiWrapper(BinderSession session) {
        client = session;
    }

    /** The local path of a cached resource, or null when it is not cached. */
    public String getCachedPath(String hash) {
        return client.getNetworkHandler().getCachedPath(hash);
    }

    /**
     * Fetches a resource into the cache: the local path when it is there already, else null and the
     * listener hears when it arrives.
     */
    public String download(String hash, String url, BinderListener listener, Object context) {
        return client.getNetworkHandler().fetchResource(hash, url, listener, context);
    }

    /** Queues a file upload to url; cache keeps the uploaded file in the resource cache. */
    public int upload(String url, String filePath, boolean cache, boolean initialize,
            BinderListener listener, Object context) {
        return client.getNetworkHandler().queueUpload(filePath, url, cache, initialize, listener, context);
    }

    public int uploadCrashReport(String filePath) {
        // The upload target is "/crashreport/" plus the file's base name, e.g. "/tmp/a/log1.txt"
        // goes to "/crashreport/log1.txt"; the directory part is dropped.
        String idPart = "/crashreport/";
        String fileName = new File(filePath).getName();
        // No listener or context is passed, so the caller learns only the returned code.
        return client.getNetworkHandler().uploadFile(filePath, idPart + fileName, null, null);
    }

    public int uploadPage(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadPageResources(request, listener, context);
    }

    public int uploadPageComment(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadCommentResource(request, listener, context);
    }

    public int uploadPageElement(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadElementResources(request, listener, context);
    }

    public int uploadProfilePictures(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadUserPictures(request, listener, context);
    }

    /** A board comment with its file. */
    public int uploadComment(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadBoardCommentResource(request, listener, context);
    }

    public int uploadResource(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().uploadBoardResource(request, listener, context);
    }

    /** Drops the listener's queued downloads. */
    public void removeListener(BinderListener listener) {
        client.getNetworkHandler().cancelForListener(listener);
    }

}
