/*
 * Runs submitted Runnables one at a time, in the order they were added, on one background thread.
 * The shared instance starts its worker thread as soon as the class loads. enqueue and the worker
 * share the task list, which they use as both lock and signal.
 */
package com.talletia.moa.util;

import java.util.LinkedList;

public class TaskQueue {
	private static TaskQueue instance = new TaskQueue();

	private final LinkedList<Runnable> tasks;

	private final TaskWorker worker;

	private boolean stopped;

	public static TaskQueue getInstance() {
		return instance;
	}

	public TaskQueue() {
		tasks = new LinkedList<Runnable>();
		worker = new TaskWorker();

		worker.start();
	}

	public void enqueue(Runnable task) {
		synchronized (tasks) {
			tasks.addLast(task);
			// Wakes the worker if it is waiting on an empty list.
			tasks.notify();
		}
	}

	private class TaskWorker extends Thread {
		@Override
		public void run() {
			while (true) {
				Runnable task = null;
				synchronized (tasks) {
					// stop is only noticed here, at the start of each pass, so a task already
					// taken out of the list still runs.
					if (stopped) {
						return;
					}

					while (tasks.isEmpty()) {
						try {
							tasks.wait();
						} catch (InterruptedException e) {
							// Ignore
						}
					}
					try {
						// Sleeps 200 ms while still holding the lock, so each task starts at least
						// 200 ms after the last, and enqueue calls wait during the pause.
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					task = tasks.removeFirst();
				}

				try {
					// A RuntimeException from a task is swallowed so the worker goes on to the
					// next one. Errors still end the thread.
					task.run();
				} catch (RuntimeException e) {
				}
			}
		}
	}

	/**
	 * Stops the thread
	 */
	public void stop() {
		stopped = true;
	}
}
