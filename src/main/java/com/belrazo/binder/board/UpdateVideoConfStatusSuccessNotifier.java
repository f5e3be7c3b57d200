/*
 * Runnable that reports a successful video conference status update to the forwarder's listener,
 * if one is set when it runs.
 */
package com.belrazo.binder.board;

class UpdateVideoConfStatusSuccessNotifier implements Runnable {
    final SessionEventForwarder owner;

    UpdateVideoConfStatusSuccessNotifier(SessionEventForwarder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.listener != null) {
            owner.listener.onUpdateVideoConfStatusSuccess();
        }

    }
}
