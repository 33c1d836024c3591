/*
 * Pays postpaid, datacard, landline and gas bills as the retailer using the RechargeScreens
 * helpers. open starts a screen for an operator name and code. pay enters a number and amount and
 * returns the reply text. The datacard, landline and gas screens are first checked for their
 * empty-field or length dialogs.
 */
package com.mobile.androidapprecharge;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class BillPaymentTest extends RechargeScreens {

    @Before
    public void signInRetailer() {
        signIn("retailer", "retail123", "Retailer");
    }

    @Test
    public void postpaidDebitsTheMainWalletAndShowsInRechargeHistory() {
        Postpaid postpaid = open(Postpaid.class, "Airtel Postpaid", "ATP");
        assertTrue(pay(postpaid, "9876500002", "200").startsWith("Postpaid recharge of Rs 200.00 for 9876500002 (Airtel Postpaid) is successful"));
        // lastRecharge gives the newest history entry: type, number, closing main-wallet balance
        // and status.
        assertEquals("Postpaid|9876500002|Closing balance: \u20B9 4802.00|Success", lastRecharge());
    }

    @Test
    public void datacardChecksItsNumberAndAmountThenRecharges() {
        Datacard datacard = open(Datacard.class, "JioFi", "JIOFI");
        click(datacard, R.id.bttnRecharge);
        assertEquals("Please enter datacard no", awaitDialog());
        type(datacard, R.id.etMobile, "98765");
        click(datacard, R.id.bttnRecharge);
        // "98765" has five digits and is refused; a datacard number needs ten.
        assertEquals("Datacard no must be 10 digit", awaitDialog());
        type(datacard, R.id.etMobile, "9876500003");
        click(datacard, R.id.bttnRecharge);
        assertEquals("Please enter amount", awaitDialog());
        assertTrue(pay(datacard, "9876500003", "150").startsWith("Data Card recharge of Rs 150.00 for 9876500003 (JioFi) is successful"));
        // The number field is cleared after a successful payment.
        assertEquals("", text(datacard, R.id.etMobile));
    }

    @Test
    public void landlineBillIsPaid() {
        LandLine landline = open(LandLine.class, "BSNL Landline", "BSNLL");
        click(landline, R.id.bttnRecharge);
        assertEquals("Please enter subscriber no", awaitDialog());
        // An eleven-digit subscriber number is accepted, so the ten-digit rule of the datacard
        // screen does not apply here.
        assertTrue(pay(landline, "01123456789", "500").startsWith("Landline recharge of Rs 500.00 for 01123456789 (BSNL Landline) is successful"));
    }

    @Test
    public void gasBillIsPaid() {
        Gas gas = open(Gas.class, "Mahanagar Gas", "MGL");
        click(gas, R.id.bttnRecharge);
        assertEquals("Please enter account number", awaitDialog());
        assertTrue(pay(gas, "210000123456", "750").startsWith("Gas recharge of Rs 750.00 for 210000123456 (Mahanagar Gas) is successful"));
    }
}
