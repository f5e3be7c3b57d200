/*
 * Runnable that calls reloadBinders on the given SelectBinderFragment2, so the reload can be
 * passed to anything that accepts a Runnable.
 */
package com.belrazo.binder.member;

class ReloadRunnable implements Runnable {
    final SelectBinderFragment2 fragment;

    ReloadRunnable(SelectBinderFragment2 selectBinderFragment2) {
        super();
        this.fragment = selectBinderFragment2;
    }

    @Override
    public void run() {
        this.fragment.reloadBinders();
    }
}
