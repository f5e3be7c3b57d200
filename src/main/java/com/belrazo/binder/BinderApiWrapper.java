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

    public String getUserInfo(String userId) {
        return client.getNetworkHandler().getUserInfo(userId);
    }

    public String getContent(String url, String savePath, BinderListener listener, Object context) {
        return client.getNetworkHandler().getContent(url, savePath, listener, context);
    }

    // the network handler takes the two paths in reverse order
    public int uploadContent(String filePath, String url, boolean isTemporay, boolean isSrcFile,
            BinderListener listener, Object context) {
        // Callers pass the file path first and the URL second; the arguments are swapped here to
        // match the handler's order, so keep the two in step if either signature changes.
        return client.getNetworkHandler().uploadContent(url, filePath, isTemporay, isSrcFile, listener, context);
    }

    public int sendContent(String filePath, String url, BinderListener listener, Object context) {
        return client.getNetworkHandler().sendContent(url, filePath, listener, context);
    }

    public int uploadCrashReport(String filePath) {
        // The upload target is "/crashreport/" plus the file's base name, e.g. "/tmp/a/log1.txt"
        // goes to "/crashreport/log1.txt"; the directory part is dropped.
        String idPart = "/crashreport/";
        String fileName = new File(filePath).getName();
        // No listener or context is passed, so the caller learns only the returned code.
        return client.getNetworkHandler().uploadFile(filePath, idPart + fileName, null, null);
    }

    public int submitRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().submitRequest(request, listener, context);
    }

    public int sendRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().sendRequest(request, listener, context);
    }

    public int cancelRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().cancelRequest(request, listener, context);
    }

    public int resendRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().resendRequest(request, listener, context);
    }

    public int queueRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().queueRequest(request, listener, context);
    }

    public int flushRequest(OfflineRequest request, BinderListener listener, Object context) {
        return client.getNetworkHandler().flushRequest(request, listener, context);
    }

    public void setListener(BinderListener listener) {
        client.getNetworkHandler().setListener(listener);
    }

}
