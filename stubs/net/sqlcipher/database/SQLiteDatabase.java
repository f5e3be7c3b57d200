package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;

import net.sqlcipher.Cursor;
import net.sqlcipher.CursorWrapper;

/**
 * Replacement for SQLCipher's database (its package ships native code for phones only), over
 * Android's own android.database.sqlite. The API is SQLCipher's; the passphrase given to the open
 * helper is accepted but the file is stored by plain SQLite, not encrypted.
 */
public class SQLiteDatabase {
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase mDb;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	android.database.sqlite.SQLiteDatabase unwrap() {
		return mDb;
	}

	/** SQLCipher loads its native libraries here; Android's SQLite needs none. */
	public static void loadLibs(Context context) {
	}

	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mDb.execSQL(sql, bindArgs);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return new CursorWrapper(mDb.rawQuery(sql, selectionArgs));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return new CursorWrapper(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy));
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy, String limit) {
		return new CursorWrapper(mDb.query(table, columns, selection, selectionArgs, groupBy, having, orderBy,
				limit));
	}

	public Cursor query(boolean distinct, String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
		return new CursorWrapper(mDb.query(distinct, table, columns, selection, selectionArgs, groupBy, having,
				orderBy, limit));
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return mDb.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public int getVersion() {
		return mDb.getVersion();
	}

	public void setVersion(int version) {
		mDb.setVersion(version);
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}
}
