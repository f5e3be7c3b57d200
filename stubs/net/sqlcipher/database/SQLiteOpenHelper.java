package net.sqlcipher.database;

import android.content.Context;

/**
 * Replacement for SQLCipher's open helper over Android's own SQLiteOpenHelper: same create/upgrade
 * protocol; the passphrase is accepted and not used (see SQLiteDatabase).
 */
public abstract class SQLiteOpenHelper {
	private final android.database.sqlite.SQLiteOpenHelper mHelper;
	private SQLiteDatabase mDatabase;

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		mHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
			@Override
			public void onCreate(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onCreate(wrap(db));
			}

			@Override
			public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
				SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
			}

			@Override
			public void onOpen(android.database.sqlite.SQLiteDatabase db) {
				SQLiteOpenHelper.this.onOpen(wrap(db));
			}
		};
	}

	private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
		if (mDatabase == null || !mDatabase.isOpen() || mDatabase.unwrap() != db) {
			mDatabase = new SQLiteDatabase(db);
		}
		return mDatabase;
	}

	public synchronized SQLiteDatabase getWritableDatabase(String password) {
		return wrap(mHelper.getWritableDatabase());
	}

	public synchronized SQLiteDatabase getReadableDatabase(String password) {
		return wrap(mHelper.getReadableDatabase());
	}

	public synchronized void close() {
		mHelper.close();
		mDatabase = null;
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}
