package moaserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import moaserver.MoaData.Account;

/**
 * The user's own details and privacy switches (see MoaServers), AES coded JSON both ways, for the login's token:
 * IM/mobileservice/modifyUserInfo.action changes one field of the account (what the next login answers; the mobile
 * number's page sends it as plain JSON and is answered so),
 * IM/usermanager/modPreApproved.action, addGroupMemberSwitch.action and publicUserInfoSwitch.action set a switch
 * ("0" or "1"). A wrong token, another user's id, an unknown field or value is refused. The feedback of the about
 * screen, IM/mobileservice/addLeaveMessage.action (messageTitle, messageContent, userName, contact, email; no token),
 * is kept as sent; one without a text is refused.
 */
class ProfileEndpoints {

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.http("/IM/mobileservice/modifyUserInfo.action", call -> {
			// the mobile number's page (mobilephone.html) sends plain JSON and reads the answer so
			boolean page = call.body.trim().startsWith("{");
			JsonObject in = page ? JsonParser.parseString(call.body).getAsJsonObject() : call.json();
			Account a = data.byToken(PortalEndpoints.str(in, "token"));
			if (a == null || !a.id.equals(PortalEndpoints.str(in, "userId"))) {
				return answer(page, PortalEndpoints.answer("401", "token invalid"));
			}
			synchronized (data) {
				for (String field : in.keySet()) {
					String v = PortalEndpoints.str(in, field);
					switch (field) {
					case "token":
					case "userId":
						continue;
					case "nickName": a.nickName = v; break;
					case "sign_name": a.signName = v; break;
					case "telephone": a.telephone = v; break;
					case "mobilephone": a.mobile = v; break;
					case "address": a.address = v; break;
					case "email": a.email = v; break;
					default:
						return answer(page, PortalEndpoints.answer("400", "unknown field " + field));
					}
					return answer(page, PortalEndpoints.answer("200", ""));
				}
			}
			return answer(page, PortalEndpoints.answer("400", "no field"));
		});
		s.http("/IM/mobileservice/addLeaveMessage.action", call -> {
			JsonObject in = call.json();
			if (PortalEndpoints.str(in, "messageContent").trim().isEmpty()) {
				return MoaServers.aes(PortalEndpoints.answer("400", "no text"));
			}
			synchronized (data) {
				data.leaveMessages.add(in);
			}
			return MoaServers.aes(PortalEndpoints.answer("200", ""));
		});
		s.http("/IM/usermanager/modPreApproved.action", call -> flag(data, call.json(), "flag"));
		s.http("/IM/usermanager/addGroupMemberSwitch.action", call -> flag(data, call.json(), "addGroupMemberSwitch"));
		s.http("/IM/usermanager/publicUserInfoSwitch.action", call -> flag(data, call.json(), "publicUserInfoSwitch"));
	}

	private static String answer(boolean plain, JsonObject answer) {
		return plain ? answer.toString() : MoaServers.aes(answer);
	}

	private static String flag(MoaData data, JsonObject in, String name) {
		Account a = data.byToken(PortalEndpoints.str(in, "token"));
		String v = PortalEndpoints.str(in, name);
		if (a == null || !v.matches("[01]")) {
			return MoaServers.aes(PortalEndpoints.answer(a == null ? "401" : "400", "refused"));
		}
		synchronized (data) {
			if (name.equals("flag")) {
				a.preApproved = v;
			} else if (name.equals("addGroupMemberSwitch")) {
				a.addGroupMemberSwitch = v;
			} else {
				a.publicUserInfoSwitch = v;
			}
		}
		return MoaServers.aes(PortalEndpoints.answer("200", ""));
	}
}
