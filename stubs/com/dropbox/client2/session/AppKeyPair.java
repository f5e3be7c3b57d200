package com.dropbox.client2.session;

/** Plain stand-in for the Dropbox SDK's app key pair (a sign-in and cloud storage service, not rebuilt). */
public class AppKeyPair {
	public AppKeyPair(String key, String secret) {
	}
}
