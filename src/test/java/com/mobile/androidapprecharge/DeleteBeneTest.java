/*
 * Deletes a beneficiary through its OTP screen. The Dmr list's Delete action shows the OTP in a
 * toast and starts DeleteBene with the beneficiary's id. DeleteBene must reject a wrong OTP and
 * stay open, then delete on the right one, drop the account from the saved "data" preference and
 * leave the list empty.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeleteBeneTest extends BackendTest {

    @Test
    public void beneficiaryIsDeletedWithItsOtp() {
        signIn("retailer", "retail123", "Retailer");
        ActivityController<Dmr> c = DmrTest.senderWithBene(this);
        DmrTest.rowAction(c.get(), 0, 1);
        // Removes everything up to and including "OTP: ", leaving the code that ends the toast.
        String otp = awaitToast().replaceAll(".*OTP: ", "");
        Intent i = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(DeleteBene.class.getName(), i.getComponent().getClassName());
        assertFalse(i.getStringExtra("id").isEmpty());
        DeleteBene b = Robolectric.buildActivity(DeleteBene.class, i).setup().get();
        assertEquals("Kiran Shah", ((TextView) b.findViewById(R.id.tvAccountName)).getText().toString());
        assertEquals("50100099887766", ((TextView) b.findViewById(R.id.tvAccountNo)).getText().toString());
        click(b, R.id.bttnTransfer);
        assertEquals("Please enter OTP", awaitDialog());
        // Appending a digit gives a code that cannot match.
        type(b, R.id.etOTP, otp + "9");
        click(b, R.id.bttnTransfer);
        assertEquals("Invalid OTP", awaitDialog());
        assertFalse(b.isFinishing());
        type(b, R.id.etOTP, otp);
        click(b, R.id.bttnTransfer);
        assertEquals("Beneficiary Kiran Shah deleted", awaitToast());
        assertTrue(b.isFinishing());
        assertFalse(prefs().getString("data", "").contains("50100099887766"));
        // Pausing and resuming the Dmr screen is what shows its list again after the delete.
        c.pause().resume();
        assertEquals("", DmrTest.rows(DmrTest.tab(c.get(), 0)));
    }
}
