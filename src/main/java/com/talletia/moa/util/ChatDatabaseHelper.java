package com.talletia.moa.util;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.BaseColumns;
import android.util.Log;
import com.talletia.moa.MOAApp;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {
	private final static String TAG = ChatDatabaseHelper.class
			.getCanonicalName();

	/**
	 * These flags are baked into the unread-count SQL when the class loads, so reassigning
	 * UNREAD_FLAG later does not change the triggers' counting. Stored rows use 0 for unread and 1
	 * for read.
	 */
	public static int READ_FLAG = 1, UNREAD_FLAG = 0;
	/**
	 * This subquery uses new.session_id and new.user_id, so it only works inside a trigger body.
	 * It counts the unread rows of one conversation for one account.
	 */
	private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from normal_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and " + "session_id=new.session_id and " + "user_id=new.user_id)";
	/**
	 * This is the same per-conversation unread count as above, for group messages. It is also only
	 * valid inside a trigger.
	 */
	private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and "
			+ "session_id=new.session_id and " + "user_id=new.user_id)";
	/**
	 * This is the same per-conversation unread count as above, for public-account messages. It is
	 * also only valid inside a trigger.
	 */
	private static final String PUBLIC_UNREAD_COUNT_SQL = "(select count(*) from public_msg_table"
			+ " where isread="
			+ UNREAD_FLAG
			+ " and "
			+ "session_id=new.session_id and " + "user_id=new.user_id)";
	private static final String CREATE_CALL_HISTORY_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s LONG,%s CHAR(50),%s CHAR(50),%s INTEGER,%s INTEGER,%s CHAR(50))",
					"callhis_table", "id", "start_date",
					"my_tel", "call_tel", "call_type",
					"duration", "call_name");

	private static final String CREATE_MEET_HISTORY_SQL = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s CHAR(20),%s CHAR(64),%s LONG,%s TEXT,%s LONG)",
					"meethis_table", "id", "mid",
					"host_id", "start_date",
					"members", "end_date");

	/**
	 * session_table has one row per (user_id, session_id) pair, and the message triggers keep it
	 * up to date. session_type is 1 for normal chats, 2 for groups and 3 for public accounts, as
	 * those triggers write it. top_time and istop hold the pinning state.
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
	 * data_table rows point here through fid = id plus a matching session_id. Deleting a message
	 * also removes its data_table rows through del_normal_msg.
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

	private static final String createGroupMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s char(32),"
					+ "%s long,%s int,%s int,"
					+ "%s int,%s text"

					+ ")", "group_msg_table", "id", "user_id",
					"session_id", "uri", "time",
					"isread", "type", "status", "txt");

	private static final String createPublicMsgSql = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s long,"
					+ "%s int,%s int,%s text,"
					+ "%s int,%s int" + ")", "public_msg_table", "id",
					"user_id", "session_id", "time",
					"isread", "status", "txt_detail",
					"isdata", "model");

	private static final String CREATE_FRIEND_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(32),%s char(32),"
					+ "%s char(32),%s char(32),%s char(100),"
					+ "%s char(50),%s char(32),%s long, %s char(100), %s char(100)" + ")",
					"friend_table", "id", "user_id", "name",
					"nickname", "uc_num", "bussiness_tel",
					"office_address", "uri", "id_usedixin",
					"etag", "pid", "department");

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
	 * fi_uri is the primary key, so each friend uri has at most one row. The friend insert trigger
	 * relies on this for its REPLACE.
	 */
	private static final String CREATE_FRIEND_INFO_TABLE = String.format(
			"create table %s (%s char(50) PRIMARY KEY," + "%s char(200),%s char(200),%s char(200),%s char(200),%s char(200),%s char(100),%s int, %s int, %s char(100)"
					+ ")", "friend_info_table", "fi_uri",
			"img_path", "img_path_small",
			"img_path_mid", "img_path_big",
			"img_path_origin", "signa",
			"img_state", "img_id",
			"pid");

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

	private static final String CREATE_MEMBER_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s text,%s text,%s text,"
					+ "%s text,%s text,%s text,"
					+ "%s text" + ")", "member_table", "id",
					"user_id", "member_id", "member_uri",
					"member_name", "group_id",
					"member_pid", "member_nickname");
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
	 * data_table has no primary key. A row belongs to a message through fid (the message id)
	 * together with session_id, so the same fid may exist under several sessions.
	 */
	private static final String CREATE_DATA_TABLE = String
			.format("create table %s (%s int,"
					+ "%s char(32),%s text,%s text,"
					+ "%s text,%s int" + ")", "data_table", "fid",
					"session_id", "subject", "detail",
					"path", "ftype");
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
	 * The view joins each message to its attachment data on both message id and session_id. A
	 * message with no data row still appears, with null data columns.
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
	 * This is the same message-to-data join as above, for group messages.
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
	 * This is the same message-to-data join as above, for public-account messages.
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
	 * This runs when the class loads, so the application context from MOAApp must already be set.
	 * If it fails, instance stays null and the getters retry.
	 */
	private static ChatDatabaseHelper instance = createInstance(MOAApp
			.getContext());

	/**
	 * The context argument is ignored; the application-wide context is always used, so no Activity
	 * is held by the singleton.
	 */
	public static ChatDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = createInstance(MOAApp.getContext());
		}

		return instance;
	}

	public static ChatDatabaseHelper getDefaultInstance() {
		if (instance == null) {
			instance = createInstance(MOAApp.getContext());
		}

		return instance;
	}

	/**
	 * This returns null if the package info cannot be read, because the exception is only printed.
	 * Callers of the getters must handle a null helper.
	 */
	private static ChatDatabaseHelper createInstance(Context context) {

		Stopwatch watch = new Stopwatch("DatabaseUtil");

		watch.mark("get database start");
		if (instance == null) {
			int dbVersion = 0;
			try {
				// The schema version follows the app's versionCode, plus one. Every install of a
				// build with a higher versionCode is seen by SQLiteOpenHelper as an upgrade. For
				// example, versionCode 41 gives schema version 42.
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

	private SQLiteDatabase database;

	private volatile int openCount;

	/**
	 * loadLibs must run before any database is opened through this helper. The native SQLCipher
	 * libraries are needed for every later open.
	 */
	private ChatDatabaseHelper(Context context, int dbVersion) {
		super(context, "ixin.db", null, dbVersion);
		SQLiteDatabase.loadLibs(context);
		openCount = 0;
	}

    /**
     * 创建所有表的SQL
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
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
        // The views are created after the message tables and data_table they select from.
        db.execSQL(CREATE_NORMAL_MSG_VIEW);
        db.execSQL(CREATE_GROUP_MSG_VIEW);
        db.execSQL(CREATE_PUBLIC_MSG_VIEW);
        // 监听三个消息表内容变化的触发器，重新刷新会话表以更新未读个数字段
        db.execSQL(CREATE_INSERT_NORMAL_MSG_TRIGGER);
        // When the last message of a conversation is deleted, its session row goes away. Otherwise
        // time, text and type are reset from the newest remaining message, ordered by time, and
        // unread_count is left as it was. In both cases the deleted message's data_table rows are
        // removed.
        db.execSQL(CREATE_DEL_NORMAL_MSG_TRIGGER);
        // This fires only when isread is updated. Updating other columns leaves unread_count
        // untouched, so any change to read state must go through isread.
        db.execSQL(CREATE_UP_NORMAL_MSG_TRIGGER);
        // Group sessions take their name from group_table, matched on both group_id and user_id.
        // If that group row does not exist yet, session_name is null until a later message
        // arrives.
        db.execSQL(CREATE_INSERT_GROUP_MSG_TRIGGER);
        db.execSQL(CREATE_DEL_GROUP_MSG_TRIGGER);
        db.execSQL(CREATE_UP_GROUP_MSG_TRIGGER);
        // Public sessions store model as msg_type and txt_detail as txt. istop is not in the
        // column list, so each new message resets it to the default.
        db.execSQL(CREATE_INSERT_PUBLIC_MSG_TRIGGER);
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
        db.execSQL(CREATE_PUBLIC_LOCAL_FRIEND_TABLE);
        db.execSQL(CREATE_FRIEND_UNKNOWN_TABLE);
        // 好友电话号码表
        db.execSQL(friendTelTableSql);
        // 创建应用列表table
        db.execSQL(CREATE_APPINFO_TABLE);
        db.execSQL(appInfoTableSql);
        // 部门表
        db.execSQL(departsTableSql);
        // 手势密码
        db.execSQL(CREATE_GESTURE_PSD_TABLE);
        // 新朋友提醒表
        db.execSQL(CREATE_NEW_FRIEND_TABLE);    
        
    }

    private final static String CREATE_PUBLIC_LOCAL_FRIEND_TABLE = String.format(
            "create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                    + "%s char(80),%s char(32))", "public_local_friend_table", "id",
            "local_friend_user_id", "local_friend_user_ix");

    /**
     * This is an instance field and not a static constant. onCreate never executes it, so
     * block_friends_table is not created here.
     */
    String blockFriendsTableSql = "CREATE TABLE "
            + "block_friends_table" + " (" + BaseColumns._ID
            + " INTEGER primary key autoincrement, " +

            "_jid CHAR(50)" + ')';
    private final static String friendTelTableSql = String.format(
            "create table %s (%s char(50) PRIMARY KEY," + "%s char(50),%s char(50),%s char(50),%s char(50),%s char(50),%s char(50)" + ")",
            "friend_tel_table", "uri", "tel_home", "tel0",
            "tel1", "tel2", "tel3", "tel_cur");

    /**
     * The tables created with "if not exists" can be executed again on an existing database
     * without failing. The plain "create table" statements above cannot.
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
     * This table holds per-user visibility of apps by appId, apart from the full app records in
     * appinfo_table.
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
     * There is one gesture-lock record per row, keyed to user_id. isOpen is stored as an INTEGER.
     */
    private final static String CREATE_GESTURE_PSD_TABLE = String.format(
            "create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                    + "%s char(50),%s INTEGER,%s char(100)"
                    + ")", "tb_gesturepsd", "id", "user_id",
            "isOpen", "gesturePsd");

    /**
     * is_accepted and is_read are stored as char(32) and not as int. Comparisons against them
     * therefore follow SQLite's type affinity rules for text columns.
     */
    private final static String CREATE_NEW_FRIEND_TABLE = String
			.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
					+ "%s char(80),%s char(100),%s char(100),"
					+ "%s char(80),%s char(80),%s char(100),"
					+ "%s char(100),%s char(200),%s char(32), %s char(32)" + ")",
					"new_friend_table", "id", "user_id", "name",
					"nickname", "uc_num", "uri", "pid",
					"department_id", "department_name", "is_accepted", "is_read");
}
