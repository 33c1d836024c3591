/*
 * Tests the electricity bill screen for operators with different rules. After a bill is fetched
 * the pay button appears. Some operators need a billing unit and processing cycle, others a
 * subdivision or city chosen from a searchable picker dialog, and one has no fetch button, so its
 * amount is typed. Extra fields of each payment are checked in the recharge history XML that
 * HISTORY requests. @Before signs the retailer in before every test, so a test that needs another
 * login signs in again.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ElectricityTest extends RechargeScreens {
    /**
     * Query for the signed-in retailer's recharge history; each check searches its XML for the
     * Extra element of a payment.
     */
    private static final String HISTORY = "getrecharges.aspx?UserName=retailer&Password=retail123";

    @Before
    public void signInRetailer() {
        signIn("retailer", "retail123", "Retailer");
    }

    /**
     * Types the consumer number and presses fetch; the result shows up either as a dialog or as
     * the pay button becoming visible.
     */
    private void fetch(Electricity screen, String consumer) {
        type(screen, R.id.etMobile, consumer);
        click(screen, R.id.bttnFetch);
    }

    @Test
    public void fetchedBillIsPaidWithTheMsedcFields() throws Exception {
        Electricity screen = open(Electricity.class, "Maharashtra State Electricity", "MSEDC");
        // With the number empty, fetch reports the missing number.
        click(screen, R.id.bttnFetch);
        assertEquals("Please enter number", awaitDialog());
        fetch(screen, "170010009999");
        assertTrue(awaitDialog().startsWith("No bill found at Maharashtra State Electricity for consumer number 170010009999"));
        fetch(screen, "170010000001");
        // The pay button becomes visible once a bill is loaded.
        waitFor(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        assertEquals("Ramesh Pawar", text(screen, R.id.tvBillname));
        assertEquals("\u20B9 1240.50", text(screen, R.id.tvBillamount));
        click(screen, R.id.bttnRecharge);
        // For this operator the billing unit is the first extra field checked.
        assertEquals("Please enter billing unit", awaitDialog());
        type(screen, R.id.etBillingUnit, "4601");
        type(screen, R.id.etProcessingCycle, "05");
        click(screen, R.id.bttnRecharge);
        assertTrue(submit().startsWith("Electricity recharge of Rs 1240.50 for 170010000001 (Maharashtra State Electricity) is successful"));
        // After a payment the fetch button is visible again for the next consumer.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bttnFetch).getVisibility());
        // The two extra fields are sent in order, as field1 and field2.
        assertTrue(get(HISTORY).contains("<Extra>field1=4601, field2=05</Extra>"));
        fetch(screen, "170010000001");
        // Fetching the same consumer again finds the bill already paid.
        assertTrue(awaitDialog().contains("is paid; no bill is due"));
        fetch(screen, "170010000002");
        waitFor(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        assertEquals("Sunita Jadhav", text(screen, R.id.tvBillname));
        // Bill numbers are the operator code followed by digits.
        assertTrue(text(screen, R.id.tvBillno).matches("Bill No: MSEDC\\d+"));
    }

    /** Opens the subdivision (or city) picker and picks the row at this position. */
    private void pick(Electricity screen, int position, String name) {
        click(screen, R.id.imgSubdivisioncode);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = (ListView) picker.findViewById(R.id.listView);
        // The picker lists five entries for both operators used here.
        assertEquals(5, list.getAdapter().getCount());
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(name, text(row, R.id.tvName));
        // The row container takes the click that selects an entry; the positive button then
        // applies it, and the picker must close.
        row.findViewById(R.id.llContainer).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
    }

    @Test
    public void subdivisionPickedFromTheListIsSentWithThePayment() throws Exception {
        Electricity screen = open(Electricity.class, "Jharkhand Bijli Vitran Nigam", "JHAR");
        fetch(screen, "JB1001");
        waitFor(() -> screen.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        click(screen, R.id.bttnRecharge);
        // Payment is refused until a subdivision code is chosen.
        assertEquals("Please select subdivision code", awaitDialog());
        pick(screen, 1, "Dhanbad");
        // Position 1 picks the second entry, whose code fills etSubdivisioncode.
        assertEquals("DHN02", text(screen, R.id.etSubdivisioncode));
        click(screen, R.id.bttnRecharge);
        assertTrue(submit().startsWith("Electricity recharge of Rs 1530.75 for JB1001 (Jharkhand Bijli Vitran Nigam) is successful"));
        assertTrue(get(HISTORY).contains("<Extra>field1=DHN02</Extra>"));
    }

    @Test
    public void cityPickerAndDirectPayBranches() throws Exception {
        Electricity tpl = open(Electricity.class, "Torrent Power", "TPL");
        fetch(tpl, "TP2001");
        waitFor(() -> tpl.findViewById(R.id.bttnRecharge).getVisibility() == View.VISIBLE);
        click(tpl, R.id.bttnRecharge);
        // For this operator the same picker chooses a city, and the same field receives the city's
        // code.
        assertEquals("Please select city", awaitDialog());
        pick(tpl, 1, "Surat");
        assertEquals("SUR", text(tpl, R.id.etSubdivisioncode));

        Electricity ces = open(Electricity.class, "CESC Limited", "CES");
        // This operator has no fetch button, so the typed amount is the only source of the amount.
        assertEquals(View.GONE, ces.findViewById(R.id.bttnFetch).getVisibility());
        type(ces, R.id.etMobile, "CE5001");
        click(ces, R.id.bttnRecharge);
        assertEquals("Please enter amount", awaitDialog());
        type(ces, R.id.etAmount, "450");
        click(ces, R.id.bttnRecharge);
        assertTrue(submit().startsWith("Electricity recharge of Rs 450.00 for CE5001 (CESC Limited) is successful"));
    }

    @Test
    public void anEmptyLookupStillTakesASearch() {
        // Signs in again over the @Before login with a password the backend does not accept, so
        // the picker's lookup returns no entries.
        signIn("retailer", "changed-elsewhere", "Retailer");
        Electricity screen = open(Electricity.class, "Jharkhand Bijli Vitran Nigam", "JHAR");
        click(screen, R.id.imgSubdivisioncode);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) picker.findViewById(R.id.search)).setText("Dh");
        assertEquals(0, ((ListView) picker.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
