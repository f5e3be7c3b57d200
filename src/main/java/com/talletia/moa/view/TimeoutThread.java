/*
 * Waits 60 s, then sends itself to the WaitDialog's timeout handler so DismissHandler can check
 * whether it is still the latest timeout. An interrupt ends it without sending anything.
 */
package com.talletia.moa.view;

class TimeoutThread extends Thread{

    final WaitDialog dialog;

    TimeoutThread(WaitDialog dialog) {
        this.dialog = dialog;
    }

    public void run() {
        try {
            sleep(60 * 1000);
            dialog.timeoutHandler.obtainMessage(0, this).sendToTarget();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
