package com.belrazo.binder.util.callback;

/**
 * Something that does periodic housekeeping when ticked.
 */
public interface Tickable {
    void tick();
}
