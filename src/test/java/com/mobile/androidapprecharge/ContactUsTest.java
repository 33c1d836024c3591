/*
 * Checks the contact screen, which fetches its phone, email, address and hours using the stored
 * login. A correct login fills those fields; a wrong password brings up the rejection message in a
 * dialog.
 */
package com.mobile.androidapprecharge;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContactUsTest extends BackendTest {

    private String text(ContactUs activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void contactUsShowsTheAppSettings() {
        signIn("retailer", "retail123", "Retailer");
        ContactUs activity = Robolectric.buildActivity(ContactUs.class).setup().get();
        // The fields start empty and are filled when the reply arrives.
        waitFor(() -> !text(activity, R.id.tvCC).isEmpty());
        assertEquals("9800000001", text(activity, R.id.tvCC));
        assertEquals("superadmin@example.com, admin@example.com", text(activity, R.id.tvEmail));
        assertEquals("12 MG Road, Pune 411001, Maharashtra", text(activity, R.id.tvAddress));
        assertEquals("09:00 AM to 09:00 PM, Monday to Saturday", text(activity, R.id.tvHrs));
        // The welcome text ends with the same email list shown in tvEmail.
        assertTrue(text(activity, R.id.tvWelcome).endsWith("simple email us on superadmin@example.com, admin@example.com"));
    }

    @Test
    public void aRejectedLoginShowsTheMessage() {
        signIn("retailer", "wrong", "Retailer");
        // Only the dialog the screen opens is checked, so the activity itself is not kept.
        Robolectric.buildActivity(ContactUs.class).setup();
        assertEquals("Invalid username or password", awaitDialog());
    }
}
