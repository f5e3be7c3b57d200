package com.talletia.moa.task;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.task.FileLoader.FileLoadListener;
import com.talletia.moa.util.BaseUtil;

final class FlaggedFileLoadCallback implements ResultTask{
	final boolean isFullUrl;
	final String path;
	final FileLoadListener listener;
	FlaggedFileLoadCallback(String filePath,boolean fullUrl,FileLoadListener loadListener){
		path = filePath;
		isFullUrl = fullUrl;
		listener = loadListener;
	}
	public Object run(){
		// isFullUrl comes from the argument of that name of FileLoader.loadFile.
		return BaseUtil.downloadImageToCache(path, isFullUrl);
	}
	
	/**
	 * Passes the downloaded result to the listener.
	 */
	@Override
	public void loadedCallback(Object res) {
		// only call while image isn't exists.
			
		if (listener!=null) {
			// Throws on a null download result, as toString is called unchecked.
			listener.onFileLoaded(res.toString());
		}
	}
}
