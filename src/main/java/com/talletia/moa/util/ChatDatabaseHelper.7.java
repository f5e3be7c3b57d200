package com.talletia.moa.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.talletia.bms.model.ContactsFriendsModel;
import com.talletia.moa.MOAApp;
import com.talletia.moa.model.UserInfo;
import com.talletia.moa.model.contacts.Xml_employee;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class ChatDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = ChatDatabaseHelper.class.getCanonicalName();

    public static int READ_FLAG = 1;

    private static final String CREATE_CALL_HISTORY_SQL = String.format(
            "create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s LONG,%s CHAR(50),%s CHAR(50),%s INTEGER,%s INTEGER,%s CHAR(50))",
            "callhis_table", "id", "start_date", "my_tel", "call_tel", "call_type", "duration", "call_name");

    private static final String GROUP_UNREAD_COUNT_SQL = "(select count(*) from group_msg_table where isread="
            + UNREAD_FLAG + " and session_id=new.session_id and user_id=new.user_id)";

    private static final String createGroupMsgSql = String.format(
            "create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s char(32),%s long,%s int,%s int,%s int,%s text)",
            "group_msg_table", "id", "user_id", "session_id", "uri", "time", "isread", "type", "status", "txt");

    private static final String PUBLIC_UNREAD_COUNT_SQL = "(select count(*) from public_msg_table where isread="
            + UNREAD_FLAG + " and session_id=new.session_id "
            + "and user_id=new.user_id)";

    private static final String createPublicMsgSql = String.format(
            "create table %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(80),%s char(32),%s long,%s int,%s int,%s text,%s int,%s int)",
            "public_msg_table", "id", "user_id", "session_id", "time", "isread", "status", "txt_detail", "isdata",
            "model");

    // 手势密码表的建表语句
    private static final String CREATE_GESTURE_PSD_TABLE = String.format(
            "create table if not exists %s (%s integer PRIMARY KEY AUTOINCREMENT,%s char(50),%s INTEGER,%s char(100))",
            "tb_gesturepsd", "id", "user_id", "isOpen", "gesturePsd");

    private SQLiteDatabase database;

    /**
     * Builds a map from normalized phone uri to contact model from the device phone book. Every
     * entry gets friend type 0.
     */
    public HashMap<String, ContactsFriendsModel> loadPhoneContacts() {
        HashMap<String, ContactsFriendsModel> objects = new HashMap<String, ContactsFriendsModel>();
        Cursor cursor = null;
        try {

            // The friend numbers are loaded before the contacts query. Each row's normalized phone
            // is checked against this list to decide whether the name gets the "$" pinyin marker.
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
                    // The phone cursor returns one row per number, so a contact with several
                    // numbers appears several times. Reusing the model from the map makes later
                    // rows overwrite the phone, sort key and name of earlier ones.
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
                    model.setPhone(phone);
                    if (friendIds.contains(phone)) {
                        model.setName(cursor
                                .getString(
                                        cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                                .replace(" ", ""));
                        // Contacts whose number is in the friend list get the fixed pinyin "$"
                        // instead of one derived from the name, which changes how they sort and
                        // group.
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
            // Contacts grouped by contact id are re-keyed by uri, the normalized phone. When two
            // contacts share a uri, the later one absorbs the earlier one's phones and replaces
            // it, so each uri keeps exactly one model.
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
                    // A number counts only when the local friend lookup returns exactly "F".
                    // Numbers are normalized before both the lookup and the append, so the output
                    // holds normalized forms.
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
                // This trims the trailing comma. For example, "138,139," becomes "138,139", and an
                // empty builder gives "".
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
            // This scans the whole phone book row by row and returns the first match, so the cost
            // grows with the size of the contact list.
            for (int i = 0; i < people.getCount(); i++) {
                people.moveToPosition(i);
                int nameNumber = people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                String number = people
                        .getString(people.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                if (number != null) {
                    // Only spaces are stripped from the stored number before an exact compare. A
                    // dash, a country prefix or other formatting in the phone book still prevents
                    // a match.
                    if (tel.equals(number.replace(" ", ""))) {
                        return people.getString(nameNumber);
                    }
                }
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
        // A blank number returns null before the database is opened, so no open/release pair is
        // left unbalanced.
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
                // This drops the final comma so the result is a plain comma-separated list, or ""
                // when the user has no friends.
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
        if (unknownFriend != null) {
            openDatabase();
            database.beginTransaction();
            try {
                // Duplicate check: a row is inserted only if none exists for the same uc_num,
                // current user and company etag. The check runs inside the same transaction as the
                // insert.
                if (!isUnknownFriend(unknownFriend.getUserId())) {
                    ContentValues values = new ContentValues();
                    values.put("user_id", UserInfo.getInstance().getUserId());
                    values.put("name", unknownFriend.getName());
                    values.put("nickname", unknownFriend.getNick_name());
                    // The friend's user id is stored as uc_num, which the existence check in
                    // isUnknownFriend matches against.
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
                // These steps run in finally, so the transaction is marked successful even after
                // an exception. Whatever was written before the failure is committed, and jisList
                // is cleared in every case.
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
        // A blank id returns false without opening the database.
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
                // True only when a row matches all three of uc_num, user_id and etag. A query
                // error also yields false.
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
            // The unknown-friend table is consulted only when friend_table has no row or has a
            // null name. Known friends take precedence.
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

    public String getUnknownFriendName(String friendUri) {
        openDatabase();
        Cursor cursor = null;
        String tempName = null;
        // tempName is always null at this point, so the block always runs.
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
                // etag is read as an int, although insertUnknownFriend fills it from the company
                // id.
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

}
