package com.lidroid.xutils.http;

/** Replacement for xUtils' result of a finished request. */
public final class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
