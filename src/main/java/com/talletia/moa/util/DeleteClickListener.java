/*
 * Handles the message dialog's bottom button. It always closes the dialog; with a listener it also
 * stops voice playback, and it forwards the click only while the button shows the delete label. A
 * button labelled close therefore just dismisses.
 */
package com.talletia.moa.util;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.talletia.moa.R;

class DeleteClickListener implements OnClickListener {
  final VoiceDialogHelper owner;
  final Dialog dialog;
  final OnClickListener listener;
  final Button button;

  DeleteClickListener(VoiceDialogHelper owner, Dialog dialog, OnClickListener listener, Button button) {
    this.owner = owner;
    this.dialog = dialog;
    this.listener = listener;
    this.button = button;
  }

  @Override
  public void onClick(View view) {
    this.dialog.dismiss();
    if(this.listener != null) {
      this.owner.stopPlayback();
      if(this.button.getText().toString().equals(this.owner.context.getResources().getString(R.string.dialog_delete))) {
        this.listener.onClick(view);
      }
    }

  }
}
