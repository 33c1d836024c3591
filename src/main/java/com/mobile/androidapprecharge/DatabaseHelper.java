/*
 * Opens the local notifications.db SQLite file at version 1. When the file is first created, it
 * makes tblNotifications with an auto-increment Id and text Title, Message and Adddate columns.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        super(context, "notifications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tblNotifications (Id INTEGER PRIMARY KEY AUTOINCREMENT, Title TEXT, Message TEXT, Adddate TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
