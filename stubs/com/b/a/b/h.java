package com.b.a.b;

/** Plain stand-in for the Dropbox SDK's error for a session with no linked account. */
public class h extends a_2 {
	public h() {
		super("not linked");
	}
}
