package com.talletia.moa.activity;

import static com.talletia.moa.activity.PhoneFlowTest.await;
import static com.talletia.moa.activity.PhoneFlowTest.awaitStarted;
import static com.talletia.moa.activity.PhoneFlowTest.logIn;
import static com.talletia.moa.activity.PhoneFlowTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.os.Environment;
import android.widget.TextView;

import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.RunningServers;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.service.DownloadService;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.UpdateChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The apps and the version update against the messenger's servers (stubs/servers/moaserver).
 */
@RunWith(RobolectricTestRunner.class)
public class AppsVersionFlowTest {

	@Rule
	public final RunningServers running = new RunningServers();

	/** The apps that the grids of the apps screen show. */
	private static List<String> shownApps(AppInfoListActivity apps) {
		List<String> names = new ArrayList<String>();
		ViewGroup pages = (ViewGroup) apps.findViewById(R.id.sl_app);
		for (int p = 0; p < pages.getChildCount(); p++) {
			GridView grid = (GridView) pages.getChildAt(p);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				names.add(((AppInfo) grid.getAdapter().getItem(i)).getAppName());
			}
		}
		return names;
	}

	@Test
	public void theAppsAreTheServersAndAWebAppOpensItsPage() throws Exception {
		logIn("zhangwei", "zw123456");
		AppInfoListActivity apps = start(AppInfoListActivity.class, new Intent());
		assertTrue(await(() -> shownApps(apps).contains("Expenses")));
		GridView grid = (GridView) ((ViewGroup) apps.findViewById(R.id.sl_app)).getChildAt(0);
		int at = shownApps(apps).indexOf("Expenses");
		grid.performItemClick(null, at, at);

		PMsgDetailActivity page = start(PMsgDetailActivity.class, awaitStarted(apps, PMsgDetailActivity.class));
		WebView web = (WebView) page.findViewById(R.id.wv_detail);
		assertEquals("http://localhost:8087/apps/expense", shadowOf(web).getLastLoadedUrl());
	}

	/** The phone's storage, with room for the package. */
	private static void roomForThePackage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	/** The update dialog that the update checker opens from this screen. */
	private static UpdateVersionActivity dialogOpenedBy(Activity screen) throws Exception {
		Intent dialog = awaitStarted(screen, UpdateVersionActivity.class);
		assertNotNull(dialog);
		return start(UpdateVersionActivity.class, dialog);
	}

	/** Checks for a new version from the about screen as the update checker does; returns the dialog it opens. */
	private static UpdateVersionActivity checkVersion() throws Exception {
		roomForThePackage();
		SysSettingAboutIxinActivity about = start(SysSettingAboutIxinActivity.class, new Intent());
		new UpdateChecker(about).checkUpdateManually();
		return dialogOpenedBy(about);
	}

	@Test
	public void theMainScreenAfterTheLoginShowsANewerVersionAndItsPackageIsFetched() throws Exception {
		roomForThePackage();
		logIn("zhangwei", "zw123456");
		MOAApp.getMOAContext().currentVersionCode = "2.0.0";
		UpdateVersionActivity update = dialogOpenedBy(start(MOAMainActivty.class, new Intent()));
		assertEquals("Faster login", ((TextView) update.findViewById(R.id.tv_dlg_txt)).getText().toString());

		update.findViewById(R.id.btn_dlg_ok).performClick();
		Intent download = awaitStarted(update, DownloadVersionActivity.class);
		// the system binds the screen to the download service
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		Application context = RuntimeEnvironment.getApplication();
		shadowOf(context).setComponentNameAndServiceForBindService(new ComponentName(context, DownloadService.class),
				service.onBind(null));
		DownloadVersionActivity progress = start(DownloadVersionActivity.class, download);

		// the package is checked against the server's MD5 and handed to the installer
		Intent install = await(() -> {
			Intent next = shadowOf(progress).getNextStartedActivity();
			return next == null || Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
		});
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new String(Files.readAllBytes(new File("stubs/servers/moaserver/moa-2.1.0.apk").toPath())),
				new String(Files.readAllBytes(new File(BaseUtil.apkUpdateDir + "ixinUpdate.apk").toPath())));
	}

	@Test
	public void theSameVersionIsUpToDate() throws Exception {
		logIn("zhangwei", "zw123456");
		MOAApp.getMOAContext().currentVersionCode = "2.1.0";
		UpdateVersionActivity update = checkVersion();
		assertEquals(update.getString(R.string.dialog_msg_new_version),
				((TextView) update.findViewById(R.id.tv_dlg_txt)).getText().toString());
	}
}
