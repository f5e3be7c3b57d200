package moaserver;

import com.caucho.hessian.server.HessianSkeleton;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talletia.moa.config.ServerConfig;
import com.talletia.moa.encrypt.AESEncrypt;
import com.talletia.moa.service.BMSService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.vysper.xmpp.modules.roster.AskSubscriptionType;
import org.apache.vysper.xmpp.modules.roster.RosterItem;
import org.apache.vysper.xmpp.modules.roster.SubscriptionType;
import org.apache.vysper.xmpp.modules.roster.persistence.RosterManager;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stands for the messenger's servers (a small working replacement): the portal site (ServerConfig.SITE_URL, port 80:
 * IM/LoginIAM, IM/CheckUser, IM/PostDeviceInfo, ...), the IM, file, head and public servers that the login's answer
 * names (ServerConfig.DEFAULT_SERVER, port 8087: IM/*.action, IM/*.do, IM/room/*, ixin/ws/serve.htm, the web apps'
 * pages) and the BMS services over Hessian (ServerConfig.SERVER_URL, port 8082: BMS/BMSService), all on
 * ServerConfig.HOST, and the XMPP server (XmppServer, port 5222 on 127.0.0.1, with the data's domain and accounts).
 * Accounts, friends, groups, departments, public accounts, apps and the version come from moa-data.json beside this
 * file (MoaData) and change as the requests ask. main() starts them all and keeps running; a test calls start() and
 * stop().
 *
 * Adding endpoints: write a class of your own in this package with a static register(MoaServers s) and name it in
 * registerAll below. There, s.http("/IM/some.action", call -> ...) serves a path (on every port), s.hessian("method",
 * args -> ...) a BMS method, and s.onXmpp(xmpp -> ...) adds to the XMPP server before it starts (addHandler for the
 * app's own extensions, addDictionary for an IQ namespace). A handler reads the request in the caller's encoding
 * (call.json() for an AES-coded JSON body, call.xml() for CryptHttp's coded XML, call.form() for a form or the
 * query) and answers in it (aes(json), encryptedXml(...), or plain text; null is "404 Not Found"); it finds the
 * caller's account by s.data.byToken(token), keeps what changes in s.data, and refuses what the real server refuses.
 */
public class MoaServers {

	/** The endpoint files: each has a static register(MoaServers). */
	static void registerAll(MoaServers s) {
		PortalEndpoints.register(s);
		ImEndpoints.register(s);
		BmsEndpoints.register(s);
		PhoneEndpoints.register(s);
		ProfileEndpoints.register(s);
		VersionEndpoints.register(s);
		ContactEndpoints.register(s);
		RoomEndpoints.register(s);
		GroupChats.register(s);
		FileEndpoints.register(s);
		HeadEndpoints.register(s);
		AppPages.register(s);
		FriendEndpoints.register(s);
	}

	public static final int SITE_PORT = 80;
	public static final int BMS_PORT = 8082;
	public static final int XMPP_PORT = 5222;
	public static final int IM_PORT = Integer.parseInt(ServerConfig.DEFAULT_SERVER.substring(ServerConfig.DEFAULT_SERVER.lastIndexOf(':') + 1));

	/** A request as the handler sees it. */
	public static class Call {
		public final String path;
		public final Map<String, String> query;
		public final String body;
		/** The query as sent (a name may come more than once). */
		public String rawQuery;
		/** Set by a handler that answers with a redirect (302) to this address. */
		public String location;

		Call(String path, Map<String, String> query, String body) {
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The body AES coded (AESEncrypt) over JSON, as the ...?isNeedCrypt=1 calls send it. */
		public JsonObject json() {
			String plain = AESEncrypt.deCrypt(body);
			JsonElement e = plain == null ? null : JsonParser.parseString(plain);
			return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		}

		/** The parameters of CryptHttp's body: XML whose Data element holds the AES coded parameters. */
		public Map<String, String> xml() throws Exception {
			Map<String, String> out = new LinkedHashMap<String, String>();
			Document outer = parse(body);
			NodeList data = outer.getElementsByTagName("Data");
			String plain = data.getLength() == 0 ? null : AESEncrypt.deCrypt(data.item(0).getTextContent());
			if (plain == null) {
				return out;
			}
			NodeList params = parse("<p>" + plain + "</p>").getDocumentElement().getChildNodes();
			for (int i = 0; i < params.getLength(); i++) {
				Node n = params.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE) {
					out.put(n.getNodeName(), n.getTextContent());
				}
			}
			return out;
		}

		/** A form body (application/x-www-form-urlencoded) and the query, the body's values first. */
		public Map<String, String> form() {
			Map<String, String> out = new LinkedHashMap<String, String>(query);
			out.putAll(decodeForm(body));
			return out;
		}
	}

	public interface Handler {
		String handle(Call call) throws Exception;
	}

	public interface HessianMethod {
		Object call(Object[] args) throws Exception;
	}

	public final MoaData data;
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, HessianMethod> hessianMethods = new HashMap<String, HessianMethod>();
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final List<Consumer<XmppServer>> xmppSetups = new ArrayList<Consumer<XmppServer>>();
	private final Map<String, com.sun.net.httpserver.HttpHandler> contexts = new HashMap<String, com.sun.net.httpserver.HttpHandler>();
	private HessianSkeleton bms;
	/** The XMPP server at the address that the login's answer names (XmppIP, XmppPort), with the accounts' JIDs. */
	public XmppServer xmpp;

	public MoaServers(MoaData data) {
		this.data = data;
		registerAll(this);
	}

	public void http(String path, Handler handler) {
		handlers.put(path, handler);
	}

	public void hessian(String method, HessianMethod m) {
		hessianMethods.put(method, m);
	}

	/** A path served by an HttpHandler of its own (raw bytes both ways, as a file upload or download needs), on every port. */
	public void context(String path, com.sun.net.httpserver.HttpHandler handler) {
		contexts.put(path, handler);
	}

	public void onXmpp(Consumer<XmppServer> setup) {
		xmppSetups.add(setup);
	}

	/** Starts the HTTP servers on ServerConfig.HOST (and the XMPP server). */
	public void start() throws Exception {
		// the ports are ServerConfig's: while another run on this machine holds them, this one waits (up to 3 minutes)
		for (long end = System.currentTimeMillis() + 180000;;) {
			try {
				for (int port : new int[] { SITE_PORT, BMS_PORT, IM_PORT }) {
					HttpServer server = HttpServer.create(new InetSocketAddress(ServerConfig.HOST, port), 0);
					servers.add(server);
					server.createContext("/", this::serve);
					for (Map.Entry<String, com.sun.net.httpserver.HttpHandler> c : contexts.entrySet()) {
						server.createContext(c.getKey(), c.getValue());
					}
					server.setExecutor(Executors.newCachedThreadPool());
					server.start();
				}
				startXmpp();
				break;
			} catch (IOException e) {
				stop();
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/** The XMPP server with the data's accounts (JID, jidPassword) and each one's friends as its roster. */
	private void startXmpp() throws Exception {
		xmpp = new XmppServer(data.xmppDomain, XMPP_PORT);
		synchronized (data) {
			for (MoaData.Account a : data.accounts) {
				xmpp.addUser(a.jid, a.jidPassword);
			}
		}
		for (Consumer<XmppServer> setup : xmppSetups) {
			setup.accept(xmpp);
		}
		xmpp.start();
		RosterManager rosters = (RosterManager) xmpp.getContext().getStorageProvider(RosterManager.class);
		synchronized (data) {
			for (MoaData.Account a : data.accounts) {
				for (String friend : a.friends) {
					MoaData.Account f = data.account(friend);
					rosters.addContact(xmpp.jid(a.jid), new RosterItem(xmpp.jid(friend), f == null ? null : f.name,
							SubscriptionType.BOTH, AskSubscriptionType.NOT_SET));
				}
			}
		}
	}

	/**
	 * The BMS skeleton, made at the first call: Hessian reads its serializer lists from every class loader up the
	 * chain, and in Robolectric's sandbox (which loads its own copy of Hessian) the parent's copy clashes, so a test
	 * whose app calls no BMS method must not make it.
	 */
	private synchronized HessianSkeleton bms() {
		if (bms == null) {
			InvocationHandler dispatch = (proxy, method, args) -> {
				HessianMethod m = hessianMethods.get(method.getName());
				if (m == null) {
					throw new UnsupportedOperationException(method.getName());
				}
				return m.call(args == null ? new Object[0] : args);
			};
			bms = new HessianSkeleton(Proxy.newProxyInstance(BMSService.class.getClassLoader(),
					new Class<?>[] { BMSService.class }, dispatch), BMSService.class);
		}
		return bms;
	}

	public void stop() {
		if (xmpp != null) {
			xmpp.stop();
			xmpp = null;
		}
		for (HttpServer server : servers) {
			server.stop(0);
			if (server.getExecutor() != null) {
				((ExecutorService) server.getExecutor()).shutdownNow();
			}
		}
		servers.clear();
	}

	private void serve(HttpExchange exchange) {
		try {
			byte[] in = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			byte[] out;
			int status = 200;
			if (path.equals("/BMS/BMSService")) {
				// hessian's client reads each reply as Hessian 2 (a Hessian 1 list it misreads): a version 1 call
				// ("c" 1 0) is answered as one that asks for a version 2 reply
				if (in.length > 2 && in[0] == 'c' && in[1] == 1) {
					in[1] = 2;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				bms().invoke(new ByteArrayInputStream(in), bytes);
				out = bytes.toByteArray();
				exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
			} else {
				Handler handler = handlers.get(path);
				String answer = null;
				if (handler != null) {
					Call call = new Call(path, decodeForm(exchange.getRequestURI().getRawQuery()), new String(in, StandardCharsets.UTF_8));
					call.rawQuery = exchange.getRequestURI().getRawQuery();
					answer = handler.handle(call);
					if (call.location != null) {
						status = 302;
						exchange.getResponseHeaders().set("Location", call.location);
					}
				}
				if (answer == null) {
					status = 404;
					answer = "Not Found";
				}
				out = answer.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			}
			exchange.sendResponseHeaders(status, out.length);
			OutputStream os = exchange.getResponseBody();
			os.write(out);
			os.close();
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				exchange.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
		} finally {
			exchange.close();
		}
	}

	/** JSON AES coded, as the ...?isNeedCrypt=1 calls read their answer. */
	public static String aes(JsonObject json) {
		return AESEncrypt.enCrypt(json.toString());
	}

	/** The answer that XmlUtils.decryptXml reads: the inner XML AES coded in Data under Result. */
	public static String encryptedXml(String innerXml) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Result><Data>" + AESEncrypt.enCrypt(innerXml) + "</Data></Result>";
	}

	public static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static Document parse(String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
	}

	static Map<String, String> decodeForm(String s) {
		Map<String, String> out = new LinkedHashMap<String, String>();
		if (s == null || s.isEmpty() || s.trim().startsWith("<")) {
			return out;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	/** Starts every server with the data file (argument or moa.data, else moa-data.json beside this file) and keeps running. */
	public static void main(String[] args) throws Exception {
		MoaServers servers = new MoaServers(MoaData.load(args.length > 0 ? args[0] : null));
		servers.start();
		System.out.println("MOA servers on " + ServerConfig.HOST + ": portal :" + SITE_PORT + ", IM :" + IM_PORT + ", BMS :" + BMS_PORT
				+ ", XMPP :" + XMPP_PORT + " (" + servers.data.xmppDomain + ")");
		// the SDK's server stand-in runs beside them, from the same start
		binderserver.BinderServer.main(new String[0]);
	}
}
