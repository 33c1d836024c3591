/*
 * Drives SendMoney, the entry to money transfer, against the backend. A known sender is looked up
 * and stored in preferences; a new one is added through addremitter, verified by OTP and taken on
 * to Dmr. The static helpers take the running test as a parameter so other test classes, such as
 * TransferMoneyTest, can reach the same screens, and each one asserts the messages shown along the
 * way.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendMoneyTest extends BackendTest {

    /** Presses Search in SendMoney and returns the screen it starts. */
    static Intent search(BackendTest t, SendMoney a) {
        t.click(a, R.id.bttnSearch);
        // peekNextStartedActivity leaves the intent queued, so the wait does not consume it;
        // getNextStartedActivity then takes it off the queue.
        t.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens Dmr as SendMoney starts it; its Transactions tab has nothing yet. */
    static ActivityController<Dmr> dmr(BackendTest t, Intent intent) {
        assertEquals(Dmr.class.getName(), intent.getComponent().getClassName());
        ActivityController<Dmr> c = Robolectric.buildActivity(Dmr.class, intent).setup();
        // This holds only while the user has made no transfers yet, so the Transactions tab is
        // empty when Dmr opens.
        assertEquals("No record(s) found", t.awaitToast());
        return c;
    }

    /** Finds a sender in SendMoney and opens the Dmr screen it starts. */
    static Dmr openDmr(BackendTest t, String mobile) {
        SendMoney a = Robolectric.buildActivity(SendMoney.class).setup().get();
        t.type(a, R.id.etMobile, mobile);
        return dmr(t, search(t, a)).get();
    }

    /** Adds a new sender through addremitter, verifies it with its OTP and opens the Dmr screen SendMoney starts. */
    static ActivityController<Dmr> newSender(BackendTest t) {
        SendMoney a = Robolectric.buildActivity(SendMoney.class).setup().get();
        // 9822222222 is not one of the seeded senders, so Search leads to addremitter instead of
        // Dmr.
        t.type(a, R.id.etMobile, "9822222222");
        Intent add = search(t, a);
        assertEquals(addremitter.class.getName(), add.getComponent().getClassName());
        assertEquals("9822222222", add.getStringExtra("mobile"));
        addremitter r = Robolectric.buildActivity(addremitter.class, add).setup().get();
        t.click(r, R.id.bttnAdd);
        assertEquals("Please enter name", t.awaitDialog());
        t.type(r, R.id.etName, "Asha Devi");
        t.click(r, R.id.bttnAdd);
        // The backend ends its answer with the OTP it would send by SMS, after "OTP: ". Stripping
        // everything up to that leaves only the six digits.
        String otp = t.awaitToast().replaceAll(".*OTP: ", "");
        assertTrue(r.isFinishing());

        t.click(a, R.id.bttnSearch);
        assertEquals("Please enter otp", t.awaitToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.etOTP).getVisibility());
        assertFalse(a.findViewById(R.id.etMobile).isEnabled());
        t.click(a, R.id.bttnSearch);
        assertEquals("Please enter otp", t.awaitDialog());
        // Appending a digit gives a seven-digit code, which can never equal the six-digit OTP, so
        // the backend must answer Invalid OTP.
        t.type(a, R.id.etOTP, otp + "9");
        t.click(a, R.id.bttnSearch);
        assertEquals("Invalid OTP", t.awaitDialog());
        t.type(a, R.id.etOTP, otp);
        Intent dmr = search(t, a);
        assertEquals("Your mobile no verified successfully", t.awaitToast());
        return dmr(t, dmr);
    }

    @Test
    public void knownSenderIsStoredAndOpensDmr() {
        signIn("retailer", "retail123", "Retailer");
        SendMoney a = Robolectric.buildActivity(SendMoney.class).setup().get();
        click(a, R.id.bttnSearch);
        assertEquals("Please enter mobile no", awaitDialog());
        // Nine digits, one short of a mobile number, so it is refused as invalid.
        type(a, R.id.etMobile, "981111111");
        click(a, R.id.bttnSearch);
        assertEquals("Enter valid mobile no", awaitDialog());
        type(a, R.id.etMobile, "9811111111");
        assertEquals(Dmr.class.getName(), search(this, a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        // The stored values come from the seeded sender 9811111111: Mohan Lal, with a limit of
        // 25000 and nothing used yet, and one beneficiary with account 20012345678.
        assertEquals("9811111111", prefs().getString("sendermobile", null));
        assertEquals("Mohan Lal", prefs().getString("sendername", null));
        assertFalse(prefs().getString("senderid", "").isEmpty());
        assertEquals("25000.00", prefs().getString("totallimit", null));
        assertEquals("0.00", prefs().getString("consumedlimit", null));
        assertEquals("25000.00", prefs().getString("remaininglimit", null));
        assertTrue(prefs().getString("data", "").contains("20012345678"));
    }

    @Test
    public void newSenderIsAddedAndVerifiedByOtp() {
        signIn("retailer", "retail123", "Retailer");
        Dmr d = newSender(this).get();
        assertEquals("Asha Devi (+91 9822222222)", ((android.widget.TextView) d.findViewById(R.id.tvDetails)).getText().toString());
    }
}
