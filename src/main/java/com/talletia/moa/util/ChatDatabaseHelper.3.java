package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.MOAApp;
import com.talletia.moa.model.PublicUser;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = ChatDatabaseHelper.class.getCanonicalName();

    public static int READ_FLAG = 1;

    public static int UNREAD_FLAG = 0;

    /**
     * The "new." references only resolve inside a SQLite trigger: this counts the unread rows that
     * share the triggering row's session_id and user_id.
     */
    private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from normal_msg_table where isread=" + UNREAD_FLAG
            + " and session_id=new.session_id and user_id=new.user_id)";
    private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table where isread=" + UNREAD_FLAG
            + " and session_id=new.session_id and user_id=new.user_id)";
    private static final String PUBLIC_UNREAD_COUNT_SQL = "(select count(*) from public_msg_table where isread=" + UNREAD_FLAG
            + " and session_id=new.session_id and user_id=new.user_id)";

    /**
     * Column lists are filled in by String.format, so each %s in the template must line up with
     * one name in the list that follows it.
     */
    private static final String CREATE_CALL_HISTORY_SQL = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s LONG,%s CHAR(50),%s CHAR(50),%s INTEGER," +
            "%s INTEGER,%s CHAR(50))", "callhis_table", "id", "start_date", "my_tel", "call_tel", "call_type",
            "duration", "call_name");

    private static final String CREATE_MEET_HISTORY_SQL = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s CHAR(20),%s CHAR(64),%s LONG,%s TEXT,%s LONG)",
            "meethis_table", "id", "mid", "host_id", "start_date", "members", "end_date");

    private static final String CREATE_NORMAL_MSG_SQL = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s int,%s text," +
            "%s char(2),%s long)", "normal_msg_table", "id", "user_id", "session_id", "time", "isread", "type"
            , "status", "txt", "auto_del", "nm_snapchat_clicktime");

    /**
     * Unlike the normal message table, group messages also carry a uri column and have no auto_del
     * or snapchat time columns.
     */
    private static final String createGroupMsgSql = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s char(32),%s long,%s int,%s int" +
            ",%s int,%s text)", "group_msg_table", "id", "user_id", "session_id", "uri", "time", "isread", "type"
            , "status", "txt");

    private static final String createPublicMsgSql = String.format("create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s text" +
            ",%s int,%s int)", "public_msg_table", "id", "user_id", "session_id", "time", "isread", "status"
            , "txt_detail", "isdata", "model");

    private SQLiteDatabase database;

    String createBlockFriendsSql = "CREATE TABLE block_friends_table (_id INTEGER primary key autoincrement, _jid CHAR(50))";

    /**
     * Replaces every public account row for the current user with the given list. Because the
     * delete and inserts share one transaction, a failure leaves the old rows in place and returns
     * false. An empty list clears all of the user's rows and returns true.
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

            // One ContentValues is reused for every row. This works only because every key is put
            // again on each pass, so no value from the previous user carries over.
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
     * Returns false without inserting when a row with the same uri already exists for the current
     * user, so an existing entry is never overwritten.
     */
    public boolean insertPublicUser(PublicUser user) {
        if (user == null) {
            return false;
        }
        openDatabase();
        boolean res = false;
        try {
            // hasPublicUser queries the field directly without opening it, so openDatabase must
            // already have run, as it does just above.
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

    public boolean deletePublicUser2(String uri) {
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
     * Precondition: the database must already be open, because this method never calls
     * openDatabase itself. It still releases the database in its finally block.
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
     * Inserts each employee whose uc_num is not yet a friend and removes it from the list.
     * Afterwards emps holds only the employees that were already present. An empty list does
     * nothing, including leaving MOAApp.jisList untouched.
     */
    public void saveEmployees(List<Xml_employee> emps) {
        String userid = UserInfo.getInstance().getUserId();
        if (!emps.isEmpty()) {
            openDatabase();
            database.beginTransaction();
            try {
                int empCount = emps.size();
                // Walking backwards means remove(i) only shifts entries that have already been
                // visited, so no element is skipped.
                for (int i = empCount - 1; i >= 0; i--) {
                    Xml_employee emp = emps.get(i);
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
                // The transaction is marked successful in finally, so rows inserted before an
                // exception are committed rather than rolled back.
                MOAApp.jisList.clear();
                database.setTransactionSuccessful();
                database.endTransaction();
                releaseDatabase();
            }
        }
    }

    /**
     * Returns the number of rows updated, which can be more than one when several friends share
     * the uri. It returns 0 if the update throws.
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
     * Each prefix becomes a LIKE pattern "prefix%". An exception stops the loop, so later prefixes
     * are left unchanged.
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
     * Brings group_table in line with src. Both collections are modified: src ends up holding only
     * groups missing from currentGroups, and currentGroups ends up empty. Membership is decided by
     * GroupBean equality.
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

            // intersect is computed from src before src is reduced below, because it must hold the
            // groups that exist on both sides.
            Set<GroupBean> intersect = new HashSet<GroupBean>();
            intersect.addAll(src);
            // 求交集
            intersect.retainAll(currentGroups);
            // From here on, src holds only groups that are not stored locally yet, and each of
            // them is inserted.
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
            // After removing the shared groups, currentGroups holds only local groups that src no
            // longer contains, and these rows are deleted.
            currentGroups.removeAll(intersect);
            for (GroupBean delgroup : currentGroups) { //清除已不存在的群
                database.delete("group_table", "user_id=? and group_id=?", new String[]{userid, delgroup.getGroupId()});
            }
            // Shared groups get only their status, name, save state, nickname and disturb flag
            // refreshed. Counts, max members, uri and another_name keep their stored values.
            for (GroupBean newGroupName : intersect) { //处理服务器两端都存在的,更新群信息
                ContentValues values = new ContentValues();
                values.put("status", newGroupName.getStatus());
                values.put("name", newGroupName.getName());
                values.put("save_statue", newGroupName.getSavestatue());
                values.put("my_nickname", newGroupName.getNickName());
                values.put("msg_disturb_flag", newGroupName.getDisturbFlag());
                // LIKE without wildcards matches the exact group_id, but any % or _ inside the id
                // acts as a wildcard.
                String where = "user_id=? and group_id like ?";
                database.update("group_table", values, where, new String[]{userid, newGroupName.getGroupId()});
            }

            currentGroups.removeAll(groupSet);
            currentGroups.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // These run even after an exception, so the group insert flag is set and partial
            // changes are committed.
            MOAApp.getMOAContext().setGroupInsert(1);
            database.setTransactionSuccessful();
            database.endTransaction();
        }
    }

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
     * A blank groupId returns false before the database is opened.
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
            cursor = database.query("member_table", null, "user_id=? and group_id like ? and user_id=?",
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
     * The argument is wrapped as "%text%", so any active (status=1) group whose id contains it
     * counts as a match.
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
        boolean res = false;
        ContentValues values;
        // identify holds the affected row count, and the method returns true only when at least
        // one row changed.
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
}
