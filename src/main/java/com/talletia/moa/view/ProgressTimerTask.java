/*
 * Timer step for a progress countdown: while the bar's progress is positive it posts the value to
 * the bar's handler and lowers it by 100. At zero or below it calls the finish callback, if set,
 * and cancels the task stored on the bar.
 */
package com.talletia.moa.view;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final MyProgressBar             holder;
    final MyProgressBar.OnFinishListener callback;

    ProgressTimerTask( MyProgressBar myProgressBar , MyProgressBar.OnFinishListener callback ) {
        this.holder = myProgressBar;
        this.callback = callback;
    }

    @Override
    public void run() {
        if( holder.progress > 0 ) {
            holder.handler.sendEmptyMessage( holder.progress );
            holder.progress -= 100;
        } else {
            if( callback != null ) {
                callback.onFinish();
            }

            holder.timerTask.cancel();
        }
    }

}
