/*
 * Keeps gesture-lock records per user in tb_gesturepsd, holding the user id, an open flag and the
 * gesture password string. Each method opens the shared chat database through ChatDatabaseHelper
 * and releases it in its finally block, whether or not the statement throws. insertGesturePassword
 * does no existence check, so callers can use hasGesturePassword to decide between inserting and
 * updating for a user.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.talletia.moa.model.user.GesturePassword;
import com.talletia.moa.util.ChatDatabaseHelper;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GesturePasswordDao {
	/**
	 * insert
	 * 
	 * @param gesturePassword
	 * @param context
	 * @return
	 */
	public static boolean insertGesturePassword(GesturePassword gesturePassword, Context context) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", gesturePassword.getUserId());
			values.put("isOpen", gesturePassword.getIsOpen());
			values.put("gesturePsd", gesturePassword.getGesturePassword());
			db.insert("tb_gesturepsd", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	/**
	 * delete
	 * 
	 * @param userId
	 * @param context
	 * @return
	 */
	public static boolean deleteGesturePassword(String userId, Context context) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String whereClause = "user_id=?";
			String[] whereArgs = new String[] { userId };
			// Removes every row for the user; finding none is not an error and still returns true.
			db.delete("tb_gesturepsd", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	/**
	 * update
	 * 
	 * @param gesturePassword
	 * @param context
	 * @return
	 */
	public static boolean updateGesturePassword(GesturePassword gesturePassword, Context context) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String whereClause = "user_id=?";
			String[] whereArgs = new String[] { gesturePassword.getUserId() };
			ContentValues values = new ContentValues();
			// Both columns are written only when the new password is non-empty; with an empty
			// password the ContentValues stays empty.
			if (!TextUtils.isEmpty(gesturePassword.getGesturePassword())) {
				values.put("gesturePsd", gesturePassword.getGesturePassword());
				values.put("isOpen", gesturePassword.getIsOpen());
			}

			int res = db.update("tb_gesturepsd", values, whereClause, whereArgs);
			// update returns the number of rows changed, so a user with no stored row gives 0 and
			// the method reports false; a thrown exception also gives false.
			if (res <= 0) {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	/**
	 * get
	 * 
	 * @param userId
	 * @param context
	 * @return
	 */
	public static GesturePassword getGesturePassword(String userId, Context context) {
		GesturePassword gesturePassword = null;
		Cursor cursor = null;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			// A null projection selects all columns, which the GesturePassword cursor constructor
			// reads from the current row.
			cursor = db.query("tb_gesturepsd", null, "user_id=?",
					new String[] { userId }, null, null, null);
			// Only the first row for the user is used; null is returned when none exists or the
			// query throws.
			if (cursor.moveToFirst()) {
				gesturePassword = new GesturePassword(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return gesturePassword;
	}

	public static boolean hasGesturePassword(String userId, Context context) {
		int count = 0;
		boolean ret = false;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from tb_gesturepsd");
			sb.append(" where user_id=?");
			// count(*) returns a single row; a failed query leaves count at 0, which is reported
			// as no password.
			cursor = db.rawQuery(sb.toString(), new String[] { userId });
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
