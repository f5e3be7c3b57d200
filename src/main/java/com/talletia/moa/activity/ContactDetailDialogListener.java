package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ToastUtils;

/**
 * Click handler for the dialog buttons. OK closes the dialog and, only when the network is up,
 * calls removeFriendByJid; otherwise it shows a toast and stops.
 */
class ContactDetailDialogListener implements View.OnClickListener {
    final ContactDetailActivity activity;

    ContactDetailDialogListener(ContactDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_dlg_ok:
            // The dialog is dismissed before the network check, so it closes even when nothing is
            // sent.
            activity.removeFriendDialog.dismiss();
            if (!BaseUtil.isNetworkAvailable(activity.mContext)) {
                ToastUtils.showToastRes(activity.mContext, R.string.str_connect_bad);
                return;
            }
            activity.removeFriendByJid(activity.contactJid);
            break;
        case R.id.btn_dlg_cancel:
            activity.removeFriendDialog.dismiss();
            break;
        default:
            break;
        }
    }
}
