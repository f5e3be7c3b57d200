package com.belrazo.binder.util;

import android.util.Log;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Wrapper for AES/CBC/NoPadding encryption using Hex encoding.
 */

public class AesCipher {
    private static final String TRANSFORM = "AES/CBC/NoPadding";

    private Cipher cipher;

    private SecretKeySpec key;
    private IvParameterSpec ivSpec;
    private String skey;

    /**
     * Creates the cipher from the given key and IV strings.
     *
     * @param key
     * @param iv
     * @throws Exception if key or iv is null
     */

    public AesCipher(String key, String iv) throws Exception {
        if (key == null || iv == null) {
            throw new Exception("Key is null");
        }

        ivSpec = new IvParameterSpec(iv.getBytes());

        this.skey = key;
        this.key = new SecretKeySpec(skey.getBytes(), "AES");

        try {
            // Get the cipher
            cipher = Cipher.getInstance(TRANSFORM);

        } catch (GeneralSecurityException e) {
            Log.d("TAG", e.getMessage());
        }
    }

    /**
     * Do the encryption, return the bytes
     *
     * @param value to be encrypted.
     * @return the bytes.
     * @throws Exception
     */

    public byte[] encrypt(String value) throws Exception {
        if (value == null || value.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, ivSpec);
            return cipher.doFinal(padString(value).getBytes());
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }

    /**
     * Decrypts the hex string of encrypted bytes and returns the bytes.
     *
     * @param value hex string
     * @return the decrypted bytes
     * @throws Exception
     */
    public byte[] decrypt(String value) throws Exception {
        if (value == null || value.length() == 0) {
            throw new Exception("Empty string");
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            return cipher.doFinal(hexToBytes(value));
        } catch (Exception e) {
            Log.d("TAG", e.getMessage());
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    /**
     * Bytes to hex
     */
    public static String bytesToHex(byte[] data) {
        if (data == null) {
            return null;
        } else {
            int len = data.length;
            String str = "";
            for (int i = 0; i < len; i++) {
                if ((data[i] & 0xFF) < 16)
                    str = str + "0" + java.lang.Integer.toHexString(data[i] & 0xFF);
                else
                    str = str + java.lang.Integer.toHexString(data[i] & 0xFF);
            }
            return str;
        }
    }

    /**
     * Hex to bytes
     */
    public static byte[] hexToBytes(String str) {
        if (str == null) {
            return null;
        } else if (str.length() < 2) {
            return null;
        } else {
            int len = str.length() / 2;
            byte[] buffer = new byte[len];
            for (int i = 0; i < len; i++) {
                buffer[i] = (byte) Integer.parseInt(
                        str.substring(i * 2, i * 2 + 2), 16);
            }
            return buffer;
        }
    }

    // Pads with spaces to the next multiple of 16 characters (always adds at least one)
    private static String padString(String source) {
        int paddingLen = 16 - source.length() % 16;
        String s = source;

        for (int i = 0; i < paddingLen; i++) {
            s = s.concat(" ");
        }

        return s;
    }
}
