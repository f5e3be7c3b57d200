package org.jivesoftware.smack.util;

/** Big-endian (network order) conversion of the 4-byte length and seq fields of a stream frame. */
public class NetUtil {
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	public static byte[] intToBytes(int value) {
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value };
	}
}
