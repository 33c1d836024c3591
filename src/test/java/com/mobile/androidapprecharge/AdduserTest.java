/*
 * Walks the add-user form for a distributor and for a super admin. The tests press Add with the
 * form only partly filled to collect each validation dialog in turn, then complete the form and
 * read the creation message. The user types offered, and the parent named in that message, depend
 * on who is signed in.
 */
package com.mobile.androidapprecharge;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.mobile.androidapprecharge.HistoryTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdduserTest extends BackendTest {

    /**
     * Picking a user type makes the screen fetch packages; waiting for three entries, with the
     * placeholder first, makes sure they arrived before package 1 is chosen.
     */
    void chooseTypeAndPackage(Adduser a, int type) {
        select(a, R.id.spUsertype, type);
        Spinner pkg = (Spinner) a.findViewById(R.id.spPackage);
        waitFor(() -> pkg.getCount() == 3);
        assertEquals(" - Select Package - ", pkg.getItemAtPosition(0));
        select(a, R.id.spPackage, 1);
    }

    @Test
    public void distributorAddsRetailerAfterEachCheck() {
        signIn("distributor", "dist123", "Distributor");
        Adduser a = Robolectric.buildActivity(Adduser.class).setup().get();
        click(a, R.id.bttnAdd);
        assertEquals("Please select usertype", awaitDialog());
        select(a, R.id.spUsertype, 1);
        // The section with id lin becomes visible only after a user type is chosen.
        waitFor(() -> a.findViewById(R.id.lin).getVisibility() == View.VISIBLE);
        click(a, R.id.bttnAdd);
        assertEquals("Please select package", awaitDialog());
        chooseTypeAndPackage(a, 1);
        int[] ids = {R.id.etUsername, R.id.etName, R.id.etNumber, R.id.etAddress, R.id.etEmail};
        String[] fields = {"username", "name", "mobile number", "address", "email"};
        String[] values = {"newret", "New Retailer", "9811122233", "Pune", "newret@example.com"};
        // Each pass presses Add before typing field i, so the dialog names the first field still
        // empty, in the order username, name, mobile number, address, email.
        for (int i = 0; i < ids.length; i++) {
            click(a, R.id.bttnAdd);
            assertEquals("Please enter " + fields[i], awaitDialog());
            type(a, ids[i], values[i]);
        }
        click(a, R.id.bttnAdd);
        assertTrue(awaitDialog().startsWith("Retailer newret created under distributor"));
        // Success resets the form: the username is cleared and the type goes back to its
        // placeholder.
        assertEquals("", ((TextView) a.findViewById(R.id.etUsername)).getText().toString());
        assertEquals(0, ((Spinner) a.findViewById(R.id.spUsertype)).getSelectedItemPosition());
    }

    @Test
    public void superAdminGetsTheAdministratorsTypesAndAddsAUser() {
        signIn("superadmin", "super123", "Super Admin");
        Adduser a = Robolectric.buildActivity(Adduser.class).setup().get();
        // For a super admin, the first real type offered is "Super Distributor".
        assertEquals("Super Distributor", ((Spinner) a.findViewById(R.id.spUsertype)).getItemAtPosition(1));
        chooseTypeAndPackage(a, 1);
        String[] values = {"retailer", "Sanjay Rao", "9811122244", "Nagpur", "sanjay@example.com"};
        int[] ids = {R.id.etUsername, R.id.etName, R.id.etNumber, R.id.etAddress, R.id.etEmail};
        for (int i = 0; i < ids.length; i++) {
            type(a, ids[i], values[i]);
        }
        click(a, R.id.bttnAdd);
        // Usernames must be unique across roles, so the existing retailer login is refused.
        assertEquals("Username retailer already exists", awaitDialog());
        type(a, R.id.etUsername, "sanjay");
        click(a, R.id.bttnAdd);
        assertTrue(awaitDialog().startsWith("Super Distributor sanjay created under superadmin"));
    }
}
