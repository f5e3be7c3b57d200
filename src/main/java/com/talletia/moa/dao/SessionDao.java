/*
 * Renames a chat session by setting session_name on the session_table rows whose session_id
 * matches, returning how many rows changed.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;

import com.talletia.moa.util.ChatDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

public class SessionDao {
	/**
	 * update
	 * 
	 * @param name
	 * @param sessionid
	 * @return
	 */
	public static int updateSessionName(String name, String sessionid) {
		int ret = 0;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		ContentValues cv = new ContentValues();
		cv.put("session_name", name);
		String whereClause = "session_id=?";
		String[] whereArgs = new String[] { sessionid };
		try {
			// Stays 0 when no session matches or the update throws, since the exception is only
			// printed.
			ret = db.update("session_table", cv, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}
}
