package com.b.a.d;

/** Plain stand-in for the Dropbox SDK's app key pair (a sign-in and cloud storage service, not rebuilt). */
public class g {
	public final String a;
	public final String b;

	public g(String key, String secret) {
		this.a = key;
		this.b = secret;
	}
}
