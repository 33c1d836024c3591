/*
 * Exercises a user's bank-account list: showing a row, editing it in a dialog, deleting it after a
 * confirmation, and adding an account from a separate screen. Row views are built straight from
 * the grid's adapter to reach their edit and delete buttons. Message dialogs are read with
 * awaitDialog and closed with ok, after which the list reloads.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.row;
import static com.mobile.androidapprecharge.HistoryTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BankDetailsTest extends BackendTest {

    /**
     * Opens the list and waits until the one account stored for the signed-in user has loaded.
     */
    BankDetalisList open() {
        BankDetalisList a = Robolectric.buildActivity(BankDetalisList.class).setup().get();
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        return a;
    }

    View rowView(BankDetalisList a) {
        // getView with no recycled view builds a fresh view for row 0, so its buttons can be
        // clicked.
        return grid(a).getAdapter().getView(0, null, grid(a));
    }

    void ok() {
        // Presses OK on the newest dialog, which after awaitDialog is the message dialog.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buttonOk).performClick();
    }

    @Test
    public void editKeepsTheAccountTypeWhenThePlaceholderIsChosen() {
        signIn("distributor", "dist123", "Distributor");
        BankDetalisList a = open();
        assertEquals("HDFC Bank Current Deepak Singh 50100012345678 HDFC0000123 Patna", row(a, 0, R.id.tvBank) + " "
                + row(a, 0, R.id.tvAccountType) + " " + row(a, 0, R.id.tvAccountName) + " " + row(a, 0, R.id.tvAccountNo)
                + " " + row(a, 0, R.id.tvIFSC) + " " + row(a, 0, R.id.tvBranch));
        rowView(a).findViewById(R.id.bttnEdit).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        Spinner banks = (Spinner) edit.findViewById(R.id.spBanks);
        Spinner type = (Spinner) edit.findViewById(R.id.spAccountType);
        // The edit dialog loads six bank entries and then preselects the row's bank, so the test
        // waits for both.
        waitFor(() -> banks.getCount() == 6 && banks.getSelectedItem().equals("HDFC Bank"));
        assertEquals("Current", type.getSelectedItem());
        type.setSelection(0, false); // " - Select AccountType - "
        // Idling runs the spinner's selection callback before Update is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) edit.findViewById(R.id.etBranch)).setText("Patna City");
        edit.findViewById(R.id.bttnUpdate).performClick();
        assertEquals("Bank account 50100012345678 saved", awaitDialog());
        // The edit dialog is closed once the save succeeds.
        assertFalse(edit.isShowing());
        ok();
        waitFor(() -> grid(a).getAdapter().getCount() == 1);
        assertEquals("Patna City", row(a, 0, R.id.tvBranch));
        // Choosing the placeholder did not overwrite the stored type, so the row still reads
        // Current.
        assertEquals("Current", row(a, 0, R.id.tvAccountType));
    }

    @Test
    public void deleteAsksThenRemovesTheRow() {
        signIn("distributor", "dist123", "Distributor");
        BankDetalisList a = open();
        rowView(a).findViewById(R.id.bttnDelete).performClick();
        // Delete asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Bank account 50100012345678 deleted", awaitDialog());
        ok();
        // After the message is closed the list reloads, finds no rows and reports this in a toast.
        assertEquals("No record(s) found", awaitToast());
        assertEquals(0, grid(a).getAdapter().getCount());
    }

    @Test
    public void addedBankDetailsShowInTheList() {
        signIn("retailer", "retail123", "Retailer");
        AddBankDetails add = Robolectric.buildActivity(AddBankDetails.class).setup().get();
        waitFor(() -> ((Spinner) add.findViewById(R.id.spBanks)).getCount() == 6);
        select(add, R.id.spBanks, 4); // Axis Bank
        select(add, R.id.spAccountType, 2); // Saving
        type(add, R.id.etAccountname, "Ravi Kumar");
        type(add, R.id.etAccountNo, "917010012345");
        type(add, R.id.etIFSC, "UTIB0000100");
        type(add, R.id.etBranch, "Pune");
        click(add, R.id.bttnAdd);
        assertEquals("Bank account 917010012345 saved", awaitDialog());

        BankDetalisList a = Robolectric.buildActivity(BankDetalisList.class).setup().get();
        // The retailer now has two accounts, and the new one is the second row, at index 1.
        waitFor(() -> grid(a).getAdapter().getCount() == 2);
        assertEquals("Axis Bank", row(a, 1, R.id.tvBank));
        assertEquals("Saving", row(a, 1, R.id.tvAccountType));
    }
}
