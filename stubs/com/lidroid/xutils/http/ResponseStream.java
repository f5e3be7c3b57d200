package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/** Replacement for xUtils' synchronous response: status and body of an open connection. */
public class ResponseStream {
	private final HttpURLConnection connection;
	private final int statusCode;

	public ResponseStream(HttpURLConnection connection) throws IOException {
		this.connection = connection;
		this.statusCode = connection.getResponseCode();
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String readString() throws IOException {
		InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public void close() {
		connection.disconnect();
	}
}
