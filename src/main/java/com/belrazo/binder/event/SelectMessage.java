/*
 * A Message2 subclass carrying only the action code given at construction.
 */
package com.belrazo.binder.event;

public class SelectMessage extends Message2 {

    public SelectMessage(int action) {
        super(action);
    }
}
