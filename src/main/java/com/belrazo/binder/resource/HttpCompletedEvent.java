package com.belrazo.binder.resource;

import com.belrazo.binder.connection.NamedReactorEvent;

/**
 * Tells a transfer's listener, on the reactor thread, that the file is at path.
 */
class HttpCompletedEvent extends NamedReactorEvent {
    final ResourceManager manager;
    final TransferItem item;
    final Object tag;
    final String url;
    final String path;

    HttpCompletedEvent(ResourceManager manager, String name, TransferItem item, Object tag, String url, String path) {
        super(name);
        this.manager = manager;
        this.item = item;
        this.tag = tag;
        this.url = url;
        this.path = path;
    }

    @Override
    public void run() {
        item.getListener().onRemoved(tag, url, path);
    }
}
