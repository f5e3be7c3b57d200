package com.dropbox.client2.exception;

/** Plain stand-in for the Dropbox SDK's error for a session with no linked account. */
public class DropboxUnlinkedException extends DropboxException {
	public DropboxUnlinkedException() {
		super("not linked");
	}
}
