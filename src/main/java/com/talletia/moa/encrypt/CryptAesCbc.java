package com.talletia.moa.encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC without padding of the XMPP stream's frames: the frame keeps its length.
 */
public class CryptAesCbc {

	private static final byte[] IV = new byte[16];

	public static byte[] cbcEncrypt(byte[] data) {
		return run(Cipher.ENCRYPT_MODE, data);
	}

	public static byte[] cbcDecrypt(byte[] data) {
		return run(Cipher.DECRYPT_MODE, data);
	}

	private static byte[] run(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(mode, new SecretKeySpec(AESEncrypt.KEY, "AES"), new IvParameterSpec(IV));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
