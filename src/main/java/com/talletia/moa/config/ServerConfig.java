package com.talletia.moa.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * Addresses of the messenger's servers. The host is a setting: the system property
 * "moa.server.host", else "moa.server.host" in the class-path resource moa-server.properties,
 * else this machine (localhost). Ports stay those of the servers.
 */
public class ServerConfig {

	public static final String HOST = setting("moa.server.host", "localhost");

	/** The portal site (IM login and account services). */
	public static final String SITE_URL = "http://" + HOST;
	/** The application server (BMS hessian services). */
	public static final String SERVER_URL = "http://" + HOST + ":8082";
	/** host:port of the public, IM, file, head and conference servers until the login names them. */
	public static final String DEFAULT_SERVER = HOST + ":8087";
	/** The iMAS server's start servlet. */
	public static final String IMAS_START_URL = "http://" + HOST + ":8090/iMASServer/StartServiceServlet";

	public static class Api {
		public static final String POST_DEVICE_INFO = SITE_URL + "/IM/PostDeviceInfo";
		public static final String CHECK_USER = SITE_URL + "/IM/CheckUser";
	}

	private static String setting(String name, String fallback) {
		String value = System.getProperty(name);
		if (value != null && value.length() > 0) {
			return value;
		}
		InputStream in = ServerConfig.class.getClassLoader() == null ? null
				: ServerConfig.class.getClassLoader().getResourceAsStream("moa-server.properties");
		if (in != null) {
			try {
				Properties p = new Properties();
				p.load(in);
				value = p.getProperty(name);
				in.close();
			} catch (Exception e) {
				value = null;
			}
		}
		return value != null && value.length() > 0 ? value : fallback;
	}
}
