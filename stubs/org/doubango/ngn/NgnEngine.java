package org.doubango.ngn;

import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHttpClientService;
import org.doubango.ngn.services.impl.NgnConfigurationService;
import org.doubango.ngn.services.impl.NgnHttpClientService;
import org.doubango.ngn.services.impl.NgnSipService;
import org.doubango.ngn.services.impl.NgnSoundService;
import org.doubango.ngn.utils.NgnAuthZ;

/**
 * Stand-in for the SIP stack's engine (a phone-level VoIP engine that no registry serves). It holds
 * the services the app calls; the SIP service signals registration and call events as broadcasts
 * without a network stack, so the app's own call flow runs.
 */
public class NgnEngine {
	private static NgnEngine sInstance;

	private final INgnConfigurationService mConfigurationService = new NgnConfigurationService();
	private final NgnSipService mSipService = new NgnSipService();
	private final NgnSoundService mSoundService = new NgnSoundService();
	private final INgnHttpClientService mHttpClientService = new NgnHttpClientService();
	private final NgnAuthZ mAuthZ = new NgnAuthZ();
	private boolean mStarted;

	public static synchronized NgnEngine getInstance() {
		if (sInstance == null) {
			sInstance = new NgnEngine();
		}
		return sInstance;
	}

	public synchronized boolean start() {
		if (mStarted) {
			return true;
		}
		mStarted = mConfigurationService.start() & mSipService.start() & mSoundService.start()
				& mHttpClientService.start();
		return mStarted;
	}

	public synchronized boolean stop() {
		mHttpClientService.stop();
		mSoundService.stop();
		mSipService.stop();
		mConfigurationService.stop();
		mStarted = false;
		return true;
	}

	public synchronized boolean isStarted() {
		return mStarted;
	}

	public INgnConfigurationService getConfigurationService() {
		return mConfigurationService;
	}

	public NgnSipService getSipService() {
		return mSipService;
	}

	public NgnSoundService getSoundService() {
		return mSoundService;
	}

	public INgnHttpClientService getHttpClientService() {
		return mHttpClientService;
	}

	public NgnAuthZ getAuthZ() {
		return mAuthZ;
	}
}
