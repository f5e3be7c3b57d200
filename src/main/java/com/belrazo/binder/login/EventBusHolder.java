/*
 * Holds one process-wide Otto bus, built in the static initializer, and the SdkEvent type posted
 * on it: an integer code plus an untyped data payload that subscribers cast according to the code.
 */
package com.belrazo.binder.login;

public class EventBusHolder {
    private final static com.squareup.otto.Bus bus;

    public static com.squareup.otto.Bus getBus() {
        return bus;
    }

    private static class BaseEvent {
        private int code;

        public int getCode() {
            return code;
        }

        protected BaseEvent(int code) {
            this.code = code;
        }
    }

    public static class SdkEvent extends BaseEvent {
        public Object data;

        public SdkEvent(int code) {
            super(code);
        }
    }

    static {
        bus = new com.squareup.otto.Bus();
    }
}
