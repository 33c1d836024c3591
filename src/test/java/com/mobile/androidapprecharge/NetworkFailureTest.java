/*
 * Makes the backend unreachable partway through each test, then triggers list loads and actions
 * and expects the fixed unreachable message with no progress left behind. offline() rewrites the
 * shared base URL to a closed loopback port, so anything that must still succeed, such as signing
 * in, filling spinners or creating a remitter, is done before calling it. List screens report by
 * toast and must hide their progressBar; actions report through the message dialog and must close
 * any ProgressDialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Every request that can't reach the backend hides its progress and says so. */
public class NetworkFailureTest extends RechargeScreens {
    /**
     * Must match the app's text exactly, since both the toast checks and the dialog checks compare
     * with equals.
     */
    private static final String UNREACHABLE = "Could not reach the server, please try again";

    /** Points the app at a loopback port where nothing listens. */
    private void offline() throws Exception {
        // Port 0 makes the system pick a free port; try-with-resources closes the socket before
        // the URL is used, so connections to it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            clsVariables.Url = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
    }

    /** The message dialog says the server is unreachable and no progress dialog is left showing. */
    private void unreachable() {
        unreachable(awaitDialog());
    }

    private void unreachable(String shown) {
        assertEquals(UNREACHABLE, shown);
        // Any ProgressDialog that has been shown must already be dismissed by the time the message
        // appears.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof ProgressDialog && d.isShowing());
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    @Test
    public void listsStopTheirProgressBarAndSayTheServerIsUnreachable() throws Exception {
        signIn("distributor", "dist123", "Distributor");
        offline();
        Class<?>[] screens = {BankDetalisList.class, BankList.class, Comm.class, ContactUs.class, DistributorList.class,
                Dmrhistory.class, DownlineReport.class, Rechargehistory.class, EditProfile.class};
        for (Class<?> screen : screens) {
            // The simple class name is the assertion message, so a failure names the screen that
            // showed something else.
            Activity a = start(screen.asSubclass(Activity.class));
            assertEquals(screen.getSimpleName(), UNREACHABLE, awaitToast());
            waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        }
        // The second DMR tab, index 1, has its own list load and its own progressBar.
        View transactions = DmrTest.tab(start(Dmr.class), 1);
        assertEquals(UNREACHABLE, awaitToast());
        waitFor(() -> transactions.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void actionsCloseTheirProgressAndSayTheServerIsUnreachable() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        prefs().edit().putString("sendermobile", "9811111111").commit();
        offline();
        for (Class<? extends Activity> screen : new Class[]{Forgot.class, ForgotPin.class, Login.class}) {
            Activity a = start(screen);
            // Forgot and ForgotPin take a mobile field while Login takes username and password,
            // but all three submit with bttnLogin.
            type(a, screen == Login.class ? R.id.etUsername : R.id.etMobile, "retailer");
            if (screen == Login.class) {
                type(a, R.id.etPassword, "retail123");
            }
            click(a, R.id.bttnLogin);
            unreachable();
        }
        ChangePwd pwd = start(ChangePwd.class);
        type(pwd, R.id.etOldPwd, "retail123");
        type(pwd, R.id.etNewPwd, "fresh1");
        type(pwd, R.id.etConPwd, "fresh1");
        click(pwd, R.id.bttnAdd);
        unreachable();
        AddBank bank = start(AddBank.class);
        type(bank, R.id.etBankName, "Canara Bank");
        click(bank, R.id.bttnAdd);
        unreachable();
        EditProfile profile = start(EditProfile.class);
        // EditProfile's own profile load fails first; its toast is consumed here so that the save
        // from the menu is what produces the dialog checked next.
        awaitToast();
        shadowOf(profile).clickMenuItem(R.id.mybutton);
        unreachable();

        for (Class<? extends Activity> screen : new Class[]{Datacard.class, DTH.class, Gas.class, Insurance.class, LandLine.class}) {
            // pay returns the dialog message itself, so that message is checked directly instead
            // of through awaitDialog.
            unreachable(pay(open(screen, "Operator", "OP"), "9876500003", "100"));
        }
        Electricity electricity = open(Electricity.class, "Maharashtra State Electricity", "MSEDC");
        type(electricity, R.id.etMobile, "170010000001");
        click(electricity, R.id.bttnFetch);
        unreachable();
        SendMoney send = start(SendMoney.class);
        type(send, R.id.etMobile, "9811111111");
        click(send, R.id.bttnSearch);
        unreachable();

        // One beneficiary intent serves both screens; setClass later retargets this same Intent
        // object to DeleteBene.
        Intent bene = new Intent(RuntimeEnvironment.getApplication(), TransferMoney.class).putExtra("id", "1")
                .putExtra("name", "Kiran Shah").putExtra("bank", "HDFC Bank").putExtra("ifsc", "HDFC0001111").putExtra("account", "50100099887766");
        TransferMoney transfer = Robolectric.buildActivity(TransferMoney.class, bene).setup().get();
        type(transfer, R.id.etAmount, "500");
        click(transfer, R.id.bttnTransfer);
        // The transfer asks for confirmation first, and only the positive button sends the
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        unreachable();
        DeleteBene delete = Robolectric.buildActivity(DeleteBene.class, bene.setClass(RuntimeEnvironment.getApplication(), DeleteBene.class)).setup().get();
        type(delete, R.id.etOTP, "123456");
        click(delete, R.id.bttnTransfer);
        unreachable();
    }

    @Test
    public void distributorActionsCloseTheirProgressAndSayTheServerIsUnreachable() throws Exception {
        signIn("distributor", "dist123", "Distributor");
        // The Adduser form and the bank row are prepared while the backend is still up: the
        // package spinner needs its three entries from the server, and the bank list needs its one
        // row.
        Adduser add = start(Adduser.class);
        select(add, R.id.spUsertype, 1);
        Spinner pkg = (Spinner) add.findViewById(R.id.spPackage);
        waitFor(() -> pkg.getCount() == 3);
        select(add, R.id.spPackage, 1);
        int[] ids = {R.id.etUsername, R.id.etName, R.id.etNumber, R.id.etAddress, R.id.etEmail};
        String[] values = {"newret", "New Retailer", "9811122233", "Pune", "newret@example.com"};
        for (int i = 0; i < ids.length; i++) {
            type(add, ids[i], values[i]);
        }
        BankDetalisList banks = start(BankDetalisList.class);
        waitFor(() -> grid(banks).getAdapter().getCount() == 1);
        View row = grid(banks).getAdapter().getView(0, null, grid(banks));
        // From here on, only the submit, the bank edit and the credit request reach the dead port.
        offline();
        click(add, R.id.bttnAdd);
        unreachable();
        row.findViewById(R.id.bttnEdit).performClick();
        unreachable();
        CreditBalance credit = start(CreditBalance.class);
        type(credit, R.id.etUsername, "retailer");
        type(credit, R.id.etAmount, "500");
        click(credit, R.id.bttnAdd);
        // CreditBalance confirms in a custom dialog, and its bttnSubmit sends the request.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
        unreachable();
    }

    @Test
    public void senderOtpCheckClosesItsProgressAndSaysTheServerIsUnreachable() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        SendMoney send = start(SendMoney.class);
        type(send, R.id.etMobile, "9822222222");
        // A fresh mobile number is searched and registered as a remitter while online. Searching
        // again then asks for the OTP, and only the OTP check runs offline.
        addremitter add = Robolectric.buildActivity(addremitter.class, SendMoneyTest.search(this, send)).setup().get();
        type(add, R.id.etName, "Asha Devi");
        click(add, R.id.bttnAdd);
        awaitToast();
        click(send, R.id.bttnSearch);
        assertEquals("Please enter otp", awaitToast());
        offline();
        type(send, R.id.etOTP, "123456");
        click(send, R.id.bttnSearch);
        unreachable();
    }
}
