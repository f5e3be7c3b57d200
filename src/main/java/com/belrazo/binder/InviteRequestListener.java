/*
 * Turns an invite into event 166, posted through SharedInstances. The event carries the request
 * source under REQUEST_FROM and the email list as its extra.
 */
package com.belrazo.binder;

import android.os.Bundle;

import com.belrazo.binder.event.Event;

import java.util.List;

class InviteRequestListener implements InviteManager.InviteListener {

    InviteRequestListener(InviteManager inviteManager, String requestFrom) {
        this.requestFrom = requestFrom;
    }

    /**
     * Fixed at construction, so every invite from this listener carries the same source.
     */
    final private String requestFrom;

    @Override
    public void onInvite(List<String> emailList) {
        Event event = new Event(166);
        Bundle bundle = new Bundle();
        bundle.putString("REQUEST_FROM", requestFrom);
        event.setBundle(bundle);
        event.setExtra(emailList);
        SharedInstances.getSharedInstance().post(event);
    }
}
