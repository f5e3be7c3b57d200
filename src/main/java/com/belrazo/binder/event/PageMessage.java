/*
 * A Message2 subclass that only forwards its action code to the base.
 */
package com.belrazo.binder.event;

public class PageMessage extends Message2 {

    public PageMessage(int action) {
        super(action);
    }
}
