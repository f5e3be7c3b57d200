package com.b.a.a;

import android.app.Activity;

import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

/**
 * Plain stand-in for the Dropbox SDK's Android sign-in session (a sign-in service, not rebuilt):
 * sign-in cannot be done here, so it never reports success and the session stays unlinked.
 */
public class a_2 {
	private boolean linked;

	public a_2(AppKeyPair appKeys, Session.AccessType accessType) {
	}

	/** Starts sign-in in the Dropbox app or browser; the stand-in opens nothing. */
	public void a(Activity activity) {
	}

	/** Whether the sign-in just finished successfully: never, for the stand-in. */
	public boolean a() {
		return false;
	}

	/** Finishes a successful sign-in. */
	public void b() {
		if (!a()) {
			throw new IllegalStateException("sign-in did not succeed");
		}
		linked = true;
	}

	/** Unlinks the account. */
	public void c() {
		linked = false;
	}

	/** Keeps the access token of a finished sign-in. */
	public void e() {
		if (!linked) {
			throw new IllegalStateException("not linked");
		}
	}

	public boolean d() {
		return linked;
	}
}
