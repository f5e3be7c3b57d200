/*
 * Turns delayed message 1 from PlayIndicatorView into a refreshIndicator call on its owner, which
 * drives the blink loop.
 */
package com.belrazo.binder.canvas;

import android.os.Handler;
import android.os.Message;

class PlayIndicatorHandler extends Handler {
    final PlayIndicatorView owner;

    PlayIndicatorHandler(PlayIndicatorView view) {
        this.owner = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 1:
                this.owner.refreshIndicator();
            default:
        }
    }
}
