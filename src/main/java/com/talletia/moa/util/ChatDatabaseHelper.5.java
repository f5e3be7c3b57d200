package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = ChatDatabaseHelper.class.getCanonicalName();

    public static int READ_FLAG = 1;
    public static int UNREAD_FLAG = 0;
    /**
     * Builds a subquery that is only valid inside a trigger body, because it reads the inserted
     * row through "new". It counts unread rows for that row's session and user. UNREAD_FLAG is
     * copied into the string once, when the class loads, so changing the field later does not
     * change this SQL.
     */
    private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from normal_msg_table where isread=" + UNREAD_FLAG
            + " and session_id=new.session_id and user_id=new.user_id)";

    private final static String createGroupMsgSql   = String.format(
            "create table %s (id integer PRIMARY KEY AUTOINCREMENT," +
                    "user_id char(80),session_id char(32),uri char(32),time long,isread int,type int,status int,txt text)",
            "group_msg_table");
    private final static String createPublicMsgSql = String.format(
            "create table %s (id integer PRIMARY KEY AUTOINCREMENT,user_id char(80)," +
                    "session_id char(32),time long,isread int,status int,txt_detail text,isdata int,model int)",
            "public_msg_table");
    private final static String CREATE_MEMBER_TABLE   = String.format(
            "create table %s (id integer PRIMARY KEY AUTOINCREMENT,user_id text,member_id text,member_uri text,member_name text," +
                    "group_id text,member_pid text,member_nickname text)",
            "member_table");

    private final static String CREATE_GROUP_INVITE_TABLE   = String.format(
            "create table %s (id integer PRIMARY KEY AUTOINCREMENT,user_id text,time long,gid text,gname text," +
                    "invitejid text,invitename text,isaccept int,isreaa int)", "group_invite_table");

    String blockFriendsTableSql = "CREATE TABLE block_friends_table (" +
            "_id" + " INTEGER primary key autoincrement, " +
            "_jid" + " CHAR(50)" + ")";

    private SQLiteDatabase database;

    /**
     * Adds the team contact to friend_table and posts one welcome message, but only when the
     * current user has no normal_msg_table row for the team session. If those messages are later
     * deleted, the next call inserts the contact and the message again. Exceptions are printed and
     * swallowed.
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
                database.insert("friend_table", null, cv);

                // A null msg falls back to the localized default text from resources.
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
            // Runs on every path, including early failures, so each openDatabase call here is
            // matched by exactly one release.
            releaseDatabase();
        }
    }

    /**
     * 得到公众号
     */
    public List<PublicUser> getPublicUsers(){
        openDatabase();
        // Tracks the uris already taken so that only the first row per uri becomes a PublicUser.
        // Later duplicate rows are dropped. The contains check is linear, so the cost grows
        // quadratically with the row count.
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
        // Returns the rows collected before any exception, and an empty list if the query itself
        // failed.
        return list;
    }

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
                // For group sessions (type 2), member names are read from local tables. If none
                // are stored, they are fetched from the service, saved, and read again. A failed
                // or empty fetch is ignored, which leaves an empty map on the message. The fetch
                // happens while this cursor and the database are still open.
                if(message.getSessionType()==2){
                    Map<String,String> map=getMemberNameMap(message.getSession_id());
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
     * Unlike the other queries here, this one returns null instead of a partial list when any
     * exception occurs.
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

                // The shared preference is keyed directly by the session id. A message is added
                // only when no value is stored under that key.
                String op =MOAApp.getMOAContext().getShared().getString(cursor.getString(cursor.getColumnIndex("session_id")), null);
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
        List<Message> messages = new ArrayList<Message>();
        if (TextUtils.isEmpty(sessionId)) {
            return messages;
        }
        openDatabase();
        Cursor cs = null;
        try {
            // The limit string is "offset,limit" over rows sorted newest first. For example,
            // offset 20 and limit 20 selects the 21st to 40th newest messages. "like" without
            // wildcards matches whole values, but any % or _ inside an id acts as a wildcard.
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
                // A message that has never been opened (click time 0) is always returned, whatever
                // its auto-delete setting.
                if (message.getClickTime() == 0){
                    // Inserting at index 0 reverses the newest-first query order, so the returned
                    // page runs from oldest to newest.
                    messages.add(0, message);
                    continue;
                }
                // Only auto-delete messages that have already been opened go on to the removal
                // rules below.
                if (message.getAuto_del() != Message.AUTO_DEL_TRUE) {
                    messages.add(0, message);
                    continue;
                }
                // self-destructing messages that were already opened are removed
                if (message.getMsgType() == 1 || message.getMsgType() == 4 || message.getMsgType() == 2){
                    deleteMessageById(message.getId(), 1);
                    FileUtil.downloadMessageMedia(message);
                    if (message.getMsgType() == 4){
                        String str = message.getData().getPath();
                        // With status 0, the stored path is relative and is prefixed with the
                        // recorder directory before being passed on.
                        if (message.getStatues() == 0){
                            str = BaseUtil.recorderDir + message.getData().getPath();
                        }
                        // Each such message starts its own thread.
                        Thread thread = new Thread(new StringForwardTask(ChatDatabaseHelper.this, str));
                        thread.start();
                    }
                } else if (message.getMsgType() == 3){
                    // An opened type 3 message stays visible for 10 seconds after its click time.
                    // For example, if it was clicked at t, it is returned until t+10000 ms and
                    // deleted on the first query after that.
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
        List<Message> messages = new ArrayList<Message>();
        if (TextUtils.isEmpty(sessionId)) {
            return messages;
        }
        openDatabase();
        Cursor cs = null;
        try {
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
                // A null name from the member lookup falls back to getUnknownFriendName for that
                // uri.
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
                // Prepending gives oldest-to-newest order within the page.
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
}
