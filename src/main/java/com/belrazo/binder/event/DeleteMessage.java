/*
 * A Message2 subclass whose constructor only passes the action code to the base class.
 */
package com.belrazo.binder.event;

public class DeleteMessage extends Message2 {

    public DeleteMessage(int action) {
        super(action);
    }
}
