/*
 * Gives each new pool thread a numbered name: AsyncTask #1, then #2, and so on.
 */
package com.talletia.moa.network.image;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class AsyncTaskThreadFactory implements ThreadFactory {
    /**
     * Atomic so that concurrent newThread calls never get the same number.
     */
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "AsyncTask #" + threadNumber.getAndIncrement());
    }
}
