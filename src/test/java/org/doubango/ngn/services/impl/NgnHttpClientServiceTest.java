package org.doubango.ngn.services.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talletia.moa.encrypt.AESEncrypt;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.doubango.ngn.NgnEngine;
import org.doubango.ngn.events.NgnInviteEventArgs;
import org.doubango.ngn.events.NgnInviteEventTypes;
import org.doubango.ngn.services.INgnConfigurationService;
import org.doubango.ngn.services.INgnHttpClientService.ConfMember;
import org.doubango.ngn.services.INgnHttpClientService.ConfRole;
import org.doubango.ngn.sip.NgnAVSession;
import org.doubango.ngn.utils.NgnConfigurationEntry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * A phone call through the SIP engine: the messenger's number service (a local stand-in at the
 * configured host) names the number to call, the engine registers, the call is placed at that
 * number in the configured realm and the app is told the call is in progress.
 */
@RunWith(RobolectricTestRunner.class)
public class NgnHttpClientServiceTest {
	private HttpServer numberService;

	@Before
	public void startNumberService() throws IOException {
		numberService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		numberService.createContext("/IM/getSoftPhoneNumHZ.do", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] reply = AESEncrypt.enCrypt("{\"CallNum\":\"8002\"}").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		numberService.start();
	}

	@After
	public void stopNumberService() {
		numberService.stop(0);
	}

	@Test
	public void callIsPlacedAtTheNumberTheServiceNames() {
		NgnEngine.getInstance().start();
		INgnConfigurationService config = NgnEngine.getInstance().getConfigurationService();
		config.putString(NgnConfigurationEntry.NETWORK_MOA_HOST,
				"http://127.0.0.1:" + numberService.getAddress().getPort() + "/IM/");
		config.putString(NgnConfigurationEntry.NETWORK_REALM, "sip.example.org");
		config.commit();

		assertEquals(0, NgnEngine.getInstance().getHttpClientService().makeCall("13800000000", "7001", "secret"));
		ShadowLooper.idleMainLooper();

		NgnInviteEventArgs inProgress = null;
		Application app = RuntimeEnvironment.getApplication();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (NgnHttpClientService.CALL_ACTION.equals(intent.getAction())) {
				inProgress = intent.getParcelableExtra(NgnInviteEventArgs.EXTRA_EMBEDDED);
			}
		}
		assertEquals(NgnInviteEventTypes.INPROGRESS, inProgress.getEventType());
		assertEquals("sip:8002@sip.example.org", NgnAVSession.getSession(inProgress.getSessionId()).getRemotePartyUri());
	}

	@Test
	public void aCallBackConferenceIsStartedAsTheOtherConferencesAre() {
		final List<String> queries = new ArrayList<String>();
		numberService.createContext("/uc_vcs/vcs/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				queries.add(exchange.getRequestURI().getRawQuery());
				byte[] reply = (exchange.getRequestURI().getPath().endsWith("Login.do")
						? "<result><code>0</code><token>t1</token></result>"
						: "<result><code>1</code><confid>1000</confid></result>").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, reply.length);
				OutputStream out = exchange.getResponseBody();
				out.write(reply);
				out.close();
			}
		});
		NgnEngine.getInstance().start();
		INgnConfigurationService config = NgnEngine.getInstance().getConfigurationService();
		config.putString(NgnConfigurationEntry.NETWORK_MOA_HOST,
				"http://127.0.0.1:" + numberService.getAddress().getPort() + "/IM/");
		config.putString(NgnConfigurationEntry.NETWORK_CONF_HOST, "http://127.0.0.1:" + numberService.getAddress().getPort());
		config.commit();
		List<ConfMember> members = new ArrayList<ConfMember>();
		members.add(new ConfMember(ConfRole.CONF_ROLE_CHAIRMAN, "13800000001", "13800000001", "13800000001", false));

		assertEquals("1000", NgnEngine.getInstance().getHttpClientService().intstantBackConf(members));
		// no name or password of its own: the server gives the conference its own, as to intstantConf's
		assertEquals("method=intstantConf&token=t1&role=0&confUserId=13800000001&confUserName=13800000001&confCall=8002",
				queries.get(queries.size() - 1));
	}
}
