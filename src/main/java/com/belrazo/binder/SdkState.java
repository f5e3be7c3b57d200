/*
 * Keeps a process-wide enabled flag set through setEnabled; the private constructor prevents
 * instances.
 */
package com.belrazo.binder;

public class SdkState {

    private static final String TAG = SdkState.class.getSimpleName();

    public static class Holder {
    }

    private static boolean enabled;

    private static Holder holder = new Holder();

    private SdkState() {
    }

    public static void init() {
    }

    public static void setEnabled(boolean enableState) {
        enabled = enableState;
    }
}
