/*
 * Tests the password and PIN reminder screens, which look a user up by username or mobile and
 * report the secret in a toast. An empty field is flagged with an EditText error rather than a
 * dialog. The field is cleared after success, and an unknown mobile gives a dialog.
 */
package com.mobile.androidapprecharge;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotTest extends BackendTest {

    @Test
    public void forgotPasswordSendsThePasswordOfTheGivenMobile() {
        Forgot activity = Robolectric.buildActivity(Forgot.class).setup().get();
        click(activity, R.id.bttnLogin);
        assertEquals("Please enter username", ((EditText) activity.findViewById(R.id.etMobile)).getError());
        type(activity, R.id.etMobile, "retailer");
        click(activity, R.id.bttnLogin);
        assertTrue(awaitToast().contains("retail123"));
        // The field is emptied once the reminder has been sent.
        assertEquals("", ((EditText) activity.findViewById(R.id.etMobile)).getText().toString());
    }

    @Test
    public void forgotPinSendsThePinOfTheGivenMobileOrSaysNoSuchUser() {
        ForgotPin activity = Robolectric.buildActivity(ForgotPin.class).setup().get();
        click(activity, R.id.bttnLogin);
        assertEquals("Please enter username", ((EditText) activity.findViewById(R.id.etMobile)).getError());
        type(activity, R.id.etMobile, "9800000005");
        click(activity, R.id.bttnLogin);
        assertTrue(awaitToast().contains(" is 1234 "));
        assertEquals("", ((EditText) activity.findViewById(R.id.etMobile)).getText().toString());
        type(activity, R.id.etMobile, "9999999999");
        click(activity, R.id.bttnLogin);
        // An unknown number ends in a dialog rather than a toast, and the message repeats the
        // number typed.
        assertEquals("No user with mobile or username 9999999999", awaitDialog());
    }
}
