/*
 * Tests three history screens (recharge, money transfer and downline reports) and holds static
 * helpers that other tests import. Each test first creates data through direct backend requests,
 * opens the screen and waits for the grid to load. It then narrows the list with the status or
 * user spinner, the date fields and the number field, checking the rows or the "No data found"
 * toast after each search.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends BackendTest {

    static String get(String url) throws Exception {
        // Reads the whole response and decodes it with the platform's default charset.
        return new String(new URL(url).openStream().readAllBytes());
    }

    static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.gridView);
    }

    /** The text of view id in row i of the activity's grid, as the adapter shows it. */
    static String row(Activity a, int i, int id) {
        // A null convertView makes the adapter build a new view, so the text is read as the
        // adapter sets it rather than from what is on screen.
        return ((TextView) grid(a).getAdapter().getView(i, null, grid(a)).findViewById(id)).getText().toString();
    }

    /**
     * Opens the date picker behind view id and confirms the date daysAgo days before today.
     */
    static void pickDate(Activity a, int id, int daysAgo) {
        a.findViewById(id).performClick();
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0 while LocalDate months count from 1, so March (3) is
        // passed as 2.
        picker.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the confirm, such as the date listener filling the
        // field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses an item as a tap does: its listener runs once, at layout (Robolectric's setSelection(int) runs it twice). */
    static void select(Activity a, int id, int position) {
        ((Spinner) a.findViewById(id)).setSelection(position, false);
        // Without idling, the listener would not yet have run when the caller reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row: the list stays and opens no other screen. */
    static void tapFirstRow(Activity a) {
        grid(a).performItemClick(grid(a).getAdapter().getView(0, null, grid(a)), 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
    }

    /**
     * Presses search and waits until the grid shows exactly rows entries.
     */
    void search(Activity a, int rows) {
        click(a, R.id.bttnSearch);
        waitFor(() -> grid(a).getAdapter().getCount() == rows);
    }

    @Test
    public void rechargeHistoryFiltersByStatusDateAndNumber() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        get(backend.url() + "MobRecharge.aspx?UserName=retailer&Password=retail123&operatorcode=AT&number=9000000001&amount=100&pinsecurity=off");
        // The recharge made just above through MobRecharge.aspx is the one row the screen shows
        // when it opens.
        Rechargehistory a = Robolectric.buildActivity(Rechargehistory.class).setup().get();
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals("9000000001", row(a, 0, R.id.tvNumber));
        tapFirstRow(a);
        Spinner status = (Spinner) a.findViewById(R.id.spUsers);
        // The status spinner is filled by its own request, so the test waits for its five entries.
        waitFor(() -> status.getCount() == 5);
        assertEquals("All", status.getItemAtPosition(0));

        select(a, R.id.spUsers, 2); // Failure
        click(a, R.id.bttnSearch);
        // Within the default dates there is no failed recharge.
        assertEquals("No data found", awaitToast());

        // Moving the start date three days back brings in an older failed recharge.
        pickDate(a, R.id.etFrom, 3);
        search(a, 1);
        assertEquals("9123456780", row(a, 0, R.id.tvNumber));
        assertEquals("Failure", row(a, 0, R.id.tvStatus));

        select(a, R.id.spUsers, 0);
        // Back to all statuses, with a number filter that leaves one reversed recharge.
        type(a, R.id.etNo, "9876543210");
        search(a, 1);
        assertEquals("Reversed", row(a, 0, R.id.tvStatus));
    }

    @Test
    public void dmrHistoryListsTransfersInTheDateRange() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        String sender = get(backend.url() + "getsender.aspx?UserName=retailer&Password=retail123&mobile=9811111111");
        // (?s) lets . match newlines, and because the leading .* is greedy, the capture is the id
        // of the last <Recharge><id> element in the response: ids 3 and 7 would give 7.
        String bene = sender.replaceAll("(?s).*<Recharge><id>(\\d+)</id>.*", "$1");
        get(backend.url() + "dmr.aspx?UserName=retailer&Password=retail123&mode=IMPS&mobile=9811111111&Amount=500&beneid=" + bene);
        Dmrhistory a = Robolectric.buildActivity(Dmrhistory.class).setup().get();
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals("Mohan Lal", row(a, 0, R.id.tvAccountname));
        assertEquals("Amount: \u20B9 500.00", row(a, 0, R.id.tvAmount));
        tapFirstRow(a);

        // Setting the end date to yesterday leaves out the transfer just made, so the search finds
        // nothing.
        pickDate(a, R.id.etTo, 1);
        click(a, R.id.bttnSearch);
        assertEquals("No data found", awaitToast());
    }

    @Test
    public void downlineTransactionsOfAllOrOneUser() throws Exception {
        signIn("superdist", "sdist123", "Super Distributor");
        get(backend.url() + "MobRecharge.aspx?UserName=retailer&Password=retail123&operatorcode=AT&number=9000000001&amount=100&pinsecurity=off");
        DownlineReport a = Robolectric.buildActivity(DownlineReport.class).setup().get();
        // The retailer's recharge made above shows up for the super distributor as a downline
        // transaction.
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals("9000000001", row(a, 0, R.id.tvNumber));
        tapFirstRow(a);
        Spinner users = (Spinner) a.findViewById(R.id.spUsers);
        // Three entries: the all choice and two downline users.
        waitFor(() -> users.getCount() == 3);
        assertEquals(" - All - ", users.getItemAtPosition(0));

        select(a, R.id.spUsers, 1); // distributor: no recharges
        click(a, R.id.bttnSearch);
        assertEquals("No data found", awaitToast());

        select(a, R.id.spUsers, 2); // retailer
        pickDate(a, R.id.etFrom, 3);
        // The retailer with a start date three days back yields four rows.
        search(a, 4);
    }
}
