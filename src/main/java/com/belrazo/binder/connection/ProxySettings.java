package com.belrazo.binder.connection;

/**
 * The HTTP proxy the session found in the system settings, with the credentials the user gave; the
 * web socket and the HTTP transport read it.
 */
public class ProxySettings
{
	public static volatile boolean proxyEnabled = false;
	public static volatile String proxyHost = null;
	public static volatile int proxyPort = 0;
	public static volatile String proxyUserName = null;
	public static volatile String proxyPassword = null;

	public static void setProxyEnabled(boolean enabled)
	{
		proxyEnabled = enabled;
	}

	public static void setProxyAddress(String host, int port)
	{
		proxyHost = host;
		proxyPort = port;
	}

	public static void setProxyCredentials(String userName, String password)
	{
		proxyUserName = userName;
		proxyPassword = password;
	}
}
