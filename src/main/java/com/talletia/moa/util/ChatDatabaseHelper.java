/*
 * Stores the app's chat data in a SQLCipher database reached through one shared helper instance.
 * It creates and upgrades the schema, then offers insert, query, update and delete methods for
 * one-to-one, group and public-account messages, sessions, friends, groups and members, public
 * accounts, call and meeting history, and local contact status. The session list is derived data:
 * triggers on the three message tables rebuild the matching session_table row whenever a message
 * is inserted, deleted or marked read. Most data methods call openDatabase, which raises openCount
 * and refreshes the shared database field, and pair it with releaseDatabase in a finally block, so
 * nested helper calls only deepen the count. Most queries are scoped to the current user through
 * UserInfo's user id, and a few methods also merge in the device's phone contacts from the
 * ContactsContract provider.
 */
package com.talletia.moa.util;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.BaseColumns;
import android.util.Log;
import com.talletia.moa.MOAApp;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.bms.model.Message;
import com.talletia.bms.model.MsgData;
import com.talletia.moa.R;
import com.talletia.moa.activity.CallLogActivity;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.PublicB2C;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import com.talletia.moa.service.MOAServiceImpl;
import com.talletia.moa.task.FriendDataTask;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.Collection;

/**
 * Extends the SQLCipher open helper rather than the platform one, so onCreate or onUpgrade run
 * inside the first getWritableDatabase call that openDatabase makes, not when the constructor
 * runs.
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

	// 点对点消息表
	private static final String NORMAL_MSG_TABLE = "normal_msg_table";
	// 群组
	private static final String GROUP_MSG_TABLE = "group_msg_table";

	// 公众号消息
	private static final String PUBLIC_MSG_TABLE = "public_msg_table";
	/**
	 * Log tag used by the friend lookup and prefix reset methods; it holds the fully qualified
	 * class name.
	 */
	private final static String TAG = ChatDatabaseHelper.class
			.getCanonicalName();

	/**
	 * Values stored in the isread column of all three message tables. The markXxxMsgRead methods
	 * write READ_FLAG, and the unread-count subqueries below copy UNREAD_FLAG's value into their
	 * SQL text when the class initialises, so the triggers count rows whose isread equals that
	 * value.
	 */
	public static int READ_FLAG = 1, UNREAD_FLAG = 0;
	/**
	 * Subquery that counts unread one-to-one messages for the session and owner of the row being
	 * processed. It refers to that row through new., so it only works inside a trigger body. The
	 * triggers fire AFTER the change, so the count already includes that row: two unread rows plus
	 * one unread insert gives 3, and marking all three read gives 0.
	 */
	private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from normal_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and " + "session_id=new.session_id and " + "user_id=new.user_id)";
	/**
	 * Same unread count over group_msg_table, used by the group insert trigger and the group
	 * isread-update trigger.
	 */
	private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and "
			+ "session_id=new.session_id and " + "user_id=new.user_id)";
	/**
	 * Same unread count over public_msg_table, used by the public insert trigger and the public
	 * isread-update trigger.
	 */
	private static final String PUBLIC_UNREAD_COUNT_SQL = "(select count(*) from public_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and "
			+ "session_id=new.session_id and " + "user_id=new.user_id)";
	/**
	 * Call history. start_date is read back as a long and sorted descending, my_tel is compared
	 * with the current user id by getCallLogs and getAllCallLogs, and call_type is compared with
	 * the requested type.
	 */
	private static final String CREATE_CALL_HISTORY_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s LONG,%s CHAR(50),%s CHAR(50),%s INTEGER,%s INTEGER,%s CHAR(50))",
					"callhis_table", "id", "start_date",
					"my_tel", "call_tel", "call_type",
					"duration", "call_name");

	/**
	 * Meeting history with an autoincrement id. members holds the text from
	 * MeetHisModel.getJsonMember and is returned unparsed by getMeetHistory, which filters on
	 * host_id and sorts by start_date.
	 */
	private static final String CREATE_MEET_HISTORY_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s CHAR(20),%s CHAR(64),%s LONG,%s TEXT,%s LONG)",
					"meethis_table", "id", "mid",
					"host_id", "start_date",
					"members", "end_date");

	/**
	 * One summary row per owner user_id and session_id, written by the message triggers.
	 * session_type is set to 1, 2 or 3 by the normal, group and public insert triggers,
	 * unread_count mirrors the unread subqueries, and istop with top_time decides pinning order in
	 * getSessionMessages.
	 */
	private static final String CREATE_SESSION_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s int,"
					+ "%s char(80),%s text,%s int,"
					+ "%s long,%s int,%s long,"
					+ "%s int, %s int)", "session_table", "id",
					"user_id", "session_id", "msg_type",
					"session_name", "txt", "unread_count",
					"time", "session_type", "top_time",
					"istop", "auto_del");
	/**
	 * One-to-one messages. auto_del and nm_snapchat_clicktime drive the self-destruct pass in
	 * queryNormalMessages: insertNormalMsg writes auto_del and updateClickTime sets the click
	 * time.
	 */
	private static final String CREATE_NORMAL_MSG_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s long,"
					+ "%s int,%s int,%s int,"
					+ "%s text,%s char(2),%s long" + ")", "normal_msg_table",
					"id", "user_id", "session_id",
					"time", "isread", "type",
					"status", "txt", "auto_del",
					"nm_snapchat_clicktime");

	/**
	 * Group messages. uri holds the sender, which queryGroupMessages resolves to a display name
	 * through member_table.
	 */
	private static final String createGroupMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s char(32),"
					+ "%s long,%s int,%s int,"
					+ "%s int,%s text"

					+ ")", "group_msg_table", "id", "user_id",
					"session_id", "uri", "time",
					"isread", "type", "status", "txt");

	/**
	 * Public-account messages. model plays the part of a message type and txt_detail the part of
	 * the text, which is why the public triggers and view read those two columns where the others
	 * read type and txt.
	 */
	private static final String createPublicMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s long,"
					+ "%s int,%s int,%s text,"
					+ "%s int,%s int" + ")", "public_msg_table", "id",
					"user_id", "session_id", "time",
					"isread", "status", "txt_detail",
					"isdata", "model");

	/**
	 * Contacts of each signed-in user. user_id is the owner, etag is filled with the company id by
	 * saveEmployees and insertUnknownFriend and filtered on by loadFriends, and uri is the key
	 * most lookups use. Each insert fires the friend trigger, which seeds friend_info_table and
	 * renames the matching session.
	 */
	private static final String CREATE_FRIEND_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s char(32),"
					+ "%s char(32),%s char(32),%s char(100),"
					+ "%s char(50),%s char(32),%s long, %s char(100), %s char(100)" + ")",
					"friend_table", "id", "user_id", "name",
					"nickname", "uc_num", "bussiness_tel",
					"office_address", "uri", "id_usedixin",
					"etag", "pid", "department");

	/**
	 * friend_unkonw_table has the same shape as friend_table without pid and department;
	 * getFriendName and getUnknownFriendName fall back to it when friend_table gives no name for a
	 * uri.
	 */
	private static final String CREATE_FRIEND_UNKNOWN_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s char(32),"
					+ "%s char(32),%s char(32),%s char(100),"
					+ "%s char(50),%s char(32),%s long" + ")",
					"friend_unkonw_table", "id", "user_id",
					"name", "nickname", "uc_num",
					"bussiness_tel", "office_address", "uri",
					"id_usedixin", "etag");

	/**
	 * Per-uri profile data keyed by fi_uri: avatar paths of several sizes, signa, img_state and
	 * img_id. The friend insert trigger writes the row with img_state -1, resetImgState sets it to
	 * 0, and loadFriends reads fi_uri to set mark info.
	 */
	private static final String CREATE_FRIEND_INFO_TABLE = String.format(
			"create table %s (%s char(50) PRIMARY KEY," + "%s char(200),%s char(200),%s char(200),%s char(200),%s char(200),%s char(100),%s int, %s int, %s char(100)"
					+ ")", "friend_info_table", "fi_uri",
			"img_path", "img_path_small",
			"img_path_mid", "img_path_big",
			"img_path_origin", "signa",
			"img_state", "img_id",
			"pid");

	/**
	 * Groups of each owner user_id, looked up by group_id. status 1 marks a group active for
	 * hasActiveGroupMatching, and another_name holds the member-name list built by saveMembers.
	 * Deleting a row fires tg_group_del, which clears the group's members and session.
	 */
	private static final String CREATE_GROUP_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s text,%s text,%s text,"
					+ "%s text,%s text,%s int,"
					+ "%s int,%s int,%s int,"
					+ "%s long,%s text,%s long,"
					+ "%s text,%s int,%s text,"
					+ "%s text,%s int,%s text,"
					+ "%s text" + ")", "group_table", "id",
					"group_id", "user_id", "uri", "name",
					"description", "type",

					"group_type", "status", "max_members",
					"create_date", "creator", "modify_date",
					"who_modify", "occupants", "subject",
					"another_name", "save_statue", "my_nickname",
					"msg_disturb_flag");

	/**
	 * Members of each group as seen by the owner user_id. member_uri links group messages to
	 * member_name, and saveMembers rewrites a group's rows as a whole.
	 */
	private static final String CREATE_MEMBER_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s text,%s text,%s text,"
					+ "%s text,%s text,%s text,"
					+ "%s text" + ")", "member_table", "id",
					"user_id", "member_id", "member_uri",
					"member_name", "group_id",
					"member_pid", "member_nickname");
	/**
	 * Group invitations per owner: time, the group's gid and gname, the inviter's invitejid and
	 * invitename, and two int flags isaccept and isreaa.
	 */
	private static final String CREATE_GROUP_INVITE_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s text,%s long,%s text,"
					+ "%s text,%s text,%s text,"
					+ "%s int,%s int" + ")", "group_invite_table", "id",
					"user_id", "time", "gid",
					"gname", "invitejid",
					"invitename", "isaccept",
					"isreaa");
	/**
	 * Attachment details for messages of all three kinds. It has no key: fid holds the message row
	 * id and session_id is stored as well, because ids from the three message tables can overlap
	 * and the views join on both columns. The message delete triggers remove the row with the same
	 * fid and session_id.
	 */
	private static final String CREATE_DATA_TABLE = String
			.format("create table %s (%s int,"
					+ "%s char(32),%s text,%s text,"
					+ "%s text,%s int" + ")", "data_table", "fid",
					"session_id", "subject", "detail",
					"path", "ftype");
	/**
	 * Public accounts followed by each owner user_id. uri carries PublicUser.getCode() and is the
	 * lookup key; version lets existsPublicUser compare a stored account with a given version.
	 */
	private static final String CREATE_PUBLIC_USER_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s text,%s char(50),%s char(50)," + "%s char(100),%s char(20),%s text,"
					+ "%s char(100),%s char(10)" + ")",
					"public_user_table", "id", "user_id",
					"uri", "name",
					"path", "version",
					"menu", "description",
					"force");

	/**
	 * View joining each one-to-one message to its data_table row. Although written as a left join,
	 * the WHERE clause requires id=fid and equal session_id, so a message without a data row is
	 * left out; the insert methods add that row inside the same transaction. The message's own id
	 * is exposed as id.
	 */
	private final static String CREATE_NORMAL_MSG_VIEW = String.format(
			"CREATE VIEW %s as select %s.%s as id,"
					+ "%s.%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
					+ " from %s left join %s where %s=%s and %s.%s=%s.%s",
			"normal_msg_data", "normal_msg_table", "id", "normal_msg_table",
			"session_id", "user_id", "time",
			"auto_del", "nm_snapchat_clicktime", "isread", "type",
			"status", "txt", "subject", "detail",
			"path", "ftype", "normal_msg_table", "data_table",
			"id", "fid", "normal_msg_table", "session_id",
			"data_table", "session_id");

	/**
	 * Group counterpart of the view, also exposing user_id and uri so queryGroupMessages can
	 * filter by owner and resolve the sender.
	 */
	private final static String CREATE_GROUP_MSG_VIEW = String.format(
			"CREATE VIEW %s as select %s.%s as id,%s,"
					+ "%s.%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
					+ " from %s left join %s where %s=%s and %s.%s=%s.%s",
			"group_msg_data", "group_msg_table", "id", "user_id",
			"group_msg_table", "session_id", "uri", "time",
			"isread", "type", "status", "txt",
			"subject", "detail", "path",
			"ftype", "group_msg_table", "data_table", "id",
			"fid", "group_msg_table", "session_id", "data_table",
			"session_id");

	/**
	 * Public-account counterpart, passing model and txt_detail through under their own names.
	 */
	private final static String CREATE_PUBLIC_MSG_VIEW = String
			.format("CREATE VIEW %s as select %s.%s as id,%s,"
					+ "%s.%s,%s,%s,%s,%s,%s,%s,%s,%s,%s"
					+ " from %s left join %s where %s=%s and %s.%s=%s.%s",
					"public_msg_data", "public_msg_table", "id",
					"user_id", "public_msg_table", "session_id",
					"time", "isread", "model",
					"status", "txt_detail", "subject",
					"detail", "path", "ftype",
					"public_msg_table", "data_table", "id", "fid",
					"public_msg_table", "session_id", "data_table",
					"session_id");

	// 插入正常消息的触发器，更新session表
	private final static String CREATE_INSERT_NORMAL_MSG_TRIGGER = String
			.format("Create Trigger %s AFTER INSERT On %s FOR EACH ROW begin "
					+ "REPLACE INTO %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES((SELECT %s FROM %s WHERE %s=new.%s AND %s=new.%s),"
					+ "new.%s,new.%s,%s,%s,new.%s,new.%s,%s,new.%s,new.%s,"
					+ "(SELECT %s FROM %s WHERE %s=new.%s AND %s=new.%s),new.%s); END;",
					"insert_normal_msg", "normal_msg_table", "session_table",
					"id", "user_id", "session_id",
					"session_name", "session_type",
					"msg_type", "txt", "unread_count",
					"time", "top_time", "istop",
					"auto_del",

					"id", "session_table", "user_id",
					"user_id", "session_id", "session_id",
					"user_id", "session_id",

					"(select name from friend_table where uri=new.session_id)",
					1, "type", "txt",
					NORMAL_UNREAD_COUNT_SQL, "time", "time",
					"istop",

					"session_table", "user_id", "user_id",
					"session_id", "session_id",
					"auto_del");
	// 删除正常消息触发器，更新session表
	private final static String CREATE_DEL_NORMAL_MSG_TRIGGER = String
			.format("CREATE TRIGGER %s after delete on %s for each row begin "
					+ "delete from %s where %s=old.%s and %s=old.%s and (select count(*) from %s where %s=old.%s and %s=old.%s) <= 0; "
					+ "update %s set %s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1)"
					+ " where %s=old.%s and %s = old.%s; delete from %s where %s=old.%s and %s=old.%s; end;",

					"del_normal_msg", "normal_msg_table", "session_table",
					"user_id", "user_id", "session_id",
					"session_id",

					"normal_msg_table", "session_id", "session_id",
					"user_id", "user_id",

					"session_table", "time", "time",
					"normal_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"auto_del", "auto_del",

					"normal_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"txt", "txt",

					"normal_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"msg_type", "type",

					"normal_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"user_id", "user_id", "session_id",
					"session_id",

					"data_table", "fid", "id",
					"session_id", "session_id");
	// 已读消息触发器，更新session表
	private final static String CREATE_UP_NORMAL_MSG_TRIGGER = String
			.format("create trigger %s after update of %s on %s for each row begin "
					+ "update %s set %s=%s where %s=new.%s and %s=new.%s; END;",
					"up_normal_msg", "isread", "normal_msg_table",
					"session_table", "unread_count",
					NORMAL_UNREAD_COUNT_SQL, "session_id",
					"session_id", "user_id", "user_id");
	// 插入群组消息的触发器，更新session表
	private final static String CREATE_INSERT_GROUP_MSG_TRIGGER = String
			.format("Create Trigger %s AFTER INSERT On %s FOR EACH ROW begin "
					+ "REPLACE INTO %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES((SELECT %s FROM %s WHERE %s=new.%s AND %s=new.%s),"
					+ "new.%s,new.%s,%s,%s,new.%s,new.%s,%s,new.%s,new.%s,"
					+ "(SELECT %s FROM %s WHERE %s=new.%s AND %s=new.%s)); END;",
					"insert_group_msg", "group_msg_table", "session_table",
					"id", "user_id", "session_id",
					"session_name", "session_type",
					"msg_type",

					"txt", "unread_count", "time",
					"top_time", "istop",

					"id", "session_table", "user_id",
					"user_id", "session_id", "session_id",

					"user_id", "session_id",

					"(select name from group_table where group_id=new.session_id and user_id=new.user_id )",

					2, "type", "txt",
					GROUP_UNREAD_COUNT_SQL, "time", "time",

					"istop",

					"session_table", "user_id", "user_id",
					"session_id", "session_id",

					"group_table", "modify_date", "time",

					"group_msg_table", "type",
					6, "time");
	// 删除群组消息触发器，更新session表
	private final static String CREATE_DEL_GROUP_MSG_TRIGGER = String
			.format("CREATE TRIGGER %s after delete on %s for each row begin "
					+ "delete from %s where %s=old.%s and %s=old.%s and (select count(*) from %s where %s=old.%s and %s=old.%s) <= 0; "
					+ "update %s set %s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1)"
					+ " where %s=old.%s and %s = old.%s; delete from %s where %s=old.%s and %s=old.%s; end;",

					"del_group_msg", "group_msg_table", "session_table",
					"user_id", "user_id", "session_id",
					"session_id",

					"group_msg_table", "session_id", "session_id",
					"user_id", "user_id",

					"session_table", "time", "time",
					"group_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"txt", "txt",

					"group_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"msg_type", "type",

					"group_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"user_id", "user_id", "session_id",
					"session_id",

					"data_table", "fid", "id",
					"session_id", "session_id");
	// 已读群组消息触发器，更新session表
	private final static String CREATE_UP_GROUP_MSG_TRIGGER = String
			.format("create trigger %s after update of %s on %s for each row begin "
					+ "update %s set %s=%s where %s=new.%s and %s=new.%s; END;",
					"up_group_msg", "isread", "group_msg_table",
					"session_table", "unread_count",
					GROUP_UNREAD_COUNT_SQL, "session_id",
					"session_id", "user_id", "user_id");
	// 插入公众号消息，更新session表
	private final static String CREATE_INSERT_PUBLIC_MSG_TRIGGER = String
			.format("Create Trigger %s AFTER INSERT On %s FOR EACH ROW begin "
					+ "REPLACE INTO %s(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s) VALUES((SELECT %s FROM %s WHERE %s=new.%s AND %s=new.%s),"
					+ "new.%s,new.%s,%s,%s,new.%s,new.%s,%s,new.%s,new.%s); END;",
					"insert_public_msg", "public_msg_table", "session_table",
					"id", "user_id", "session_id",
					"session_name", "session_type",
					"msg_type",

					"txt", "unread_count", "time",
					"top_time",

					"id", "session_table", "user_id",
					"user_id", "session_id", "session_id",

					"user_id", "session_id",

					"(select name from public_user_table where uri=new.session_id limit 1)",

					3, "model", "txt_detail",
					PUBLIC_UNREAD_COUNT_SQL, "time", "time");
	// 删除公众号消息触发器，更新session表
	private final static String CREATE_DEL_PUBLIC_MSG_TRIGGER = String
			.format("CREATE TRIGGER %s after delete on %s for each row begin "
					+ "delete from %s where %s=old.%s and %s=old.%s and (select count(*) from %s where %s=old.%s and %s=old.%s) <= 0; "
					+ "update %s set %s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1),"
					+ "%s=(select %s from %s where %s=old.%s and %s=old.%s order by %s desc limit 1)"
					+ " where %s=old.%s and %s = old.%s; delete from %s where %s=old.%s and %s=old.%s; end;",

					"del_public_msg", "public_msg_table", "session_table",
					"user_id", "user_id", "session_id",
					"session_id",

					"public_msg_table", "session_id", "session_id",
					"user_id", "user_id",

					"session_table", "time", "time",
					"public_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"txt", "txt_detail",

					"public_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"msg_type", "model",

					"public_msg_table", "user_id", "user_id",
					"session_id", "session_id", "time",
					"user_id", "user_id", "session_id",
					"session_id",

					"data_table", "fid", "id",
					"session_id", "session_id");

	// 已读公众号消息触发器，更新session表
	private final static String CREATE_UP_PUBLIC_MSG_TRIGGER = String
			.format("create trigger %s after update of %s on %s for each row begin "
					+ "update %s set %s=%s where %s=new.%s and %s=new.%s; END;",
					"up_public_msg", "isread", "public_msg_table",
					"session_table", "unread_count",
					PUBLIC_UNREAD_COUNT_SQL, "session_id",
					"session_id", "user_id", "user_id");

	// 删除公众号触发器，更新session表
	private final static String CREATE_PUSER_DELETE_TRIGGER = String.format(
			"CREATE TRIGGER %s after delete on %s for each row begin "
					+ "update %s set %s=old.%s where %s=old.%s; end;",
			"insert_puser", "public_user_table", "session_table", "session_name",
			"name", "session_id", "uri");

	// 插入好友之后，更新session表和img_state为-1
	private final static String CREATE_FRIEND_INSERT_TRIGGER = String
			.format("CREATE TRIGGER %s after insert on %s for each row begin "
					+ "replace into %s(%s,%s) values(new.%s,%s); update %s set %s=new.%s where %s=new.%s; end;",
					"insert_friend", "friend_table", "friend_info_table",
					"fi_uri", "img_state",
					"uri", -1, "session_table", "session_name",
					"name", "session_id", "uri");

	/**
	 * Built when the class is initialised, so MOAApp.getContext() must already return a context at
	 * that point. A failed creation leaves the field null, and both getters then try again.
	 */
	private static ChatDatabaseHelper instance = createInstance(MOAApp
			.getContext());

	/**
	 * Returns the shared helper. The context argument is not used: creation always goes through
	 * MOAApp.getContext(). The result is still null if createInstance fails again.
	 */
	public static ChatDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = createInstance(MOAApp.getContext());
		}

		return instance;
	}

	/**
	 * Same lazy lookup as getInstance, for callers that have no context at hand.
	 */
	public static ChatDatabaseHelper getDefaultInstance() {
		if (instance == null) {
			instance = createInstance(MOAApp.getContext());
		}

		return instance;
	}

	/**
	 * Creates the helper only when none exists, using the app's versionCode plus one as the schema
	 * version. Every release with a higher versionCode therefore makes SQLCipher run onUpgrade on
	 * the next open: versionCode 57 gives schema version 58. Any exception is printed and the
	 * current, possibly null, instance is returned.
	 */
	private static ChatDatabaseHelper createInstance(Context context) {

		Stopwatch watch = new Stopwatch("DatabaseUtil");

		watch.mark("get database start");
		if (instance == null) {
			int dbVersion = 0;
			try {
				dbVersion = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).versionCode;
				instance = new ChatDatabaseHelper(context, dbVersion + 1);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		watch.logElapsed("get database end");

		return instance;
	}

	/**
	 * Handle shared by all methods. openDatabase reassigns it on every call, and methods read it
	 * afterwards rather than keeping a local copy.
	 */
	private SQLiteDatabase database;

	/**
	 * Number of openDatabase calls not yet matched by releaseDatabase. Nested helpers such as
	 * insertMsgData or hasFriendByUcNum raise and lower it inside their caller's bracket.
	 */
	private volatile int openCount;

	/**
	 * Points the helper at the file ixin.db; nothing is opened until openDatabase calls
	 * getWritableDatabase.
	 */
	private ChatDatabaseHelper(Context context, int dbVersion) {
		super(context, "ixin.db", null, dbVersion);
		// Loads the SQLCipher native libraries. This must happen before the first open, and it
		// does, because openDatabase is an instance method and can only run after the constructor.
		SQLiteDatabase.loadLibs(context);
		openCount = 0;
	}

    /**
     * 创建所有表的SQL
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Tables are created before views and triggers, because each trigger is attached to an
        // existing table and the views select from them. The trigger set is what keeps
        // session_table in step with the message tables.
        Log.d("xx", "onCreate");
        System.out.println("CARETE_SQL_NORMAL_MSG" + CREATE_NORMAL_MSG_SQL);
        db.execSQL(CREATE_MEET_HISTORY_SQL);
        db.execSQL(CREATE_CALL_HISTORY_SQL);
        db.execSQL(CREATE_SESSION_TABLE);
        db.execSQL(CREATE_NORMAL_MSG_SQL);
        db.execSQL(createGroupMsgSql);
        db.execSQL(createPublicMsgSql);
        db.execSQL(CREATE_FRIEND_TABLE);
        db.execSQL(CREATE_FRIEND_INFO_TABLE);
        db.execSQL(CREATE_GROUP_TABLE);
        db.execSQL(CREATE_MEMBER_TABLE);
        db.execSQL(CREATE_DATA_TABLE);
        db.execSQL(CREATE_PUBLIC_USER_TABLE);
        db.execSQL(CREATE_GROUP_INVITE_TABLE);
        // Views follow the message tables and data_table that they join.
        db.execSQL(CREATE_NORMAL_MSG_VIEW);
        db.execSQL(CREATE_GROUP_MSG_VIEW);
        db.execSQL(CREATE_PUBLIC_MSG_VIEW);
        // 监听三个消息表内容变化的触发器，重新刷新会话表以更新未读个数字段
        db.execSQL(CREATE_INSERT_NORMAL_MSG_TRIGGER);
        // One-to-one delete trigger. It removes the session row when no message is left for that
        // owner and session; otherwise it copies time, auto_del, txt and type of the newest
        // remaining message into it. It then deletes the message's data_table row matched by fid
        // and session_id. Deleting the newest of three messages makes the session show the second
        // one.
        db.execSQL(CREATE_DEL_NORMAL_MSG_TRIGGER);
        // Fires only on updates of isread and recomputes unread_count for the session.
        // markNormalMsgRead changing three unread rows fires it three times and leaves the count
        // at 0.
        db.execSQL(CREATE_UP_NORMAL_MSG_TRIGGER);
        // Group insert trigger. It does REPLACE INTO session_table with the id of the existing row
        // for this owner and session, so that row is overwritten rather than duplicated; when none
        // exists the id subquery yields null and a new row is created. It takes session_name from
        // group_table, sets session_type 2, copies type, txt and the unread count, uses the new
        // time for both time and top_time, and keeps istop from the old row.
        db.execSQL(CREATE_INSERT_GROUP_MSG_TRIGGER);
        // Group delete trigger: the same steps as the one-to-one version, without auto_del.
        db.execSQL(CREATE_DEL_GROUP_MSG_TRIGGER);
        db.execSQL(CREATE_UP_GROUP_MSG_TRIGGER);
        // Public insert trigger: session_type 3, the name from the first matching
        // public_user_table row, msg_type from model and txt from txt_detail.
        db.execSQL(CREATE_INSERT_PUBLIC_MSG_TRIGGER);
        // Public delete trigger, copying time, txt_detail and model of the newest remaining public
        // message into the session row.
        db.execSQL(CREATE_DEL_PUBLIC_MSG_TRIGGER);
        db.execSQL(CREATE_UP_PUBLIC_MSG_TRIGGER);
        // 删除群组时清理成员表和会话表的触发器
        db.execSQL("CREATE TRIGGER tg_group_del after delete on group_table "
                + "for each row begin delete from member_table where user_id=old.user_id and group_id=old.group_id; "
                + "delete from session_table where user_id=old.user_id and session_id=old.group_id; END;");
        // 监听公众号删除而更新会话表的触发器
        db.execSQL(CREATE_PUSER_DELETE_TRIGGER);
        // 监听好友添加而更新好友表的触发器
        db.execSQL(CREATE_FRIEND_INSERT_TRIGGER);
        // Local contact status table, created after the friend tables.
        db.execSQL(CREATE_PUBLIC_LOCAL_FRIEND_TABLE);
        db.execSQL(CREATE_FRIEND_UNKNOWN_TABLE);
        // 好友电话号码表
        db.execSQL(friendTelTableSql);
        // 创建应用列表table
        db.execSQL(CREATE_APPINFO_TABLE);
        // Both app-info tables use if not exists, so onUpgrade can run them again without an
        // error.
        db.execSQL(appInfoTableSql);
        // 部门表
        db.execSQL(departsTableSql);
        // 手势密码
        db.execSQL(CREATE_GESTURE_PSD_TABLE);
        // 新朋友提醒表
        db.execSQL(CREATE_NEW_FRIEND_TABLE);    
        
    }

    /**
     * local_friend_user_id holds a contact identifier, compared with normalized phone numbers by
     * loadPhoneContacts and getFriendNumbers. local_friend_user_ix is a short status string that
     * getApprovedFriendIds, isLocalFriend and getFriendNumbers compare with fixed values.
     */
    private final static String CREATE_PUBLIC_LOCAL_FRIEND_TABLE = String.format(
            "create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                    + "%s char(80),%s char(32))", "public_local_friend_table", "id",
            "local_friend_user_id", "local_friend_user_ix");

    /**
     * SQL text for block_friends_table with an autoincrement _ID and a _jid column.
     */
    String blockFriendsTableSql = "CREATE TABLE "
            + "block_friends_table" + " (" + BaseColumns._ID
            + " INTEGER primary key autoincrement, " +

            "_jid CHAR(50)" + ')';
    /**
     * Extra phone numbers per uri; the uri primary key allows one row per contact.
     * getFriendContact reads tel0 to tel2, tel_cur and tel_home, and updateCurrentTel writes
     * tel_cur.
     */
    private final static String friendTelTableSql = String.format(
            "create table %s (%s char(50) PRIMARY KEY," + "%s char(50),%s char(50),%s char(50),%s char(50),%s char(50),%s char(50)" + ")",
            "friend_tel_table", "uri", "tel_home", "tel0",
            "tel1", "tel2", "tel3", "tel_cur");

    /**
     * App list with one row per app entry; every column except the key is char(50) text, including
     * the userId owner.
     */
    private final static String CREATE_APPINFO_TABLE = String.format(
            "create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                    + "%s char(50),%s char(50),%s char(50),"
                    + "%s char(50),%s char(50),%s char(50),"
                    + "%s char(50),%s char(50),%s char(50),"
                    + "%s char(50),%s char(50)"
                    + ")", "appinfo_table", "aiId", "appIds",
            "respMsg", "appName", "appLogoUrl",
            "appProces", "appType", "appUrls",
            "isNeedParameter", "isOpen", "logoUpdateTime",
            "userId");

    /**
     * Per-user open flag for each appId, kept apart from the full app list.
     */
    private final static String appInfoTableSql = String
            .format("create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                            + "%s char(50),%s char(50),%s char(50)"
                            + ")", "appinfo_table_show", "aisId", "appId",
                    "isOpen", "userId");
    /**
     * 部门表
     */
    private final static String departsTableSql = String.format(
            "create table if not exists %s (%s char(50) PRIMARY KEY ," +
                    "%s char(50),%s char(50)" + ")", "tb_departs", "orgId",
            "orgName", "timestamp");

    /**
     * Gesture password settings per user_id, with isOpen as an integer flag.
     */
    private final static String CREATE_GESTURE_PSD_TABLE = String.format(
            "create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                    + "%s char(50),%s INTEGER,%s char(100)"
                    + ")", "tb_gesturepsd", "id", "user_id",
            "isOpen", "gesturePsd");

    /**
     * Friend-request reminders; is_accepted and is_read are stored as text.
     */
    private final static String CREATE_NEW_FRIEND_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(100),%s char(100),"
					+ "%s char(80),%s char(80),%s char(100),"
					+ "%s char(100),%s char(200),%s char(32), %s char(32)" + ")",
					"new_friend_table", "id", "user_id", "name",
					"nickname", "uc_num", "uri", "pid",
					"department_id", "department_name", "is_accepted", "is_read");

	// Updates with database update.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No step checks oldVersion, so the whole sequence runs on every upgrade. Most steps
		// either use if not exists or swallow their own exception, so steps already applied on an
		// earlier run fail quietly. Because createInstance ties the version to versionCode, this
		// happens after each app update.
		try{
			// Friend rows are cleared on every upgrade; the sessions of plain one-to-one chats are
			// dropped just below.
			db.execSQL("DELETE FROM friend_table");
		}catch(Exception e){

		}

		try {
			// Keeps only sessions whose id starts with group or public or contains @. SQLite's
			// LIKE compares ASCII letters case-insensitively. An id such as group42 or a@b stays;
			// a bare 12345 is deleted.
			db.execSQL("delete from session_table where "
					+ "session_id not like 'group%' " +
					"and "
					+ "session_id not like '%@%' " +
					"and "
					+ "session_id not like 'public%'");
		} catch (Exception e) {

		}

		try {
			db.execSQL(friendTelTableSql);
		} catch (Exception e) {

		}

		try{
			db.execSQL("alter table public_user_table add column menu text;");
		}catch(Exception e){

		}

		//start remove public user
        try{
			// Drop, then recreate in finally: if the drop fails because the trigger is absent, the
			// error is printed and the create still runs. An exception from the create itself is
			// not caught and ends onUpgrade. The trigger named insert_puser is the public-account
			// delete trigger, which renames a session to the deleted account's name.
			db.execSQL("drop trigger insert_puser");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_PUSER_DELETE_TRIGGER);
		}
        // All public accounts are deleted and auto-login is switched off on every upgrade. These
        // steps are not inside a try, so a failure here also ends onUpgrade.
        db.execSQL("delete from public_user_table");
        BaseUtil.setAutoLogin(MOAApp.getContext(), false);
        Log.d("xx", "onUpgrade old:"+oldVersion+", new:"+newVersion);
		//end
		try{
			// This create has no if not exists: it fails when friend_unkonw_table already exists,
			// and the error is only logged.
			db.execSQL(CREATE_FRIEND_UNKNOWN_TABLE);
		}catch (Exception e){
			Log.e("error", "error:"+e.toString());
		}
		try{
			// Renames sessions carrying one fixed display name to another fixed name.
			db.execSQL("update session_table set session_name =  'i信客服' where session_name='i信团队'");
		}catch (Exception e){

		}

		// group_table 添加 save_statue 字段
		try {
			// Each alter throws once its column exists, which is how reruns of onUpgrade get past
			// it.
			db.execSQL("alter table group_table add column save_statue int;");
		} catch (Exception e) {
		}
		try {
			db.execSQL("alter table session_table add column top_time long;");
			db.execSQL("alter table session_table add column istop int;");
		} catch (Exception e) {
		}

		//Rebuild trigger for update normal message with unreadcount
        try{
			db.execSQL("drop trigger insert_normal_msg");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Recreates the one-to-one insert trigger. REPLACE INTO session_table reuses the
			// existing row's id for this owner and session, which keeps one row per pair. It sets
			// the name from friend_table by uri, session_type 1, the new message's type and txt,
			// its time as both time and top_time, the unread count and auto_del, and keeps istop
			// from the old row.
			db.execSQL(CREATE_INSERT_NORMAL_MSG_TRIGGER);
		}

        try{
			db.execSQL("drop trigger insert_group_msg");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Same drop-and-create rebuild for the group insert trigger.
			db.execSQL(CREATE_INSERT_GROUP_MSG_TRIGGER);
		}

        try{
			db.execSQL("drop trigger insert_public_msg");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Same drop-and-create rebuild for the public insert trigger.
			db.execSQL(CREATE_INSERT_PUBLIC_MSG_TRIGGER);
		}

		// These execSafely calls repeat creates and column additions that fail quietly once they
		// have been applied.
		execSafely(db, departsTableSql);
		execSafely(db, CREATE_APPINFO_TABLE);
		execSafely(db, appInfoTableSql);

		// pid columns for friend_info_table, friend_table and member_table rows; getGroupMembers
		// and loadFriends read them back.
		execSafely(db, "alter table friend_info_table add column pid char(100);");
		execSafely(db, "alter table friend_table add column pid char(100);");
		execSafely(db, "alter table member_table add column member_pid text;");



		//自动删除（阅后即焚）
		try {
			// Self-destruct columns. The normal_msg_data view and the del_normal_msg trigger are
			// rebuilt below so that they see auto_del.
			db.execSQL("alter table normal_msg_table add column auto_del char(2);");
		} catch (Exception e) {
		}		
		try {
			db.execSQL("alter table session_table add column auto_del char(2);");
		} catch (Exception e) {
		}	
		try {
			db.execSQL("alter table normal_msg_table add column auto_del char(2);");
		} catch (Exception e) {
		}	
		//阅后即焚（开启）的点击时间 
		try {
			// Click time of an opened self-destruct message, written by updateClickTime.
			db.execSQL("alter table normal_msg_table add column nm_snapchat_clicktime long;");
		} catch (Exception e) {
		}	
		
		try{
			// The old view's SQL does not select auto_del or nm_snapchat_clicktime, so the view is
			// dropped and recreated from the current definition. This must follow the alters
			// above, because that definition names both columns.
			db.execSQL("drop view normal_msg_data");
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_NORMAL_MSG_VIEW);
		}

		try{
			// Rebuilt so that the delete trigger also copies auto_del into the session row.
			db.execSQL("drop trigger del_normal_msg");
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_DEL_NORMAL_MSG_TRIGGER);
		}
		// Gesture table for databases that lack it; if not exists makes the call harmless
		// otherwise.
		execSafely(db, CREATE_GESTURE_PSD_TABLE);
		execSafely(db, CREATE_GESTURE_PSD_TABLE);
		
		//添加缓存头像URL
		execSafely(db, "alter table friend_info_table add column img_path_small char(200);");
		// Avatar path columns of different sizes for friend_info_table.
		execSafely(db, "alter table friend_info_table add column img_path_mid char(200);");
		execSafely(db, "alter table friend_info_table add column img_path_big char(200);");
		execSafely(db, "alter table friend_info_table add column img_path_origin char(200);");
		
		// Columns read by getPublicUsers and getPublicUser; adding an existing column fails and is
		// ignored.
		execSafely(db, "alter table public_user_table add column description char(100);");

		execSafely(db, "alter table friend_table add column department char(100);");	
		execSafely(db, "alter table friend_table add column nickname char(32);");
		execSafely(db, "alter table friend_unkonw_table add column nickname char(32);");

		// The invite and new-friend tables are created here when the database lacks them;
		// otherwise the create fails and is ignored.
		execSafely(db, CREATE_GROUP_INVITE_TABLE);

		execSafely(db, CREATE_NEW_FRIEND_TABLE);
		execSafely(db, "alter table new_friend_table add column nickname char(100);");

		execSafely(db, "alter table public_user_table add column force char(10);");

		execSafely(db, "alter table group_table add column my_nickname text;");

		execSafely(db, "alter table group_table add column msg_disturb_flag text;");

		execSafely(db, "alter table member_table add column member_nickname text;");
	}
	
	/**
	 * Runs one statement and discards any exception, for upgrade steps that may already have been
	 * applied.
	 */
	private void  execSafely(SQLiteDatabase db, String sql){
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	}

	/**
	 * Stores one meeting. Errors are printed and dropped, so callers get no failure signal.
	 */
	public void insertMeetHis(MeetHisModel his) {
		openDatabase();
		try {
			final ContentValues v = new ContentValues();
			v.put("mid", his.getMeetId());
			v.put("host_id", his.getHostId());
			v.put("start_date", his.getStartDate());
			v.put("end_date", his.getEndDate());
			v.put("members", his.getJsonMember());
			database.insert("meethis_table", null, v);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/**
	 * Stores a call, then broadcasts CallLogActivity.actionHangUp. The broadcast is skipped only
	 * when an exception is thrown.
	 */
	public void insertCallLog(final CallLogModel log) {
		openDatabase();
		try {
			final ContentValues v = new ContentValues();
			v.put("start_date", log.getDate());
			v.put("my_tel", log.getMyId());
			v.put("call_tel", log.getTelnum());
			v.put("call_type", log.getType());
			v.put("call_name", log.getName());
			v.put("duration", log.getDuration());

			database.insert("callhis_table", null, v);
			MOAApp.getContext().sendBroadcast(new Intent(CallLogActivity.actionHangUp));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/**
	 * update public service info
	 * 
	 * @param user
	 */
	public void updatePublicUser(PublicUser user) {
		// Updates name, logo, version and menu on every row with this uri and stamps user_id with
		// the current user; description and force are left as they are. A null user is ignored.
		if (!(user == null)) {
			openDatabase();
			try {
				ContentValues values = new ContentValues();
				values.put("user_id", UserInfo.getInstance().getUserId());
				values.put("name", user.getName());
				values.put("path", user.getLogo());
				values.put("version", user.getVersion());
				values.put("menu", user.getMenu());
				database.update("public_user_table", values, "uri=?",
						new String[] { user.getCode() });
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				releaseDatabase();
			}
		}
	}

	/**
	 * Deletes the rows with this uri for any owner and returns true when at least one was removed.
	 * The public-user delete trigger then sets the matching session's name to the deleted name.
	 */
	public boolean deletePublicUser(String publicId) {
		openDatabase();
		try {
			int result = database.delete(
					"public_user_table", "uri=?", new String[] { publicId });
			return result == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return false;
	}

	/**
	 * True when the current user already has a one-to-one message with exactly this text in this
	 * session.
	 */
	public boolean existsNormalMsg(String msgText, String sessionId) {
		// A blank session id returns false without querying. The msgText is matched against the txt
		// column.
		if (!BaseUtil.isBlankStr(sessionId)) {
			Cursor cursor = null;
			openDatabase();
			try {
				cursor = database.query("normal_msg_table"
						, new String[] { "id" }
				, "txt=? and " +
						"session_id=? and " +
						"user_id=?"
						, new String[] { msgText, sessionId, UserInfo.getInstance().getUserId() }
						, null,null,null);
				return cursor.moveToFirst();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( cursor != null ) { cursor.close(); }
				releaseDatabase();
			}
			return false;
		}
		return false;
	}

	/**
	 * Stores a message in the table for its session type and returns the row id, which is also
	 * written into the message as an int. An unknown session type stores nothing and returns -1.
	 */
	public long insertMessage(Message message) {
		message.setSession_id(message.getSession_id());
		// A session id contained in the customer-service jid is replaced by BaseUtil.customerName
		// before storing, so those chats share one session.
		if(MOAApp.getMOAContext().getCustomerJid().contains(message.getSession_id())){
			message.setSession_id(BaseUtil.customerName);
		}		
		long rowId = -1;
		switch (message.getSessionType()) {
		case 1:
			rowId =	insertNormalMsg(message);			
			// The insert trigger takes session_name from friend_table, which yields null when no
			// friend row has this uri. Updating after the insert puts the supplied name back; an
			// update made before the insert would be overwritten by the trigger's REPLACE.
			if ((message.getMsgType() == 1 || 
					message.getMsgType() == 2) &&
					!TextUtils.isEmpty(message.getSession_name())) {
				updateSessionName(message.getSession_name(), message.getSession_id());
			}
			break;
		case 2:
			rowId = insertGroupMsg(message);
			break;
		case 3:
			rowId =	insertPublicMsg(message);
			break;
		default:
			break;
		}
		message.setId((int) rowId);
		return rowId;
	}

	/**
	 * Sets session_name on every session row with this id, whatever the owner, and returns the
	 * number of rows changed, or 0 on error.
	 */
	public int updateSessionName( String sessionName, String sessionUserId )
	{
		int rowNum = 0;
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("session_name", sessionName);
		String sql = "session_id=?";
		String[] args = { sessionUserId };
		try {
			rowNum = database
					.update("session_table", values, sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return rowNum;
	}

	/**
	 * True whenever a session row exists, whatever the istop value is. isSessionPinned also
	 * requires istop to be non-null.
	 */
	public boolean hasSession(String sessionId) {
		boolean result = false;
		Cursor cursor = null;
		if (!TextUtils.isEmpty(sessionId)) {
			openDatabase();
			try {
				cursor = database
						.query("session_table", new String[] { "istop" },
								"session_id=? ",
								new String[] { sessionId }, null,null,null);
				if( cursor != null && cursor.moveToFirst() ){
					result = cursor.getCount() > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( cursor != null ){
					cursor.close();
				}
				releaseDatabase();
			}
		}
		return result;
	}

	/**
	 * Pinned means a session row exists with a non-null istop. setSessionTop sets istop to 1 and
	 * clearSessionTop sets it back to null.
	 */
	public boolean isSessionPinned(String sessionId) {
		boolean result = false;
		Cursor cursor = null;
		if (!TextUtils.isEmpty(sessionId)) {
			openDatabase();
			try {
				cursor = database
						.query("session_table", new String[] { "istop" },
								"session_id=? and istop is not  null",
								new String[] { sessionId }, null,null,null);
				if( cursor != null && cursor.moveToFirst() ){
					result = cursor.getCount() > 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( cursor != null ){
					cursor.close();
				}
				releaseDatabase();
			}
		}
		return result;
	}

	/**
	 * Pins a session: istop becomes 1 and top_time takes the given value. getSessionMessages sorts
	 * by istop and then top_time descending, so the most recently pinned session comes first.
	 */
	public int setSessionTop( long top_time, String sessionId ) {
		int rowNum = 0;
		openDatabase();
		ContentValues values = new ContentValues();
		values.put("top_time", top_time);
		values.put("istop", 1);
		String sql = "session_id=?";
		String[] args = { sessionId };
		try {
			rowNum = database.update("session_table", values, sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return rowNum;
	}

	/**
	 * Returns the stored session name, or an empty string when the session is unknown or the query
	 * fails; a null name column gives null.
	 */
	public String getSessionName( String sessionId,Context mContext )
	{
		openDatabase();
		String name ="";
		Cursor cursor = null;
		String[] columns = { "session_name" };
		String selection = "session_id=?";
		String[] selectionArgs = { sessionId };
		try
		{
			cursor = database.query("session_table",columns, selection,selectionArgs, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(cursor.getColumnIndex("session_name"));
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if( cursor != null ) cursor.close();
			releaseDatabase();
		}
		return name;
	}

	/**
	 * Unpins a session: top_time is reset to the session's own time and istop to null, so ordering
	 * falls back to recency. For a session with time 300 pinned at 500, top_time becomes 300.
	 */
	public boolean clearSessionTop( String sessionId )
	{
		openDatabase();
		boolean flag = false;
		try
		{
			String sql = "update session_table set "
					+ "top_time=(select " 
					+ "time from session_table"
					+ " where session_id=? ),"
					+ "istop=null"
					+" where session_id=?";
			database.execSQL(sql, new Object[] { sessionId, sessionId });
			flag = true;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			releaseDatabase();
		}
		return flag;
	}

	/**
	 * 插入消息
	 * 
	 */
	private long insertNormalMsg(Message msg) {
		// Inserts the message and its data row in one transaction. The insert trigger updates
		// session_table within that same transaction, so a rollback also undoes the session
		// change.
		openDatabase();
		long rowId = -1;
		try {
			database.beginTransaction();

			ContentValues v = new ContentValues();
			v.put("user_id", msg.getUserid());
			v.put("session_id", msg.getSession_id());
			v.put("time", msg.getMessage_time());
			v.put("isread", msg.getIsread());
			v.put("type", msg.getMsgType());
			v.put("status", msg.getStatues());
			v.put("txt", msg.getMessage_text());
			
			v.put("auto_del", msg.getAuto_del());

			rowId = database.insert("normal_msg_table", null, v);

			// Only a real row id gets a data row. insertMsgData throws when its own insert fails,
			// which skips setTransactionSuccessful and rolls back the message as well.
			if (rowId > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), rowId);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}
		return rowId;
	}

	/**
	 * 插入群组消息
	 */
	private long insertGroupMsg(Message msg) {
		// Group version of insertNormalMsg; it also stores the sender uri and does not write
		// auto_del.
		openDatabase();
		long rowId = -1;
		try {
			database.beginTransaction();
			ContentValues v = new ContentValues();
			v.put("user_id", msg.getUserid());
			v.put("session_id", msg.getSession_id());
			v.put("uri", msg.getUri());
			v.put("time", msg.getMessage_time());
			v.put("isread", msg.getIsread());
			v.put("type", msg.getMsgType());
			v.put("status", msg.getStatues());
			v.put("txt", msg.getMessage_text());
			rowId = database.insert("group_msg_table", null, v);
			if (rowId > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), rowId);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}
		return rowId;
	}

	/**
	 * 插入公众号消息
	 * @param msg
	 */
	public long insertPublicMsg(Message msg) {
		// Public version: the type goes into model and the text into txt_detail. It is public and
		// also sets the id on the message itself.
		openDatabase();
		long rowId = -1;
		try {
			database.beginTransaction();
			ContentValues v = new ContentValues();
			v.put("user_id", msg.getUserid());
			v.put("session_id", msg.getSession_id());
			v.put("time", msg.getMessage_time());
			v.put("isread", msg.getIsread());
			v.put("model", msg.getMsgType());
			v.put("status", msg.getStatues());
			v.put("txt_detail", msg.getMessage_text());
			rowId = database.insert("public_msg_table", null, v);
			if (rowId > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), rowId);                
				msg.setId((int) rowId);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}

		return rowId;
	}

	/**
	 * 重置图片读取标识
	 * 
	 * @param uid
	 */
	public void resetImgState(String uid) {
		// Sets img_state to 0 for one uri; the friend insert trigger seeds new rows with -1.
		openDatabase();
		try {
			ContentValues vv = new ContentValues();
			vv.put("img_state", 0);
			database.update("friend_info_table", vv,
					"fi_uri=?", new String[]{uid});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
	}

	/** insert msg data */
	private void insertMsgData(MsgData data, String sessionId, long fid) throws Exception {
		// Writes the attachment row linked by fid. It runs inside the caller's transaction and
		// open bracket, and it throws on failure instead of catching, so that the caller rolls
		// back.
		openDatabase();
		try {
			ContentValues v = new ContentValues();
			v.put("session_id", sessionId);
			v.put("fid", fid);
			v.put("subject", data.getSubject());
			v.put("detail", data.getDetail());
			v.put("path", data.getPath());
			v.put("ftype", data.getType());
			long tt = database.insert("data_table", null, v);
			// insert returns -1 on failure instead of throwing, so this check turns that result
			// into an exception.
			if (tt <= 0) {
				throw new UnknownError("insert data error!");
			}
		} finally {
			releaseDatabase();
		}
	}
	/** update msg data */
	public void updateDataPath(String path, long fid, String sessionId) {
		openDatabase();
		try {
			ContentValues v = new ContentValues();
			v.put("path", path);
			// fid is a long, so concatenating it into the clause cannot inject SQL text. Only the
			// data row of this fid in the message's session is updated, as the views join them.
			database.update("data_table", v, "fid=" + fid + " and session_id=?", new String[] { sessionId });
		} finally {
			releaseDatabase();
		}
	}

	public boolean existsPublicUser( String userId, String version )
	{
		boolean result = false;
		// A missing version always yields false.
		if( TextUtils.isEmpty( version ) ){
			return result;
		}else {
			Cursor cursor = null;
			openDatabase();
			try
			{
				cursor = database.query("public_user_table",
						new String[] { "user_id" },
						"uri=? and " 
								+ "version=?",
								new String[] { userId, version }, null, null, null);
				// true when no row has this uri and version
				if( cursor != null && !cursor.moveToNext() ) result = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if( cursor != null ) cursor.close();
				releaseDatabase();
			}
		}
		return result;
	}

    /**
     * Replaces all public accounts of the current user in one transaction: the delete and the
     * inserts commit together, and any exception rolls everything back and returns false. A null
     * list returns false without touching the table.
     */
    public boolean replacePublicUsers(List<PublicUser> users) {
        if (users == null) {
            return false;
        }
        openDatabase();
        boolean res = true;
        try {
            database.beginTransaction();

            String filter = "user_id=?";
            database.delete("public_user_table", filter, new String[]{UserInfo.getInstance().getUserId()});

            // One ContentValues is reused; this works because every loop pass puts the same eight
            // keys and so overwrites every value.
            ContentValues values = new ContentValues();
            for (PublicUser user : users) {
                values.put("user_id", UserInfo.getInstance().getUserId());
                values.put("uri", user.getCode());
                values.put("name", user.getName());
                values.put("path", user.getLogo());
                values.put("version", user.getVersion());
                values.put("menu", user.getMenu());
                values.put("description", user.getDescription());
                values.put("force", user.getForce());
                database.insert("public_user_table", null, values);
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            res = false;
        } finally {
            database.endTransaction();
            releaseDatabase();
        }
        return res;
    }

    /**
     * Adds an account unless the current user already has its uri. Returns true only when an
     * insert was attempted without an exception.
     */
    public boolean insertPublicUser(PublicUser user) {
        if (user == null) {
            return false;
        }
        openDatabase();
        boolean res = false;
        try {
            // hasPublicUser uses the database opened just above.
            if (hasPublicUser(user.getCode()))
                return res;
            ContentValues values = new ContentValues();
            values.put("user_id", UserInfo.getInstance().getUserId());
            values.put("uri", user.getCode());
            values.put("name", user.getName());
            values.put("path", user.getLogo());
            values.put("version", user.getVersion());
            values.put("menu", user.getMenu());
            values.put("force", user.getForce());
            values.put("description", user.getDescription());
            database.insert("public_user_table", null, values);
            res = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return res;
    }

    /**
     * Deletes the current user's row for this uri. Returns true even when nothing matched, and
     * false only on an exception.
     */
    public boolean deleteOwnPublicUser(String uri) {
        boolean ret = true;
        openDatabase();
        try {
            database.delete("public_user_table", "uri=? and user_id=? ", new String[]{uri, UserInfo.getInstance().getUserId()});
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        } finally {
            releaseDatabase();
        }
        return ret;
    }

    /**
     * Uses the database field as it is, so the caller must already have called openDatabase, as
     * insertPublicUser does. True when the current user has a row with this uri.
     */
    public boolean hasPublicUser(String uri) {
        boolean res = false;
        Cursor cursor = null;
        try {
            cursor = database.query("public_user_table", null, "uri=? and user_id=? ", new String[]{uri, UserInfo.getInstance().getUserId()}, null, null, null);
            if (cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return res;
    }

    /**
     * Inserts the employees not yet stored for this user and company, all in one transaction; an
     * empty list does nothing. Inserted entries are removed from the caller's list, so afterwards
     * the list holds the ones skipped as already present.
     */
    public void saveEmployees(List<Xml_employee> emps) {
        String userid = UserInfo.getInstance().getUserId();
        if (!emps.isEmpty()) {
            openDatabase();
            database.beginTransaction();
            try {
                int empCount = emps.size();
                // Walking from the end lets emps.remove(i) run without shifting the entries still
                // to be visited.
                for (int i = empCount - 1; i >= 0; i--) {
                    Xml_employee emp = emps.get(i);
                    // hasFriendByUcNum opens and releases the database inside this bracket, which
                    // only raises and lowers openCount.
                    if (!hasFriendByUcNum(emp.getUserId())) {
                        ContentValues values = new ContentValues();
                        values.put("user_id", userid);
                        values.put("name", emp.getName());
                        values.put("uc_num", emp.getUserId());
                        values.put("bussiness_tel", emp.getMobile1());
                        values.put("office_address", emp.getDeptName());
                        values.put("uri", emp.getUserJid());
                        values.put("id_usedixin", emp.getUsedIxin());
                        values.put("etag", UserInfo.getInstance().getCompanyid());
                        database.insert("friend_table", null, values);
                        emps.remove(i);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                MOAApp.jisList.clear();
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
            }
        }
    }

    /**
     * Sets id_usedixin on all of the current user's rows with this uri and returns how many
     * changed.
     */
    public int updateFriendIdix(String idix, String uri) {
        int ret = 0;
        openDatabase();
        ContentValues vs = new ContentValues();
        vs.put("id_usedixin", idix);
        String where = "uri=? and user_id=?";
        String[] args = new String[]{uri, UserInfo.getInstance().getUserId()};
        try {//可能存在多个匹配行
            ret = database.update("friend_table", vs, where, args);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return ret;
    }

    /**
     * Sets id_usedixin to A on every friend of the current user whose uri starts with one of the
     * prefixes; prefix abc becomes the pattern abc%. A % or _ inside a prefix also acts as a
     * wildcard.
     */
    public void resetFriendIdixByPrefix(List<String> prefixList) {
        if (prefixList == null || prefixList.size() == 0)
            return;
        openDatabase();
        try {
            for (String prefix : prefixList) {
                ContentValues vs = new ContentValues();
                vs.put("id_usedixin", "A");
                String where = "uri like ? and user_id=?";
                String args[] = new String[]{prefix + "%", UserInfo.getInstance().getUserId()};
                int ret = database.update("friend_table", vs, where, args);
                Log.d(TAG, String.format("updateFriendUserdIX %s result:%d", prefix, ret));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * Reconciles stored groups with the server list src against the local set currentGroups, using
     * GroupBean equality. Groups only in src are inserted, groups only held locally are deleted
     * (which fires tg_group_del), and groups in both are updated. With src {A,B} and local {B,C},
     * A is inserted, C is deleted and B is updated. Both arguments are changed: src loses the
     * shared groups and currentGroups ends empty.
     */
    public void syncGroups(List<GroupBean> src, Set<GroupBean> currentGroups) {
        String userid = UserInfo.getInstance().getUserId();
        if (src == null || src.isEmpty() || BaseUtil.isBlankStr(userid))
            return;
        openDatabase();
        database.beginTransaction();
        try {
            Set<GroupBean> groupSet = new HashSet<GroupBean>();
            groupSet.addAll(src);

            Set<GroupBean> intersect = new HashSet<GroupBean>();
            intersect.addAll(src);
            // 求交集
            intersect.retainAll(currentGroups);
            // From here src holds only new groups; intersect, computed just before, keeps the
            // shared ones.
            src.removeAll(currentGroups);
            for (GroupBean newGroup : src) { //添加新群拷贝
                ContentValues values = new ContentValues();
                values.put("group_id", newGroup.getGroupId());
                values.put("name", newGroup.getName());
                values.put("user_id", userid);
                values.put("status", newGroup.getStatus());
                values.put("uri", newGroup.getGroupUri());
                values.put("occupants", newGroup.getCurNum());
                values.put("max_members", newGroup.getMaxNum());
                values.put("another_name", newGroup.getAnotherName());
                values.put("save_statue", newGroup.getSavestatue());
                values.put("my_nickname", newGroup.getNickName());
                values.put("msg_disturb_flag", newGroup.getDisturbFlag());
                database.insert("group_table", null, values);
            }
            // currentGroups now holds only the groups the server no longer lists.
            currentGroups.removeAll(intersect);
            for (GroupBean delgroup : currentGroups) { //清除已不存在的群
                database.delete("group_table", "user_id=? and group_id=?", new String[]{userid, delgroup.getGroupId()});
            }
            for (GroupBean newGroupName : intersect) { //处理服务器两端都存在的,更新群信息
                ContentValues values = new ContentValues();
                values.put("status", newGroupName.getStatus());
                values.put("name", newGroupName.getName());
                values.put("save_statue", newGroupName.getSavestatue());
                values.put("my_nickname", newGroupName.getNickName());
                values.put("msg_disturb_flag", newGroupName.getDisturbFlag());
                // group_id is matched with LIKE, which compares ASCII letters case-insensitively
                // and treats % and _ as wildcards.
                String where = "user_id=? and group_id like ?";
                database.update("group_table", values, where, new String[]{userid, newGroupName.getGroupId()});
            }

            currentGroups.removeAll(groupSet);
            currentGroups.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MOAApp.getMOAContext().setGroupInsert(MOAApp.TYPE_GROUP_INSERTING);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

    /**
     * Deleting the group row fires tg_group_del, which also removes the group's members and its
     * session row for this user.
     */
    public void deleteGroup(String groupId) {
        openDatabase();
        try {
            database.delete("group_table", "user_id=? and group_id=?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    public void deleteGroupMember(String groupId, String uri) {
        openDatabase();
        try {
            database.delete("member_table", "user_id=? and group_id=? and member_uri=?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId, uri});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
    }

    /**
     * True when the current user has a group whose id LIKE-matches groupId. A blank id returns
     * false without a query.
     */
    public boolean hasGroup(String groupId) {
        boolean res = false;
        Cursor cursor = null;
        if (BaseUtil.isBlankStr(groupId))
            return res;

        openDatabase();
        try {
            cursor = database.query("group_table", null, "user_id=? and group_id like ?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId}, null, null, null);
            if (cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return res;
    }

    /**
     * 判断群的某一成员是否存在
     */
    public boolean hasGroupMember(String groupId, String userId) {
        boolean res = false;
        if (BaseUtil.isBlankStr(groupId))
            return res;
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("member_table", null, "user_id=? and group_id like ? and member_id=?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId, userId}, null, null, null);

            if (cursor == null)
                return res;
            if (cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return res;
    }

    /**
     * True when an active group (status 1) of the current user contains likeString anywhere in its
     * id; abc matches xabcx. A blank string returns false.
     */
    public boolean hasActiveGroupMatching(String likeString) {
        boolean res = false;
        if (BaseUtil.isBlankStr(likeString))
            return res;
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("group_table", null, "status=1 and user_id=? and group_id like ?",
                    new String[]{UserInfo.getInstance().getUserId(), "%" + likeString + "%"}, null, null, null);

            if (cursor == null)
                return res;
            if (cursor.getCount() > 0) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return res;
    }

    /**
     * 更新群的状态
     */
    public boolean updateGroupStatus(String groupId, int isValid) {
        // Writes status on the current user's groups that match groupId; true when any row
        // changed.
        boolean res = false;
        ContentValues values;
        int identify; // 更新的行数
        if (BaseUtil.isBlankStr(groupId))
            return res;
        openDatabase();
        values = new ContentValues();
        values.put("status", isValid);
        try {
            identify = database.update("group_table", values, "user_id=? and group_id like ?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId});
            if (identify > 0) {
                res = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }
        return res;
    }

    /**
     * 根据groupId获取member的name
     */
    public String getMemberName(String groupId, String memberId) {
        // Returns the first member_name for this member id in the group, or null when there is
        // none, the group id is blank, or the query fails.
        if (BaseUtil.isBlankStr(groupId))
            return null;
        openDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query("member_table", new String[]{"member_name"},
                    "user_id=? and group_id like ? and member_id=?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId, memberId}, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("member_name"));
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return null;
    }

    /**
     * 根据memberURI获取member的name
     */
    public String getMemberNameByUri(String groupId, String uri) {
        // The query filters on member_uri alone, across all groups and owners, and returns the
        // first name found or null.
        if (BaseUtil.isBlankStr(groupId) || BaseUtil.isBlankStr(uri)) {
            return null;
        }
        openDatabase();
        Cursor cursor = null;

        try {
            String sql = "member_uri = ? ";
            String[] selectionArgs = {uri};
            cursor = database.query("member_table", new String[]{"member_name"}, sql, selectionArgs, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex("member_name"));
                    return name;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return null;
    }

    /**
     * 根据groupId获取group的名称和URI
     */
    public GroupBean getGroup(String groupId) {
        // Builds a GroupBean with name, uri and another_name from the first matching row; null
        // when there is none.
        if (BaseUtil.isBlankStr(groupId))
            return null;
        GroupBean bean;
        openDatabase();
        Cursor cursor = null;

        try {
            cursor = database.query("group_table", new String[]{"name", "another_name", "uri"},
                    "user_id=? and group_id like ?",
                    new String[]{UserInfo.getInstance().getUserId(), groupId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    bean = new GroupBean();
                    bean.setGroupId(groupId);
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    bean.setName(name);
                    String uri = cursor.getString(cursor.getColumnIndex("uri"));
                    bean.setGroupUri(uri);
                    String anotherName = cursor.getString(cursor.getColumnIndex("another_name"));
                    bean.setAnotherName(anotherName);
                    return bean;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            releaseDatabase();
        }

        return null;
    }

    /**
     * 修改群组保存状态
     */
    public boolean updateGroupSaveState(String group_id, String savestate) {
        // Sets save_statue; true only when a row changed.
        openDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put("save_statue", savestate);
            int count = database.update("group_table", values, "group_id=? and user_id=?", new String[]{
                    group_id, UserInfo.getInstance().getUserId()});
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            releaseDatabase();
        }
        return false;
    }
 
  /**
   * Returns save_statue, or -1 when the group has no row for this user or the query fails; a null
   * column reads as 0.
   */
  public int getSaveStatus(String group_id) {
    int status=0;
    Cursor cursor = null;
    openDatabase();
    try {
      cursor = database.query("group_table",
          new String[] { "save_statue" },
          "group_id=? and user_id=?",
          new String[] { group_id, UserInfo.getInstance().getUserId() }, null,
          null, null);
      if (cursor != null && cursor.moveToNext()) {
        status=cursor.getInt(cursor
            .getColumnIndex("save_statue"));
      }else{
        status=-1;
      }
    } catch (Exception e) {
      e.printStackTrace();
      status=-1;
    } finally {
      if (cursor != null)
        cursor.close();
      releaseDatabase();
    }
    return status;
  }
  /**
   * Rejects a blank group id or flag; true when a row changed.
   */
  public boolean setMsgDisturbFlag(String group_id,String flag){
    if(BaseUtil.isBlankStr(group_id)
            || BaseUtil.isBlankStr(flag)){
        return false;
    }
    
    openDatabase();
    try {
      ContentValues values=new ContentValues();
      values.put("msg_disturb_flag", flag);
        int raw = database.update("group_table", values, "group_id=? and user_id=?", 
            new String[] { group_id, UserInfo.getInstance().getUserId() });
        return (raw > 0)? true : false;
        
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }

    return false;
  }
  /**
   * A missing row or a blank value is reported as 0.
   */
  public String getMsgDisturbFlag(String group_id){
    Cursor cursor = null;
    openDatabase();
    String flag=null;
    try {
      cursor = database.query("group_table",
          new String[] { "msg_disturb_flag" },
          "group_id=? and user_id=?",
          new String[] { group_id, UserInfo.getInstance().getUserId() }, null,
          null, null);
      if (cursor != null && cursor.moveToNext()) {
        flag=cursor
            .getString(cursor.getColumnIndex("msg_disturb_flag"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
      releaseDatabase();
    }
    if(BaseUtil.isBlankStr(flag)){
        flag="0";
    }
    return flag;
  }
  /**
   * Matches on group and member uri for any owner; true when a row changed.
   */
  public boolean setMemberNickname(String group_id,String member_uri,String nickname){
    if(BaseUtil.isBlankStr(group_id)
            || BaseUtil.isBlankStr(member_uri)){
        return false;
    }
    
    openDatabase();
    try {
      ContentValues values=new ContentValues();
      values.put("member_nickname", nickname);
        int raw = database.update("member_table", values, "group_id=? and member_uri=?", 
            new String[] { group_id, member_uri });
        return (raw > 0)? true : false;
        
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    
    return false;
  }
  /**
   * Returns the nickname wrapped in parentheses, ready to append to a name: Tom gives (Tom). A
   * blank or missing nickname gives an empty string.
   */
  public String getMemberNickname(String group_id,String member_uri){
    if(BaseUtil.isBlankStr(group_id)
            || BaseUtil.isBlankStr(member_uri)){
        return "";
    }
    String nickname=null;
    Cursor cursor = null;
    openDatabase();
    try {
      cursor = database.query("member_table",
          new String[] { "member_nickname" },
          "group_id like ? and member_uri=?",
          new String[] { group_id, member_uri }, null,
          null, null);
      if (cursor != null && cursor.moveToNext()) {
        nickname=cursor.getString(cursor.getColumnIndex("member_nickname"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
      releaseDatabase();
    }
    if(BaseUtil.isBlankStr(nickname)){
        return "";
    }
    return "(" + nickname + ")";
  }
  /**
   * my_nickname is written even when it is null; only a blank group id is rejected.
   */
  public boolean setMyNickname(String group_id,String nickname){
    if(BaseUtil.isBlankStr(group_id)){
        return false;
    }
    
    openDatabase();
    try {
      ContentValues values=new ContentValues();
      values.put("my_nickname", nickname);
        int raw = database.update("group_table", values, "group_id=? and user_id=?", 
            new String[] { group_id, UserInfo.getInstance().getUserId() });
        return (raw > 0)? true : false;
        
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }
    
    return false;
  }
  /**
   * Returns null when the group has no row for the current user.
   */
  public String getMyNickname(String group_id){
    Cursor cursor = null;
    openDatabase();
    String nickname=null;
    try {
      cursor = database.query("group_table",
          new String[] { "my_nickname" },
          "group_id=? and user_id=?",
          new String[] { group_id, UserInfo.getInstance().getUserId() }, null,
          null, null);
      if (cursor != null && cursor.moveToNext()) {
        nickname=cursor
            .getString(cursor.getColumnIndex("my_nickname"));
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null)
        cursor.close();
      releaseDatabase();
    }
    return nickname;
  }
  /**
   * Renames the current user's group; true when a row changed.
   */
  public boolean setGroupName(String group_id,String name)
  {
    openDatabase();
    try {
      ContentValues values=new ContentValues();
      values.put("name", name);
        int raw = database.update("group_table", values, "group_id=? and user_id=?", 
            new String[] { group_id, UserInfo.getInstance().getUserId() });
        return (raw > 0)? true : false;
        
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        releaseDatabase();
    }

    return false;
  
  }
  /**
   * Sets another_name; saveMembers uses this to store the generated member-name list.
   */
  public boolean setAnotherName(String group_id,String anotherName){
      openDatabase();
      try {
          ContentValues values=new ContentValues();
          values.put("another_name", anotherName);
            int raw = database.update("group_table", values, "group_id=? and user_id=?", 
                new String[] { group_id, UserInfo.getInstance().getUserId() });
            return (raw > 0)? true : false;
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return false;
  
  }

  /**
   * True when the current user has a friend_table row with exactly this uri.
   */
  public boolean hasFriendByUri(String uri) {
    String user_id = UserInfo.getInstance().getUserId();
    openDatabase();
    Cursor cursor = null;
    try {
      String selection = "uri=? and user_id=?";
      String[] selectionArgs = new String[] { uri,
          user_id};
      cursor = database.query("friend_table", new String[] { "id" },
          selection, selectionArgs, null, null, null);
      if(cursor != null && cursor.moveToFirst()) {
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      releaseDatabase();
    }
    return false;
  }

  /**
   * Duplicate check used by saveEmployees: matches uc_num within the current user and company. A
   * blank number returns false.
   */
  public boolean hasFriendByUcNum(String uc_num){
  	if(!BaseUtil.isBlankStr(uc_num))
	{
		String etag = UserInfo.getInstance().getCompanyid();
		String user_id = UserInfo.getInstance().getUserId();
		openDatabase();
		Cursor cursor = null;
		try {
		  String selection = "uc_num=? and user_id=? and etag=?";
		  String[] selectionArgs = new String[] { uc_num,
		      user_id,etag};
		  cursor = database.query("friend_table", new String[] { "id" },
		      selection, selectionArgs, null, null, null);
		  if(cursor != null && cursor.moveToFirst()) {
			return true;
		  }
		} catch (Exception e) {
		  e.printStackTrace();
		} finally {
		  if (cursor != null) {
			cursor.close();
		  }
		  releaseDatabase();
		}
	}
    return false;
}
  /**
   * @param type 通话类型，-1全部
   */
  public List<CallLogModel> getCallLogs(int type) {
    // Returns the newest 50 calls of the current user. Type -1 selects every call type; any other
    // value selects only that call_type.
    openDatabase();
    List<CallLogModel> logs = new ArrayList<CallLogModel>();
    Cursor cursor = null;
    try {
      String selection = type==-1?"my_tel=?":"call_type=? and my_tel=?";
      String[] selectionArgs = type==-1?
          new String[] {UserInfo.getInstance().getUserId()}:
          new String[] { String.valueOf(type),UserInfo.getInstance().getUserId()};
      cursor = database.query("callhis_table",
          new String[] { "start_date", "call_tel", "call_type", "call_name", "duration" },
          selection, selectionArgs, null, null, "start_date desc limit 50");
      if(cursor == null) {
        return logs;
      }
      CallLogModel model;
      int start_date_index = cursor.getColumnIndex("start_date");
      int call_tel_index = cursor.getColumnIndex("call_tel");
      int call_type_index = cursor.getColumnIndex("call_type");
      int call_name_index = cursor.getColumnIndex("call_name");
      int duration_index = cursor.getColumnIndex("duration");
      while (cursor.moveToNext()) {
        model = new CallLogModel();
        model.setDate(cursor.getLong(start_date_index));
        model.setTelnum(cursor.getString(call_tel_index));
        model.setType(cursor.getInt(call_type_index));
        model.setName(cursor.getString(call_name_index));
        model.setDuration(cursor.getInt(duration_index));
         logs.add(model);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      releaseDatabase();
    }
    return logs;
  }
  /**
   * One row per call_tel for the current user, ordered by start_date descending, with no limit on
   * the count.
   */
  public List<CallLogModel> getAllCallLogs(){
      openDatabase();
       List<CallLogModel> logs = new ArrayList<CallLogModel>();
       Cursor cursor = null;
       try {
         String selection = "my_tel=?";
        String[] selectionArgs = new String []{UserInfo.getInstance().getUserId()};
         cursor = database.query("callhis_table",
             new String[] { "start_date", "call_tel", "call_type", "call_name", "duration" },
             selection, selectionArgs, "call_tel", null, "start_date desc");
         if(cursor == null) {
           return logs;
         }
         CallLogModel model;
         int start_date_index = cursor.getColumnIndex("start_date");
         int call_tel_index = cursor.getColumnIndex("call_tel");
         int call_type_index = cursor.getColumnIndex("call_type");
         int call_name_index = cursor.getColumnIndex("call_name");
         int duration_index = cursor.getColumnIndex("duration");
         while (cursor.moveToNext()) {
           model = new CallLogModel();
           model.setDate(cursor.getLong(start_date_index));
           model.setTelnum(cursor.getString(call_tel_index));
           model.setType(cursor.getInt(call_type_index));
           model.setName(cursor.getString(call_name_index));
           model.setDuration(cursor.getInt(duration_index));
           logs.add(model);
         }
       } catch (Exception e) {
         e.printStackTrace();
       } finally {
         if (cursor != null) {
           cursor.close();
         }
         releaseDatabase();
       }
       return logs;
  }

  /**
   * Meetings hosted by id, newest first; each entry gets the raw members text.
   */
  public List<MeetHisModel> getMeetHistory(String id) {
    openDatabase();
    List<MeetHisModel> logs = new ArrayList<MeetHisModel>();
    Cursor cursor = null;
    try {
      String selection = "host_id=?";
      String[] selectionArgs = new String[]{id};
      cursor = database.query("meethis_table",
          new String[] { "mid", "start_date", "members", "end_date" },
          selection, selectionArgs, null, null, "start_date desc");
      if(cursor == null) {
        return logs;
      }
      MeetHisModel model;
      int mid_index = cursor.getColumnIndex("mid");
      int start_date_index = cursor.getColumnIndex("start_date");
      int end_date_index = cursor.getColumnIndex("end_date");
      int members_index = cursor.getColumnIndex("members");
      while (cursor.moveToNext()) {
        model = new MeetHisModel();
        model.setMeetId(cursor.getString(mid_index));
        model.setStartDate(cursor.getLong(start_date_index));
        model.setEndDate(cursor.getLong(end_date_index));
        String members = cursor.getString(members_index);
        model.setMembers(members);
        Log.d("history", members);
         logs.add(model);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      releaseDatabase();
    }
    return logs;
  }

  /**
   * Maps member_uri to member_name for one group of the current user. It neither opens nor
   * releases the database, so it must run while the caller holds it open, as getSessionMessages
   * and getGroupSessions do. An error yields an empty or partial map.
   */
  public Map<String, String> getMemberNameMap(String group_id) {
    Cursor cursor = null;
    Map<String, String> nameMap = new HashMap<String, String>();
    String member_uri, member_name;
    try {
      cursor = database.query("member_table",
          new String[] { "member_uri", "member_name" },
          "group_id like ? and user_id=?",
          new String[] { group_id, UserInfo.getInstance().getUserId() }, null,
          null, null);      

      int uri_index = cursor.getColumnIndex("member_uri");
      int name_index = cursor.getColumnIndex("member_name");

      while (cursor.moveToNext()) {
        member_uri = cursor.getString(uri_index);
        member_name = cursor.getString(name_index);          
        nameMap.put(member_uri, member_name);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return nameMap;
  }

    /**
     * Seeds the team session: when the current user has no one-to-one message in the
     * BaseUtil.teamName session, a friend row for it is added and a first message stored, with msg
     * or a string resource as the text.
     */
    public void initIxinTeam(String msg) {
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("normal_msg_table", new String[] { "session_id" }, "session_id = ? and user_id=?",
                    new String[] { BaseUtil.teamName ,  UserInfo.getInstance().getUserId()}, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                ContentValues cv = new ContentValues();

                cv.put("user_id", UserInfo.getInstance().getUserId());
                cv.put("name", BaseUtil.ixinServiceName);
                cv.put("uri", BaseUtil.teamName);
                cv.put("id_usedixin",  "T");
                // The friend row is inserted first so that the message insert trigger's name
                // lookup by uri finds it; the friend trigger also seeds friend_info_table for this
                // uri.
                database.insert("friend_table", null, cv);

                if (msg != null) {
                    insertMessage(new Message(BaseUtil.teamName,msg, 1, false, 0,1));
                } else {
                    insertMessage(new Message(BaseUtil.teamName, MOAApp.getContext().getResources().getString(R.string.ixin_team_msg), 1, false, 0,1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
    }

    /**
     * 得到公众号
     */
    public List<PublicUser> getPublicUsers(){
        // Returns the current user's accounts with one entry per uri; the first row for each uri
        // wins.
        openDatabase();
        List<String> sssionlist=new ArrayList<String>();
        List<PublicUser> list=new ArrayList<PublicUser>();
        Cursor cursor = null;
        try {
            cursor = database.query("public_user_table",
                    new String[] { "name", "path", "uri", "menu", "description", "force"},
                    "user_id" + "=?",
                    new String[] { UserInfo.getInstance().getUserId() }, null, null, null);
            int nameIndex = cursor.getColumnIndex("name");
            int pathIndex = cursor.getColumnIndex("path");
            int codeIndex = cursor.getColumnIndex("uri");
            int menuIndex = cursor.getColumnIndex("menu");
            int DESCRIPTION = cursor.getColumnIndex("description");
            int force = cursor.getColumnIndex("force");
            while(cursor.moveToNext()){
                // The list of uris already seen keeps later rows with the same uri out of the
                // result.
                if(!sssionlist.contains(cursor.getString(codeIndex))){
                    sssionlist.add(cursor.getString(codeIndex));
                    PublicUser user=new PublicUser();
                    user.setName(cursor.getString(nameIndex));
                    user.setLogo(cursor.getString(pathIndex));
                    user.setCode(cursor.getString(codeIndex));
                    user.setMenu(cursor.getString(menuIndex));
                    user.setDescription(cursor.getString(DESCRIPTION));
                    user.setForce(cursor.getString(force));
                    list.add(user);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cursor!=null){
                cursor.close();
            }
            releaseDatabase();
        }
        return list;
    }

    /**
     * Builds the current user's session list with pinned sessions first. Group sessions get a map
     * from member uri to name; when none is stored, the members are fetched from MOAServiceImpl
     * inside the cursor loop.
     */
    public List<Message> getSessionMessages(){
        List<Message> list = new ArrayList<Message>();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("session_table",
                    new String[]{"session_id", "session_name", "session_type", "msg_type", "txt", "unread_count", "top_time", "time", "istop", "auto_del"},
                    "user_id=?", new String[]{UserInfo.getInstance().getUserId()}, null, null, "istop desc  , top_time desc,time desc");
            int session_idIndex = cursor.getColumnIndex("session_id");
            int session_nameIndex = cursor.getColumnIndex("session_name");
            int session_typeIndex = cursor.getColumnIndex("session_type");
            int txtIndex = cursor.getColumnIndex("txt");
            int unread_countIndex = cursor.getColumnIndex("unread_count");
            int timeIndex = cursor.getColumnIndex("time");
            int msg_typeIndex = cursor.getColumnIndex("msg_type");
            int auto_delIndex = cursor.getColumnIndex("auto_del");
            while (cursor.moveToNext()){
                Message message=new Message();
                int msgType = cursor.getInt(msg_typeIndex);
                message.setSession_id(cursor.getString(session_idIndex));
                message.setSession_name(cursor.getString(session_nameIndex));
                message.setSessionType(cursor.getInt(session_typeIndex));
                // location messages show a placeholder text
                if (msgType == 10){
                    message.setMessage_text("[地图]");
                } else {
                    message.setMessage_text(cursor.getString(txtIndex));
                }
                message.setCount(cursor.getInt(unread_countIndex));
                message.setMessage_time(cursor.getLong(timeIndex));
                message.setMsgType(msgType);
                message.setAuto_del(cursor.getInt(auto_delIndex));
                // Session type 2 is the value the group insert trigger writes.
                if(message.getSessionType()==2){
                    Map<String,String> map=getMemberNameMap(message.getSession_id());
                    if(map.size()<=0){
                        // 获取群成员
                        ArrayList<ContactsFriendsModel> menbers = null;
                        try {
                            // A failure while fetching members is ignored, and the map stays
                            // empty.
                            menbers = MOAServiceImpl.getInstance().getRoomMembers(message.getSession_id(), "DatabaseUtils-queryMsgSession");
                        } catch (Exception e) {
                        }
                        if(menbers!=null&&menbers.size()>0){
                            // No member rows are stored at this point, so updateMembers passes its
                            // membership check, and saveMembers stores the list if it includes the
                            // current user; the map is then read again.
                            ChatDatabaseHelper.getInstance(MOAApp.getContext()).updateMembers(
                                    message.getSession_id(), menbers, UserInfo.getInstance().getUserId());
                            map=getMemberNameMap(message.getSession_id());
                        }
                    }
                    message.setGroup(map);
                }
                list.add(message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor!=null){
                cursor.close();
            }
            releaseDatabase();
        }
        return list;
    }


    /**
     * Group sessions of the current user, with member maps filled as in getSessionMessages.
     * Returns null on error.
     */
    public List<Message> getGroupSessions() {
        List<Message> messageList = new ArrayList<Message>();
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("session_table", new String[] { "id", "user_id", "session_id", "msg_type",
                            "session_name", "txt", "unread_count", "time", "session_type", "top_time",
                            "istop" }, "session_type=2 and user_id=?", new String[] { UserInfo.getInstance().getUserId() },
                    null, null, null);
            while (cursor.moveToNext()) {
                Message message = new Message();
                // uri is filled with the owner's user_id.
                message.setUri(cursor.getString(cursor.getColumnIndex("user_id")));
                message.setSession_id(cursor.getString(cursor.getColumnIndex("session_id")));
                message.setSession_name(cursor.getString(cursor.getColumnIndex("session_name")));
                Map<String,String> map=getMemberNameMap(cursor.getString(cursor.getColumnIndex("session_id")));
                if(map.size()<=0){
                    // 获取群成员
                    ArrayList<ContactsFriendsModel> menbers = null;
                    try {
                        menbers = MOAServiceImpl.getInstance().getRoomMembers(message.getSession_id(), "DatabaseUtils-queryMsgSession");
                    } catch (Exception e) {
                    }
                    if(menbers!=null&&menbers.size()>0){
                        ChatDatabaseHelper.getInstance(MOAApp.getContext()).updateMembers(
                                message.getSession_id(), menbers, UserInfo.getInstance().getUserId());
                        map=getMemberNameMap(message.getSession_id());
                    }
                }
                message.setGroup(map);

                String op =MOAApp.getMOAContext().getShared().getString(cursor.getString(cursor.getColumnIndex("session_id")), null);
                // Only sessions with no entry under their session id in getShared() are listed.
                if (op == null && !"out".equals(op)) {
                    messageList.add(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return messageList;
    }

    // 单聊消息
    public List<Message> queryNormalMessages(int offset, int limit, String sessionId) {
        // Pages one-to-one messages newest first by offset and limit, then inserts each at index 0
        // so the page comes back oldest first: offset 0 with limit 20 returns the latest 20 in
        // time order. Self-destruct messages that were already opened are deleted from the
        // database instead of being returned.
        List<Message> messages = new ArrayList<Message>();
        if (TextUtils.isEmpty(sessionId)) {
            return messages;
        }
        openDatabase();
        Cursor cs = null;
        try {
            // The name column comes from friend_table by uri and is null for senders not stored
            // there; session and owner are LIKE-matched.
            cs = database.query("normal_msg_data", new String[] {"id", "session_id",
                            "(select name from friend_table where uri=session_id) as name", "time", "type", "status",
                            "txt", "subject", "detail", "path", "ftype", "auto_del", "nm_snapchat_clicktime" },
                    "session_id" + " like ? and " + "user_id" + " like ?",
                    new String[] { sessionId, UserInfo.getInstance().getUserId() }, null, null, "time" + " desc, " + "id" + " desc", offset + "," + limit);
            int idIndex = cs.getColumnIndex("id");
            int sessionIdIndex = cs.getColumnIndex("session_id");
            int sessionNameIndex = cs.getColumnIndex("name");
            int timeIndex = cs.getColumnIndex("time");
            int msgTypeIndex = cs.getColumnIndex("type");
            int statusIndex = cs.getColumnIndex("status");
            int msgIndex = cs.getColumnIndex("txt");
            int dataDetailIndex = cs.getColumnIndex("detail");
            int dataPathIndex = cs.getColumnIndex("path");
            int dataTypeIndex = cs.getColumnIndex("ftype");
            int auto_delIndex = cs.getColumnIndex("auto_del");
            int auto_timeINdex = cs.getColumnIndex("nm_snapchat_clicktime");
            int subjectIndex = cs.getColumnIndex("subject");


            while (cs.moveToNext()) {
                Message message = new Message();
                message.setId(cs.getInt(idIndex));
                message.setSession_id(cs.getString(sessionIdIndex));
                message.setSession_name(cs.getString(sessionNameIndex));
                message.setSessionType(1);
                message.setMessage_time(cs.getLong(timeIndex));
                message.setMsgType(cs.getInt(msgTypeIndex));
                message.setStatues(cs.getInt(statusIndex));
                message.setMessage_text(cs.getString(msgIndex));
                message.getData().setSubject(cs.getString(subjectIndex));
                message.getData().setDetail(cs.getString(dataDetailIndex));
                message.getData().setPath(cs.getString(dataPathIndex));
                message.getData().setType(cs.getInt(dataTypeIndex));
                message.setAuto_del(cs.getInt(auto_delIndex));
                message.setAuto_del(cs.getInt(auto_delIndex));
                message.setClickTime(cs.getLong(auto_timeINdex));
                // A message that was never clicked is kept, whatever its auto_del value.
                if (message.getClickTime() == 0){
                    messages.add(0, message);
                    continue;
                }
                // A message that was clicked but is not marked for deletion is kept.
                if (message.getAuto_del() != Message.AUTO_DEL_TRUE) {
                    messages.add(0, message);
                    continue;
                }
                // self-destructing messages that were already opened are removed
                if (message.getMsgType() == 1 || message.getMsgType() == 4 || message.getMsgType() == 2){
                    // Types 1, 2 and 4 disappear on the first load after their click. The delete
                    // fires del_normal_msg, which refreshes the session row and removes the data
                    // row; FileUtil then removes the message's files.
                    deleteMessageById(message.getId(), 1);
                    FileUtil.deleteMessageFiles(message);
                    if (message.getMsgType() == 4){
                        String str = message.getData().getPath();
                        // With status 0 the stored path is relative, so BaseUtil.recorderDir is
                        // put in front of it.
                        if (message.getStatues() == 0){
                            str = BaseUtil.recorderDir + message.getData().getPath();
                        }
                        Thread thread = new Thread(new StringForwardTask(ChatDatabaseHelper.this, str));
                        thread.start();
                    }
                } else if (message.getMsgType() == 3){
                    // Type 3 stays visible for ten seconds after the click. Clicked at 1,000 ms
                    // and loaded at 12,000 ms gives 11,000 > 10,000, so it is deleted; loaded at
                    // 9,000 ms it is kept.
                    if (System.currentTimeMillis() - message.getClickTime() > 10 * 1000){
                        deleteMessageById(message.getId(), 1);
                        Thread thread = new Thread(new MessageForwardTask(ChatDatabaseHelper.this, message));
                        thread.start();
                    } else {
                        messages.add(0, message);
                    }
                } else {
                    messages.add(0, message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
            releaseDatabase();
        }
        return messages;
    }

    // 群聊消息
    public List<Message> queryGroupMessages(int offset, int limit, String sessionId) {
        // Group counterpart of queryNormalMessages without the self-destruct pass; it also
        // resolves each sender's display name.
        List<Message> messages = new ArrayList<Message>();
        if (TextUtils.isEmpty(sessionId)) {
            return messages;
        }
        openDatabase();
        Cursor cs = null;
        try {
            // gname matches group_table by id alone and fname matches member_table by uri alone,
            // neither filtered by owner; each subquery returns the first matching row.
            cs = database.query("group_msg_data", new String[] { "id",
                            "session_id",
                            "(select name from group_table where group_id=session_id) as gname",
                            "(select member_name from member_table where member_uri=group_msg_data.uri) as fname",
                            "uri", "time", "type",
                            "status", "txt", "subject", "detail", "path", "ftype" },
                    "session_id" + " like ? and " + "user_id" + " like ?",
                    new String[] { sessionId, UserInfo.getInstance().getUserId() }, null, null, "time" + " desc, " + "id" + " desc", offset + "," + limit);
            int idIndex = cs.getColumnIndex("id");
            int sessionIdIndex = cs.getColumnIndex("session_id");
            int sessionNameIndex = cs.getColumnIndex("gname");
            int teamNameIndex = cs.getColumnIndex("fname");
            int uriIndex = cs.getColumnIndex("uri");
            int timeIndex = cs.getColumnIndex("time");
            int msgTypeIndex = cs.getColumnIndex("type");
            int statusIndex = cs.getColumnIndex("status");
            int msgIndex = cs.getColumnIndex("txt");
            int dataDetailIndex = cs.getColumnIndex("detail");
            int dataPathIndex = cs.getColumnIndex("path");
            int dataTypeIndex = cs.getColumnIndex("ftype");
            int subjectIndex = cs.getColumnIndex("subject");

            while (cs.moveToNext()) {
                Message message = new Message();
                message.setId(cs.getInt(idIndex));
                message.setSession_id(cs.getString(sessionIdIndex));
                message.setSession_name(cs.getString(sessionNameIndex));
                message.setSessionType(2);
                String uri = cs.getString(uriIndex);
                message.setUri(uri);
                String friendName = cs.getString(teamNameIndex);
                // Senders missing from member_table are looked up among unknown friends by uri
                // prefix.
                if (friendName == null) {
                    friendName = getUnknownFriendName(uri);
                }
                message.setName(friendName);
                message.setMessage_time(cs.getLong(timeIndex));
                message.setMsgType(cs.getInt(msgTypeIndex));
                message.setStatues(cs.getInt(statusIndex));
                message.setMessage_text(cs.getString(msgIndex));
                message.getData().setDetail(cs.getString(dataDetailIndex));
                message.getData().setPath(cs.getString(dataPathIndex));
                message.getData().setType(cs.getInt(dataTypeIndex));
                message.getData().setSubject(cs.getString(subjectIndex));


                System.out.println(message.getUri() + "********" + message.getName());
                // Inserting at index 0 turns the newest-first query order into oldest-first order
                // for the page.
                messages.add(0, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cs != null) {
                cs.close();
            }
            releaseDatabase();
        }
        return messages;
    }

    /**
     * Returns the newest group message by id, or an empty Message, not null, when the session has
     * none. Only id, session, names and uri are filled.
     */
    public Message getLatestGroupMessage(String sessionId) {
        openDatabase();
        Message msg = new Message();
        Cursor cursor = null;
        try {
            cursor = database.query("group_msg_data", new String[]{"id", "session_id",
                            "(select name from group_table where group_id=session_id) as gname",
                            "(select member_name from member_table where member_uri=group_msg_data.uri) as fname",
                            "uri","time", "type", "status", "txt", "detail", "path", "ftype"},
                    "session_id like ? and user_id like ?", new String[]{sessionId,
                            UserInfo.getInstance().getUserId()}, null,
                    null, "id desc", "0,1");
            int id = cursor.getColumnIndex("id");
            int sessionIdColumn = cursor.getColumnIndex("session_id");
            int gnameColumn = cursor.getColumnIndex("gname");
            int fnameColumn = cursor.getColumnIndex("fname");
            int uriColumn = cursor.getColumnIndex("uri");
            while (cursor.moveToNext()) {
                msg = new Message();
                msg.setId(cursor.getInt(id));
                msg.setSession_id(cursor.getString(sessionIdColumn));
                msg.setSession_name(cursor.getString(gnameColumn));
                msg.setSessionType(2);
                String uriStr = cursor.getString(uriColumn);
                msg.setUri(uriStr);
                String name = cursor.getString(fnameColumn);
                if(name == null) {
                    name = getUnknownFriendName(uriStr);
                }
                msg.setName(name);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return msg;
    }

    /**
     * Public-account messages paged newest first and returned oldest first; a blank session id
     * returns an empty list.
     */
    public List<Message> getPublicMessages(int offset, int size, String session_id) {
        List<Message> msgList = new ArrayList<Message>();
        if(!TextUtils.isEmpty(session_id)){
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("public_msg_data", new String[]{"id", "session_id",
                            "(select name from public_user_table where uri=session_id) as name",
                            "time", "model", "status", "txt_detail", "subject", "detail", "path", "ftype"},
                    "session_id like ? and user_id like ?", new String[]{session_id,
                            UserInfo.getInstance().getUserId()}, null,
                    null, "time desc", offset + "," + size);
            int id = cursor.getColumnIndex("id");
            int sessionIdColumn = cursor.getColumnIndex("session_id");
            int namesColumn = cursor.getColumnIndex("name");
            int timeColumn = cursor.getColumnIndex("time");
            int modelColumn = cursor.getColumnIndex("model");
            int statusColumn = cursor.getColumnIndex("status");
            int txtColumn = cursor.getColumnIndex("txt_detail");
            int subColumn = cursor.getColumnIndex("subject");
            int detailColumn = cursor.getColumnIndex("detail");
            int pathColumn = cursor.getColumnIndex("path");
            int ftypeColumn = cursor.getColumnIndex("ftype");
            while (cursor.moveToNext()) {
                Message msg = new Message();
                msg.setId(cursor.getInt(id));
                msg.setSession_id(cursor.getString(sessionIdColumn));
                msg.setSession_name(cursor.getString(namesColumn));
                msg.setSessionType(3);
                msg.setMessage_time(cursor.getLong(timeColumn));
                msg.setMsgType(cursor.getInt(modelColumn));
                msg.setStatues(cursor.getInt(statusColumn));
                msg.setMessage_text(cursor.getString(txtColumn));
                msg.getData().setSubject(cursor.getString(subColumn));
                msg.getData().setDetail(cursor.getString(detailColumn));
                msg.getData().setPath(cursor.getString(pathColumn));
                msg.getData().setType(cursor.getInt(ftypeColumn));
                msgList.add(0, msg);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        }
        return msgList;
    }

    /**
     * Returns the first account whose uri LIKE-matches id, or an empty PublicUser, not null, when
     * none does.
     */
    public PublicUser getPublicUser(String id) {
        openDatabase();
        PublicUser user = new PublicUser();
        Cursor cursor = null;
        try {
            cursor = database.query("public_user_table", new String[]{"uri", "name", "menu",
                    "version", "description", "path", "force"},  "uri like ? ", new String[]{
                    id}, null,null, null, "1");
            if (cursor.moveToNext()) {
                user.setCode(cursor.getString(cursor.getColumnIndex("uri")));
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setMenu(cursor.getString(cursor.getColumnIndex("menu")));
                user.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                user.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                user.setLogo(cursor.getString(cursor.getColumnIndex("path")));
                user.setForce(cursor.getString(cursor.getColumnIndex("force")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return user;
    }

    /**
     * Account name, or an empty string when the uri is not found.
     */
    public String getPublicUserName(String id) {
        openDatabase();
        String name = "";
        Cursor cursor = null;
        try {
            cursor = database.query("public_user_table", new String[]{"name"}, "uri like ? ", new String[]{id},
                    null,null, null, "1");
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("name"));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return name;
    }

    /**
     * Account logo path, or an empty string when the uri is not found.
     */
    public String getPublicUserLogo(String id) {
        openDatabase();
        String name = "";
        Cursor cursor = null;
        try {
            cursor = database.query("public_user_table", new String[]{"path"}, "uri like ? ", new String[]{id},
                    null,null, null, "1");
            if (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("path"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return name;
    }

    /**
     * Sender uri of the newest group message by time, or null when the session has none.
     */
    public String getLatestGroupUri(String sessionId) {
        openDatabase();
        Cursor cursor = null;
        String uri = null;
        try {
            cursor = database.query("group_msg_table", new String[]{"uri"}, "session_id like ? and user_id like ?",
                    new String[]{sessionId, UserInfo.getInstance().getUserId()},null, null,
                    "time desc", "1");
            while (cursor.moveToNext()) {
                uri = cursor.getString(cursor.getColumnIndex("uri"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return uri;
    }

    /**
     * True when the current user has no one-to-one message in the session; also true for a blank
     * id or a query error.
     */
    public boolean isSessionEmpty(String sessionId) {
        boolean isEmpty = true;
        if(BaseUtil.isBlankStr(sessionId)) return isEmpty;
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query("normal_msg_table", null, "user_id=? and session_id like ?",
                    new String[]{UserInfo.getInstance().getUserId(), sessionId}, null, null, null);

            if(cursor == null)return isEmpty;
            isEmpty = cursor.getCount() == 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }

        return isEmpty;
    }

    /**
     * sessionType 2 selects the group table and 3 the public table; any other value selects the normal
     * table. Returns true only when at least one row changed, and false on failure or when no row
     * has this id. The id is an int, so building the where clause by concatenation keeps it
     * numeric.
     */
    public boolean updateMessageStatus(int id, int status, int sessionType) {
        openDatabase();
        String msg_table = null;
        switch (sessionType) {
            case 2:
                msg_table = "group_msg_table";
                break;
            case 3:
                msg_table = "public_msg_table";
                break;
            default:
                msg_table = "normal_msg_table";
                break;
        }
        ContentValues values = new ContentValues();
        values.put("status", status);
        String where = "id=" + id;
        try {
            int rows = database.update(msg_table, values,where,null);
            if(rows > 0){
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            releaseDatabase();
        }

        return false;
    }

    /**
     * Loads the current user's company contacts from friend_table, keyed by uri or by row id when
     * the uri is blank. It then marks those that have a friend_info_table row and, with
     * useContact, merges in the phone contacts. When friend_table is empty it starts a
     * FriendDataTask to fill it and, with useContact, returns only the phone contacts.
     */
    public HashMap<String, ContactsFriendsModel> loadFriends(boolean useContact) {
        openDatabase();
        HashMap<String, ContactsFriendsModel> friends = new HashMap<String, ContactsFriendsModel>();
        HashMap<String, String> contactids = new HashMap<String, String>();
        Cursor cursor = null;
        try{
            cursor = database.query("friend_table", new String[]{"id", "user_id", "name", "nickname",
                            "uc_num", "bussiness_tel", "office_address", "uri", "id_usedixin", "etag", "pid",
                            "department"}, "user_id=? and etag=?",
                    new String[]{UserInfo.getInstance().getUserId(),
                            String.valueOf(UserInfo.getInstance().getCompanyid())},
                    null, null, null);

            // With an empty table and no useContact, the method goes on with an empty map and
            // returns it.
            if(cursor == null || cursor.getCount() == 0){
                FriendDataTask task = new FriendDataTask(MOAApp.getContext(), null, 9);
                task.execute();
                if (useContact) {
                    friends = loadPhoneContacts();
                    return friends;
                }
            }
            if(cursor != null){
                int id = cursor.getColumnIndex("id");
                int nameColumn = cursor.getColumnIndex("name");
                int uc_numIdColumn = cursor.getColumnIndex("uc_num");
                int phoneColumn = cursor.getColumnIndex("bussiness_tel");
                int addressColumn = cursor.getColumnIndex("office_address");
                int uriIdColumn = cursor.getColumnIndex("uri");
                int usedIxinColumn = cursor.getColumnIndex("id_usedixin");
                int eTagColumn = cursor.getColumnIndex("etag");
                int pidIdColumn = cursor.getColumnIndex("pid");
                int departmentIdColumn = cursor.getColumnIndex("department");
                int nicknameIdColumn = cursor.getColumnIndex("nickname");
                while (cursor.moveToNext()) {
                    ContactsFriendsModel cf = new ContactsFriendsModel();
                    cf.setId(cursor.getInt(id) + "");
                    cf.setUserId(cursor.getString(uc_numIdColumn));
                    String mainPhone = BaseUtil.normalizePhoneNumber(cursor.getString(phoneColumn));
                    cf.setPhone(mainPhone);
                    cf.setDepartMent(cursor.getString(addressColumn));
                    cf.setUri(cursor.getString(uriIdColumn));
                    cf.setUsedIxin(cursor.getString(usedIxinColumn));
                    cf.setEtag(cursor.getInt(eTagColumn));
                    cf.setPid(cursor.getString(pidIdColumn));
                    cf.setLongDepartment(cursor.getString(departmentIdColumn));
                    cf.setNickName(cursor.getString(nicknameIdColumn));
                    // Rows whose id_usedixin is A keep the raw name and get the pinyin $; the
                    // others get a computed name and pinyin.
                    if ("A".equals(cf.getUsedIxin())) {
                        cf.setName(cursor.getString(nameColumn));
                        cf.setPyName("$");
                    } else {
                        cf.setNameAndPyName(cursor.getString(nameColumn));
                    }
                    // Friend type 3 for rows without a uri, 1 otherwise; loadPhoneContacts uses 0.
                    cf.setFriendType(BaseUtil.isBlankStr(cf.getUri()) ? 3 : 1);
                    String key = BaseUtil.isBlankStr(cf.getUri()) ? cf.getId() : cf.getUri();
                    if (useContact) {
                        // Index from phone to key, used later to attach device numbers to the
                        // matching friend.
                        contactids.put(mainPhone, key);
                    }
                    friends.put(key, cf);
                }
            }
            if(!friends.isEmpty()){
                if(cursor != null) cursor.close();
                // Second pass over friend_info_table: each uri present in friends gets mark info
                // derived from that uri.
                cursor = database.query("friend_info_table",new String[]{"fi_uri"},null,null,null,null,null);
                if(cursor != null){
                    int uriIndex = cursor.getColumnIndex("fi_uri");
                    while(cursor.moveToNext()){
                        String uriStr = cursor.getString(uriIndex);
                        if(!BaseUtil.isBlankStr(uriStr) && friends.containsKey(uriStr)){
                            // A uri ending in the fixed suffix keeps only the part before it, and
                            // the literal Replaced by new connection maps to an empty mark.
                            String markName = uriStr;
                            // 去掉外网标识后缀
                            if (uriStr.endsWith("@外网@示例科技")) {
                                int length = uriStr.lastIndexOf("@外网@示例科技");
                                markName = uriStr.substring(0, length);
                            } else if(uriStr.equalsIgnoreCase("Replaced by new connection")){
                                markName = "";
                            }
                            friends.get(cursor.getString(uriIndex)).setMark_info(markName);
                        }
                    }
                } else {
                    // 查询不到备注表时直接返回，不合并手机联系人
                    return friends;
                }
            }


        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
            releaseDatabase();
        }

        // Each device contact that holds a known friend number adds its phones to that friend;
        // when it holds the numbers of two friends, both receive them. A contact that matches none
        // is added under its own uri, the normalized phone.
        if (useContact) {
            for (ContactsFriendsModel f : loadPhoneContacts().values()) {
                boolean hit = false;
                for (String p : contactids.keySet()) {
                    if (f.containsPhone(p)) {
                        hit = true;
                        friends.get(contactids.get(p)).addPhones(f.getPhones());
                    }
                }
                if (!hit) {
                    friends.put(f.getUri(), f);
                }
            }
        }
        return friends;
    }

    /**
     * Reads every phone row from ContactsContract, groups the rows by CONTACT_ID, and keys the
     * result by normalized phone uri. Contacts that end up with the same uri have their phone
     * lists merged.
     */
    public HashMap<String, ContactsFriendsModel> loadPhoneContacts() {
        HashMap<String, ContactsFriendsModel> objects = new HashMap<String, ContactsFriendsModel>();
        Cursor cursor = null;
        try {

            // Numbers whose local status is A keep their display name and get the pinyin $.
            List<String> friendIds = getApprovedFriendIds();

            cursor = MOAApp.getMOAContext().getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null,
                            null);
            ContactsFriendsModel model;
            String id;
            String phone;
            Map<String, ContactsFriendsModel> map = new HashMap<String, ContactsFriendsModel>();
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    if (map.containsKey(id)) {
                        model = map.get(id);
                    } else {
                        model = new ContactsFriendsModel();
                    }
                    model.setId(id);
                    model.setSortKey(cursor.getString(cursor
                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)));
                    phone = BaseUtil.normalizePhoneNumber(cursor
                            .getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                    // Each row overwrites the phone and the uri, so a contact with several numbers
                    // ends up keyed by the number read last.
                    model.setPhone(phone);
                    if (friendIds.contains(phone)) {
                        model.setName(cursor
                                .getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                .replace(" ", ""));
                        model.setPyName("$");
                    } else {
                        model.setNameAndPyName(cursor
                                .getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                .replace(" ", ""));
                    }
                    model.setUri(BaseUtil.normalizePhoneNumber(model.getPhone()));
                    model.setFriendType(0);
                    map.put(id, model);
                    cursor.moveToNext();
                }
            }
            // When two contacts share a uri, the later one takes the earlier one's phones before
            // replacing it.
            for (ContactsFriendsModel value : map.values()) {
                if (objects.containsKey(value.getUri())) {
                    value.addPhones(objects.get(value.getUri()).getPhones());
                }
                objects.put(value.getUri(), value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return objects;
    }

    /**
     * 获取MOA所有好友的号码
     */
    public String getFriendNumbers() {
        // Joins the normalized phone numbers whose local status is F into a comma list: a,b,
        // becomes a,b once the trailing comma is cut, and no match gives an empty string.
        StringBuilder numbers = new StringBuilder();
        Cursor cursor = null;
        try {
            // 从ContactsContract.CommonDataKinds.Phone.CONTENT_URI中查询出联系人电话
            cursor = MOAApp
                    .getMOAContext()
                    .getContentResolver()
                    .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            CallLogContactQuery.CONTACT_PROJECTION, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // getLocalFriendIx opens and releases the database once per phone row.
                    if ("F".equals(getLocalFriendIx(
                            BaseUtil.normalizePhoneNumber(cursor.getString(cursor
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))))) {
                        numbers.append(BaseUtil.normalizePhoneNumber(cursor.getString(cursor
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))) + ",");
                    }
                    cursor.moveToNext();
                }
            }
            if (numbers.length() > 0) {
                return numbers.toString().substring(0, numbers.length() - 1);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 由电话号码找联系人名字 *
     */
    public String findContactName(String tel) {
        // Scans all device phone rows and returns the display name of the first one whose number,
        // with spaces removed, equals tel. Returns null when none matches or the provider returns
        // no cursor; tel must not be null.
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };
        Cursor people = MOAApp
                .getMOAContext()
                .getContentResolver()
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                        null);
        if (people != null) {
            try {
            for (int i = 0; i < people.getCount(); i++) {
                people.moveToPosition(i);
                int nameNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String number = people
                        .getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number != null) {
                    if (tel.equals(number.replace(" ", ""))) {
                        return people.getString(nameNumber);
                    }
                }
            }
            } finally {
                people.close();
            }
        } else {
            Log.d("tag", "getPeople null");
        }
        return null;
    }

    /**
     * 通过电话号码查找uri
     *
     * @return uri
     */
    public String findUriByNumber(String phoneNumber) {
        // Returns the uri of the first friend, of any owner, whose uc_num or bussiness_tel ends
        // with the number: 1234 matches 5551234. Blank input returns null.
        if (BaseUtil.isBlankStr(phoneNumber)) {
            return null;
        }
        openDatabase();
        Cursor cursor = null;
        String uri = null;
        try {
            cursor = database.query(
                    "friend_table",
                    new String[]{
                            "uri"
                    },
                    "uc_num like ? or bussiness_tel like ?", new String[]{
                            "%" + phoneNumber, "%" + phoneNumber
                    },
                    null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uri = cursor.getString(cursor.getColumnIndex("uri"));
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return uri;
    }

    /**
     * 获取当前用户所有好友的uri
     *
     * @return 以逗号分隔的好友uri
     */
    public String getFriendUris() {
        // Comma-joined uris of the current user's friends with the last comma removed; empty when
        // there are none.
        openDatabase();
        StringBuffer sb = new StringBuffer();
        Cursor cursor = null;
        try {
            cursor = database.query("friend_table", new String[]{
                    "uri"
            }, "user_id=?", new String[]{
                    UserInfo.getInstance().getUserId()
            }, null, null, null);
            while (cursor.moveToNext()) {
                sb.append(cursor.getString(cursor.getColumnIndex("uri")));
                sb.append(",");
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return sb.toString();
    }

    /**
     * 插入未知好友
     */
    public void insertUnknownFriend(Xml_employee unknownFriend) {
        // Adds a contact to friend_unkonw_table unless the same uc_num is already stored there for
        // this user and company.
        if (unknownFriend != null) {
            openDatabase();
            database.beginTransaction();
            try {
                if (!isUnknownFriend(unknownFriend.getUserId())) {
                    ContentValues values = new ContentValues();
                    values.put("user_id", UserInfo.getInstance().getUserId());
                    values.put("name", unknownFriend.getName());
                    values.put("nickname", unknownFriend.getNick_name());
                    values.put("uc_num", unknownFriend.getUserId());
                    values.put("bussiness_tel", unknownFriend.getMobile1());
                    values.put("office_address", unknownFriend.getDeptName());
                    values.put("uri", unknownFriend.getUserJid());
                    values.put("id_usedixin", unknownFriend.getUsedIxin());
                    values.put("etag", UserInfo.getInstance().getCompanyid());
                    database.insert("friend_unkonw_table", null, values);
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                MOAApp.jisList.clear();
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
            }

        }
    }

    /**
     * 检查某个好友是否是已经存在
     *
     * @param friendId 好友id
     * @return true or false
     */
    public boolean isUnknownFriend(String friendId) {
        // True when friend_unkonw_table already holds this uc_num for the current user and
        // company; a blank id returns false.
        if (!BaseUtil.isBlankStr(friendId)) {
            String userId = UserInfo.getInstance().getUserId();
            openDatabase();
            String[] selectionArgs = new String[]{
                    friendId, userId, UserInfo.getInstance().getCompanyid()
            };
            Cursor cursor = null;
            try {
                cursor = database.query("friend_unkonw_table", new String[]{
                        "id"
                }, "uc_num=? and user_id=? and etag=?",
                        selectionArgs, null, null, null);
                if (cursor.moveToFirst()) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseDatabase();
            }
        }
        return false;
    }

    /**
     * 通过好友URI获取好友的名称
     */
    public String getFriendName(String uri) {
        // Looks up the name by exact uri in friend_table, across all owners, and falls back to
        // friend_unkonw_table when the first lookup finds no row or a null name.
        openDatabase();
        Cursor cursor = null;
        Cursor cursor1 = null;
        String tempName;
        try {
            cursor = database.query("friend_table", new String[]{
                    "name"
            }, "uri = ?", new String[]{
                    uri
            }, null, null, null);

            if (cursor.moveToNext()) {
                tempName = cursor.getString(cursor.getColumnIndex("name"));
            } else {
                tempName = null;
            }
            if (tempName == null) {
                cursor1 = database.query("friend_unkonw_table", new String[]{
                        "name"
                }, "uri = ?", new String[]{
                        uri
                }, null, null, null);
            }

            if (cursor1 != null && cursor1.moveToNext()) {
                tempName = cursor1
                        .getString(cursor1.getColumnIndex("name"));
            }

            return tempName;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (cursor1 != null) {
                cursor1.close();
            }
            releaseDatabase();
        }
        return null;
    }

    /**
     * Returns the first name in friend_unkonw_table whose uri starts with friendUri, so a bare id
     * also matches id@domain; null when there is none.
     */
    public String getUnknownFriendName(String friendUri) {
        openDatabase();
        Cursor cursor = null;
        String tempName = null;
        if (null == tempName) {
            try {
                cursor = database.query("friend_unkonw_table", new String[]{
                        "name"
                }, "uri like ?", new String[]{
                        friendUri + "%"
                }, null, null, null);
                if (cursor.moveToNext()) {
                    tempName = cursor
                            .getString(cursor.getColumnIndex("name"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseDatabase();
            }
        }

        return tempName;
    }

    // 将friend_table中的对象获取出来
    public ContactsFriendsModel getFriendInfoByUri(String contactId) {
        // Maps the first friend_table row whose uri starts with contactId to a
        // ContactsFriendsModel, or returns null. pid, department and nickname are not loaded.
        Log.d(TAG, String.format("queryFriendInfoByUri begin %s", contactId));
        openDatabase();
        Cursor cursor = null;
        try {
            cursor = database.query(
                    "friend_table",
                    new String[]{
                            "id", "user_id", "name",
                            "uc_num", "bussiness_tel",
                            "office_address", "uri",
                            "id_usedixin", "etag"
                    },
                    "uri like ?", new String[]{
                            contactId + "%"
                    }, null, null, null);
            if (cursor.moveToNext()) {
                int idIndex = cursor.getColumnIndex("id");
                int nameIndex = cursor.getColumnIndex("name");
                int ucNumIndex = cursor.getColumnIndex("uc_num");
                int bussinessTelIndex = cursor.getColumnIndex("bussiness_tel");
                int officeAddressIndex = cursor.getColumnIndex("office_address");
                int uriIndex = cursor.getColumnIndex("uri");
                int usedIxinIndex = cursor.getColumnIndex("id_usedixin");
                int etAexIndex = cursor.getColumnIndex("etag");
                ContactsFriendsModel friend = new ContactsFriendsModel();
                friend.setId(cursor.getInt(idIndex) + "");
                friend.setNameAndPyName(cursor.getString(nameIndex));
                friend.setUserId(cursor.getString(ucNumIndex));
                friend.setPhone(BaseUtil.normalizePhoneNumber(cursor.getString(bussinessTelIndex)));
                friend.setDepartMent(cursor.getString(officeAddressIndex));
                friend.setUri(cursor.getString(uriIndex));
                friend.setUsedIxin(cursor.getString(usedIxinIndex));
                friend.setEtag(cursor.getInt(etAexIndex));
                Log.d(TAG, String.format("queryFriendInfoByUri end %s", friend.toString()));

                return friend;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        Log.d(TAG, String.format("queryFriendInfoByUri end null"));
        return null;
    }

    /**
     * 通过号码获取好友名称
     */
    public String getFriendNameByNumber(String uri) {
        // Name of the first friend whose uc_num or bussiness_tel equals the given value exactly.
        Cursor cursor = null;
        openDatabase();
        try {
            cursor = database
                    .query("friend_table", new String[]{
                            "name"
                    }, "uc_num=? or bussiness_tel=?", new String[]{
                            uri, uri
                    }, null, null,
                            null, null);
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            releaseDatabase();
        }
        return null;
    }

	/**
	 * Deletes every message of the current user from the three tables in one transaction. The
	 * delete triggers fire for each row and remove each session once its last message is gone.
	 */
	public boolean clearUserMessages() {
		String userId = UserInfo.getInstance().getUserId();
		boolean success = true;
		openDatabase();
		try {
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
			database.endTransaction();
			releaseDatabase();
		}
		return success;
	}

	/**
	 * Deletes one message by id from the table chosen by isgroup (2 group, 3 public, anything else
	 * one-to-one); false when no row matched or on error. That table's delete trigger refreshes
	 * the session.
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

	/**
	 * Deletes all of the current user's messages in a session; true unless an exception occurs,
	 * even when nothing matched. When the last row goes, the delete trigger removes the session
	 * row.
	 */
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
	 * Marks the session read in the table chosen by isgroup and returns the number of rows
	 * changed, or -1 on error. Each changed row fires the isread trigger, so unread_count ends at
	 * 0.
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
	 * Only rows that are still unread are touched, so the count returned is the number newly
	 * marked read; exceptions go up to markSessionRead.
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

	/**
	 * Group counterpart of markNormalMsgRead; it runs within the bracket that markSessionRead
	 * opens.
	 */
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

	/**
	 * Public counterpart of markNormalMsgRead; it runs within the bracket that markSessionRead
	 * opens.
	 */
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

	/**
	 * Number of the current user's messages in a session. Exceptions are not caught and reach the
	 * caller.
	 */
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
		// Counts model 5 messages whose JSON text has no true isMark; rows that are not JSON are
		// skipped. For the texts {isMark:true}, {} and {isMark:false} the count is 2.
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
	/**
	 * Marks the model 5 messages for one order as handled. LIKE narrows the rows to texts
	 * containing orderNo; PublicB2C parsing then compares the order number exactly and sets the
	 * mark, the agree flag (true when result is approved) and the parsed date, and the
	 * re-serialized text is stored. Returns how many messages changed.
	 */
	public int updatePublicMessageStatus(String sessionId, String orderNo, String result, String aDate) {
		Cursor cursor = null;
		openDatabase();
		try{
			int count = 0;
			if(database == null){
				return count;
			}
			ContentValues values = new ContentValues();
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
					// The exact comparison leaves out rows where orderNo only appears inside a
					// longer value, such as 12 inside 123.
					if(bean.getOrderNum().equals(orderNo)){
						bean.setMark(true);//已处理
						bean.setArgee("approved".equals(result));//已同意
						bean.setaDate(BaseUtil.parseDateTime(aDate));//审批时间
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

	/**
	 * Sum of unread_count over the current user's sessions: counts 2 and 5 give 7.
	 */
	public int getTotalUnreadCount() {
		Cursor cursor = null;
		openDatabase();
		try {
			int totalCount = 0;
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
	 * Lowers the nesting count that openDatabase raised.
	 */
	public void releaseDatabase() {
		--openCount;
		if (openCount == 0) {
		}
	}

	/**
	 * Raises the nesting count and reassigns the shared handle from getWritableDatabase, which the
	 * open helper caches after the first open; that first open is also where onCreate or onUpgrade
	 * run.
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
		// Inserts every bean in one transaction without a duplicate check, and removes each one
		// from the caller's list as it goes, walking from the end backwards.
		if(localFriends == null || localFriends.isEmpty()){
			return;
		}
		if(!localFriends.isEmpty()){
			openDatabase();
			database.beginTransaction();
			try{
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
		// Sets the status on all rows for this identifier and returns the number of rows changed.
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
		// Status of the first row for this identifier, or null when there is none.
		Cursor cursor = null;
		String isIxinUser = null;
		openDatabase();
		try {
			cursor = database.query("public_local_friend_table", new String[] {
					"local_friend_user_ix" }, "local_friend_user_id" + "=?",
					new String[] { from }, null, null, null);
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
		// All local contact rows, each with its identifier and status.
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

	/**
	 * True when a row has this identifier and a status of exactly a; = compares case-sensitively,
	 * so rows holding A do not count here.
	 */
	public boolean isLocalFriend(String from) {
		Cursor cursor = null;
		boolean isLocalFriend = false;
		openDatabase();
		try {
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

	/**
	 * Identifiers whose status is A; loadPhoneContacts uses them to decide how names are set.
	 */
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
	
	/**
	 * Stores the moment a self-destruct message was opened; a later queryNormalMessages deletes it
	 * depending on its type and the time elapsed.
	 */
	public void updateClickTime(int id, long clickTime) {
		openDatabase();
		try{
			ContentValues values = new ContentValues();
			values.put("nm_snapchat_clicktime", clickTime);
			database.update(NORMAL_MSG_TABLE, values, "id" + "=?", new String[]{String.valueOf(id)});
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			releaseDatabase();
		}
	}

    /**
     * True when any friend_table row for this uri, of any owner, has id_usedixin T or A; otherwise
     * true when a local contact has this identifier. The fallback reads all local contacts.
     */
    public Boolean isFriend(String uri) {
        Cursor cursor=null;
        String type=null;
        openDatabase();
        try {
            cursor=this.database.query("friend_table",new String[]{"id_usedixin"},"uri=?",
                    new String[]{uri}, null, null, null);
            if(cursor!=null){
                int index=0;
                index = cursor.getColumnIndex("id_usedixin");
                if(cursor.moveToNext()){
                    type=cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            releaseDatabase();
        }

        if ("T".equals(type) || "A".equals(type)) {
            return true;
        } else {
            List<PrivatePersonBean> friends=getLocalFriends();

            for(int i=0;i<friends.size();i++){
                if(uri.equals(friends.get(i).getUserId())){
                    return true;
                }
            }

            return false;
        }

    }

    /**
     * True for a current-user friend whose id_usedixin is A; otherwise the answer comes from
     * isLocalFriend.
     */
    public Boolean isContact(String uri) {
        Cursor cursor=null;
        String type=null;
        openDatabase();
        try {
            cursor=this.database.query("friend_table",new String[]{"id_usedixin"},
                    "uri=? and user_id=?",new String[]{uri,UserInfo.getInstance().getUserId()}, null, null, null);
            int index=0;
            index = cursor.getColumnIndex("id_usedixin");
            if(cursor.moveToNext()){
                type=cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (cursor != null) cursor.close();
            releaseDatabase();
        }

        if ("A".equals(type)) {
            return true;
        }
        return isLocalFriend(uri);
    }


    /**
     * 查询MUC成员-只包含id和name
     * @param mucId
     * @return
     */
    public Set<ContactsFriendsModel> getGroupMembers(String mucId) {
        // Members of a group for the current user, each with id, name, uri and nickname;
        // duplicates collapse according to ContactsFriendsModel equality.
        Set<ContactsFriendsModel> list=new HashSet<ContactsFriendsModel>();
        this.openDatabase();
        Cursor cur=null;
        try{
            cur=database.query("member_table", null, "group_id like ? and user_id=?",
                    new String[]{mucId, UserInfo.getInstance().getUserId()}, null, null, null);
            if(cur!=null&&cur.getCount()!=0){
                int idIndex=cur.getColumnIndex("member_id");
                int nameIndex=cur.getColumnIndex("member_name");
                int uriIndex=cur.getColumnIndex("member_uri");
                int nicknameIndex =cur.getColumnIndex("member_nickname");
                while(cur.moveToNext()){
                    ContactsFriendsModel member=new ContactsFriendsModel();
                    member.setUserId(cur.getString(idIndex));
                    member.setName(cur.getString(nameIndex));
                    member.setUri(cur.getString(uriIndex));
                    member.setGroupMyNickName(cur.getString(nicknameIndex));
                    list.add(member);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null){
                cur.close();
            }
            releaseDatabase();
        }
        return list;

    }

    /**
     * When rootId has no member row in the group, the member list is fetched again and saved. If
     * rootId is not the current user, the group is first removed through MOAServiceImpl.
     */
    public void refreshMembers(String roomId, String rootId) {
        if (!BaseUtil.isBlankStr(roomId) && !BaseUtil.isBlankStr(rootId)
                && !hasGroupMember(roomId, rootId)) {
            if(!rootId.equals(UserInfo.getInstance().getUserId())){
                MOAServiceImpl.getInstance().removeGroup(roomId);
            }

            try {
                Collection<ContactsFriendsModel> members = MOAServiceImpl.getInstance().getRoomMembers(roomId, "DatabaseUtils-insertMember");
                saveMembers(members, roomId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as refreshMembers, but with a member list supplied by the caller.
     */
    public void updateMembers(String roomId, Collection<ContactsFriendsModel> members, String rootId) {
        if (!hasGroupMember(roomId, rootId)) {
            if(!rootId.equals(UserInfo.getInstance().getUserId())){
                MOAServiceImpl.getInstance().removeGroup(roomId);
            }
            // 保存新的群成员
            try {
                saveMembers(members, roomId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存房间成员，仅当成员中包含当前用户时保存
     * @param members
     * @param roomId
     */
    public void saveMembers(Collection<ContactsFriendsModel> members, String roomId) {
        // Stores the member list only when it contains the current user. A null user id instead
        // removes the group through MOAServiceImpl and stores nothing.
        if (members == null || members.isEmpty()) {
            return;
        }

        boolean isOwner = false;

        String userId= UserInfo.getInstance().getUserId();
        for (ContactsFriendsModel m : members) {
            if (userId == null) {
                MOAServiceImpl.getInstance().removeGroup(roomId);
                return;
            }

            if (userId.equals(m.getUserId())) {
                isOwner = true;
                break;
            }
        }
        if (!isOwner) {
            return;
        }

        // Replaces the group's member rows in one transaction, then sets another_name to the
        // members' names joined by a separator, stopping once the text reaches the length read
        // from str_group_name_maxlength.
        StringBuilder sb = null;
        this.openDatabase();
        this.database.beginTransaction();

        try {
            sb = new StringBuilder();
            this.database.delete("member_table", "group_id=? and user_id=?", new String[] {
                    roomId, userId
            });

            int maxLen = Integer.parseInt(MOAApp.getMOAContext().getString(
                    R.string.str_group_name_maxlength));
            for (ContactsFriendsModel m : members) {
                ContentValues values = new ContentValues();
                values.put("group_id", roomId);
                values.put("user_id", userId);
                values.put("member_id", m.getUserId());
                values.put("member_uri", m.getUri());
                values.put("member_name", m.getName());
                values.put("member_pid", m.getPid());
                values.put("member_nickname", m.getGroupMyNickName());
                this.database.insert("member_table", null, values);

                // The length is checked before each append, so the text can pass the limit by one
                // name: with limit 10 and the names Ann, Bob and Cy, the lengths run 4, 8 and 11,
                // and all three names are kept.
                if (sb != null && sb.length() < maxLen) {
                    sb.append(m.getName()).append("、");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sb = null;
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            releaseDatabase();
        }

        if (sb == null || sb.length() <= 0) {
            return;
        }

        // Drops the trailing separator before the text is stored.
        sb.deleteCharAt(sb.length() - 1);
        setAnotherName(roomId, sb.toString());
    }

    /**
     * All groups of the current user. With showPinYin the names get pinyin, and a second query
     * attaches member uris to each group.
     */
    public Set<GroupBean> getGroups(boolean showPinYin) {
        Set<GroupBean> list= new HashSet<GroupBean>();
        Cursor cur=null;
        this.openDatabase();
        try{
            // 获取群表数据
            cur=this.database.query("group_table", null, "user_id like ?",
                    new String[]{UserInfo.getInstance().getUserId()}, null, null, null);
            Map<String,GroupBean> roomMap=new HashMap<String,GroupBean>();
            if (cur == null){
                Log.e("error","cursor is null!");
                return list;
            }
            int nameIndex=cur.getColumnIndex("name"),roomIdIndex=cur.getColumnIndex("group_id"),
                    uriIndex=cur.getColumnIndex("uri"), anotherNameIndex=cur.getColumnIndex("another_name"),
                    saveStatueIndex=cur.getColumnIndex("save_statue"),nickNameIndex=cur.getColumnIndex("my_nickname"),
                    disturbFlagIndex=cur.getColumnIndex("msg_disturb_flag");

            while(cur.moveToNext()){
                GroupBean bean=new GroupBean();
                String title=cur.getString(nameIndex);
                if(showPinYin){
                    bean.setNameAndPinYin(title);
                }else{
                    bean.setName(title);
                }
                String roomId = cur.getString(roomIdIndex);
                bean.setGroupId(roomId);
                bean.setGroupUri(cur.getString(uriIndex));
                String anotherName = cur.getString(anotherNameIndex);
                if(BaseUtil.isBlankStr(anotherName)){
                    anotherName="群聊";
                }
                bean.setAnotherName(anotherName);
                bean.setSavestatue(cur.getInt(saveStatueIndex));
                bean.setNickName(cur.getString(nickNameIndex));
                bean.setDisturbFlag(cur.getString(disturbFlagIndex));
                list.add(bean);
                roomMap.put(roomId, bean);
            }

            if(showPinYin){
                // 将群成员放进集合中
                if (cur != null){
                    cur.close();
                }
                List<String> memberArgs = new ArrayList<String>();
                memberArgs.add(UserInfo.getInstance().getUserId());
                // Builds one placeholder per group: the first adds ? and later ones ,?, so two
                // groups give in (?,?). With no groups, a single empty-string argument keeps the
                // clause valid.
                StringBuilder inClause = new StringBuilder(" in (");
                for (String key : roomMap.keySet()) {
                    inClause.append(memberArgs.size() > 1 ? ",?" : "?");
                    memberArgs.add(key);
                }
                if (memberArgs.size() == 1) {
                    inClause.append("?");
                    memberArgs.add("");
                }
                inClause.append(")");
                cur = this.database.query("member_table", new String[] {
                        "group_id", "member_uri"
                }, "user_id=? and group_id" + inClause.toString(),
                        memberArgs.toArray(new String[memberArgs.size()]), null, null, null);

                if (cur == null || cur.getCount() == 0) {
                    return list;
                }

                int roomIdIdx = cur.getColumnIndex("group_id");
                int uriIndex2=cur.getColumnIndex("member_uri");
                while (cur.moveToNext()) {
                    // Members are fetched only for the group ids in roomMap, so each row finds its
                    // bean.
                    GroupBean room = roomMap.get(cur.getString(roomIdIdx));
                    room.addJid(cur.getString(uriIndex2));
                }
                roomMap.clear();
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null){
                cur.close();
            }
            releaseDatabase();
        }
        return list;
    }
    /**
     * Groups of the current user with only name, id, uri and another_name; saveGroups uses them to
     * find groups already stored.
     */
    public Set<GroupBean> getBasicGroups() {
        Set<GroupBean> list= new HashSet<GroupBean>();
        this.openDatabase();

        Cursor cur=null;
        try{
            cur=database.query("group_table", null, "user_id like ?",
                    new String[]{UserInfo.getInstance().getUserId()}, null, null, null);
            if(cur==null){
                return list;
            }
            int nameIndex=cur.getColumnIndex("name"),
                    roomIdIndex=cur.getColumnIndex("group_id"),
                    uriIndex=cur.getColumnIndex("uri"),
                    anotherNameIndex=cur.getColumnIndex("another_name");
            while(cur.moveToNext()){
                GroupBean bean=new GroupBean();
                String title=cur.getString(nameIndex);
                bean.setName(title);
                String roomId = cur.getString(roomIdIndex);
                bean.setGroupId(roomId);
                bean.setGroupUri(cur.getString(uriIndex));
                String anotherName = cur.getString(anotherNameIndex);
                if(BaseUtil.isBlankStr(anotherName)){
                    anotherName="群聊";
                }
                bean.setAnotherName(anotherName);
                list.add(bean);
            }

        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null){
                cur.close();
            }
            releaseDatabase();
        }
        return list;
    }

    /**
     * Builds an inline SQL IN list with single quotes doubled: [a,b] gives in ('a','b') and [a]
     * gives in ('a',''). Each element passes through String.valueOf, so a null element becomes the
     * text null.
     */
    public String toSqlInList(Collection<String> roomNames){
        StringBuilder sb=new StringBuilder(" in ('");
        for(String roomName:roomNames){
            sb.append(String.valueOf(roomName).replace("'", "''")).append("','");
        }
        if(roomNames.size()>1){
            sb.delete(sb.length()-2, sb.length());
        }else{
            sb.append("'");
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * Inserts the groups not already stored, judged by GroupBean equality against getBasicGroups;
     * an empty list does nothing. The caller's list first loses the groups already stored, then
     * each inserted group.
     */
    public void saveGroups(List<GroupBean> groups) {
        String userId= UserInfo.getInstance().getUserId();

        // 找出新的群组存入群数据库中
        if (groups.isEmpty()) {
            return;
        }
        groups.removeAll(getBasicGroups());

        this.openDatabase();
        this.database.beginTransaction();
        try {
            // Walking from the end lets groups.remove(i) run without shifting the entries still to
            // be visited.
            for(int i=groups.size()-1;i>=0;i--){
                GroupBean bean=groups.get(i);
                ContentValues values=new ContentValues();
                values.put("group_id", bean.getGroupId());
                values.put("name", bean.getName());
                values.put("user_id", userId);
                values.put("uri", bean.getGroupUri());
                values.put("status", bean.getStatus());
                values.put("occupants", bean.getCurNum());
                values.put("max_members", bean.getMaxNum());
                values.put("my_nickname", bean.getNickName());
                values.put("msg_disturb_flag", bean.getDisturbFlag());
                values.put("another_name", bean.getAnotherName());
                this.database.insert("group_table", null, values);
                groups.remove(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            releaseDatabase();
        }
    }

    /**获取商务电话
     * @param uri
     * @return
     */
    public String getBusinessTel(String uri){
        // Business phone of the current user's friend with this uri, or null when there is none.
        String bTel=null;
        Cursor cur=null;
        this.openDatabase();
        try{
            cur=database.query("friend_table", new String[]{"bussiness_tel"}, "uri=? and user_id=?",
                    new String[]{uri, UserInfo.getInstance().getUserId()}, null, null, null);
            if(cur==null){
                return bTel;
            }
            int index=cur.getColumnIndex("bussiness_tel");
            if(cur.moveToNext()){
                bTel=cur.getString(index);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null){
                cur.close();
            }
            releaseDatabase();
        }
        return bTel;
    }

    /**
     * 获取插入联系人的所有属性
     * @param uri
     * @return
     */
    public ContactsFriendsModel getFriendContact(String uri){
        // Starts from the loadFriends(true) entry for the uri and adds the numbers from
        // friend_tel_table: tel0 to tel2 fill tel1 to tel3, tel_cur the current number and
        // tel_home the home phone.
        ContactsFriendsModel model=null;

        Map<String, ContactsFriendsModel> results = loadFriends(true);
        model = results.get(uri);

        Cursor cur=null;
        this.openDatabase();
        try{
            cur=database.query("friend_tel_table",new String[]{"tel_cur"
                            ,"tel0","tel1","tel2","tel_home"},
                    "uri=?", new String[]{uri}, null, null, null);
            if(cur.moveToNext()){
                model.setTel1(cur.getString(cur.getColumnIndex("tel0")));
                model.setTel2(cur.getString(cur.getColumnIndex("tel1")));
                model.setTel3(cur.getString(cur.getColumnIndex("tel2")));
                model.setDtel(cur.getString(cur.getColumnIndex("tel_cur")));
                model.setHomePhone(cur.getString(cur.getColumnIndex("tel_home")));
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(cur!=null){
                cur.close();
            }
            releaseDatabase();
        }
        return model;
    }

    /**更新当前优先电话
     * @param uri
     * @param curTel
     */
    public void updateCurrentTel(String uri,String curTel){
        // Sets tel_cur for a uri; no row is created when none exists.
        this.openDatabase();
        ContentValues values=new ContentValues();
        values.put("tel_cur", curTel);

        try{
            database.update("friend_tel_table", values, "uri=?", new String[]{uri});
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            releaseDatabase();
        }

    }

    /**
     * 更新公众号消息的详情文本
     * @param id
     * @param text
     */
    public void updatePublicMessageText(int id,String text){
        // Overwrites txt_detail of one public message by id; the id is an int, so the concatenated
        // clause stays numeric.
        this.openDatabase();
        ContentValues values=new ContentValues();
        values.put("txt_detail",text);
        try{
             database.update("public_msg_table", values,"id="+id,null);
        }catch(Exception e){
            e.printStackTrace();
        } finally{
            releaseDatabase();
        }
    }}
