/*
 * Runs as an IntentService that gathers files from the log directory, zips each one beside itself,
 * uploads the zips and deletes what was accepted. The intent's "type" picks the files: "manual"
 * takes non-zip logs dated between startPoint and endPoint, "anual" takes files dated after the
 * stored "point", and "now" takes every file. Each zip is posted up to three times, and only files
 * answered with "200" are deleted together with their zips. Afterwards, if the "logcontrol"
 * preferences hold a log level, the AppLogger thread is restarted at that level.
 */
package com.talletia.moa.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.AppLogger;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * 后台服务进行压缩打包日志文件，以及上传日志文件操作 日志上传服务，处理三种情况： 1.按时间段上传 2.按周期上传 3.实时上传
 * 
 */
public class LogProcessService extends IntentService {
	/**
	 * Full paths of the logs chosen for the current intent, rebuilt on every request; each zip
	 * path is one of these plus ".zip".
	 */
	private ArrayList<String> filepost;
	/**
	 * Read through MOAApp's context when the service is constructed; holds point, trace ids and
	 * log_level.
	 */
	SharedPreferences shared = MOAApp.getMOAContext().getSharedPreferences("logcontrol", Context.MODE_PRIVATE);
	/**
	 * Logs whose upload returned "200"; deleteUploadedLogs removes only these.
	 */
	private ArrayList<String> fileUploadSuccess;
	private String PATH_LOGCAT;

	public LogProcessService() {
		super("LogProcessService");
	}

	/**
	 * 处理取到的intent请求
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String type = intent.getStringExtra("type");
		PATH_LOGCAT = BaseUtil.getLogDirectory();
		File dir = new File(PATH_LOGCAT);
		// list() returns null when the directory cannot be read, and each known type then returns
		// early. An unknown type leaves the list empty, so nothing is uploaded but logging is
		// still restarted.
		String[] files = dir.list();
		filepost = new ArrayList<String>();
		filepost.clear();
		fileUploadSuccess = new ArrayList<String>();
		fileUploadSuccess.clear();
		if ("manual".equals(type)) {
			String startPoint = intent.getStringExtra("startPoint");
			String endPoint = intent.getStringExtra("endPoint");
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				try {
					// Keeps a file whose date is after startPoint and not after endPoint. A file
					// dated exactly at startPoint is excluded, and one dated exactly at endPoint
					// is included.
					if ((!files[i].contains(".zip")) && !DateCompare(startPoint, files[i])
							&& DateCompare(endPoint, files[i])) {
						filepost.add(PATH_LOGCAT + File.separator + files[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("anual".equals(type)) {
			String point = shared.getString("point", "");
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				try {
					if (!LogProcessService.DateCompare(point, files[i])) {
						filepost.add(PATH_LOGCAT + File.separator + files[i]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if ("now".equals(type)) {
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; i++) {
				filepost.add(PATH_LOGCAT + File.separator + files[i]);
			}
		}
		if (filepost == null) {
			return; // 上传文件不存在直接退出
		}
		for (int i = 0; i < filepost.size(); i++) {// 打包
			try {
				// The name keeps its leading separator, and uploadLogs later looks for the zip at
				// the log's full path plus ".zip".
				int indexOf = filepost.get(i).lastIndexOf(File.separator);
				String substring = filepost.get(i).substring(indexOf);
				FileUtil.zipFile(filepost.get(i), PATH_LOGCAT + File.separator, substring + ".zip");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		String validTaskID = "";
		// Only "now" takes its trace id from the intent; the other types read theirs from
		// preferences in uploadLogs.
		if ("now".equals(type)) {
			validTaskID = intent.getStringExtra("log_trace_id");
		}
		uploadLogs(type, validTaskID);
		deleteUploadedLogs();// 删除逻辑
		// 抓取到日志后，要重置抓取的状态

		if (shared.getString("log_level", "") != null && shared.getString("log_level", "") != "") {
			AppLogger.getInstance(MOAApp.getContext()).stopLogThread();
			AppLogger.getInstance(MOAApp.getContext()).startLogging(shared.getString("log_level", ""));
		}

	}

	/**
	 * Reuses one JSONObject for every file, overwriting the trace id, fileSeq and fileTotalNum on
	 * each pass. For example, three files are sent as 1 of 3, 2 of 3 and 3 of 3.
	 */
	private void uploadLogs(String type, String validTaskID) {
		JSONObject postInfo = new JSONObject();
		String stringExtra = "";
		for (int i = 0; i < filepost.size(); i++) {
			String url = UserInfo.getInstance().getUploadLogFileServer();
			try {
				if ("anual".equals(type)) {
					stringExtra = shared.getString("log_trace_id", "");
					postInfo.put("log_traceid", stringExtra);
				}
				if ("manual".equals(type)) {
					stringExtra = shared.getString("manual_trace_id", "");
					postInfo.put("log_traceid", stringExtra);
				}
				if ("now".equals(type)) {
					postInfo.put("log_traceid", validTaskID);
				}
				postInfo.put("userId", UserInfo.getInstance().getPid());
				postInfo.put("terminalType", "1");
				postInfo.put("fileTotalNum", filepost.size());
				postInfo.put("fileSeq", (i + 1));
				// Posts up to three times and counts the upload as successful when the text before
				// the first path separator is "200". A null or other reply triggers another try.
				for (int j = 0; j < 3; j++) { // 上传重试

					String fname = filepost.get(i) + ".zip";
					String retString = MOAServiceImpl.getInstance().post(fname, url, postInfo);
					if (retString != null) {
						if ("200".equals(retString.split(File.separator)[0])) {
							if (!fileUploadSuccess.contains(filepost.get(i))) {
								fileUploadSuccess.add(filepost.get(i));
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("LogProcessService", "Upload log files fail");
			}
		}
	}

	private void deleteUploadedLogs() {

		if (fileUploadSuccess.isEmpty()) {
			return;
		} else {
			for (int i = 0; i < fileUploadSuccess.size(); i++) {
				// Removes both the log and its zip; files whose upload failed keep both.
				FileUtil.deleteFile(fileUploadSuccess.get(i));
				FileUtil.deleteFile(fileUploadSuccess.get(i) + ".zip");
			}
		}
	}

	/**
	 * 比较给定时间与日志文件名中的日期，给定时间不早于文件日期时返回true
	 * 
	 */
	public static boolean DateCompare(String dateTime, String fileName) throws Exception {
		// Reads the file's date from the text before the first underscore as yyyyMMddHHmmss, and
		// dateTime as "yyyy-MM-dd HH:mm:ss"; an unparsable value throws. Equal times give a
		// difference of 0 and return true, while a file one second later gives -1000 and false.
		String[] split = fileName.split("_");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMddHHmmss");
		Date datetime = sdf.parse(dateTime);
		Date date = sdf2.parse(split[0]);
		long t1 = datetime.getTime();
		long t2 = date.getTime() ;
		long l = t1 - t2;
		if (l >= 0) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
