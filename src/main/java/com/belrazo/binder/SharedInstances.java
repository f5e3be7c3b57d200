package com.belrazo.binder;

/**
 * A singleton wrapper for shared resources.
 */
public final class SharedInstances {
    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final com.squareup.otto.Bus sharedInstance = new com.squareup.otto.Bus();

    public static com.squareup.otto.Bus getSharedInstance(){
        return sharedInstance;
    }
}
