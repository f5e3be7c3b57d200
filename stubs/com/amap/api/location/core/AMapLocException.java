package com.amap.api.location.core;

/** Replacement for the AMap location SDK's (not served) error of a fix: code 0 is success. */
public class AMapLocException extends Exception {
	private final int errorCode;

	public AMapLocException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
