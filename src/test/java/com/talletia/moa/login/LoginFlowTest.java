package com.talletia.moa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.activity.CallingActivity;
import com.talletia.moa.activity.LeadActivity;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.activity.PasswordbackActivity;
import com.talletia.moa.activity.RigesterActivity;
import com.talletia.moa.activity.SysSettingActivity;
import com.talletia.moa.activity.SysSettingNormalActivity;
import com.talletia.moa.activity.UpdatePwdActivity;
import com.talletia.moa.dao.AppInfoDao;
import com.talletia.moa.dao.DepartDao;
import com.talletia.moa.dao.FriendDao;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.adapter.SuggestAdapter.Department;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MessageService;
import com.talletia.moa.util.Preferences;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the launcher against the messenger's servers (stubs/servers/moaserver, started here on
 * ServerConfig's addresses with its data file), and the account screens that change what the login checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();

	@After
	public void logOut() {
		MOAConnection.getInstance().unLogin();
	}

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The launcher's guide, then the login screen it opens. */
	private static LoginActivity openLogin() {
		Application app = RuntimeEnvironment.getApplication();
		LeadActivity lead = start(LeadActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		lead.findViewById(R.id.image_btom).performClick();
		return start(LoginActivity.class, shadowOf(lead).getNextStartedActivity());
	}

	/** Types the id and password and logs in; returns the screen that the login opens, or null once it shows a toast. */
	private static Intent logIn(LoginActivity login, String id, String password) throws Exception {
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.et_input_id)).setText(id);
		((EditText) login.findViewById(R.id.et_input_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		for (int i = 0; i < 500 && next == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = shadowOf(login).getNextStartedActivity();
		}
		return next;
	}

	/** Starts the message service that the login asked for, as the system would, and waits for its XMPP login. */
	private static MOAConnection connectAsTheAppAsked() throws Exception {
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MessageService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		MOAConnection xmpp = MOAConnection.getInstance();
		for (int i = 0; i < 500 && !xmpp.isLogin(); i++) {
			Thread.sleep(20);
		}
		assertTrue(xmpp.isLogin());
		return xmpp;
	}

	/** The screen that the login opened, else the toast it showed. */
	private static String shown(Intent next) {
		return next == null ? ShadowToast.getTextOfLatestToast() : next.getComponent().getClassName();
	}

	@Test
	public void anAccountOfTheDataFileLogsInAndGetsItsCompanysData() throws Exception {
		Intent main = logIn(openLogin(), "zhangwei", "zw123456");

		assertEquals(MOAMainActivty.class.getName(), shown(main));
		MOAConnection xmpp = connectAsTheAppAsked();
		assertEquals("zhangwei@moa.localhost", StringUtils.parseBareAddress(xmpp.mXMPPConnection.getUser()));
		// the friends: the roster of the XMPP server, their details from the IM server
		List<String> friends = Arrays.asList("lina@moa.localhost", "wangfang@moa.localhost");
		for (int i = 0; i < 500 && !FriendDao.getFriendUris().containsAll(friends); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(FriendDao.getFriendUris().toString(), FriendDao.getFriendUris().containsAll(friends));
		List<String> apps = new ArrayList<String>();
		List<String> departments = new ArrayList<String>();
		for (int i = 0; i < 500 && (departments.size() < 3 || apps.size() < 5); i++) {
			Thread.sleep(20);
			apps.clear();
			for (AppInfo app : AppInfoDao.getAppListByUser("zhangwei")) {
				apps.add(app.getAppName());
			}
			departments.clear();
			for (Department d : DepartDao.getDepartList()) {
				departments.add(d.getText());
			}
		}
		assertTrue(apps.toString(), apps.contains("Mail") && apps.contains("Expenses"));
		assertEquals("[R&D, Mobile, Sales]", departments.toString());
	}

	@Test
	public void aWrongPasswordIsRefusedAndCleared() throws Exception {
		LoginActivity login = openLogin();

		assertNull(logIn(login, "zhangwei", "wrong-password"));
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) login.findViewById(R.id.et_input_pwd)).getText().toString());
		assertNull(logIn(login, "nobody", "zw123456"));
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theNextStartLogsInByItselfAndLogoutReturnsToLoginAndClosesTheConnection() throws Exception {
		logIn(openLogin(), "lina", "ln123456");
		connectAsTheAppAsked();

		LoginActivity again = start(LoginActivity.class, new Intent());
		assertEquals(MOAMainActivty.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, running.servers.xmpp.sessions("lina@moa.localhost").size());
		SysSettingActivity settings = start(SysSettingActivity.class, new Intent());
		settings.findViewById(R.id.btn_sys_logout).performClick();

		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		for (int i = 0; i < 250 && !running.servers.xmpp.sessions("lina@moa.localhost").isEmpty(); i++) {
			Thread.sleep(20);
		}
		assertTrue(running.servers.xmpp.sessions("lina@moa.localhost").isEmpty());
		assertNull(shadowOf(start(LoginActivity.class, new Intent())).getNextStartedActivity());
	}

	@Test
	public void aCallFromTheDialerLogsInWithTheKeptPasswordThatWasNotTickedToShow() throws Exception {
		logIn(openLogin(), "lina", "ln123456");

		ShadowToast.reset();
		LoginActivity login = start(LoginActivity.class, new Intent().putExtra("flagCallTel", "13800000002"));
		Intent next = null;
		for (int i = 0; i < 500 && next == null && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = shadowOf(login).getNextStartedActivity();
		}
		assertEquals(CallingActivity.class.getName(), shown(next));
		assertEquals("ln123456", Preferences.getEncryptedString("loginPwd"));
	}

	@Test
	public void aChangedPasswordLogsInAndTheOldOneIsRefused() throws Exception {
		logIn(openLogin(), "wangfang", "wf123456");
		SysSettingNormalActivity settings = start(SysSettingNormalActivity.class, new Intent());
		settings.findViewById(R.id.rl_sys_update_pwd).performClick();
		UpdatePwdActivity update = start(UpdatePwdActivity.class, shadowOf(settings).getNextStartedActivity());
		((EditText) update.findViewById(R.id.et_cur_pwd)).setText("wf123456");
		((EditText) update.findViewById(R.id.et_new_pwd)).setText("wf654321");
		((EditText) update.findViewById(R.id.et_confirm_pwd)).setText("wf654321");
		update.findViewById(R.id.btn_ok).performClick();
		Intent login = null;
		for (int i = 0; i < 200 && login == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			login = shadowOf(update).getNextStartedActivity();
		}
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		assertEquals("密码错误", shown(logIn(start(LoginActivity.class, login), "wangfang", "wf123456")));
		assertEquals(MOAMainActivty.class.getName(), shown(logIn(start(LoginActivity.class, login), "wangfang", "wf654321")));
	}

	/** A call of the page's JavaScript to the screen's iXinClient (the bridge reaches the package's class too). */
	private static String js(Object client, String method, String... args) throws Exception {
		Method m = client.getClass().getMethod(method, args.length == 0 ? new Class<?>[0] : new Class<?>[] { String.class });
		m.setAccessible(true);
		return (String) m.invoke(client, (Object[]) args);
	}

	/** What the page does: a call to the server at iXinClient's URL, coded and decoded by iXinClient. */
	private static JSONObject page(Object client, String action, JSONObject request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(js(client, "getImUrl") + "mobileservice/" + action).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(js(client, "AESEncrypt", request.toString()).getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(js(client, "AESDeCrypt", new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
	}

	/** The check code that the server texted to the mobile number. */
	private String textedCode(String mobile) {
		String[] sms = running.servers.data.sms.get(running.servers.data.sms.size() - 1);
		assertEquals(mobile, sms[0]);
		return sms[1].substring(sms[1].indexOf(" (i信验证码") - 6, sms[1].indexOf(" (i信验证码"));
	}

	@Test
	public void aForgottenPasswordIsSetAgainWithTheTextedCode() throws Exception {
		LoginActivity login = openLogin();
		assertEquals(login.getString(R.string.lock_forgot_password), ((TextView) login.findViewById(R.id.pwd_back)).getText().toString());
		login.findViewById(R.id.pwd_back).performClick();
		PasswordbackActivity back = start(PasswordbackActivity.class, shadowOf(login).getNextStartedActivity());
		Object client = shadowOf((WebView) back.findViewById(R.id.wv_detail)).getJavascriptInterface("iXinClient");

		assertEquals("201", page(client, "getCheckCode.action", new JSONObject().put("mobile", "13900000009")).getString("ResponseCode"));
		assertEquals("200", page(client, "getCheckCode.action", new JSONObject().put("mobile", "13800000002")).getString("ResponseCode"));
		JSONObject reset = new JSONObject().put("mobile", "13800000002").put("password", "lina-new-1");
		assertEquals("202", page(client, "resetPwd.action", reset.put("checkCode", "000000x")).getString("ResponseCode"));
		assertEquals("200", page(client, "resetPwd.action", reset.put("checkCode", textedCode("13800000002"))).getString("ResponseCode"));

		assertEquals(MOAMainActivty.class.getName(), shown(logIn(openLogin(), "lina", "lina-new-1")));
	}

	@Test
	public void aRegisteredAccountLogsIn() throws Exception {
		LoginActivity login = openLogin();
		assertEquals(login.getString(R.string.Sign_Up), ((TextView) login.findViewById(R.id.btn_register)).getText().toString());
		login.findViewById(R.id.btn_register).performClick();
		RigesterActivity register = start(RigesterActivity.class, shadowOf(login).getNextStartedActivity());
		Object client = shadowOf((WebView) register.findViewById(R.id.wv_detail)).getJavascriptInterface("iXinClient");

		JSONObject ask = new JSONObject().put("mobile", "13900000009").put("type", "register");
		assertEquals("200", page(client, "getCheckCode.action", ask).getString("ResponseCode"));
		JSONObject account = new JSONObject().put("mobile", "13900000009").put("password", "new-account").put("name", "Zhao Lei");
		assertEquals("200", page(client, "register.action", account.put("checkCode", textedCode("13900000009"))).getString("ResponseCode"));
		assertEquals("201", page(client, "getCheckCode.action", ask).getString("ResponseCode"));

		assertEquals(MOAMainActivty.class.getName(), shown(logIn(openLogin(), "13900000009", "new-account")));
		assertEquals("Zhao Lei", UserInfo.getInstance().getName());
	}
}
