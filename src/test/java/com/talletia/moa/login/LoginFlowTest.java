package com.talletia.moa.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.talletia.moa.R;
import com.talletia.moa.activity.LeadActivity;
import com.talletia.moa.activity.LoginActivity;
import com.talletia.moa.activity.MOAMainActivty;
import com.talletia.moa.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import moaserver.MoaData;
import moaserver.MoaServers;

/**
 * Logging in from the launcher against the messenger's servers (stubs/servers/moaserver), started here on
 * ServerConfig's addresses with the data file.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

	private MoaServers servers;

	@Before
	public void startServers() throws Exception {
		servers = new MoaServers(MoaData.load(null));
		servers.start();
	}

	@After
	public void stopServers() {
		servers.stop();
	}

	/** The launcher's guide, then the login screen it opens. */
	private static LoginActivity openLogin() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LeadActivity lead = Robolectric.buildActivity(LeadActivity.class, launch).setup().get();
		lead.findViewById(R.id.image_btom).performClick();
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(lead).getNextStartedActivity()).setup().get();
	}

	/** Types the id and password and logs in; returns the screen that the login opened, or null. */
	private static Intent logIn(LoginActivity login, String id, String password) throws Exception {
		((EditText) login.findViewById(R.id.et_input_id)).setText(id);
		((EditText) login.findViewById(R.id.et_input_pwd)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		Intent next = null;
		for (int i = 0; i < 500 && next == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			next = shadowOf(login).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void anAccountOfTheDataFileLogsIn() throws Exception {
		LoginActivity login = openLogin();
		Intent main = logIn(login, "zhangwei", "zw123456");
		assertEquals(MOAMainActivty.class.getName(), main.getComponent().getClassName());
		assertEquals("zhangwei@moa.localhost", UserInfo.getInstance().getJid());
	}
}
