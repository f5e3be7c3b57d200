package com.talletia.moa.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;
import com.talletia.bms.model.Message;
import com.talletia.bms.model.MsgData;
import com.talletia.moa.MOAApp;
import com.talletia.moa.activity.CallLogActivity;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = ChatDatabaseHelper.class.getCanonicalName();

	// isread 取值
	public static int READ_FLAG = 1;
	public static int UNREAD_FLAG = 0;

	/**
	 * Counts the unread rows for the same session and user as the row that fired the trigger. It
	 * uses new.session_id and new.user_id, so it only works inside a trigger body. UNREAD_FLAG is
	 * copied into the string once, when the class loads, so changing the field later does not
	 * change this SQL.
	 */
	private static final String NORMAL_UNREAD_COUNT_SQL="(select count(*) from normal_msg_table"
	+ " where isread=" + ChatDatabaseHelper.UNREAD_FLAG
	+ " and session_id=new.session_id and user_id=new.user_id)";

	// 创建群组消息表
	private static final String createGroupMsgSql = String.format(
			"create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),"
					+ "%s char(32),%s long,%s int,%s int,%s int,%s text)",
					"group_msg_table", "id", "user_id",
					"session_id", "uri", "time",
					"isread", "type", "status",
					"txt");

	// 创建PublicMsg表
	private static final String createPublicMsgSql = String.format(
			"create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),"
					+ "%s long,%s int,%s int,%s text,%s int,%s int)"
					, "public_msg_table"
					, "id", "user_id", "session_id"
					, "time", "isread"
					, "status", "txt_detail", "isdata"
					, "model");

	// 组邀请表
	private static final String CREATE_GROUP_INVITE_TABLE = String.format(
			"create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s text,%s long,%s text,%s text,%s text,%s text,%s int,%s int)",
			"group_invite_table", "id", "user_id",
			"time", "gid", "gname",
			"invitejid", "invitename", "isaccept"
			, "isreaa");

	// 好友电话表
	private static final String friendTelTableSql = String.format(
			"create table %s (%s char(50) PRIMARY KEY,%s char(50),%s char(50),%s char(50),%s char(50),%s char(50),%s char(50))",
			"friend_tel_table", "uri","tel_home", "tel0", "tel1","tel2","tel3","tel_cur");

	// 存数据{aisId：自增 1,2,……  appId:AppId   isOpen:true/false  userId:登陆者ID}
	private static final String appInfoTableSql = String.format(
			"create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(50),%s char(50),%s char(50))",
			"appinfo_table_show", "aisId","appId", "isOpen","userId");

	// 存数据{orgId：组织架构ID 唯一不重复 orgName：组织机构名   timestamp：时间戳}
	private static final String departsTableSql = String.format(
			"create table if not exists %s (%s char(50) PRIMARY KEY ,%s char(50),%s char(50))",
			"tb_departs", "orgId","orgName", "timestamp");

	private static final String CREATE_GESTURE_PSD_TABLE  = String.format(
			"create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(50),%s INTEGER,%s char(100))","tb_gesturepsd", "id","user_id", "isOpen","gesturePsd");

	// 删除公众号后，会话名改为该公众号的名称
	private static final String CREATE_PUSER_DELETE_TRIGGER = String.format(
			"CREATE TRIGGER %s after delete on %s for each row begin update %s set %s=old.%s where %s=old.%s; end;",
			"insert_puser", "public_user_table", "session_table", "session_name", "name", "session_id", "uri");

	private SQLiteDatabase database;

	// 黑名单好友表
	String blockFriendsTableSql = "CREATE TABLE block_friends_table (_id INTEGER primary key autoincrement, " + "_jid CHAR(50))";

	// Updates with database update.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each upgrade step has its own try, so a step that fails does not stop the later ones.
		// For example, an alter fails when the column already exists, and a create fails when the
		// table already exists.
		try{
			db.execSQL("DELETE FROM friend_table");
		}catch(Exception e){

		}

		try {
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
			db.execSQL("drop trigger insert_puser");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_PUSER_DELETE_TRIGGER);
		}
        // This delete must stay after the trigger is recreated. The trigger fires for each row and
        // renames the matching sessions to the deleted accounts' names.
        db.execSQL("delete from public_user_table");
        // Turns off auto login, so the next start goes through a full login after the upgrade.
        BaseUtil.setAutoLogin(MOAApp.getContext(), false);
        Log.d("xx", "onUpgrade old:"+oldVersion+", new:"+newVersion);
		//end
		try{
			db.execSQL(CREATE_FRIEND_UNKNOWN_TABLE);
		}catch (Exception e){
			Log.e("error", "error:"+e.toString());
		}
		try{
			db.execSQL("update session_table set session_name =  'i信客服' where session_name='i信团队'");
		}catch (Exception e){

		}

		// group_table 添加 save_statue 字段
		try {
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
			db.execSQL(CREATE_INSERT_NORMAL_MSG_TRIGGER);
		}

        try{
			db.execSQL("drop trigger insert_group_msg");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_INSERT_GROUP_MSG_TRIGGER);
		}

        try{
			db.execSQL("drop trigger insert_public_msg");
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_INSERT_PUBLIC_MSG_TRIGGER);
		}

		execSafely(db, departsTableSql);
		execSafely(db, CREATE_APPINFO_TABLE);
		execSafely(db, appInfoTableSql);

		execSafely(db, "alter table friend_info_table add column pid char(100);");
		execSafely(db, "alter table friend_table add column pid char(100);");
		execSafely(db, "alter table member_table add column member_pid text;");



		//自动删除（阅后即焚）
		try {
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
			db.execSQL("alter table normal_msg_table add column nm_snapchat_clicktime long;");
		} catch (Exception e) {
		}	
		
		// The view is dropped and recreated after the auto_del and nm_snapchat_clicktime columns
		// are added, so it is built over the current table columns.
		try{
			db.execSQL("drop view normal_msg_data");
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_NORMAL_MSG_VIEW);
		}

		try{
			db.execSQL("drop trigger del_normal_msg");
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			db.execSQL(CREATE_DEL_NORMAL_MSG_TRIGGER);
		}
		execSafely(db, CREATE_GESTURE_PSD_TABLE);
		execSafely(db, CREATE_GESTURE_PSD_TABLE);
		
		//添加缓存头像URL
		execSafely(db, "alter table friend_info_table add column img_path_small char(200);");
		execSafely(db, "alter table friend_info_table add column img_path_mid char(200);");
		execSafely(db, "alter table friend_info_table add column img_path_big char(200);");
		execSafely(db, "alter table friend_info_table add column img_path_origin char(200);");
		
		execSafely(db, "alter table public_user_table add column description char(100);");

		execSafely(db, "alter table friend_table add column department char(100);");	
		execSafely(db, "alter table friend_table add column nickname char(32);");
		execSafely(db, "alter table friend_unkonw_table add column nickname char(32);");

		execSafely(db, CREATE_GROUP_INVITE_TABLE);

		execSafely(db, CREATE_NEW_FRIEND_TABLE);
		execSafely(db, "alter table new_friend_table add column nickname char(100);");

		execSafely(db, "alter table public_user_table add column force char(10);");

		execSafely(db, "alter table group_table add column my_nickname text;");

		execSafely(db, "alter table group_table add column msg_disturb_flag text;");

		execSafely(db, "alter table member_table add column member_nickname text;");
	}
	
	/**
	 * Ignores every failure. Use it only for statements where failing is acceptable, such as
	 * adding an existing column or creating an existing table.
	 */
	private void  execSafely(SQLiteDatabase db, String sql){
		try {
			db.execSQL(sql);
		} catch (Exception e) {
		}
	};

	public void insertMeetHis(MeetHisModel his) {
		openDatabase();
		try {
			final ContentValues v = new ContentValues();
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
			// The broadcast is sent only after the insert call returns without an exception, so
			// the call log screen reloads the new row.
			MOAApp.getContext().sendBroadcast(new Intent(CallLogActivity.ACTION_REFRESH));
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
		// A null user is a no-op. The update keys on uri = user.getCode() and rewrites user_id
		// with the current login user.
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

	public boolean deletePublicUser(String publicId) {
		openDatabase();
		try {
			int result = database.delete(
					"public_user_table", "uri=?", new String[] { publicId });
			// true when at least one row was deleted. Each deleted row also fires the rename
			// trigger on session_table.
			return result == 0 ? false : true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			releaseDatabase();
		}
		return false;
	}

	public boolean existsNormalMsg(String msgId, String sessionId) {
		// A blank session id returns false without querying. The msgId is matched against the txt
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
						, new String[] { msgId, sessionId, UserInfo.getInstance().getUserId() }
						, null,null,null);
				// true when at least one matching row exists.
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
	 * sessionType selects the table: 1 is normal, 2 is group, 3 is public. Any other value inserts
	 * nothing and returns -1. The row id is narrowed to int when it is stored on the message.
	 */
	public long insertMessage(Message message) {
		message.setSession_id(message.getSession_id());
		// Any session id contained in the customer jid string is stored under
		// BaseUtil.customerName, so those messages share one session.
		if(MOAApp.getMOAContext().getCustomerJid().contains(message.getSession_id())){
			message.setSession_id(BaseUtil.customerName);
		}		
		long a = -1;
		switch (message.getSessionType()) {
		case 1:
			a =	insertNormalMsg(message);			
			// For message types 1 and 2 with a non-empty name, the session row takes the name
			// carried by the message.
			if ((message.getMsgType() == 1 || 
					message.getMsgType() == 2) &&
					!TextUtils.isEmpty(message.getSession_name())) {
				updateSessionName(message.getSession_name(), message.getSession_id());
			}
			break;
		case 2:
			a = insertGroupMsg(message);
			break;
		case 3:
			a =	insertPublicMsg(message);
			break;
		default:
			break;
		}
		message.setId((int) a);
		return a;
	}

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
	 * This is true whenever a session row exists, whatever the istop value is. isSessionPinned
	 * also requires istop to be non-null.
	 */
	public boolean isSessionTop(String sessionId) {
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
	 * Returns an empty string when no session row matches or the query fails. It can return null
	 * when the row's session_name is null.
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
				name = (String)cursor.getString(cursor.getColumnIndex("session_name"));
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
	 * Resets top_time to the session's own time and sets istop to null. Afterward isSessionPinned
	 * returns false for this session. Both placeholders bind the same sessionId.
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
		openDatabase();
		long a = -1;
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

			a = database.insert("normal_msg_table", null, v);

			// insert returns -1 on failure. Data is only written for a real row id, and fid links
			// the data row to the message row.
			if (a > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), a);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}
		return a;
	}

	/**
	 * 插入群组消息
	 */
	private long insertGroupMsg(Message msg) {
		openDatabase();
		long a = -1;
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
			a = database.insert("group_msg_table", null, v);
			if (a > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), a);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}
		return a;
	}

	/**
	 * 插入公众号消息
	 * @param msg
	 */
	public long insertPublicMsg(Message msg) {
		openDatabase();
		long a = -1;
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
			a = database.insert("public_msg_table", null, v);
			if (a > 0) {
				insertMsgData(msg.getData(), msg.getSession_id(), a);                
				// The id is set here, and insertMessage sets it again with the same value.
				msg.setId((int) a);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			releaseDatabase();
		}

		return a;
	}

	/**
	 * 重置图片读取标识
	 * 
	 * @param uid
	 */
	public void resetImgState(String uid) {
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
			if (tt <= 0) {
				throw new UnknownError("insert data error!");
			}
		} finally {
			releaseDatabase();
		}
	}
	/** update msg data */
	public void updateDataPath(String path, long fid) {
		openDatabase();
		try {
			ContentValues v = new ContentValues();
			v.put("path", path);
			// fid is a long, so concatenating it into the clause cannot inject SQL text. Every
			// data row with this fid is updated.
			database.update("data_table", v, "fid=" + fid, null);
		} finally {
			releaseDatabase();
		}
	}

	public boolean existsPublicUser( String userId, String version )
	{
		boolean result = false;
		// An empty version returns false without querying.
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
}
