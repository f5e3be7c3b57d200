package com.belrazo.binder;

/**
 * A singleton wrapper for shared resources.
 */
public final class SharedInstances {
    /**
     * Created eagerly when the class loads, so every caller shares this one instance.
     */
    private static final com.d.a.b_2 sharedInstance = new com.d.a.b_2();

    public static com.d.a.b_2 getSharedInstance(){
        return sharedInstance;
    }
}
