/*
 * Runs as a WorkManager task that saves one notification, built from the input data's "title" and
 * "message" and stamped with the current time, into the local database through myDbAdapter. Before
 * inserting it counts the stored rows and deletes one once there are more than 20.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyWorker extends Worker {
    private static final String TAG = "MyWorker";
    myDbAdapter helper;

    public MyWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Performing long running task in scheduled job");

        String title = getInputData().getString("title");
        String message = getInputData().getString("message");

        // Timestamp is stored as text in day-month-year order with 24-hour time.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String adddate = sdf.format(new Date());

        Context context = getApplicationContext();

        helper = new myDbAdapter(context);

        Cursor data = helper.getData();
        // Only the count is needed here, so the cursor is closed before any delete or insert.
        int notificationcount = data.getCount();
        data.close();

        // Keep the stored notifications bounded by dropping the first row
        if (notificationcount > 20) {

            // With 21 stored rows one is deleted and one inserted, keeping the table at 21; at 20
            // or fewer nothing is deleted.
            Cursor c = helper.getDataOldestFirst();

            if (c.moveToFirst()) {

                String id = c.getString(c.getColumnIndex("Id"));
                System.out.println("adddate......:" + id);

                helper.delete(id);

            }
            c.close();

            System.out.println("title............:" + title);
            System.out.println("message..........:" + message);
            System.out.println("adddate......:" + adddate);
        }

        helper.insertData(title, message, adddate);

        // Indicate whether the work finished successfully with the Result
        return Result.success();
    }
}
