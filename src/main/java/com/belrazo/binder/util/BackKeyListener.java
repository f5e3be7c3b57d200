/*
 * Consumes the release of the back key on a dialog, so a back-key release that is not canceled
 * does not reach the dialog's own key handling.
 */
package com.belrazo.binder.util;

import android.content.DialogInterface;
import android.view.KeyEvent;

class BackKeyListener implements DialogInterface.OnKeyListener {
        final MXAlertDialog.AlertDialogFragment listener;

        BackKeyListener(MXAlertDialog.AlertDialogFragment listener) {
            this.listener = listener;
        }

        @Override
        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            // Returns true only for an uncanceled ACTION_UP of the back key; the press and
            // canceled releases return false and pass on to the dialog.
            return ((keyCode == KeyEvent.KEYCODE_BACK) &&
                    (event.getAction() == KeyEvent.ACTION_UP) &&
                    !event.isCanceled());

        }
    }
