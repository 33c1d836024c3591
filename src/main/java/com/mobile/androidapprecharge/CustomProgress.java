/*
 * getInstance creates one shared object on its first call, and the screens here show and hide
 * their dialog through it. As a result, any screen's hideProgress closes whichever dialog is
 * current.
 */
package com.mobile.androidapprecharge;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog the screens show while a request runs.
 */
public class CustomProgress {
    private static CustomProgress customProgress;
    private ProgressDialog progressDialog;

    public static CustomProgress getInstance() {
        if (customProgress == null) {
            customProgress = new CustomProgress();
        }
        return customProgress;
    }

    public void showProgress(Context context, String message, boolean cancelable) {
        // Closing the open dialog first keeps at most one on screen through this object. Otherwise
        // a second show would drop the reference to the first dialog.
        hideProgress();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
