/*
 * Checks that the distributor's account statement adds up the day's movements on both wallets. Two
 * transfers to the retailer are made through direct requests. The screen is then opened, and its
 * tiles are read once the header shows the user.
 */
package com.mobile.androidapprecharge;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AcstmtTest extends BackendTest {

    String tile(Acstmt a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void statementShowsTodaysMovementOnBothWallets() throws Exception {
        signIn("distributor", "dist123", "Distributor");
        // TransType C moves 1000 out of the main wallet: closing 19000.00 = opening 20000.00 −
        // 1000.00.
        HistoryTest.get(backend.url() + "CreditTransfer.aspx?UserName=distributor&Password=dist123&TransType=C&CreditUser=retailer&Amount=1000&pinsecurity=off");
        // TransType D through CreditTransfer2 appears as a 300.00 entry on the second wallet,
        // which closes at 10300.00.
        HistoryTest.get(backend.url() + "CreditTransfer2.aspx?UserName=distributor&Password=dist123&TransType=D&CreditUser=retailer&Amount=300&pinsecurity=off");
        Acstmt a = Robolectric.buildActivity(Acstmt.class).setup().get();
        // Waiting on the header makes sure the statement reply has been applied before any tile is
        // read.
        waitFor(() -> tile(a, R.id.tvUsername).equals("distributor (9800000004)"));
        assertTrue(tile(a, R.id.bttnOpBal).endsWith("20000.00"));
        assertTrue(tile(a, R.id.bttnBalTransfer).endsWith("1000.00"));
        assertTrue(tile(a, R.id.bttnCloBal).endsWith("19000.00"));
        assertTrue(tile(a, R.id.bttnAddBal2).endsWith("300.00"));
        // endsWith skips any label shown before the amount.
        assertTrue(tile(a, R.id.bttnCloBal2).endsWith("10300.00"));
    }
}
