package org.doubango.ngn.services;

/** Stand-in for the SIP stack's configuration service: keyed settings, kept once committed. */
public interface INgnConfigurationService extends INgnBaseService {
	boolean putString(String entry, String value);

	boolean putInt(String entry, int value);

	boolean putBoolean(String entry, boolean value);

	String getString(String entry, String defaultValue);

	boolean commit();
}
