package com.b.a.d;

/** Plain stand-in for the Dropbox SDK's session settings (a sign-in service, not rebuilt): the access type. */
public class h {
	public enum a_2 {
		DROPBOX, APP_FOLDER
	}
}
