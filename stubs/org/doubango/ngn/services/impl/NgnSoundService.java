package org.doubango.ngn.services.impl;

/** Stand-in for the SIP stack's ring tones: the stand-in engine plays none, so there is nothing to stop. */
public class NgnSoundService extends NgnBaseService {
	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	public void stopRingTone() {
	}

	public void stopRingBackTone() {
	}
}
