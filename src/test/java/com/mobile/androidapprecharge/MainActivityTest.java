/*
 * Checks navigation out of the main screen for a signed-in retailer: the launcher's remember
 * check, every drawer entry, and logout from the More grid. Before each test the device's
 * ANDROID_ID is registered with the backend for the retailer, so the session runs on a known
 * device. The tap helper fires a drawer item and then idles the main looper, so posted fragment
 * changes and activity starts have run before started() reads the next intent.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends BackendTest {

    private MainActivity main;

    @Before
    public void logInOnAKnownDevice() throws Exception {
        // Robolectric supplies the ANDROID_ID; sending it with SerialNoUpdate=true records it for
        // the retailer before signIn stores the session.
        String serial = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        new URL(backend.url() + "login.aspx?UserName=retailer&Password=retail123&SerialNo=" + serial + "&SerialNoUpdate=true").openStream().close();
        signIn("retailer", "retail123", "Retailer");
    }

    private String started(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void tap(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherSkipsLoginOnlyForARememberedLogin() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        assertFalse(login.isFinishing());
        assertNotNull(login.findViewById(R.id.etUsername));
        // Only a stored Remember of On makes Login finish at once and hand over to MainActivity;
        // without it the username field is shown.
        prefs().edit().putString("Remember", "On").commit();
        Login remembered = Robolectric.buildActivity(Login.class).setup().get();
        assertTrue(remembered.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(remembered).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerReachesEveryScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays are matched by index: the item at position i must open the screen at
        // position i.
        int[] items = {R.id.nav_sendmoney, R.id.nav_notification, R.id.nav_editprofile, R.id.nav_changepwd, R.id.nav_changepin, R.id.nav_contactus};
        Class<?>[] screens = {SendMoney.class, Notification.class, EditProfile.class, ChangePwd.class, ChangePin.class, ContactUs.class};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            assertEquals(screens[i].getName(), started(main));
        }
        tap(R.id.nav_more);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof MoreFragment);
        tap(R.id.nav_home);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);

        // Service items go through SelectOperator first, so each pick builds that list from the
        // started intent and taps its first operator.
        items = new int[]{R.id.nav_mobile, R.id.nav_postpaid, R.id.nav_dth, R.id.nav_datacard, R.id.nav_landline, R.id.nav_electricity, R.id.nav_gas, R.id.nav_insurance};
        screens = new Class<?>[]{Prepaid.class, Postpaid.class, DTH.class, Datacard.class, LandLine.class, Electricity.class, Gas.class, Insurance.class};
        for (int i = 0; i < items.length; i++) {
            tap(items[i]);
            SelectOperator operators = Robolectric.buildActivity(SelectOperator.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RecyclerView list = operators.recyclerView;
            waitFor(() -> list.getAdapter() != null);
            // RecyclerView binds view holders only during layout, so without this measure and
            // layout at 480 by 4000, findViewHolderForAdapterPosition would return null.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            Intent service = shadowOf(operators).getNextStartedActivity();
            assertEquals(screens[i].getName(), service.getComponent().getClassName());
            // Only the mobile entry checks its extras: the first operator is Airtel, and its image
            // URL is the backend URL plus logo/AT.png.
            if (i == 0) {
                assertEquals("Airtel", service.getStringExtra("title"));
                assertEquals("AT", service.getStringExtra("opcode"));
                assertEquals(backend.url() + "logo/AT.png", service.getStringExtra("image"));
            }
        }
    }

    @Test
    public void logoutFromTheMoreMenuClearsTheSessionAndOpensLogin() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(R.id.nav_more);
        GridView grid = (GridView) main.findViewById(R.id.grid_view_image_text);
        // The last grid cell opens the logout confirmation. Cancel must keep the session; submit
        // must empty every preference, show a toast, start Login and finish MainActivity.
        grid.performItemClick(null, grid.getCount() - 1, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.bttnCancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("retailer", prefs().getString("Username", null));
        grid.performItemClick(null, grid.getCount() - 1, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
        assertTrue(prefs().getAll().isEmpty());
        assertEquals("Logout successfully", awaitToast());
        assertEquals(Login.class.getName(), started(main));
        assertTrue(main.isFinishing());
    }
}
