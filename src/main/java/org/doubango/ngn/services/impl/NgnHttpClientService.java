/*
 * Wraps one Apache HttpClient for plain and encrypted GET and POST calls, a token-based conference
 * web API, and a small state machine that drives one outgoing SIP audio call through the engine's
 * SIP service. Conference methods call getToken(), which logs in again when no token is cached or
 * the cached one is older than 30 minutes, then send GET queries built on confhost and parse the
 * XML reply with Simple XML. makeCall and intstantConf first resolve numbers through getCallTel,
 * which posts an encrypted JSON body to the configured MOA host, then register the soft-phone
 * identity. The receiver field reacts to registration and invite broadcasts by dialing and
 * rebroadcasting progress as CALL_ACTION intents. mState, mCallno and mDelayToReg are shared
 * between calling threads, receiver callbacks and a delay thread, and start() must run first
 * because it creates mClient.
 */
package org.doubango.ngn.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeRegistry;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.auth.params.AuthParams;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.DigestScheme;
import org.apache.http.impl.auth.DigestSchemeFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BufferedHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.CharArrayBuffer;
import com.talletia.moa.encrypt.AESEncrypt;
import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnEventArgs;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.events.NgnRegistrationEventArgs;
import org.doubango.ngn.media.NgnMediaType;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHttpClientService;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.sip.NgnSipStack;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.json.JSONObject;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

public class NgnHttpClientService extends NgnBaseService implements INgnHttpClientService{
	static final String TAG = NgnHttpClientService.class.getCanonicalName();

	/**
	 * Action of every progress broadcast this service sends; each intent carries an
	 * NgnInviteEventArgs under EXTRA_EMBEDDED, with media type Audio.
	 */
	public static final String CALL_ACTION = NgnConfigurationEntry.PRE_ACTION
			+ ".call_action." + TAG;

	/**
	 * Only heard after makeCall adds it to the receiver's filter; on it the receiver sets STOPPED
	 * and, if a call is waiting on mDelayToReg, registers.
	 */
	public static final String STACK_STOP_ACTION = NgnConfigurationEntry.PRE_ACTION
			+ ".sip_stack_stop." + TAG;

	/**
	 * Created in start() and set to null in stop(); each request method executes through it, so
	 * they need start() to have run.
	 */
	private HttpClient mClient;
	/**
	 * Both timeouts are in milliseconds, so connecting and each socket read may wait up to 10
	 * seconds.
	 */
	private static final int sTimeoutConnection = 10000;
	private static final int sTimeoutSocket = 10000;
	/**
	 * Call progress as this service sees it; makeCall reads it to choose between registering
	 * first, dialing on an existing registration, or waiting for the stack to stop.
	 */
	State mState;
	/**
	 * Number dialed once registration succeeds; login() resets it to null, which makes
	 * REGISTRATION_OK only announce INPROGRESS without dialing.
	 */
	String mCallno;
	/**
	 * Identity whose softnum and sippwd register() writes into configuration, so initConf must set
	 * it before register() runs.
	 */
	private SoftPhone softphone;
	/**
	 * Conference server base URL and login, read from configuration with empty defaults; every
	 * conference URL is this host plus a path.
	 */
	private String confhost, confuser, confpwd;
	/**
	 * Value of System.currentTimeMillis() at the last successful login; getToken() compares
	 * against it to expire the cached token.
	 */
	private long getTokenTime;
	private String _token;
	/**
	 * Raised when makeCall finds the stack neither STOPPED nor TERMINATED; whichever of the
	 * STACK_STOP_ACTION branch or the 10 second thread sees it true first clears it and acts, so
	 * only one of register or failure happens. hangup() also clears it.
	 */
	boolean mDelayToReg = false;

	@Override
	public boolean start() {
		Log.d(TAG, "Starting...");
		// A second start() returns false and keeps the existing client and its settings.
		if (mClient == null) {
			mClient = new DefaultHttpClient();
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					sTimeoutConnection);
			HttpConnectionParams
					.setSoTimeout(httpParameters, sTimeoutSocket);
			((DefaultHttpClient) mClient).setParams(httpParameters);
			// The new registry maps only "Digest", to DigestSchemeFactoryZ, and replaces the
			// client's default one, so digest challenges are answered by DigestSchemeZ.
			AuthSchemeRegistry authRegistry = new AuthSchemeRegistry();
			authRegistry.register("Digest", new DigestSchemeFactoryZ());
			((DefaultHttpClient) mClient).setAuthSchemes(authRegistry);
			// A fresh client begins at STOPPED, so the first makeCall takes the register-then-dial
			// path.
			mState = State.STOPPED;
			return true;
		} else {
			Log.e(TAG, "Already started");
			return false;
		}
	}

	@Override
	public boolean stop() {
		if (mClient != null) {
			// Shutting down the connection manager releases the connections of the discarded
			// client.
			mClient.getConnectionManager().shutdown();
		}
		mClient = null;
		// Android throws IllegalArgumentException when the receiver is not registered, so the call
		// is wrapped and the exception ignored.
		try {
			NgnApplication.getContext().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		return true;
	}
	
	enum State {NONE, START, REGISTING, RINGING, CALLING, TERMINATED, STOPPED, RETRY, CONNECTED};
	
	/**
	 * Loads conference host, user and password from configuration, each defaulting to an empty
	 * string, and keeps the soft-phone used later by register().
	 */
	private void initConf(SoftPhone softphone) {
		INgnConfigurationService mConfigurationService = NgnEngine.getInstance().getConfigurationService();
		confhost = mConfigurationService.getString(NgnConfigurationEntry.NETWORK_CONF_HOST, "");
		confuser = mConfigurationService.getString(NgnConfigurationEntry.NETWORK_CONF_USER, "");
		confpwd = mConfigurationService.getString(NgnConfigurationEntry.NETWORK_CONF_PWD, "");
		this.softphone = softphone;
	}

	/**
	 * synchronized serializes GETs on this instance; returns the body text, or null when execution
	 * or reading fails.
	 */
	@Override
	public synchronized String get(String uri) {
		try {
			HttpGet get = new HttpGet(uri);
			HttpResponse response = mClient.execute(get);
			if (response != null) {
				String content = getResponseAsString(response);
				return content;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets credentials for the host on any port (-1 in AuthScope), so a digest challenge from it
	 * is answered by DigestSchemeZ. Returns the token when result is "0", an empty string for any
	 * other result, and null on an exception.
	 */
	@Override
	public String getToken(String host, String port, String username, String pwd) {
		((DefaultHttpClient) mClient).getCredentialsProvider().setCredentials(
				new AuthScope(host, -1),
				new UsernamePasswordCredentials(username, pwd));

		try {
			HttpGet get = new HttpGet("http://" + host + ":" + port
					+ "/services/remote-auth/sctelicp/index");
			get.addHeader("User-Agent", "XDM-client/OMA1.0");
			get.addHeader("X-3GPP-Intended-Identity", username);
			get.addHeader("Accept-Encoding", "bzip");
			get.addHeader("Connection", "close");
			HttpResponse response = mClient.execute(get);
			if (response != null) {
				String content = getResponseAsString(response);
				// Simple XML parses the body into AuthToken; a missing result element throws and
				// the method returns null.
				AuthToken authToken = new Persister().read(AuthToken.class,
						content);
				return "0".equals(authToken.result) ? authToken.token : "";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Maps a root element named authorization-info; strict = false lets unknown elements pass, and
	 * token may be absent.
	 */
	@Root(name="authorization-info", strict = false)
	public static class AuthToken{
		@Element
		String result;
		@Element(required=false)
		String token;
	}
	
	/**
	 * Checks the challenge has realm and nonce, stores the request method and URI as scheme
	 * parameters, fills in a charset, then builds the header from those parameters.
	 */
	class DigestSchemeZ extends DigestScheme {

		@Override
		public Header authenticate(Credentials credentials, HttpRequest request)
				throws AuthenticationException {
			if (credentials == null) {
				throw new IllegalArgumentException("Credentials may not be null");
			}
			if (request == null) {
				throw new IllegalArgumentException(
						"HTTP request may not be null");
			}
			String realm = this.getParameter("realm");
			if (realm == null) {
				throw new AuthenticationException(
						"missing realm in challenge");
			}
			String nonce = this.getParameter("nonce");
			if (nonce == null) {
				throw new AuthenticationException(
						"missing nonce in challenge");
			}

			// Stored in the parameter map so createDigestHeader reads method and URI the same way
			// it reads the challenge values.
			this.getParameters().put("methodname",
					request.getRequestLine().getMethod());
			this.getParameters().put("uri",
					request.getRequestLine().getUri());

			// When the challenge names no charset, the one from the request parameters is used and
			// saved for later use by this scheme.
			String charset = this.getParameter("charset");
			if (charset == null) {
				charset = AuthParams
						.getCredentialCharset(request.getParams());
				this.getParameters().put("charset", charset);
			}

			return createDigestHeader(credentials, request);


		}

		private Header createDigestHeader(
				final Credentials credentials,
				final HttpRequest request) {

			String uri = this.getParameter("uri");
			String realm = this.getParameter("realm");
			String nonce = this.getParameter("nonce");
			String method = this.getParameter("methodname");
			String username = credentials.getUserPrincipal().getName();
			String password = credentials.getPassword();

			// qop tokens are split on commas, trimmed and lowercased; auth-int is chosen only for
			// requests carrying an entity, else auth, else qop stays null. Example: challenge qop
			// "Auth, auth-int" on a GET gives the set {auth, auth-int}, and a GET carries no
			// entity, so qop is "auth".
			Set<String> qopset = new HashSet<String>(8);
			String qop = null;
			String param_qop = this.getParameter("qop");
			if (param_qop != null) {
				StringTokenizer tok = new StringTokenizer(param_qop, ",");
				while (tok.hasMoreTokens()) {
					qopset.add(tok.nextToken().trim().toLowerCase(Locale.US));
				}
				if (request instanceof HttpEntityEnclosingRequest && qopset.contains("auth-int")) { //$NON-NLS-1$
					qop = "auth-int"; //$NON-NLS-1$
				} else if (qopset.contains("auth")) { //$NON-NLS-1$
					qop = "auth"; //$NON-NLS-1$
				}
			} 

			// BufferedHeader parses the header name from the text before the first colon, so the
			// buffer holds the full "Authorization: value" line; the 128 chars are only the
			// initial capacity.
			CharArrayBuffer buffer = new CharArrayBuffer(128);
			buffer.append("Authorization: " + NgnEngine.getInstance()
					.getAuthZ().CreateSCSQAuth(username, realm, password,
							nonce, method, uri, qop, null));
			return new BufferedHeader(buffer);
		}
	}
	
	class DigestSchemeFactoryZ extends DigestSchemeFactory {
		/**
		 * Ignores params and returns a fresh DigestSchemeZ for each challenge.
		 */
		public AuthScheme newInstance(final HttpParams params) {
			return new DigestSchemeZ();
		}
	}

	final boolean register() {
		Log.d(TAG, "register");
		// Set before registering so an UNREGISTRATION_OK arriving in this state is reported as a
		// failed call.
		mState = State.REGISTING;
		String realm = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_REALM, "");
		NgnEngine
				.getInstance()
				.getConfigurationService()
				.putString(NgnConfigurationEntry.IDENTITY_DISPLAY_NAME, softphone.softnum);
		NgnEngine
		.getInstance()
		.getConfigurationService()
		.putString(NgnConfigurationEntry.IDENTITY_IMPU, String.format("sip:%s@%s", softphone.softnum, realm));
		NgnEngine
				.getInstance()
				.getConfigurationService()
				.putString(
						NgnConfigurationEntry.IDENTITY_IMPI,
						String.format("%s@%s", softphone.softnum,
								realm));
		NgnEngine
				.getInstance()
				.getConfigurationService()
				.putString(NgnConfigurationEntry.IDENTITY_PASSWORD, softphone.sippwd);

		NgnEngine.getInstance().getConfigurationService().commit();

		// The returned value only says whether registration was started.
		return NgnEngine.getInstance().getSipService()
				.register(NgnApplication.getContext());
	}
	
	private String getToken() {
		// 30*60*1000 is 1,800,000 ms, so a token older than 30 minutes triggers a new login; if
		// login fails the previous token, or null, is returned.
		if(_token == null || (System.currentTimeMillis() - getTokenTime) > 30*60*1000) {
			login();
		}
		return _token;
	}
	
	/**
	 * Re-registers the receiver for invite events only, which drops the registration and
	 * stack-stop actions makeCall added. Returns true only when the reply code is "0" and the
	 * token is non-empty.
	 */
	private boolean login() {
		try {
			NgnApplication.getContext().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		try {
			mCallno = null;
			IntentFilter intentFilter = new IntentFilter(NgnInviteEventArgs.ACTION_INVITE_EVENT);
			NgnApplication.getContext().registerReceiver(receiver, intentFilter);
			// get() returns null on failure, and parsing null throws, which lands in the catch and
			// returns false.
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceLogin.do?username=" + confuser + "&password=" + confpwd);
			Result result = new Persister().read(Result.class, content);
			if("0".equals(result.code) && !TextUtils.isEmpty(result.token)) {
				getTokenTime = System.currentTimeMillis();
				_token = result.token;
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ConfInfo confDetail(String confid) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=confDetail&token=" + getToken() + "&confid=" +confid + "&type=confstart");
			ConfInfo confInfo = new Persister().read(ConfInfo.class, content);
			if("1".equals(confInfo.getCode())) {
				return confInfo;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public ConfMemberInfo addmember(String confid, ConfMember confMember) {
		// The number is resolved through the MOA service first; an empty result skips the request
		// and returns null.
		String callno = getCallTel(confMember.getConfCall());
		if(!TextUtils.isEmpty(callno)){
			try {
				String get = confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=addmember&token=" + getToken() + "&confid=" + confid + "&userid=" + confMember.getConfUserId();
				// Only the user name is URI-encoded; the other values are added to the query as
				// given.
				get += "&username=" + Uri.encode(confMember.getConfUserName());
				get += "&callno=" + callno;
				String content = get(get);
				Result result = new Persister().read(Result.class, content);
				// Success returns the member element of the reply, which may be null since it is
				// optional in Result.
				if("1".equals(result.code)) {
					return result.member;
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public boolean delmember(String confid, String mid) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=delmember&token=" + getToken() + "&confid=" +confid + "&mid=" + mid);
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.code)) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ConfMemberState memberState(String confid) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=memberState&token=" + getToken() + "&confid=" +confid);
			ConfMemberState memberState = new Persister().read(ConfMemberState.class, content);
			if("1".equals(memberState.getCode())) {
				return memberState;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean redial(String confid, String mid) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=redial&token=" + getToken() + "&confid=" +confid + "&mid=" + mid);
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.getCode())) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean modifycalledNo(String confid, String mid, String callno) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=modifycalledNo&token=" + getToken() + "&confid=" +confid + "&mid=" + mid + "&callno=" + callno);
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.getCode())) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean confFinish(String confid) {
		try {
			// Unregisters the SIP identity before asking the server to finish, so state becomes
			// STOPPED whatever the server replies.
			unregist();
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=confFinish&token=" + getToken() + "&confid=" +confid);
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.getCode())) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean confSpeak(String confid, boolean speak) {
		try {
			// true sends speakEnable=4 and false sends 5.
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=confSpeak&token=" + getToken() + "&confid=" +confid + "&speakEnable=" + (speak ? "4" : "5"));
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.getCode())) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean confManage(String confid, String mid, ConfMemberActtype acttype) {
		try {
			String content = get(confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=confManage&token=" + getToken() + "&confid=" +confid + "&mid=" + mid + "&acttype=" + acttype.toString());
			Result result = new Persister().read(Result.class, content);
			if("1".equals(result.getCode())) {
				return true;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	public Conferences query(int pageSize, int currentPages) {
		try {
			// The parsed reply is returned without checking any code; note the parameter
			// currentPages is sent as currentPage.
			String content = get(confhost + "/uc_vcs/vcs/dialed.do?method=query&token=" + getToken() + "&pageSize=" +pageSize + "&currentPage=" + currentPages);
			Conferences result = new Persister().read(Conferences.class, content);
			return result;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public long makeCall(String callno, String softnum, String pwd) {
		SoftPhone phone = new SoftPhone(softnum, pwd, pwd);
		return makeCall(callno, phone);
	}

	/**
	 * Returns 0 once the call is dialed or queued behind registration, and -1 when number lookup
	 * yields nothing; connection results arrive later as CALL_ACTION broadcasts.
	 */
	public long makeCall(String callno, SoftPhone softphone) {
		Log.d(TAG, "makeCall");
		try {
			NgnApplication.getContext().unregisterReceiver(receiver);
		} catch (Exception e) {
		}
		// Listens for invite, registration and stack-stop actions, since this path dials from the
		// receiver after registration.
		IntentFilter intentFilter = new IntentFilter(
				NgnInviteEventArgs.ACTION_INVITE_EVENT);
		intentFilter
				.addAction(NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT);
		intentFilter.addAction(STACK_STOP_ACTION);
		NgnApplication.getContext().registerReceiver(receiver, intentFilter);
		long ret = -1;
		// getCallTel returns an empty string on any failure, which leaves state unchanged and
		// returns -1.
		callno = getCallTel(callno);
		if (!TextUtils.isEmpty(callno)) {
			mCallno = callno;
			if (mCallno != null) {
				initConf(softphone);
				
				// STOPPED means not registered, so register and let REGISTRATION_OK dial mCallno.
				if (mState == State.STOPPED) {
					register();
				} else if (mState == State.TERMINATED) {
					// TERMINATED is set by the receiver after a call ends or a dial fails without
					// unregistering, so the existing registration is reused and dialing happens at
					// once.
					NgnAVSession session = NgnAVSession.createOutgoingSession(
							NgnEngine.getInstance().getSipService()
									.getSipStack(), NgnMediaType.Audio);
					boolean makecall = session
							.makeCall(String.format("sip:%s@%s", mCallno,
									NgnEngine
											.getInstance()
											.getConfigurationService()
											.getString(
													NgnConfigurationEntry.NETWORK_REALM,
													"")));
					if (makecall) {
						NgnInviteEventArgs args = new NgnInviteEventArgs(
								session.getId(),
								NgnInviteEventTypes.INPROGRESS,
								NgnMediaType.Audio, "making call");
						Intent intent = new Intent(CALL_ACTION);
						intent.putExtra(NgnInviteEventArgs.EXTRA_EMBEDDED,
								args);
						NgnApplication.getContext().sendBroadcast(intent);
						mState = State.CALLING;
					} else {
						NgnInviteEventArgs args = new NgnInviteEventArgs(
								session.getId(),
								NgnInviteEventTypes.FAILED, NgnMediaType.Audio,
								"make call failed");
						Intent intent = new Intent(CALL_ACTION);
						intent.putExtra(NgnInviteEventArgs.EXTRA_EMBEDDED,
								args);
						NgnApplication.getContext().sendBroadcast(intent);
						mState = State.STOPPED;
					}
				} else {
					// Any other state means a stack is still active; the call waits for
					// STACK_STOP_ACTION to register, and after 10 seconds without it the thread
					// reports failure with session id 0.
					mState = State.START;
					mDelayToReg = true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// An interrupted sleep is ignored, so the check below can run
								// early.
								Thread.sleep(10000);
							} catch (Exception e) {
							}
							if (mDelayToReg) {
								mDelayToReg = false;
								NgnInviteEventArgs args = new NgnInviteEventArgs(
										0,
										NgnInviteEventTypes.FAILED,
										NgnMediaType.Audio,
										"make call failed");
								Intent intent = new Intent(CALL_ACTION);
								intent.putExtra(
										NgnInviteEventArgs.EXTRA_EMBEDDED, args);
								NgnApplication.getContext().sendBroadcast(
										intent);
								mState = State.STOPPED;
							}
						}
					}).start();
				}
				ret = 0;
			}
		}
		return ret;
	}

	@Override
	public boolean hangup(long session) {
		Log.d("xx", "hangup call");
		if (mState != State.STOPPED) {
			mState = State.TERMINATED;
		}
		mDelayToReg = false;
		NgnAVSession.hangUp();
		unregist();
		return true;
	}

	@Override
	public boolean unregist() {
		// Setting STOPPED first means the following UNREGISTRATION_OK is not reported as a failed
		// call, because that report needs REGISTING.
		mState = State.STOPPED;
		NgnEngine.getInstance().getSipService().unRegister();
		return true;
	}

	@Override
	public String intstantConf(List<ConfMember> confMembers, String softphone, String pwd) {
		SoftPhone softPhone = new SoftPhone(softphone, pwd, pwd);
		return intstantConf(confMembers, softPhone);
	}
	
	/**
	 * Returns the new conference id when the reply code is "1", otherwise an empty string,
	 * including for an empty member list.
	 */
	public String intstantConf(List<ConfMember> confMembers, SoftPhone softPhone ) {
		String confId = "";
		if (!confMembers.isEmpty()) {
			initConf(softPhone);
			// login() resets mCallno to null, so the registration it starts only announces
			// INPROGRESS and dials nothing.
			if(login() && register()) {
				String url = confhost
						+ "/uc_vcs/vcs/meetingInterfaceConf.do?method=intstantConf&token="
						+ getToken();
				// Rewrites each member's confCall in place with the resolved number; the chairman
				// is added afterwards, so its number is not resolved.
				getCallTel(confMembers);
				//保存主持人
				confMembers.add(new ConfMember(ConfRole.CONF_ROLE_CHAIRMAN, confuser, confuser, softphone.softnum, false));
				// Each member adds five query parameters, so the URL grows linearly with the
				// member list; only the name is URI-encoded.
				for (ConfMember confMember : confMembers) {
					url += "&role=" + confMember.getRole();
					url += "&confUserId=" + confMember.getConfUserId();
					url += "&confUserName=" + Uri.encode(confMember.getConfUserName());
					url += "&confCall=" + confMember.getConfCall();
					url += "&autoRecord=" + confMember.getAutoRecord();
				}
				try {
					
					String content = get(url);
					Result result = new Persister().read(Result.class, content);
					if ("1".equals(result.code)) {
						confId = result.confid;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return confId;
	}

	@Override
	public String intstantBackConf(List<ConfMember> confMembers) {
		confhost = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_CONF_HOST, "");
		confuser = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_CONF_USER, "");
		confpwd = NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_CONF_PWD, "");
		if(login()) {
			String url = confhost + "/uc_vcs/vcs/meetingInterfaceConf.do?method=intstantConf&token=" + getToken();
			getCallTel(confMembers);
			for (ConfMember confMember : confMembers) {
				url += "&role=" + confMember.getRole();
				url += "&confUserId=" + confMember.getConfUserId();
				url += "&confUserName=" + Uri.encode(confMember.getConfUserName());
				url += "&confCall=" + confMember.getConfCall();
			}
			try {
				String content = get(url);
				Result result = new Persister().read(Result.class, content);
				if("1".equals(result.code)) {
					return result.confid;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Registered by login() for invite events and by makeCall for invite, registration and
	 * stack-stop events; turns stack events into state changes and CALL_ACTION broadcasts.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (NgnInviteEventArgs.ACTION_INVITE_EVENT.equals(action)) {
				if (intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED) != null) {
					NgnInviteEventArgs args = intent
							.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
					// Only audio or video invites are handled; other media types are ignored.
					if (NgnMediaType.isAudioVideoType(args.getMediaType())) {
						Log.d("phoneCall", "caseM:" + args.getEventType() + " state:" + mState);
						switch (args.getEventType()) {
						case INCOMING:
							// 对方呼叫，直接接电话
							NgnAVSession.getSession(args.getSessionId())
									.acceptCall();
							// Incoming audio or video calls are accepted at once without user
							// action.
							break;
						case INPROGRESS:
							break;
						case INCALL:
							break;
						case OUTGOING:
							break;
						case RINGING:
							// 振铃
							mState = State.RINGING;
							break;
						case CONNECTED:
							mState = State.CONNECTED;
							// The event is rebroadcast on CALL_ACTION with media type Audio
							// whatever the incoming type was.
							NgnInviteEventArgs args1 = new NgnInviteEventArgs(
									args.getSessionId(),
									NgnInviteEventTypes.CONNECTED,
									NgnMediaType.Audio, "CONNECTED call");
							Intent intent1 = new Intent(CALL_ACTION);
							intent1.putExtra(NgnInviteEventArgs.EXTRA_EMBEDDED,
									args1);
							NgnApplication.getContext().sendBroadcast(intent1);
							break;
						case TERMINATED:
							// Termination is reported only after a call had started, rung or
							// connected; repeated or early TERMINATED events change nothing.
							if (mState == State.CONNECTED
									|| mState == State.RINGING
									|| mState == State.CALLING) {
								NgnInviteEventArgs args2 = new NgnInviteEventArgs(
										args.getSessionId(),
										NgnInviteEventTypes.TERMINATED,
										NgnMediaType.Audio, "TERMINATED call");
								Intent intent2 = new Intent(CALL_ACTION);
								intent2.putExtra(
										NgnInviteEventArgs.EXTRA_EMBEDDED,
										args2);
								NgnApplication.getContext().sendBroadcast(
										intent2);
								mState = State.TERMINATED;
							}
							break;
						default:
							break;
						}
					}
				}
			} else if (NgnRegistrationEventArgs.ACTION_REGISTRATION_EVENT
					.equals(action)) {
				if (intent.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED) != null) {
					NgnRegistrationEventArgs args = intent
							.getParcelableExtra(NgnEventArgs.EXTRA_EMBEDDED);
					Log.d(TAG, "caseR:" + args.getEventType() + " state:" + mState);
					switch (args.getEventType()) {
					case REGISTRATION_OK:
						//注册上了，开始拨打电话
						if (NgnEngine.getInstance().getSipService()
								.getSipStack().getState() == NgnSipStack.STACK_STATE.STOPPING) {
							mState = State.STOPPED;
							break;
						}
						NgnAVSession session = NgnAVSession
								.createOutgoingSession(NgnEngine.getInstance()
										.getSipService().getSipStack(),
										NgnMediaType.Audio);
						// mCallno is null after login(), so the conference path only announces
						// INPROGRESS and leaves dialing to the server.
						if (mCallno == null) {
							NgnInviteEventArgs eargs = new NgnInviteEventArgs(
									session.getId(),
									NgnInviteEventTypes.INPROGRESS,
									NgnMediaType.Audio,
									"making call");
							Intent callIntent = new Intent(CALL_ACTION);
							callIntent.putExtra(
									NgnInviteEventArgs.EXTRA_EMBEDDED, eargs);
							NgnApplication.getContext().sendBroadcast(callIntent);
							mState = State.CALLING;
						} else {
							boolean makecall = session
									.makeCall(String.format("sip:%s@%s",
													mCallno, NgnEngine.getInstance().getConfigurationService().getString(NgnConfigurationEntry.NETWORK_REALM, "")));
							if (makecall) {
								NgnInviteEventArgs eargs = new NgnInviteEventArgs(
										session.getId(),
										NgnInviteEventTypes.INPROGRESS,
										NgnMediaType.Audio,
										"making call");
								Intent callIntent = new Intent(CALL_ACTION);
								callIntent.putExtra(
										NgnInviteEventArgs.EXTRA_EMBEDDED,
										eargs);
								NgnApplication.getContext().sendBroadcast(
										callIntent);
								mState = State.CALLING;
							} else {
								NgnInviteEventArgs eargs = new NgnInviteEventArgs(
										session.getId(),
										NgnInviteEventTypes.FAILED,
										NgnMediaType.Audio,
										"make call failed");
								Intent callIntent = new Intent(CALL_ACTION);
								callIntent.putExtra(
										NgnInviteEventArgs.EXTRA_EMBEDDED,
										eargs);
								NgnApplication.getContext().sendBroadcast(
										callIntent);
								// A failed dial leaves the stack registered in TERMINATED, which
								// lets the next makeCall dial immediately.
								mState = State.TERMINATED;
							}
						}
						break;
					case REGISTRATION_NOK:
						break;
					case UNREGISTRATION_OK:
						// Unregistration while registration was pending means the attempt ended,
						// so a failure is broadcast with session id 0.
						if(mState == State.REGISTING) {
							Log.d("xx", "UNREGISTRATION_OK");
							NgnInviteEventArgs eargs = new NgnInviteEventArgs(
									0,
									NgnInviteEventTypes.FAILED,
									NgnMediaType.Audio,
									"make call failed");
							Intent callIntent = new Intent(CALL_ACTION);
							callIntent.putExtra(
									NgnInviteEventArgs.EXTRA_EMBEDDED,
									eargs);
							NgnApplication.getContext().sendBroadcast(
									callIntent);
						}
						mState = State.STOPPED;
						break;
					case UNREGISTRATION_NOK:
						break;
					case UNREGISTRATION_INPROGESS:
						break;
					case REGISTRATION_INPROGESS:
						break;
					default:
						break;
					}
				}
			} else if(STACK_STOP_ACTION.equals(action)){
				// When the stack stops, a call waiting on mDelayToReg registers now, and clearing
				// the flag first keeps the delay thread from also reporting failure.
				Log.d("xx", "STACK_STOP_ACTION");
				mState = State.STOPPED;
				if(mDelayToReg) {
					mDelayToReg = false;
					register();
				}
			}
		}
	};

	@Override
	public String post(String url, String data, String contentType) {
		String content = null;
		try {
			HttpPost httppost = new HttpPost(url);
			StringEntity se = new StringEntity(data, "utf-8");
			if (contentType != null) {
				se.setContentType(contentType);
			}
			httppost.setEntity(se);
			HttpResponse response = mClient.execute(httppost);
			if (response != null) {
				content = getResponseAsString(response);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return content;
	}
	
	/**
	 * Same as post() but the body is passed through AESEncrypt.enCrypt first and the reply is
	 * decrypted; any failure returns null.
	 */
	public String post_encrypt(String url, String data, String contentType) {
        String content = null;
        try {
            HttpPost httppost = new HttpPost(url);
            data = AESEncrypt.enCrypt(data);
            StringEntity se = new StringEntity(data, "utf-8");
            if (contentType != null) {
                se.setContentType(contentType);
            }
            httppost.setEntity(se);
            HttpResponse response = mClient.execute(httppost);
            if (response != null) {
                content = getResponseAsStringDecrypt(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return content;
	}

	@Override
	public InputStream getBinary(String url) {
		try {
			HttpGet get = new HttpGet(url);
			HttpResponse response = mClient.execute(get);
			if (response != null) {
				return response.getEntity().getContent();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the body line by line and adds "\n" after each, so CRLF becomes LF and a trailing
	 * newline is added; the platform default charset is used. Returns null on any failure.
	 */
	public static String getResponseAsString(HttpResponse response) {
		String content = null;
		try {
			InputStream input = response.getEntity().getContent();
			BufferedReader read = new BufferedReader(
					new InputStreamReader(input));
			StringBuilder builder = new StringBuilder();

			String line = null;
			while ((line = read.readLine()) != null) {
				builder.append(line + "\n");
			}
			input.close();
			content = builder.toString();
		} catch (Exception ex) {

		}

		return content;
	}
	
	public static String getResponseAsStringDecrypt(HttpResponse response) {
        String content = null;
        try {
            InputStream input = response.getEntity().getContent();
            BufferedReader read = new BufferedReader(new InputStreamReader(input));
            StringBuilder builder = new StringBuilder();
            String line = null;
            while ((line = read.readLine()) != null) {
                builder.append(line + "\n");
            }
            input.close();
            // The whole text, including the added trailing newline, is handed to
            // AESEncrypt.deCrypt.
            content = AESEncrypt.deCrypt(builder.toString());
        } catch (Exception e) {
        }
        return content;
    }

	@Override
	public boolean sendDTMF(int digit, long sessionId) {
		// Returns false when no session has that id; otherwise the session's own DTMF result.
		return NgnAVSession.getSession(sessionId)==null?false:NgnAVSession.getSession(sessionId).sendDTMF(digit);
	}

    /**
     * Asks the MOA service for the number to dial for a phone number; returns its CallNum, or an
     * empty string on null input, three failed posts or a bad reply.
     */
    public String getCallTel(String phone) {
        try {
            // CallDistance is "1" only for numbers starting with "+" but not "+86". Examples:
            // "+4420..." gives "1", "+86138..." gives "0", and "138..." gives "0".
            String oversea = "0";
            if (phone.startsWith("+")) {
                if (!phone.startsWith("+86")) {
                    oversea = "1";
                }
            }
            INgnConfigurationService mConfigurationService =
                    NgnEngine.getInstance().getConfigurationService();
            String host = 
                    mConfigurationService.getString(NgnConfigurationEntry.NETWORK_MOA_HOST, "")
                    + "getSoftPhoneNumHZ.do?isNeedCrypt=1";
            JSONObject object = new JSONObject();
            object.put("PhoneNum", phone);// 通话的手机号
			object.put("DeviceType", 1);
			object.put("UserId", mConfigurationService.getString(NgnConfigurationEntry.NETWORK_USER_NO, ""));// 得到配置的用户号码
			object.put("CallDistance", oversea);// 判断得到+开头，并且不是+86，就是国外
			String content = null;
            // Up to three attempts, stopping at the first non-null reply; a null after all three
            // makes the JSON parse throw and return an empty string.
            for (int i = 0; i < 3; i++) {
                Log.d("sip", "NgnHttpClientService getCallTel post object=" + object.toString());
				content = post_encrypt(host, object.toString(),
						"application/x-www-form-urlencoded;");
				Log.d("sip", "NgnHttpClientService getCallTel post response=" + content);
                if (content != null) {
                    break;
                }
			}
			JSONObject result = new JSONObject(content);
			return result.getString("CallNum");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

	/**
	 * Sends all member numbers in one request and writes the returned numbers back into each
	 * member's confCall, matched by position.
	 */
	public List<String> getCallTel(List<ConfMember> confMembers) {
		List<String> callnos = new ArrayList<String>();
		try {
			INgnConfigurationService mConfigurationService = NgnEngine
					.getInstance().getConfigurationService();
			String host = mConfigurationService.getString(
					NgnConfigurationEntry.NETWORK_MOA_HOST, "")
					+ "getSoftPhoneNumHZ.do?isNeedCrypt=1";
			JSONObject object = new JSONObject();
			String callno = "";
			StringBuffer oversea = new StringBuffer();
			String each;
			// Builds comma-joined number and flag lists in member order. Example: members "+86138"
			// and "+4420" give PhoneNum "+86138,+4420" and CallDistance "0,1".
			for (int i = 0; i < confMembers.size(); i++) {
				if (confMembers.get(i).getConfCall().startsWith("+")) {
					if (!confMembers.get(i).getConfCall().startsWith("+86")) {
						each = "1";
					} else {
						each = "0";
					}
				} else {
					each = "0";
				}
				if (i == 0) {
					callno += confMembers.get(i).getConfCall();
				} else {
					callno += "," + confMembers.get(i).getConfCall();
				}
				if (i == 0) {
				} else {
					each = "," + each;
				}
				oversea.append(each);
			}
			object.put("PhoneNum", callno);// 通话的手机号
			object.put("DeviceType", 1);
			object.put("UserId", mConfigurationService
					.getString(NgnConfigurationEntry.NETWORK_USER_NO, ""));// 得到配置的用户号码
			object.put("CallDistance", oversea);// 判断得到+开头，并且不是+86，就是国外
			String content = post_encrypt(host, object.toString(),
					"application/x-www-form-urlencoded;");
			JSONObject result = new JSONObject(content);
			String cnos = result.optString("CallNum");
			if (cnos != null) {
				// The i-th number in CallNum is written to the i-th member, so the reply must keep
				// the request's order; this request is not retried.
				String[] strs = cnos.split(",");
				for (int i = 0; i < strs.length; i++) {
					confMembers.get(i).setConfCall(strs[i]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return callnos;
	}

	/**
	 * Maps an element named xml with every field optional; pwd and sippwd are kept apart although
	 * makeCall and intstantConf pass the same value for both.
	 */
	@Root(name = "xml", strict = false)
	public static class SoftPhone {
		@Element(required = false)
		String softnum;
		@Element(required = false)
		String code;
		@Element(required = false)
		String message;
		@Element(required = false)
		String pwd;
		@Element(required = false)
		String sippwd;

		public SoftPhone() {
		}

		public SoftPhone(String softnum, String pwd, String sippwd) {
			this.softnum = softnum;
			this.pwd = pwd;
			this.sippwd = sippwd;
		}

		public String getPwd() {
			return pwd;
		}

		public void setPwd(String pwd) {
			this.pwd = pwd;
		}

		public String getSippwd() {
			return sippwd;
		}

		public void setSippwd(String sippwd) {
			this.sippwd = sippwd;
		}

		public String getSoftnum() {
			return softnum;
		}

		public String getCode() {
			return code;
		}
	}

	/**
	 * Shared reply shape for login and conference actions; code is required, so a reply without it
	 * fails to parse and the caller returns its failure value.
	 */
	@Root(name = "result", strict = false)
	static class Result {
		@Element
		String code;
		@Element(required = false)
		String message;
		@Element(required = false)
		String token;
		@Element(required = false)
		String confid;
		@Element(required = false)
		ConfMemberInfo member;
		
		public String getCode() {
			return code;
		}
	}
}
