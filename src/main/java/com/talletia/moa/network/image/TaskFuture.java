/*
 * Wraps a task's worker callable in a FutureTask and, once it completes, hands its result back to
 * the owning task unless the worker already posted it.
 */
package com.talletia.moa.network.image;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {

    final AsyncTask task;

    TaskFuture(AsyncTask task, Callable callable) {
        super(callable);

        this.task = task;
    }

    @Override
    protected void done() {
        try {
            // get() cannot block here because done() runs only after the computation has finished.
            this.task.postResultIfNotInvoked(super.get());
        } catch (InterruptedException e) {
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (CancellationException e) {
            // A cancelled task still gets a null result through the same path, so its completion
            // handling runs.
            this.task.postResultIfNotInvoked(null);
        }
    }
}
