package org.doubango.ngn.utils;

/** Stand-in for the SIP stack's configuration keys (the keys the app reads and writes). */
public class NgnConfigurationEntry {
	public static final String PRE_ACTION = "org.doubango.ngn";

	public static final String NETWORK_IP_VERSION = "NETWORK_IP_VERSION";
	public static final String NETWORK_PCSCF_HOST = "NETWORK_PCSCF_HOST";
	public static final String NETWORK_PCSCF_PORT = "NETWORK_PCSCF_PORT";
	public static final String NETWORK_PCSCF_DISCOVERY = "NETWORK_PCSCF_DISCOVERY";
	public static final String NETWORK_TRANSPORT = "NETWORK_TRANSPORT";
	public static final String NETWORK_REALM = "NETWORK_REALM";
	public static final String NETWORK_USE_WIFI = "NETWORK_USE_WIFI";
	public static final String NETWORK_USE_3G = "NETWORK_USE_3G";
	public static final String NETWORK_USE_SIGCOMP = "NETWORK_USE_SIGCOMP";
	public static final String NETWORK_USE_EARLY_IMS = "NETWORK_USE_EARLY_IMS";
	public static final String NETWORK_CONF_HOST = "NETWORK_CONF_HOST";
	public static final String NETWORK_CONF_USER = "NETWORK_CONF_USER";
	public static final String NETWORK_CONF_PWD = "NETWORK_CONF_PWD";
	public static final String NETWORK_USER_NO = "NETWORK_USER_NO";
	public static final String NETWORK_MOA_HOST = "NETWORK_MOA_HOST";
	public static final String RCS_USE_PRESENCE = "RCS_USE_PRESENCE";

	public static final String IDENTITY_DISPLAY_NAME = "IDENTITY_DISPLAY_NAME";
	public static final String IDENTITY_IMPU = "IDENTITY_IMPU";
	public static final String IDENTITY_IMPI = "IDENTITY_IMPI";
	public static final String IDENTITY_PASSWORD = "IDENTITY_PASSWORD";
}
