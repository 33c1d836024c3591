/*
 * Wraps a SQLite notification table, tblNotifications, with the columns Id, Title, Message and
 * Adddate. The database is opened through DatabaseHelper as soon as the adapter is built. Rows are
 * added with insertData, read back through cursors already moved to their first row, and removed
 * by Id; close releases the helper.
 */
package com.mobile.androidapprecharge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class myDbAdapter {
    private DatabaseHelper dbHelper;

    private Context context;

    private SQLiteDatabase database;

    public myDbAdapter(Context c) {
        context = c;
        open();
    }

    /**
     * Builds a new DatabaseHelper on each call, so a later call replaces the helper that close
     * will release.
     */
    public myDbAdapter open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        database = dbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        dbHelper.close();
    }

    public void insertData(String title, String message, String adddate) {
        database = dbHelper.getWritableDatabase();
        ContentValues contentValue = new ContentValues();
        contentValue.put("Title",title);
        contentValue.put("Message", message);
        contentValue.put("Adddate", adddate);

        database.insert("tblNotifications", null, contentValue);
    }


    /**
     * Rows are sorted by Id, highest first. On an empty table moveToFirst returns false and the
     * cursor has no current row, so a caller must check getCount before reading.
     */
    public Cursor getData() {
        String[] columns = new String[] { "Id", "Title", "Message", "Adddate"};
        Cursor cursor = database.query("tblNotifications", columns, null, null, null, null, "Id DESC");
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor getDataOldestFirst() {
        String[] columns = new String[] { "Id", "Title", "Message", "Adddate"};
        // No ORDER BY is passed, so rows come in whatever order SQLite returns them.
        Cursor cursor = database.query("tblNotifications", columns, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }
    public void delete(String Id) {

        // Id is placed in the where clause as text; for example, "7" gives Id=7.
        database.delete("tblNotifications",  "Id=" + Id, null);
    }
}
