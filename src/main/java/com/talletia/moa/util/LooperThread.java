/*
 * Thread that prepares a Looper and then stays in its message loop.
 */
package com.talletia.moa.util;

import android.os.Looper;

class LooperThread extends Thread {
  final CrashHandler owner;

  LooperThread(CrashHandler owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    Looper.prepare();
    Looper.loop();
  }
}
