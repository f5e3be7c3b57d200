package com.talletia.moa.encrypt;

/**
 * AES of values kept in the app's preferences. A value that can't be coded is kept as "".
 */
public class CryptAES {

	public static String encrypt(String value) {
		String s = AESEncrypt.enCrypt(value);
		return s == null ? "" : s;
	}

	public static String decrypt(String value) {
		if (value == null || value.length() == 0) {
			return "";
		}
		String s = AESEncrypt.deCrypt(value);
		return s == null ? "" : s;
	}
}
