package com.belrazo.binder.resource;

import com.belrazo.binder.connection.NamedReactorEvent;
import com.belrazo.media.Messages.ClientResponse;
import com.belrazo.media.Messages.OfflineRequest;

/**
 * Gives a transfer's listener, on the reactor thread, the server's answer to an upload.
 */
class HttpResponseEvent extends NamedReactorEvent {
    final ResourceManager manager;
    final TransferItem item;
    final Object tag;
    final String url;
    final String path;
    final OfflineRequest request;
    final ClientResponse response;

    HttpResponseEvent(ResourceManager manager, String name, TransferItem item, Object tag, String url, String path,
            OfflineRequest request, ClientResponse response) {
        super(name);
        this.manager = manager;
        this.item = item;
        this.tag = tag;
        this.url = url;
        this.path = path;
        this.request = request;
        this.response = response;
    }

    @Override
    public void run() {
        item.getListener().onDataChanged(tag, url, path, request, response);
    }
}
