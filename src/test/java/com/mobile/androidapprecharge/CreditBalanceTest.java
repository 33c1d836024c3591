/*
 * Drives the balance transfer screen through credit and debit on two wallets, with and without the
 * PIN step. confirm presses the action button, reads the confirm dialog's four fields, submits,
 * and stores whatever dialog appears next in pinDialog. pin types a PIN into that stored dialog
 * and returns the resulting message, so pin must always follow confirm. The second test reaches
 * the same screen from a retailer list row, whose credit button prefills the username.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreditBalanceTest extends BackendTest {

    /**
     * Works on any view tree, whether the activity's decor view or a dialog's root, so one helper
     * serves both.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Set by confirm and read by pin; it holds the dialog shown after the confirm dialog is
     * submitted.
     */
    AlertDialog pinDialog;

    /** Presses the button and confirms; returns the confirm dialog's "type wallet user amount". */
    String confirm(CreditBalance a) {
        a.findViewById(R.id.bttnAdd).performClick();
        // The dialog is found through one of its own views, and getRootView returns the whole
        // dialog tree, so the other fields and the submit button can be looked up from it.
        View d = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvType).getRootView();
        String shown = text(d, R.id.tvType) + " " + text(d, R.id.tvWallet) + " " + text(d, R.id.tvUser) + " " + text(d, R.id.tvAmount);
        d.findViewById(R.id.bttnSubmit).performClick();
        pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        return shown;
    }

    String pin(String pin) {
        AlertDialog d = pinDialog;
        ((TextView) d.findViewById(R.id.etRemarks2)).setText(pin);
        d.findViewById(R.id.bttnOK).performClick();
        String message = awaitDialog();
        // Ties the dialog's lifetime to the outcome: a message starting with "Rs " must come with
        // the dialog closed, and anything else, such as "Invalid PIN", with it still open, which
        // is why pin can be called again on the same dialog.
        assertEquals(message.startsWith("Rs "), !d.isShowing()); // only success closes it
        return message;
    }

    @Test
    public void creditThenDebitOnMainAndDmrWalletsWithPin() {
        signIn("distributor", "dist123", "Distributor");
        // With pinsecurity on, submitting the confirm dialog leads to the PIN dialog that pin
        // fills.
        prefs().edit().putString("pinsecurity", "on").commit();
        CreditBalance a = Robolectric.buildActivity(CreditBalance.class).setup().get();
        // Username is checked before amount: the first press with both fields empty reports the
        // username.
        click(a, R.id.bttnAdd);
        assertEquals("Please enter username", awaitDialog());
        type(a, R.id.etUsername, "retailer");
        click(a, R.id.bttnAdd);
        assertEquals("Please enter amount", awaitDialog());
        type(a, R.id.etAmount, "500");
        assertEquals("Credit Main retailer 500", confirm(a));
        assertEquals("Invalid PIN", pin("0000"));
        assertEquals("Rs 500.00 credited to retailer's main wallet", pin("4444"));
        assertTrue(text(a.getWindow().getDecorView(), R.id.tvMain).endsWith("19500.00"));

        // Switching to Debit on the DMR wallet changes the button caption and the wallet named in
        // the confirm text.
        click(a, R.id.rbDebit);
        click(a, R.id.rbDMR);
        assertEquals("DEBIT BALANCE", text(a.getWindow().getDecorView(), R.id.bttnAdd));
        type(a, R.id.etAmount, "200");
        assertEquals("Debit DMR retailer 200", confirm(a));
        assertEquals("Rs 200.00 debited from retailer's DMR wallet", pin("4444"));
        assertTrue(text(a.getWindow().getDecorView(), R.id.tvDMR).endsWith("10200.00"));

        // 99999 is more than the retailer's DMR balance, which the refusal reports as 1800.00.
        type(a, R.id.etAmount, "99999");
        confirm(a);
        assertEquals("Insufficient DMR balance of retailer: Rs 1800.00", pin("4444"));
    }

    @Test
    public void retailerListShowsRetailersAndItsRowOpensCreditPrefilled() {
        signIn("distributor", "dist123", "Distributor");
        RetailerList list = Robolectric.buildActivity(RetailerList.class).setup().get();
        waitFor(() -> HistoryTest.grid(list).getAdapter().getCount() == 1);
        assertEquals("Retailer List", list.getTitle());
        assertEquals("Ravi Kumar", HistoryTest.row(list, 0, R.id.tvName));
        View row = HistoryTest.grid(list).getAdapter().getView(0, null, HistoryTest.grid(list));
        row.findViewById(R.id.bttnCredit).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // The started intent is handed to the new activity so it sees the same extras the row's
        // button set.
        CreditBalance a = Robolectric.buildActivity(CreditBalance.class, started).setup().get();
        assertEquals("retailer", text(a.getWindow().getDecorView(), R.id.etUsername));
        type(a, R.id.etAmount, "100");
        assertEquals("Credit Main retailer 100", confirm(a));
        // pinsecurity is not turned on in this test, so the outcome message follows submit with no
        // PIN step.
        assertEquals("Rs 100.00 credited to retailer's main wallet", awaitDialog());
    }
}
