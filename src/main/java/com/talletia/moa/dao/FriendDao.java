/*
 * Reads and writes the current user's friend rows in friend_table, along with related session
 * names, phone rows and messages. Every method gets the database from ChatDatabaseHelper's default
 * instance and releases it in a finally block, so each call stands alone and no transaction spans
 * calls. saveFriends and saveContactsFriends call existsFriend, keyed on uc_num plus user_id, to
 * choose between insert and update, while lookups and deletion are keyed on uri plus user_id.
 * Failures are caught, printed and turned into a return value instead of being thrown.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.friend.Friend;
import com.talletia.moa.model.friend.FriendTel;
import com.talletia.moa.service.MOAConnection;
import com.talletia.moa.util.BaseUtil;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

/**
 * 影藏数据库交互，提供对外接口
 *
 */
public class FriendDao {

	/**
	 * 向好友表插入一条数据
	 * @param friend 好友信息
	 * @param userId 当前登录用户
	 * @return 总是返回true
	 */
	public static boolean insertFriend(Friend friend, String userId) {
		// The handle opened here is released in the finally block on every path, including the
		// return inside the catch.
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		try {
			
			//本地陌生人列表存在时，更新会话表中该uri对应的名字
			List<String> unknownamelist = MOAConnection.getInstance()
					.getUnknownamelist();
			String name=friend.getName();
			String uri=friend.getUri();
			// When the stranger list is non-null, the session entry for this uri is renamed before
			// the friend row is written, and this rename stays even if the insert below then
			// fails.
			if(unknownamelist!=null){
				unknownamelist.contains(uri);
				SessionDao.updateSessionName(name,uri);
			}
			// 将信息存入数据库中
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("name", friend.getName());
			values.put("nickname", friend.getNickName());
			values.put("uc_num", friend.getUc_num());
			values.put("bussiness_tel", friend.getBussiness_tel());
			values.put("office_address", friend.getOffice_address());
			values.put("uri", friend.getUri());
			values.put("id_usedixin", friend.getIs_usedixin());
			// etag holds the company id of the logged-in user, so every row written for that user
			// carries the same value.
			values.put("etag", UserInfo.getInstance().getCompanyid());
			values.put("pid",friend.getPid());
			values.put("department",friend.getLongDepartment());
			// No existence check is done here; saveFriends calls existsFriend first and routes
			// rows that already exist to updateFriend instead.
			db.insert("friend_table", null, values);
			return true;
		} catch (Exception e) {
			// Errors are only printed and the caller still gets true, so the result cannot tell
			// success from failure.
			e.printStackTrace();
			return true;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
	}
	/**
	 * 向好友表插入一条数据
	 * @param friend 联系人信息
	 * @param userId 当前登录用户
	 * @return 总是返回true
	 */
	public static boolean insertContactsFriend(ContactsFriendsModel friend, String userId) {
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		try {
			//本地陌生人列表存在时，更新会话表中该uri对应的名字
			List<String> unknownamelist = MOAConnection.getInstance()
					.getUnknownamelist();
			String name=friend.getName();
			String uri=friend.getUri();
			// Same stranger-list session rename as in insertFriend, done before the row is
			// written.
			if(unknownamelist!=null){
				unknownamelist.contains(uri);
				SessionDao.updateSessionName(name,uri);
			}
			ContentValues values = new ContentValues();
			values.put("user_id", userId);
			values.put("name", friend.getName());
			values.put("nickname", friend.getNickName());
			// uc_num is filled from the model's user id; the existence check in saveContactsFriends(List) looks rows
			// up by that same value.
			values.put("uc_num", friend.getUserId());
			values.put("bussiness_tel", friend.getPhone());
			values.put("office_address", friend.getOfficeAddress());
			values.put("uri", friend.getUri());
			values.put("id_usedixin", friend.getUsedIxin());
			// etag again takes the company id rather than any value from the contact model.
			values.put("etag", UserInfo.getInstance().getCompanyid());
			values.put("pid",friend.getPid());
			values.put("id_usedixin","T");
			values.put("department",friend.getDepartMent());
			db.insert("friend_table", null, values);
		} catch (Exception e) {
			e.printStackTrace();
			// An error still yields true, matching insertFriend, so callers cannot detect a failed
			// insert.
			return true;
		} finally {
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return true;
	}

    /**
     * 根据uc_num更新一个好友信息
     * @param friend 好友信息
     * @param userId 当前登录用户
     * @return 更新失败时返回false
     */
    public static boolean updateFriend(Friend friend, String userId) {
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
        try {
            // Rows are matched on uc_num and the owner user_id, the same pair existsFriend counts
            // on; uri, pid and the other columns are never changed by this method.
            String[] args = {friend.getUc_num(), userId};
           
                ContentValues values = new ContentValues();
                if (!"".equals(userId) && userId != null) {
                values.put("name", friend.getName());
                values.put("nickname", friend.getNickName());
                values.put("bussiness_tel", friend
                        .getBussiness_tel());
                values.put("office_address", friend
                        .getOffice_address());
                values.put("department", friend
                        .getLongDepartment());
            }
            db.update("friend_table", values,
                    "uc_num=? and user_id=?", args);
        } catch (Exception e) {
            e.printStackTrace();
            // false comes back only when an exception escapes; an update that matches no rows
            // still returns true.
            return false;
        } finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return true;
    }

    /**
     * 保存好友节点，如果原本数据库中存在，则更新，不存在则插入。
     * @param friendList 好友列表
     * 
     */
    public static void saveFriends(List<Friend> friendList) {
        // 循环处理好友
        if (friendList != null && friendList.size() > 0) {
            // The logged-in user id is read once and used for every existence check and write in
            // the loop.
            String userId=UserInfo.getInstance().getUserId();
            for (Friend friend : friendList) {
                // Example: given two friends where only the second one's uc_num already has a row
                // for this user, the first is inserted and the second updated.
                if (!existsFriend(friend.getUc_num(), userId)) {
                    insertFriend(friend, userId); // 加入当前登录用户
                } else {
                	 updateFriend(friend, userId); // 加入当前登录用户
                }

                // The phone record is kept in FriendTelDao's table, keyed by the phone record's
                // uri, and is inserted or updated after the friend row for each friend in the
                // list.
                FriendTel friendTel = friend.getFriendTel();
                String friendURI = friendTel.getUri();
                if (!FriendTelDao.hasFriendTel(friendURI)) {
                    FriendTelDao.insertFriendTel(friendTel);
                } else {
                    FriendTelDao.updateFriendTel(friendTel);
                }
            }

        }
    }
    /**
	 * 保存联系人好友，数据库中不存在时插入。
	 * @param friendList 联系人列表
	 * 
	 */
	public static void saveContactsFriends(List<ContactsFriendsModel> friendList) {
		// 循环处理联系人
		if (friendList != null && friendList.size() > 0) {
			String userId=UserInfo.getInstance().getUserId();
			for (ContactsFriendsModel contactsFriendsModel : friendList) {
				// Contacts that already have a row are left as they are; this method has no update
				// path.
				if (!existsFriend(contactsFriendsModel.getUserId(), userId)) {
					insertContactsFriend(contactsFriendsModel, userId); // 加入当前登录用户
				}
			}

		}
	}

    /**
     * 根据uri删除好友，并删除新好友记录和与该好友的普通消息
     * @param uri
     * @return 删除成功返回true
     */
    public static boolean deleteFriend(String uri) {
        // 为空，或者为讨论组
        if (BaseUtil.isBlankStr(uri) || uri.contains(BaseUtil.teamName)) {
            // Blank uris and discussion-group uris (those containing BaseUtil.teamName) return
            // false before the database is opened, so no release is needed.
            return false;
        }
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                .openDatabase();
        try {
            String uid=UserInfo.getInstance().getUserId();
            // The three deletes share one transaction: if any throws, setTransactionSuccessful is
            // skipped and endTransaction rolls all of them back.
            db.beginTransaction();
            // 删除好友信息
            db.delete("friend_table", "user_id=? and uri=? ", new String[] {uid, uri });
            // 删除新好友信息
            db.delete("new_friend_table", "user_id=? and uri=? ",
                    new String[] { uid, uri });
            // 删除普通消息信息
            db.delete("normal_msg_table", "user_id=? and session_id=? ",
                    new String[] { uid, uri });
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The transaction has to be ended before the handle is released back to
            // ChatDatabaseHelper.
            db.endTransaction();
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return true;
    }
    /**
	 *判断好友是否已经存在
	 *@return true 已经存在 false 不存在
	 */
	public static boolean existsFriend(String ucnumber,String UID) {

		Cursor cursor = null;
		int count = 0;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select count(*) from friend_table");
			sql.append(" where uc_num=?");
			sql.append(" and user_id=?");
			// count(*) without grouping returns exactly one row, so the count is read from the
			// first row.
			cursor = db.rawQuery(sql.toString(), new String[] { ucnumber, UID });
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A query error reports the friend as absent, which makes saveFriends insert instead
			// of update.
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		if (count > 0) {
			return true;
		}
		return false;
	}
	/**
	 * 加载指定URI的联系人
	 * @param uri 联系人URI
	 * @return 联系人信息
	 */
	public static ContactsFriendsModel loadContactsFriend(String uri) {

		ContactsFriendsModel friend = null;
		// A null result here, meaning no row for this uri under the current user, makes the method
		// return null without looking up phone data.
		Friend friendCache = getFriendByUri(uri);
		if (friendCache != null) {
			friend = new ContactsFriendsModel();
			friend.setName(friendCache.getName());
			friend.setPid(friendCache.getPid());
			//其他信息
			friend.setUri(friendCache.getUri());
			// etag is set to 0 instead of copying the stored column, which holds the company id.
			friend.setEtag(0);
			friend.setUsedIxin(friendCache.getIs_usedixin());
			//地址和默认显示的电话
			friend.setOfficeAddress(friendCache.getOffice_address());
			friend.setPhone(friendCache.getBussiness_tel());
			// The model's userId is filled from the stored pid.
			friend.setUserId(friendCache.getPid());
			FriendTel friendTel = FriendTelDao.getFriendTelByUri(uri);
			// Phone fields stay unset when FriendTelDao has no row for this uri.
			if (friendTel != null) {
				//将friendTel的值作为电话信息
				friend.setDtel(friendTel.getTel_cur());
				friend.setHomePhone(friendTel.getTel_home());
				friend.setTel1(friendTel.getTel1());
				friend.setTel2(friendTel.getTel2());
				friend.setTel3(friendTel.getTel3());
			}
		}
		return friend;
	}
	
	/**
	 * 按照uri获取好友信息
	 * @param uri
	 * @return 好友信息
	 */
	public static Friend getFriendByUri(String uri) {
		Cursor cursor = null;
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		try {
			// Filtering on user_id as well scopes the lookup to the logged-in account, so the same
			// uri stored under another account is not returned.
			String selection = "uri=? and user_id=?";
			cursor = db
					.query("friend_table", new String[] {
							"name", "uc_num",
							"bussiness_tel",
							"office_address",
							"uri",
                            "etag",
                            "id_usedixin","pid", "department", "nickname"
                    }, selection, new String[] { uri,
							UserInfo.getInstance().getUserId() }, null,
							null, null);
			if (cursor.moveToFirst()) {
				// Only the first matching row is used.
				return new Friend(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// An error gives null, the same result as no matching row.
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return null;
	}
	
	/**
	 * 按照uri判断某个人是否是好友
	 * @param uri
	 * @return true代表是好友，false代表不是好友
	 */
	public static boolean hasFriendWithUri(String uri) {
		String uid=UserInfo.getInstance().getUserId();
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		
		String[] colums = new String[] { "id" };
		String whereClause = "uri=? and user_id=?";
		String[] whereArgs = new String[] { uri, uid };
		Cursor cursor = null;
		try {
			// Only existence matters, so just the id column is requested and the first row
			// decides.
			cursor = db.query("friend_table", colums, whereClause,
					whereArgs, null, null, null);
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return false;
	}

	/**
	 * 获取所有好友的Uri
	 * @return 好友列表，没有好友时返回null
	 */
	public static List<String> getFriendUris() {

		Cursor cursor = null;
		List<String> uris = new ArrayList<String>();
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
				.openDatabase();
		try {
			String selection = "user_id=?";
			String[] selectionArgs = new String[] { UserInfo.getInstance()
					.getUserId() };
			cursor = db.query("friend_table",
					new String[] { "uri" }, selection,
					selectionArgs, null, null, null);
			// No rows at all returns null rather than an empty list; the finally block still
			// closes the cursor and releases the database.
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					String uri = cursor.getString(cursor
							.getColumnIndex("uri"));
					uris.add(uri);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// On error the list gathered so far is returned, possibly empty, so callers see null
			// for no friends and a list (maybe empty) after a failure.
			return uris;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
		}
		return uris;
	}

}
