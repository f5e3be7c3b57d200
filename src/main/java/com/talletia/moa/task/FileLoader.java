package com.talletia.moa.task;

import android.content.Context;
import android.text.TextUtils;

import com.talletia.moa.util.BaseUtil;

import java.io.File;

/**
 * Utility class to download pictures , attachments, files for other module.
 */
public class FileLoader {

	/**
	 * Empty or null path does nothing and never calls the listener. The cache file is looked up
	 * with the path as given, appended to the recorder directory.
	 */
	public static void loadFile(final String path,final FileLoadListener loadListener,Context context){
		if (!TextUtils.isEmpty(path)) {
			String filePath = BaseUtil.recorderDir + path;
			File file = new File(filePath);
			if (file.exists()) {
				if (loadListener != null) {
					loadListener.onFileLoaded(filePath);
				}
			} else {
				BackgroundTask task = new BackgroundTask(context,new LoadFileCallback(path, loadListener));
				task.execute(0);
			}
		}
	}
	
	/**
	 * Only the last segment after "/" names the cache file, so different paths ending in the same
	 * name share one cached file.
	 */
	public static void loadFile(final String path, final boolean isFullUrl, final FileLoadListener loadListener,Context context){
		if(!TextUtils.isEmpty(path)){
			String name = path.substring(path.lastIndexOf("/")+1,path.length());
			String filePath = BaseUtil.recorderDir + name;

			File file = new File(filePath);
			if(file.exists()){
				if(loadListener!=null){
					loadListener.onFileLoaded(filePath);
				}
			}else{
				// isFullUrl is handed to the callback for the download.
				BackgroundTask task = new BackgroundTask(context,new FlaggedFileLoadCallback(path, isFullUrl, loadListener));
				task.execute(0);
			}
		}
	}
	
	/**
	 * A callback to fire after a file has been downloaded
	 */
	public static interface FileLoadListener {
		public void onFileLoaded(String path);
	}

}
