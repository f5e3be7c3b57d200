package com.dropbox.client2.android;

import android.app.Activity;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Plain stand-in for the Dropbox SDK's Android sign-in session (a sign-in service, not rebuilt):
 * sign-in cannot be done here, so it never reports success and the session stays unlinked.
 */
public class AndroidAuthSession {
	private boolean linked;

	public AndroidAuthSession(AppKeyPair appKeys, Session.AccessType accessType) {
	}

	/** Starts sign-in in the Dropbox app or browser; the stand-in opens nothing. */
	public void startAuthentication(Activity activity) {
	}

	/** Whether the sign-in just finished successfully: never, for the stand-in. */
	public boolean authenticationSuccessful() {
		return false;
	}

	/** Finishes a successful sign-in. */
	public void finishAuthentication() {
		if (!authenticationSuccessful()) {
			throw new IllegalStateException("sign-in did not succeed");
		}
		linked = true;
	}

	/** Unlinks the account. */
	public void unlink() {
		linked = false;
	}

	/** The access token of a finished sign-in. */
	public AccessTokenPair getAccessTokenPair() {
		if (!linked) {
			throw new IllegalStateException("not linked");
		}
		return null;
	}
}
