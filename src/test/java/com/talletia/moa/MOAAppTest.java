package com.talletia.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.talletia.moa.model.AppConfModel;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The messenger's Application starts: the SDK, the engine and the settings come up, and the app
 * list is read from the assets with each app shown and given its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class MOAAppTest {

	@Test
	public void appStartsAndReadsItsAppList() {
		MOAApp app = (MOAApp) RuntimeEnvironment.getApplication();

		assertNotNull(app.getShared());
		assertNotNull(app.getHandler());
		assertNotNull(app.getAccountMgr());
		List<AppConfModel> apps = app.getConfList();
		assertEquals(5, apps.size());
		AppConfModel phone = apps.get(0);
		assertEquals("PHONE", phone.getAppId());
		assertEquals("电话", phone.getAppName());
		assertTrue(phone.isShow());
		assertEquals(R.drawable.icon_app_call, phone.getIcon());
	}
}
