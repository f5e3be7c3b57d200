package com.lidroid.xutils.http.client;

/** Replacement for xUtils' request holder; only its method names are used. */
public class HttpRequest {
	public enum HttpMethod {
		GET, POST, PUT, DELETE, HEAD
	}
}
