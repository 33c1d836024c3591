/*
 * Covers wallet top-up requests: a retailer sends one from Paymentreq and sees it pending in its
 * own list, and a distributor approves or rejects requests, which must change the retailer's
 * balances. The grid and row helpers come from HistoryTest.
 */
package com.mobile.androidapprecharge;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.mobile.androidapprecharge.HistoryTest.get;
import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.row;
import static com.mobile.androidapprecharge.HistoryTest.select;
import static com.mobile.androidapprecharge.HistoryTest.tapFirstRow;
import static org.junit.Assert.assertEquals;

public class PaymentRequestTest extends BackendTest {

    @Test
    public void requestShowsPendingInOwnList() {
        signIn("retailer", "retail123", "Retailer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Paymentreq.class).putExtra("rechargetype", "DTH");
        Paymentreq a = Robolectric.buildActivity(Paymentreq.class, intent).setup().get();
        // The retailer has no requests yet, so the list load shows No record(s) found before the
        // form is used.
        assertEquals("No record(s) found", awaitToast());
        // The bank spinner is filled from the server; six entries must be present before an index
        // is selected.
        waitFor(() -> ((Spinner) a.findViewById(R.id.spBanks)).getCount() == 6);
        type(a, R.id.etAmount, "1500");
        select(a, R.id.spBanks, 2); // HDFC Bank
        select(a, R.id.spMode, 1); // NEFT
        type(a, R.id.etRemarks, "deposit");
        click(a, R.id.bttnSubmit);
        assertEquals("Request of Rs 1500.00 (Main) sent to distributor", awaitDialog());
        // The list is refreshed after the dialog, so the grid may not exist yet; once it does, it
        // must hold just the new request.
        waitFor(() -> grid(a) != null && grid(a).getAdapter().getCount() == 1);
        assertEquals("Status: Pending", row(a, 0, R.id.tvStatus));
        assertEquals("Amount: \u20B9 1500.00", row(a, 0, R.id.tvAmount));
        assertEquals("Bank: HDFC Bank", row(a, 0, R.id.tvBank));
        assertEquals("Mode: NEFT", row(a, 0, R.id.tvMode));
        tapFirstRow(a);
    }

    /**
     * Opens the row at position, presses the given dialog button and compares the reply with every
     * run of digits turned into N, so the varying request id does not matter.
     */
    void answer(UserPaymentRequest a, int position, int button, String message) {
        GridView g = grid(a);
        g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        assertEquals(message, awaitDialog().replaceAll("\\d+", "N"));
    }

    @Test
    public void parentApprovesIntoRequestersWalletOrRejects() throws Exception {
        // With (?s), the lazy match reaches the first <Id> and the whole reply is replaced by its
        // digits, which gives the first bank's id.
        String bank = get(backend.url() + "banklist.aspx?UserName=retailer&Password=retail123").replaceAll("(?s).*?<Id>(\\d+).*", "$1");
        // Two requests are made straight against the backend as the retailer: 1000 to Main and 500
        // to DMR.
        String req = backend.url() + "paymentreq.aspx?UserName=retailer&Password=retail123&Bankid=" + bank + "&PaymentMode=Cash&Remarks=r";
        get(req + "&Amount=1000&Balancetype=Main");
        get(req + "&Amount=500&Balancetype=DMR");
        signIn("distributor", "dist123", "Distributor");
        UserPaymentRequest a = Robolectric.buildActivity(UserPaymentRequest.class).setup().get();
        waitFor(() -> grid(a).getAdapter() != null && grid(a).getAdapter().getCount() == 2);

        answer(a, 1, DialogInterface.BUTTON_POSITIVE, "Request N of retailer approved");
        waitFor(() -> row(a, 1, R.id.tvStatus).equals("Status: Approved"));
        answer(a, 0, DialogInterface.BUTTON_NEGATIVE, "Request N of retailer rejected");
        waitFor(() -> row(a, 0, R.id.tvStatus).equals("Status: Rejected"));

        RetailerList list = Robolectric.buildActivity(RetailerList.class).setup().get();
        waitFor(() -> grid(list).getAdapter().getCount() == 1);
        // The retailer's main balance was 5000.00 at login in LoginTest, so 6000.00 means row 1,
        // which was approved, was the 1000 Main request, and the rejected 500 DMR request left the
        // DMR balance unchanged.
        assertEquals("Balance: \u20B9 6000.00", row(list, 0, R.id.tvBalance));
        assertEquals("DMR balance: \u20B9 2000.00", row(list, 0, R.id.tvDMR));
    }
}
