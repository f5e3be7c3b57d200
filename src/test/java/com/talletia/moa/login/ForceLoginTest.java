package com.talletia.moa.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.activity.LeadActivity;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.service.MessageService;

import java.util.function.Supplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import moaserver.MoaServers;

/** The same account logging in elsewhere: the app that was logged in is told ("force_login") and sent to the login. */
@RunWith(RobolectricTestRunner.class)
public class ForceLoginTest {

	@Rule
	public final RunningServers running = new RunningServers();
	private XMPPConnection elsewhere;
	private ServiceController<MessageService> service;

	@After
	public void logOut() {
		if (service != null) {
			service.destroy();
		}
		MOAConnection.getInstance().unLogin();
		if (elsewhere != null) {
			elsewhere.disconnect();
		}
	}

	/** Waits for the next screen or service started, as the app starts it. */
	private static Intent next(Supplier<Intent> started) throws Exception {
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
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
		assertEquals(MOAMainActivty.class.getName(), next(() -> shadowOf(login).getNextStartedActivity()).getComponent()
				.getClassName());
		service = Robolectric.buildService(MessageService.class, shadowOf(app).getNextStartedService()).create()
				.startCommand(0, 1);
		for (int i = 0; i < 500 && !MOAConnection.getInstance().isLogin(); i++) {
			Thread.sleep(20);
		}
		assertTrue(MOAConnection.getInstance().isLogin());

		ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", MoaServers.XMPP_PORT, "moa.localhost");
		config.setSASLAuthenticationEnabled(false);
		config.setLoginInfo("zhangwei", "x7Tq2zhw", "moa");
		elsewhere = new XMPPConnection(config);
		elsewhere.connect();

		Intent back = next(() -> shadowOf(app).getNextStartedActivity());
		assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
		Robolectric.buildActivity(LoginActivity.class, back).setup();
		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_textview);
		assertEquals(app.getString(R.string.str_exit_notice_dialog_text), text.getText().toString());
		// and says in words why: the account logged in elsewhere
		assertTrue(text.getText().toString(), text.getText().toString().contains("logged in elsewhere"));
	}
}
