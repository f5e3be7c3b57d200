/*
 * Toggles voice playback when the voice bubble is tapped. A message that is not playing starts,
 * with the spinner shown, and a playing one stops.
 */
package com.talletia.moa.util;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.talletia.bms.model.Message;
import com.talletia.moa.R;

class VoiceClickListener implements OnClickListener {
  final VoiceDialogHelper owner;
  final Message message;
  final boolean isLeft;
  final Button button;

  VoiceClickListener(VoiceDialogHelper owner, Message message, boolean isLeft, Button button) {
    this.owner = owner;
    this.message = message;
    this.isLeft = isLeft;
    this.button = button;
  }

  @Override
  public void onClick(View view) {
    if(!this.message.isIsplay()) {
      // Own-side messages (status 0) get the delete label, which lets DeleteClickListener pass the
      // next button click to its listener, and their click time is recorded.
      if(!this.isLeft) {
        this.button.setText(this.owner.context.getResources().getString(R.string.dialog_delete));
        ChatDatabaseHelper.getInstance(this.owner.context).updateClickTime(this.message.getId(), System.currentTimeMillis());
      }

      this.owner.showProgress();
      this.owner.playMessage(this.message);
    } else {
      this.owner.stopPlayback();
    }

  }
}
