/*
 * Opens the app's local SQLite database through a shared helper and defines its single
 * TrackingTable, which stores dated location fixes with mobile and sync status flags. getInstance
 * keeps one helper per process built on the application context. onCreate runs only when the
 * database file does not exist yet.
 */
package com.app.fcpl.ams.classes;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "finetechattendance.db";
    private static final int DATABASE_VERSION = 1;

    private static DBHelper dbHelper = null;

    public DBHelper(Context context) {

        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            // Uses the application context so the static helper keeps no Activity alive.
            dbHelper = new DBHelper(context.getApplicationContext());
        }
        return dbHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Latitude and longitude are stored as TEXT, so callers write and parse them as strings.
        sqLiteDatabase.execSQL("CREATE TABLE TrackingTable(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "date TEXT," +
                "time TEXT," +
                "latitude TEXT," +
                "longitude TEXT," +
                "mobilestatus INTEGER," +
                "syncstatus INTEGER" + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
