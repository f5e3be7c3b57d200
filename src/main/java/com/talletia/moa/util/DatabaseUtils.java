/*
 * Stores and reads the signed-in user's friend, group, member, telephone and public-message rows
 * in an SQLCipher database, built on its SQLiteOpenHelper. Most queries are scoped by the current
 * user id from UserInfo, so one database can hold rows for several accounts. Every method that
 * touches the shared database handle calls openDatabase first and releaseDatabase in a finally
 * block, so each call is balanced even when it returns early or throws. Membership flows from the
 * server through refreshMembers or updateMembers into saveMembers, which rewrites member_table and
 * then derives a display name for the group.
 */
package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.bms.model.GroupBean;
import com.talletia.moa.MOAApp;
import com.talletia.moa.R;
import com.talletia.moa.model.PrivatePersonBean;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.service.MOAServiceImpl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseUtils extends SQLiteOpenHelper {
    private static final String TAG = DatabaseUtils.class.getCanonicalName();

    /**
     * Read-state values stored in the isread column; they are public and mutable, but the SQL
     * strings below copy UNREAD_FLAG's value once at class initialisation, so later changes to it
     * do not reach those statements.
     */
    public static int READ_FLAG=1;
    public static int UNREAD_FLAG=0;

    /**
     * Correlated subquery used inside a trigger body: counts the unread group_msg_table rows whose
     * session_id and user_id equal those of the row just updated (new.*).
     */
    private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table where isread="+UNREAD_FLAG+" and session_id=new.session_id and user_id=new.user_id)";

    /**
     * Same correlated subquery for normal_msg_table rows.
     */
    private static final String NORMAL_UNREAD_COUNT_SQL = "(select count(*) from normal_msg_table where isread="+UNREAD_FLAG+" and session_id=new.session_id and user_id=new.user_id)";

    /**
     * DDL for meethis_table, keyed by an autoincrement id; start_date and end_date are LONG
     * columns.
     */
    private static final String CREATE_MEET_HISTORY_SQL= String.format("create table %s (%s integer PRIMARY KEY" +
                    " AUTOINCREMENT,%s CHAR(20),%s CHAR(64),%s LONG,%s TEXT,%s LONG)",
            "meethis_table","id","mid","host_id","start_date",
            "members","end_date");

    /**
     * DDL for group_msg_table; user_id plus session_id identify the conversation that
     * session_table.unread_count summarises.
     */
    private static final String createGroupMsgSql = String.format("create table %s (%s integer PRIMARY KEY" +
                    " AUTOINCREMENT,%s char(80),%s char(32),%s char(32),%s long,%s int,%s int,%s int,%s text)",
            "group_msg_table", "id", "user_id", "session_id","uri", "time",
            "isread","type","status","txt");

    /**
     * DDL for public_msg_table; updatePublicMessageText later rewrites its txt_detail column by
     * id.
     */
    private static final String createPublicMsgSql = String.format("create table %s (%s integer PRIMARY KEY" +
                    " AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s text,%s int,%s int)",
            "public_msg_table", "id", "user_id", "session_id", "time",
            "isread", "status", "txt_detail","isdata","model");

    /**
     * Trigger fired after isread changes on any normal_msg_table row; it recomputes unread_count
     * of the matching session_table row from NORMAL_UNREAD_COUNT_SQL, so the count stays exact
     * rather than being incremented or decremented.
     */
    private static final String CREATE_UP_NORMAL_MSG_TRIGGER = String.format("create trigger %s after update" +
            " of %s on %s for each row begin update %s set %s=%s where %s=new.%s and %s=new.%s; END;",
            "up_normal_msg","isread","normal_msg_table","session_table","unread_count",
            NORMAL_UNREAD_COUNT_SQL,"session_id","session_id","user_id","user_id");

    /**
     * Same recount trigger for group_msg_table, built from GROUP_UNREAD_COUNT_SQL.
     */
    private static final String CREATE_UP_GROUP_MSG_TRIGGER = String.format("create trigger %s after update" +
                    " of %s on %s for each row begin update %s set %s=%s where %s=new.%s and %s=new.%s; END;",
            "up_group_msg","isread","group_msg_table","session_table","unread_count",GROUP_UNREAD_COUNT_SQL,
            "session_id","session_id","user_id","user_id");

    /**
     * Shared handle used by every query method between openDatabase and releaseDatabase.
     */
    private SQLiteDatabase database;
    private volatile int openCount;

    /**
     * Returns true when the first friend_table row for this uri, of any user, has id_usedixin "T"
     * or "A"; otherwise scans getLocalFriends for an entry whose user id equals the uri.
     */
    public Boolean isFriend(String uri) {
        Cursor cursor=null;
        String type=null;
        openDatabase();
        try {
            // Only the first matching row is read; with no row, type stays null and the
            // local-friend fallback decides.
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
            // The database is released before getLocalFriends runs, so that call is not nested
            // inside this one's open/release pair.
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
     * Stricter than isFriend: the row must also belong to the current user and only "A" counts,
     * otherwise isLocalFriend decides.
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
        // Reached on no row, a different type, or a caught query exception, since all leave type
        // null or not "A".
        return isLocalFriend(uri);
    }


    /**
     * 查询MUC成员-只包含id和name
     * @param mucId
     * @return
     */
    public Set<ContactsFriendsModel> getGroupMembers(String mucId) {
        // Returns an empty set when no member_table row matches the group and current user, or
        // when the query throws.
        Set<ContactsFriendsModel> list=new HashSet<ContactsFriendsModel>();
        this.openDatabase();
        Cursor cur=null;
        try{
            // LIKE with a plain id acts as an equality test, but any % or _ in mucId is read as a
            // wildcard by SQLite.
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
                    // member_pid, written by saveMembers, is not read back here.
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
     * Runs only when both ids are non-blank and hasGroupMember reports no membership; in that case
     * the member list is fetched from the service and handed to saveMembers.
     */
    public void refreshMembers(String roomId, String rootId) {
        if (!BaseUtil.isBlankStr(roomId) && !BaseUtil.isBlankStr(rootId)
                && !hasGroupMember(roomId, rootId)) {
            // When rootId is someone other than the signed-in user, the group is first removed
            // through the service before the fresh member list is saved.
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
     * Same flow as refreshMembers, but with members supplied by the caller and without the
     * blank-id checks.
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
        // Null or empty input writes nothing and leaves existing member rows untouched.
        if (members == null || members.isEmpty()) {
            return;
        }

        boolean isOwner = false;

        String userId= UserInfo.getInstance().getUserId();
        for (ContactsFriendsModel m : members) {
            // Checked inside the loop, so a missing user id only removes the group when members is
            // non-empty.
            if (userId == null) {
                MOAServiceImpl.getInstance().removeGroup(roomId);
                return;
            }

            if (userId.equals(m.getUserId())) {
                isOwner = true;
                break;
            }
        }
        // If the current user is not among the members, nothing is written and the group name is
        // not changed.
        if (!isOwner) {
            return;
        }

        StringBuilder sb = null;
        this.openDatabase();
        this.database.beginTransaction();

        try {
            sb = new StringBuilder();
            // Old rows for this group and user are deleted first, so the inserts below replace the
            // member list instead of adding duplicates.
            this.database.delete("member_table", "group_id=? and user_id=?", new String[] {
                    roomId, userId
            });

            // Length limit for the derived group name, read from a string resource and parsed as
            // an int; a non-numeric value throws into the catch below and leaves sb null.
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

                // The length is checked before appending, so the result can exceed maxLen by one
                // name; e.g. maxLen 10 with Alice, Bob, Carol gives "Alice、Bob、" (10 chars) and
                // Carol is skipped.
                if (sb != null && sb.length() < maxLen) {
                    sb.append(m.getName()).append("、");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A null sb tells the code after the transaction to skip renaming the group.
            sb = null;
        } finally {
            // The transaction is marked successful in finally, so whatever was deleted or inserted
            // before an exception is committed.
            this.database.setTransactionSuccessful();
            this.database.endTransaction();
            releaseDatabase();
        }

        if (sb == null || sb.length() <= 0) {
            return;
        }

        // Drops the trailing "、" separator, turning "Alice、Bob、" into "Alice、Bob" before it is
        // saved as the group's other name.
        sb.deleteCharAt(sb.length() - 1);
        setAnotherName(roomId, sb.toString());
    }

    /**
     * Loads the current user's groups; with showPinYin the name is set through setNameAndPinYin
     * and a second query attaches each group's member URIs through addJid.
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
                // This early return still passes through finally, which releases the database.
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
                    // Groups without another_name get the default label "群聊".
                    anotherName="群聊";
                }
                bean.setAnotherName(anotherName);
                bean.setSavestatue(cur.getInt(saveStatueIndex));
                bean.setNickName(cur.getString(nickNameIndex));
                bean.setDisturbFlag(cur.getString(disturbFlagIndex));
                list.add(bean);
                // roomMap indexes beans by group_id so the member query can find the owning bean;
                // a repeated group_id keeps only the last bean in the map.
                roomMap.put(roomId, bean);
            }

            if(showPinYin){
                // 将群成员放进集合中
                if (cur != null){
                    // The first cursor is closed before the variable is reused; finally only
                    // closes the second one.
                    cur.close();
                }
                List<String> memberArgs = new ArrayList<String>();
                memberArgs.add(UserInfo.getInstance().getUserId());
                StringBuilder inClause = new StringBuilder(" in (");
                for (String key : roomMap.keySet()) {
                    // The first argument is the user id, so ",?" is used once a room is already
                    // listed; two rooms give " in (?,?)" with args [userId, r1, r2].
                    inClause.append(memberArgs.size() > 1 ? ",?" : "?");
                    memberArgs.add(key);
                }
                // With no rooms, a single "?" bound to "" keeps the IN clause valid and matches no
                // real group.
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
                    GroupBean room = roomMap.get(cur.getString(roomIdIdx));
                    // Every group_id returned was bound from roomMap's keys, so the lookup finds a
                    // bean.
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
     * Lighter form of getGroups: only name, id, uri and another_name are filled, with the same
     * "群聊" default; saveGroups uses it to tell which groups are already stored.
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
     * Builds a literal IN list with single quotes doubled; ["a","b"] gives " in ('a','b')", a
     * single name "a" gives " in ('a','')", and an empty collection gives " in ('')".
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
     * Inserts only the groups not already stored for the current user, and empties the caller's
     * list as it goes.
     */
    public void saveGroups(List<GroupBean> groups) {
        String userId= UserInfo.getInstance().getUserId();

        // 找出新的群组存入群数据库中
        if (groups.isEmpty()) {
            return;
        }
        // removeAll mutates the caller's list and matches by GroupBean equality against the stored
        // groups.
        groups.removeAll(getBasicGroups());

        this.openDatabase();
        this.database.beginTransaction();
        try {
            // Walking backwards lets groups.remove(i) run without shifting indices still to be
            // visited; if an insert throws, the unprocessed entries stay in the list.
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
            // As in saveMembers, rows inserted before an exception are committed.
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
        // Returns the bussiness_tel of the first matching friend row for the current user, or null
        // when there is no row or the query fails.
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
        ContactsFriendsModel model=null;

        // The base model comes from loadFriends(true) keyed by uri; the telephone query below then
        // fills phone fields on that same object.
        Map<String, ContactsFriendsModel> results = loadFriends(true);
        model = results.get(uri);

        Cursor cur=null;
        this.openDatabase();
        try{
            // friend_tel_table is filtered by uri alone, not by user id.
            cur=database.query("friend_tel_table",new String[]{"tel_cur"
                            ,"tel0","tel1","tel2","tel_home"},
                    "uri=?", new String[]{uri}, null, null, null);
            if(cur.moveToNext()){
                // Column numbering is shifted: tel0 fills Tel1, tel1 fills Tel2 and tel2 fills
                // Tel3, while tel_cur becomes Dtel.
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
        this.openDatabase();
        ContentValues values=new ContentValues();
        values.put("tel_cur", curTel);

        try{
            // Sets tel_cur on every friend_tel_table row with this uri; a missing row is not
            // created.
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
        this.openDatabase();
        ContentValues values=new ContentValues();
        values.put("txt_detail",text);
        try{
             // The id is an int, so concatenating it into the where clause yields a plain numeric
             // comparison.
             database.update("public_msg_table", values,"id="+id,null);
        }catch(Exception e){
            e.printStackTrace();
        } finally{
            releaseDatabase();
        }
    }
}
