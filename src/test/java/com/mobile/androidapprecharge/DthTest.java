/*
 * Tests the DTH recharge screen in two ways: the PIN step after confirming, and the info button
 * that starts Dthinfo with the backend's raw answer as an extra. The recharge test checks that the
 * PIN dialog stays open after a wrong PIN and closes after the right one. The info test compares
 * the extra with the same request sent directly.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DthTest extends RechargeScreens {

    @Test
    public void rechargeAsksThePinAndKeepsItsDialogOpenOnAWrongOne() {
        signIn("retailer", "retail123", "Retailer");
        // Turning pinsecurity on inserts the PIN dialog after submit.
        prefs().edit().putString("pinsecurity", "on").commit();
        DTH dth = open(DTH.class, "Tata Play", "TATASKY");
        click(dth, R.id.bttnRecharge);
        assertEquals("Please enter subscriber no", awaitDialog());
        type(dth, R.id.etMobile, "1098765432");
        type(dth, R.id.etAmount, "300");
        click(dth, R.id.bttnRecharge);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
        // After submit the latest dialog is the PIN dialog; it is kept so the same instance can be
        // checked after each attempt.
        AlertDialog pinDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Invalid PIN", enterPin(pinDialog, "9999"));
        assertTrue(pinDialog.isShowing());
        assertTrue(enterPin(pinDialog, "1234").startsWith("DTH recharge of Rs 300.00 for 1098765432 (Tata Play) is successful"));
        assertFalse(pinDialog.isShowing());
    }

    @Test
    public void infoOpensDthinfoWithTheBackendsAnswer() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        DTH dth = open(DTH.class, "Tata Play", "TATASKY");
        click(dth, R.id.bttnOffer);
        assertEquals("Please enter subscriber no", awaitDialog());
        type(dth, R.id.etMobile, "1098765432");
        click(dth, R.id.bttnOffer);
        // A one-slot array is used because a lambda may only capture effectively final locals; the
        // condition both polls for the started intent and stores it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(dth).getNextStartedActivity()) != null);
        // This is the same query the screen sends, with the space in the operator name encoded as
        // %20, so the extra must match it exactly.
        String answer = get("dthinfo.aspx?UserName=retailer&Password=retail123&Operator=Tata%20Play&number=1098765432");
        assertEquals(answer, started[0].getStringExtra("response"));
        Dthinfo info = Robolectric.buildActivity(Dthinfo.class, started[0]).setup().get();
        assertEquals("Tata Play", text(info, R.id.tvOperator));
        assertEquals("1098765432", text(info, R.id.tvNumber));
        assertTrue(text(info, R.id.tvResponse).startsWith("Tata Play\nSubscriber: 1098765432"));
    }
}
