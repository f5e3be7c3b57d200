package com.dropbox.client2.session;

/** Plain stand-in for the Dropbox SDK's session settings (a sign-in service, not rebuilt): the access type. */
public class Session {
	public enum AccessType {
		DROPBOX, APP_FOLDER
	}
}
