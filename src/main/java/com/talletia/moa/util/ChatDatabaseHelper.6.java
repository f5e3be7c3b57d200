package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.Message;
import com.talletia.moa.MOAApp;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.task.FriendDataTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * 消息、公众号及好友的本地数据库操作类
 */
public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private SQLiteDatabase database;
    public static int READ_FLAG = 1;
    /**
     * This fragment refers to new.session_id and new.user_id, so it only works inside a trigger
     * body on group_msg_table. There it counts the unread rows for the inserted row's session and
     * user.
     */
    private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table where isread="
            + ChatDatabaseHelper.UNREAD_FLAG + " and session_id=new.session_id and user_id=new.user_id)";
    private static final String CREATE_GROUP_MSG_TABLE = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s char(32),%s long,%s int,%s int,%s int,%s text)",
            "group_msg_table", "id", "user_id", "session_id", "uri", "time", "isread", "type", "status", "txt");
    private static final String CREATE_PUBLIC_MSG_TABLE = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s text,%s int,%s int)",
            "public_msg_table", "id", "user_id", "session_id", "time", "isread", "status", "txt_detail", "isdata",
            "model");
    private static final String CREATE_DATA_TABLE = String.format("create table %s (%s int,%s char(32),%s text,%s text,%s text,%s int)",
            "data_table", "fid", "session_id", "subject", "detail", "path", "ftype");
    private static final String CREATE_PUBLIC_USER_TABLE = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s text,%s char(50),%s char(50),%s char(100),%s char(20),%s text,%s char(100),%s char(10))",
            "public_user_table", "id", "user_id", "uri", "name", "path", "version", "menu", "description", "force");
    private static final String CREATE_FRIEND_TEL_TABLE = String.format("create table %s (%s char(50) PRIMARY KEY,%s char(50),%s char(50),%s char(50),%s char(50),%s char(50),%s char(50))",
            "friend_tel_table", "uri", "tel_home", "tel0", "tel1", "tel2", "tel3", "tel_cur");
    private static final String CREATE_APPINFO_SHOW_TABLE = String.format("create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(50),%s char(50),%s char(50))",
            "appinfo_table_show", "aisId", "appId", "isOpen", "userId");
    private static final String CREATE_DEPARTS_TABLE = String.format("create table if not exists %s (%s char(50) PRIMARY KEY ,%s char(50),%s char(50))",
            "tb_departs", "orgId", "orgName", "timestamp");
    String createBlockFriendsTable = "CREATE TABLE block_friends_table (_id INTEGER primary key autoincrement, _jid CHAR(50))";

    /**
     * Ordered by id descending with limit "0,1", so at most one row, the highest id, is read. When
     * no row matches, an empty Message is returned rather than null.
     */
    public Message getLatestGroupMessage(String sessionId) {
        openDatabase();
        Message msg = new Message();
        Cursor cursor = null;
        try {
            // user_id comes from the current UserInfo, so only messages for the signed-in user are
            // seen.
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
                // Session type 2 marks group messages, matching case 2 in updateMessageStatus.
                msg.setSessionType(2);
                String uriStr = cursor.getString(uriColumn);
                msg.setUri(uriStr);
                String name = cursor.getString(fnameColumn);
                // The member subquery yields null when the sender is not in member_table, so a
                // name is built from the uri instead.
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
     * A blank session id returns an empty list without opening the database. Rows are read newest
     * first so that offset and size page back from the latest message. For example, offset 20 and
     * size 10 give limit "20,10", which skips the 20 newest.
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
                // Session type 3 marks public-account messages, matching case 3 in
                // updateMessageStatus.
                msg.setSessionType(3);
                msg.setMessage_time(cursor.getLong(timeColumn));
                msg.setMsgType(cursor.getInt(modelColumn));
                msg.setStatues(cursor.getInt(statusColumn));
                msg.setMessage_text(cursor.getString(txtColumn));
                msg.getData().setSubject(cursor.getString(subColumn));
                msg.getData().setDetail(cursor.getString(detailColumn));
                msg.getData().setPath(cursor.getString(pathColumn));
                msg.getData().setType(cursor.getInt(ftypeColumn));
                // Inserting at index 0 reverses the page, so the returned list runs oldest to
                // newest.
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
     * Returns an empty PublicUser, never null, when no uri matches or the query fails. The match
     * uses like, so % or _ in the id act as wildcards.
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
     * Returns "" when nothing matches, but null if the stored name is null.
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
     * Returns "" when nothing matches, but null if the stored path is null.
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
     * Unlike getLatestGroupMessage, this orders by time rather than id. Returns null when the
     * session has no rows or the query fails.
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
     * A blank session id is reported as empty without opening the database. A failed or null query
     * is also reported as empty.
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
     * msgType 2 selects the group table and 3 the public table; any other value selects the normal
     * table. Returns true only when at least one row changed, and false on failure or when no row
     * has this id. The id is an int, so building the where clause by concatenation keeps it
     * numeric.
     */
    public boolean updateMessageStatus(int id, int status, int msgType) {
        openDatabase();
        String msg_table = null;
        switch (msgType) {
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
            // A null where-args array is passed because the id is already embedded in the clause.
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
     * Friends are keyed by uri, or by the numeric id as text when the uri is blank; those entries
     * get friend type 3 instead of 1. When the local table has no rows for this user and company,
     * a FriendDataTask is started. With useContact, only phone contacts are then returned,
     * skipping the remark lookup and the merge. The finally block still closes the cursor and
     * releases the database. Without useContact, an empty map comes back.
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

            // A null cursor and an empty result are treated alike: the background friend download
            // is triggered.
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
                    // For "A" rows the pinyin name is fixed to "$" instead of being derived from
                    // the name.
                    if ("A".equals(cf.getUsedIxin())) {
                        cf.setName(cursor.getString(nameColumn));
                        cf.setPyName("$");
                    } else {
                        cf.setNameAndPyName(cursor.getString(nameColumn));
                    }
                    cf.setFriendType(BaseUtil.isBlankStr(cf.getUri()) ? 3 : 1);
                    String key = BaseUtil.isBlankStr(cf.getUri()) ? cf.getId() : cf.getUri();
                    if (useContact) {
                        // Maps each normalised main phone to its friend key for the contact merge
                        // below. If two friends share a phone, the later row wins.
                        contactids.put(mainPhone, key);
                    }
                    friends.put(key, cf);
                }
            }
            if(!friends.isEmpty()){
                // Close the first cursor before the variable is reused. The finally block only
                // closes whichever cursor the variable holds last.
                if(cursor != null) cursor.close();
                cursor = database.query("friend_info_table",new String[]{"fi_uri"},null,null,null,null,null);
                if(cursor != null){
                    int uriIndex = cursor.getColumnIndex("fi_uri");
                    while(cursor.moveToNext()){
                        String uriStr = cursor.getString(uriIndex);
                        if(!BaseUtil.isBlankStr(uriStr) && friends.containsKey(uriStr)){
                            // The remark defaults to the uri itself. lastIndexOf is only reached
                            // after endsWith succeeds, so it marks where the suffix starts: "abc"
                            // plus the suffix becomes "abc".
                            String markName = uriStr;
                            // 去掉外网标识后缀
                            if (uriStr.endsWith("@外网@示例科技")) {
                                int length = uriStr.lastIndexOf("@外网@示例科技");
                                markName = uriStr.substring(0, length);
                            } else if(uriStr.equalsIgnoreCase("Replaced by new connection")){
                                markName = "";
                            }
                            // This reads the column again instead of using uriStr; it gives the
                            // same value on the same row.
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

        // The merge runs after the database is released, and it reads phone contacts afresh. A
        // contact matching several stored phones adds its phones to each matched friend. An
        // unmatched contact is stored under its own uri, so contacts with the same uri overwrite
        // each other or a friend.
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
}
