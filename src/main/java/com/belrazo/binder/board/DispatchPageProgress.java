/*
 * Task holding a PageIdHolder and a float progress fixed when it is built; when run, it passes
 * both to onProgress on the wrapper's current listener, or drops them if that listener is null.
 */
package com.belrazo.binder.board;

class DispatchPageProgress implements Runnable {
    final MainThreadBinderListener outer;
    final  PageIdHolder  page;
    final  float  progress;

    DispatchPageProgress(MainThreadBinderListener outer, PageIdHolder page, float progress) {
        super();
        this.outer = outer;
        this.page = page;
        this.progress = progress;
    }

    public void run() {
        if(this.outer.listener!=null)
            this.outer.listener.onProgress(this.page, this.progress);
    }
}
