package moaserver;

import com.google.gson.JsonObject;
import com.talletia.moa.config.ServerConfig;

import java.util.Map;
import java.util.Random;

import moaserver.MoaData.Account;

/**
 * The portal's account calls (a replacement of the messenger's portal, see MoaServers): the login (IM/LoginIAM),
 * IM/CheckUser, IM/PostDeviceInfo, the password change (IM/login), and the register and password recovery calls of
 * the web pages (IM/mobileservice/getCheckCode.action, register.action, resetPwd.action: AES coded JSON, as the pages
 * code it through the screens' AESEncrypt). The check code goes out as a text message to the mobile number: the
 * server keeps it in MoaData.sms.
 */
class PortalEndpoints {

	static void register(MoaServers s) {
		MoaData data = s.data;
		s.http("/IM/LoginIAM", call -> login(data, call.xml()));
		s.http("/IM/CheckUser", call -> {
			Map<String, String> p = call.form();
			Account me = data.byToken(p.get("token"));
			Account a = p.get("checkUserJid") == null ? null : data.account(p.get("checkUserJid"));
			JsonObject json = new JsonObject();
			if (me == null || a == null) {
				json.addProperty("ResponseCode", me == null ? "401" : "404");
				return json.toString();
			}
			json.addProperty("ResponseCode", "200");
			json.addProperty("flag", a == me ? "0" : "1");
			json.addProperty("userName", a.name);
			json.addProperty("mobilephone", nullToEmpty(a.mobile));
			json.addProperty("telephone", nullToEmpty(a.telephone));
			json.addProperty("userJid", a.jid);
			json.addProperty("pid", a.id);
			json.addProperty("userId", a.id);
			json.addProperty("orgnames", departments(data, a));
			json.addProperty("email", nullToEmpty(a.email));
			json.addProperty("address", nullToEmpty(a.address));
			return json.toString();
		});
		s.http("/IM/PostDeviceInfo", call -> {
			Map<String, String> p = call.form();
			Account a = data.byToken(p.get("token"));
			if (a == null) {
				return "{\"ResponseCode\":\"401\"}";
			}
			synchronized (data) {
				a.device = p;
			}
			return "{\"ResponseCode\":\"200\"}";
		});
		// MOAServiceImpl.updatePwd: a form; the answer contains "success" or "failed"
		s.http("/IM/login", call -> {
			Map<String, String> p = call.form();
			if (!"updaepassword".equals(p.get("type"))) {
				return null;
			}
			Account a = p.get("userId") == null ? null : data.account(p.get("userId"));
			synchronized (data) {
				if (a == null || !a.password.equals(p.get("oldPwd")) || p.get("newPwd") == null || p.get("newPwd").isEmpty()) {
					return "failed";
				}
				a.password = p.get("newPwd");
			}
			return "success";
		});
		s.http("/IM/mobileservice/getCheckCode.action", call -> {
			JsonObject in = call.json();
			String mobile = str(in, "mobile");
			boolean register = "register".equals(str(in, "type"));
			if (mobile.isEmpty() || (data.account(mobile) != null) == register) {
				return MoaServers.aes(answer("201", register ? "该手机号已注册" : "该手机号未注册"));
			}
			String code = String.format("%06d", new Random().nextInt(1000000));
			synchronized (data) {
				data.checkCodes.put(mobile, code);
				data.sms.add(new String[] { mobile, "验证码" + code + " (i信验证码，请勿告诉他人)" });
			}
			return MoaServers.aes(answer("200", ""));
		});
		s.http("/IM/mobileservice/register.action", call -> {
			JsonObject in = call.json();
			String mobile = str(in, "mobile");
			synchronized (data) {
				if (!checkCode(data, mobile, str(in, "checkCode"))) {
					return MoaServers.aes(answer("202", "验证码错误"));
				}
				if (data.account(mobile) != null || str(in, "password").length() < 6) {
					return MoaServers.aes(answer("201", "注册失败"));
				}
				Account a = new Account();
				a.id = mobile;
				a.mobile = mobile;
				a.password = str(in, "password");
				a.name = str(in, "name").isEmpty() ? mobile : str(in, "name");
				a.jid = mobile + "@" + data.xmppDomain;
				a.jidPassword = Long.toHexString(new Random().nextLong());
				data.accounts.add(a);
				if (s.xmpp != null) {
					s.xmpp.addUser(a.jid, a.jidPassword);
				}
				JsonObject out = answer("200", "");
				out.addProperty("userId", a.id);
				return MoaServers.aes(out);
			}
		});
		s.http("/IM/mobileservice/resetPwd.action", call -> {
			JsonObject in = call.json();
			String mobile = str(in, "mobile");
			synchronized (data) {
				Account a = data.account(mobile);
				if (a == null || !checkCode(data, mobile, str(in, "checkCode"))) {
					return MoaServers.aes(answer("202", "验证码错误"));
				}
				if (str(in, "password").length() < 6) {
					return MoaServers.aes(answer("201", "密码至少6位"));
				}
				a.password = str(in, "password");
				JsonObject out = answer("200", "");
				out.addProperty("userId", a.id);
				return MoaServers.aes(out);
			}
		});
	}

	/** IM/LoginIAM: the XML UserInfo (model.UserInfo) that XmlUtils.decryptXml and the Persister read. */
	static String login(MoaData data, Map<String, String> p) {
		String id = p.get("LoginId");
		Account a = id == null ? null : data.account(id);
		StringBuilder x = new StringBuilder();
		if (a == null) {
			return MoaServers.encryptedXml("<Code>201</Code><message>用户不存在</message>");
		}
		if (!a.password.equals(p.get("Password"))) {
			return MoaServers.encryptedXml("<Code>202</Code><message>密码错误</message>");
		}
		String token = data.login(a);
		String im = ServerConfig.HOST + ":" + MoaServers.IM_PORT;
		MoaData.Department d = data.department(a.department);
		add(x, "Code", "200");
		add(x, "message", "");
		add(x, "Token", token);
		add(x, "UserId", a.id);
		add(x, "Pid", a.id);
		add(x, "Name", a.name);
		add(x, "NickName", a.nickName);
		add(x, "UserJid", a.jid);
		add(x, "UserJidPWD", a.jidPassword);
		add(x, "XmppIP", ServerConfig.HOST);
		add(x, "XmppPort", String.valueOf(MoaServers.XMPP_PORT));
		add(x, "GroupDomain", "conference." + data.xmppDomain);
		add(x, "Companyid", data.company.id);
		add(x, "CompanyName", data.company.name);
		add(x, "CompanyDomain", data.company.domain);
		add(x, "Department", d == null ? "" : d.name);
		add(x, "Departments", departments(data, a));
		add(x, "Positon", a.position);
		add(x, "Email", a.email);
		add(x, "Mobilephone", a.mobile);
		add(x, "Telephone", a.telephone);
		add(x, "Address", a.address);
		add(x, "SignName", a.signName);
		add(x, "IsSupportWaterMark", "0");
		add(x, "isSupportCmpPortal", "0");
		add(x, "PreApproved", a.preApproved);
		add(x, "PublicUserInfoSwitch", a.publicUserInfoSwitch);
		add(x, "AddGroupMemberSwitch", a.addGroupMemberSwitch);
		add(x, "SSUserId", a.sip);
		add(x, "SSUserPWD", a.sipPassword);
		add(x, "SSIP", ServerConfig.HOST);
		add(x, "Priviledge", a.priviledge);
		x.append("<ServicesParam>");
		for (String server : new String[] { "publicServer", "imServer", "fileServer", "headServer", "confServer" }) {
			x.append("<Param paramId=\"").append(server).append("\" value=\"").append(im).append("\"/>");
		}
		x.append("</ServicesParam>");
		return MoaServers.encryptedXml(x.toString());
	}

	/** The department path of an account, from the company down: "Talletia/R&D/Mobile". */
	static String departments(MoaData data, Account a) {
		String path = "";
		for (MoaData.Department d = data.department(a.department); d != null; d = data.department(d.parent)) {
			path = "/" + d.name + path;
		}
		return data.company.name + path;
	}

	static boolean checkCode(MoaData data, String mobile, String code) {
		return !code.isEmpty() && code.equals(data.checkCodes.get(mobile)) && data.checkCodes.remove(mobile) != null;
	}

	static JsonObject answer(String code, String message) {
		JsonObject json = new JsonObject();
		json.addProperty("ResponseCode", code);
		json.addProperty("ResponseMessage", message);
		return json;
	}

	static String str(JsonObject json, String name) {
		return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
	}

	static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	private static void add(StringBuilder x, String tag, String value) {
		x.append('<').append(tag).append('>').append(MoaServers.escape(value)).append("</").append(tag).append('>');
	}
}
