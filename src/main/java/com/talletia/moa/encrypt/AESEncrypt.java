package com.talletia.moa.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of the texts exchanged with the messenger's servers, Base64 coded.
 * Both methods return null when the text can't be coded.
 */
public class AESEncrypt {

	static final byte[] KEY = key();

	public static String enCrypt(String content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String deCrypt(String content) {
		if (content == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
			return new String(cipher.doFinal(Base64.decode(content.trim(), Base64.DEFAULT)), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** The 16-byte key shared with the servers: setting "moa.crypt.key". */
	static byte[] key() {
		String k = System.getProperty("moa.crypt.key", "moa.crypt.key.01");
		byte[] out = new byte[16];
		byte[] b = k.getBytes();
		System.arraycopy(b, 0, out, 0, Math.min(b.length, 16));
		return out;
	}
}
