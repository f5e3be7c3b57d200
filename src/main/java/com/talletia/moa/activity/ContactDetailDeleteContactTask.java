/*
 * Removes the given JID from the contacts through the shared connection, passing false as the
 * second argument; exceptions are not caught here.
 */
package com.talletia.moa.activity;

import com.talletia.moa.service.MOAConnection;

class ContactDetailDeleteContactTask implements Runnable {
    final ContactDetailActivity activity;

    final String jid;
    ContactDetailDeleteContactTask(ContactDetailActivity activity, String jid) {
        this.activity = activity;
        this.jid = jid;
    }
    @Override
    public void run() {
        MOAConnection.getInstance().deleteContact(jid, false);
    }
}
