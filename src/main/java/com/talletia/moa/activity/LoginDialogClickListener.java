/*
 * Click listener for the login confirm dialog's buttons. Only the OK button does anything: it
 * dismisses the dialog when the dialog exists and is showing. Clicks from any other view id are
 * ignored.
 */
package com.talletia.moa.activity;

import android.view.View;

import com.talletia.moa.R;
import com.talletia.moa.view.ConfirmDialog;

class LoginDialogClickListener implements View.OnClickListener {

    final LoginActivity activity;

    final ConfirmDialog dialog;

    /**
     * @param activity  当前moa登陆界面
     * @param dialog    ConfirmDialog实例
     */
    LoginDialogClickListener(LoginActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_dlg_ok:
            // The null and isShowing checks make the tap do nothing when there is no dialog or it
            // is already closed.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
            break;
        default:
            break;
        }
    }
}
