/*
 * A Message2 whose constructors store an optional item in the inherited payload slot; the
 * one-argument form passes null.
 */
package com.belrazo.binder.event;

public class DataMessage extends Message2 {
    public Object payload;

    public DataMessage(int action) {
        this(action, null);
    }

    public DataMessage(int action, Object item) {
        super(action);
        this.setPayload(item);
    }

}
