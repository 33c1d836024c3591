/*
 * Starts Firebase when the application process is created, and implements Configuration.Provider
 * to give WorkManager a Configuration built with default settings.
 */
package com.mobile.androidapprecharge;

import android.app.Application;

import androidx.work.Configuration;

import com.google.firebase.FirebaseApp;

public class MyApplication extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }

    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
