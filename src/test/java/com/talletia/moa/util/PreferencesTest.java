package com.talletia.moa.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.talletia.moa.encrypt.AESEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The login password is kept AES coded in the app's preferences and read back in clear.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

	@Test
	public void passwordIsStoredCodedAndReadBackInClear() {
		Preferences.putEncryptedString("loginPwd", "s3cret pass");

		assertEquals("s3cret pass", Preferences.getEncryptedString("loginPwd"));
		String stored = RuntimeEnvironment.getApplication()
				.getSharedPreferences("moaShared", Context.MODE_PRIVATE).getString("loginPwd", null);
		assertFalse(stored.contains("s3cret"));
		assertEquals("s3cret pass", AESEncrypt.deCrypt(stored));
	}

	@Test
	public void missingOrForeignValuesReadAsNothing() {
		assertEquals("", Preferences.getEncryptedString("neverStored"));
		assertNull(AESEncrypt.deCrypt("bm90IGNvZGVkIHdpdGggdGhlIGtleQ=="));
	}
}
