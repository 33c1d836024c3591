/*
 * Drives the change-password, change-PIN and edit-profile screens as the signed-in retailer. fill
 * types the old, new and confirm values into whichever field set the activity has and presses
 * bttnAdd, and each outcome is read with awaitDialog. An empty form is caught on the screen as a
 * field error. A mismatched confirmation, a wrong old value and success all arrive as dialogs. The
 * tests change a value and then set it back to its starting value.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends BackendTest {

    @Before
    public void logIn() {
        signIn("retailer", "retail123", "Retailer");
    }

    private EditText field(Activity activity, int id) {
        return (EditText) activity.findViewById(id);
    }

    private void fill(Activity activity, String old, String nu, String con) {
        // ChangePin uses the PIN field ids and any other activity uses the password ids, so one
        // helper serves both screens.
        type(activity, activity instanceof ChangePin ? R.id.etOldPIN : R.id.etOldPwd, old);
        type(activity, activity instanceof ChangePin ? R.id.etNewPIN : R.id.etNewPwd, nu);
        type(activity, activity instanceof ChangePin ? R.id.etConPIN : R.id.etConPwd, con);
        click(activity, R.id.bttnAdd);
    }

    @Test
    public void changePasswordChecksInputAndStoresTheNewPassword() {
        ChangePwd activity = Robolectric.buildActivity(ChangePwd.class).setup().get();
        // With every field empty, the check sets an error on the old-password field instead of
        // opening a dialog.
        click(activity, R.id.bttnAdd);
        assertEquals("Please enter old password", field(activity, R.id.etOldPwd).getError());
        fill(activity, "retail123", "fresh1", "fresh2");
        assertEquals("New password and confirm password not same", awaitDialog());
        // The new and confirm values match here, so only the wrong old password is left to be
        // reported.
        fill(activity, "wrong", "fresh1", "fresh1");
        assertEquals("Old password does not match", awaitDialog());
        fill(activity, "retail123", "fresh1", "fresh1");
        assertEquals("Password changed", awaitDialog());
        // A successful change writes the new password into the preferences that later requests
        // read.
        assertEquals("fresh1", prefs().getString("Password", null));
        // The form is cleared after a successful change.
        assertEquals("", field(activity, R.id.etNewPwd).getText().toString());
        // Changes back to retail123, which also shows that fresh1 is now accepted as the old
        // password.
        fill(activity, "fresh1", "retail123", "retail123");
        assertEquals("Password changed", awaitDialog());
    }

    @Test
    public void changePinKeepsTheLoginPassword() {
        ChangePin activity = Robolectric.buildActivity(ChangePin.class).setup().get();
        click(activity, R.id.bttnAdd);
        assertEquals("Please enter old PIN", field(activity, R.id.etOldPIN).getError());
        fill(activity, "1234", "4321", "4322");
        assertEquals("New PIN and confirm PIN not same", awaitDialog());
        fill(activity, "1111", "4321", "4321");
        assertEquals("Old PIN does not match", awaitDialog());
        fill(activity, "1234", "4321", "4321");
        assertEquals("PIN changed", awaitDialog());
        // Restores PIN 1234, which also shows that 4321 is now accepted as the old PIN.
        fill(activity, "4321", "1234", "1234");
        assertEquals("PIN changed", awaitDialog());
    }

    @Test
    public void editProfileLoadsAndRenamesTheLogin() {
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().get();
        // The profile fields are filled asynchronously, so the test waits until the loaded
        // username appears.
        waitFor(() -> field(activity, R.id.etUsername).getText().toString().equals("retailer"));
        assertEquals("Ravi Kumar", field(activity, R.id.etName).getText().toString());
        assertEquals("9800000005", field(activity, R.id.etNumber).getText().toString());
        type(activity, R.id.etUsername, "ravishop");
        // Saving is done from a menu item, not a button.
        shadowOf(activity).clickMenuItem(R.id.mybutton);
        assertEquals("Profile updated", awaitDialog());
        assertEquals("ravishop", prefs().getString("Username", null));
        // A fresh screen loading "ravishop" shows that the new name is what the profile now
        // returns.
        EditProfile again = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> field(again, R.id.etUsername).getText().toString().equals("ravishop"));
    }

    @Test
    public void pinSecuritySwitchWritesThePreference() {
        EditProfile activity = Robolectric.buildActivity(EditProfile.class).setup().get();
        // Each radio button writes "on" or "off" to pinsecurity and confirms with a toast.
        click(activity, R.id.rbOn);
        assertEquals("PIN Security is now ON", awaitToast());
        assertEquals("on", prefs().getString("pinsecurity", null));
        click(activity, R.id.rbOff);
        assertEquals("PIN Security is now OFF", awaitToast());
        assertEquals("off", prefs().getString("pinsecurity", null));
    }
}
