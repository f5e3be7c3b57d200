/*
 * A Message2 subclass that adds no fields or behaviour of its own.
 */
package com.belrazo.binder.event;

public class CloseMessage extends Message2 {
}
