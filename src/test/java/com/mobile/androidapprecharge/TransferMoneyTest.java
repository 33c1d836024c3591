/*
 * Checks DMR transfers made from TransferMoney against the backend. It covers the empty-amount
 * check, the confirm dialog, and the debit of the DMR wallet, which the app keeps as Balance2 in
 * its preferences. It then checks that the transfer appears both in Dmr's Transactions tab and in
 * Dmrhistory. A second test checks that a transfer above the DMR balance is refused without any
 * debit.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TransferMoneyTest extends BackendTest {

    /**
     * Types the amount, presses Transfer and confirms with the positive button. The dialog is
     * returned so a test can read its message.
     */
    private AlertDialog send(TransferMoney t, String amount) {
        type(t, R.id.etAmount, amount);
        click(t, R.id.bttnTransfer);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return confirm;
    }

    @Test
    public void transferDebitsDmrWalletAndShowsInTransactionsAndHistory() {
        signIn("retailer", "retail123", "Retailer");
        Dmr d = DmrTest.senderWithBene(this).get();
        DmrTest.rowAction(d, 0, 0);
        Intent i = shadowOf(d).getNextStartedActivity();
        assertEquals(TransferMoney.class.getName(), i.getComponent().getClassName());
        assertEquals("Kiran Shah HDFC Bank HDFC0001111 50100099887766", i.getStringExtra("name") + " " + i.getStringExtra("bank")
                + " " + i.getStringExtra("ifsc") + " " + i.getStringExtra("account"));
        assertFalse(i.getStringExtra("id").isEmpty());
        TransferMoney t = Robolectric.buildActivity(TransferMoney.class, i).setup().get();
        click(t, R.id.bttnTransfer);
        assertEquals("Please enter amount", awaitDialog());
        AlertDialog confirm = send(t, "500");
        assertEquals("Account no: 50100099887766\nName: Kiran Shah", shadowOf(confirm).getMessage().toString());
        assertTrue(awaitToast().startsWith("Rs 500.00 sent to Kiran Shah (50100099887766) by IMPS"));
        assertTrue(t.isFinishing());
        // With the seeded DMR balance of 2000, the charge is the larger of Rs 10 and 1% of the
        // amount. So 500 costs 500 + 10 = 510 and leaves 1490; the 10 and 510 reappear as
        // Commission and Total in the history row.
        assertEquals("1490.00", prefs().getString("Balance2", null));

        View transactions = DmrTest.tab(Robolectric.buildActivity(Dmr.class).setup().get(), 1);
        waitFor(() -> !DmrTest.rows(transactions).isEmpty());
        String row = DmrTest.rows(transactions);
        assertTrue(row, row.contains("Kiran Shah\nAccount: 50100099887766") && row.contains("Type: IMPS\nAmount: \u20B9 500.00\nBalance: \u20B9 1490.00"));
        View history = Robolectric.buildActivity(Dmrhistory.class).setup().get().findViewById(android.R.id.content);
        waitFor(() -> !DmrTest.rows(history).isEmpty());
        row = DmrTest.rows(history);
        assertTrue(row, row.contains("Kiran Shah\nAccount: 50100099887766") && row.contains("Amount: \u20B9 500.00\nCommission: \u20B9 10.00\nTotal: \u20B9 510.00\nClosing balance: \u20B9 1490.00"));
    }

    @Test
    public void transferAboveDmrBalanceFailsWithoutDebit() {
        signIn("retailer", "retail123", "Retailer");
        Dmr d = SendMoneyTest.openDmr(this, "9811111111");
        DmrTest.rowAction(d, 0, 0);
        TransferMoney t = Robolectric.buildActivity(TransferMoney.class, shadowOf(d).getNextStartedActivity()).setup().get();
        send(t, "2000");
        // 2000 needs 2000 + 20 (1%), more than the 2000 held, so nothing is debited and the screen
        // stays open. The 100 that follows costs 110, leaving 1890, which holds only if this test
        // starts from the seeded 2000.
        assertEquals("Insufficient DMR balance: Rs 2000.00 available, Rs 2020.00 needed", awaitDialog());
        assertFalse(t.isFinishing());
        send(t, "100");
        awaitToast();
        assertEquals("1890.00", prefs().getString("Balance2", null));
    }
}
