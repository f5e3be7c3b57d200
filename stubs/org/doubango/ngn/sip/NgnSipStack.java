package org.doubango.ngn.sip;

/** Stand-in for the SIP stack itself: only its state is kept (no signalling is sent). */
public class NgnSipStack {
	public enum STACK_STATE {
		NONE, STARTING, STARTED, STOPPING, STOPPED
	}

	private volatile STACK_STATE mState = STACK_STATE.NONE;

	public STACK_STATE getState() {
		return mState;
	}

	public void setState(STACK_STATE state) {
		mState = state;
	}
}
