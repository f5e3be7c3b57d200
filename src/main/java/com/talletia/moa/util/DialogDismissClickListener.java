/*
 * Closes the dialog before calling the optional listener, so the listener runs with the dialog
 * already dismissed. A null listener just closes it.
 */
package com.talletia.moa.util;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

final class DialogDismissClickListener implements OnClickListener {
  final Dialog dialog;
  final OnClickListener listener;

  DialogDismissClickListener(Dialog dialog, OnClickListener listener) {
    this.dialog = dialog;
    this.listener = listener;
  }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
    if(this.listener != null) {
      this.listener.onClick(view);
    }

  }
}
