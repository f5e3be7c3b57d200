package org.doubango.ngn.utils;

import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * Stand-in for the SIP stack's authorization helper: builds the value of an HTTP Digest
 * Authorization header (RFC 2617, MD5) for the conference server's challenge.
 */
public class NgnAuthZ {
	private final SecureRandom mRandom = new SecureRandom();

	public String CreateSCSQAuth(String username, String realm, String password, String nonce,
			String method, String uri, String qop, String cnonce) {
		String ha1 = md5(username + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		StringBuilder header = new StringBuilder("Digest username=\"").append(username)
				.append("\", realm=\"").append(realm).append("\", nonce=\"").append(nonce)
				.append("\", uri=\"").append(uri).append("\"");
		String response;
		if (qop != null) {
			if (cnonce == null) {
				cnonce = Long.toHexString(mRandom.nextLong());
			}
			String nc = "00000001";
			response = md5(ha1 + ":" + nonce + ":" + nc + ":" + cnonce + ":" + qop + ":" + ha2);
			header.append(", qop=").append(qop).append(", nc=").append(nc)
					.append(", cnonce=\"").append(cnonce).append("\"");
		} else {
			response = md5(ha1 + ":" + nonce + ":" + ha2);
		}
		return header.append(", response=\"").append(response).append("\", algorithm=MD5").toString();
	}

	static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
