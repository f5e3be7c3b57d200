package com.talletia.moa.network.image;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The image cache's own background task: the work runs on a pool thread (through
 * WorkerCallable and TaskFuture), the result comes back on the main thread. Tasks run one
 * after another (TaskQueue) unless started on another executor.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(1, 4, 1,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128), new AsyncTaskThreadFactory());

    public static final Executor SERIAL_EXECUTOR = new TaskQueue();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final WorkerCallable worker;
    private final TaskFuture future;
    private volatile boolean started;
    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final AtomicBoolean cancelled = new AtomicBoolean();

    public AsyncTask() {
        worker = new WorkerCallable(this);
        future = new TaskFuture(this, worker);
    }

    /** The work, on a pool thread. */
    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    @SuppressWarnings("unchecked")
    Result runInBackground(Object params) {
        return doInBackground((Params[]) params);
    }

    public final AsyncTask<Params, Progress, Result> execute(Params... params) {
        return executeOnExecutor(SERIAL_EXECUTOR, params);
    }

    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (started) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        started = true;
        onPreExecute();
        worker.params = params;
        exec.execute(future);
        return this;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    void postResultIfNotInvoked(Object result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    @SuppressWarnings("unchecked")
    Object postResult(final Object result) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (isCancelled()) {
                    onCancelled((Result) result);
                } else {
                    onPostExecute((Result) result);
                }
            }
        });
        return result;
    }

    /** A callable that is handed its task's parameters before it runs. */
    abstract static class ParamsCallable implements Callable<Object> {
        Object params;
    }

    /** Runs the queued commands one at a time on the pool. */
    static class TaskQueue implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
        private Runnable active;

        @Override
        public synchronized void execute(final Runnable r) {
            tasks.offer(new FutureRunnable(this, r));
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                THREAD_POOL_EXECUTOR.execute(active);
            }
        }
    }
}
