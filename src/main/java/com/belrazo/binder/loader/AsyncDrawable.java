/*
 * BitmapDrawable that can hold a weak reference to an AsyncTask producing a BitmapDrawable.
 * getTask returns null when no task is set or when the task has been garbage-collected.
 */
package com.belrazo.binder.loader;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
	private WeakReference<AsyncTask<Object, Void, BitmapDrawable>> task;
	
	public AsyncTask<Object, Void, BitmapDrawable> getTask() {
		return task == null ? null : task.get();
	}
}
