package com.talletia.moa.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.moa.config.ServerConfig;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.dao.FriendInfoDao;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.Preferences;

import java.net.InetAddress;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * strict = false lets the parser skip response elements that have no matching field instead of
 * failing.
 */
@Root(name = "Result", strict = false)
public class UserInfo {
	private static final String TAG = UserInfo.class.getCanonicalName();

	/**
	 * Declared before the other fields because their initializers call shared.getString. Java runs
	 * field initializers in textual order, so moving this below them would leave shared null when
	 * they run.
	 */
	SharedPreferences shared = MOAApp.getContext().getSharedPreferences(
			"moaShared", Context.MODE_PRIVATE);

	@Element(name = "Name", required = false)
	String name = shared.getString("name", null);

	@Element(name = "authentication", required = false)
	String authentication = shared.getString("authentication", null);

	@Element(name = "callbacknums", required = false)
	String callbacknums = shared.getString("callbacknums", null);

	@Element(name = "Code", required = false)
	String code = shared.getString("code", null);

	@Element(name = "functions", required = false)
	String functions = shared.getString("functions", null);

	@Element(name = "message", required = false)
	String message = shared.getString("message", null);

	@Element(name = "Token", required = false)
	String token = shared.getString("token", null);

	@Element(name = "UserId", required = false)
	String userId = shared.getString("userId", null);

	@Element(name = "UserJidPWD", required = false)
	String userjidpwd;

	/**
	 * Falls back to the encrypted preference entry when the field is null or empty and keeps what
	 * it reads, so an empty stored value is looked up again on the next call.
	 */
	public String getUserjidpwd() {
		if (TextUtils.isEmpty(userjidpwd)) {
			userjidpwd = Preferences.getEncryptedString("userjidpwd");
		}
		return userjidpwd;
	}

	public void setUserjidpwd(String userjidpwd) {
		this.userjidpwd = userjidpwd;
	}

	@Element(name = "UserJid", required = false)
	String userjid;

	@Element(name = "XmppIP", required = false)
	String xmppDomain;

	@Element(name = "XmppPort", required = false)
	String xmppPort;

	@Element(name = "GroupDomain", required = false)
	String groupDomain;

	@Element(name = "sipConfServer", required = false)
	String sipConfServer;

	@Element(name = "imAppUrl", required = false)
	String imAppUrl;

	@Element(name = "Priviledge", required = false)
	String priviledge;

	@Element(name = "AuthType", required = false)
	String AuthType;

	@Element(name = "Pid", required = false)
	String pid;

	@Element(name = "Department", required = false)
	String department;

	@Element(name = "Address", required = false)
	String Address;

	@Element(name = "Email", required = false)
	String Email;

	@Element(name = "Mobilephone", required = false)
	String Mobilephone;

	@Element(name = "Telephone", required = false)
	String Telephone;

	@Element(name = "SignName", required = false)
	String signName;
	
	@Element(name = "Departments", required = false)
	String departments;
	
	@Element(name = "IsSupportWaterMark", required = false) // 是否支持水印，1表示支持水印，0表示不支持水印
	String IsSupportWaterMark;
	
	@Element(name = "isSupportCmpPortal", required = false)
	String isSupportCmpPortal;
	
	@Element(name = "CmpUrl", required = false)
	String CmpUrl;
	
	@Element(name = "CmpLogo", required = false)
	String CmpLogo;
	
	@Element(name = "InactiveCmpLogo", required = false)
	String InactiveCmpLogo;
	
	@Element(name = "PreApproved", required = false) // 免审批成员开关
	String PreApproved;
	
	@Element(name = "PublicUserInfoSwitch", required = false) // 公开个人资料
	String openMyDetailInfoStatus;
	
	@Element(name = "AddGroupMemberSwitch", required = false) // 允许添加群成员
	String addGroupMemberStatus;
	//带有@Element的字段除非希望字段不解析，否则不要加final关键字
	@Element(name = "offlineSet", required = false) 
	String offlineSet;
	
	@Element(name = "NickName", required = false)
	String nickName;

	@Element(name = "Companyid", required = false)
	String companyid;

	@Element(name = "CompanyName", required = false)
	String CompanyName;
	
	@Element(name = "CompanyDomain", required = false)
	String companyDomain;

	@Element(name = "Positon", required = false)
	String Positon;

	@Element(name = "PositionLevel", required = false)
	String PositionLevel;
	
	@Element(name = "CompanyIntranet", required = false)
	String CompanyIntranet;

	@Element(name = "CompanyInternet", required = false)
	String CompanyInternet;
	
	@Element(name = "IsCustomerService", required = false)
	String IsCustomerService;
	
	@Element(name = "IsAddressBoolOpen", required = false)
	String IsAddressBoolOpen;

	@Element(name = "SSIP", required = false)
	String ssip;

	/**
	 * A primitive int, so it reads as 0 when the response has no SSPort and no setter has run.
	 */
	@Element(name = "SSPort", required = false)
	int ssport;

	@Element(name = "SSUserId", required = false)
	String ssuserid;

	@Element(name = "SSUserPWD", required = false)
	String ssuserpwd;

	public String getUserjid() {
		return userjid;
	}

	public void setUserjid(String userjid) {
		this.userjid = userjid;
	}

	/**
	 * Returns xmppDomain, the field bound to the XmppIP element.
	 */
	public String getXmppIP() {
		return xmppDomain;
	}

	/**
	 * This setter, setXmppPort and setPriviledge commit the new value to preferences before
	 * updating memory, so it survives a restart; the other setters here change only the in-memory
	 * field.
	 */
	public void setXmppDomain(String xmppDomain) {
		shared.edit().putString("xmppDomain", xmppDomain).commit();
		this.xmppDomain = xmppDomain;
	}

	public String getXmppPort() {
		return xmppPort;
	}

	public void setXmppPort(String xmppPort) {
		shared.edit().putString("xmppPort", xmppPort).commit();
		this.xmppPort = xmppPort;
	}

	/**
	 * Maps a null domain to an empty string so callers can concatenate without a null check.
	 */
	public String getGroupDomain() {
		return groupDomain == null ? "" :groupDomain;
	}

	public void setGroupDomain(String groupDomain) {
		this.groupDomain = groupDomain;
	}

	/**
	 * Returns the resolved confServer host, not the sipConfServer field; setSipConfServer only
	 * changes that field, which this getter does not read.
	 */
	public String getSipConfServer() {
		return getConfServer();
	}

	public void setSipConfServer(String sipConfServer) {
		this.sipConfServer = sipConfServer;
	}

	/**
	 * Likewise returns the resolved IM server host, not the imAppUrl field that setImIpPort
	 * writes.
	 */
	public String getImIpPort() {
		return getIMSever();
	}

	public String getMoaHttpIm() {
		return "http://" + UserInfo.getInstance().getImIpPort() + "/IM/";
	}

	public String getMoaHttpImRoom() {
		return getMoaHttpIm() + "room/";
	}

	public String getMoaHttpBee2c() {
		return "http://" + getIMSever() +"/IM/ocshandler";
	}
	
	public void setImIpPort(String imAppUrl) {
		this.imAppUrl = imAppUrl;
	}

	/**
	 * Loads ssip from preferences when it is empty, then turns it into an address string once. An
	 * IPv4 literal is used as is, and a host name goes through a DNS lookup. The result is kept in
	 * ssip_ip4 and returned from then on, so later changes to ssip do not alter it. A failed
	 * lookup is swallowed and leaves ssip_ip4 null, so this returns null and the next call tries
	 * again.
	 */
	public String getSsip() {
		if (TextUtils.isEmpty(ssip)) {
			ssip = shared.getString("ssip", "");
		}
		if (ssip_ip4 == null && ssip != null) {// 只需要查询一次
			if (InetAddressUtils.isIPv4Address(ssip)) {
				ssip_ip4 = ssip;
			} else {
				try {
					ssip_ip4 = InetAddress.getByName(ssip).getHostAddress();
				} catch (Exception e) {
				}
			}
		}
		Log.d(TAG, "get ssip_ip4:" + ssip_ip4);
		return ssip_ip4;
	}

	public void setSsip(String ssip) {
		this.ssip = ssip;
	}

	public int getSsport() {
		return ssport;
	}

	public void setSsport(int ssport) {
		this.ssport = ssport;
	}

	/**
	 * Falls back to the stored "ssuserid" entry when the field is null or empty; with nothing
	 * stored it keeps and returns "".
	 */
	public String getSsuserid() {
		if (TextUtils.isEmpty(ssuserid)) {
			ssuserid = shared.getString("ssuserid", "");
		}
		return ssuserid;
	}

	public void setSsuserid(String ssuserid) {
		this.ssuserid = ssuserid;
	}

	/**
	 * Same lazy fallback as getSsuserid, using the "ssuserpwd" key.
	 */
	public String getSsuserpwd() {
		if (TextUtils.isEmpty(ssuserpwd)) {
			ssuserpwd = shared.getString("ssuserpwd", "");
		}
		return ssuserpwd;
	}

	public void setSsuserpwd(String ssuserpwd) {
		this.ssuserpwd = ssuserpwd;
	}

	public String getAuthentication() {
		return authentication;
	}

	public void setAuthentication(String authentication) {
		this.authentication = authentication;
	}

	public String getCallbacknums() {
		return callbacknums == null ? "": callbacknums;
	}

	public void setCallbacknums(String callbacknums) {
		this.callbacknums = callbacknums;
	}

	public String getFunctions() {
		return functions == null ? "": functions;
	}

	public void setFunctions(String functions) {
		this.functions = functions;
	}

	/**
	 * The singleton behind getInstance; setUserInfo writes into it directly.
	 */
	private static UserInfo uInfo = null;
	String headServer;
	String confServer;
	String fileServer;
	String imServer;
	String publicServer;
	/**
	 * Holds getSsip's resolved address; it stays null until a resolution succeeds.
	 */
	String ssip_ip4;
	String pwd;

	/**
	 * Ids that getServerByParamId matches against Param.paramId; each equals the preference key
	 * its server getter falls back to.
	 */
	public static final String PARAMID_PUBLICSERVER = "publicServer";
	public static final String PARAMID_IMSERVER = "imServer";
	public static final String PARAMID_FILESERVER = "fileServer";
	public static final String PARAMID_HEADSERVER = "headServer";
	public static final String PARAMID_CONFSERVER = "confServer";

	/**
	 * One entry per Param element inside ServicesParam; it stays null when the response has none.
	 * setUserInfo does not copy it into the singleton, so unless it is set some other way the
	 * singleton's server getters read the preference keys that setUserInfo stores.
	 */
	@ElementList(entry = "Param", name = "ServicesParam", required = false)
	List<Param> ServicesParam;

	/**
	 * Binds one paramId/value pair from XML attributes, for example a paramId of "imServer" with
	 * the host as its value.
	 */
	@Root(name = "Param", strict = false)
	public static class Param {
		@Attribute(name = "paramId", required = false)
		String paramId;

		@Attribute(name = "value", required = false)
		String value;
	}

	/**
	 * Rebuilds the singleton's state from preferences. Field initializers run before this body, so
	 * userId already holds the stored value when it is logged and when it prefixes the keys below.
	 */
	private UserInfo() {
		AppLogger2.getInstance(MOAApp.getContext()).writeLog("wpp",
				"UserInfo/ UserInfo()   userId = " + userId);
		userjidpwd = Preferences.getEncryptedString("userjidpwd");
		userjid = shared.getString("userjid", null);

		// Keeps only the first comma-separated entry: a stored "c1,c2" becomes "c1".
		setCompanyid(shared.getString("companyid", "").split(",")[0]);
		setCompanyDomain(shared.getString("companyDomain", "").split(",")[0]);
		xmppDomain = shared.getString("xmppDomain", null);
		xmppPort = shared.getString("xmppPort", null);
		groupDomain = shared.getString("groupDomain", null);
		sipConfServer = shared.getString("sipConfServer", null);
		imAppUrl = shared.getString("imIpPort", null);
		priviledge = shared.getString("priviledge", null);
		AuthType = shared.getString("authType", null);
		pid = shared.getString("pid", null);
		
		// Keys are userId followed by the name, for example "u1isSupportWaterMark" for userId
		// "u1"; a null userId becomes the literal prefix "null". The two flags default to "0" so
		// the boolean getters can parse them.
		IsSupportWaterMark = shared.getString(userId + "isSupportWaterMark", "0");
		isSupportCmpPortal = shared.getString(userId + "isSupportCmpPortal", "0");
		CmpUrl = shared.getString(userId + "cmpurl", "");
		CmpLogo = shared.getString(userId + "cmplogo", "");
		InactiveCmpLogo = shared.getString(userId + "inactiveCmpLogo", "");
	}
	
	public String getUserId() {
		return userId;
	}
	
	public String getJid() {
		return userjid;
	}

	public String getUserName() {
		return name;
	}
  
	/**
	 * When no message is set, derives one from code and keeps it in message so later calls reuse
	 * it. An empty code counts as 204, codes 201 to 205 map to their own strings, and any other
	 * number is formatted into error_default, so "500" yields error_default with 500. A code that
	 * is not a number makes Integer.parseInt throw NumberFormatException.
	 */
	public String getMessage() {
		Resources resources = MOAApp.getInstance().getResources();
		if (TextUtils.isEmpty(message)) {
			int ec = 204;

			if (TextUtils.isEmpty(getCode())) {
				ec = 204;
			} else {
				ec = Integer.parseInt(getCode());
			}

			switch (ec) {
			case 201:
				message = resources.getString(R.string.error_201);
				break;
			case 202:
				message = resources.getString(R.string.error_202);
				break;
			case 203:
				message = resources.getString(R.string.error_203);
				break;
			case 204:
				message = resources.getString(R.string.error_204);
				break;
			case 205:
				message = resources.getString(R.string.error_205);
				break;
			default:
				message = resources.getString(R.string.error_default, ec);
				break;
			}

		}

		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserId(String userId) {
		AppLogger2.getInstance(MOAApp.getContext()).writeLog("wpp",
				"UserInfo/ setUserId()   userId = " + userId);
		this.userId = userId;
	}

	/**
	 * When the field is null, reads the stored "token" on each call without keeping it, so
	 * isTokenNull can report true while this still returns a stored token.
	 */
	public String getToken() {
		if (token == null) {
			SharedPreferences shared = MOAApp.getContext()
					.getSharedPreferences("moaShared", Context.MODE_PRIVATE);
			String str = shared.getString("token", null);
			return str;
		} else {
			return token;
		}
	}

	/**
	 * Commits to preferences first, then updates the field.
	 */
	public void setToken(String token) {
		MOAApp.getContext().getSharedPreferences("moaShared", Context.MODE_PRIVATE).edit()
				.putString("token", token).commit();
		this.token = token;
	}

	public boolean isTokenNull() {
		return token == null;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Writes into the static singleton, not into this instance, so getInstance must have run
	 * first. newInfo.companyid and newInfo.companyDomain must be non-null because they are split,
	 * and infoStr is stored unchanged under "infoStr".
	 */
	public void setUserInfo(UserInfo newInfo, String infoStr) {
		uInfo.name = newInfo.name;
		uInfo.authentication = newInfo.authentication;
		uInfo.callbacknums = newInfo.callbacknums;
		uInfo.code = newInfo.code;
		uInfo.functions = newInfo.functions;
		uInfo.message = newInfo.message;
		uInfo.token = newInfo.token;
		uInfo.userId = newInfo.userId;
		AppLogger2.getInstance(MOAApp.getContext()).writeLog("wpp",
				"UserInfo/ setUserInfo()   userId = " + newInfo.userId);
		uInfo.ssip = newInfo.ssip;
		uInfo.ssport = newInfo.ssport;
		uInfo.ssuserid = newInfo.ssuserid;
		uInfo.ssuserpwd = newInfo.ssuserpwd;
		uInfo.userjidpwd = newInfo.userjidpwd;
		uInfo.userjid = newInfo.userjid;

		// Only the first comma-separated entry is kept, matching what the constructor does with
		// the stored value.
		uInfo.companyid = newInfo.companyid.split(",")[0];
		uInfo.companyDomain = newInfo.companyDomain.split(",")[0];
		
		uInfo.xmppDomain = newInfo.xmppDomain;
		uInfo.xmppPort = newInfo.xmppPort;
		uInfo.groupDomain = newInfo.groupDomain;
		uInfo.sipConfServer = newInfo.sipConfServer;
		uInfo.imAppUrl = newInfo.imAppUrl;
		uInfo.priviledge = newInfo.priviledge;
		uInfo.AuthType = newInfo.AuthType;
		uInfo.pid = newInfo.pid;
		
		uInfo.department = newInfo.department;
		uInfo.Address = newInfo.Address;
		uInfo.Email = newInfo.Email;
		uInfo.Mobilephone = newInfo.Mobilephone;
		uInfo.Telephone = newInfo.Telephone;
		uInfo.signName = newInfo.signName;
		uInfo.nickName = newInfo.nickName;
		uInfo.departments = newInfo.departments;
		
		uInfo.IsSupportWaterMark = newInfo.IsSupportWaterMark;
		uInfo.isSupportCmpPortal = newInfo.isSupportCmpPortal;
		uInfo.CmpUrl = newInfo.CmpUrl;
		uInfo.CmpLogo = newInfo.CmpLogo;
		uInfo.InactiveCmpLogo = newInfo.InactiveCmpLogo;
		uInfo.PreApproved = newInfo.PreApproved;
		
		uInfo.openMyDetailInfoStatus = newInfo.openMyDetailInfoStatus;
		uInfo.addGroupMemberStatus = newInfo.addGroupMemberStatus;

		// Each put is committed on its own, and commit writes synchronously, so this method waits
		// on storage once per key.
		SharedPreferences shared = MOAApp.getContext()
				.getSharedPreferences("moaShared", Context.MODE_PRIVATE);

		shared.edit().putString("infoStr", infoStr).commit();

		shared.edit().putString("name", newInfo.name).commit();
		shared.edit().putString("authentication", newInfo.authentication)
				.commit();
		shared.edit().putString("callbacknums", newInfo.callbacknums).commit();
		shared.edit().putString("code", newInfo.code).commit();
		shared.edit().putString("functions", newInfo.functions).commit();
		shared.edit().putString("message", newInfo.message).commit();
		shared.edit().putString("token", newInfo.token).commit();
		shared.edit().putString("userId", newInfo.userId).commit();
		shared.edit().putString("ssip", newInfo.ssip).commit();
		shared.edit().putInt("ssport", newInfo.ssport).commit();
		shared.edit().putString("ssuserid", newInfo.ssuserid).commit();
		shared.edit().putString("ssuserpwd", newInfo.ssuserpwd).commit();
		// Stored through Preferences.putEncryptedString, the counterpart of the getEncryptedString
		// reads in the constructor and getUserjidpwd.
		Preferences.putEncryptedString("userjidpwd", newInfo.userjidpwd);
		shared.edit().putString("userjid", newInfo.userjid).commit();
		shared.edit().putString("xmppDomain", newInfo.xmppDomain).commit();
		shared.edit().putString("xmppPort", newInfo.xmppPort).commit();

		shared.edit().putString("companyid", newInfo.getCompanyid().split(",")[0]).commit();
		shared.edit().putString("companyDomain", newInfo.getCompanyDomain().split(",")[0]).commit();

		shared.edit().putString("groupDomain", newInfo.groupDomain).commit();
		shared.edit().putString("sipConfServer", newInfo.sipConfServer)
				.commit();
		shared.edit().putString("imIpPort", newInfo.imAppUrl).commit();
		shared.edit().putString("priviledge", newInfo.priviledge).commit();

		// These values come from newInfo's getters, so they store the hosts from newInfo's
		// ServicesParam when present and otherwise store the existing preference or the default
		// again. The singleton later reads its hosts from these keys.
		shared.edit().putString("publicServer", newInfo.getPublicserver())
				.commit();
		shared.edit().putString("imServer", newInfo.getIMSever()).commit();
		shared.edit().putString("fileServer", newInfo.getFileSever()).commit();
		shared.edit().putString("headServer", newInfo.getHeadSever()).commit();
		shared.edit().putString("confServer", newInfo.getConfServer()).commit();
		shared.edit().putString("authType", newInfo.getAuthType()).commit();
		shared.edit().putString("pid", newInfo.getPid()).commit();
		
		// Profile fields go under keys prefixed with the new userId, the same keys that lazy
		// getters such as getDepartment read back with the singleton's userId.
		shared.edit().putString(newInfo.userId + "parts", newInfo.departments).commit();
		shared.edit().putString(newInfo.userId + "part", newInfo.department).commit();
		shared.edit().putString(newInfo.userId + "address", newInfo.Address).commit();
		shared.edit().putString(newInfo.userId + "email", newInfo.Email).commit();
		shared.edit().putString(newInfo.userId + "nickName", newInfo.nickName).commit();
		shared.edit().putString(newInfo.userId + "mobilephone", newInfo.Mobilephone).commit();
		shared.edit().putString(newInfo.userId + "telephone", newInfo.Telephone).commit();
		shared.edit().putString(newInfo.userId + "sign_name", newInfo.signName).commit();
		
		shared.edit().putString(newInfo.userId + "isSupportWaterMark", newInfo.IsSupportWaterMark).commit();
		shared.edit().putString(newInfo.userId + "isSupportCmpPortal", newInfo.isSupportCmpPortal).commit();
		shared.edit().putString("cmplogo", newInfo.CmpLogo).commit();
		shared.edit().putString(newInfo.userId + "inactiveCmpLogo", newInfo.InactiveCmpLogo).commit();
		shared.edit().putString(newInfo.userId + "cmpurl", newInfo.CmpUrl).commit();
		shared.edit().putString(newInfo.userId + "pre_approved", newInfo.PreApproved).commit();
		
		shared.edit().putString(newInfo.userId + "openMyDetailInfoSwitch", newInfo.openMyDetailInfoStatus).commit();
		shared.edit().putString(newInfo.userId + "AddGroupMemberSwitch", newInfo.addGroupMemberStatus).commit();
		
		// Runs last, after every value above has been committed.
		MOAApp.getMOAContext().initSipConfig();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized UserInfo getInstance() {
		if (uInfo == null) {
			uInfo = new UserInfo();
		}
		return uInfo;
	}

	public String getCompanyDomain() {
		return companyDomain;
	}

	public void setCompanyDomain(String companyDomain) {
		this.companyDomain = companyDomain;
	}

	public String getCompanyid() {
		return companyid;
	}

	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}

	public String getPriviledge() {
		return priviledge==null?"":priviledge;
	}

	public void setPriviledge(String priviledge) {
		shared.edit().putString("priviledge", priviledge).commit();
		this.priviledge = priviledge;
	}

	/**
	 * Resolves again on every call and overwrites publicServer. A matching ServicesParam entry
	 * wins; if it is null or empty, the stored "publicServer" key is used, then
	 * ServerConfig.DEFAULT_SERVER. The four getters below follow the same order with their own ids
	 * and keys.
	 */
	public String getPublicserver() {
		publicServer = getServerByParamId(PARAMID_PUBLICSERVER);
		if(TextUtils.isEmpty(publicServer)){
			publicServer = shared.getString("publicServer", ServerConfig.DEFAULT_SERVER);
		}
		return publicServer;
	}
	
	public String getIMSever() {
		imServer = getServerByParamId(PARAMID_IMSERVER);
		if(TextUtils.isEmpty(imServer)){
			imServer = shared.getString("imServer", ServerConfig.DEFAULT_SERVER);
		}
		return imServer;
	}
	public String getFileSever() {
		fileServer = getServerByParamId(PARAMID_FILESERVER);
		if(TextUtils.isEmpty(fileServer)){
			fileServer = shared.getString("fileServer", ServerConfig.DEFAULT_SERVER);
		}
		return fileServer;
	}
	public String getHeadSever() {
		headServer = getServerByParamId(PARAMID_HEADSERVER);
		if(TextUtils.isEmpty(headServer)){
			headServer = shared.getString("headServer", ServerConfig.DEFAULT_SERVER);
		}
		return headServer;
	}
	public String getConfServer() {
		confServer = getServerByParamId(PARAMID_CONFSERVER);
		if(TextUtils.isEmpty(confServer)){
			confServer = shared.getString("confServer", ServerConfig.DEFAULT_SERVER);
		}
		return confServer;
	}

	public String getUploadFileServer() {
		return "http://" + getFileSever() +"/IM/" +  BaseUtil.uploadDir;
	}

	public String getDownloadFileServer() {
		return "http://"+getFileSever() + "/IM/" + BaseUtil.uploadPath;
	}

	public String getUploadHeadServer() {
		return "http://" + getHeadSever() +"/IM/" + "uploadHead";
	}

	public String getDownloadHeadServer() {
		return "http://" + getHeadSever()+"/IM/";
	}
	//本地存放头像的路径
	public String getLocalHeadPath(String userId) {
		// For userId "u1" this gives BaseUtil.imgDir + "u1.temp"; the no-argument form uses the
		// user's jid instead.
		return BaseUtil.imgDir + userId +".temp";
	}
	//本地存放头像的路径
	public String getLocalHeadPath() {
		return BaseUtil.imgDir + userjid + ".temp";
	}

	public String getAuthType() {
		return AuthType;
	}

	public void setAuthType(String authType) {
		this.AuthType = authType;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	/**
	 * Scans the list in order and returns the first entry whose paramId equals the id, so a
	 * duplicated id resolves to its first value. Returns null when the list is absent or nothing
	 * matches.
	 */
	private String getServerByParamId(String paramID) {
		if (paramID == null || ServicesParam == null) {
			return null;
		}

		for (Param param : ServicesParam) {
			if (param.paramId.equals(paramID)) {
				return param.value;
			}
		}
		return null;
	}
	
	public String getMoaHessionAddr(){
		return "http://" + getIMSever() + "/IM/mobileservice/";
	}

	/**
	 * Like the other profile getters below, loads the userId-prefixed key when the field is null
	 * or empty and keeps the result; with nothing stored it returns "" and looks again on the next
	 * call.
	 */
	public String getDepartment() {
		if(TextUtils.isEmpty(department)){
			department = shared.getString(userId + "part", "");
		}
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getAddress() {
		if(TextUtils.isEmpty(Address)){
			Address = shared.getString(userId + "address", "");
		}
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getEmail() {
		if(TextUtils.isEmpty(Email)){
			Email = shared.getString(userId + "email", "");
		}
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getMobilephone() {
		if(TextUtils.isEmpty(Mobilephone)){
			Mobilephone = shared.getString(userId + "mobilephone", "");
		}
		return Mobilephone;
	}

	public void setMobilephone(String mobilephone) {
		this.Mobilephone = mobilephone;
	}

	public String getNickname() {
		if(TextUtils.isEmpty(nickName)){
			nickName = shared.getString(userId + "nickName", "");
		}
		return nickName;
	}
	
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	public String getTelephone() {
		if(TextUtils.isEmpty(Telephone)){
			Telephone = shared.getString(userId + "telephone", "");
		}
		return Telephone;
	}

	public void setTelephone(String telephone) {
		this.Telephone = telephone;
	}

	public String getSignName() {
		if(TextUtils.isEmpty(signName)){
			signName = shared.getString(userId + "sign_name", "");
		}
		return signName;
	}
	
	public void setSignName(String signName) {
		this.signName = signName;
	}
	
	/**
	 * Only a value that parses to 1 after trimming gives true: " 1 " and "01" are true, while "0"
	 * and "2" are false. Non-numeric text makes parseInt throw.
	 */
	public boolean getIsSupportWaterMark() {
		int supported = Integer.parseInt(IsSupportWaterMark.trim());
		if(supported == 1)
			return true;
		else
			return false;
	}
	
	public void setIsSupportWaterMark(String flag) {
		this.IsSupportWaterMark = flag;
	}
	
	public String getPreapproved() {
		return PreApproved;
	}
	
	public void setPreapproved(String preapproved) {
		this.PreApproved = preapproved;
	}
	
	/**
	 * Same parsing rule as getIsSupportWaterMark.
	 */
	public boolean getIsSupportCmpPortal() {
		int supported = Integer.parseInt(isSupportCmpPortal.trim());
		if(supported == 1)
			return true;
		else
			return false;
	}
	
	public String getCmpLogo() {
		return CmpLogo;
	}
	
	public String getInactiveCmpLogo() {
		return InactiveCmpLogo;
	}
	
	public String getCmpUrl() {
		return CmpUrl;
	}
	
	public String getPublicUserInfo() {
		return openMyDetailInfoStatus;
	}

	public void setPublicUserInfo(String openMyDetailInfoStatus) {
		this.openMyDetailInfoStatus = openMyDetailInfoStatus;
	}
	
	public String getAddGroupMemberInfo() {
		return addGroupMemberStatus;
	}

	public void setAddGroupMemberInfo(String addGroupMemberStatus) {
		this.addGroupMemberStatus = addGroupMemberStatus;
	}
	
	public String getUploadLogFileServer() {
		return "http://" + getIMSever() + "/IM/uploadLogFile";
	}
	
	public String getDepartments() {
		if(TextUtils.isEmpty(departments)){
			departments = shared.getString(userId + "parts", "");
		}
		return departments;
	}

	public void setDepartments(String departments) {
		this.departments = departments;
	}
	
	/**
	 * Builds a JSON summary of the user; the profile getters may load from preferences along the
	 * way. lang is "2052" when the default locale's country is CN and "1033" otherwise. headPic
	 * comes from the in-memory head list, then FriendInfoDao, and is a single space when neither
	 * knows the jid. A JSONException is only printed, so the returned JSON then holds only the
	 * keys put before it.
	 */
	public String getBaseUserInfo(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userName", getName());
			jsonObject.put("userId", getUserId());
			jsonObject.put("userPid", getPid());
			jsonObject.put("department", getDepartment());
			jsonObject.put("companyid", getCompanyid());
			jsonObject.put("address", getAddress());
			jsonObject.put("email", getEmail());
			jsonObject.put("mobilePhone", getMobilephone());
			jsonObject.put("telephone", getTelephone());
			jsonObject.put("signName", getSignName());
			jsonObject.put("priviledge", getPriviledge());
			jsonObject.put("imServer", getIMSever());
			String country = Locale.getDefault().getCountry();
			jsonObject.put("token", getToken());
			jsonObject.put("lang", (country.toUpperCase().equals("CN")?"2052":"1033"));
			
			HeadInfoList headinfo = HeadInfoList.getInstance();
			HeadInfo own = headinfo.getHeadByUserJid(getJid());
			if (own == null) {
				own = FriendInfoDao.getHeadInfo(getJid());
			}
			jsonObject.put("headPic", own != null ?own.getPath_mid():" ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
