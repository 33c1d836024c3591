/*
 * Checks stored push notifications: messages handed to the messaging service reach the local
 * database through MyWorker, are listed newest first on the Notification screen, can all be
 * cleared at once, and are capped by the worker. The db adapter is built on the test's application
 * and is read directly to confirm what was stored.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;

public class NotificationTest extends BackendTest {

    private final myDbAdapter db = new myDbAdapter(RuntimeEnvironment.getApplication());

    /** WorkManager is a static singleton, while each test has its own application: give this test its own. */
    @Before
    public void freshWorkManager() {
        Configuration config = new Configuration.Builder().build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), config,
                new WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /** Hands a message to the app's receiver as Firebase would, and waits until MyWorker has stored it. */
    private void push(String title, String message) {
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent().putExtra("title", title).putExtra("message", message)).create().startCommand(0, 1);
        waitFor(() -> {
            // The cursor is closed after every poll. Column 2 holds the message, as the second
            // test also relies on, and the newest row must be the one just pushed.
            try (Cursor newest = db.getData()) {
                return newest.getCount() > 0 && newest.getString(2).equals(message);
            }
        });
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void pushedMessagesAreListedNewestFirstAndClearAllEmptiesTheList() {
        push("Offer", "Cashback 5% on DTH");
        push("Maintenance", "Service down at 2 AM");
        Notification screen = Robolectric.buildActivity(Notification.class).setup().get();
        // The grid's adapter is read directly, so rows are built with getView without laying out
        // the grid.
        GridView grid = (GridView) screen.findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Maintenance", text(first, R.id.tvTitle));
        assertEquals("Service down at 2 AM", text(first, R.id.tvMessage));
        assertEquals("Offer", text(grid.getAdapter().getView(1, null, grid), R.id.tvTitle));

        ArrayList<View> found = new ArrayList<>();
        // The clear button is found by its text, CLEAR ALL, rather than by an id.
        screen.getWindow().getDecorView().findViewsWithText(found, "CLEAR ALL", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals("Notification data cleared", awaitToast());
        // Both the list on screen and the database table must be empty afterwards.
        assertEquals(0, ((GridView) screen.findViewById(R.id.gridView)).getAdapter().getCount());
        assertEquals(0, db.getData().getCount());
    }

    @Test
    public void workerKeepsTheNewestTwentyOne() {
        // 21 rows plus the pushed one make 22; the worker must trim back to 21 by dropping old 0,
        // so the oldest row left is old 1.
        for (int i = 0; i < 21; i++) {
            db.insertData("Old", "old " + i, "01-01-2024 10:00:00");
        }
        push("New", "new one");
        assertEquals(21, db.getData().getCount());
        Cursor oldest = db.getDataOldestFirst();
        assertEquals("old 1", oldest.getString(2));
    }
}
