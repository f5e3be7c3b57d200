/*
 * Connection state of the session's user: none, offline or online. isUserActive counts anything
 * but NONE as active.
 */
package com.belrazo.binder;

public enum UserState {
    USER_STATE_NONE,
    USER_STATE_OFFLINE,
    USER_STATE_ONLINE
}
