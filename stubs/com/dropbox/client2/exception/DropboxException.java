package com.dropbox.client2.exception;

/** Plain stand-in for the Dropbox SDK's base error. */
public class DropboxException extends Exception {
	public DropboxException(String message) {
		super(message);
	}
}
