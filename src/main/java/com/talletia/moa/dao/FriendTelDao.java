/*
 * Stores and reads per-uri telephone records in friend_tel_table of the shared chat database.
 * Every method opens the database through ChatDatabaseHelper's default instance and releases it in
 * a finally block, so each open is paired with a release even when the query throws. Callers can
 * use hasFriendTel to choose between insertFriendTel and updateFriendTel, because insert adds a
 * row without checking for an existing uri.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.talletia.moa.model.friend.FriendTel;
import com.talletia.moa.util.ChatDatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 员工联系方式
 */
public class FriendTelDao {

	/**
	 * Get friend's company telephone number
	 * 
	 * @param uri
	 * @return
	 */
	public static FriendTel getFriendTelByUri(String uri) {
		// Stays null when no row matches the uri or the query throws, so callers must handle a
		// null result.
		FriendTel friendTel = null;
		Cursor cursor = null;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			cursor = db.query(
					"friend_tel_table",
					new String[] { "tel_cur", "tel0", "tel1", "tel2",
							"tel_home" }, "uri=?", new String[] { uri }, null, null, null);
			// Only the first matching row is read; any further rows with the same uri are ignored.
			if (cursor.moveToNext()) {
				friendTel = new FriendTel();
				friendTel.setTel1(cursor.getString(cursor.getColumnIndex("tel0")));
				friendTel.setTel2(cursor.getString(cursor.getColumnIndex("tel1")));
				friendTel.setTel3(cursor.getString(cursor.getColumnIndex("tel2")));
				friendTel.setTel_cur(cursor.getString(cursor.getColumnIndex("tel_cur")));
				friendTel.setTel_home(cursor.getString(cursor.getColumnIndex("tel_home")));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return friendTel;
	}

	/**
	 * insert friends company telephone
	 * 
	 * @param friendTel
	 * @return
	 */
	public static boolean insertFriendTel(FriendTel friendTel) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			ContentValues cv = new ContentValues();
			// A null or empty uri writes nothing, and the method still returns true, the same
			// value it returns after an insert or a caught exception.
			if (friendTel.getUri() == null || "".equals(friendTel.getUri()))
				return ret;
			cv.put("uri", friendTel.getUri());
			cv.put("tel_home", friendTel.getTel_home());
			cv.put("tel0", friendTel.getTel0());
			cv.put("tel1", friendTel.getTel1());
			cv.put("tel2", friendTel.getTel2());
			db.insert("friend_tel_table", null, cv);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	/**
	 * update
	 * 
	 * @param friendTel
	 * @return
	 */
	public static boolean updateFriendTel(FriendTel friendTel) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			// Every row with this uri is rewritten; tel_cur is not among the updated columns, so
			// its stored value is kept.
			String[] whereArgs = new String[] { friendTel.getUri() };
			ContentValues cv = new ContentValues();
			cv.put("tel_home", friendTel.getTel_home());
			cv.put("tel0", friendTel.getTel0());
			cv.put("tel1", friendTel.getTel1());
			cv.put("tel2", friendTel.getTel2());
			db.update("friend_tel_table", cv, "uri=?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			// Only an exception yields false; an update that matches no rows still returns true.
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static boolean hasFriendTel(String uri) {
		boolean ret = false;
		int count = 0;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*)  from friend_tel_table");
			sb.append(" where uri=?");
			// count(*) yields a single row, so the read below fails only when the query itself
			// fails; an exception leaves count at 0 and the method reports false.
			cursor = db.rawQuery(sb.toString(), new String[] { uri });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		if (count > 0) {
			ret = true;
		}
		return ret;
	}
}
