package org.fenvavia.ngn.services.impl;

/** Stand-in for the SIP stack's ring tones; the stand-in engine plays none, so stopping is idle. */
public class NgnSoundService extends NgnBaseService {
	private boolean mRingTone, mRingBackTone;

	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		stopRingTone();
		stopRingBackTone();
		return true;
	}

	public void stopRingTone() {
		mRingTone = false;
	}

	public void stopRingBackTone() {
		mRingBackTone = false;
	}
}
