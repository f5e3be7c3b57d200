package com.talletia.moa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A number's area, from the number prefixes of mpdata.dat that the app copies out of its assets at start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneLocationTest {

	@Test
	public void mobileAndFixedNumbersGetTheirAreaAndOthersNone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long size = app.getAssets().open("mpdata.dat").available();
		File copy = new File(BaseUtil.mpdbDir + "mpdata.dat");
		for (int i = 0; i < 100 && copy.length() < size; i++) {
			Thread.sleep(20);
		}
		assertTrue(copy.length() == size);

		assertEquals("北京 北京", BaseUtil.lookupPhoneLocation(app, "13800001234"));
		assertEquals("广东 深圳", BaseUtil.lookupPhoneLocation(app, "+86 139 0757 0000"));
		assertEquals("广东 深圳", BaseUtil.lookupPhoneLocation(app, "0755-12345678"));
		assertEquals("北京", BaseUtil.lookupPhoneLocation(app, "010-12345678"));
		assertEquals("", BaseUtil.lookupPhoneLocation(app, "13700000000"));
	}
}
