/*
 * Callbacks for start, stop, errors, and adding or removing CallParticipant items.
 */
package com.belrazo.binder.board;

public interface BinderStateListener {
    void start();

    void addItem(CallParticipant room);

    void notifyError(int type, String message);

    void stop();

    void removeItem(CallParticipant room);
}
