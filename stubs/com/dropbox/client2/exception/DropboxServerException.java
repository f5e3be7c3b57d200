package com.dropbox.client2.exception;

/** Plain stand-in for the Dropbox SDK's server error: error is the HTTP status. */
public class DropboxServerException extends DropboxException {
	public final int error;

	public DropboxServerException(int status, String message) {
		super(message);
		this.error = status;
	}
}
