/*
 * Copies the title and message entries of each incoming data payload into WorkManager input data,
 * then enqueues a one-time MyWorker request so the work runs outside this callback.
 */
package com.mobile.androidapprecharge;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the pushed notifications and hands each to MyWorker, which stores it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Data data = new Data.Builder()
                .putString("title", remoteMessage.getData().get("title"))
                .putString("message", remoteMessage.getData().get("message"))
                .build();
        // Each message gets its own request with no constraints, so two identical messages produce
        // two separate jobs.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(MyWorker.class).setInputData(data).build());
    }
}
