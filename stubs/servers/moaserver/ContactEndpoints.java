package moaserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import moaserver.MoaData.Account;

/**
 * The company contacts' frequent marks (see MoaServers): IM/mobileservice/markFrequentContact.action, AES coded
 * JSON, marks (type "0") or unmarks ("1") a person of the address book as the user's frequent contact, which
 * getFrequentContact.action then lists; an unknown user or person, or another type, is refused. IM/contactList.do:
 * the departments and people of the address book, a level at a time.
 */
class ContactEndpoints {

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.http("/IM/mobileservice/markFrequentContact.action", call -> {
			JsonObject in = call.json();
			Account me = data.account(PortalEndpoints.str(in, "userid"));
			Account contact = data.account(PortalEndpoints.str(in, "contactId"));
			String type = PortalEndpoints.str(in, "type");
			if (me == null || contact == null || !type.matches("[01]")) {
				return MoaServers.aes(PortalEndpoints.answer("404", "no such user"));
			}
			synchronized (data) {
				me.frequent.remove(contact.jid);
				if (type.equals("0")) {
					me.frequent.add(contact.jid);
				}
			}
			return MoaServers.aes(PortalEndpoints.answer("200", ""));
		});
		// the address book's tree (contact.ContactActivity): "-1" (or the company's id) is the company, whose entry comes
		// first for "-1", then its departments; a department lists its departments (type "1") and its people (type "0", id the user's)
		s.http("/IM/contactList.do", call -> {
			JsonObject in = call.json();
			String key = PortalEndpoints.str(in, "key");
			JsonObject out = new JsonObject();
			boolean top = key.equals("-1") || key.equals(data.company.id);
			if (data.byToken(PortalEndpoints.str(in, "token")) == null || !top && data.department(key) == null) {
				out.addProperty("result", "1");
				out.addProperty("message", "no such department");
				return MoaServers.aes(out);
			}
			JsonArray list = new JsonArray();
			String parent = top ? "" : key;
			synchronized (data) {
				if (key.equals("-1")) {
					list.add(entry(data.company.id, data.company.name, "1", ""));
				}
				for (MoaData.Department d : data.departments) {
					if (parent.equals(PortalEndpoints.nullToEmpty(d.parent))) {
						list.add(entry(d.id, d.name, "1", parent));
					}
				}
				for (Account a : data.accounts) {
					if (!parent.isEmpty() && parent.equals(a.department)) {
						list.add(entry(a.id, a.name, "0", parent));
					}
				}
			}
			out.addProperty("result", "0");
			out.add("contactInfos", list);
			return MoaServers.aes(out);
		});
	}

	private static JsonObject entry(String id, String name, String type, String department) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		o.addProperty("type", type);
		o.addProperty("department", department);
		return o;
	}
}
