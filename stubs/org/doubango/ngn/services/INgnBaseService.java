package org.doubango.ngn.services;

/** Stand-in for the SIP stack's service contract: every engine service starts and stops. */
public interface INgnBaseService {
	boolean start();

	boolean stop();
}
