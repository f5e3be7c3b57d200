package com.talletia.moa.util;

import android.content.Context;
import android.os.Environment;

import com.talletia.moa.MOAApp;

import java.io.File;

/**
 * Where the app keeps its files: its folder on the external storage when there is one, else its
 * private folder. Paths end with "/".
 */
public class PathSelect {

	public static String getRootPath() {
		Context context = MOAApp.getContext();
		File dir = null;
		if (context != null) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				dir = context.getExternalFilesDir(null);
			}
			if (dir == null) {
				dir = context.getFilesDir();
			}
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), "moa");
		}
		return dir.getAbsolutePath() + "/";
	}

	public static String getImageDir() {
		return getRootPath() + "img/";
	}
}
