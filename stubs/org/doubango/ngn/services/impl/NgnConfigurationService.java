package org.doubango.ngn.services.impl;

import android.content.Context;
import android.content.SharedPreferences;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.services.INgnConfigurationService;

/**
 * Stand-in for the SIP stack's configuration service: settings live in the application's shared
 * preferences; puts are staged and only written by commit().
 */
public class NgnConfigurationService extends NgnBaseService implements INgnConfigurationService {
	private static final String NAME = "ngn_configuration";
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;

	@Override
	public boolean start() {
		mPreferences = NgnApplication.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
		mEditor = mPreferences.edit();
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	private SharedPreferences.Editor editor() {
		if (mEditor == null) {
			start();
		}
		return mEditor;
	}

	@Override
	public boolean putString(String entry, String value) {
		editor().putString(entry, value);
		return true;
	}

	@Override
	public boolean putInt(String entry, int value) {
		editor().putInt(entry, value);
		return true;
	}

	@Override
	public boolean putBoolean(String entry, boolean value) {
		editor().putBoolean(entry, value);
		return true;
	}

	@Override
	public String getString(String entry, String defaultValue) {
		if (mPreferences == null) {
			start();
		}
		return mPreferences.getString(entry, defaultValue);
	}

	@Override
	public boolean commit() {
		return editor().commit();
	}
}
