/*
 * Collects the app's version and device build fields once. It then appends timestamped lines to an
 * hourly log file on external storage and echoes each line to logcat. getInstance lazily builds
 * the single instance, and its constructor fills deviceInfo before writing that map as the first
 * entry. writeLog names the file from the stored versionName, the device model and the current
 * hour, so every entry written in the same hour lands in one file.
 */
package com.talletia.moa.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Info: 本类主要用于收集应用信息，并将收集到的信息写入log文件
 */

public class AppLogger2 {
	/**
	 * Created on the first getInstance call; later calls return it and ignore the Context they
	 * pass.
	 */
	private static AppLogger2 instance;
	private Map<String, String> deviceInfo = new HashMap<String, String>();
	/**
	 * Hour resolution: all entries within the same hour map to the same file name.
	 */
	private DateFormat fileDateFormat = new SimpleDateFormat(
			"yyyyMMddHH");
	private String model = Build.MODEL;
	private String logTime;
	private DateFormat timeFormat = new SimpleDateFormat(
			"MM-dd HH:mm:ss");

	private AppLogger2(Context context) {
		collectDeviceInfo(context);
	}

	public static AppLogger2 getInstance(Context context) {
		if (instance == null) {
			instance = new AppLogger2(context);
		}
		return instance;
	}

	/**
	 * 收集应用信息
	 */
	private void collectDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				deviceInfo.put("versionName", versionName);
				deviceInfo.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Reads every declared field of Build by reflection with a null receiver. Any field whose
		// read or toString throws, such as a null value, is silently skipped.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
			}
		}
		
		StringBuffer sb = new StringBuffer();
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();
			sb.append(key + "=" + value + "\n");
		}
		String log = sb.toString();
		// Runs inside the constructor after the version entries are stored, so this first writeLog
		// already finds versionName for the file name.
		writeLog("wpp", "model = " + log);
		
	}

	/**
	 * 构建应用关键信息
	 * 
	 * @param tag
	 *            触发信息
	 * 
	 * @param msg
	 *            触发消息
	 */
	public String writeLog(String tag, String msg) {
		Log.d(tag, msg);
		StringBuffer infos = new StringBuffer();
		logTime = timeFormat.format(new Date());
		infos.append(logTime + "   " + tag + "   " + msg + "\n");
		String fileName = null;
		try {
			String time = fileDateFormat.format(new Date());
			// Strips plus signs and turns spaces into underscores, e.g. model "X Pro+" becomes
			// "X_Pro".
			String modelName = model.replace("+", "").replace(" ", "_");
			fileName = deviceInfo.get("versionName") + "_" + modelName + "_" + time
					+ "_yingyonghui.log";

			// Without mounted storage nothing is written, but the computed file name is still
			// returned.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File("/sdcard/ixin/log/");
				if (!dir.exists()) {
					dir.mkdirs();
				}

				// Append mode lets repeated calls within the same hour accumulate in one file.
				FileOutputStream fos = new FileOutputStream("/sdcard/ixin/log/"
						+ fileName, true);
				fos.write(infos.toString().getBytes());
				fos.close();
			}
		} catch (Exception e) {
			Log.e("WriteLogToFile",
					"an error occured while writing app info list...", e);
			// A null return signals that building the name or writing the file threw.
			fileName = null;
		}

		return fileName;
	}

}
