package com.b.a.b;

/** Plain stand-in for the Dropbox SDK's server error: b is the HTTP status. */
public class g extends a_2 {
	public final int b;

	public g(int status, String message) {
		super(message);
		this.b = status;
	}
}
