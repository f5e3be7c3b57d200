/*
 * Handles the choice made in the invite dialog. It sends the meet ID either as an HTML email or by
 * SMS, and dismissing the dialog does nothing.
 */
package com.belrazo.binder.livemeet;

import com.belrazo.binder.ApplicationDelegate;
import com.belrazo.binder.R;
import com.belrazo.binder.util.MXAlertDialog;
import com.belrazo.binder.util.MailUtil;
import com.belrazo.binder.util.SmsSender;

class InviteDialogListener implements MXAlertDialog.ItemCallback {
    final MeetControlFragment fragment;
    final String meetId;

    InviteDialogListener(MeetControlFragment meetControlFragment, String pMeetId) {
        super();
        this.fragment = meetControlFragment;
        this.meetId = pMeetId;
    }

    @Override
    public void onItemSelected(int itemId) {
        // Item IDs are the string resources that inviteAttendees offered, and any other ID is
        // ignored.
        if (itemId == R.string.Invite_via_Email) {
            // The meet ID fills both format arguments of the invitation text, which is then
            // wrapped in a minimal HTML body before it is handed to the mail helper.
            String messageTemplate = ApplicationDelegate.getFormattedString(
                    R.string.I_d_like_to_invite_you_to_a_Meet_Click_the_link_to_join_, meetId, meetId);
            String formattedText = String.format("<html><body>%1$s</body></html>", messageTemplate);
            MailUtil.sendMail(ApplicationDelegate.getContext(), null,
                    ApplicationDelegate.getString(R.string.Join_my_Meet), formattedText);
        } else if (itemId == R.string.Invite_via_SMS) {
            SmsSender.sendSms(ApplicationDelegate.getContext(), meetId);
        }
    }

    @Override
    public void onDismiss() {
    }
}
