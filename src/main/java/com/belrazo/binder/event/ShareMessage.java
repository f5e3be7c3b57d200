/*
 * A Message2 subclass that forwards its action code and adds nothing else.
 */
package com.belrazo.binder.event;

public class ShareMessage extends Message2 {

    public ShareMessage(int action) {
        super(action);
    }
}
