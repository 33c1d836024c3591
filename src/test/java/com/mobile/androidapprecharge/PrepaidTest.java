/*
 * Tests prepaid mobile recharge for a retailer and for a plain user: a successful payment and its
 * history entry, choosing a plan from SelectOffer, and a payment refused for low balance that
 * leaves the wallet untouched.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrepaidTest extends RechargeScreens {

    @Test
    public void rechargeDebitsTheMainWalletAndShowsInRechargeHistory() {
        signIn("retailer", "retail123", "Retailer");
        Prepaid prepaid = open(Prepaid.class, "Airtel", "AT");
        click(prepaid, R.id.bttnRecharge);
        assertEquals("Please enter datacard no", awaitDialog());
        assertTrue(pay(prepaid, "9876500001", "100").startsWith("Mobile recharge of Rs 100.00 for 9876500001 (Airtel) is successful"));
        // The last history entry reads type, number, closing balance and status, separated by
        // bars; the closing balance is the one reported after the 100 payment.
        assertEquals("Mobile|9876500001|Closing balance: \u20B9 4902.50|Success", lastRecharge());
    }

    @Test
    public void aPlanPickedInSelectOfferFillsTheAmount() {
        signIn("retailer", "retail123", "Retailer");
        Prepaid prepaid = open(Prepaid.class, "Airtel", "AT");
        type(prepaid, R.id.etMobile, "9876500001");
        click(prepaid, R.id.bttnOffer);
        // Offers are opened for a result with request code 2018, passing the operator and the
        // number typed above.
        IntentForResult request = shadowOf(prepaid).getNextStartedActivityForResult();
        assertEquals(2018, request.requestCode);
        assertEquals("Airtel", request.intent.getStringExtra("operator1"));
        assertEquals("9876500001", request.intent.getStringExtra("no1"));

        SelectOffer offers = Robolectric.buildActivity(SelectOffer.class, request.intent).setup().get();
        RecyclerView list = (RecyclerView) offers.findViewById(R.id.card_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        tapRow(list, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(offers).getResultCode());
        // The offer screen's result is passed to Prepaid with receiveResult so that its result
        // handling runs; the plan in row 1 must fill 299.
        shadowOf(prepaid).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(offers).getResultIntent());
        assertEquals("299", text(prepaid, R.id.etAmount));
    }

    @Test
    public void aShortBalanceFailsAndDebitsNothing() throws Exception {
        signIn("user", "user123", "User");
        String message = pay(open(Prepaid.class, "Airtel", "AT"), "9876500001", "2000");
        assertEquals("Insufficient balance: Rs 1000.00 available, Rs 1950.00 needed", message);
        // A fresh login.aspx reply still shows 1000.00, so the failed attempt took nothing from
        // the wallet.
        assertTrue(get("login.aspx?UserName=user&Password=user123&SerialNo=x").contains("<balance>1000.00</balance>"));
    }
}
