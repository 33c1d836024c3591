/*
 * Checks that several screens carry the signed-in user's stored password to the backend correctly,
 * and that neither the password nor any PIN reaches standard output. The first test changes the
 * password through the backend to one containing query-string characters and signs in with it. It
 * then opens a profile, a bank details list with its edit dialog, and an electricity subdivision
 * picker, and takes each loaded item count as proof that the lookup was accepted. The second test
 * redirects System.out around a run through six screens and searches the captured text afterwards.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;

import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored login reaches every page intact and is never printed. */
public class CredentialsTest extends RechargeScreens {

    @Test
    public void aPasswordWithUrlCharactersStillSignsInEveryLookup() throws Exception {
        // In a URL the ampersand starts a new query parameter, the space is not allowed, and the
        // hash begins a fragment, so any screen that puts this password into a URL unencoded sends
        // a different value.
        String password = "d&s t#1";
        // URLEncoder.encode applies form encoding (the space becomes +, and & and # become percent
        // escapes) so the backend receives the whole new password; the old one is still dist123 at
        // this point.
        assertTrue(get("ChangePwd.aspx?UserName=distributor&Password=dist123&OldPassword=dist123&NewPassword="
                + URLEncoder.encode(password, "UTF-8")).contains("Password changed"));
        signIn("distributor", password, "Distributor");

        EditProfile profile = Robolectric.buildActivity(EditProfile.class).setup().get();
        waitFor(() -> text(profile, R.id.etUsername).equals("distributor"));
        BankDetalisList banks = Robolectric.buildActivity(BankDetalisList.class).setup().get();
        waitFor(() -> grid(banks).getAdapter().getCount() == 1);
        // Builds the first row's view through the adapter and presses its edit button, which opens
        // the dialog whose bank spinner is read next.
        grid(banks).getAdapter().getView(0, null, grid(banks)).findViewById(R.id.bttnEdit).performClick();
        Spinner bankNames = (Spinner) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.spBanks);
        waitFor(() -> bankNames.getCount() == 6);
        Electricity electricity = open(Electricity.class, "Jharkhand Bijli Vitran Nigam", "JHAR");
        click(electricity, R.id.imgSubdivisioncode);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView) != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // ElectricityTest's empty-lookup test signs in with a password the backend does not hold
        // and gets no rows from this same picker, so five rows show the new password was accepted.
        assertEquals(5, ((ListView) picker.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void requestsArePrintedWithoutThePasswordOrPins() {
        // The real stream is kept so the finally block can put it back even when an assertion
        // inside fails; otherwise later tests would print into this buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // With autoflush on, each println lands in the buffer at once.
        System.setOut(new PrintStream(printed, true));
        try {
            signIn("distributor", "dist123", "Distributor");
            BankList bankList = Robolectric.buildActivity(BankList.class).setup().get();
            waitFor(() -> grid(bankList).getAdapter().getCount() == 5);
            BankDetalisList banks = Robolectric.buildActivity(BankDetalisList.class).setup().get();
            waitFor(() -> grid(banks).getAdapter().getCount() == 1);
            EditProfile profile = Robolectric.buildActivity(EditProfile.class).setup().get();
            waitFor(() -> text(profile, R.id.etUsername).equals("distributor"));
            Adduser add = Robolectric.buildActivity(Adduser.class).setup().get();
            // Choosing user type 1 is what makes the package spinner load, here to three entries.
            select(add, R.id.spUsertype, 1);
            waitFor(() -> ((Spinner) add.findViewById(R.id.spPackage)).getCount() == 3);
            ChangePin pin = Robolectric.buildActivity(ChangePin.class).setup().get();
            type(pin, R.id.etOldPIN, "4444");
            type(pin, R.id.etNewPIN, "7913");
            type(pin, R.id.etConPIN, "7913");
            click(pin, R.id.bttnAdd);
            assertEquals("PIN changed", awaitDialog());
        } finally {
            System.setOut(console);
        }
        // These checks run after System.out is restored, so a failure message prints normally;
        // 4444 is the old PIN and 7913 the new one typed above.
        assertFalse(printed.toString().contains("dist123"));
        assertFalse(printed.toString().contains("4444"));
        assertFalse(printed.toString().contains("7913"));
    }
}
