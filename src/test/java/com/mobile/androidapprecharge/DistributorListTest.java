/*
 * Lists an admin's downline distributors, filters the loaded rows through the window's SearchView,
 * and searches the backend by user id typed into the etNo field.
 */
package com.mobile.androidapprecharge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.row;
import static com.mobile.androidapprecharge.HistoryTest.tapFirstRow;
import static org.junit.Assert.assertEquals;

public class DistributorListTest extends BackendTest {

    /**
     * Depth-first search that returns the first SearchView in the tree, or null; the loop
     * condition tests for ViewGroup on each pass, so a plain leaf view ends the loop at once.
     */
    static SearchView searchView(View v) {
        if (v instanceof SearchView) {
            return (SearchView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsDownlineDistributorsFiltersAndSearches() {
        signIn("admin", "admin123", "Administrator");
        DistributorList a = Robolectric.buildActivity(DistributorList.class).setup().get();
        waitFor(() -> grid(a).getAdapter().getCount() == 2);
        assertEquals("Suresh Patil", row(a, 0, R.id.tvName));
        tapFirstRow(a);

        // The search view is not in the window right after setup, so the test waits until the tree
        // contains one.
        waitFor(() -> searchView(a.getWindow().getDecorView()) != null);
        searchView(a.getWindow().getDecorView()).setQuery("Deepak", false);
        // No wait is needed here: the filter narrows the adapter as soon as the query is set.
        assertEquals(1, grid(a).getAdapter().getCount());
        assertEquals("Deepak Singh", row(a, 0, R.id.tvName));

        type(a, R.id.etNo, "superdist");
        click(a, R.id.bttnSearch);
        // This is a backend search, so the condition waits for both the row count and the name.
        waitFor(() -> grid(a).getAdapter().getCount() == 1 && row(a, 0, R.id.tvName).equals("Suresh Patil"));
        assertEquals("Balance: \u20B9 50000.00", row(a, 0, R.id.tvBalance));
    }
}
