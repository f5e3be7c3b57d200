package com.talletia.moa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.activity.LeadActivity;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MessageService;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import moaserver.MoaData;
import moaserver.MoaServers;

/** The same account logging in elsewhere: the app that was logged in is told ("force_login") and sent to the login. */
@RunWith(RobolectricTestRunner.class)
public class ForceLoginTest {

	private MoaServers servers;
	private XMPPConnection elsewhere;

	@Before
	public void startServers() throws Exception {
		servers = new MoaServers(MoaData.load(null));
		servers.start();
	}

	@After
	public void stopServers() {
		MOAConnection.getInstance().unLogin();
		if (elsewhere != null) {
			elsewhere.disconnect();
		}
		servers.stop();
	}

	private static Intent next(int tries, java.util.function.Supplier<Intent> started) throws Exception {
		Intent next = null;
		for (int i = 0; i < tries && next == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = started.get();
		}
		return next;
	}

	@Test
	public void aLoginElsewhereSendsTheFirstToTheLoginScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class,
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
		lead.findViewById(R.id.image_btom).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(lead).getNextStartedActivity())
				.setup().get();
		((EditText) login.findViewById(R.id.et_input_id)).setText("zhangwei");
		((EditText) login.findViewById(R.id.et_input_pwd)).setText("zw123456");
		login.findViewById(R.id.btn_login).performClick();
		// the login ends (its main screen opens) before the message service's XMPP login, which loads the friends
		assertEquals(MOAMainActivty.class.getName(),
				next(500, () -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
		Intent service = shadowOf(app).getNextStartedService();
		Robolectric.buildService(MessageService.class, service).create().startCommand(0, 1);
		for (int i = 0; i < 500 && !MOAConnection.getInstance().isLogin(); i++) {
			Thread.sleep(20);
		}
		assertTrue(MOAConnection.getInstance().isLogin());
		shadowOf(app).clearNextStartedActivities();

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", MoaServers.XMPP_PORT, "moa.localhost");
		config.setSASLAuthenticationEnabled(false);
		config.setLoginInfo("zhangwei", "x7Tq2zhw", "moa");
		elsewhere = new XMPPConnection(config);
		elsewhere.connect();

		Intent back = next(500, () -> shadowOf(app).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, back).setup();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_textview);
		assertEquals(app.getString(R.string.str_exit_notice_dialog_text), text.getText().toString());
	}
}
