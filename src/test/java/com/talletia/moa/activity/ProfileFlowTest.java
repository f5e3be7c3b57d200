package com.talletia.moa.activity;

import static com.talletia.moa.activity.PhoneFlowTest.await;
import static com.talletia.moa.activity.PhoneFlowTest.logIn;
import static com.talletia.moa.activity.PhoneFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.model.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The user's own details and privacy switches against the messenger's servers (stubs/servers/moaserver).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();

	@Test
	public void aChangedNicknameReachesTheServerAndTheNextLoginReturnsIt() throws Exception {
		logIn("zhangwei", "zw123456");
		SysPersonalInfoActivity info = start(SysPersonalInfoActivity.class, new Intent());
		info.findViewById(R.id.btn_info_nickname).performClick();
		Intent edit = PhoneFlowTest.awaitStarted(info, SysPersonalInfoEditActivity.class);
		SysPersonalInfoEditActivity editor = start(SysPersonalInfoEditActivity.class, edit);
		((EditText) editor.findViewById(R.id.et_text)).setText("Weiwei");
		editor.findViewById(R.id.btn_sumbit).performClick();
		assertTrue(await(editor::isFinishing));
		shadowOf(info).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertEquals("Weiwei", ((TextView) info.findViewById(R.id.nickname_txt)).getText().toString());
		assertEquals("Weiwei", running.servers.data.account("zhangwei").nickName);

		logIn("lina", "ln123456");
		logIn("zhangwei", "zw123456");
		assertEquals("Weiwei", UserInfo.getInstance().getNickname());
	}

	@Test
	public void theMobileNumbersPageGetsTheUsersDataWhenItHasLoaded() throws Exception {
		logIn("zhangwei", "zw123456");
		SysPersonalInfoActivity info = start(SysPersonalInfoActivity.class, new Intent());
		info.findViewById(R.id.btn_info_phone).performClick();
		ChangeContactActivity change = start(ChangeContactActivity.class, PhoneFlowTest.awaitStarted(info, ChangeContactActivity.class));
		// the page has loaded (no browser engine runs here): the web view tells the screen's own page client
		shadowOf(change.webView).getWebViewClient().onPageFinished(change.webView, shadowOf(change.webView).getLastLoadedUrl());
		String call = shadowOf(change.webView).getLastLoadedUrl();
		assertTrue(call, call.startsWith("javascript:initData("));
		org.json.JSONObject data = new org.json.JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
		assertEquals(running.servers.data.account("zhangwei").mobile, data.getString("mobilephone"));
		assertEquals(UserInfo.getInstance().getToken(), data.getString("token"));
		assertEquals(UserInfo.getInstance().getIMSever(), data.getString("imServer"));
	}

	@Test
	public void aFeedbackFromTheAboutScreenIsKeptByTheServer() throws Exception {
		logIn("lina", "ln123456");
		SysSettingActivity settings = start(SysSettingActivity.class, new Intent());
		settings.findViewById(R.id.rl_sys_about).performClick();
		SysSettingAboutIxinActivity about = start(SysSettingAboutIxinActivity.class, shadowOf(settings).getNextStartedActivity());
		about.findViewById(R.id.str_sys_setting_feedback).performClick();
		SysFeedbackActivity feedback = start(SysFeedbackActivity.class, shadowOf(about).getNextStartedActivity());
		((EditText) feedback.findViewById(R.id.et_send_context)).setText("Voice messages cut off after a minute");
		feedback.findViewById(R.id.btn_send).performClick();

		assertTrue(await(feedback::isFinishing));
		JsonObject kept = running.servers.data.leaveMessages.get(0);
		assertEquals("Voice messages cut off after a minute", kept.get("messageContent").getAsString());
		assertEquals("13800000002", kept.get("contact").getAsString());
	}

	@Test
	public void thePrivacySwitchesEachSayWhatTheySwitchAndItsState() throws Exception {
		// in the data wangfang's new friends need her approval, others may add her to groups, her details are public
		logIn("wangfang", "wf123456");
		SysSettingActivity settings = start(SysSettingActivity.class, new Intent());
		settings.findViewById(R.id.rl_sys_self_info_setting).performClick();
		SysSettingSelfInfoActivity privacy = start(SysSettingSelfInfoActivity.class, shadowOf(settings).getNextStartedActivity());
		assertEquals(privacy.getString(R.string.str_add_friends_approval_on),
				((TextView) privacy.findViewById(R.id.tbtn_add_friends_approval)).getText().toString());
		assertEquals(privacy.getString(R.string.str_add_group_member_on),
				((TextView) privacy.findViewById(R.id.tbtn_add_group_member)).getText().toString());
		assertEquals(privacy.getString(R.string.str_my_detail_info_off),
				((TextView) privacy.findViewById(R.id.tbtn_my_detail_info)).getText().toString());
	}

	@Test
	public void aPrivacySwitchShowsWhatTheServerTook() throws Exception {
		logIn("zhangwei", "zw123456");
		SysSettingSelfInfoActivity privacy = start(SysSettingSelfInfoActivity.class, new Intent());
		ToggleButton approval = (ToggleButton) privacy.findViewById(R.id.tbtn_add_friends_approval);
		assertFalse(approval.isChecked());

		approval.performClick();
		assertTrue(await(approval::isChecked));
		assertEquals("1", running.servers.data.account("zhangwei").preApproved);

		// after a login elsewhere the server refuses this one's token: the switch stays
		running.servers.data.login(running.servers.data.account("zhangwei"));
		approval.performClick();
		String refused = privacy.getString(R.string.str_update_pwd_outtime);
		assertTrue(await(() -> org.robolectric.shadows.ShadowToast.showedToast(refused)));
		assertTrue(approval.isChecked());
		assertEquals("1", running.servers.data.account("zhangwei").preApproved);
	}

	@Test
	public void theHeadRowOpensThePhotoPopupWhoseLocalPictureButtonOpensThePicker() throws Exception {
		logIn("zhangwei", "zw123456");
		SysPersonalInfoActivity info = start(SysPersonalInfoActivity.class, new Intent());
		info.findViewById(R.id.heard_bar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View photo = popup.getContentView();
		assertEquals(info.getString(R.string.Take_Photo),
				((TextView) photo.findViewById(R.id.take_photo)).getText().toString());
		assertEquals(info.getString(R.string.Cancel), ((TextView) photo.findViewById(R.id.cancle)).getText().toString());
		TextView local = (TextView) photo.findViewById(R.id.select_local_pic);
		assertEquals(info.getString(R.string.Choose_Photo), local.getText().toString());

		local.performClick();
		assertFalse(popup.isShowing());
		ShadowActivity.IntentForResult picker = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(4097, picker.requestCode);
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
	}
}
