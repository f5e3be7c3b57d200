/*
 * Stores avatar image paths and an image id per person in friend_info_table, keyed by the fi_uri
 * column. New rows go in through insertHeadInfo and existing ones change through updateHeadInfo or
 * the batch updateHeadInfos, with existsHeadInfo there to choose between them. saveHeadInfosAsync
 * hands a batch to FriendInfoSaveCallback, whose run method calls updateHeadInfos and whose
 * completion callback only logs. Every method pairs openDatabase with releaseDatabase in a finally
 * block, and errors are printed rather than thrown, so callers learn of failures only through
 * empty, false or null results.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talletia.moa.MOAApp;
import com.talletia.moa.async.ResultTask;
import com.talletia.moa.model.HeadInfo;
import com.talletia.moa.task.BackgroundTask;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 对外接口类
 * 实现与数据库的交互
 *
 */
public class FriendInfoDao {

    /**
     * 异步保存好友头像信息
     * @param headInfoList
     */
    public static synchronized void saveHeadInfosAsync(final List<HeadInfo> headInfoList) {
        // The lock covers building and starting the task; the actual writes are done by
        // FriendInfoSaveCallback.run, which keeps the same list reference it is given.
        final Context context = MOAApp.getContext();
        ResultTask callback = new FriendInfoSaveCallback(headInfoList);
        BackgroundTask bgTask = new BackgroundTask(context, callback);
        bgTask.execute(0);
    }

    /**
     * 更新好友头像信息
     * @param headInfoList
     */
    static void updateHeadInfos(final List<HeadInfo> headInfoList) {
        // A null or empty list returns without opening the database.
        if (headInfoList != null && headInfoList.size() > 0) {
            SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                    .openDatabase();
            HeadInfo headInfo;
            Exception ex = null;
            try {
                // The whole batch is one transaction: an exception on any element skips
                // setTransactionSuccessful, so endTransaction rolls back every update in the
                // batch, not just the failing one.
                db.beginTransaction();
                // One ContentValues object is reused across iterations; every key is put again on
                // each pass, so no value carries over from the previous element.
                ContentValues values = new ContentValues();
                for (int i = 0; i < headInfoList.size(); i++) {
                    headInfo = headInfoList.get(i);
                    values.put("img_path", headInfo.getPath());
                    values.put("img_path_small", headInfo.getPath_small());
                    values.put("img_path_mid", headInfo.getPath_mid());
                    values.put("img_path_big", headInfo.getPath_big());
                    values.put("img_path_origin", headInfo.getPath_orgin());
                    // img_state is reset to -1 on every update; inserts in insertHeadInfo(HeadInfo) do not set
                    // it.
                    values.put("img_state", -1);
                    values.put("img_id", headInfo.getImgid());
                    // Only rows that already exist are changed; an element whose user number has
                    // no matching fi_uri row updates nothing and no row is inserted for it.
                    db.update("friend_info_table", values,
                            "fi_uri=?",
                            new String[] { headInfo.getUserNo() });// 根据URI进行定位
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                ex = e;
                ex.printStackTrace();
            } finally {
                db.endTransaction();
                ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
            }
        }
    }

    /**
     * 获取所有头像信息
     * @return 头像信息列表
     */
    public static List<HeadInfo> getAllHeadInfos() {
        List<HeadInfo> headInfoList = new ArrayList<HeadInfo>();
        Cursor cursor = null;
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                .openDatabase();
        try {
            // No selection is given, so every person's avatar row is read.
            cursor = db.query("friend_info_table", new String[] {
                    "fi_uri",
                    "img_path",
                    "img_path_small",
                    "img_path_mid",
                    "img_path_big",
                    "img_path_origin",
                    "img_id"}, null, null, null,
                    null, null);
            // Column indexes are looked up once before the loop and reused for each row.
            int uriIndex = cursor.getColumnIndex("fi_uri");
            int imgPathIndex = cursor.getColumnIndex("img_path");
            int imgPathSmallIndex = cursor.getColumnIndex("img_path_small");
            int imgPathMidIndex = cursor.getColumnIndex("img_path_mid");
            int imgPathBigIndex = cursor.getColumnIndex("img_path_big");
            int imgPathOriginIndex = cursor.getColumnIndex("img_path_origin");
            int imgIdIndex = cursor.getColumnIndex("img_id");
            while (cursor.moveToNext()) {
                HeadInfo headInfo = new HeadInfo();
                headInfo.setUserNo(cursor.getString(uriIndex));
                headInfo.setPath(cursor.getString(imgPathIndex));
                headInfo.setPath_small(cursor.getString(imgPathSmallIndex));
                headInfo.setPath_mid(cursor.getString(imgPathMidIndex));
                headInfo.setPath_big(cursor.getString(imgPathBigIndex));
                headInfo.setPath_orgin(cursor.getString(imgPathOriginIndex));
                headInfo.setImgid(cursor.getInt(imgIdIndex));
                headInfoList.add(headInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        // An empty table gives an empty list, and an error part-way through returns the rows read
        // before it.
        return headInfoList;
    }

    /**
     * 判断某个人的头像信息是否存在
     * @param uri 某个人的URI
     * @return true表示头像信息存在，false表示不存在
     */
    public static boolean existsHeadInfo(String uri) {
        boolean ret = false;
        Cursor cursor = null;
        int count = 0;
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                .openDatabase();
        try {
            StringBuffer sql = new StringBuffer();
            sql.append("select count(*) ");
            sql.append(" from friend_info_table");
            sql.append(" where fi_uri=?");
            // count(*) returns a single row, so the count sits in column 0 of the first row.
            cursor = db.rawQuery(sql.toString(), new String[] { uri });
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            // An error leaves count at 0, so the method reports that no avatar row exists.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        if (count > 0) {
            ret = true;
        }
        return ret;
    }

    /**
     * 插入某个人的头像信息
     * @param headInfo 头像信息
     * @return 总是返回true
     */
    public static boolean insertHeadInfo(HeadInfo headInfo) {
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                .openDatabase();
        try {
            ContentValues values = new ContentValues();
            // A null headInfo or an empty user number inserts nothing yet still returns true; a
            // null user number is not caught by this test and is written as fi_uri.
            if (headInfo != null && !"".equals(headInfo.getUserNo())) {
                values.put("img_path", headInfo.getPath());
                values.put("img_path_small", headInfo.getPath_small());
                values.put("img_path_mid", headInfo.getPath_mid());
                values.put("img_path_big", headInfo.getPath_big());
                values.put("img_path_origin", headInfo.getPath_orgin());
                values.put("img_id", headInfo.getImgid());
                values.put("fi_uri", headInfo.getUserNo());
                db.insert("friend_info_table", null, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors are only printed and true is returned, so the result never signals failure.
            return true;
        } finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return true;
    }

    /**
     * 更新某个人的头像信息
     * @param headInfo 头像信息
     */
    public static void updateHeadInfo(HeadInfo headInfo) {
        // A null headInfo returns without opening the database.
        if (headInfo != null) {
            SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                    .openDatabase();
            try {
                // Same single-row write as one pass of updateHeadInfos, img_state reset included,
                // in its own transaction, so an exception leaves the row unchanged.
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put("img_path", headInfo.getPath());
                values.put("img_path_small", headInfo.getPath_small());
                values.put("img_path_mid", headInfo.getPath_mid());
                values.put("img_path_big", headInfo.getPath_big());
                values.put("img_path_origin", headInfo.getPath_orgin());
                values.put("img_state", -1);
                values.put("img_id", headInfo.getImgid());
                db.update("friend_info_table", values,
                        "fi_uri=?",
                        new String[] { headInfo.getUserNo() });// 根据URI进行定位
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
                ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
            }
        }
    }

    /**
     * 获取某个人的头像信息
     * @param userNo 某个人的URI
     * @return 头像信息，不存在时返回null
     */
    public static HeadInfo getHeadInfo(String userNo) {
        HeadInfo headInfo = null;
        Cursor cursor = null;
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance()
                .openDatabase();
        try {
            cursor = db.query("friend_info_table", new String[] {
                    "fi_uri",
                    "img_path",
                    "img_path_small",
                    "img_path_mid",
                    "img_path_big",
                    "img_path_origin",
                    "img_id" }, "fi_uri = ? ",
                    new String[] { userNo }, null, null, null);
            int uriIndex = cursor.getColumnIndex("fi_uri");
            int imgPathIndex = cursor.getColumnIndex("img_path");
            int imgPathSmallIndex = cursor.getColumnIndex("img_path_small");
            int imgPathMidIndex = cursor.getColumnIndex("img_path_mid");
            int imgPathBigIndex = cursor.getColumnIndex("img_path_big");
            int imgPathOriginIndex = cursor.getColumnIndex("img_path_origin");
            int imgIdIndex = cursor.getColumnIndex("img_id");
            // Each matching row overwrites headInfo, so with several rows for one uri the last one
            // read wins; with none it stays null.
            while (cursor.moveToNext()) {
                headInfo = new HeadInfo();
                headInfo.setUserNo(cursor.getString(uriIndex));
                headInfo.setPath(cursor.getString(imgPathIndex));
                headInfo.setPath_small(cursor.getString(imgPathSmallIndex));
                headInfo.setPath_mid(cursor.getString(imgPathMidIndex));
                headInfo.setPath_big(cursor.getString(imgPathBigIndex));
                headInfo.setPath_orgin(cursor.getString(imgPathOriginIndex));
                headInfo.setImgid(cursor.getInt(imgIdIndex));
            }
        } catch (Exception e) {
            // After an error, whatever headInfo holds is returned, which is null if no row had
            // been read yet.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return headInfo;
    }

}
