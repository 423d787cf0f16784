/*
 * Stores one row per app in a single SQLite table and turns those rows back into AppInfo objects.
 * Each row holds the package name, the display name and two flags saved as the text "1" or "0".
 * getApps and getAllApps also load each icon from the PackageManager by package name; an app that
 * is no longer installed keeps a null icon. getAllApps returns every row ordered by name with
 * locked apps first, and getAllReLockedApps returns locked rows whose dialog flag is off.
 * updateApp and deleteApp find rows by package name; the table has no key, so addApps itself does
 * not stop a package being stored twice.
 */
package com.syvinor.applocker.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.syvinor.applocker.bean.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String LOG = DatabaseHelper.class.getName();

    // Database Version
    public static final int DATABASE_VERSION = 1;
    /**
     * Used only to reach the PackageManager when loading icons.
     */
    private Context mContext;
    // Database Name
    public static final String DATABASE_NAME = "appManager.db";

    // Table Names
    public static final String TABLE_APPS = "application";

    // Common column names
    public static final String KEY_PACKAGENAME = "packagename";
    public static final String KEY_APPNAME = "appname";

    public static final String KEY_ISLOCK = "islock";
    /**
     * Both flags are TEXT columns that default to 0 and 1, though addApps always writes both
     * values explicitly.
     */
    public static final String KEY_SHOW_LOCK_DIALOG = "show_lock_dialog";

    // Table Create Statements
    String CREATE_TABLE = "CREATE TABLE " + TABLE_APPS +
            "(" + KEY_PACKAGENAME + " TEXT," + KEY_APPNAME
            + " TEXT," + KEY_ISLOCK + " TEXT DEFAULT 0," + KEY_SHOW_LOCK_DIALOG + " TEXT DEFAULT 1)";


    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE);
    }

    /**
     * Any version change drops the table, losing every stored lock setting, and then recreates it
     * empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APPS);

        // create new tables
        onCreate(db);
    }

    public void addApps(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGENAME, app.packagename);
        values.put(KEY_APPNAME, app.appname);
        // Booleans are saved as the text "1" or "0", which matches the comparisons with "1" on
        // read.
        values.put(KEY_ISLOCK, app.islock ? "1" : "0");
        values.put(KEY_SHOW_LOCK_DIALOG, app.show_lock_dialog ? "1" : "0");

        // insert row
        db.insert(TABLE_APPS, null, values);

        // close db connection
        db.close();
    }

    public AppInfo getApps(String pkgname) {
        // Unknown packages return null before a cursor is opened, so the code below relies on
        // there being at least one row. If a package is stored twice, the first row is used.
        if (!isExist(pkgname))
            return null;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_APPS + " WHERE "
                + DatabaseHelper.KEY_PACKAGENAME + " = ?;";

        String[] params = {pkgname};
        Cursor c = db.rawQuery(selectQuery, params);

        if (c != null)
            c.moveToFirst();

        AppInfo app = new AppInfo();

        app.packagename = c.getString(c.getColumnIndex(KEY_PACKAGENAME));
        app.appname = c.getString(c.getColumnIndex(KEY_APPNAME));
        // Any stored value other than "1" reads back as false.
        app.islock = c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1");
        app.show_lock_dialog = c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1");

        PackageManager packageManager = mContext.getPackageManager();
        try {
            app.appicon = packageManager.getPackageInfo(app.packagename, 0).applicationInfo.loadIcon(packageManager);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        c.close();
        return app;
    }

    public boolean isExist(String pkgname) {
        SQLiteDatabase db = this.getReadableDatabase();
        String[] params = {pkgname};
        // This counts every matching row, so a duplicated package still gives true.
        long count = DatabaseUtils.queryNumEntries(db, TABLE_APPS, KEY_PACKAGENAME + " = ?", params);
        return count > 0;
    }

    public ArrayList<AppInfo> getAllApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<AppInfo> allApps = new ArrayList<>();
        // NOCASE makes names sort as "apple", "Banana" rather than putting all uppercase names
        // first.
        String selectQuery = "SELECT * FROM " + TABLE_APPS + " ORDER BY " + KEY_APPNAME + " COLLATE NOCASE";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();

                    app.packagename = c.getString(c.getColumnIndex(KEY_PACKAGENAME));
                    app.appname = c.getString(c.getColumnIndex(KEY_APPNAME));
                    app.islock = c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1");
                    app.show_lock_dialog = c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1");

                    try {
                        PackageManager packageManager = mContext.getPackageManager();
                        app.appicon = packageManager.getPackageInfo(app.packagename, 0).applicationInfo.loadIcon(packageManager);
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("manager NULL", app.appname);
                        e.printStackTrace();
                    }
                    allApps.add(app);
                } while (c.moveToNext());
            }
            c.close();

            // Put locked apps first; the stable sort keeps the name order within each group
            Collections.sort(allApps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo t, AppInfo t1) {
                    // For example, names sorted as A (unlocked), B (locked), C (locked) come out
                    // as B, C, A.
                    if (t.islock != t1.islock) {
                        return t.islock ? -1 : 1;
                    }
                    return 0;
                }
            });
        } else {
            c.close();
        }
        return allApps;
    }

    public ArrayList<AppInfo> getAllReLockedApps() {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<AppInfo> allApps = new ArrayList<>();
        // The flag columns have TEXT affinity, so SQLite compares the literals 1 and 0 as the text
        // '1' and '0', which matches the stored values. No icons are loaded for these rows.
        String selectQuery = "SELECT * FROM " + TABLE_APPS + " WHERE " + KEY_ISLOCK + " = 1 AND " + KEY_SHOW_LOCK_DIALOG + " = 0";
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null && c.getCount() != 0) {
            if (c.moveToFirst()) {
                do {
                    AppInfo app = new AppInfo();

                    app.packagename = c.getString(c.getColumnIndex(KEY_PACKAGENAME));
                    app.appname = c.getString(c.getColumnIndex(KEY_APPNAME));
                    app.islock = c.getString(c.getColumnIndex(KEY_ISLOCK)).equalsIgnoreCase("1");
                    app.show_lock_dialog = c.getString(c.getColumnIndex(KEY_SHOW_LOCK_DIALOG)).equalsIgnoreCase("1");

                    allApps.add(app);
                } while (c.moveToNext());
            }
            c.close();
        } else {
            c.close();
        }
        return allApps;
    }

    /**
     * Only the two flags change; the name stays as stored. The result is the number of rows
     * updated: 0 if the package is not stored, more than 1 if it is duplicated.
     */
    public int updateApp(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ISLOCK, app.islock ? "1" : "0");
        values.put(KEY_SHOW_LOCK_DIALOG, app.show_lock_dialog ? "1" : "0");
        String whereClause = KEY_PACKAGENAME + " = ?";
        String[] params = {app.packagename};
        return db.update(TABLE_APPS, values, whereClause, params);
    }

    /**
     * Removes every row with this package name, including duplicates.
     */
    public void deleteApp(String pkgName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_PACKAGENAME + " = ?";
        String[] params = {pkgName};
        db.delete(TABLE_APPS, whereClause, params);
    }

}
