/*
 * Receives countdown values in msg.what and sets the bar's progress to that value divided by 100
 * with integer division, so 2550 becomes 25.
 */
package com.talletia.moa.view;

import android.os.Handler;
import android.os.Message;

class ProgressHandler extends Handler {

    final MyProgressBar holder;

    ProgressHandler( MyProgressBar myProgressBar ) {
        this.holder = myProgressBar;
    }

    @Override
    public void handleMessage( Message msg ) {
        holder.setProgress( msg.what / 100 );
    }

}
