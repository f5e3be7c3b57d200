package com.talletia.moa.task;

import android.content.Context;
import android.os.AsyncTask;

import com.talletia.moa.async.ResultTask;

/**
 * Wrapper class for executing task in background.
 *
 */
public class BackgroundTask extends AsyncTask<Integer, Integer, Object> {
	public Context context;
	public ResultTask callback;

	public BackgroundTask(Context context,ResultTask resultCallback) {
		this.context = context;
		callback = resultCallback;
	}
	
	@Override
	protected Object doInBackground(Integer... params) {
		return runInBackground(params);
	}
	/**
	 * Runs off the UI thread; a null callback gives a null result.
	 */
	protected Object runInBackground(Integer... params) {
		//Run the task, return the result.
		if(callback!=null){
			return callback.run();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		//Notify the result.
		if(callback!=null){
			callback.loadedCallback(result);
		}
	}
}
