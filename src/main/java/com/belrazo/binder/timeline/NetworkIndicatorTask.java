/*
 * Runs fifteen seconds after the fragment shows the offline indicator and switches the network
 * flipper to its second child.
 */
package com.belrazo.binder.timeline;

class NetworkIndicatorTask implements Runnable {
    final TimelineFragment fragment;

    NetworkIndicatorTask(TimelineFragment fragment) {
        this.fragment = fragment;
    }

    public void run() {
        this.fragment.handler.removeMessages(0);
        this.fragment.networkFlipper.setDisplayedChild(1);
    }
}
