/*
 * Keeps one XMPP session for the app (plus a second connection, bee2cConnection, that only
 * loginBee2c creates) and turns incoming traffic into stored chat rows, notifications and
 * broadcasts. The call order is initContect to build the connection, regist to load credentials,
 * login to connect, and unLogin to tear everything down. Each incoming Message goes through
 * processPacket: processLogControl runs first and can stop the message there; otherwise
 * processNotify, processMUC, processIMAS, processKick, processPUM and processMessage all run in
 * turn, and each acts only on the packets it recognises. Outgoing send methods upload any media
 * through MOAServiceImpl, build a typed message, and record its packet id in mMapSendMsg so
 * failures can be matched later. Roster, subscription and block-list work uses the roster and
 * PrivacyListManager created in initRosterAndPrivacyListener, with ChatDatabaseHelper as shared
 * storage.
 */
package com.talletia.moa.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.belrazo.sdk.MXAccountManager;
import com.belrazo.sdk.MXSDKConfig;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.GroupInviteModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.async.ConnectionListener2;
import com.talletia.moa.activity.ChattingActivity;
import com.talletia.moa.activity.GroupChattingActivity;
import com.talletia.moa.activity.PUserChatingActivity;
import com.talletia.moa.constant.ActionConstants;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.dao.GroupInviteDao;
import com.talletia.moa.dao.NewFriendDao;
import com.talletia.moa.model.AudioMessage;
import com.talletia.moa.model.FileInfo;
import com.talletia.moa.model.FileMessage;
import com.talletia.moa.model.ImgMessage;
import com.talletia.moa.model.LinkShareMessage;
import com.talletia.moa.model.MapMessage;
import com.talletia.moa.model.MapPosition;
import com.talletia.moa.model.PublicB2C;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.TextMessage;
import com.talletia.moa.model.UpgradeMessage;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.FileUtil;
import com.talletia.moa.util.ImageUtils;
import com.talletia.moa.util.AppLogger;
import com.talletia.moa.util.JsonContactParser;
import com.talletia.moa.util.Preferences;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.io.ByteArrayInputStream;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListListener;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DelayInformation;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the four Smack listener interfaces, so this one instance receives connection events,
 * every packet, privacy-list callbacks and roster changes. Callers reach it only through
 * getInstance, because the constructor is private.
 */
public class MOAConnection implements ConnectionListener, PacketListener, PrivacyListListener, RosterListener {

	public final static String TAG = "MOAConnection";
	/**
	 * Namespace used to look up the custom extension in processMUC, processNotify, processIMAS and
	 * processLogControl; the handlers then tell messages apart by the extension's type value.
	 */
	public final static String IMAS_NAMESPACE = "http://jabber.org/protocol/zteict_moa";
	public final static String IMAS_PUBLICUSER = "http://jabber.org/protocol/zteict_public";
	/**
	 * Resource passed to setLoginInfo in login, so the main session always binds under this
	 * resource.
	 */
	private final static String XMPP_RES = "moa";
	/**
	 * Passing this as the local message id makes sendMessage skip both reusing an old packet id
	 * and recording the new one in mMapSendMsg.
	 */
	public final static int INVALID_ID = -1;
	/**
	 * AddUserToBlockedList checks whether a list with this name exists to decide between updating
	 * a list and creating one.
	 */
	public final static String DEFAULT_PRIVACYLIST = "default_blocked_list_name_m";

	/**
	 * Second connection, built fresh on each loginBee2c call and dropped by unLoginBee2c;
	 * bee2cDefaultMsg and sendBee2ctMsg throw "not init" while it is null.
	 */
	public XMPPConnection bee2cConnection;
	/**
	 * Main connection. It is created once by initContect and set back to null by unLogin; nearly
	 * every send and roster method checks it for null first.
	 */
	public XMPPConnection mXMPPConnection;
	private static MOAConnection mGGConection;
	/**
	 * Static flag copied into the connection configuration at each login, so it must be set before
	 * login() runs to take effect.
	 */
	private static boolean forcelogin = false;
	/**
	 * Counts delayed (offline) messages seen by processPacket; the first one in a batch posts
	 * runnable, which sets the count back to zero.
	 */
	static int offline_msg_num = 0;
	/**
	 * Set to true when a new offline batch starts and cleared by runnable on its first run. Both
	 * branches of runnable reset the counter in the same way.
	 */
	static boolean isFirst = true;

	private String mJID;
	private String mPassword;
	private String curChatJid = "";

	/**
	 * Reset to false for each message in processPacket; processLogControl sets it to true to stop
	 * the remaining handlers from seeing that message.
	 */
	boolean isLogProcessed;
	private PrivacyListManager privacyManager = null;
	/**
	 * Sender URIs that had no known display name in processMessage, without duplicates; exposed
	 * through getUnknownamelist.
	 */
	private List<String> unknowfriend = new ArrayList<String>();
	/**
	 * Preferences file that holds log-control settings; editor writes are saved only when a later
	 * commit() runs, as in processAutoReport or the manualreport branch.
	 */
	SharedPreferences shared = MOAApp.getMOAContext().getSharedPreferences("logcontrol", Context.MODE_PRIVATE);
	SharedPreferences.Editor editor = shared.edit();
	/**
	 * Created in initRosterAndPrivacyListener. deleteContact and addContacts fall back to the
	 * connection's own roster when this is still null.
	 */
	Roster roster;

	/**
	 * Bound to the looper of the thread that first creates the singleton, so runnable runs on that
	 * thread, not on the packet-reader thread.
	 */
	Handler handler = new Handler();

	/**
	 * Runs once per offline batch, posted when the first delayed message arrives. It clears the
	 * counter so the next batch posts again, and broadcasts SESSION_CHANGED once instead of once
	 * per message.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			try {
				if (offline_msg_num != 0) {
					if (isFirst) {
						offline_msg_num = 0;
						isFirst = false;
					} else {
						offline_msg_num = 0;
					}
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Maps a sent packet id to the caller's local message id. addMsgToMap fills it and caps it at
	 * 200 entries.
	 */
	Map<String, Integer> mMapSendMsg = new HashMap<String, Integer>();
	/**
	 * Maps a local message id to a packet id. getIdFromSendFaild reads it so that resending a
	 * message reuses its earlier packet id.
	 */
	Map<Integer, String> mMapSendFaild = new HashMap<Integer, String>();
	/**
	 * Packet ids in the order they were added, used by addMsgToMap to evict the oldest entry from
	 * mMapSendMsg.
	 */
	private List<String> mTempListMsg = new ArrayList<String>();
	private Map<String, RosterEntry> entries = null;

	private MOAConnection() {
	}

	public List<String> getUnknownamelist() {
		return unknowfriend;
	}

	/**
	 * Null becomes "", so the later curChatJid.equals and curChatJid.contains calls in the message
	 * handlers never hit a null. A message whose session matches this value is stored as already
	 * read and raises no notification.
	 */
	public void setCurChatJid(String jid) {
		curChatJid = jid == null ? "" : jid;
	}

	public String getCurChatJid() {
		return curChatJid;
	}

	/**
	 * Sends the cancel-wakelock broadcast whenever a connection object exists, even if it turns
	 * out to be down. Returns true only when the connection is both connected and authenticated;
	 * any exception gives false.
	 */
	public boolean isLogin() {
		try {
			if (mXMPPConnection != null) {
				sendCancelWakelockBroadcast();
				if (mXMPPConnection.isConnected() && mXMPPConnection.isAuthenticated()) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Creates the instance lazily on first use. Field initialisers run at that moment, so MOAApp's
	 * contexts and ChatDatabaseHelper must already be usable.
	 */
	public static MOAConnection getInstance() {
		if (mGGConection == null) {
			mGGConection = new MOAConnection();
		}
		return mGGConection;
	}

	public static boolean isForcelogin() {
		return forcelogin;
	}

	public static void setForcelogin(boolean forcelogin) {
		MOAConnection.forcelogin = forcelogin;
	}

	/**
	 * Does nothing if a connection already exists, so calling it again keeps the current
	 * connection and its listeners. The port defaults to 5222 when UserInfo has none; for example
	 * an empty port string gives 5222 and "5223" gives 5223. The service name is the domain part
	 * of the user's jid.
	 */
	public void initContect() throws Exception {
		Log.d(TAG, "initContect() begin");
		if (mXMPPConnection == null) {
			UserInfo userInfo = UserInfo.getInstance();
			String host = userInfo.getXmppIP();
			int port = TextUtils.isEmpty(userInfo.getXmppPort()) ? 5222 : Integer.parseInt(userInfo.getXmppPort());
			String serviceName = StringUtils.parseServer(userInfo.getUserjid());

			final ConnectionConfiguration config = new ConnectionConfiguration(host, port, serviceName);
			// The trust store is the system BKS file, and TLS is required on this connection.
			config.setTruststorePath("/system/etc/security/cacerts.bks");
			config.setTruststorePassword("changeit");
			config.setTruststoreType("bks");
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			// SASL is off and the roster is not loaded at login; initRosterAndPrivacyListener
			// builds the roster instead. Reconnection stays allowed until unLogin turns it off.
			config.setSASLAuthenticationEnabled(false);
			config.setReconnectionAllowed(true);
			config.setCompressionEnabled(false);
			config.setRosterLoadedAtLogin(false);
			// A global Smack setting of 30 seconds; getRosterDataAgain also uses it as its total
			// waiting budget.
			SmackConfiguration.setPacketReplyTimeout(30 * 1000);
			mXMPPConnection = new XMPPConnection(config);
			// Registers the ping IQ parser so that incoming pings arrive as PingExtension, which
			// processPacket sends to processPing.
			ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingExtension());

			// Attaches the app's shared preferences, the connect-status callback and a
			// resend-error listener to the connection before any connect happens.
			mXMPPConnection.setShared(MOAApp.getMOAContext().getShared());
			mXMPPConnection.setConnectStatuCallback(connectCallback);
			mXMPPConnection.setReSendLisener(new ResendErrorListener(this));
			Log.i("MOAService", "login handle-----XMPP connect 初始化完成");

			mXMPPConnection.addSendFaildLisener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
					Log.d(TAG, String.format("send faild:[Id:%s]", packet.getPacketID()));
				}
			});
		}
		Log.d(TAG, "initContect() end");
	}

	/**
	 * Reads jid and password from UserInfo. If the token, user id, jid or password is missing, it
	 * logs in again through login_new using the stored encrypted id and password, then reads jid
	 * and password again. With no stored credentials it returns early, and mJID or mPassword may
	 * stay null, which makes login() do nothing.
	 */
	public synchronized void regist() throws Exception {
		Log.d(TAG, "regist() begin");
		UserInfo user = UserInfo.getInstance();
		mJID = user.getJid();
		mPassword = user.getUserjidpwd();
		if (user.isTokenNull() || (user.getUserId() == null) || mJID == null || mPassword == null) {
			String ac = Preferences.getEncryptedString("loginId");
			String pwd = Preferences.getEncryptedString("loginPwd");
			if (TextUtils.isEmpty(ac) || TextUtils.isEmpty(pwd)) {
				Log.d(TAG, "regist() end");
				return;
			}
			MOAServiceImpl.getInstance().login_new(ac, pwd);
		}
		mJID = user.getJid();
		mPassword = user.getUserjidpwd();
		Log.i(TAG, "Userjidpwd:" + (user.getUserjidpwd() == null ? "null" : "******"));
		Log.d(TAG, "regist() end");
	}

	/**
	 * Asks the server for a new "host:port" string and writes it into the existing connection's
	 * configuration. For example "h:5223" splits into host "h" and port 5223. It returns false
	 * when there is no colon, no connection, or a port that is not a number (the
	 * NumberFormatException is caught).
	 */
	public boolean resetXmppSvrIpPort() {
		try {
			String xmppSvrIpPort = MOAServiceImpl.getInstance().getXmppServerAgain();
			if (!BaseUtil.isBlankStr(xmppSvrIpPort) && xmppSvrIpPort.contains(":")) {
				String ip = xmppSvrIpPort.split(":")[0];
				int port = Integer.valueOf(xmppSvrIpPort.split(":")[1]);
				Log.d(TAG, "resetXmppSvrIpPort: " + ip + ":" + port);
				if (mXMPPConnection != null) {
					mXMPPConnection.getConfiguration().setXmppSvrIpPort(ip, port, ip);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Defaults to the application context; initValue can replace it. db is built from this first
	 * context when the singleton is constructed and is not rebuilt by initValue.
	 */
	Context mContext = MOAApp.getContext();
	private ChatDatabaseHelper db = ChatDatabaseHelper.getInstance(mContext);

	public void initValue(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * Broadcasts FRIEND_LIST_LOADED when loadfriendresult is true, otherwise
	 * FRIEND_LIST_LOAD_FAILED. downloadFriend calls it with false after an error.
	 */
	public void loadCompleted(boolean loadfriendresult, boolean loadfriendsuccess) {
		Intent intent = new Intent();
        intent.setAction(loadfriendresult ?
                ActionConstants.BroadcastActions.FRIEND_LIST_LOADED :
                ActionConstants.BroadcastActions.FRIEND_LIST_LOAD_FAILED);
	    mContext.sendBroadcast(intent);
	}

	/**
	 * Runs only while not yet authenticated, so a second call after a successful login does
	 * nothing. Roster and privacy listeners and the catch-all packet listener (null filter) are
	 * attached before connect, so packets that arrive right after login are not missed.
	 */
	public synchronized void login() throws Exception {
		Log.d(TAG, "login() begin");
		if (mJID != null && mPassword != null && mXMPPConnection != null && !mXMPPConnection.isAuthenticated()) {
			String nickname = StringUtils.parseName(mJID);
			initRosterAndPrivacyListener();
			mXMPPConnection.addPacketListener(this, null);
			mXMPPConnection.addPacketSendingListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
				}
			}, null);
			// No separate login call follows, so the nickname, password, resource, force flag and
			// roster flag must all be on the configuration before connect() is called.
			mXMPPConnection.getConfiguration().setLoginInfo(nickname, mPassword, XMPP_RES);
			mXMPPConnection.getConfiguration().setForcelogin(forcelogin);
			mXMPPConnection.getConfiguration().setIsGetRoster(BaseUtil.isFirstLogin(MOAApp.getContext()));
			mXMPPConnection.connect();
			// Smack takes connection listeners only once connected.
			mXMPPConnection.addConnectionListener(this);
			// The first-login flag is cleared right away, so only the very first login requests
			// the roster and starts the delayed roster check.
			if (BaseUtil.isFirstLogin(MOAApp.getContext())) {
				BaseUtil.setFirstLogin(MOAApp.getContext(), false);
				waitingRoster();
				MOAApp.getMOAContext().setLoadRosterFlag(true);
			}
		}
	}

	/**
	 * Sets the manual subscription mode both as the default and on this roster, so incoming
	 * subscribe presences are not accepted automatically and reach processPresence, which decides.
	 * It also registers for privacy-list callbacks.
	 */
	private void initRosterAndPrivacyListener() {
		BaseUtil.firstNotify = true;
		// 添加Roster监听
		if (mXMPPConnection != null) {
			// the connection makes a roster of its own at login too: it must not accept requests by itself either
			Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.manual);
			roster = new Roster(mXMPPConnection);
			roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
			roster.addRosterListener(this);
			privacyManager = PrivacyListManager.getInstanceFor(mXMPPConnection);
			if (privacyManager != null) {
				privacyManager.addListener(this);
			}
		}
		Log.d(TAG, "login() end");
	}

	/**
	 * Reloads the roster, then waits on the roster's monitor until it is initialised or the packet
	 * reply timeout runs out. Each wake subtracts the elapsed time; for example, with 30000 ms and
	 * a wake after 12000 ms, 18000 ms remain. An interrupt ends the wait quietly.
	 */
	public boolean getRosterDataAgain() {
		try {
			if (mXMPPConnection != null && mXMPPConnection.isAuthenticated()) {
				// 重新请求Roster数据
				roster.reload();
				// 等待Roster thread结束后释放这个线程
				if (!roster.isRosterInitialized()) {
					try {
						final Roster r = roster;
						synchronized (r) {
							long waitTime = SmackConfiguration.getPacketReplyTimeout();
							long start = System.currentTimeMillis();
							while (!roster.isRosterInitialized()) {
								if (waitTime <= 0) {
									break;
								}
								r.wait(waitTime);
								long now = System.currentTimeMillis();
								waitTime -= now - start;
								start = now;
							}
						}
					} catch (InterruptedException ie) {
						// ignore
					}
				}
				// Re-registers the listener and broadcasts ROSTER_RELOADED with is_get_friend set
				// to true. This happens even if the wait above timed out without the roster being
				// initialised.
				if (roster != null) {
					roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
					roster.addRosterListener(this);
					MOAApp.getMOAContext().setLoadRosterFlag(true);
					Intent intent = new Intent(ActionConstants.BroadcastActions.ROSTER_RELOADED);
					intent.putExtra("is_get_friend", true);
					mContext.sendBroadcast(intent);
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when not authenticated or on any exception, for example a null roster reaching
		// reload(); the roster-loaded flag is cleared and false is returned.
		MOAApp.getMOAContext().setLoadRosterFlag(false);
		return false;
	}

	/**
	 * Called by changeConnectStatus; the "from" extra tells receivers which code path raised the
	 * CONNECT_STATUS broadcast.
	 */
	private void sendStatusBroadCast(String from) {
		Intent intent = new Intent();
		intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
		intent.putExtra("from", from);
		mContext.sendBroadcast(intent);
	}

	public void waitingRoster() {// 3秒之后判断是否有好友加载到本地
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
					getBlickFriend();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Created during construction, before initContect runs, so it is ready when initContect hands
	 * it to setConnectStatuCallback.
	 */
	private ConnectionListener2 connectCallback = new ConnectCallback(this);

	private void getBlickFriend() {
		new Thread(new Runnable() {
			@Override
			public void run() {
			}
		}).start();
	}

	/** 踢掉PC登陆 */
	private void kickoutPC() {
		// Sends a message to the user's own bare jid at a fixed resource. The message carries a
		// "forced" element with reason "mobile" in the custom namespace and no body. A send
		// failure is only printed.
		ChatManager chatManager = mXMPPConnection.getChatManager();
		Chat chat = chatManager.createChat(mJID + "/gaga_cs", null);
		Message m = new Message();
		m.addExtension(new PacketExtension() {
			@Override
			public String toXML() {
				StringBuffer buffer = new StringBuffer("<forced xmlns=\"http://jabber.org/protocol/zteict_moa\">");
				buffer.append("<reason>mobile</reason>").append("</forced>");
				return buffer.toString();
			}

			@Override
			public String getNamespace() {
				return "http://jabber.org/protocol/zteict_moa";
			}

			@Override
			public String getElementName() {
				return "forced";
			}
		});
		try {
			chat.sendMessage(m);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each call builds a new connection on port 5222, with SASL on and TLS required, and replaces
	 * any previous bee2cConnection. The login resource is the text after the first "/" of address;
	 * for example "u@d/res" gives "res". An address without "/" throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public synchronized void loginBee2c(String address, String password) throws Exception {
		String host = UserInfo.getInstance().getXmppIP();
		ConnectionConfiguration config = new ConnectionConfiguration(host, 5222);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		config.setSASLAuthenticationEnabled(true);
		config.setTruststorePath("/system/etc/security/cacerts.bks");
		config.setTruststorePassword("changeit");
		config.setTruststoreType("bks");
		bee2cConnection = new XMPPConnection(config);

		if (address != null && password != null && bee2cConnection != null
				&& !(bee2cConnection == null ? false : bee2cConnection.isAuthenticated())) {
			bee2cConnection.disconnect();
			String nickname = StringUtils.parseName(address);
			// Packets from this connection go to the same processPacket as the main connection, so
			// the same handlers process them.
			bee2cConnection.addPacketListener(this, null);
			bee2cConnection.addPacketSendingListener(new PacketListener() {
				@Override
				public void processPacket(Packet packet) {
				}
			}, null);
			bee2cConnection.getConfiguration().setLoginInfo(nickname, password, address.split("/")[1]);
			bee2cConnection.connect();
		}
	}

	/**
	 * Reconnection is disabled before disconnect so that Smack does not reopen the session;
	 * setting the field to null makes the bee2c send methods throw.
	 */
	public void unLoginBee2c() {
		if (bee2cConnection != null) {
			bee2cConnection.removePacketListener(this);
			bee2cConnection.getConfiguration().setReconnectionAllowed(false);
			bee2cConnection.disconnect();
			bee2cConnection = null;
		}
	}

	/**
	 * Tears down in order: stop packet delivery, block reconnection, empty the outgoing queue,
	 * disconnect. It then resets status and clears the token and privilege. Removing the stored
	 * loginPwd means a later regist() finds no credentials and cannot log in again by itself.
	 */
	public void unLogin() {
		if (mXMPPConnection != null) {
			mXMPPConnection.removePacketListener(this);
			mXMPPConnection.getConfiguration().setReconnectionAllowed(false);
			mXMPPConnection.cleanBlockingQueue();
			mXMPPConnection.disconnect();
			mXMPPConnection = null;
		}
		status = 0;
		Context context = MOAApp.getContext();
		// 注销后 token变为空
		UserInfo.getInstance().setToken(null);
		UserInfo.getInstance().setPriviledge(null);
		// 注销后 移除存储的loginpwd 值
		Preferences.removeKey("loginPwd");
		// Stops MessageService, clears the roster flag, chat notifications and WebView cookies,
		// and unlinks the external account, so nothing from this session lasts past logout.
		context.stopService(new Intent(context, MessageService.class));
		MOAApp.getMOAContext().setLoadRosterFlag(false);
		BaseUtil.cancelChatNotification(context);
		clearCookies(context);
		unlinkBelrazo();
	}

	/**
	 * Unlinks only when the account manager exists and reports a link; the result arrives at
	 * BelrazoUnlinkListener, which is given this instance.
	 */
	private void unlinkBelrazo() {
		// Unlink Belrazo account.
		MXAccountManager accountManager = MXAccountManager.getInstance();
		if (accountManager != null && accountManager.isLinked()) {
			accountManager.unlinkAccount(new BelrazoUnlinkListener(this));
		}
	}

	/**
	 * CookieSyncManager.createInstance is called before CookieManager is used, because older
	 * Android versions need it. All WebView cookies are then removed.
	 */
	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	public Roster getRoster() {
		return roster != null ? roster : null;
	}

	/**
	 * Ids that start with "group" or "public" get "@" plus the domain of the user's jid; any other
	 * id is used as it is. For example "group12" with user jid "me@d" becomes "group12@d". Callers
	 * check that mXMPPConnection is not null first.
	 */
	public Chat createChat(String to) {
		String chatto = "";
		String domain = StringUtils.parseServer(UserInfo.getInstance().getUserjid());
		boolean isGroup = to.startsWith("group");
		boolean isPublic = to.startsWith("public");
		chatto = isGroup || isPublic ? (to + "@" + domain) : to;
		return mXMPPConnection.getChatManager().createChat(chatto, null);
	}

	/**
	 * Acts only when the "ext" extension has kickout "pc" and allow_pc_mbl_login "0". It then
	 * broadcasts CONNECT_STATUS with connect_result 1 and type 1, the same extras
	 * connectionClosedOnError sends for a conflict that is not "User removed".
	 */
	void processKick(Message message) {
		DefaultPacketExtension ext = (DefaultPacketExtension) message.getExtension("ext", "jabber:client");
		if (ext != null) {
			String value = ext.getValue("allow_pc_mbl_login");
			if ("pc".equals(ext.getValue("kickout")) && "0".equals(value)) {
				Intent intent = new Intent();
				intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
				intent.putExtra("from", "MOAConnection-->processKick");
				intent.putExtra("connect_result", 1);
				intent.putExtra("type", 1);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Stores ordinary chat messages; error-type messages and senders containing "publicaccount"
	 * (handled by processPUM) are skipped. The group branch runs when getAddressByJid gives a
	 * "group…" id; every other address takes the one-to-one branch. Delayed messages keep their
	 * server timestamp, and others get the current time.
	 */
	private void processMessage(Message message) {
		String addr = null;
		if (!Message.Type.error.name().equals(message.getType().name())) {
			Log.i(TAG, "processMessage---" + message.toXML());
			addr = getAddressByJid(message.getFrom());
			String body = message.getBody();
			if (addr != null && !message.getFrom().contains("publicaccount")) {// 过滤掉工作号发来的了信息
				DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
				boolean isOffline = delay != null;
				boolean isGroup = addr.startsWith("group");
				if (isGroup) {
					if (body != null) {
						// Html.fromHtml removes one layer of entities, formatMsgFromPC reverses
						// the encoding done by formatMsgToPC, and the final replaceAll turns any
						// &lt;/&gt; still left into angle brackets.
						String plainBody = Html.fromHtml(body).toString();// 特殊字符转换（如[）。
						String convertHTMLFormat = formatMsgFromPC(plainBody);
						convertHTMLFormat = convertHTMLFormat.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						// The sender comes from the group child "from" attribute, or else from the
						// "ext" extension's from value, reduced by getAddressByJid.
						String uri = message.getGetGroupChildFrom();
						if (uri == null) {
							DefaultPacketExtension ext = (DefaultPacketExtension) message
									.getExtension("ext", "jabber:client");
							if (ext != null) {
								uri = getAddressByJid(ext.getValue("from"));
							}
						}
						// Messages sent by the user, for example echoes of the user's own group
						// messages, are not stored.
						if (!UserInfo.getInstance().getUserId().equals(uri)) {
							// If the group is unknown locally, its info is fetched from the
							// server; if the group is not active, it is made active, and the
							// sender is added to the member list.
							if (!db.hasGroup(addr)) {
								try {
									GroupBean group = MOAServiceImpl.getInstance().getRoomInfo(addr);
									if (group != null)
										MOAApp.getMOAContext().addGroup(group);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (!db.hasActiveGroupMatching(addr)) {
								MOAServiceImpl.getInstance().madeActive(UserInfo.getInstance().getUserId(), addr);
							}
							db.refreshMembers(addr, uri);

							GroupBean group = db.getGroup(addr);
							String grpName = null;
							// The group name is used when it is not null, otherwise anotherName;
							// grpName stays null when both are blank or the group is missing.
							if (group != null
									&& (!BaseUtil.isBlankStr(group.getName()) || !BaseUtil
											.isBlankStr(group.getAnotherName()))) {
								grpName = group.getName() == null ? group.getAnotherName() : group.getName();
							}
							com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message();
							if (isOffline) {
								chatMessage.setMessage_time(delay.getStamp().getTime());
							} else {
								chatMessage.setMessage_time(System.currentTimeMillis());
							}
							String name = ChatDatabaseHelper.getInstance(mContext).getMemberNameByUri(
									group == null ? null : group.getGroupId(), uri);
							// For an unknown member, the message shows a fixed placeholder name,
							// the URI is added once to unknowfriend, and a background address-book
							// lookup starts.
							if (name == null) {
								name = "陌生人";
								if (!unknowfriend.contains(uri)) {
									unknowfriend.add(uri);
								}
								requestFriend(StringUtils.parseName(addr));
							}
							// Read state uses exact equality with the open chat's jid, unlike the
							// one-to-one branch, which uses contains.
							boolean isRead = addr.equals(curChatJid);
							chatMessage.setUserid(UserInfo.getInstance().getUserId());
							chatMessage.setSession_id(addr);
							chatMessage.setIsread(isRead);
							chatMessage.setSession_name(grpName);
							chatMessage.setUri(uri);
							chatMessage.setName(name);
							chatMessage.setStatues(0);
							chatMessage.setSessionType(2);
							// With no file payload the message type is 2 and the text is the
							// decoded body. Each file type then maps to a message type: 2 to 10, 1
							// to 3, 0 to 4, 9 to 12, -1 to 6 and 8 to 11. Any other file type
							// leaves the message type unset.
							Message.File file = message.getFile();
							if (file == null) {
								chatMessage.setMsgType(2);
								chatMessage.setMessage_text(convertHTMLFormat);
							} else {
								if (file.getFileType() == 2) {
									chatMessage.setMsgType(10);
									MapPosition mp = message.getMp();
									// Map text is "longitude,latitude,description"; for example
									// 113.9, 22.5 and "Office" become "113.9,22.5,Office".
									StringBuffer mapstr = new StringBuffer();
									mapstr.append(mp.getLongitude()).append(",");
									mapstr.append(mp.getLatitude()).append(",");
									mapstr.append(mp.getDescription());
									chatMessage.setMessage_text(mapstr.toString());
									if (message.isExt()) {
										String path = mp.getImgpath();
										// Keeps the file name between the last "/" and the last
										// "."; for example ".../img/ab12.jpg" gives "ab12".
										path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
										chatMessage.getData().setPath(path);
									}
								} else if (file.getFileType() == 1) {
									chatMessage.setMsgType(3);
									chatMessage.setMessage_text("[图片]");
									if (message.isExt()) {
										String url = message.getOriginalUrl();
										// Uses the same name rule as for maps. The
										// shared-preference flag keyed by that name is set to true
										// for the image.
										String path = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
										MOAApp.getMOAContext().getShared().edit().putBoolean(path, true).commit();
										chatMessage.getData().setPath(path);
									} else {
										// Without an external URL, the body holds the file name,
										// and the bytes carried in the packet are written under
										// imgDir with the "temp" argument.
										chatMessage.getData().setPath(convertHTMLFormat);
										BaseUtil.saveBytesToFile(file.getFile(), BaseUtil.imgDir
												+ chatMessage.getData().getPath(), "temp");
									}
								} else if (file.getFileType() == 0) {
									chatMessage.setMsgType(4);
									chatMessage.setMessage_text("[语音]");
									chatMessage.getData().setPath(BaseUtil.recorderDir + convertHTMLFormat);
									chatMessage.getData().setDetail(file.getTime());
									if (message.isExt()) {
										String url = message.getOriginalUrl();
										// Keeps everything after the last "/", extension included,
										// and queues that name for download.
										String path = url.substring(url.lastIndexOf("/") + 1, url.length());
										chatMessage.getData().setPath(path);
										BaseUtil.enqueueDownload(path, false);
									} else {
										chatMessage.getData().setPath(BaseUtil.recorderDir + convertHTMLFormat);
										BaseUtil.saveBytesToFile(file.getFile(), chatMessage.getData().getPath(), null);
									}
								} else if (file.getFileType() == 9) {// 文件
									chatMessage.setMessage_text("[文件]");
									chatMessage.setMsgType(12);
									FileInfo fileInfo = message.getFileInfo();
									chatMessage.getData().setDetail(fileInfo.getRemoteUrl());
									chatMessage.getData().setSubject(fileInfo.getFileName() + ":" + fileInfo.getLength());
								} else if (file.getFileType() == -1) {// 离线文件
									chatMessage.setMsgType(6);
									String content = "";
									try {
										// Payload bytes are decoded as UTF-8. A notice containing
										// the offline-file marker makes the method return, so
										// nothing is stored or broadcast for it.
										content = new String(file.getFile(), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									if (content.contains("离线文件")) {
										// 离线文件通知，丢弃
										return;
									}
									chatMessage.setMessage_text(content);
								} else if (file.getFileType() == 8) {
									chatMessage.setMsgType(11);
									String content = null;
									try {
										content = new String(file.getFile(), "UTF-8");
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									}
									chatMessage.setMessage_text(content);
									String url = message.getOriginalUrl();
									chatMessage.getData().setDetail(url);
									String title = message.getFileName();
									chatMessage.getData().setPath(title);
								}
							}
							// The row is inserted before the notification is shown. A notification
							// appears only when the disturb flag is "0" and the chat is not open.
							db.insertMessage(chatMessage);
							if ("0".equals(db.getMsgDisturbFlag(addr))) {// 没有免打挠
								if (!isRead) {
									Intent resultIntent = new Intent(mContext, GroupChattingActivity.class);
									resultIntent.putExtra("jid", addr);
									String disPlayMsg = chatMessage.getName() + ":" + chatMessage.getMessage_text();
									BaseUtil.showChatNotification(mContext, grpName, disPlayMsg, addr, resultIntent,
											isOffline);
								}
							}

							Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
							intent.putExtra("jid", addr);
							intent.putExtra("message", chatMessage);
							mContext.sendBroadcast(intent);
							mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
							// A group that is still inactive after all the steps above gets status
							// 1.
							if (!db.hasActiveGroupMatching(addr)) {
								db.updateGroupStatus(addr, 1);
							}
						}
					}
				} else {
					long date;
					int type = 2;
					if (isOffline) {
						date = delay.getStamp().getTime();
					} else {
						date = System.currentTimeMillis();
					}
					String sessionName = null;
					String uri = addr;
					// A "mobile_message" sender carries its data in an XML extension with entity
					// expansion turned off. The children of the first "extension" element are read
					// by position: 0 is the target URI, 1 is the timestamp and 2 is the body. If
					// parsing fails, the error is logged and the earlier values stay.
					if (addr.startsWith("mobile_message")) {
						String content = message.getExtension("").toXML();
						sessionName = addr;
						DocumentBuilderFactory dbf;
						DocumentBuilder builder;
						try {
							dbf = DocumentBuilderFactory.newInstance();
							dbf.setExpandEntityReferences(false);
							builder = dbf.newDocumentBuilder();
							Document dom = builder.parse(new ByteArrayInputStream(content.getBytes("UTF-8")));
							NodeList extensionList = dom.getElementsByTagName("extension");
							Node extension = extensionList.item(0);
							NodeList contentList = extension.getChildNodes();
							// 手机short的to_user
							uri = contentList.item(0).getTextContent();
							sessionName = db.getFriendName(uri);
							date = BaseUtil.parseTimestamp(contentList.item(1).getTextContent());
							body = contentList.item(2).getTextContent();
						} catch (Exception e) {
							Log.e("error", "parse error:" + e.toString());
						}
						// Messages of this kind are stored with message type 1 and take the target
						// URI as their session id.
						type = 1;
						addr = uri;
					} else {
						// Decoded the same way as group text; a message with no sender or from the
						// user's own id is dropped.
						String plainBody = Html.fromHtml(body).toString();
						String replaceEntityName = formatMsgFromPC(plainBody);
						body = replaceEntityName.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						uri = addr;
						boolean fromOtherUser = !TextUtils.isEmpty(uri)
								&& !uri.equals(UserInfo.getInstance().getUserId());
						if (!fromOtherUser) {
							return;
						}
						sessionName = db.getFriendName(addr);
					}
					// With no friend name stored, the name is looked up synchronously in the
					// address book (unless the URI is already a friend), falling back to the fixed
					// placeholder. The URI is then recorded in unknowfriend and a background
					// lookup starts.
					if (sessionName == null) {
						String unknownUri = StringUtils.parseName(addr);
						sessionName = ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(addr) ? null :
								getUnKnownFriendName(unknownUri);
						if (sessionName == null) {
							sessionName = "陌生人";
						}
						if (!unknowfriend.contains(addr)) {
							unknowfriend.add(addr);
						}
						requestFriend(unknownUri);
					}
					// Uses contains, so an open chat jid that includes a resource still matches;
					// for example "bob@d/res" contains "bob@d".
					boolean isRead = curChatJid.contains(addr);
					com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message();
					chatMessage.setUserid(UserInfo.getInstance().getUserId());
					chatMessage.setSession_id(addr);
					chatMessage.setSession_name(sessionName);
					chatMessage.setSessionType(1);
					chatMessage.setMessage_time(date);
					chatMessage.setIsread(isRead);
					chatMessage.setStatues(0);

					// Customer-service traffic (a known customer jid, or a recipient containing
					// "visitor") is dropped when delayed. Otherwise it is filed under the fixed
					// customer session id and business service name.
					if (MOAApp.getMOAContext().getCustomerJid().contains(addr)
							|| message.getTo().contains("visitor")) {
						if (isOffline) {
							return;
						}
						chatMessage.setSession_id(BaseUtil.customerName);
						sessionName = BaseUtil.businessServiceName;
						chatMessage.setSession_name(sessionName);
					}
					Message.File file = message.getFile();
					if (file == null) {
						chatMessage.setMsgType(type);
						chatMessage.setMessage_text(body);
					} else {
						if (file.getFileType() == 2) {
							chatMessage.setMsgType(10);
							MapPosition mp = message.getMp();
							StringBuffer mapstr = new StringBuffer();
							mapstr.append(mp.getLongitude()).append(",");
							mapstr.append(mp.getLatitude()).append(",");
							mapstr.append(mp.getDescription());
							chatMessage.setMessage_text(mapstr.toString());
							if (message.isExt()) {
								String path = mp.getImgpath();
								path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
								chatMessage.getData().setPath(path);
							}
						} else if (file.getFileType() == 1) {
							chatMessage.setMsgType(3);
							chatMessage.setMessage_text("[图片]");
							if (message.isExt()) {
								String url = message.getOriginalUrl();
								String path = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
								MOAApp.getMOAContext().getShared().edit().putBoolean(path, true).commit();
								chatMessage.getData().setPath(path);
							} else {
								chatMessage.getData().setPath(body);
							}
							BaseUtil.saveBytesToFile(file.getFile(), BaseUtil.imgDir + chatMessage.getData().getPath(),
									"temp");
						} else if (file.getFileType() == 0) {
							chatMessage.setMsgType(4);
							chatMessage.setMessage_text("[语音]");
							chatMessage.getData().setDetail(file.getTime());
							if (message.isExt()) {
								String url = message.getOriginalUrl();
								String path = url.substring(url.lastIndexOf("/") + 1, url.length());
								chatMessage.getData().setPath(BaseUtil.recorderDir + path);
								BaseUtil.enqueueDownload(path, false);
							} else {
								chatMessage.getData().setPath(BaseUtil.recorderDir + body);
								BaseUtil.saveBytesToFile(file.getFile(), chatMessage.getData().getPath(), null);
							}
						} else if (file.getFileType() == 4) {
							chatMessage.setMsgType(4);
							chatMessage.setMessage_text("[语音]");
							chatMessage.setAuto_del(com.talletia.bms.model.Message.AUTO_DEL_TRUE);
							chatMessage.getData().setPath(BaseUtil.recorderDir + body);
							chatMessage.getData().setDetail(file.getTime());
							if (message.isExt()) {
								String url = message.getOriginalUrl();
								String path = url.substring(url.lastIndexOf("/") + 1, url.length());
								chatMessage.getData().setPath(path);
								BaseUtil.enqueueDownload(path, false);
							} else {
								chatMessage.getData().setPath(BaseUtil.recorderDir + body);
								BaseUtil.saveBytesToFile(file.getFile(), chatMessage.getData().getPath(), null);
							}
						} else if (file.getFileType() == 5) {
							chatMessage.setMsgType(3);
							chatMessage.setMessage_text("[图片]");
							chatMessage.setAuto_del(com.talletia.bms.model.Message.AUTO_DEL_TRUE);
							if (message.isExt()) {
								String url = message.getOriginalUrl();
								String path = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf("."));
								MOAApp.getMOAContext().getShared().edit().putBoolean(path, true).commit();
								chatMessage.getData().setPath(path);
							} else {
								chatMessage.getData().setPath(body);
							}
							BaseUtil
									.saveBytesToFile(file.getFile(), BaseUtil.imgDir + chatMessage.getData().getPath(),
											"temp");
						} else if (file.getFileType() == 6) {// 阅后即焚文字
							chatMessage.setMsgType(2);
							chatMessage.setAuto_del(com.talletia.bms.model.Message.AUTO_DEL_TRUE);
							String content = null;
							try {
								content = new String(file.getFile(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							chatMessage.setMessage_text(content);
						} else if (file.getFileType() == 9) {// 文件
							chatMessage.setMessage_text("[文件]");
							chatMessage.setMsgType(12);
							FileInfo fileInfo = message.getFileInfo();
							chatMessage.getData().setDetail(fileInfo.getRemoteUrl());
							chatMessage.getData().setSubject(fileInfo.getFileName() + ":" + fileInfo.getLength());
						} else if (file.getFileType() == -1) {// 离线文件
							chatMessage.setMsgType(6);
							String content = "";
							try {
								content = new String(file.getFile(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (content.contains("离线文件")) {// 离线文件通知，丢弃
								return;
							}
							chatMessage.setMessage_text(content);
						} else if (file.getFileType() == 8) {
							chatMessage.setMsgType(11);
							String content = null;
							try {
								content = new String(file.getFile(), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							chatMessage.setMessage_text(content);
							String url = message.getOriginalUrl();
							chatMessage.getData().setDetail(url);
							String title = message.getFileName();
							chatMessage.getData().setPath(title);
						}
					}

					if (!isRead) {
						Intent resultIntent = new Intent(mContext, ChattingActivity.class);
						resultIntent.putExtra("jid", chatMessage.getSession_id());
						resultIntent.putExtra("name", sessionName);
						// 使用FLAG_ACTIVITY_CLEAR_TOP，判断要启动的Activity实例是否已经存在于当前的task
						resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// When getAuto_del() returns 2, the notification shows a fixed resource
						// string instead of the message text.
						if (chatMessage.getAuto_del() == 2) {// 阅后即焚
							String disPlayMsg = mContext.getResources().getString(
									R.string.str_notify_snapmessage);
							BaseUtil.showChatNotification(mContext, sessionName, disPlayMsg, addr, resultIntent,
									isOffline);
						} else {
							BaseUtil.showChatNotification(mContext, sessionName, chatMessage.getMessage_text(), addr,
									resultIntent, isOffline);
						}
					}
					// Unlike the group branch, the row is inserted after the notification.
					// SESSION_CHANGED carries the message and its session id.
					db.insertMessage(chatMessage);
					Intent intent = new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED);
					intent.putExtra("message", chatMessage);
					intent.putExtra("jid", chatMessage.getSession_id());
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Drops the resource, and for group addresses keeps only the local part. For example
	 * "group7@d/r" gives "group7", and "bob@d/r" gives "bob@d". A null input is returned as null.
	 */
	public String getAddressByJid(String address) {
		String tmpAddress = address;
		if (tmpAddress != null) {
			tmpAddress = StringUtils.parseBareAddress(tmpAddress);
			if (tmpAddress.startsWith("group")) {
				tmpAddress = StringUtils.parseName(tmpAddress);
			}
		}
		return tmpAddress;
	}

	/**
	 * Sends an "available" presence whose status text is the signature; without a connection it
	 * only logs.
	 */
	public void setSignature(String signature) {
		try {
			if (mXMPPConnection == null) {
				Log.e("mXMPPConnection", "not init");
				return;
			}
			Presence presence = new Presence(Presence.Type.available);
			presence.setStatus(signature);
			mXMPPConnection.sendPacket(presence);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Sends a text message through the "mobile_message" service. The extension value is a CDATA
	 * block holding to_user, msg (the text plus a suffix with the name stored in preferences) and
	 * a timestamp in milliseconds.
	 */
	public void sendNormalMessage(String phone, int id, String messageText) throws Exception {
		if (mXMPPConnection == null) {
			throw new Exception("not init");
		}
		SharedPreferences preferences = MOAApp.getContext().getSharedPreferences("moaShared", Context.MODE_PRIVATE);
		String userName = preferences.getString("name", null);

		Chat chat = createChat("mobile_message");
		Message m = new Message();
		final StringBuffer xml = new StringBuffer();
		xml.append("<![CDATA[");
		xml.append("<to_user>");
		xml.append(phone);
		xml.append("</to_user>");
		xml.append("<msg>");
		messageText = messageText + "[" + userName + " i信]";
		xml.append(messageText);
		xml.append("</msg>");
		xml.append("<timestamp>").append(System.currentTimeMillis()).append("</timestamp>");
		xml.append("]]>");
		DefaultPacketExtension pk = new DefaultPacketExtension("extension", "http://jabber.org/protocol/zteict_ichat");
		pk.setValue("mobile_msg", xml.toString());
		m.addExtension(pk);

		// Reuses the packet id of an earlier failed send of this message when one is stored, and
		// records the id the packet reports after sending.
		m.setPacketID(getIdFromSendFaild(id));
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	/**
	 * Keeps the map at 200 entries or fewer: the 201st addition makes the list 201 long, so the
	 * oldest id leaves both the map and the list. Exceptions are printed and ignored.
	 */
	private void addMsgToMap(String packetId, Integer id) {
		try {
			mMapSendMsg.put(packetId, id);
			mTempListMsg.add(packetId);
			if (mTempListMsg.size() > 200) {
				mMapSendMsg.remove(mTempListMsg.get(0));
				mTempListMsg.remove(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the packet id stored for this message or null; the entry stays in mMapSendFaild.
	 */
	private String getIdFromSendFaild(Integer id) {
		String packetId = mMapSendFaild.get(id);
		if (null != packetId) {
			Log.d(TAG, "get sendFailed id:" + packetId);
		}
		return packetId;
	}

	/**
	 * Delegates with 1 as the last argument.
	 */
	public void sendMessage(String jid, int id, String messageBody, boolean isSnap) throws Exception {
		sendMessage(jid, id, messageBody, isSnap, 1);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param jid 发送目标
	 * @param id 消息ID
	 * @param messageBody 消息内容
	 * @throws Exception
	 */
	public void sendMessage(String jid, int id, String messageBody, boolean isSnap, int isOS) throws Exception {
		// Throws unless the connection exists and is connected. The body is escaped and wrapped by
		// formatMsgToPC; for a self-destructing message the sender's jid is set through
		// setExtfrom.
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(jid);
		Message m = new Message();
		if (id != INVALID_ID)
			m.setPacketID(getIdFromSendFaild(id));
		m.setBody(formatMsgToPC(messageBody));
		if (isSnap) {
			m.setExtfrom(UserInfo.getInstance().getJid());
		}
		chat.sendMessage(m);
		if (id != INVALID_ID)
			addMsgToMap(m.getPacketID(), id);
	}

	/**
	 * Wraps jid and content in an UpgradeMessage and sends it through the chat created by
	 * createChat.
	 */
	public void sendUpgradeMsg(String jid, String content) throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(jid);
		UpgradeMessage message = new UpgradeMessage(jid, content);
		Log.d(TAG, "sendUpgradeMsg()   " + message.toXML());
		chat.sendMessage(message);
	}

	/**
	 * Sends through bee2cConnection an extension with method "mcastmsg", putting the text in a
	 * CDATA content element with type "0".
	 */
	public void bee2cDefaultMsg(String fromJid, final String msg) throws Exception {
		if (bee2cConnection == null) {
			throw new Exception("not init");
		}
		Chat chat = bee2cConnection.getChatManager().createChat(fromJid, null);
		Message m = new Message();
		m.addExtension(new PacketExtension() {
			@Override
			public String toXML() {
				StringBuffer buf = new StringBuffer(
						"<extension xmlns=\"http://jabber.org/protocol/zteict_public\"><method>mcastmsg</method><content type=\"0\">");
				buf.append("<![CDATA[").append(msg).append("]]>").append("</content></extension>");
				return buf.toString();
			}

			@Override
			public String getNamespace() {
				return "http://jabber.org/protocol/zteict_public";
			}

			@Override
			public String getElementName() {
				return "extension";
			}
		});
		chat.sendMessage(m);

	}

	/**
	 * Sends a plain body message on bee2cConnection, encoded with formatMsgToPC like ordinary chat
	 * text.
	 */
	public void sendBee2ctMsg(String touser, String msg) throws Exception {
		if (bee2cConnection == null) {
			throw new Exception("not init");
		}
		Chat chat = bee2cConnection.getChatManager().createChat(touser, null);
		Message m = new Message();
		m.setBody(formatMsgToPC(msg));
		chat.sendMessage(m);
	}

	/**
	 * Synchronized, and the upload blocks. The upload result is added to the download server
	 * address to form the remote URL. After the upload, a false value in MOAApp.fileUploadMap for
	 * this id means the user cancelled: the entry is removed and an InterruptedIOException is
	 * thrown before anything is sent.
	 */
	public synchronized void sendFile(String jid, int id, FileInfo fileInfo) throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}

		Chat chat = createChat(jid);
		String url = UserInfo.getInstance().getUploadFileServer();
		String result = MOAServiceImpl.getInstance().postByXUtils(fileInfo.getLocalUrl(), url, "file", id);
		fileInfo.setRemoteUrl(UserInfo.getInstance().getDownloadFileServer() + result);

		if (!MOAApp.fileUploadMap.get(id)) {
			MOAApp.fileUploadMap.delete(id);
            throw new InterruptedIOException("cancel");
		}
		// The constructor string is a hint text for older clients; the file name, size and URL go
		// in separate fields along with the sender's jid, pid and name.
		FileMessage m = new FileMessage(mContext.getString(R.string.str_old_version_hint_file));
		m.setBody("");
		m.setFile(2, null, "", "", "");

		m.setPacketID(getIdFromSendFaild(id));
		m.setUserJid(UserInfo.getInstance().getJid());
		m.setUserPid(UserInfo.getInstance().getPid());
		m.setUserName(UserInfo.getInstance().getName());
		m.setFileName(fileInfo.getFileName());
		m.setFileSize(fileInfo.getLength());
		m.setFileUrl(fileInfo.getRemoteUrl());
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	public synchronized void sendImg(String jid, int id, String path, int FileType, boolean isSnap, String groupId)
			throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
        FileUtil.getFileSize(path);
		// The image is resized, then decoded and rotated to fit the screen width before upload.
		// The rotated temporary file is deleted only when the upload returned something and that
		// file differs from the resized one.
		String resizeImg = FileUtil.resizeImage(path);
        FileUtil.getFileSize(resizeImg);

		Chat chat = createChat(jid);
		String url = UserInfo.getInstance().getUploadFileServer();

		String path2 = ImageUtils.decodeAndRotateToFile(resizeImg,
				MOAApp.getMOAContext().getSceenWidth());
		String result = MOAServiceImpl.getInstance().post(path2, url, "pic", id);

		if (!TextUtils.isEmpty(result) && !TextUtils.isEmpty(resizeImg) && !resizeImg.equals(path2)) {
			FileUtil.deleteFile(path2);
		}

		ImgMessage m = new ImgMessage();
		m.setPacketID(getIdFromSendFaild(id));
		m.setBody("");
		// An empty byte array is sent, because receivers fetch the image from the original URL.
		// The snap flag travels as the string "true" or "false", with the group id.
		m.setFile(FileType, new byte[0], "", isSnap ? "true" : "false", groupId);
		m.setExtfrom(UserInfo.getInstance().getJid());
		String downloadUrl = UserInfo.getInstance().getDownloadFileServer() + result;
		m.setOriginalUrl(downloadUrl);
		Log.i(TAG, "image uploaded url:" + downloadUrl);
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	public synchronized void sendLinkShare(String jid, int id, String htmlString, String title, String extendMsg,
			int FileType, String groupId) throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(jid);

		LinkShareMessage m = new LinkShareMessage();
		m.setPacketID(getIdFromSendFaild(id));
		m.setBody("");
		// The HTML text travels UTF-8 encoded as the file payload; extendMsg becomes the link URL
		// and title becomes the cover path.
		m.setFile(FileType, htmlString.getBytes("UTF-8"), "", "true", groupId);
		m.setExtfrom(UserInfo.getInstance().getJid());
		m.setLinkUrl(extendMsg);
		m.setCoverPath(title);
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	/**
	 * Uploads the map snapshot and sends file type 2, which processMessage turns back into a
	 * type-10 message with "longitude,latitude,description" text.
	 */
	public void sendMap(String jid, int id, MapPosition position) throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(jid);
		String url = UserInfo.getInstance().getUploadFileServer();
		String result = MOAServiceImpl.getInstance().post(position.getImgpath(), url, "pic", id);

		MapMessage m = new MapMessage();
		m.setPacketID(getIdFromSendFaild(id));
		m.setBody("");
		m.setFile(2, null, "", "", "");
		m.setExtfrom(UserInfo.getInstance().getJid());
		m.setOriginalUrl(UserInfo.getInstance().getDownloadFileServer() + result);
		m.setLongitude(position.getLongitude());
		m.setLatitude(position.getLatitude());
		m.setDescription(position.getDescription());
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	/**
	 * audioType becomes the file type; on receipt processMessage treats 0 as normal voice and 4 as
	 * self-destructing voice. The duration is sent both in the file data and as its own field.
	 */
	public void sendAudio(String jid, int id, String path, String time, boolean iSmark, int audioType,
			boolean snatchChat, String groupId) throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(jid);
		String url = UserInfo.getInstance().getUploadFileServer();
		String result = MOAServiceImpl.getInstance().post(path, url, "voice", id);
		AudioMessage m = new AudioMessage();
		m.setPacketID(getIdFromSendFaild(id));
		m.setBody("");
		m.setFile(audioType, new byte[0], time, snatchChat ? "true" : "false", groupId);
		m.setExtfrom(UserInfo.getInstance().getJid());
		m.setOriginalUrl(UserInfo.getInstance().getDownloadFileServer() + result);
		m.setDuration(time);
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);

	}

	/**
	 * The text travels UTF-8 encoded in the file payload with an empty body; processMessage
	 * decodes such payloads for file types 6, -1 and 8.
	 */
	public void sendText(String toUser, int id, String msg, int type1, boolean snatchChat, String groupId)
			throws Exception {
		if (mXMPPConnection == null || (mXMPPConnection != null && !mXMPPConnection.isConnected())) {
			throw new Exception("not init");
		}
		Chat chat = createChat(toUser);
		TextMessage m = new TextMessage();
		m.setPacketID(getIdFromSendFaild(id));
		m.setBody("");
		m.setFile(type1, msg.getBytes("UTF-8"), "", snatchChat ? "true" : "false", groupId);
		m.setExtfrom(UserInfo.getInstance().getJid());
		Log.i(TAG, "text:" + msg);
		chat.sendMessage(m);
		addMsgToMap(m.getPacketID(), id);
	}

	/**
	 * Escapes the text with formatMsg and wraps it in a dd element that carries a fixed class
	 * attribute.
	 */
	public String formatMsgToPC(String msg) {
		String html = formatMsg(msg);
		html = "<dd class=\"pad_left_20\">" + html + "</dd>";
		return html;
	}

	/**
	 * The order matters: angle brackets, quotes, spaces and apostrophes become entities first, and
	 * then every "&" is turned into "&amp;amp;". For example "a<b" becomes "a&lt;b" and then
	 * "a&amp;amp;lt;b".
	 */
	public String formatMsg(String msg) {
		String html = msg.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		html = html.replaceAll("\"", "&quot;").replaceAll(" ", "&nbsp;");
		html = html.replaceAll("'", "&apos;").replaceAll("\"&gt;", "\" />");
		html = html.replaceAll("&", "&amp;amp;");
		return html;
	}

	/**
	 * Reverses formatMsg: "&amp;" is collapsed up to three times before the other entities are
	 * decoded. For example "a&amp;amp;lt;b" becomes "a&amp;lt;b", then "a&lt;b", then "a<b".
	 * Image-tag text is then escaped again so that it stays literal.
	 */
	public String formatMsgFromPC(String msg) {
		String html = msg.replaceAll("&amp;amp;amp;", "&").replaceAll("&amp;", "&").replaceAll("&amp;", "&")
				.replaceAll("&amp;", "&").replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"")
				.replaceAll("&nbsp;", " ").replaceAll("&apos;", "'").replaceAll("<IMG src=\".", "&lt;IMG src=\".")
				.replaceAll("\" />", "\"&gt;");
		return html;
	}

	/**
	 * 删除好友
	 * 
	 * @param accept
	 */
	public void deleteContact(String jid, boolean accept) {
		// Acts only when the roster has an entry for jid. It sends a subscribed or unsubscribed
		// presence depending on accept, removes the entry, deletes the local friend and broadcasts
		// success. An XMPPException sends DELETE_FRIEND_FAILED; a missing entry does nothing.
		try {
			if (roster == null) {
				roster = mXMPPConnection.getRoster();
			}
			RosterEntry re = roster.getEntry(jid);
			if (re != null) {
				try {
					sendPresence(jid, accept);
					roster.removeEntry(re);
					FriendDao.deleteFriend(jid);
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.DELETE_FRIEND_SUCCESS));
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
				} catch (XMPPException e) {
					e.printStackTrace();
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.DELETE_FRIEND_FAILED));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加好友
	 * 
	 * @param unactualHint
	 * */
	public boolean addContacts(String userJid, boolean unactualHint) throws XMPPException {
		// Creates a roster entry unless a mutual ("both") subscription already exists. The success
		// broadcast is skipped when unactualHint is true. Any exception is caught here, so this
		// returns false instead of throwing.
		try {
			if (roster == null) {
				roster = mXMPPConnection.getRoster();
			}
			RosterEntry rosterEntry = roster.getEntry(userJid);
			if (rosterEntry == null || rosterEntry.getType() != RosterPacket.ItemType.both) {
				roster.createEntry(userJid, userJid, null);
			}
			if (!unactualHint) {
				mContext.sendBroadcast(new Intent("com.talletia.moazte.ADDFRIEND_SUCCESS"));
			}
			return true;
		} catch (Exception e) {
			mContext.sendBroadcast(new Intent("com.talletia.moazte.ADDFRIEND_FAILURE"));
			return false;
		}
	}

	@Override
	public void entriesDeleted(Collection<String> arg0) {
		Log.d(TAG, "entriesDeleted," + arg0);
		showToast("entriesDeleted");
	}

	@Override
	public void entriesUpdated(Collection<String> arg0) {
		Log.d(TAG, "entriesUpdated," + arg0);
		showToast("entriesUpdated");
	}

	@Override
	public void presenceChanged(Presence arg0) {
		Log.d(TAG, "presenceChanged,");
		showToast("presenceChanged");

	}

	/**
	 * Roster callbacks arrive on Smack's threads, so the toast is posted to the main looper, where
	 * Toast can run.
	 */
	private void showToast(final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(MOAApp.getContext(), text, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Only logs the subscription type of each added jid. A jid without a roster entry throws
	 * NullPointerException, which is caught and ends the loop.
	 */
	@Override
	public void entriesAdded(Collection<String> arg0) {
		Log.i(TAG, "presence entriesAdded :" + arg0);
		try {
			List<String> jidList = new ArrayList<String>();
			jidList.addAll(arg0);
			for (int i = 0; i < jidList.size(); i++) {
				String jid = jidList.get(i);
				if (roster.getEntry(jid).getType() == RosterPacket.ItemType.none) {
					Log.i(TAG, "presence none jid:" + jid);
				} else if (roster.getEntry(jid).getType() == RosterPacket.ItemType.from) {
					Log.i(TAG, "presence from jid:" + jid);
				} else if (roster.getEntry(jid).getType() == RosterPacket.ItemType.to) {
					Log.i(TAG, "presence to jid:" + jid);
				} else if (roster.getEntry(jid).getType() == RosterPacket.ItemType.remove) {
					Log.i(TAG, "presence remove jid:" + jid);
				} else if (roster.getEntry(jid).getType() == RosterPacket.ItemType.both) {
					Log.i(TAG, "presence both jid:" + jid);
				} else {
					Log.i(TAG, "presence other jid:" + jid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void processPacket(Packet packet) {
		// Every packet from either connection arrives here. Message, PingExtension and Presence
		// get handlers; roster and authentication packets are only logged.
		Log.d("wpp", "MOAConnection" + packet.toXML());
		if (packet instanceof Message) {
			Message message = (Message) packet;
			// advanceServerTime is called for each message, before any handler runs.
			MOAApp.getMOAContext().advanceServerTime();
			// The fixed conference domain in the sender is replaced by the group domain from
			// UserInfo, so group addresses match what getAddressByJid and createChat expect.
			message.setFrom(message.getFrom().replace("@conference.xmpp.im.example",
					UserInfo.getInstance().getGroupDomain()));
			DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
			// Only the first delayed message of a batch posts runnable; the ones after it only
			// raise the counter until runnable resets it.
			if (delay != null) {// 离线消息
				offline_msg_num++;
				if (offline_msg_num == 1) {
					isFirst = true;
					handler.post(runnable);
				}
			}
			isLogProcessed = false;

			// processLogControl may mark the message as handled; otherwise the other handlers run
			// in this fixed order, each checking its own conditions. Some of them store data, so
			// one message can trigger several handlers.
			processLogControl(message);
			if (!isLogProcessed) {
				processNotify(message);
				processMUC(message);
				processIMAS(message);
				processKick(message);
				processPUM(message);
				processMessage(message);
			}

		} else if (packet instanceof PingExtension) {
			processPing((PingExtension) packet);
		} else if (packet instanceof Presence) {
			processPresence((Presence) packet);
		} else if (packet instanceof RosterPacket) {
			Log.d("----------------------", "progress messagae ver:" + ((RosterPacket) packet).getVer());
		} else if (packet instanceof Authentication) {
			Log.d(TAG, "from Authentication");
		}

	}

	/**
	 * subscribe: someone asks to add the user. subscribed: the user's request was accepted.
	 * unsubscribe and unsubscribed: the friendship ended. All other presence types are ignored.
	 */
	void processPresence(Presence presence) {
		if (Presence.Type.subscribe == presence.getType()) {
			String jid2Add = presence.getFrom();
			Log.i(TAG, "presence subscribe :" + jid2Add);
			// If the sender is already a local friend, checkFriendsInTable has already replied
			// with subscribed and nothing else happens.
			if (!checkFriendsInTable(presence)) {
				String userJid = UserInfo.getInstance().getUserjid();
				boolean needAuth = MOAServiceImpl.getInstance()
						.checkUserOfPartnerCmpRequireApprove(jid2Add, userJid);
				Log.i(TAG, "presence needAuth :" + needAuth);
				List<ContactsFriendsModel> list = MOAServiceImpl.getInstance().getFriendListByJids(jid2Add);
				// New-friend status is "0" (pending) when approval is required, otherwise "1". In
				// the second case the friend is also saved, confirmed with a subscribed presence,
				// and a tip message naming the first returned friend is stored.
				changeNewFriendStatus(list, needAuth ? "0" : "1", "0");
				NewFriendDao.insertNewFriends(list);
				if (!needAuth) {
					FriendDao.saveContactsFriends(list);
					MOAConnection.getInstance().sendPresence(jid2Add);
					String friendName = list.get(0).getName();
					String message = mContext.getResources().getString(
                            R.string.message_be_added_friends_tip_message, friendName);
					com.talletia.bms.model.Message messageSave = new com.talletia.bms.model.Message(jid2Add, message, 1, false,
							0, 6);
					ChatDatabaseHelper.getDefaultInstance().insertMessage(messageSave);

					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.FRIEND_LIST_LOADED));
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
				}
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NEW_FRIEND_CHANGED));
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NOTICE_CHANGED));
			}
		} else if (Presence.Type.subscribed == presence.getType()) {
			String jid2Add = presence.getFrom();
			Log.i(TAG, "presence subscribed :" + jid2Add);
			// An accepted request saves the friend with status "1", stores the tip message and
			// sends the four refresh broadcasts.
			if (!checkFriendsInTable(presence)) {
				List<ContactsFriendsModel> list = MOAServiceImpl.getInstance().getFriendListByJids(jid2Add);
				changeNewFriendStatus(list, "1", "0");
				NewFriendDao.insertNewFriends(list);
                FriendDao.saveContactsFriends(list);
				String message = mContext.getResources().getString(
                        R.string.message_add_friends_tip_message);
				com.talletia.bms.model.Message messageSave = new com.talletia.bms.model.Message(jid2Add, message, 1, false,
						0, 1);
				ChatDatabaseHelper.getDefaultInstance().insertMessage(messageSave);
				broadCastNotifyDataChanged();
			}
		} else if (Presence.Type.unsubscribed == presence.getType()
				|| Presence.Type.unsubscribe == presence.getType()) {
			String deletedUri = presence.getFrom();
			Log.i(TAG, "presence unsubscribed or unsubscribe :" + deletedUri);
            // The friend is deleted only if stored locally, which avoids refresh broadcasts for
            // strangers.
            if (ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(deletedUri)) {
                FriendDao.deleteFriend(deletedUri);
                mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.FRIEND_LIST_LOADED));
                mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
            }
		}
	}

	private void broadCastNotifyDataChanged() {
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NEW_FRIEND_CHANGED));
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.FRIEND_LIST_LOADED));
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NOTICE_CHANGED));
	}

	/**
	 * Sends a subscribed presence to the sender when the sender is already a friend, so existing
	 * friends are confirmed again automatically.
	 */
	boolean checkFriendsInTable(Presence presence) {
		boolean find = false;
		String addJid = presence.getFrom();
        if (ChatDatabaseHelper.getInstance(mContext).hasFriendByUri(addJid)) {
			MOAConnection.getInstance().sendPresence(addJid);
			find = true;
		}
		return find;
	}

	/**
	 * Changes the models in place; the same list is then saved by NewFriendDao and possibly
	 * FriendDao.
	 */
	void changeNewFriendStatus(List<ContactsFriendsModel> list, String aStatus, String isRead) {
		for (ContactsFriendsModel contactsFriendsModel : list) {
			contactsFriendsModel.setSubscribeStatus(aStatus);
			contactsFriendsModel.setSubscribeIsRead(isRead);
		}
	}

	/**
	 * Answers only GET pings: to and from are swapped and the packet id kept, so the server can
	 * match the result to its request.
	 */
	void processPing(PingExtension packet) {
		try {
			if (packet.getType() == IQ.Type.GET) {
				PingExtension replay = new PingExtension();
				replay.setType(IQ.Type.RESULT);
				replay.setTo(packet.getFrom());
				replay.setFrom(packet.getTo());
				replay.setPacketID(packet.getPacketID());
				mXMPPConnection.sendPacket(replay);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void processPUM(Message message) {
		String addr = message.getFrom();
		DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");

		// Handles public-account messages, which processMessage skips. The time comes from the
		// extension's timestamp in "yyyy-MM-dd HH:mm:ss" format; any failure, including a missing
		// extension, leaves the time unset.
		if (addr.contains("publicaccount") && message.getError() == null) {

			DefaultPacketExtension dpe = (DefaultPacketExtension) message.getExtension(
					IMAS_PUBLICUSER);
			com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message();
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				chatMessage.setMessage_time(sdf.parse(dpe.getValue("timestamp")).getTime());
			} catch (Exception e) {
			}

			chatMessage.setStatues(0);
			chatMessage.setSession_id(StringUtils.parseName(addr));
			chatMessage.setSessionType(3);
			chatMessage.setMessage_text(message.getSubject());
			chatMessage.getData().setSubject(message.getSubject());
			chatMessage.getData().setDetail(message.getBody());
			chatMessage.getData().setState(0);
			chatMessage.setIsread(curChatJid.equals(chatMessage.getSession_id()));
			Message.File file = message.getFile();
			String account = "";
			// The file payload, when present, is decoded as UTF-8 into an account string that is
			// used to check whether the public user exists.
			if (file != null) {
				try {
					account = new String(file.getFile(), "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// An empty stored name makes the method reload the followed accounts and read the name
			// again. A known name with an existing record makes it fetch the account again and
			// update it.
			String userName = db.getPublicUserName(chatMessage.getSession_id());
			if ("".equals(userName)) {
				MOAServiceImpl.getInstance().initMyConcernedAccount();
				userName = db.getPublicUserName(chatMessage.getSession_id());
			} else {
				if (db.existsPublicUser(chatMessage.getSession_id(), account)) {
					PublicUser pUser = MOAServiceImpl.getInstance().getMyPublicAccount(
							chatMessage.getSession_id());
					db.updatePublicUser(pUser);
				}
			}
			String conversatContent = message.getBody();
			if (file == null) {
				// A body that contains an opening and a closing html tag in either case gets
				// message type 8; any other body becomes the message text.
				if ((message.getBody().contains("<html") && message.getBody().contains("</html>"))
						|| (message.getBody().contains("<!DOCTYPE html") && message.getBody().contains("</html>"))
						|| (message.getBody().contains("<!DOCTYPE HTML") && message.getBody().contains("</HTML>"))
						|| (message.getBody().contains("<HTML") && message.getBody().contains("</HTML>"))) {
					chatMessage.setMsgType(8);
				} else {
					chatMessage.setMessage_text(message.getBody());
				}
			} else {
				if (file.getFileType() == 2) { // 地图
					chatMessage.setMsgType(10);
					MapPosition mp = message.getMp();
					StringBuffer mapstr = new StringBuffer();
					mapstr.append(mp.getLongitude()).append(",");
					mapstr.append(mp.getLatitude()).append(",");
					mapstr.append(mp.getDescription());
					chatMessage.setMessage_text(mapstr.toString());
					if (message.isExt()) {
						String path = mp.getImgpath();
						path = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						chatMessage.getData().setPath(path);
					}
				} else if (file.getFileType() == 1) {// 图片
					chatMessage.setMsgType(3);
					chatMessage.setMessage_text("[图片]");
					// Unlike processMessage, the whole URL is kept as the path and as the
					// preference key, and voice downloads are queued with the second argument
					// true.
					if (message.isExt()) {
						String url = message.getOriginalUrl();
						MOAApp.getMOAContext().getShared().edit().putBoolean(url, true).commit();
						chatMessage.getData().setPath(url);
					} else {
						chatMessage.getData().setPath(conversatContent);
					}
					BaseUtil.saveBytesToFile(file.getFile(), BaseUtil.imgDir + chatMessage.getData().getPath(), "temp");
				} else if (file.getFileType() == 0) {// 语音
					chatMessage.setMsgType(4);
					chatMessage.setMessage_text("[语音]");
					chatMessage.getData().setDetail(file.getTime());
					if (message.isExt()) {
						String url = message.getOriginalUrl();
						chatMessage.getData().setPath(url);
						BaseUtil.enqueueDownload(url, true);
					} else {
						chatMessage.getData().setPath(BaseUtil.recorderDir + conversatContent);
						BaseUtil.saveBytesToFile(file.getFile(), chatMessage.getData().getPath(), null);
					}
				} else if (file.getFileType() == 7) {
					chatMessage.setMsgType(8);
				}
			}
			// A notification appears unless this account's chat is open. The message is stored
			// with insertPublicMsg, not insertMessage.
			if (!curChatJid.equals(chatMessage.getSession_id())) {
				Intent resultIntent = new Intent(mContext, PUserChatingActivity.class);
				resultIntent.putExtra("jid", chatMessage.getSession_id());
				resultIntent.putExtra("name", userName);
				BaseUtil.showChatNotification(mContext, userName, chatMessage.getMessage_text(),
						chatMessage.getSession_id(), resultIntent, (delay == null ? false : true));
			}
			db.insertPublicMsg(chatMessage);
			Intent intent = new Intent(ActionConstants.BroadcastActions.PUBLIC_MESSAGE);
			intent.putExtra("jid", chatMessage.getSession_id());
			intent.putExtra("message", chatMessage);
			mContext.sendBroadcast(intent);
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
		}
	}

	/**
	 * Handles group events carried in the "ext" extension. Only the first non-empty value among
	 * kick, quitroom, newtitle and invite is processed, in that order. The event date is the
	 * parsed timestamp divided by 1000; if parsing fails, the current time in milliseconds stays.
	 */
	void processMUC(Message message) {
		String addr = getAddressByJid(message.getFrom());
		boolean isGroup = addr.startsWith("group");
		if (isGroup) {
			DefaultPacketExtension ext = (DefaultPacketExtension) message.getExtension("ext", "jabber:client");
			if (ext != null) {
				String newTitleStr = ext.getValue("newtitle");
				String inviteStr = ext.getValue("invite");
				String kickStr = ext.getValue("kick");
				String quitStr = ext.getValue("quitroom");
				long date = System.currentTimeMillis(); // 系统时间
				try {
					String timestamp = ext.getValue("timestamp"); // 服务器时间
					date = BaseUtil.parseTimestamp(timestamp) / 1000;
				} catch (Exception e) {
				}

				try {
					if (!TextUtils.isEmpty(kickStr)) {
						// Each value is wrapped in its root element and read non-strictly by
						// Simple XML. For example "<kickedJid>u@d</kickedJid>" becomes
						// "<kick><kickedJid>u@d</kickedJid></kick>", giving kick_.kickedJid "u@d".
						String xml = "<kick>" + kickStr + "</kick>";
						kick_ kick = new Persister().read(kick_.class, xml, false);
						kickMember(addr, kick, date);
					} else if (!TextUtils.isEmpty(quitStr)) {
						String xml = "<quitroom>" + quitStr + "</quitroom>";
						quitroom_ quitroom = new Persister().read(quitroom_.class, xml, false);
						quitRoom(addr, quitroom, date);
					} else if (!TextUtils.isEmpty(newTitleStr)) {// 改名
						String xml = "<newtitle>" + newTitleStr + "</newtitle>";
						newtitle_ updatename = new Persister().read(newtitle_.class, xml, false);
						updateGroupName(addr, updatename, date);
					} else if (!TextUtils.isEmpty(inviteStr)) {// 添加成员
						String xml = "<invite>" + inviteStr + "</invite>";
						invite_ add = new Persister().read(invite_.class, xml, false);
						addMember(addr, add, date);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The custom-namespace extension carries two more events: a member's nickname change,
			// dated with parseDateTime, and an approved add-member request, which is stored as a
			// group invite and refreshes the notice views.
			DefaultPacketExtension ext2 = (DefaultPacketExtension) message.getExtension(IMAS_NAMESPACE);
			if (ext2 != null) {
				if ("nickname_mod".equals(ext2.getType())) {
					String nickname = ext2.getValue("nickname");
					String userName = ext2.getValue("userName");
					String userJid = ext2.getValue("userJid");
					long date = System.currentTimeMillis(); // 系统时间
					try {
						String timestamp = ext2.getValue("timestamp"); // 服务器时间
						date = BaseUtil.parseDateTime(timestamp);
					} catch (Exception e) {
					}
					updateGroupMyNickName(addr, userName, userJid, nickname, date);
				} else if ("addmember_approved".equals(ext2.getType())) {
					long date = System.currentTimeMillis();
					try {
						String timestamp = ext2.getValue("timestamp");
						date = BaseUtil.parseTimestamp(timestamp) / 1000;
					} catch (Exception e) {
					}
					GroupInviteModel model = new GroupInviteModel();
					model.setTime(date);
					model.setGroupid(ext2.getValue("groupId"));
					model.setGroupname(ext2.getValue("groupName"));
					model.setInviteJid(ext2.getValue("inviteByJid"));
					model.setInviteName(ext2.getValue("groupOwnerName"));
					try {
						String timestamp = ext2.getValue("timestamp"); // 服务器时间
						date = BaseUtil.parseTimestamp(timestamp) / 1000;
					} catch (Exception e) {
					}

					GroupInviteDao.insertGroupInvite(model, UserInfo.getInstance().getUserId());
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NOTICE_CHANGED));
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.NEW_FRIEND_CHANGED));
				}
			}
		}
	}

	void IMASTestNotify() {
		String status = "appending";
		if (!status.equals("approved")) {
			db.updatePublicMessageStatus("publicaccountetc001", "NJ 5944539", "approved", "2014-02-15 19:30:21");
		}

	}

	void IMASTest() {
		String sb = "&lt;app_id&gt;3&lt;/app_id&gt;&lt;type&gt;1&lt;/type&gt;&lt;title&gt;您有1条商旅通知消息&lt;/title&gt;&lt;create_time&gt;2014-05-29 17:03:30&lt;/create_time&gt;&lt;body&gt;&lt;subject&gt;T 2622459&lt;/subject&gt;&lt;msgID&gt;NJ 5944539&lt;/msgID&gt;&lt;publicuser&gt;publicaccountetc001&lt;/publicuser&gt;&lt;content&gt;【审批短信】李华预定5月30日11:35 HU7872深圳-西安的单程机票7.5折票1,390元，当天07:00有7折经济舱，未选择理由:起飞或到达时间不合适，乘机人:李华，请您审批！(回复&quot;Y&quot;表示同意；&quot;N,您的审批意见&quot;表示不同意)详情请下载i信安卓版http://app.example/android iOS版http://app.example/ios【e路通】&lt;/content&gt;&lt;/body&gt;"
				.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
		PublicB2C pb2c = new PublicB2C(BaseUtil.parseXmlToMap(sb));
		String username = db.getPublicUserName(pb2c.getPublicuser());
		boolean isRead = curChatJid.equals(pb2c.getPublicuser());
		com.talletia.bms.model.Message chatMessage = null;
		String toast = null;
		if (pb2c.getType() == 0) {
			chatMessage = new com.talletia.bms.model.Message(pb2c.getPublicuser(), pb2c.getContent(), 3, isRead, 0, 9);
			chatMessage.getData().setDetail(pb2c.toString());
			chatMessage.setSession_name(username);
			db.insertMessage(chatMessage);
			toast = mContext.getString(R.string.str_b2c_msg_nformat);
		} else {
			chatMessage = new com.talletia.bms.model.Message(pb2c.getPublicuser(), pb2c.toString(), 3, isRead, 0, 5);
			chatMessage.setSession_name(username);
			db.insertMessage(chatMessage);
			toast = mContext.getString(R.string.str_b2c_msg_format,
					db.countUnmarkedPublicMsgs(pb2c.getPublicuser()));
		}
		if (!isRead) {
			Intent resultIntent = new Intent(mContext, PUserChatingActivity.class);
			resultIntent.putExtra("jid", chatMessage.getSession_id());
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			BaseUtil.showChatNotification(mContext, mContext.getString(R.string.str_b2c), toast, curChatJid,
					resultIntent, false);
		}
		Intent intent = new Intent(ActionConstants.BroadcastActions.PUBLIC_MESSAGE);
		intent.putExtra("message", chatMessage);
		intent.putExtra("jid", chatMessage.getSession_id());
		mContext.sendBroadcast(intent);
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));

	}

	/**
	 * Keeps the followed public accounts in step with server notices: add and modify fetch the
	 * account by its "ref" code and download its logo before writing it, and delete removes it by
	 * code.
	 */
	void processNotify(Message message) {
		DefaultPacketExtension ext2 = (DefaultPacketExtension) message.getExtension(IMAS_NAMESPACE);
		if (ext2 != null && "notify".equals(ext2.getType()) && "public_account".equals(ext2.getPackagename())) {
			if ("add".equals(ext2.getValue("action"))) {
				String code = ext2.getValue("ref");
				// 添加公共帐号代码
				PublicUser publicUser = MOAServiceImpl.getInstance().getMyPublicAccount(code);
				MOAServiceImpl.getInstance().downProcess(publicUser.getCode(), publicUser.getLogo());
				db.insertPublicUser(publicUser);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			} else if ("modify".equals(ext2.getValue("action"))) {
				String code = ext2.getValue("ref");
				// 修改公共帐号的某些属性
				PublicUser publicUser = MOAServiceImpl.getInstance().getMyPublicAccount(code);
				MOAServiceImpl.getInstance().downProcess(publicUser.getCode(), publicUser.getLogo());
				db.updatePublicUser(publicUser);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			} else if ("delete".equals(ext2.getValue("action"))) {
				String code = ext2.getValue("ref");
				// 删除我关注公共帐号 和对应的消息和关系
				db.deletePublicUser(code);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
		}
	}

	/**
	 * business_msg messages with status "appending" are new and stored unmarked; any other status
	 * marks the stored item and records agreement when the status is "approved". New items are
	 * inserted and notified with a count of unmarked messages. Status changes update the stored
	 * row by public user and order number.
	 */
	void processIMAS(Message message) {
		DefaultPacketExtension ext2 = (DefaultPacketExtension) message.getExtension(IMAS_NAMESPACE);
		DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
		if (ext2 != null) {
			if ("business_msg".equals(ext2.getType())) {// 商旅
				String msgId = ext2.getValue("msgID");
				String status = ext2.getValue("status");
				String time = ext2.getValue("last-modified");
				String code = ext2.getValue("publicuser");
				String createTime = ext2.getValue("time");
				String subject = ext2.getValue("subject");
				String content = ext2.getValue("body");
				String orderId = ext2.getValue("orderNum");
				Long longTime = (BaseUtil.parseDateTime(time));
				PublicB2C pmb = new PublicB2C();
				pmb.setMSgID(msgId);
				pmb.setCreateTime(createTime);
				pmb.setaDate(longTime);
				pmb.setContent(content);
				pmb.setOrderNum(orderId);
				if ("appending".equals(status)) {// 新消息
					pmb.setMark(false);
				} else {
					pmb.setMark(true);
					pmb.setArgee(status.equals("approved"));
				}
				pmb.setSubject(subject);
				pmb.setPublicuser(code);

				boolean isRead = curChatJid.equals(pmb.getPublicuser());
				com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(pmb.getPublicuser(),
						pmb.toString(), 3, isRead, 0, 5);

				String username = db.getPublicUserName(pmb.getPublicuser());
				if ("appending".equals(status)) {
					chatMessage.setSession_name(username);
					db.insertMessage(chatMessage);
					String resultText = mContext.getString(R.string.str_b2c_msg_format,
							db.countUnmarkedPublicMsgs(pmb.getPublicuser()));

					if (!isRead) {
						Intent resultIntent = new Intent(mContext, PUserChatingActivity.class);
						resultIntent.putExtra("jid", chatMessage.getSession_id());
						resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						BaseUtil.showChatNotification(mContext, mContext.getString(R.string.str_b2c), resultText,
								chatMessage.getSession_id(), resultIntent, (delay == null ? false : true));
					}
					Intent intent = new Intent(ActionConstants.BroadcastActions.PUBLIC_MESSAGE);
					intent.putExtra("message", chatMessage);
					intent.putExtra("jid", chatMessage.getSession_id());
					mContext.sendBroadcast(intent);
				} else {
					db.updatePublicMessageStatus(code, orderId, status, time);
					Intent intent = new Intent(ActionConstants.BroadcastActions.PUBLIC_MESSAGE_STATUS);
					intent.putExtra("jid", code);
					mContext.sendBroadcast(intent);
				}
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			} else if (ext2.getValue("msg") != null) {// b2c
				String mestr = new String(ext2.getValue("msg"));
				mestr.replaceAll("&amp;", "&");
				PublicB2C pb2c = new PublicB2C(BaseUtil.parseXmlToMap(mestr));
				String username = db.getPublicUserName(pb2c.getPublicuser());
				boolean isRead = curChatJid.equals(pb2c.getPublicuser());
				com.talletia.bms.model.Message chatMessage = null;
				String toast = null;
				if (pb2c.getType() == 0) {
					chatMessage = new com.talletia.bms.model.Message(pb2c.getPublicuser(), pb2c.getContent(), 3, isRead,
							0, 9);
					chatMessage.getData().setDetail(pb2c.toString());
					chatMessage.setSession_name(username);
					db.insertMessage(chatMessage);
					toast = mContext.getString(R.string.str_b2c_msg_nformat);
				} else {
					chatMessage = new com.talletia.bms.model.Message(pb2c.getPublicuser(), pb2c.toString(), 3, isRead,
							0, 5);
					chatMessage.setSession_name(username);
					db.insertMessage(chatMessage);
					toast = mContext.getString(R.string.str_b2c_msg_format,
							db.countUnmarkedPublicMsgs(pb2c.getPublicuser()));
				}
				if (!isRead) {
					Intent resultIntent = new Intent(mContext, PUserChatingActivity.class);
					resultIntent.putExtra("jid", chatMessage.getSession_id());
					resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					BaseUtil.showChatNotification(mContext, mContext.getString(R.string.str_b2c), toast,
							chatMessage.getSession_id(), resultIntent, (delay == null ? false : true));
				}
				Intent intent = new Intent(ActionConstants.BroadcastActions.PUBLIC_MESSAGE);
				intent.putExtra("message", chatMessage);
				intent.putExtra("jid", chatMessage.getSession_id());
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
		}
	}

	/**
	 * Skipped when the local part of the updater's jid is a prefix of the user's jid, so the
	 * user's own renames raise no notice; for example updatebyJid "alice@d" and mJID "alice@d/moa"
	 * give a match. The new name is always written, but a system message is added only for active
	 * groups.
	 */
	private void updateGroupName(String roomId, newtitle_ updatename, long date) {
		if (!mJID.startsWith(StringUtils.parseName(updatename.updatebyJid))) {
			String groupName = updatename.groupname;
			String updatebyName = updatename.updatebyName;
			String toast = mContext.getString(R.string.str_group_chat_modify_name, updatebyName, groupName);
			// 更行群资料群名称
			db.setGroupName(roomId, groupName);
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE).putExtra("jid", roomId));
			if (db.hasActiveGroupMatching(roomId)) {
				com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId, toast, 2, date, true,
						0, 6);
				db.insertMessage(chatMessage);
				Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
				intent.putExtra("jid", roomId);
				intent.putExtra("message", chatMessage);
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
		}
	}

	/**
	 * Skipped when the user is the inviter. The first invitee is added to the members, and when
	 * that invitee is the user, the room's "out" marker set by quitRoom or kickMember is removed
	 * from preferences.
	 */
	private void addMember(String roomId, invite_ add, long date) {
		String userName = StringUtils.parseName(mJID);
		if (!userName.equals(StringUtils.parseName(add.invitebyJid))) {
			try {
				db.refreshMembers(roomId, add.invitee.get(0).invitedJid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			String memName = add.invitee.get(0).invitedJid;
			if (memName.contains("@")) {
				String[] jids = memName.split("@");
				if (UserInfo.getInstance().getUserId().equals(jids[0])) {
					MOAApp.getMOAContext().getShared().edit().remove(roomId).commit();
				}
			}
			String addName = add.invitebyName;
			if (addName == null) {
				addName = db.getMemberName(roomId, add.invitebyJid);
			}
			// For a group not yet active, the method goes on only if the user is among the
			// invitees. It broadcasts GROUP_MEMBER_ADDED and stores a join notice only when the
			// session already has messages.
			if (!db.hasActiveGroupMatching(roomId)) {
				if (!add.contains(mJID)) {
					return;
				}
				Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MEMBER_ADDED);
				intent.putExtra("jid", roomId);
				if (!db.isSessionEmpty(roomId)) {
					com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId,
                            mContext.getString(R.string.str_me_add_to_group_chat, addName),
							2, date, true, 1, 6);
					db.insertMessage(chatMessage);
				}
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
			// For a known group whose URI is not the user's jid, the notice says either that the
			// user joined or lists all invitees, joined by invitedToString.
			GroupBean group = db.getGroup(roomId);
			if (group != null && !group.getGroupUri().equals(mJID)) {
				String toast = null;
				if (add.contains(mJID)) {
					toast = mContext.getString(R.string.str_me_add_to_group_chat, addName);
				} else {
					toast = mContext.getString(R.string.str_add_to_group_chat, addName, add.invitedToString());
				}
				com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId, toast, 2, date, true,
						1, 6);
				db.insertMessage(chatMessage);
				Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
				intent.putExtra("jid", roomId);
				intent.putExtra("message", chatMessage);
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.GROUP_MEMBER_ADDED).putExtra("jid",
						roomId));
			}
		}

	}

	/**
	 * The member is removed before anything else. For active groups a notice is stored, and when
	 * the person leaving is the user, the room is marked "out" in preferences.
	 */
	void quitRoom(String roomId, quitroom_ quitroom, long date) {
		// 先删除群成员
		String quitJid = quitroom.quitJid;
		db.deleteGroupMember(roomId, quitJid);
		if (db.hasActiveGroupMatching(roomId)) {
			String toast = mContext.getString(R.string.str_leave_group_chat, quitroom.quitName);
			com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId, toast, 2, date, true, 1,
					6);
			db.insertMessage(chatMessage);
			if (UserInfo.getInstance().getUserId().equals(quitJid)) {
				MOAApp.getMOAContext().getShared().edit().putString(roomId, "out").commit();
			}
			Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
			intent.putExtra("jid", roomId);
			intent.putExtra("message", chatMessage);
			mContext.sendBroadcast(intent);
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
		}
	}

	/**
	 * Ignored when the user did the kick. Otherwise the kicked member is removed, and in active
	 * groups the user's own removal sends GROUP_KICKED and marks the room "out", while anyone
	 * else's removal stores a notice naming both people.
	 */
	private void kickMember(String roomId, kick_ kick, long date) {
		// 先删除群成员
		String userName = StringUtils.parseName(mJID);
		if (!userName.startsWith(StringUtils.parseName(kick.kickedbyJid))) {
			db.deleteGroupMember(roomId, kick.kickedJid);
			if (db.hasActiveGroupMatching(roomId)) {
				String toast = null;
				if (userName.startsWith(StringUtils.parseName(kick.kickedJid))) {
					toast = mContext.getString(R.string.str_group_chat_leave);
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.GROUP_KICKED).putExtra("jid",
							roomId));
				} else {
					toast = mContext.getString(R.string.str_remove_from_group_chat_by_other,
							kick.kickedbyName, kick.kickedName);
				}
				String memName = kick.kickedJid;
				if (memName.contains("@")) {
					String[] jids = memName.split("@");
					if (UserInfo.getInstance().getUserId().equals(jids[0])) {
						MOAApp.getMOAContext().getShared().edit().putString(roomId, "out").commit();
					}
				}
				com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId, toast, 2, date, true,
						1, 6);
				db.insertMessage(chatMessage);
				Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
				intent.putExtra("jid", roomId);
				intent.putExtra("message", chatMessage);
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
		}
	}

	/**
	 * Ignored for the user's own change. Null names become "", a blank nickname gives the
	 * "cleared" notice, and the nickname is stored even when the group is not active.
	 */
	private void updateGroupMyNickName(String roomId, String userName, String userJid, String nickname, long date) {
		String myName = StringUtils.parseName(mJID);
		if (!myName.startsWith(StringUtils.parseName(userJid))) {// 自己修改的不进行提示
			if (userName == null) {
				userName = "";
			}
			if (nickname == null) {
				nickname = "";
			}
			String toast = null;
			if (BaseUtil.isBlankStr(nickname)) {
				toast = mContext.getString(R.string.str_group_clean_mynickname, userName);
			} else {
				toast = mContext.getString(R.string.str_group_modify_mynickname, userName, nickname);
			}
			// 更行群资料 群成员的昵称
			db.setMemberNickname(roomId, userJid, nickname);
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE).putExtra("jid", roomId));
			if (db.hasActiveGroupMatching(roomId)) {
				com.talletia.bms.model.Message chatMessage = new com.talletia.bms.model.Message(roomId, toast, 2, date, true,
						0, 6);
				db.insertMessage(chatMessage);
				Intent intent = new Intent(ActionConstants.BroadcastActions.GROUP_MESSAGE);
				intent.putExtra("jid", roomId);
				intent.putExtra("message", chatMessage);
				mContext.sendBroadcast(intent);
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.SESSION_CHANGED));
			}
		}
	}

	/**
	 * Tells receivers the session is back, with connect_result 0 and type 0.
	 */
	@Override
	public void reconnectionSuccessful() {
		Log.i("MOAService", "login handle-----XMPP reconnectionSuccessful 连接成功...");
		Intent intent = new Intent();
		intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
		intent.putExtra("from", "MOAConnection-->reconnectionSuccessful");
		intent.putExtra("connect_result", 0);
		intent.putExtra("type", 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void reconnectionFailed(Exception e) {
		Log.i("MOAService", "login handle-----XMPP reconnectionFailed 连接失败...");
	}

	@Override
	public void reconnectingIn(int seconds) {
		Log.i("MOAService", "login handle-----XMPP reconnectingIn 重新连接..." + seconds + "秒");
	}

	/**
	 * A stream conflict gives type -1 when its text is "User removed" and type 1 otherwise; any
	 * other error gives type 0, and connect_result is 1 in every case. A conflict that is not an
	 * XMPPException sends nothing.
	 */
	@Override
	public void connectionClosedOnError(Exception e) {
		Log.i("MOAService", "login handle-----XMPP connectionClosedOnError 连接关闭，或错误...");
		String errorType = e.toString();
		System.out.println("connectionClosedOnError error= " + errorType);
		if (errorType != null && errorType.contains("stream:error (conflict")) {
			if (e instanceof XMPPException) {
				XMPPException xe = (XMPPException) e;
				String errorText = xe.getStreamError().getText();
				Intent intent;
				if ("User removed".equals(errorText)) {
					intent = new Intent();
					intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
					intent.putExtra("from", "MOAConnection-->connectionClosedOnError");
					intent.putExtra("connect_result", 1);
					intent.putExtra("type", -1);
					mContext.sendBroadcast(intent);
				} else {
					intent = new Intent();
					intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
					intent.putExtra("from", "MOAConnection-->connectionClosedOnError");
					intent.putExtra("connect_result", 1);
					intent.putExtra("type", 1);
					mContext.sendBroadcast(intent);
				}
			}
		} else {
			final Intent intent = new Intent();
			intent.setAction(ActionConstants.BroadcastActions.CONNECT_STATUS);
			intent.putExtra("from", "MOAConnection-->connectionClosedOnError");
			intent.putExtra("connect_result", 1);
			intent.putExtra("type", 0);
			mContext.sendBroadcast(intent);
		}

	}

	@Override
	public void connectionClosed() {
		Log.d(TAG, "connectionClosed");
		Log.i("MOAService", "login handle-----XMPP connectionClosed 连接关闭...");
	}

	/**
	 * Broadcast on every isLogin call where a connection exists, with a plain action string, not a
	 * constant from ActionConstants.
	 */
	private void sendCancelWakelockBroadcast() {
		mContext.sendBroadcast(new Intent("cancel wakelock action"));
	}

	/**
	 * 添加屏蔽列表
	 * 
	 * @param listName
	 * @param jid
	 */
	public boolean AddUserToBlockedList(String listName, String jid) {
		try {
			if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated())
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.BLOCK_FAILED));
			else {
				privacyManager = PrivacyListManager.getInstanceFor(mXMPPConnection);
				if (isPrivacyListExisting(DEFAULT_PRIVACYLIST, privacyManager)) {
					List<PrivacyItem> items;
					items = privacyManager.getPrivacyList(listName).getItems();
					for (PrivacyItem privacyItem : items) {
						if (privacyItem.getType() == PrivacyItem.Type.jid
								&& privacyItem.getValue().equals(jid)) {
							if (!privacyItem.isAllow()) {
								mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.ALREADY_BLOCKED));
								return false;
							}
						}
					}
					PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid.toString(), false, items.size());
					item.setValue(jid);
					item.setFilterMessage(true);
					items.add(item);
					privacyManager.updatePrivacyList(listName, items);
					privacyManager.setActiveListName(listName);
					BaseUtil.addBlocked(jid);
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.BLOCK_SUCCESS));
					return true;
				} else {
					List<PrivacyItem> items = new ArrayList<PrivacyItem>();
					PrivacyItem item = new PrivacyItem(PrivacyItem.Type.jid.toString(), false, items.size());
					item.setValue(jid);
					item.setFilterMessage(true);
					items.add(item);
					privacyManager.createPrivacyList(listName, items);
					privacyManager.setActiveListName(listName);
					BaseUtil.addBlocked(jid);
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.BLOCK_SUCCESS));
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.BLOCK_FAILED));
		}
		return false;
	}

	/**
	 * 解除屏蔽状态
	 */
	public boolean removeUserFromBlockList(String listName, String jid) {
		try {
			if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated()) {
				mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_FAILED));
				return false;
			} else {
				privacyManager = PrivacyListManager.getInstanceFor(mXMPPConnection);
				privacyManager.addListener(this);
				if (isPrivacyListExisting(listName, privacyManager)) {

					List<PrivacyItem> items;
					items = privacyManager.getPrivacyList(listName).getItems();
					if (items.size() > 1) {
						for (Iterator<PrivacyItem> it = items.iterator(); it.hasNext();) {
							PrivacyItem item = it.next();
							if (item.getType() == PrivacyItem.Type.jid && item.getValue().equals(jid)) {
								// 找到item，删除，退出循环
								it.remove();
								break;
							}
						}
						// 把新list更新到服务器
						privacyManager.updatePrivacyList(listName, items);
						privacyManager.setActiveListName(listName);

						BaseUtil.removeBlocked(jid);
						if (!ChatDatabaseHelper.getDefaultInstance().hasFriendByUri(jid)) {
							downloadFriend(jid);
						} else {
                            ChatDatabaseHelper.getInstance(MOAApp.getContext()).
                                    updateFriendIdix("T", jid);
						}
						mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_SUCCESS));

						return true;
					} else if (items.size() == 1) {
						items.get(0).setAllow(true);
						items.get(0).setValue(jid);
						privacyManager.updatePrivacyList(listName, items);
						privacyManager.setActiveListName(listName);

						privacyManager.updatePrivacyList(listName, new ArrayList<PrivacyItem>());
						BaseUtil.removeBlocked(jid);
						if (!ChatDatabaseHelper.getDefaultInstance().hasFriendByUri(jid)) {
							downloadFriend(jid);
						} else {
                            ChatDatabaseHelper.getInstance(MOAApp.getContext()).
                                    updateFriendIdix("T", jid);
						}
						mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_SUCCESS));
						return true;
					}

				} else {
					mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_FAILED));
					return false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
			mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_FAILED));
			return false;
		}
		mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.UNBLOCK_FAILED));
		return false;
	}

	/**
	 * Sends {"userJidArr":[userjid]} and tries up to three times until a non-null result arrives.
	 * If all three return null, nothing is saved or broadcast. An exception while building or
	 * parsing marks the friend load complete and broadcasts FRIEND_LIST_LOAD_FAILED.
	 */
	@SuppressLint("NewApi")
	private void downloadFriend(String userjid) {
		if (userjid == null || userjid.isEmpty()) {
			return;
		}
		JSONObject jsonObject = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(userjid);
		try {
			jsonObject.put("userJidArr", jsonArray);
			String resultStr = null;
			for (int i = 0; i < 3; i++) {
				try {
					String token = UserInfo.getInstance().getToken();
					resultStr = MOAServiceImpl.getInstance().getFriDetailInfoNew(token, jsonObject.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (resultStr != null) {
					break;
				}
			}
			if (resultStr != null) {
				FriendDao.saveFriends(JsonContactParser.parseFriends(resultStr));
                mContext.sendBroadcast(new Intent(ActionConstants.BroadcastActions.FRIEND_LIST_LOADED));
			}
		} catch (Exception e) {
			e.printStackTrace();
			MOAApp.getMOAContext().setLoadFriendComplete(true);
			MOAConnection.getInstance().loadCompleted(false, false);
		}
	}

	/**
	 * 用户是否在屏蔽列表
	 * 
	 * @param listName
	 * @param jid
	 * @return
	 */
	public boolean UserIsInBlockList(String listName, String jid) {
		try {
			if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated())
				return false;
			else {
				if (isPrivacyListExisting(listName, privacyManager)) {
					List<PrivacyItem> items = privacyManager.getPrivacyList(listName).getItems();
					for (PrivacyItem privacyItem : items) {
						if (privacyItem.getType() == PrivacyItem.Type.jid
								&& privacyItem.getValue().equals(jid)) {
							return true;
						}
					}
					return false;
				} else {
					return false;
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 返回屏蔽列表
	 * 
	 * @param listName
	 * @return
	 */
	public List<String> getPrivacyList(String listName) {
		List<String> names = new ArrayList<String>();
		try {
			if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated())
				return names;
			else {
				if (isPrivacyListExisting(listName, privacyManager)) {
					List<PrivacyItem> items;
					items = privacyManager.getPrivacyList(listName).getItems();
					for (PrivacyItem privacyItem : items) {
						if (privacyItem.getType().equals(PrivacyItem.Type.jid)) {
							if (!privacyItem.isAllow()) {
								names.add(privacyItem.getValue());
							}
						}
					}
				} else {
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return names;
	}

	/**
	 * 判定列表是否存在
	 * 
	 * @param listName
	 * @param manager
	 * @return
	 */
	public boolean isPrivacyListExisting(String listName, PrivacyListManager manager) {
		try {
			if (mXMPPConnection == null || !mXMPPConnection.isAuthenticated())
				return false;
			else {
				if (privacyManager == null) {
					privacyManager = PrivacyListManager.getInstanceFor(mXMPPConnection);
				}
				PrivacyList[] list = privacyManager.getPrivacyLists();
				for (int i = 0; i < list.length; i++) {
					String name = list[i].toString();
					if (name.equals(listName)) {
						return true;
					}
				}
				return false;
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			Log.e(TAG, e.getMessage());
		}
		return false;
	}

	/**
	 * Sends subscribed when agreed is true and unsubscribed otherwise; deleteContact uses it to
	 * answer before removing the entry.
	 */
	public void sendPresence(String jid, boolean agreed) {
		try {
			if (mXMPPConnection == null)
				return;
			else {
				Presence presence = new Presence(agreed ? Presence.Type.subscribed : Presence.Type.unsubscribed);
				presence.setTo(jid);
				mXMPPConnection.sendPacket(presence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always sends subscribed; processPresence and checkFriendsInTable use it to confirm friends.
	 */
	public void sendPresence(String jid) {
		try {
			if (mXMPPConnection == null)
				return;
			else {
				Presence presence = new Presence(Presence.Type.subscribed);
				presence.setTo(jid);
				mXMPPConnection.sendPacket(presence);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs a synchronous address-book lookup and returns the first entry of the "name" array. A
	 * JSON error gives null, and processMessage then uses its placeholder name.
	 */
	private String getUnKnownFriendName(String usrInfo) {
		String unKnownFriendInfo = MOAServiceImpl.getInstance().getEnterpriseAddressBook("byCommon", usrInfo,
				UserInfo.getInstance().getUserId(), UserInfo.getInstance().getToken(), 1);
		String name = null;
		try {
			JSONObject jsonObject = new JSONObject(unKnownFriendInfo);
			name = jsonObject.getJSONArray("name").getString(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * Runs the same address-book lookup on a new thread with 0 as the last argument and ignores
	 * the result.
	 */
	private void requestFriend(final String accountName) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				MOAServiceImpl.getInstance().getEnterpriseAddressBook("byCommon",
						accountName, UserInfo.getInstance().getUserId(),
						UserInfo.getInstance().getToken(), 0);
			}
		}).start();
	}

	/**
	 * 隐私列表更新后激活该列表
	 */
	@Override
	public void updatedPrivacyList(String arg0) {
		// Relies on privacyManager, which initRosterAndPrivacyListener sets before registering
		// this listener.
		try {
			privacyManager.setActiveListName(arg0);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 创建或更新隐私列表并激活
	 */
	@Override
	public void setPrivacyList(String listName, List<PrivacyItem> listItem) {
		// A new list is also made the default list; an existing one is only updated and activated.
		// Errors are logged.
		try {
			if (privacyManager.getPrivacyList(listName) == null) {
				privacyManager.createPrivacyList(listName, listItem);
				privacyManager.setDefaultListName(listName);
				privacyManager.setActiveListName(listName);
			} else {
				privacyManager.updatePrivacyList(listName, listItem);
				privacyManager.setActiveListName(listName);
			}
		} catch (XMPPException e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Set by changeConnectStatus and reset to 0 by unLogin.
	 */
	private int status = 0;

	public int getStatus() {
		return status;
	}

	/**
	 * Stores the status before broadcasting, so receivers that call getStatus see the new value.
	 */
	final void changeConnectStatus(int status, final String from) {
		this.status = status;
		sendStatusBroadCast(from);
	}

	/**
	 * Simple XML mapping of the id and to attributes of a message root; strict=false lets unknown
	 * content pass.
	 */
	@Root(name = "message", strict = false)
	static class ParseMessage {
		@Attribute
		String id;
		@Attribute
		String to;

		private ParseMessage() {
		}
	}

	/**
	 * Every element is optional, so a missing element leaves its field null; updateGroupName reads
	 * updatebyJid, updatebyName and groupname.
	 */
	@Root(name = "newtitle", strict = false)
	static class newtitle_ {
		@Element(required = false)
		String groupname;
		@Element(required = false)
		String updatebyName;
		@Element(required = false)
		String updatebyPid;
		@Element(required = false)
		String updatebyJid;
		@Element(required = false)
		String timestamp;
	}

	/**
	 * invitee is an inline list, so several invitee elements can sit directly under the invite
	 * root.
	 */
	@Root(name = "invite", strict = false)
	static class invite_ {
		@Element(required = false)
		String groupname;
		@Element(required = false)
		String invitebyName;
		@Element(required = false)
		String invitebypid;
		@Element(required = false)
		String invitebyJid;
		@ElementList(inline = true, required = false)
		List<invitee_> invitee;
		@Element(required = false)
		String timestamp;

		/**
		 * Matches when me starts with the local part of any invitee's jid; for example me
		 * "bob@d/moa" and invitee "bob@d" match. A null me gives false.
		 */
		boolean contains(String me) {
			if (me != null) {
				for (Iterator<invitee_> it = invitee.iterator(); it.hasNext();) {
					invitee_ tes = it.next();
					if (me.startsWith(StringUtils.parseName(tes.invitedJid))) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Joins invitee names with "、"; for example A, B and C give "A、B、C", and an empty list
		 * gives "".
		 */
		String invitedToString() {
			String invitedName = "";
			int len = invitee.size();
			if (len == 0)
				invitedName = "";
			else {
				invitedName = invitee.get(0).invitedName;
				for (int i = 1; i < len; i++) {
					invitedName += "、" + invitee.get(i).invitedName;
				}
			}
			return invitedName;
		}
	}

	@Root(name = "invitee", strict = false)
	static class invitee_ {
		@Element(required = false)
		String invitedName;
		@Element(required = false)
		String invitedPid;
		@Element(required = false)
		String invitedJid;
	}

	/**
	 * Read by kickMember, which compares kickedbyJid and kickedJid with the user's jid and uses
	 * both names in the notice.
	 */
	@Root(name = "kick", strict = false)
	static class kick_ {
		@Element(required = false)
		String kickedName;
		@Element(required = false)
		String kickedPid;
		@Element(required = false)
		String kickedJid;
		@Element(required = false)
		String kickedbyName;
		@Element(required = false)
		String kickedbyPid;
		@Element(required = false)
		String kickedbyJid;
	}

	/**
	 * Read by quitRoom, which removes quitJid from the members and shows quitName.
	 */
	@Root(name = "quitroom", strict = false)
	static class quitroom_ {
		@Element(required = false)
		String quitName;
		@Element(required = false)
		String quitPid;
		@Element(required = false)
		String quitJid;
	}

	/**
	 * log_control用于处理与问题定界相关的消息: 如log控制，日志分析等
	 * 
	 * @param message
	 */
	void processLogControl(Message message) {
		// Handles only custom-namespace extensions of type log_control. Delayed ones are marked
		// processed and dropped, so old commands are not applied on reconnect. Commands for other
		// terminals fall through to the other handlers.
		DefaultPacketExtension ext = (DefaultPacketExtension) message.getExtension(IMAS_NAMESPACE);
		DelayInformation delay = (DelayInformation) message.getExtension("x", "jabber:x:delay");
		boolean isOffline = delay != null ? true : false;
		if (ext == null || !"log_control".equals(ext.getType()))
			return;
		if (isOffline) {
			isLogProcessed = true;
			return;
		}
		if ("Android".equals(ext.getValue("terminal"))) {
			String logType = ext.getValue("logType");
			// setlog stores the level and starts or stops logging; turning it off also clears the
			// trace id and level and empties the log directory, ignoring errors. An "on" command
			// whose id equals the stored trace id returns before processAutoReport and before
			// isLogProcessed is set.
			if ("setlog".equals(logType)) {
				editor.putString("log_level", ext.getValue("log_level"));
				boolean loggingOn = "on".equals(ext.getValue("value"));
				if (loggingOn) {
					AppLogger.getInstance(MOAApp.getContext()).startLogging(ext.getValue("log_level"));
				} else {
					editor.putString("log_trace_id", "");
					editor.putString("log_level", "");
					AppLogger.getInstance(MOAApp.getContext()).stopLogThread();
					try {
						FileUtil.clearDirectory(BaseUtil.getLogDirectory());
					} catch (Exception e) {
					}
				}
				if (ext.getValue("id").equals(shared.getString("log_trace_id", "")) && "on".equals(ext.getValue("value")))
					return;
				processAutoReport(ext);
			} else if ("autoreport".equals(logType)) {
				processAutoReport(ext);
			} else if ("manualreport".equals(logType)) {
				// manualreport saves the time window and trace id, commits them, and then starts a
				// manual upload.
				editor.putString("start", ext.getValue("start"));
				editor.putString("end", ext.getValue("end"));
				editor.putString("manual_trace_id", ext.getValue("id"));
				editor.commit();
				BaseUtil.uploadLogManually(MOAApp.getContext());
			}
			isLogProcessed = true;
		}
	}

	/**
	 * Point "NOW" starts LogProcessService immediately with the trace id. Any other point needs
	 * both point and interval: they are saved with the id and committed, and the upload is
	 * cancelled and then scheduled again so that one schedule remains.
	 */
	private void processAutoReport(DefaultPacketExtension ext) {
		String point = ext.getValue("point");
		if ("NOW".equals(point)) {
			Intent logIntent = new Intent(MOAApp.getContext(), LogProcessService.class);
			logIntent.putExtra("type", "now");
			logIntent.putExtra("log_trace_id", ext.getValue("id"));
			MOAApp.getContext().startService(logIntent);
		} else {
			String interval = ext.getValue("interval");
			if (point == null || interval == null)
				return;
			editor.putString("interval", interval);
			editor.putString("point", point);
			editor.putString("log_trace_id", ext.getValue("id"));
			editor.commit();
			BaseUtil.cancelLogUpload(MOAApp.getContext());
			BaseUtil.scheduleLogUpload(MOAApp.getContext());
		}
	}

}
