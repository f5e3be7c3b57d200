/*
 * Watches the ringing call's session for RingService. When a participant is added or the session
 * stops, it tells RingController to stop ringing for the binder it currently holds. Error, removal
 * and start events are ignored.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.conversation.RingController;
import com.belrazo.binder.board.BinderStateListener;
import com.belrazo.binder.board.CallParticipant;

class RingCallListener implements BinderStateListener {
    final RingService service;

    RingCallListener(RingService service) {
        this.service = service;
    }

    @Override
    public void notifyError(int errorCode, String errorMessage) {

    }

    @Override
    public void addItem(CallParticipant item) {
        RingController.getInstance().stopRing(ApplicationDelegate.getContext(), RingController.getInstance().getBinder());
    }

    @Override
    public void removeItem(CallParticipant item) {

    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {
        RingController.getInstance().stopRing(ApplicationDelegate.getContext(), RingController.getInstance().getBinder());
    }
}
