/*
 * Each execute call downloads the whole body on a new thread into a byte buffer and decodes it as
 * UTF-8. The body or the failure is then posted through a Handler bound to the main looper, so
 * onTaskDone or onError runs on the UI thread. The URL, listener and context are fixed by the
 * constructor.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET of one backend page off the main thread; the body reaches the listener on the main thread.
 */
public class WebService {
    private Context context;
    private String url;
    private OnTaskDoneListener onTaskDoneListener;

    public WebService(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        this.context = context;
        this.url = url;
        this.onTaskDoneListener = onTaskDoneListener;
    }

    public void execute() {
        // The Handler is tied to the main looper rather than the calling thread. That lets
        // Register call this from a background thread and still receive its callbacks on the UI
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Only spaces are replaced with %20; callers encode everything else themselves
                    // with URLEncoder.
                    HttpURLConnection connection = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
                    // HttpURLConnection throws here for an error status such as 404, so that case
                    // reaches onError.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int read;
                    // Each read returns at most 4096 bytes. For example, a 10000-byte body needs
                    // at least three reads (4096, 4096, 1808) before read returns -1.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    // The body is decoded only after all bytes have arrived, so a multibyte
                    // character split across reads is not broken.
                    final String responseData = out.toString("UTF-8");
                    handler.post(new Runnable() {
                        public void run() {
                            onTaskDoneListener.onTaskDone(responseData);
                        }
                    });
                } catch (Exception ex) {
                    // Any failure, including a malformed URL or a read error, becomes one onError
                    // call on the main thread.
                    ex.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            onTaskDoneListener.onError();
                        }
                    });
                }
            }
        }).start();
    }
}
