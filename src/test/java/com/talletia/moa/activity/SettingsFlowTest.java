package com.talletia.moa.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talletia.bms.model.Message;
import com.talletia.bms.model.VersionInfo;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.AppConfModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The general settings' screens and the update dialog, each through the buttons its layout wires. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFlowTest {

	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Opens a screen from the row of the general settings that opens it. */
	private static Activity fromSettings(int row) throws Exception {
		SysSettingNormalActivity settings = start(SysSettingNormalActivity.class, new Intent());
		settings.findViewById(row).performClick();
		Intent open = shadowOf(settings).getNextStartedActivity();
		return start(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open);
	}

	@Test
	public void bigTextIsStoredAndTheChatTextTakesIt() throws Exception {
		Activity size = fromSettings(R.id.rl_sys_text_size);
		assertEquals(size.getString(R.string.str_font_big), ((TextView) size.findViewById(R.id.tbtn_font_big)).getText());

		size.findViewById(R.id.tbtn_font_big).performClick();
		assertEquals(2, MOAApp.getMOAContext().getTxtFont());
		assertFalse(((ToggleButton) size.findViewById(R.id.tbtn_font_middle)).isChecked());
		size.findViewById(R.id.btn_back).performClick();
		assertTrue(size.isFinishing());

		UserInfo.getInstance().setUserId("13800000000");
		Message hello = new Message("bob@im", "hello there", 1, 1000L, false, 0, 1);
		hello.setUserid("13800000000");
		ChatDatabaseHelper.getInstance(size).insertMessage(hello);
		ChattingActivity chat = start(ChattingActivity.class, new Intent().putExtra("jid", "bob@im").putExtra("name", "Bob"));
		ArrayList<View> shown = new ArrayList<View>();
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			chat.findViewById(R.id.lv_msg_list).findViewsWithText(shown, "hello there", View.FIND_VIEWS_WITH_TEXT);
		}
		float big = chat.getResources().getIntArray(R.array.ary_font_size)[2]
				* chat.getResources().getDisplayMetrics().scaledDensity;
		assertEquals(big, ((TextView) shown.get(0)).getTextSize(), 0.01f);
	}

	@Test
	public void chineseSwitchesTheAppsWordsAndEnglishSwitchesThemBack() throws Exception {
		// the signed-in app holds its connection, which the switch logs out
		MOAConnection.getInstance();
		Activity language = fromSettings(R.id.rl_sys_language);

		language.findViewById(R.id.setting_language_chinese).performClick();

		assertEquals(1, MOAApp.getMOAContext().getLanguageSetting());
		assertEquals(Locale.SIMPLIFIED_CHINESE, language.getResources().getConfiguration().locale);
		Intent restart = shadowOf(language).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(language.isFinishing());
		assertLanguage("语言", "聊天");

		fromSettings(R.id.rl_sys_language).findViewById(R.id.setting_language_english).performClick();
		assertLanguage("Language", "Chats");
	}

	/** The general settings and the main screen's chat tab show their words in the chosen language. */
	private static void assertLanguage(String languageRow, String chatTab) {
		Activity settings = start(SysSettingNormalActivity.class, new Intent());
		assertEquals(languageRow, ((TextView) settings.findViewById(R.id.rl_sys_language)).getText().toString());
		MOAMainActivty main = start(MOAMainActivty.class, new Intent());
		assertEquals(chatTab, ((TextView) shadowOf(shadowOf(main.getTabHost()).getSpecByTag("chat")).getIndicatorAsView()).getText().toString());
	}

	@Test
	public void theChosenCallMethodDecidesHowANumberIsCalled() throws Exception {
		UserInfo.getInstance().setUserId("13800000000");
		Activity calls = fromSettings(R.id.rl_sys_call_setting);
		ToggleButton local = (ToggleButton) calls.findViewById(R.id.setting_call_uselocal);
		assertTrue(local.isChecked());

		calls.findViewById(R.id.setting_call_usenet).performClick();
		assertEquals(2, MOAApp.getMOAContext().getCallSetting());
		assertFalse(local.isChecked());
		CallSelActivity net = start(CallSelActivity.class, new Intent().putExtra("flagCallTel", "13900000000"));
		assertNull(shadowOf(net).getNextStartedActivity());

		local.performClick();
		assertEquals(0, MOAApp.getMOAContext().getCallSetting());
		CallSelActivity phone = start(CallSelActivity.class, new Intent().putExtra("flagCallTel", "13900000000"));
		Intent dial = shadowOf(phone).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000000", dial.getDataString());
	}

	@Test
	public void anAppSwitchedOffLeavesTheWorkTab() throws Exception {
		Activity display = fromSettings(R.id.rl_sys_display);
		ListView list = (ListView) display.findViewById(R.id.lv_sys_list);
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("TELMEETING".equals(((AppConfModel) list.getAdapter().getItem(i)).getAppId())) {
				row = i;
			}
		}

		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		assertFalse(display.getSharedPreferences("moaShared", Context.MODE_PRIVATE).getBoolean("TELMEETING", true));
		AppListActivity work = start(AppListActivity.class, new Intent());
		GridView grid = (GridView) ((android.view.ViewGroup) work.findViewById(R.id.sl_app)).getChildAt(0);
		List<String> shown = new ArrayList<String>();
		// the last cell adds apps; the ones before are the apps
		for (int i = 0; i < grid.getAdapter().getCount() - 1; i++) {
			Object item = grid.getAdapter().getItem(i);
			if (item instanceof AppConfModel) {
				shown.add(((AppConfModel) item).getAppId());
			}
		}
		assertFalse(shown.isEmpty());
		assertFalse(shown.contains("TELMEETING"));
		display.findViewById(R.id.btn_back).performClick();
		assertTrue(display.isFinishing());
	}

	@Test
	public void theUpdateDialogDownloadsNowOrLater() {
		VersionInfo version = new VersionInfo();
		version.setMemo("Faster chats");
		MOAApp.getMOAContext().setVersionInfo(version);

		UpdateVersionActivity now = start(UpdateVersionActivity.class, new Intent());
		assertEquals("Faster chats", ((TextView) now.findViewById(R.id.tv_dlg_txt)).getText().toString());
		now.findViewById(R.id.btn_dlg_ok).performClick();
		assertEquals(DownloadVersionActivity.class.getName(),
				shadowOf(now).getNextStartedActivity().getComponent().getClassName());
		assertTrue(MOAApp.getMOAContext().isDownload());
		assertTrue(now.isFinishing());

		UpdateVersionActivity later = start(UpdateVersionActivity.class, new Intent().putExtra("flag_hint", 3000));
		assertEquals(View.VISIBLE, later.findViewById(R.id.ll_btn_2).getVisibility());
		later.findViewById(R.id.btn_dlg_ok_1).performClick();
		assertTrue(later.isFinishing());
		assertNull(shadowOf(later).getNextStartedActivity());
	}
}
