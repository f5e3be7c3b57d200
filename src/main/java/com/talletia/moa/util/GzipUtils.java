/*
 * Gzip-compresses a string and returns the compressed bytes mapped one-to-one into characters via
 * ISO-8859-1. Null, empty or whitespace-only input, or an IOException while writing, returns the
 * input unchanged.
 */
package com.talletia.moa.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩工具
 */
public class GzipUtils {

	/**
	 * 压缩
	 */
	public static String compress(String str) {
		String resultStr = str;
		if (str != null && str.trim().length() > 0) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				GZIPOutputStream gzip = new GZIPOutputStream(bos);
				gzip.write(str.getBytes());
				gzip.close();
				resultStr = bos.toString("ISO-8859-1");
			} catch (IOException e) {
				resultStr = str;
			}

		}

		return resultStr;
	}
}
