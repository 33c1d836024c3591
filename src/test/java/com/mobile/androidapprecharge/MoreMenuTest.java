/*
 * Checks that a distributor's More grid opens the account report and bank details screens, finding
 * each cell by its label.
 */
package com.mobile.androidapprecharge;

import android.support.design.widget.NavigationView;
import android.widget.GridView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MoreMenuTest extends BackendTest {

    /**
     * Clicks every cell whose adapter item equals the label and returns the class of the next
     * started activity. A missing label starts nothing, so reading the intent then fails with a
     * NullPointerException.
     */
    String open(MainActivity main, GridView grid, String label) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i).equals(label)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void accountReportAndBankDetailsOpenTheirScreens() {
        signIn("distributor", "dist123", "Distributor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_more, 0);
        // The grid belongs to the More fragment, so it is looked up only once the fragment's view
        // exists.
        waitFor(() -> main.findViewById(R.id.grid_view_image_text) != null);
        GridView grid = (GridView) main.findViewById(R.id.grid_view_image_text);
        assertEquals(Acstmt.class.getName(), open(main, grid, "Account Report"));
        assertEquals(BankDetalisList.class.getName(), open(main, grid, "Bank Details"));
    }
}
