package net.sqlcipher;

/**
 * Replacement for SQLCipher's cursor type (SQLCipher's package ships native code for phones only):
 * the same rows as Android's own cursor.
 */
public interface Cursor extends android.database.Cursor {
}
