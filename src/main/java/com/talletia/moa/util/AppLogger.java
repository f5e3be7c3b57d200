/*
 * Saves this process's logcat output to files in a log directory from a background thread.
 * getInstance builds one shared logger that creates the directory and records the process ID.
 * startLogging stores the level and a start timestamp, replaces any running reader and starts a
 * new LogcatReader. The reader runs a logcat command chosen by level and appends each line
 * containing the process ID, with a time prefix, to a file named by timestamp and level. It
 * switches to a new file when the hour changes.
 */
package com.talletia.moa.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 
 * <p>
 * Description:logcat日志保存类
 * </p>
 * 
 */
public class AppLogger {

	/**
	 * 单例
	 */
	private static AppLogger instance = null;
	/**
	 * 线程类
	 */
	private LogcatReader logThread = null;
	/**
	 * 日志等级
	 */
	public String logLevel = null;
	/**
	 * 最后一次保存日志的日期
	 */
	private String lastLogDate = null;
	/**
	 * 日志目录
	 */
	private static String logDir;
	/**
	 * 进程ID
	 */
	private int processId;

	/**
	 * 
	 * Description:构造函数
	 * 
	 * @param context
	 */
	private AppLogger(Context context) {
		prepareLogDir(context);
		processId = android.os.Process.myPid();
	}

	/**
	 * 
	 * Description:创建日志目录
	 * 
	 * @return void
	 */
	public void prepareLogDir(Context context) {
		logDir =BaseUtil.getLogDirectory();
		File files = new File(logDir);
		if (!files.exists()) {
			files.mkdirs();
		}
	}

	/**
	 * 
	 * Description:获取实例
	 * 
	 * @param context
	 * @return AppLogger
	 */
	public static AppLogger getInstance(Context context) {
		// The context is used only on the first call; every later call returns the same instance
		// whatever context is passed.
		if (null == instance) {
			instance = new AppLogger(context);
		}
		return instance;
	}

	/**
	 * 
	 * Description:关闭线程
	 * 
	 * @return void
	 */
	public void stopLogThread() {
		if (null != logThread) {
			logThread.stopReading();
			logThread = null;
		}

	}

	/**
	 * 
	 * Description:启动线程
	 * 
	 * @param logLevel
	 * @return void
	 */
	public void startLogging(String logLevel) {
		// Baseline for hourly rollover: run compares the hour of each new timestamp against this
		// value.
		this.lastLogDate = fileTimestamp();
		// Must be set before the reader is built, because its constructor reads logLevel for the
		// file name and the command.
		this.logLevel = logLevel;
		if (null == this.logThread) {
			this.logThread = new LogcatReader(String.valueOf(this.processId),
					logDir);
		} else {
			// Stopping only clears the old thread's flag; that thread ends after its next line
			// arrives, so old and new readers can briefly overlap.
			stopLogThread();
			this.logThread = new LogcatReader(String.valueOf(this.processId),
					logDir);
		}
		this.logThread.start();
	}

	/**
	 * 
	 * Description:比较旧日志和新日志时间前10位数字
	 * 
	 * @param date1
	 * @param date2
	 * @return int
	 */
	private int compareDateKey(String date1, String date2) {
		// The first 10 characters of a yyyyMMddHHmmss stamp are yyyyMMddHH, so two stamps in the
		// same hour compare as 0 and a stamp in a later hour compares positive; both arguments
		// need at least 10 characters.
		String key1 = date1.substring(0, 10);
		String key2 = date2.substring(0, 10);
		return key1.compareTo(key2);
	}

	/**
	 * 
	 * Description:返回yyyyMMddHHmmss格式的当前时间
	 * 
	 * @return String
	 */
	public static String fileTimestamp() {
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		return simpleDateFormat.format(currentCalendar.getTime());
	}

	/**
	 * 
	 * <p>
	 * Description:格式化时间
	 * </p>
	 * 
	 */
	public static class TimeFormatter {

		/**
		 * 
		 * Description:返回yyyy-MM-dd HH:mm:ss格式的当前时间
		 * 
		 * @return String
		 */
		public static String formatCurrentTime() {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			return simpleDateFormat.format(new Date(System.currentTimeMillis()));

		}

	}

	/**
	 * 
	 * <p>
	 * Description:内部类，读写线程
	 * </p>
	 * 
	 */
	private class LogcatReader extends Thread {

		/**
		 * 进程ID
		 */
		private String pidFilter;
		/**
		 * 读取日志输出
		 */
		private BufferedReader reader = null;
		/**
		 * 读取日志
		 */
		private Process logcatProcess;
		/**
		 * 标记
		 */
		private boolean running = true;
		/**
		 * shell
		 */
		String logcatCommand = null;
		/**
		 * OutputStream
		 */
		private FileOutputStream outputStream = null;
		/**
		 * 输出文件
		 */
		private File logFile;

		/**
		 * 
		 * Description:构造函数，初始化文件相关信息
		 * 
		 * @param pid
		 * @param logDir
		 */
		public LogcatReader(String pid, String logDir) {

			this.pidFilter = pid;

			try {
				running = true;
				// Opened in append mode; if opening fails, outputStream stays null and run writes
				// nothing until an hourly rollover opens a new file.
				logFile = new File(logDir, fileTimestamp() + "_" + logLevel);
				outputStream = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Level names match case-insensitively; a level outside these six leaves logcatCommand
			// null.
			if ("error".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:e | grep \"(" + pidFilter + ")\"";
			} else if ("warning".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:w "
						+ " *:d *:e | grep \"(" + pidFilter + ")\"";
			} else if ("debug".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:d *:e | grep "
						+ "\"(" + pidFilter + ")\"";

			} else if ("verbose".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:v *:w "
						+ " *:d *:e *:i | grep \"(" + pidFilter + ")\"";
			} else if ("info".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:i *:w "
						+ " *:d *:e| grep \"(" + pidFilter + ")\"";
			} else if ("assert".equalsIgnoreCase(logLevel)) {
				logcatCommand = "logcat *:a | grep " + "\"(" + pidFilter + ")\"";
			}

		}

		/**
		 * 结束线程
		 */
		public void stopReading() {
			// Only clears the flag read by run; a reader blocked in readLine notices it after the
			// next line or the end of the stream.
			running = false;
		}

		/*
		 * 读取logcat输出并写入日志文件
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			String line;
			try {
				logcatProcess = Runtime.getRuntime().exec(logcatCommand);
				reader = new BufferedReader(new InputStreamReader(
						logcatProcess.getInputStream()), 1024);
				// The flag is checked before each blocking read and again after it returns, so a
				// stop during the wait drops that line.
				while (running && (line = reader.readLine()) != null) {

					if (!running) {
						return;
					}

					if (line.length() == 0) {
						continue;
					}

					// When the current hour is later than lastLogDate, a new file named by the
					// current timestamp and level replaces outputStream.
					if (compareDateKey(fileTimestamp(), lastLogDate) > 0) {
						lastLogDate = fileTimestamp();
						logFile = new File(logDir, fileTimestamp() + "_"
								+ logLevel);
						outputStream = new FileOutputStream(logFile, true);
					}

					if (null != outputStream) {
						// Second filter: a line is written only if it contains the process ID
						// text, prefixed by the time and two spaces.
						if (line.contains(this.pidFilter)) {
							StringBuilder sb = new StringBuilder();
							sb.append(TimeFormatter.formatCurrentTime())
									.append("  ").append(line).append("\n");
							outputStream.write(sb.toString().getBytes());
						}
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the early return and any IOException: the logcat
				// process is destroyed, then the reader and the current file stream are closed.
				if (null != logcatProcess) {
					logcatProcess.destroy();
					logcatProcess = null;
				}

				if (null != reader) {
					try {
						reader.close();
						reader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (null != outputStream) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					outputStream = null;
				}

			}

		}

	}

}
