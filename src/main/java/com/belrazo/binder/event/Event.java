/*
 * Carries an integer code plus an optional Bundle, data object and extra object, posted on the
 * shared event bus by the fragments. The code is fixed at construction; the other slots are set
 * afterwards through setters or the public extra fields.
 */
package com.belrazo.binder.event;

import android.os.Bundle;

public class Event {
    /**
     * A single prebuilt event with code 116; INSTANCE is the same object under a second name, so
     * mutating one changes both.
     */
    public static final Event instance = new Event(116);
    public static final Event INSTANCE = instance;

    private int code;
    private Bundle bundle;
    private Object data;
    private Object extra;
    public Object extra1;
    public Object extra2;
    public Object extra3;

    public Event(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    public Bundle getBundle() {
        return this.bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public Object getData() {
        return this.data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    /**
     * Alias readers: getType returns the code like getCode, getExtras returns the bundle, and
     * getPayload returns the extra slot, not the data slot.
     */
    public int getType() {
        return this.code;
    }

    public Bundle getExtras() {
        return this.bundle;
    }

    public Object getPayload() {
        return this.extra;
    }
}
