package moaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.talletia.moa.config.ServerConfig;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import moaserver.MoaData.Account;

import org.apache.vysper.xml.fragment.XMLElement;

/**
 * The IM service's calls that the login and the main screen load (a replacement of the messenger's IM service, see
 * MoaServers): the company's contact type, the extended data, the apps, the departments, the friends' details and
 * heads (those in HeadEndpoints), the frequent contacts, the welcome message, the log settings, the XMPP address, the version and the company
 * address book, each AES coded JSON both ways (the callers' "?isNeedCrypt=1") and refused without the login's token
 * where the caller sends one; and the public accounts (ixin/ws/serve.htm: a form, plain JSON back; searchAcc.htm, the
 * search page's query, plain JSON back), an account's History (historyMsg.htm: the messages it has sent over XMPP, kept
 * while the server runs) and the pages its menu links to (titled with the item's name).
 */
class ImEndpoints {

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.http("/IM_JYT/companyContactType.action", call -> {
			JsonObject in = call.json();
			if (!data.company.id.equals(PortalEndpoints.str(in, "COMPANY_ID"))) {
				return MoaServers.aes(PortalEndpoints.answer("404", "no such company"));
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("CONTACT_TYPE", data.company.contactType);
			return MoaServers.aes(out);
		});
		s.http("/IM/getExtendData.action", call -> {
			Account a = data.byToken(PortalEndpoints.str(call.json(), "token"));
			if (a == null) {
				return MoaServers.aes(PortalEndpoints.answer("401", "token invalid"));
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("mox_orgid", data.company.id);
			return MoaServers.aes(out);
		});
		s.http("/IM/appInfo.do", call -> {
			if (data.byToken(PortalEndpoints.str(call.json(), "token")) == null) {
				return MoaServers.aes(respCode("401"));
			}
			JsonObject out = respCode("200");
			String[] keys = { "appIds", "appNames", "appLogoUrls", "appProcess", "appType", "appUrls", "isNeedParameter", "isOpen", "logoUpdateTime" };
			for (String key : keys) {
				out.add(key, new JsonArray());
			}
			synchronized (data) {
				for (MoaData.App app : data.apps) {
					String[] values = { app.id, app.name, app.logo, app.process, app.type, app.url, "0", "1", "" };
					for (int i = 0; i < keys.length; i++) {
						out.getAsJsonArray(keys[i]).add(PortalEndpoints.nullToEmpty(values[i]));
					}
				}
			}
			return MoaServers.aes(out);
		});
		s.http("/IM/queryDepartments.action", call -> {
			JsonObject in = call.json();
			if (data.byToken(PortalEndpoints.str(in, "token")) == null || !data.company.id.equals(PortalEndpoints.str(in, "companyId"))) {
				return MoaServers.aes(respCode("401"));
			}
			JsonObject out = respCode("200");
			JsonArray ids = new JsonArray();
			JsonArray names = new JsonArray();
			synchronized (data) {
				for (MoaData.Department d : data.departments) {
					ids.add(d.id);
					names.add(d.name);
				}
			}
			out.add("orgId", ids);
			out.add("orgName", names);
			out.addProperty("timestamp", data.company.updated);
			return MoaServers.aes(out);
		});
		// the friends' details: FriendDataTask.downloadFriends, then JsonContactParser.parseFriends
		s.http("/IM/getUserInfoList.do", call -> {
			JsonObject in = call.json();
			List<Account> found = new ArrayList<Account>();
			if (in.has("userJidArr")) {
				for (JsonElement jid : in.getAsJsonArray("userJidArr")) {
					Account a = data.account(jid.getAsString());
					if (a != null) {
						found.add(a);
					}
				}
			}
			JsonObject out = new JsonObject();
			out.addProperty("responseCode", 200);
			out.addProperty("userInfoStr", users(data, found).toString());
			return MoaServers.aes(out);
		});
		s.http("/IM/mobileservice/getFrequentContact.action", call -> {
			Account a = data.account(PortalEndpoints.str(call.json(), "userId"));
			if (a == null) {
				return MoaServers.aes(PortalEndpoints.answer("404", "no such user"));
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			JsonArray list = new JsonArray();
			synchronized (data) {
				for (String f : a.frequent) {
					list.add(f);
				}
			}
			out.add("param", list);
			return MoaServers.aes(out);
		});
		s.http("/IM/mobileservice/getIxinCustServiceSMS.action", call -> {
			if (data.byToken(PortalEndpoints.str(call.json(), "token")) == null) {
				return MoaServers.aes(PortalEndpoints.answer("401", "token invalid"));
			}
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("ixinCustService", data.company.welcome);
			return MoaServers.aes(out);
		});
		// the log collection the server orders for a user: none unless the account has a log level
		s.http("/IM/getUserLogSet.action", call -> {
			Account a = data.account(PortalEndpoints.str(call.json(), "userid"));
			JsonObject out = new JsonObject();
			out.addProperty("returnCode", a == null ? "404" : "200");
			out.addProperty("status", a != null && a.logLevel != null ? "Y" : "N");
			if (a != null && a.logLevel != null) {
				out.addProperty("userjid", a.jid);
				out.addProperty("log_trace_id", a.id + "-log");
				out.addProperty("log_level", a.logLevel);
				out.addProperty("point", "");
				out.addProperty("interval", "24");
			}
			return MoaServers.aes(out);
		});
		s.http("/IM/XmppServerIssued.action", call -> {
			JsonObject out = new JsonObject();
			boolean known = data.byToken(PortalEndpoints.str(call.json(), "token")) != null;
			out.addProperty("returnCode", known ? "200" : "401");
			if (known) {
				out.addProperty("XmppServer", ServerConfig.HOST + ":" + MoaServers.XMPP_PORT);
			}
			return MoaServers.aes(out);
		});
		// UpdateChecker: whether the data's version is newer than the client's
		s.http("/IM/mobileservice/getVersionInfo.action", call -> {
			JsonObject in = call.json();
			MoaData.Version v = data.version;
			JsonObject out = PortalEndpoints.answer("200", "");
			out.addProperty("needUpdate", String.valueOf(v.newerThan(PortalEndpoints.str(in, "current_ver"))));
			out.addProperty("isFouceUpdate", v.force);
			out.addProperty("memo", v.desc);
			out.addProperty("packageType", "apk");
			out.addProperty("packageUrl", v.url);
			out.addProperty("packageMd5", VersionEndpoints.md5(v));
			out.addProperty("version", v.version);
			return MoaServers.aes(out);
		});
		// the company address book: searchType byCommon (name, id or mobile contains the key) or byDepart
		s.http("/IM/addressList.do", call -> {
			JsonObject in = call.json();
			if (data.byToken(PortalEndpoints.str(in, "token")) == null) {
				return MoaServers.aes(respCode("401"));
			}
			String key = PortalEndpoints.str(in, "searchKey");
			boolean byDepart = "byDepart".equals(PortalEndpoints.str(in, "searchType"));
			JsonObject out = respCode("200");
			out.addProperty("totalPage", 1);
			String[] keys = { "name", "pId", "department", "jid", "mobilePhone1", "isUser", "userId", "email", "address", "headLogo", "mobilePhone2", "telephone", "ssuserid" };
			for (String k : keys) {
				out.add(k, new JsonArray());
			}
			synchronized (data) {
				for (Account a : data.accounts) {
					MoaData.Department d = data.department(a.department);
					String dept = d == null ? "" : d.name;
					boolean match = byDepart ? dept.equals(key) || PortalEndpoints.departments(data, a).contains(key)
							: a.name.contains(key) || a.id.contains(key) || PortalEndpoints.nullToEmpty(a.mobile).contains(key);
					if (match) {
						String[] values = { a.name, a.id, dept, a.jid, a.mobile, "1", a.id, a.email, a.address, "", "", a.telephone, a.id };
						for (int i = 0; i < keys.length; i++) {
							out.getAsJsonArray(keys[i]).add(PortalEndpoints.nullToEmpty(values[i]));
						}
					}
				}
			}
			return MoaServers.aes(out);
		});
		// the public accounts (MOAServiceImpl.getMyPublicAccountList / getMyPublicAccount): a form, plain JSON back
		s.http("/ixin/ws/serve.htm", call -> {
			Map<String, String> p = call.form();
			JsonArray list = new JsonArray();
			synchronized (data) {
				for (MoaData.PublicAccount pa : data.publicAccounts) {
					JsonObject o = account(pa);
					JsonObject menu = menu(pa);
					if ("get_pubaccount_info_new".equals(p.get("service")) && pa.code.equals(p.get("accountCode"))) {
						o.add("menu", menu);
						return o.toString();
					}
					o.addProperty("menu", menu.toString());
					list.add(o);
				}
			}
			return "get_pubaccount_list_new".equals(p.get("service")) && data.account(PortalEndpoints.nullToEmpty(p.get("userno"))) != null
					? list.toString() : null;
		});
		// the search page (publicAccSearch.html): the accounts whose name or code holds the key, their menu an object
		s.http("/ixin/ws/searchAcc.htm", call -> {
			String key = PortalEndpoints.nullToEmpty(call.query.get("key")).toLowerCase(Locale.ROOT);
			if (data.account(PortalEndpoints.nullToEmpty(call.query.get("userid"))) == null) {
				return null;
			}
			JsonArray found = new JsonArray();
			synchronized (data) {
				for (MoaData.PublicAccount pa : data.publicAccounts) {
					if (pa.name.toLowerCase(Locale.ROOT).contains(key) || pa.code.toLowerCase(Locale.ROOT).contains(key)) {
						JsonObject o = account(pa);
						o.add("menu", menu(pa));
						found.add(o);
					}
				}
			}
			return found.toString();
		});
		// an account's History (PUserDetailActivity.buildHistoryUrl): the messages it has sent through the XMPP server
		Map<String, List<String[]>> history = new HashMap<String, List<String[]>>();
		s.onXmpp(xmpp -> xmpp.addHandler((server, to, stanza) -> {
			String body = "message".equals(stanza.getName()) && stanza.getFrom() != null ? XmppServer.text(stanza, "body") : null;
			if (body != null && publicAccount(data, stanza.getFrom().getNode()) != null) {
				List<XMLElement> ext = stanza.getInnerElementsNamed("extension");
				String[] sent = { ext.isEmpty() ? "" : PortalEndpoints.nullToEmpty(XmppServer.text(ext.get(0), "timestamp")), body };
				synchronized (history) {
					List<String[]> mine = history.computeIfAbsent(stanza.getFrom().getNode(), k -> new ArrayList<String[]>());
					// one message to each follower: kept once
					if (mine.stream().noneMatch(m -> Arrays.equals(m, sent))) {
						mine.add(sent);
					}
				}
			}
			return false;
		}));
		s.context("/ixin/ws/historyMsg.htm", exchange -> {
			String code = MoaServers.decodeForm(exchange.getRequestURI().getRawQuery()).get("accountCode");
			MoaData.PublicAccount pa = publicAccount(data, code);
			StringBuilder page = new StringBuilder();
			if (pa != null) {
				page.append("<html><head><meta charset=\"utf-8\"><title>").append(MoaServers.escape(pa.name)).append("</title></head><body>");
				synchronized (history) {
					for (String[] m : history.getOrDefault(code, new ArrayList<String[]>())) {
						Matcher inner = Pattern.compile("(?is)<body[^>]*>(.*)</body>").matcher(m[1]);
						page.append("<div><p>").append(MoaServers.escape(m[0])).append("</p>")
								.append(inner.find() ? inner.group(1) : MoaServers.escape(m[1])).append("</div>");
					}
				}
				page.append("</body></html>");
			}
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			FileEndpoints.send(exchange, pa == null ? 404 : 200, page.toString().getBytes(StandardCharsets.UTF_8));
		});
		// the pages that the accounts' menus link to, titled with the menu item's name
		for (MoaData.PublicAccount pa : data.publicAccounts) {
			Matcher item = Pattern.compile("<name>([^<]*)</name>\\s*<link[^>]*>([^<]*)</link>").matcher(PortalEndpoints.nullToEmpty(pa.menu));
			while (item.find()) {
				byte[] page = ("<html><head><meta charset=\"utf-8\"><title>" + MoaServers.escape(item.group(1)) + "</title></head><body><h1>" + MoaServers.escape(item.group(1))
						+ "</h1><p>" + MoaServers.escape(pa.name) + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				s.context(URI.create(item.group(2)).getPath(), exchange -> {
					exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
					FileEndpoints.send(exchange, 200, page);
				});
			}
		}
	}

	/** A public account's record as the public account server answers it (its menu apart). */
	static JsonObject account(MoaData.PublicAccount pa) {
		JsonObject o = new JsonObject();
		o.addProperty("accountCode", pa.code);
		o.addProperty("accountName", pa.name);
		o.addProperty("logoUrl", PortalEndpoints.nullToEmpty(pa.logo));
		o.addProperty("version", pa.version);
		o.addProperty("desc", PortalEndpoints.nullToEmpty(pa.desc));
		o.addProperty("force", PortalEndpoints.nullToEmpty(pa.force));
		return o;
	}

	static JsonObject menu(MoaData.PublicAccount pa) {
		JsonObject menu = new JsonObject();
		menu.addProperty("version", pa.version);
		if (pa.menu != null) {
			menu.addProperty("menuBody", pa.menu);
		}
		return menu;
	}

	static MoaData.PublicAccount publicAccount(MoaData data, String code) {
		synchronized (data) {
			for (MoaData.PublicAccount pa : data.publicAccounts) {
				if (pa.code.equals(code)) {
					return pa;
				}
			}
		}
		return null;
	}

	/** Users as JsonContactParser reads them: one array a field, by the same index; a user's logo is the head he saved
	 * (HeadEndpoints), at its middle size, as getFriHeadInfo gives it. */
	static JsonObject users(MoaData data, List<Account> accounts) {
		JsonObject out = respCode("200");
		String[] keys = { "userIdArr", "pidArr", "userJidArr", "nameArr", "nicknameArr", "mobilephoneArr", "mobilephone2Arr",
				"mobilephone3Arr", "telephoneArr", "addressArr", "emailArr", "departmentArr", "departmentsArr", "activeLogoIdArr",
				"activeLogoUrlArr", "companyIdArr", "positonArr" };
		for (String key : keys) {
			out.add(key, new JsonArray());
		}
		synchronized (data) {
			for (Account a : accounts) {
				MoaData.Department d = data.department(a.department);
				String[] values = { a.id, a.id, a.jid, a.name, a.nickName, a.mobile, "", "", a.telephone, a.address, a.email,
						d == null ? "" : d.name, PortalEndpoints.departments(data, a), "0",
						a.head == null ? "" : a.head.replaceFirst("\\.jpg$", "-1.jpg"), data.company.id, a.position };
				for (int i = 0; i < keys.length; i++) {
					out.getAsJsonArray(keys[i]).add(PortalEndpoints.nullToEmpty(values[i]));
				}
			}
		}
		return out;
	}

	static JsonObject respCode(String code) {
		JsonObject json = new JsonObject();
		json.addProperty("respCode", code);
		return json;
	}
}
