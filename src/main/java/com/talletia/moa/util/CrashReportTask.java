/*
 * Runnable that builds, uploads or saves the crash report off the crashing thread, discarding the
 * returned file name.
 */
package com.talletia.moa.util;

class CrashReportTask implements Runnable {
  final CrashHandler owner;
  final Throwable throwable;

  CrashReportTask(CrashHandler owner, Throwable throwable) {
    this.owner = owner;
    this.throwable = throwable;
  }

  @Override
  public void run() {
    this.owner.buildCrashReport(this.throwable);
  }
}
