package com.belrazo.binder.resource;

import com.belrazo.binder.connection.NamedReactorEvent;

/**
 * Tells a transfer's listener, on the reactor thread, that the transfer failed.
 */
class HttpErrorEvent extends NamedReactorEvent {
    final ResourceManager manager;
    final TransferItem item;
    final Object tag;
    final String url;

    HttpErrorEvent(ResourceManager manager, String name, TransferItem item, Object tag, String url) {
        super(name);
        this.manager = manager;
        this.item = item;
        this.tag = tag;
        this.url = url;
    }

    @Override
    public void run() {
        item.getListener().onDone(tag, url);
    }
}
