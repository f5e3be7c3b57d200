/*
 * Timer task for CountTimer that runs on the timer thread each second and reports the count
 * through the owner's handler.
 */
package com.talletia.moa.util;

import android.os.Message;

import java.util.TimerTask;

class CountTimerTask extends TimerTask {
  final CountTimer owner;

  CountTimerTask(CountTimer owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Message message = new Message();
    message.what = 11;
    // sends the count before it is incremented
    message.arg1 = this.owner.count++;
    // The count still advances when no handler is set.
    if(this.owner.handler != null) {
      this.owner.handler.sendMessage(message);
    }

  }
}
