package com.b.a.b;

/** Plain stand-in for the Dropbox SDK's base error. */
public class a_2 extends Exception {
	public a_2(String message) {
		super(message);
	}
}
