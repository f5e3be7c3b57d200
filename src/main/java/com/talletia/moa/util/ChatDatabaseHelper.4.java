package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import com.talletia.moa.model.CallLogModel;
import com.talletia.moa.model.MeetHisModel;
import com.talletia.moa.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

  private SQLiteDatabase database;
  private static final String TAG = ChatDatabaseHelper.class
      .getCanonicalName();

  /**
   * These counters are public and static, so any code can change them at runtime.
   */
  public static int flagOn = 1;
  public static int flagOff = 0;

  /**
   * Schema for one-to-one messages. The auto_del and nm_snapchat_clicktime columns appear only in
   * this table.
   */
  private static final String CREATE_NORMAL_MSG_SQL = String
      .format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
          + "%s char(80),%s char(32),%s long,%s int,%s int,%s int,%s text,%s char(2),%s long)", 
          "normal_msg_table", "id", "user_id", "session_id", "time", "isread", "type", "status", "txt","auto_del","nm_snapchat_clicktime");

  private static final String createGroupMsgSql = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                  + "%s char(80),%s char(32),%s char(32),%s long,%s int,%s int,%s int,%s text)",
                  "group_msg_table", "id", "user_id", "session_id", "uri", "time", "isread", "type", "status","txt");

  private static final String createPublicMsgSql = String
      .format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
          + "%s char(80),%s char(32),%s long,%s int,%s int,%s text,%s int,%s int)",
          "public_msg_table", "id", "user_id", "session_id", "time", "isread", "status","txt_detail","isdata","model");

 
  /**
   * Every member column except id is text. group_id is stored as text and is compared as text by
   * the queries below.
   */
  private static final String CREATE_MEMBER_TABLE = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,"
                      +"%s text,%s text,%s text,%s text,%s text,%s text,%s text)",
                      "member_table", "id", "user_id", "member_id", "member_uri",
                      "member_name", "group_id", "member_pid",
                      "member_nickname");
 
  /**
   * Returns the stored "save_statue" value for this group and the current user, or -1 when no row
   * matches or the query throws. The initial 0 is always overwritten, so 0 comes back only when
   * the row holds 0.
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
   * Returns false without touching the database when either argument is blank. Otherwise true only
   * if at least one group_table row of the current user was updated. A missing row is not created.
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
   * A missing row, a query error and a blank stored value all return "0", so callers always
   * receive a non-blank flag.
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
   * Matches on group_id and member_uri only, with no user_id filter, so the rows of every local
   * user for that member are changed. A null nickname is written as-is and clears the value.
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
   * Returns the nickname wrapped in parentheses, for example "(Bob)", ready to append to a display
   * name. Blank input, no row, an error or a blank nickname all return "" rather than null.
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
   * Returns false for a blank group_id. A null nickname is still written and clears the column.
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
   * Unlike getMsgDisturbFlag, this returns null when there is no row, the value is empty, or the
   * query fails.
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
   * No argument checks. The update applies only to the current user's row for this group, and the
   * result is true only when a row changed.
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
   * Same update pattern as setGroupName, writing the "another_name" column.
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
   * Existence check scoped to the current user. The query returns as soon as the first row is
   * seen, and the finally block still closes the cursor and releases the database.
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
   * A blank number returns false before the database is opened. Matching also requires etag to
   * equal the current company id, so the same number under another company is not found.
   */
  public boolean hasFriendByUcNum(String uc_num){
  	if(!BaseUtil.isBlankStr(uc_num))
	{
		String etag = UserInfo.getInstance().getCompanyid();
		String user_id = UserInfo.getInstance().getUserId();
		openDatabase();
		Cursor cursor = null;
		try {
		  // etag holds the company id, so a friend saved under a different company does not count.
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
      // A null cursor yields an empty list. Because the return happens inside try, the finally
      // block still releases the database.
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
   * Returns every number the current user has called, with no cap on the count.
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
   * History rows are selected by host_id only, with no current-user filter, and the newest
   * meetings come first.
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
        // members may be null for a row, and it is passed straight to Log.d.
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
   * Builds a map from member_uri to member_name for the group. If the same uri appears more than
   * once, the last row read wins. Any exception is printed, and the entries gathered so far are
   * returned.
   */
  public Map<String, String> getMemberNameMap(String group_id) {
    Cursor cursor = null;
    Map<String, String> nameMap = new HashMap<String, String>();
    String member_uri, member_name;
    try {
      // This method neither opens nor releases the database itself. It relies on the database
      // field already being set from an earlier call.
      cursor = database.query("member_table",
          new String[] { "member_uri", "member_name" },
          "group_id like ? and user_id=?",
          new String[] { group_id, UserInfo.getInstance().getUserId() }, null,
          null, null);      

      // Column indexes are looked up once, before the loop, instead of per row.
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
}
