/*
 * Persists group invitations per local user in group_invite_table, keyed by the pair of group id
 * and user_id. insertGroupInvite first calls hasGroupInvite so each group appears at most once per
 * user, though the check and the insert each open and release the database separately.
 * getGroupInvites wraps rows as InviteMessageModel entries that NewFriendDao merges with friend
 * requests. The unread count, read-flag update and bulk delete here are likewise called from
 * NewFriendDao so that both kinds of message are handled together.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;

import com.talletia.bms.model.GroupInviteModel;
import com.talletia.bms.model.InviteMessageModel;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class GroupInviteDao {
	public static void insertGroupInvite(GroupInviteModel invite, String userId) {
		// Skips the insert when a row for this gid and user already exists; because hasGroupInvite
		// returns false on error, a failed check lets the insert go ahead.
		if (hasGroupInvite(invite.getGroupid(), userId))
			return;

		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("time", invite.getTime());
			values.put("gid", invite.getGroupid());
			values.put("gname", invite.getGroupname());
			values.put("invitejid", invite.getInviteJid());
			values.put("invitename", invite.getInviteName());
			values.put("isaccept", invite.getIsaccept());
			// The read flag goes into the column spelled isreaa, which the query, count and
			// read-update methods also use.
			values.put("isreaa", invite.getIsread());
			db.insert("group_invite_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
	}

	private static boolean hasGroupInvite(String groupid, String userId) {
		boolean ret = false;

		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			// Table and column names are formatted in as fixed literals; the group id and user id
			// are bound through the ? placeholders.
			String sql = String.format("select count(%s) from %s where %s=? and %s=?;", "id",
					"group_invite_table", "gid", "user_id");
			cursor = db.rawQuery(sql, new String[] { groupid, userId });
			if (cursor.moveToFirst()) {
				int count = cursor.getInt(0);
				if (count > 0)
					ret = true;
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}

		// False both when no row matches and when the query threw, since the catch above discards
		// the exception without logging.
		return ret;
	}

	public static List<InviteMessageModel> getGroupInvites(String userId) {
		List<InviteMessageModel> invites = new ArrayList<InviteMessageModel>();
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"group_invite_table",
					new String[] { "time", "gid", "gname",
							"invitejid", "invitename", "isaccept",
							"isreaa" }, "user_id=?", new String[] { userId }, null, null,
					null);

			while (cursor.moveToNext()) {
				GroupInviteModel invite = new GroupInviteModel();
				// parseGroupInvite reads the columns selected above from the current row.
				invite.parseGroupInvite(cursor);
				// The 2 marks this entry as a group invite; NewFriendDao uses 1 for friend-request
				// entries in the same list.
				InviteMessageModel msg = new InviteMessageModel(2, invite);
				invites.add(msg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return invites;
	}

	public static int countUnreadGroupInvites(String userId) {
		int count = 0;

		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			// Counts the user's rows whose isreaa equals 0; with none, or after a swallowed
			// exception, the result is 0.
			String sql = String.format("select count(%s) from %s where %s=? and %s = 0;", "id",
					"group_invite_table", "user_id", "isreaa");
			cursor = db.rawQuery(sql, new String[] { userId });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}

		return count;
	}

	public static boolean updateGroupInviteRead(String isread, String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String[] whereArgs = new String[] { userId };
			ContentValues cv = new ContentValues();
			// A null or empty userId leaves the values empty, so the update sets no column.
			if (!"".equals(userId) && userId != null)
				cv.put("isreaa", isread);
			// Marks every invite of the user at once, not a single group.
			db.update("group_invite_table", cv, "user_id=?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static boolean updateGroupInvite(GroupInviteModel invite, String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String[] whereArgs = new String[] { invite.getGroupid(), userId };
			ContentValues cv = new ContentValues();
			// isaccept and isreaa are set only for a non-empty userId; the row is chosen by both
			// gid and user_id, so only one group's invite changes.
			if (userId != null && userId.length() > 0) {
				cv.put("isaccept", invite.getIsaccept());
				cv.put("isreaa", invite.getIsread());
			}
			db.update("group_invite_table", cv, "gid=? and user_id=?",
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static boolean deleteGroupInvites(String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String whereClause = "user_id=?";
			String[] whereArgs = new String[] { userId };
			// Removes all invites of the user; only an exception makes the result false.
			db.delete("group_invite_table", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}
}
