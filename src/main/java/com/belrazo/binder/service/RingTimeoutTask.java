/*
 * Runnable that ends an unanswered ring by calling its RingService's decline when the delayed post
 * fires.
 */
package com.belrazo.binder.service;

class RingTimeoutTask implements Runnable {
    final RingService service;

    RingTimeoutTask(RingService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.decline();
    }
}
