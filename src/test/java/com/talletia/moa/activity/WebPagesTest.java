package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.talletia.moa.PhoneScreen;
import com.talletia.moa.R;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.lang.reflect.Method;
import java.util.Scanner;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's own pages (assets/www/html): Robolectric's web view runs no script, so each test calls its screen's
 * JavaScript methods (iXinClient) or cordova plugin as the page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static Object bridge(WebView page) {
		return shadowOf(page).getJavascriptInterface("iXinClient");
	}

	@Test
	public void eachPageCallsTheMethodsItsScreenAddsAndDefinesWhatTheScreenCalls() throws Exception {
		Object[][] pages = { { "register_mobile_ixin.html", RigesterActivity.AddJavaScript.class },
				{ "resetPwd.html", PasswordbackActivity.AddJavaScript.class, "giveCheckCode" },
				{ "publicAccSearch.html", PUserSearchActivity.AddJavaScript.class, "initData", "modAttentionBtn" },
				{ "publicAccDetail.html", PUserDetailActivity.AddJavaScript.class, "initData" },
				{ "invite.html", InviteActivity.JsBridge.class, "initData", "setContact" },
				{ "mobilephone.html", null, "initData", "saveMobilephone" },
				{ "qrcode.html", null, "initData" }, { "contact.html", null } };
		for (Object[] page : pages) {
			String html = new Scanner(RuntimeEnvironment.getApplication().getAssets().open("www/html/" + page[0]), "UTF-8")
					.useDelimiter("\\A").next();
			if (page[1] != null) {
				for (Method m : ((Class<?>) page[1]).getDeclaredMethods()) {
					if (m.isAnnotationPresent(JavascriptInterface.class)) {
						assertTrue(page[0] + " calls " + m.getName(), html.contains("iXinClient." + m.getName() + "("));
					}
				}
			}
			for (int i = 2; i < page.length; i++) {
				assertTrue(page[0] + " defines " + page[i], html.contains("function " + page[i] + "("));
			}
		}
	}

	@Test
	public void registerAndResetPagesPostToTheImServiceInTheAppsEncryption() {
		RigesterActivity register = start(RigesterActivity.class, new Intent());
		assertEquals("file:///android_asset/www/html/register_mobile_ixin.html", shadowOf(register.wbView).getLastLoadedUrl());
		RigesterActivity.AddJavaScript js = (RigesterActivity.AddJavaScript) bridge(register.wbView);
		assertEquals(BaseUtil.imUrl, js.getImUrl());
		String form = "{\"mobile\":\"13900000001\",\"name\":\"Ann\"}";
		assertTrue(!form.equals(js.AESEncrypt(form)));
		assertEquals(form, js.AESDeCrypt(js.AESEncrypt(form)));

		PasswordbackActivity reset = start(PasswordbackActivity.class, new Intent());
		((PasswordbackActivity.AddJavaScript) bridge(reset.wbView)).Jsfinish();
		assertTrue(reset.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = PhoneScreen.PHONE)
	public void onAPhoneThePageTakesTheRoomTheTitleAndToolBarsLeave() {
		RigesterActivity register = start(RigesterActivity.class, new Intent());
		PhoneScreen.layOut(register);
		View screen = register.findViewById(android.R.id.content);
		// a web view's bounds are set by its browser, which Robolectric has not: the size it is given is its measured one
		assertEquals(screen.getWidth(), register.wbView.getMeasuredWidth());
		assertEquals(screen.getHeight() - register.titleBar.getHeight() - register.toolBar.getHeight(), register.wbView.getMeasuredHeight());
	}

	@Test
	public void aPublicAccountIsFollowedFromTheSearchAndLeftFromItsDetails() throws Exception {
		UserInfo.getInstance().setUserId("13800000000");
		String account = "{\"accountCode\":\"news\",\"accountName\":\"News\",\"logoUrl\":\"\",\"version\":\"1\","
				+ "\"force\":\"0\",\"desc\":\"Daily news\",\"menu\":{\"menuBody\":\"[]\",\"version\":\"1\"}}";
		PUserSearchActivity search = start(PUserSearchActivity.class, new Intent());
		PUserSearchActivity.AddJavaScript found = (PUserSearchActivity.AddJavaScript) bridge(search.webView);

		assertTrue(found.attentionAcc(account, "1"));
		assertEquals("News", ChatDatabaseHelper.getInstance(search).getPublicUser("news").getName());
		found.getPublicAccDetail(account);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals(PUserDetailActivity.class.getName(), open.getComponent().getClassName());

		PUserDetailActivity detail = start(PUserDetailActivity.class, open);
		PUserDetailActivity.AddJavaScript page = (PUserDetailActivity.AddJavaScript) bridge(detail.webView);
		page.goHistory("news");
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("pmsg_link")
				.endsWith("/ixin/ws/historyMsg.htm?accountCode=news"));
		assertTrue(page.attentionAcc(account, "0"));
		assertNull(ChatDatabaseHelper.getInstance(search).getPublicUser("news").getCode());
		assertEquals(6, shadowOf(detail).getResultCode());
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void aLinkOfTheSearchPageToASiteOpensInTheBrowserNotBesideItsBridge() {
		PUserSearchActivity search = start(PUserSearchActivity.class, new Intent());
		assertTrue(shadowOf(search.webView).getWebViewClient().shouldOverrideUrlLoading(search.webView, "http://www.example.org/news"));
		assertEquals(search.searchUrl, shadowOf(search.webView).getLastLoadedUrl());
		assertEquals("http://www.example.org/news", shadowOf(search).getNextStartedActivity().getDataString());
	}

	@Test
	public void anItemThePageRemovesAfterItsMenuShowsLeavesTheMenuWithItsOwnEntriesOnce() {
		String url = "http://localhost/apps/news";
		PMsgDetailActivity page = start(PMsgDetailActivity.class, new Intent().putExtra("pmsg_link", url));
		android.webkit.WebViewClient browser = shadowOf(page.wbView).getWebViewClient();
		browser.onPageStarted(page.wbView, url, null);
		page.wbView.pluginManager.exec("IXWVPlugin", "menuAdd", "IXWVPlugin1", "[\"news\",\"News\",\"" + url + "/today\"]");
		ShadowLooper.idleMainLooper();
		browser.onPageFinished(page.wbView, url);
		ShadowLooper.idleMainLooper();
		page.wbView.pluginManager.exec("IXWVPlugin", "menuRemove", "IXWVPlugin2", "[\"news\"]");
		ShadowLooper.idleMainLooper();

		page.findViewById(R.id.btn_menu).performClick();
		android.widget.ListView menu = (android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.menu_layout_listview);
		String[] titles = new String[menu.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = ((com.talletia.moa.menu.MenuItem2) menu.getAdapter().getItem(i)).getTitle();
		}
		assertEquals(java.util.Arrays.asList(page.getString(R.string.message_refresh), page.getString(R.string.message_browser),
				page.getString(R.string.message_share)), java.util.Arrays.asList(titles));
	}

	@Test
	public void aLinkOfTheAppsPageToAnotherSiteOpensInTheBrowser() {
		String url = "http://localhost:8087/apps/expense";
		PMsgDetailActivity page = start(PMsgDetailActivity.class, new Intent().putExtra("pmsg_link", url));
		assertALinkToAnotherSiteOpensInTheBrowser(page, page.wbView, url);
	}

	@Test
	public void aLinkOfAPageInTheNewWebScreenToAnotherSiteOpensInTheBrowser() {
		String url = "http://localhost:8087/apps/expense";
		BaseCordoaActivityNew page = start(BaseCordoaActivityNew.class, new Intent().putExtra("pmsg_link", url));
		assertALinkToAnotherSiteOpensInTheBrowser(page, page.webView, url);
	}

	/** A link within the site that the page was opened at stays in its web view; one to another site goes to the browser. */
	private static void assertALinkToAnotherSiteOpensInTheBrowser(android.app.Activity page, android.webkit.WebView view, String url) {
		android.webkit.WebViewClient browser = shadowOf(view).getWebViewClient();
		assertFalse(browser.shouldOverrideUrlLoading(view, url + "/claims"));
		assertTrue(browser.shouldOverrideUrlLoading(view, "http://www.example.org/news"));
		Intent shown = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, shown.getAction());
		assertEquals("http://www.example.org/news", shown.getDataString());
	}

	@Test
	public void theNumberSavedOnItsPageIsKeptByTheApp() {
		UserInfo.getInstance().setUserId("13800000000");
		ChangeContactActivity change = start(ChangeContactActivity.class, new Intent());
		assertEquals("file:///android_asset/www/html/mobilephone.html", shadowOf(change.webView).getLastLoadedUrl());

		change.webView.pluginManager.exec("ChangeContactPlugin", "save", "ChangeContactPlugin1", "[\"13900000001\"]");
		ShadowLooper.idleMainLooper();

		assertEquals("13900000001", UserInfo.getInstance().getMobilephone());
		assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
		assertTrue(change.isFinishing());
	}
}
