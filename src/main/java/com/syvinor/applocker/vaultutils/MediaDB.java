/*
 * Maps each name to one path in a one-table SQLite database, media.db. open must come before
 * insertPath, originalPath or deletePath, since they all use the db field it sets; close closes
 * the helper's connection.
 */
package com.syvinor.applocker.vaultutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The original path of each hidden photo, by its file name. */
public class MediaDB {
    private static final String TABLE = "media";
    private static final String KEY_NAME = "name";
    private static final String KEY_PATH = "path";
    private final SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public MediaDB(Context context) {
        helper = new SQLiteOpenHelper(context, "media.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // name is the primary key, so each name holds at most one path.
                db.execSQL("CREATE TABLE " + TABLE + " (" + KEY_NAME + " TEXT PRIMARY KEY, " + KEY_PATH + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open() {
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void insertPath(String name, String path) {
        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_PATH, path);
        // CONFLICT_REPLACE makes inserting an existing name overwrite its path instead of failing.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String originalPath(String name) {
        try (Cursor c = db.query(TABLE, new String[]{KEY_PATH}, KEY_NAME + " = ?", new String[]{name}, null, null, null)) {
            // An unknown name gives null; try-with-resources closes the cursor either way.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public void deletePath(String name) {
        db.delete(TABLE, KEY_NAME + " = ?", new String[]{name});
    }
}
