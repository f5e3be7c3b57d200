package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.PublicB2C;
import com.talletia.moa.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = ChatDatabaseHelper.class
			.getCanonicalName();

	public static int READ_FLAG = 1;
	public static int UNREAD_FLAG = 0;

	// 点对点消息表
	private static final String NORMAL_MSG_TABLE = "normal_msg_table";
	/**
	 * This is a correlated subquery that can only run inside a trigger body, because it refers to
	 * new.session_id and new.user_id. It counts rows of the same session and user that are still
	 * unread.
	 */
	private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from "
			+ NORMAL_MSG_TABLE
			+ " where isread="
			+ ChatDatabaseHelper.UNREAD_FLAG
			+ " and " + "session_id" + "=new.session_id and user_id=new.user_id)";

	private static final String CREATE_NORMAL_MSG_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s int,%s text,%s char(2),%s long)",

					NORMAL_MSG_TABLE, "id",

					"user_id",

					"session_id",

					"time",
					"isread", "type", "status", "txt",
					"auto_del",
					"nm_snapchat_clicktime");
	// 群组
	private static final String GROUP_MSG_TABLE = "group_msg_table";

	private static final String createGroupMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s char(32),%s long,%s int,%s int,%s int,%s text)",

					GROUP_MSG_TABLE, "id",

					"user_id",

					"session_id",

					"uri",

					"time",
					"isread", "type", "status", "txt");

	// 公众号消息
	private static final String PUBLIC_MSG_TABLE = "public_msg_table";

	// 公众号消息表
	private static final String createPublicMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s text,%s int,%s int)",

					PUBLIC_MSG_TABLE, "id",

					"user_id",

					"session_id",

					"time",
					"isread", "status", "txt_detail", "isdata", "model");

	/**
	 * Whenever isread changes on a public message row, this recomputes session_table.unread_count
	 * for the matching session and user. So markPublicMsgRead does not need to touch session_table
	 * itself.
	 */
	private static final String CREATE_UP_PUBLIC_MSG_TRIGGER = String
			.format("create trigger %s after update of %s on %s for each row begin update %s "
					+ "set %s=%s "
					+ "where %s=new.%s and %s=new.%s; END;",
					"up_public_msg", "isread", PUBLIC_MSG_TABLE,
					"session_table", "unread_count", ChatDatabaseHelper.PUBLIC_UNREAD_COUNT_SQL,

					"session_id", "session_id", "user_id", "user_id");

	/**
	 * When a row is deleted from public_user_table, session_name in session_table is set back to
	 * the deleted row's name. The session is matched on session_id equal to the deleted row's uri.
	 */
	private static final String CREATE_PUSER_DELETE_TRIGGER = String
			.format("CREATE TRIGGER %s after delete on %s for each row begin update %s set %s=old.%s where %s=old.%s; end;",
					"insert_puser", "public_user_table",
					"session_table", "session_name",
					"name", "session_id", "uri");

	private SQLiteDatabase database;

	String createBlockFriendsTableSql = "CREATE TABLE block_friends_table (_id INTEGER primary key autoincrement, _jid CHAR(50))";

	private volatile int openCount;

	public boolean clearUserMessages() {
		String userId = UserInfo.getInstance().getUserId();
		boolean success = true;
		openDatabase();
		try {
			// All three deletes share one transaction, so on failure none of the current user's
			// messages are removed and the method returns false.
			database.beginTransaction();

			database.delete(NORMAL_MSG_TABLE,
					String.format("%s=?", "user_id"), new String[] { userId });

			database.delete(GROUP_MSG_TABLE,
					String.format("%s=?", "user_id"), new String[] { userId });

			database.delete(PUBLIC_MSG_TABLE,
					String.format("%s=?", "user_id"), new String[] { userId });
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			// endTransaction runs in finally so the transaction is always closed. It commits only
			// if setTransactionSuccessful was reached.
			database.endTransaction();
			releaseDatabase();
		}
		return success;
	}

	/**
	 * isgroup 2 selects the group table, 3 the public table, and any other value the
	 * point-to-point table. The method returns false if no row had that id.
	 */
	public boolean deleteMessageById(int messageId, int isgroup) {
		openDatabase();
		boolean success = true;
		String tableName;
		switch (isgroup) {
		case 2:
			tableName = GROUP_MSG_TABLE;
			break;
		case 3:
			tableName = PUBLIC_MSG_TABLE;
			break;
		default:
			tableName = NORMAL_MSG_TABLE;
			break;
		}
		try {
			String whereClause = "id" + "=?";

			String[] whereArgs = new String[] { String.valueOf(messageId) };
			int ret = database.delete(tableName, whereClause, whereArgs);
			if (ret <= 0)
				success = false;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			releaseDatabase();
		}
		return success;
	}

	public boolean deleteSessionMessages(String sessionId, int isgroup) {
		openDatabase();
		boolean success = true;
		String tableName;

		switch (isgroup) {
		case 2:
			tableName = GROUP_MSG_TABLE;
			break;
		case 3:
			tableName = PUBLIC_MSG_TABLE;
			break;
		default:
			tableName = NORMAL_MSG_TABLE;
			break;
		}
		try {
			database.delete(tableName, "user_id" + "=? and "
					+ "session_id" + "=?", new String[] {
					UserInfo.getInstance().getUserId(), sessionId });
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			releaseDatabase();
		}
		return success;
	}

	/**
	 * Returns the number of rows changed from unread to read, or -1 if the update threw.
	 */
	public int markSessionRead(String sessionId, int isgroup) {
		int count = -1;
		openDatabase();
		try {
			switch (isgroup) {
			case 2:
				count = markGroupMsgRead(sessionId);
				break;
			case 3:
				count = markPublicMsgRead(sessionId);
				break;
			default:
				count = markNormalMsgRead(sessionId);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			count = -1;
		} finally {
			releaseDatabase();
		}
		return count;
	}

	/**
	 * Only rows that are currently unread are changed, so calling this again on the same session
	 * returns 0.
	 */
	public int markNormalMsgRead(String sessionId) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isread", READ_FLAG);
		String whereClause = "session_id=? and user_id=? and "
				+ "isread" + "=" + UNREAD_FLAG;
		String[] whereArgs = new String[] { sessionId,
				UserInfo.getInstance().getUserId() };
		return database.update(NORMAL_MSG_TABLE, contentValues, whereClause,
				whereArgs);
	}

	public int markGroupMsgRead(String sessionId) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isread", READ_FLAG);
		String whereClause = "session_id=? and user_id=? and "
				+ "isread" + "=" + UNREAD_FLAG;
		String[] whereArgs = new String[] { sessionId,
				UserInfo.getInstance().getUserId() };
		return database.update(GROUP_MSG_TABLE, contentValues, whereClause,
				whereArgs);
	}

	public int markPublicMsgRead(String sessionId) throws Exception {
		ContentValues contentValues = new ContentValues();
		contentValues.put("isread", READ_FLAG);
		String whereClause = "session_id=? and user_id=? and "
				+ "isread" + "=" + UNREAD_FLAG;
		String[] whereArgs = new String[] { sessionId,
				UserInfo.getInstance().getUserId() };
		return database.update(PUBLIC_MSG_TABLE, contentValues,
				whereClause, whereArgs);
	}

	public int countMessages(String sessionId, int isgroup) {
		int count = 0;
		Cursor cursor = null;
		openDatabase();
		String tableName;
		switch (isgroup) {
		case 2:
			tableName = GROUP_MSG_TABLE;
			break;
		case 3:
			tableName = PUBLIC_MSG_TABLE;
			break;
		default:
			tableName = NORMAL_MSG_TABLE;
			break;
		}
		try {
			cursor = database.query(tableName, new String[] { "id" },
					"session_id" + "=? and " + "user_id" + "=?", new String[] {
							sessionId, UserInfo.getInstance().getUserId() },
					null, null, null);
			// getCount makes the cursor walk the whole result set. Exceptions are not caught here
			// and reach the caller after the cursor is closed and the database released.
			count = cursor.getCount();
		} finally {
			if (cursor != null)
				cursor.close();
			releaseDatabase();
		}
		return count;
	}

	/**
	 * 未处理的審批信息
	 */
	public int countUnmarkedPublicMsgs(String sessionId) {
		Cursor cursor = null;
		openDatabase();
		try {
			int count = 0;
			if (database == null) {
				return count;
			}
			cursor = database.query(
					PUBLIC_MSG_TABLE,
					new String[] { "txt_detail" },
					"session_id=? and user_id=? and model=5",
					new String[] { sessionId,
							UserInfo.getInstance().getUserId() }, null, null,
					null);
			while (cursor.moveToNext()) {
				JSONObject json;
				try {
					json = new JSONObject(
							cursor.getString(cursor.getColumnIndex("txt_detail")));
					boolean isMark = json.optBoolean("isMark", false);
					if (!isMark) {
						count++;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseDatabase();
		}
	}
	public int updatePublicMessageStatus(String sessionId, String orderNo, String result, String aDate) {
		Cursor cursor = null;
		openDatabase();
		try{
			int count = 0;
			if(database == null){
				return count;
			}
			ContentValues values = new ContentValues();
			// The LIKE match on orderNo only narrows the candidates; the exact order number is
			// checked after parsing. For example, orderNo "12" also matches a row containing
			// "123". A % or _ inside orderNo acts as a wildcard here.
			cursor = database.query(
					PUBLIC_MSG_TABLE,
					new String[] { "id", "txt_detail" },
					"session_id=? and user_id=? and model=5 and txt_detail like ?",
					new String[] { sessionId,
							UserInfo.getInstance().getUserId(), "%" + orderNo + "%" }, null, null,
					null);
			while (cursor.moveToNext()) {
				try {
					PublicB2C bean = new PublicB2C(cursor.getString(cursor
							.getColumnIndex("txt_detail")));
					if(bean.getOrderNum().equals(orderNo)){
						bean.setMark(true);//已处理
						bean.setArgee("approved".equals(result));//已同意
						bean.setaDate(BaseUtil.parseDateTime(aDate));//审批时间
						// values is reused across rows, but txt_detail is overwritten before each
						// update, so no stale value is written.
						values.put("txt_detail", bean.toString());
						int id = cursor.getInt(cursor.getColumnIndex("id"));
						database.update(PUBLIC_MSG_TABLE, values, "id" + "=" + id, null);
						count ++;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return count;
		}finally{
			if(cursor != null){
				cursor.close();
			}
			releaseDatabase();
		}
	}

	public int getTotalUnreadCount() {
		Cursor cursor = null;
		openDatabase();
		try {
			int totalCount = 0;
			// Only positive unread_count values are summed. Returns 0 when the user has no
			// sessions.
			cursor = database.query("session_table",
					new String[] { "unread_count" },
					"user_id=? and unread_count>0",
					new String[] { UserInfo.getInstance().getUserId() }, null,
					null, null);
			while (cursor.moveToNext()) {
				totalCount += cursor.getInt(0);
			}
			return totalCount;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			releaseDatabase();
		}
	}

	/**
	 * openCount is only decremented here, and nothing is closed when it reaches zero, so the
	 * shared database stays open. Every openDatabase call must still be paired with exactly one
	 * call to this method, or the count drifts.
	 */
	public void releaseDatabase() {
		--openCount;
		if (openCount == 0) {
		}
	}

	/**
	 * Each call increments openCount and reassigns the shared database field, so callers must pair
	 * it with releaseDatabase in a finally block. The volatile counter is updated with ++ and --,
	 * which are not atomic across threads.
	 */
	public SQLiteDatabase openDatabase() {
		Thread.currentThread().getId();
		++openCount;
		database = this.getWritableDatabase("YOUR_DB_PASSWORD");
		return database;
	}

	//本地通讯录
	/**
	 * 保存本地联系人
	 */
	public void saveLocalFriends(List<PrivatePersonBean> localFriends) {
		if(localFriends == null || localFriends.isEmpty()){
			return;
		}
		if(!localFriends.isEmpty()){
			openDatabase();
			database.beginTransaction();
			try{
				// The list is walked from the end so that remove(i) never shifts an index that has
				// not been visited yet. The caller's list is emptied as each row is inserted;
				// after an exception it still holds the rows that were not inserted.
				for(int i = localFriends.size() - 1;i >= 0;i--){
					PrivatePersonBean bean = localFriends.get(i);
					ContentValues values = new ContentValues();
					values.put("local_friend_user_id", bean.getUserId());
					values.put("local_friend_user_ix", bean.getIsIxinUser());
					database.insert("public_local_friend_table", null, values);
					localFriends.remove(i);
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// setTransactionSuccessful runs in finally, so the rows inserted before a failure
				// are committed rather than rolled back.
				database.setTransactionSuccessful();
				database.endTransaction();
				releaseDatabase();
			}
		}
	}
	/**
	 * 修改本地通讯录手机号码比对状态
	 */
	public int updateLocalFriendIx(String id, String status) {
		int count = 0;
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("local_friend_user_ix", status);
		String where = "" + "local_friend_user_id" + "=?";
		String[] args = new String[]{id};
		try{
			count = database.update("public_local_friend_table", values, where, args);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			releaseDatabase();
		}
		return count;
	}
	
	/**
	 * 是否是有米信用户
	 * @return isIxinUser 
	 */
	public String getLocalFriendIx(String from) {
		Cursor cursor = null;
		String isIxinUser = null;
		openDatabase();
		try {
			cursor = database.query("public_local_friend_table", new String[] {
					"local_friend_user_ix" }, "local_friend_user_id" + "=?",
					new String[] { from }, null, null, null);
			// Only the first matching row is read; with no match the method returns null.
			if(cursor == null) return null;
			while (cursor.moveToNext()) {
				isIxinUser = cursor.getString(cursor
						.getColumnIndex("local_friend_user_ix"));
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)cursor.close();
			releaseDatabase();
		}
		return isIxinUser;
	}
	/**
	 * 获取全部本地联系人
	 */
	public List<PrivatePersonBean> getLocalFriends() {
		List<PrivatePersonBean> list = new ArrayList<PrivatePersonBean>();
		Cursor cursor = null;
		openDatabase();
		try {
			cursor = database.query("public_local_friend_table", new String[] { "local_friend_user_id", "local_friend_user_ix" },
					 null, null, null, null, null);
			if (cursor == null)
				return list;
			int index_from = cursor.getColumnIndex("local_friend_user_id");
			int index_ix = cursor.getColumnIndex("local_friend_user_ix");
			while (cursor.moveToNext()) {
				PrivatePersonBean bean = new PrivatePersonBean();
				bean.setUserId(cursor.getString(index_from));
				bean.setIsIxinUser(cursor.getString(index_ix));
				list.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			releaseDatabase();
		}
		return list;
	}

	public boolean isLocalFriend(String from) {
		Cursor cursor = null;
		boolean isLocalFriend = false;
		openDatabase();
		try {
			// The status here is a lowercase "a", while getApprovedFriendIds tests for an
			// uppercase "A". SQLite's = on text is case-sensitive by default, so the two methods
			// select different rows.
			cursor = database.query("public_local_friend_table", new String[] {
					"local_friend_user_id" }, "local_friend_user_ix" + "=? and " + "local_friend_user_id" + "=?",
					new String[] { "a", from }, null, null, null);
			if(cursor.getCount() > 0){
				isLocalFriend = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(cursor != null)cursor.close();
			releaseDatabase();
		}
		return isLocalFriend;
	}

	public List<String> getApprovedFriendIds() {
		List<String> list = new ArrayList<String>();
		Cursor cursor = null;
		openDatabase();
		try {
			cursor = database.query("public_local_friend_table", new String[] { "local_friend_user_id", "local_friend_user_ix" },
					 null, null, null, null, null);
			if (cursor == null)
				return list;
			int index_from = cursor.getColumnIndex("local_friend_user_id");
			int index_ix = cursor.getColumnIndex("local_friend_user_ix");
			while (cursor.moveToNext()) {
				String status = cursor.getString(index_ix);
				// "A".equals is null-safe, so rows with a null status are skipped.
				if("A".equals(status)){
					list.add(cursor.getString(index_from));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			releaseDatabase();
		}
		return list;
	}
	
	public void updateClickTime(int id, long clickTime) {
		openDatabase();
		try{
			ContentValues values = new ContentValues();
			// The click time is stored only on point-to-point messages; the other message tables
			// have no such column.
			values.put("nm_snapchat_clicktime", clickTime);
			database.update(NORMAL_MSG_TABLE, values, "id" + "=?", new String[]{String.valueOf(id)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			releaseDatabase();
		}
	}
}
