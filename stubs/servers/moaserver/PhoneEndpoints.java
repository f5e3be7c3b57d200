package moaserver;

import com.google.gson.JsonObject;
import com.talletia.moa.config.ServerConfig;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import moaserver.MoaData.Account;

/**
 * Calls, phone meetings and QR codes (see MoaServers):
 * - IM/getSoftPhoneNumHZ.do, the number service of the SIP engine (NgnHttpClientService.getCallTel): AES coded JSON;
 *   it names the numbers that the SIP gateway dials (here each as it is) for a known user, and refuses an unknown
 *   user and an international number without the right "2".
 * - uc_vcs/vcs/*.do, a plain stand-in for the phone-meeting server (the login's confServer): it signs in the SIP
 *   accounts (password as BaseUtil.aesEncrypt codes it, see sipCode), keeps the meetings that they start with their
 *   members' numbers, answers their details and states and ends them; no phone is rung, a member is in once it starts.
 * - IM/longUrl2ShortUrl.action keeps a long address under a short one, IM/s?n=... sends the short one on (302).
 */
class PhoneEndpoints {

	/** A meeting: its chairman's SIP account, its members' numbers, whether it runs. */
	static class Meeting {
		String owner;
		List<String> calls = new ArrayList<String>();
		boolean running = true;
	}

	private final MoaData data;
	private final Map<String, String> meetingTokens = new LinkedHashMap<String, String>();
	private final Map<String, Meeting> meetings = new LinkedHashMap<String, Meeting>();
	private final List<String> longUrls = new ArrayList<String>();

	private PhoneEndpoints(MoaData data) {
		this.data = data;
	}

	static void register(MoaServers s) {
		PhoneEndpoints p = new PhoneEndpoints(s.data);
		s.http("/IM/getSoftPhoneNumHZ.do", call -> MoaServers.aes(p.callNumbers(call.json())));
		s.http("/uc_vcs/vcs/meetingInterfaceLogin.do", call -> p.meetingLogin(call.query));
		s.http("/uc_vcs/vcs/meetingInterfaceConf.do", call -> p.meeting(query(call.rawQuery)));
		s.http("/IM/longUrl2ShortUrl.action", call -> MoaServers.aes(p.shortUrl(PortalEndpoints.str(call.json(), "longURL"))));
		s.http("/IM/s", call -> {
			String n = call.query.get("n");
			synchronized (p) {
				if (n == null || !n.matches("\\d+") || Integer.parseInt(n) >= p.longUrls.size()) {
					return null;
				}
				call.location = p.longUrls.get(Integer.parseInt(n));
			}
			return "";
		});
	}

	/** PhoneNum and CallDistance hold one value a number, comma separated. */
	private JsonObject callNumbers(JsonObject in) {
		Account me = data.account(PortalEndpoints.str(in, "UserId"));
		if (me == null) {
			return PortalEndpoints.answer("401", "no such user");
		}
		String[] numbers = PortalEndpoints.str(in, "PhoneNum").split(",");
		String[] abroad = PortalEndpoints.str(in, "CallDistance").split(",");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < numbers.length; i++) {
			if (numbers[i].isEmpty() || i < abroad.length && "1".equals(abroad[i])
					&& (me.priviledge == null || !me.priviledge.contains("2"))) {
				return PortalEndpoints.answer("403", "not allowed");
			}
			out.append(i == 0 ? "" : ",").append(numbers[i]);
		}
		JsonObject json = PortalEndpoints.answer("200", "");
		json.addProperty("CallNum", out.toString());
		return json;
	}

	private synchronized String meetingLogin(Map<String, String> q) throws Exception {
		// the coded password goes into the query as it is: its '+' arrive as spaces
		String password = q.get("password") == null ? null : q.get("password").replace(' ', '+');
		for (Account a : data.accounts) {
			if (a.sip != null && a.sip.equals(q.get("username")) && sipCode(a.sipPassword).equals(password)) {
				String token = UUID.randomUUID().toString();
				meetingTokens.put(token, a.sip);
				return "<result><code>0</code><token>" + token + "</token></result>";
			}
		}
		return "<result><code>1</code><message>wrong user or password</message></result>";
	}

	/**
	 * The SIP password as the app's BaseUtil.aesEncrypt codes it (AES/ECB/PKCS5, its key, Base64 without line breaks),
	 * written here since BaseUtil's static setup needs Android, which the servers' own JVM does not have.
	 */
	private static String sipCode(String password) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("AES_KEY_16_BYTES".getBytes(), 0, 16, "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes()));
	}

	private synchronized String meeting(Map<String, List<String>> q) {
		String user = meetingTokens.get(one(q, "token"));
		if (user == null) {
			return "<result><code>0</code><message>not signed in</message></result>";
		}
		String method = one(q, "method");
		if ("intstantConf".equals(method)) {
			// the members and the chairman, who is added last
			List<String> calls = q.get("confCall");
			if (calls == null || calls.size() < 2) {
				return "<result><code>0</code><message>no members</message></result>";
			}
			String id = String.valueOf(1000 + meetings.size());
			Meeting meeting = new Meeting();
			meeting.owner = user;
			meeting.calls.addAll(calls);
			meetings.put(id, meeting);
			return "<result><code>1</code><confid>" + id + "</confid></result>";
		}
		String id = one(q, "confid");
		Meeting meeting = meetings.get(id);
		if (meeting == null || !meeting.owner.equals(user) || !meeting.running) {
			return "<result><code>0</code><message>no such meeting</message></result>";
		}
		if ("confFinish".equals(method)) {
			meeting.running = false;
			return "<result><code>1</code></result>";
		}
		if (!"confDetail".equals(method) && !"memberState".equals(method)) {
			return "<result><code>0</code><message>unknown method</message></result>";
		}
		StringBuilder members = new StringBuilder();
		for (int i = 0; i < meeting.calls.size(); i++) {
			members.append("<member><id>").append(i).append("</id><state>21</state><callno>")
					.append(MoaServers.escape(meeting.calls.get(i))).append("</callno></member>");
		}
		return "<result><code>1</code><confid>" + id + "</confid><members>" + members + "</members></result>";
	}

	private synchronized JsonObject shortUrl(String longUrl) {
		if (longUrl.isEmpty()) {
			return PortalEndpoints.answer("400", "no address");
		}
		int n = longUrls.indexOf(longUrl);
		if (n < 0) {
			n = longUrls.size();
			longUrls.add(longUrl);
		}
		JsonObject json = new JsonObject();
		json.addProperty("returnCode", "200");
		json.addProperty("shortURL", "http://" + ServerConfig.HOST + ":" + MoaServers.IM_PORT + "/IM/s?n=" + n);
		return json;
	}

	private static String one(Map<String, List<String>> q, String name) {
		List<String> values = q.get(name);
		return values == null ? null : values.get(0);
	}

	/** Every value of each name (the meeting's members repeat role, confUserId, confCall...). */
	private static Map<String, List<String>> query(String raw) {
		Map<String, List<String>> q = new LinkedHashMap<String, List<String>>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				String name = pair.substring(0, eq);
				if (!q.containsKey(name)) {
					q.put(name, new ArrayList<String>());
				}
				q.get(name).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}
}
