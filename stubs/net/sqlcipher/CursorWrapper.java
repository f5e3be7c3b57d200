package net.sqlcipher;

/** Replacement for SQLCipher's cursor wrapper: an Android SQLite cursor seen as net.sqlcipher.Cursor. */
public class CursorWrapper extends android.database.CursorWrapper implements Cursor {
	public CursorWrapper(android.database.Cursor cursor) {
		super(cursor);
	}
}
