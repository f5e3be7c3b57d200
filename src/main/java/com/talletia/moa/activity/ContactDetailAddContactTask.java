/*
 * Sends a contact request from the signed-in user to the contact detail page's contactJid. It
 * first asks the service whether the peer's partner company requires approval, shows a
 * confirmation tip when it does, and passes the same flag to addContacts. Any exception shows the
 * add-friend failure toast and closes the activity's progress dialog.
 */
package com.talletia.moa.activity;

import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MOAServiceImpl;

class ContactDetailAddContactTask implements Runnable {
    final ContactDetailActivity activity;
    ContactDetailAddContactTask(ContactDetailActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        try {
            boolean isneedAuth = false;
            String myJid = UserInfo.getInstance().getUserjid();
            // contactJid is read from the activity when run executes, not captured when the task
            // is built.
            String peerJid = activity.contactJid;
            isneedAuth = MOAServiceImpl.getInstance().checkUserOfPartnerCmpRequireApprove(myJid, peerJid);
            Log.i(ContactDetailActivity.TAG, "addcontact isneedAuth= " + isneedAuth);
            if (isneedAuth) {
                MOAApp.getMOAContext().showToast(R.string.message_need_confirm_tips);
            }
            MOAConnection.getInstance().addContacts(activity.contactJid, isneedAuth);
        } catch (Exception e) {
            e.printStackTrace();
            MOAApp.getMOAContext().showToast(R.string.toast_add_friend_failure);
            // The progress dialog is dismissed only on this failure path; a successful request
            // leaves it as it was.
            if (null != activity.progressDialog) {
                if (activity.progressDialog.isShowing()) {
                    activity.progressDialog.dismiss();
                }
            }
        }
    }
}
