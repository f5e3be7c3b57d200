/*
 * A Message2 subclass whose sole constructor hands the action code upward.
 */
package com.belrazo.binder.event;

public class RefreshMessage extends Message2 {

    public RefreshMessage(int action) {
        super(action);
    }
}
