/*
 * Static helpers that read and write per-user application rows in appinfo_table of the SQLCipher
 * database handed out by ChatDatabaseHelper. Each method opens the shared database, runs one
 * query, insert or delete, and in its finally block closes any cursor and calls releaseDatabase,
 * so each openDatabase is paired with a release. Errors are printed and swallowed, so callers get
 * an empty list, null or false rather than an exception.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.talletia.moa.MOAApp;
import com.talletia.moa.model.app.AppInfo;
import com.talletia.moa.util.AppLogger2;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class AppInfoDao {
    //返回app列表
    public static List<AppInfo> getAppListByUser(String userId){
        // The list is created before the try, so a failed query still returns an empty list, never
        // null.
        List<AppInfo> appinfoList=new ArrayList<>();
        SQLiteDatabase db= ChatDatabaseHelper.getDefaultInstance().openDatabase();
        Cursor c = null;
        try {
            // A null column array selects every column; AppInfo(c) builds each object from the
            // cursor's current row, so the list follows cursor order one row per app.
            c = db.query("appinfo_table", null,
                    "userId=?",new String[]{userId}, null, null, null);
            while (c.moveToNext()) {
                appinfoList.add(new AppInfo(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
            // Releasing in finally keeps the open/release pairing even when the query throws.
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return appinfoList;
    }

    //根据appProcess获取AppInfo
    public static AppInfo getAppInfo(String appProc,String userId) {
        SQLiteDatabase db=ChatDatabaseHelper.getDefaultInstance().openDatabase();
        Cursor c=null;
        AppInfo appInfo = null;
        try{
            c=db.query("appinfo_table",null,"userId=?  and appProces =?", new String[] {userId,appProc},null,null,null);
            // Only the first matching row is used; the result stays null when nothing matches or
            // the query fails.
            if (c!=null?c.moveToFirst():false)
                appInfo = new AppInfo(c);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return appInfo;
    }

    //保存app列表
    public static void saveAppList2(List<AppInfo> appinfoList,String userId){
        SQLiteDatabase db=ChatDatabaseHelper.getDefaultInstance().openDatabase();
        try{
            // Rows are inserted one by one with no transaction, so an exception part way leaves
            // the earlier apps stored and skips the rest.
            for (AppInfo appInfo: appinfoList) {
                ContentValues cv=new ContentValues();
                cv.put("respMsg", appInfo.getRespMsg());
                cv.put("appIds", appInfo.getAppId());
                cv.put("appName",appInfo.getAppName());
                cv.put("appLogoUrl", appInfo.getAppLogoUrl());
                cv.put("appProces", appInfo.getAppProces());
                cv.put("appType", appInfo.getAppType());
                cv.put("appUrls",appInfo.getAppUrl());
                cv.put("isNeedParameter",appInfo.getIsNeedParameter());
                cv.put("isOpen",appInfo.getIsOpen());
                cv.put("logoUpdateTime",appInfo.getAppStatus());
                // The userId comes from the parameter, not from AppInfo, and is the key that
                // getAppListByUser and deleteByUser filter on.
                cv.put("userId",userId);
                // Insert always adds a new row; rows already stored for this user stay unless
                // deleteByUser removes them first.
                db.insert("appinfo_table", null, cv);
                AppLogger2.getInstance(MOAApp.getMOAContext()).writeLog("wpp", "AppInfoDao/ saveAppList() appName = "+appInfo.getAppName());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
    }

    //删除app列表
    public static boolean deleteByUser(String userId){
        // Stays true unless delete throws, so deleting zero rows still reports success.
        boolean isDeleteSuccess=true;
        SQLiteDatabase db =ChatDatabaseHelper.getDefaultInstance().openDatabase();
        try {
            db.delete("appinfo_table", "userId=?", new String[]{userId});
        }catch (Exception e){
            isDeleteSuccess=false;
            e.printStackTrace();
        }finally {
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return isDeleteSuccess;
    }

    //获取该应用对应的后台是否接收参数
    public static String getNeedParameter(String appId,String userId) {
        SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
        Cursor cursor = null;
        String isNeedParameter = null;
        try {
            cursor = db.query("appinfo_table", new String[]{"isNeedParameter"}, "userId=? and appIds=?", new String[]{userId, appId}, null, null, null);
            // The loop keeps the value from the last matching row; with no match or on error the
            // method returns null.
            while (cursor.moveToNext()) {
                isNeedParameter = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            ChatDatabaseHelper.getDefaultInstance().releaseDatabase();
        }
        return  isNeedParameter;
    }


}
