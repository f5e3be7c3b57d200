/*
 * Stores department rows in tb_departs, each with an org id, name and timestamp. Writes go through
 * single-statement transactions; reads return the newest timestamp or map every row into
 * Department objects whose key is the org id and text the org name.
 */
package com.talletia.moa.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.talletia.moa.adapter.SuggestAdapter.Department;
import com.talletia.moa.util.ChatDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class DepartDao {
	/**
	 * The table every method here uses except deleteTable, which takes its table name as an
	 * argument.
	 */
	public static final String TABLE="tb_departs";
	public static final String DEPARTMENTID="orgId";			//部门id
	public static final String DEPARTMENTNAME="orgName";		//部门名称
	public static final String TIMESTAMP="timestamp";		//部门时间戳
	
	/**
	 * 插入部门
	 * @param departCv
	 */
	public static boolean insertDepart(ContentValues departCv){
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		boolean isOK = true;
		long result = 0;
		// endTransaction in finally commits only if setTransactionSuccessful was reached;
		// otherwise the insert is rolled back.
		db.beginTransaction();
		try {
			result = db.insert(DepartDao.TABLE, null, departCv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.d("tag", "部门插入失败");
			e.printStackTrace();
			isOK = false;
		}finally{
			db.endTransaction();
		}
		// insert returns the new row id or -1 on failure, so -1 (or an exception leaving result at
		// 0) gives false.
		if(result<=0){
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * 查找最新的部门时间戳
	 * @return
	 */
	public static String getLatestTimestamp(){
		SQLiteDatabase db =ChatDatabaseHelper.getDefaultInstance().openDatabase();
		String latestTimestamp = null;
		Cursor cursor = null;
		try {
			// The max() aggregate always yields one row; its value is null when the table is
			// empty, so null is returned then.
			cursor = db.query(TABLE, new String[]{"max("+TIMESTAMP+")"},  null, null, null, null, null);
			if ((cursor!=null)&&(cursor.moveToNext())){			
				// The result column is named by the literal expression "max(timestamp)", so the
				// same string finds its index.
				latestTimestamp = cursor.getString(cursor.getColumnIndex("max("+TIMESTAMP+")"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return latestTimestamp;
	}
	
	/**
	 * 清空特定的表tableName中的数据
	 * 删除的行数不计入result，因此总是返回false
	 * @param tableName
	 */
	public static boolean deleteTable(String tableName){
		SQLiteDatabase db = ChatDatabaseHelper.getDefaultInstance().openDatabase();
		boolean isOK = true;
		long result = 0;
		db.beginTransaction();
		try {
			// A null where clause removes every row of the given table.
			db.delete(tableName, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			isOK = false;
		}finally{
			db.endTransaction();
		}
		if(result<=0){
			isOK = false;
		}
		return isOK;
	}
	
	/**
	 * desc:得到所有部门
	 * @return
	 */
	public static List<Department> getDepartList(){
		SQLiteDatabase db =ChatDatabaseHelper.getDefaultInstance().openDatabase();
		Cursor cursor = null;
		List<Department> departs = null;
		try {
			// Created inside the try, so a failure mid-read returns the departments read so far; a
			// failure before this line returns null.
			departs = new ArrayList<Department>();
			cursor = db.query(TABLE, new String[]{DEPARTMENTID,DEPARTMENTNAME},  null, null, null, null, null);
			while((cursor!=null)&&cursor.moveToNext()){
				Department depart  = new Department();
				// orgId becomes the key and orgName the display text of each Department.
				depart.setKey(cursor.getString(cursor.getColumnIndex(DEPARTMENTID)));
				depart.setText(cursor.getString(cursor.getColumnIndex(DEPARTMENTNAME)));
				departs.add(depart);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return departs;
	}
}
