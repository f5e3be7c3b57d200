/*
 * Computes a file's MD5 digest by streaming it through MessageDigest in 1 KB chunks and renders
 * the 16 digest bytes as 32 uppercase hex characters.
 */
package com.talletia.moa.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 计算文件哈希值
 */
public class FileHasher {
	private static final char[] hexDigits = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	private static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte gives two characters, high nibble first; for example 0x3C masks to 3 and C
			// and appends "3C".
			sb.append(hexDigits[(b[i] & 0xf0) >>> 4]);
			sb.append(hexDigits[b[i] & 0x0f]);
		}
		return sb.toString();
	}
	
	/**
	 * 计算文件MD5值
	 * @param sPath 待计算哈希文件路径
	 * @return 失败或其他情况返回null
	 */
	public static String computeFileMd5(String sPath) {
		String      strMd5  = null;
		InputStream input   = null;
		byte[]      buffer  = new byte[1024];
		int         len     = 0;
		MessageDigest md5;
		
		
		try {
			input = new FileInputStream(sPath);   
			md5   = MessageDigest.getInstance("MD5");
			while ((len = input.read(buffer)) > 0) {
				md5.update(buffer, 0, len);
			}
			input.close();
			
			strMd5 = toHexString(md5.digest());
		} catch (Exception e) {
			// Any failure, such as a missing file or a read error, leaves strMd5 null, which is
			// what the caller receives.
			System.out.println("error");
		}
		
		return strMd5;
		
	}
}
