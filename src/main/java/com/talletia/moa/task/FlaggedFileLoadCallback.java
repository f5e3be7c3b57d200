package com.talletia.moa.task;

import com.talletia.moa.async.ResultTask;
import com.talletia.moa.task.FileLoader.FileLoadListener;
import com.talletia.moa.util.BaseUtil;

final class FlaggedFileLoadCallback implements ResultTask{
	final boolean force;
	final String path;
	final FileLoadListener listener;
	FlaggedFileLoadCallback(String filePath,boolean override,FileLoadListener loadListener){
		path = filePath;
		force = override;
		listener = loadListener;
	}
	public Object run(){
		// The force flag comes from the isLowLevel argument of FileLoader.loadFile.
		return BaseUtil.downloadImageToCache(path, force);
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
