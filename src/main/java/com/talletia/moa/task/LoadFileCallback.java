package com.talletia.moa.task;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.task.FileLoader.FileLoadListener;
import com.talletia.moa.util.BaseUtil;

final class LoadFileCallback implements ResultTask {
	final String path;
	final FileLoadListener listener;
	LoadFileCallback(String filePath,FileLoadListener loadListener){
		path = filePath;
		listener = loadListener;
	}
	public Object run(){
		// Downloads with force set to false; the result's toString is what reaches the listener.
		return BaseUtil.downloadImageToCache(path, false);
	}
	
	/**
	 * Passes the downloaded result to the listener.
	 */
	@Override
	public void loadedCallback(Object res) {
		// only call while image isn't exists.
			
		if (listener!=null) {
			// Throws if the download returned null, since toString is called without a check.
			listener.onFileLoaded(res.toString());
		}
	}
}
