/*
 * Date helpers: they parse a yyyy-MM-dd day to epoch milliseconds and format times and minute
 * durations as text.
 */
package com.talletia.moa.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils2 {

	public static long parseDate(String time) {
		// Stays 0 when the text does not parse.
		long ret = 0;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
			ret = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	// 格式化具体时间 MM-dd kk:mm:ss
	public static String formatTime(String time) {
		Date date = new Date(time);
		SimpleDateFormat df = new SimpleDateFormat("MM-dd kk:mm:ss");
		return df.format(date);
	}

	public static String formatDuration(long time) {
		String d = "";
		// Input is in minutes. 90 becomes 5,400,000 ms, giving "1小时" then "30分钟", and whole
		// minutes never leave any seconds.
		time = time * 60 * 1000;
		if (time / 1000 >= 3600) {
			d = time / 1000 / 60 / 60 + "小时";
			time = time % (3600 * 1000);
		}

		if (time / 1000 >= 60) {
			d += time / 1000 / 60 + "分钟";
			time = time % (60 * 1000);
		}

		if (time >= 1000) {
			d += time / 1000 + "秒";
		}
		return d;
	}

}
