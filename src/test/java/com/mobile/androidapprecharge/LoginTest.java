/*
 * Exercises sign-in from the Login screen against the test backend: field checks and a rejected
 * password, the OTP step a device goes through the first time it logs in, and registration, whose
 * issued password must then work. The logIn helper fills the form, ticks Remember, waits for Login
 * to finish and returns the intent it started, so each test reads where login led and which extras
 * it carried. Preferences are cleared between the two logins of the OTP test so that the second
 * one starts from an empty session on a device that is now verified.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends BackendTest {

    private Login login;

    /**
     * Keeps the activity in the field for later inspection; waiting for isFinishing ensures the
     * backend reply has been handled before the started intent is read.
     */
    private Intent logIn(String username, String password) {
        login = Robolectric.buildActivity(Login.class).setup().get();
        type(login, R.id.etUsername, username);
        type(login, R.id.etPassword, password);
        ((CheckBox) login.findViewById(R.id.chkRemember)).setChecked(true);
        click(login, R.id.bttnLogin);
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    private CharSequence error(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void loginChecksInputAndRejectsAWrongPassword() {
        Login activity = Robolectric.buildActivity(Login.class).setup().get();
        click(activity, R.id.bttnLogin);
        assertEquals("Please enter username", error(activity, R.id.etUsername));
        type(activity, R.id.etUsername, "retailer");
        click(activity, R.id.bttnLogin);
        assertEquals("Please enter password", error(activity, R.id.etPassword));
        type(activity, R.id.etPassword, "wrong");
        click(activity, R.id.bttnLogin);
        assertEquals("Invalid username or password", awaitDialog());
    }

    @Test
    public void newDeviceIsVerifiedByOtpThenLogsInStraightAway() {
        Intent toOtp = logIn("retailer", "retail123");
        assertEquals(OtpClass.class.getName(), toOtp.getComponent().getClassName());
        // The OTP is taken from the toast by dropping everything up to and including "OTP: ",
        // which must leave exactly six characters.
        String otp = ShadowToast.getTextOfLatestToast().replaceAll(".*OTP: ", "");
        assertEquals(6, otp.length());
        assertEquals("On", toOtp.getStringExtra("Remember"));
        assertEquals("retailer", toOtp.getStringExtra("Username"));
        assertEquals("retail123", toOtp.getStringExtra("Password"));

        OtpClass verify = Robolectric.buildActivity(OtpClass.class, toOtp).setup().get();
        // Opening the OTP screen must raise a newer toast that does not repeat the code.
        assertFalse(ShadowToast.getTextOfLatestToast().contains(otp));
        click(verify, R.id.bttnAdd);
        // An empty entry and a wrong code are both refused on the field itself, with the messages
        // exactly as shown, before the real code is typed.
        assertEquals("Please enter Bank name", error(verify, R.id.etOtp));
        type(verify, R.id.etOtp, "000");
        click(verify, R.id.bttnAdd);
        assertEquals("OTP is not valid", error(verify, R.id.etOtp));
        type(verify, R.id.etOtp, otp);
        click(verify, R.id.bttnAdd);
        waitFor(verify::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertEquals("On", prefs().getString("Remember", null));

        // With the session wiped, the same credentials now go straight to MainActivity because
        // this device was verified above, and the reply's profile values are saved to preferences.
        prefs().edit().clear().commit();
        Intent toMain = logIn("retailer", "retail123");
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals("1", toMain.getStringExtra("fail"));
        assertEquals("Retailer", prefs().getString("Usertype", null));
        assertEquals("retail123", prefs().getString("Password", null));
        assertEquals("5000.00", prefs().getString("Balance", null));
        assertEquals("Ravi Kumar", prefs().getString("Name", null));
    }

    @Test
    public void registerFromTheLoginLinkGivesAPasswordThatLogsIn() {
        Login activity = Robolectric.buildActivity(Login.class).setup().get();
        click(activity, R.id.tvRegister);
        Register register = Robolectric.buildActivity(Register.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        click(register, R.id.bttnRegister);
        assertEquals("Please enter username", awaitDialog());
        type(register, R.id.etUsername, "newshop");
        type(register, R.id.etName, "New Shop");
        type(register, R.id.etNumber, "9812345678");
        type(register, R.id.etAddress, "Pune");
        type(register, R.id.etEmail, "shop@example.com");
        click(register, R.id.bttnRegister);
        // The confirmation dialog carries the new password after "Password: "; the first run of
        // non-space characters is used to log in as the new user.
        Matcher m = Pattern.compile("Password: (\\S+)").matcher(awaitDialog());
        assertTrue(m.find());
        assertEquals("newshop", logIn("newshop", m.group(1)).getStringExtra("Username"));
    }
}
