/*
 * Keeps a per-user show/hide flag for each app in appinfo_table_show, keyed by userId and appId.
 * syncShowList ties the others together: hasRecords decides between a full insert via saveShowList
 * and an incremental one that first reads existing appIds with getOpenMap, while updateOpen later
 * changes a single flag. Each call opens and releases the database separately, so the steps of a
 * sync run with no transaction around them.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 应用是否显示数据库
 */

public class AppInfoShowDao {

    /**
     * 获取一个用户所有应用的appId及其对应的open状态
     */
    public static Map<String,Integer> getOpenMap(String userId){
        // Keys are appIds; if a user has two rows for one appId, the later row read overwrites the
        // earlier value.
        Map<String,Integer> showMap = new HashMap<>();
        SQLiteDatabase db= ChatDatabaseHelper.getDefaultInstance().openDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query("appinfo_table_show", null, "userId=?",new String[]{userId}, null, null, null);
            while (cursor.moveToNext()) {
                // Columns are found by name, so the lookup does not depend on column order in the
                // table.
                showMap.put(cursor.getString(cursor.getColumnIndex("appId")),cursor.getInt(cursor.getColumnIndex("isOpen")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return showMap;
    }

    /**
     * 新插入AppInfoShow
     * @param appInfoList 新app 的列表，只需要appId和是否显示
     */
    public static void saveShowList(List<AppInfo>appInfoList,String userId){
        SQLiteDatabase db=ChatDatabaseHelper.getDefaultInstance().openDatabase();
        try{
            // No existence check is made here; each call adds one row per app holding only appId,
            // isOpen and userId.
            for (AppInfo appInfo: appInfoList) {
                ContentValues cv=new ContentValues();
                cv.put("appId", appInfo.getAppId());
                cv.put("isOpen", appInfo.getIsOpen());
                cv.put("userId",userId);
                db.insert("appinfo_table_show", null, cv);
                // An exception stops the loop, leaving the apps before it inserted.
                AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("wpp", "AppInfoShowDao/ saveAppShowList() appName = "+appInfo.getAppName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
    }

    /**
     * 保存用户设置后的显示或取消显示状态
     * @param userId 用户
     * @param appId appId
     * @param isOpen 是否显示
     */
    public static boolean updateOpen(String userId,String appId,int isOpen){
        SQLiteDatabase db =ChatDatabaseHelper.getDefaultInstance().openDatabase();
        boolean isUpDataSuccess=true;
        try {
            String [] args={userId,appId};
            ContentValues cv=new ContentValues();
            // The flag is written as text, e.g. isOpen 1 becomes "1".
            cv.put("isOpen", "" + isOpen);
            // The number of updated rows is ignored, so a missing row still yields true.
            db.update("appinfo_table_show", cv, "userId=? and appId=?", args);
        }catch (Exception e){
            isUpDataSuccess=false;
            e.printStackTrace();
        }finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return  isUpDataSuccess;
    }

    /**
     * 判断有无此用户的记录
     * @param userId 用户
     * @return 有无记录
     */
    public static boolean hasRecords(String userId){
        SQLiteDatabase db =ChatDatabaseHelper.getDefaultInstance().openDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            String[] args={userId};
            // Builds "select count(*) from appinfo_table_show where userId=?" with userId bound as
            // an argument rather than concatenated.
            StringBuffer strSql=new StringBuffer();
            strSql.append("select count(*) from ");
            strSql.append("appinfo_table_show");
            strSql.append(" where userId=?");
            cursor = db.rawQuery(strSql.toString(),args);
            if(cursor.moveToFirst()){
                count =  cursor.getInt(0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        // A failed query leaves count at 0, so it reads the same as a user with no rows.
        return count > 0;
    }

    /**
     * 同步个人应用到显示列表
     * 如果没有此人数据，全部插入；
     * 如果有此人数据，只插入尚无记录的应用
     * @param appInfoList 要同步远程应用
     *  @return 是否操作成功
     */
    public static boolean syncShowList(List<AppInfo>appInfoList,String userId){
        // A user with no rows gets the whole remote list with its own isOpen values.
        if (!hasRecords(userId)) {//无此人记录
            saveShowList(appInfoList, userId);
        }else {//有此人记录
            Map<String,Integer> showMap = AppInfoShowDao.getOpenMap(userId);
            List<AppInfo> subyncList = new ArrayList<>();

            for (AppInfo appInfo : appInfoList) {
                String appId =appInfo.getAppId();
                if(showMap!=null) {
                    // Existing flags are kept: with stored appIds {a, b} and remote apps [a, c],
                    // only c is inserted and b's row is left as it is.
                    if (!showMap.keySet().contains(appId))
                        subyncList.add(appInfo);
                }

            }
            saveShowList(subyncList, userId);
        }
        // Returns true in every case, since the called methods swallow their own errors.
        return true;
    }

}
