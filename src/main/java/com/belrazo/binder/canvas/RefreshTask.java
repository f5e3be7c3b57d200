/*
 * Runnable that shows the owner page's svgView when run, if the page has one.
 */
package com.belrazo.binder.canvas;

class RefreshTask implements Runnable {
    final PageView owner;

    RefreshTask(PageView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.svgView != null) {
            owner.svgView.show();
        }
    }
}
