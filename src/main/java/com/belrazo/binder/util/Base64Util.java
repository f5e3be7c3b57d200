package com.belrazo.binder.util;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base64 and digest helpers for signed requests, invitation tokens and uploaded resources.
 */
public class Base64Util {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** HMAC-SHA1 of data under key, in Base64 (with line breaks, as Base64.DEFAULT writes them). */
    public static String sign(String data, String key) throws SignatureException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(UTF8), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(data.getBytes(UTF8)), Base64.DEFAULT);
        } catch (NoSuchAlgorithmException e) {
            throw new SignatureException("HmacSHA1 unavailable: " + e.getMessage());
        } catch (InvalidKeyException e) {
            throw new SignatureException("bad key: " + e.getMessage());
        }
    }

    /** The bytes of a Base64 (or URL-safe Base64) text, or null when it is neither. */
    public static byte[] decode(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            try {
                return Base64.decode(text, Base64.URL_SAFE);
            } catch (IllegalArgumentException e2) {
                return null;
            }
        }
    }

    /** SHA-1 of the file's content, or null when it cannot be read. */
    public static byte[] digest(String path) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            in = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return md.digest();
        } catch (IOException e) {
            return null;
        } catch (NoSuchAlgorithmException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Lower-case hex of a digest: the local name of a resource. */
    public static String toKey(byte[] digest) {
        if (digest == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    /** Base64 of a digest on one line: the hash the server is given for a resource. */
    public static String toHash(byte[] digest) {
        return digest == null ? null : Base64.encodeToString(digest, Base64.NO_WRAP);
    }
}
