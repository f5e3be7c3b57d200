package moaserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The data of the messenger's servers (MoaServers): the company, its departments, accounts with their friends,
 * groups, public accounts, apps and the newest version, read from moa-data.json at start and changed in memory by
 * the requests (register adds an account, a password change changes it). The login's tokens live here too.
 */
public class MoaData {

	public static final String FILE = "stubs/servers/moaserver/moa-data.json";

	public static class Company {
		/** contactType "0": the company address book (CompanyActivity), "1": the phone's contacts. */
		public String id, name, domain, contactType, updated, welcome;
	}

	public static class Department {
		public String id, name, parent;
	}

	public static class Account {
		public String id, password, name, jid, jidPassword, mobile, telephone, email, department, position, address, nickName, signName, logLevel;
		public List<String> friends = new ArrayList<String>();
		/** The JIDs marked as frequent contacts. */
		public List<String> frequent = new ArrayList<String>();
		/** The SIP account (number, password) and the call rights ("1" domestic, "2" international). */
		public String sip, sipPassword, priviledge;
		/** The privacy switches: new friends need approval, details public, others may add to groups ("1" on). */
		public String preApproved = "0", publicUserInfoSwitch = "1", addGroupMemberSwitch = "1";
		/** What the device reported last (IM/PostDeviceInfo). */
		transient Map<String, String> device;
		/** The head the user saved (HeadEndpoints: its original_url, head/NAME.jpg), or null. */
		transient String head;
	}

	public static class Group {
		public String id, name, owner;
		public List<String> members = new ArrayList<String>();
		/** Per member JID: the nickname in the group; the members who muted it, saved it, made it active. */
		public Map<String, String> nicknames = new HashMap<String, String>();
		public List<String> muted = new ArrayList<String>(), saved = new ArrayList<String>(), active = new ArrayList<String>();
	}

	public static class PublicAccount {
		/** code: its JID's local part (the app knows a public account by "publicaccount" in it); jidPassword: its XMPP login;
		 * menu: its menu's XML (XmlUtils.parsePublicMenus), if it has one; force: "true" when its users may not leave it. */
		public String code, name, logo, version, desc, jidPassword, menu, force;
	}

	public static class App {
		public String id, name, logo, url, type, process;
	}

	public static class Version {
		public String version, url, desc, force;

		/** Whether this version is newer than the given one ("1.2.10" > "1.2.9"). */
		public boolean newerThan(String other) {
			String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
			String[] b = (other == null ? "" : other.replaceAll("[^0-9.]", "")).split("\\.");
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
				if (x != y) {
					return x > y;
				}
			}
			return false;
		}
	}

	public String xmppDomain;
	public Company company;
	public List<Department> departments = new ArrayList<Department>();
	public List<Account> accounts = new ArrayList<Account>();
	public List<Group> groups = new ArrayList<Group>();
	public List<PublicAccount> publicAccounts = new ArrayList<PublicAccount>();
	public List<App> apps = new ArrayList<App>();
	public Version version;

	/** token -> account id, issued by the login. */
	transient Map<String, String> tokens;
	/** mobile -> the check code last sent to it. */
	transient Map<String, String> checkCodes = new HashMap<String, String>();
	/** The text messages sent, {mobile, text}: the phones' inbox. */
	public transient List<String[]> sms = new ArrayList<String[]>();
	/** The feedback left from the app's about screen (IM/mobileservice/addLeaveMessage.action), as sent. */
	public transient List<JsonObject> leaveMessages = new ArrayList<JsonObject>();

	public static MoaData load(String path) throws Exception {
		if (path == null) {
			path = System.getProperty("moa.data", FILE);
		}
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			MoaData data = new Gson().fromJson(in, MoaData.class);
			data.tokens = new HashMap<String, String>();
			data.checkCodes = new HashMap<String, String>();
			data.sms = new ArrayList<String[]>();
			return data;
		}
	}

	public synchronized Account account(String idOrMobileOrJid) {
		for (Account a : accounts) {
			if (a.id.equals(idOrMobileOrJid) || idOrMobileOrJid.equals(a.mobile) || a.jid.equals(idOrMobileOrJid)) {
				return a;
			}
		}
		return null;
	}

	/** A new token for the account: the one it had before is no longer valid. */
	public synchronized String login(Account a) {
		tokens.values().remove(a.id);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, a.id);
		return token;
	}

	/** The account whose current token this is, else null. */
	public synchronized Account byToken(String token) {
		String id = token == null ? null : tokens.get(token);
		return id == null ? null : account(id);
	}

	public synchronized Department department(String id) {
		for (Department d : departments) {
			if (d.id.equals(id)) {
				return d;
			}
		}
		return null;
	}
}
