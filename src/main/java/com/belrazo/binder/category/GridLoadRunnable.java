/*
 * Starts the fragment's binder load when the delayed post from BinderGridFragment.onCreate runs.
 */
package com.belrazo.binder.category;

class GridLoadRunnable implements Runnable {

    final BinderGridFragment fragment;

    GridLoadRunnable(BinderGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadBinders();
    }
}
