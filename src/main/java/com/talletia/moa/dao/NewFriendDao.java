/*
 * Stores incoming friend requests per local user in new_friend_table and combines them with group
 * invites from GroupInviteDao into one message list, one unread count and shared mark-read and
 * delete operations. Rows are keyed by uc_num, filled from the friend's user id, together with
 * user_id, the owning local user. insertNewFriends relies on hasNewFriend to skip requests already
 * stored for the current user taken from UserInfo, while insertNewFriend itself writes without
 * checking. Each method opens and releases the shared chat database through ChatDatabaseHelper.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.InviteMessageModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class NewFriendDao {

	/**
	 * insert
	 * 
	 * @param friend
	 * @param userId
	 * @return
	 */
	public static boolean insertNewFriend(ContactsFriendsModel friend, String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("name", friend.getName());
			values.put("nickname", friend.getNickName());
			values.put("uri", friend.getUri());
			// uc_num holds the friend's user id; hasNewFriend and updateNewFriend match on this
			// column.
			values.put("uc_num", friend.getUserId());
			values.put("pid", friend.getPid());
			values.put("department_id", friend.getDepartMent());
			values.put("department_name", friend.getDepartMent());
			values.put("is_accepted", friend.getSubscribeStatus());
			values.put("is_read", friend.getSubscribeIsRead());
			db.insert("new_friend_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static void insertNewFriends(List<ContactsFriendsModel> friends) {
		if (friends != null && friends.size() > 0) {
			// The owning user comes from the UserInfo singleton rather than a parameter, so rows
			// are stored under whatever user id it holds at call time.
			String userId = UserInfo.getInstance().getUserId();
			for (ContactsFriendsModel friend : friends) {
				// Each friend costs one count query plus, if new, one insert; for 3 friends with 1
				// already stored, that is 3 checks and 2 inserts.
				if (!hasNewFriend(friend.getUserId(), userId)) {
					NewFriendDao.insertNewFriend(friend, userId);
				}
			}

		}
	}

	public static boolean hasNewFriend(String account, String userId) {
		int count = 0;
		boolean ret = false;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from new_friend_table");
			sb.append(" where uc_num=?");
			sb.append(" and user_id=?");
			// count(*) yields one row; an exception leaves count at 0, so the friend is treated as
			// absent and would be inserted.
			cursor = db.rawQuery(sb.toString(), new String[] { account, userId });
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

	public static List<InviteMessageModel> getNewFriendMessages(String userId) {
		// Group invites are loaded first into the list this method returns, so they come before
		// the friend-request entries added below.
		List<InviteMessageModel> messages = GroupInviteDao.getGroupInvites(userId); // 群邀请
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query(
					"new_friend_table",
					new String[] { "name", "nickname", "uri", "uc_num",
							"pid", "department_name",

							"is_accepted", "is_read" },

			"user_id=?", new String[] { userId }, null, null, null);

			while (cursor.moveToNext()) {
				ContactsFriendsModel friend = new ContactsFriendsModel();
				friend.parseNewFriendData(cursor);
				// The 1 marks a friend-request entry, against 2 for group invites from
				// GroupInviteDao.
				InviteMessageModel msg = new InviteMessageModel(1, friend);
				messages.add(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return messages;
	}

	public static boolean deleteNewFriends(String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String whereClause = "user_id=?";
			String[] whereArgs = new String[] { userId };
			db.delete("new_friend_table", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static boolean updateNewFriend(ContactsFriendsModel friend, String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String[] whereArgs = new String[] { friend.getUserId(), userId };
			ContentValues cv = new ContentValues();
			// Status columns are set only for a non-empty userId; the row is matched on the
			// friend's uc_num and the owning user.
			if (!"".equals(userId) && userId != null) {
				cv.put("is_accepted", friend.getSubscribeStatus());
				cv.put("is_read", friend.getSubscribeIsRead());
			}
			db.update("new_friend_table", cv, "uc_num=? and user_id=?",
					whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	/**
	 * Counts unread friend requests plus unread group invites; 0 on error.
	 * 
	 * @param userId
	 * @return
	 */
	public static int countUnreadNewFriends(String userId) {
		int count = 0;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		// The group count is taken while this method already holds the database from the
		// openDatabase call above.
		int groupCount = GroupInviteDao.countUnreadGroupInvites(userId);
		Cursor cursor = null;
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*)" + " from " + "new_friend_table");
			// is_read is compared with the string '0' here, while the group-invite count compares
			// isreaa with the number 0.
			sb.append(" where is_read='0'");
			sb.append(" and user_id=?");
			cursor = db.rawQuery(sb.toString(), new String[] { userId });
			if (cursor.moveToFirst()) {
				// When a row is found, the result is the friend count plus the group count; for
				// example, 3 unread requests and 2 unread invites give 5.
				count = cursor.getInt(0) + groupCount;
				return count;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An exception returns 0, dropping the group count even when it was read successfully.
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}

		// Reached only when the count query returns no row; then only the group count is returned.
		return groupCount;
	}

	public static boolean updateNewFriendRead(String readStatus, String userId) {
		boolean ret = true;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		try {
			String[] whereArgs = new String[] { userId };

			ContentValues cv = new ContentValues();
			// A null or empty userId leaves the values empty; otherwise every request of the user
			// gets the same read status.
			if (!"".equals(userId) && userId != null)
				cv.put("is_read", readStatus);
			db.update("new_friend_table", cv, "user_id=?", whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return ret;
	}

	public static boolean markAllRead(String isRead, String userId) {
		// Writes the same read status to friend requests and then to group invites; neither
		// update's result affects the returned true.
		updateNewFriendRead(isRead, userId);
		GroupInviteDao.updateGroupInviteRead(isRead, userId);
		return true;
	}

	public static boolean deleteAllInviteMessages(String userId) {
		// Deletes the user's friend requests and then their group invites; neither delete's
		// outcome is checked before returning.
		deleteNewFriends(userId);
		GroupInviteDao.deleteGroupInvites(userId);
		return false;
	}
}
