package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;

/** Replacement for xUtils' request parameters: the request body. */
public class RequestParams {
	private HttpEntity bodyEntity;

	public void setBodyEntity(HttpEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public HttpEntity getEntity() {
		return bodyEntity;
	}
}
