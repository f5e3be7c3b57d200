/*
 * Turns a choice from the invite dialog into an outgoing invitation: the selected option's title
 * resource decides whether the meet's invite text goes out by email or by SMS.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.MailUtil;
import com.belrazo.binder.util.SmsSender;

class InviteDialogListener2 implements MXAlertDialog.ItemCallback {
    final ParticipantListFragment fragment;
    final String inviteText;

    InviteDialogListener2(ParticipantListFragment fragment, String inviteText) {
        this.fragment = fragment;
        this.inviteText = inviteText;
    }

    @Override
    public void onItemSelected(int titleResId) {
        if (titleResId == R.string.Invite_via_Email) {
            // The invite text fills both format arguments of the string resource, and the result
            // is wrapped in a minimal HTML body.
            String message = String.format("<html><body>%1$s</body></html>",
                    ApplicationDelegate.getFormattedString(R.string.I_d_like_to_invite_you_to_a_Meet_Click_the_link_to_join_,
                            inviteText, inviteText));
            String subject = ApplicationDelegate.getString(R.string.Join_my_Meet);
            MailUtil.sendMail(ApplicationDelegate.getContext(), null, subject, message);

        } else if (titleResId == R.string.Invite_via_SMS) {
            // The SMS carries only the bare invite text, without the wording used in the email.
            SmsSender.send(ApplicationDelegate.getContext(), inviteText);
        }
    }

    @Override
    public void onDismiss() {
    }
}
