/*
 * Tests the dashboard (balances, profile, totals, news, slider and last recharges) across repeated
 * refreshes, the chat icon, and the two ways a session is turned away. openHome first registers
 * the Robolectric device's ANDROID_ID with the backend so the dashboard stays open. Without that
 * step, as the third test shows, the dashboard finishes and starts OtpClass. sliderTimers counts
 * live threads named like java.util.Timer threads, so the refresh test can check that refreshes
 * leave no extra timer threads behind.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends BackendTest {

    /** Signs the retailer in on a device the backend knows (what OtpClass records) and opens the dashboard. */
    private MainActivity openHome() throws Exception {
        // The ANDROID_ID of the test application, sent below as SerialNo.
        String serial = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        // SerialNoUpdate=true records the serial for the user; the stream is only opened and
        // closed because its body is not needed.
        new URL(backend.url() + "login.aspx?UserName=retailer&Password=retail123&SerialNo=" + serial + "&SerialNoUpdate=true").openStream().close();
        signIn("retailer", "retail123", "Retailer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Loading sets both the balance text and the recycler adapter, so the test waits for both.
        waitFor(() -> text(main, R.id.tvBalance).contains("MAIN") && recycler(main).getAdapter() != null);
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private RecyclerView recycler(MainActivity main) {
        return (RecyclerView) main.findViewById(R.id.card_recycler_view);
    }

    private static long sliderTimers() {
        // java.util.Timer names its threads "Timer-" plus a number, so this counts running timers
        // of any owner in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void dashboardShowsBalancesTotalsNewsSliderAndLastRechargesOnEachRefresh() throws Exception {
        MainActivity main = openHome();
        assertEquals("MAIN: \u20b9 5000.00\nDMR: \u20b9 2000.00", text(main, R.id.tvBalance));
        assertEquals("Ravi Kumar", text(main, R.id.tvName));
        assertEquals("retailer@example.com", text(main, R.id.tvSubtitle));
        assertEquals("FAILURE\n\n\u20b9 1", text(main, R.id.bttnFailure));
        assertEquals("SUCCESS\n\n\u20b9 0", text(main, R.id.bttnSuccess));
        assertTrue(text(main, R.id.tvNews).startsWith("Recharges, bill payments"));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(3, recycler(main).getAdapter().getItemCount());
        // Timer count before the refreshes, the baseline the end of the test must return to.
        long timers = sliderTimers();
        for (int i = 0; i < 2; i++) {
            RecyclerView.Adapter before = recycler(main).getAdapter();
            click(main, R.id.fab);
            // Each refresh must install a new adapter and hide the progress bar; comparing with
            // before keeps the condition from matching the old adapter.
            waitFor(() -> recycler(main).getAdapter() != before && main.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
        }
        assertEquals(3, recycler(main).getAdapter().getItemCount());
        // Timer threads of replaced sliders must end, bringing the count back to the baseline.
        waitFor(() -> sliderTimers() == timers);
    }

    @Test
    public void whatsappIconOpensTheChatLink() throws Exception {
        MainActivity main = openHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.imgWhatsapp).getVisibility());
        click(main, R.id.imgWhatsapp);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("http://api.whatsapp.com/send?phone=919800000001&text=", chat.getDataString());
    }

    @Test
    public void refreshAsksOtpOnAnUnknownDeviceAndLogsOutARejectedSession() {
        signIn("retailer", "retail123", "Retailer");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This device was never registered, so the dashboard finishes itself.
        waitFor(main::isFinishing);
        assertEquals(OtpClass.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A password the backend rejects makes the refresh log out: Login is started, stored
        // preferences are cleared, and a toast confirms.
        signIn("retailer", "changed", "Retailer");
        MainActivity rejected = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> shadowOf(rejected).peekNextStartedActivity() != null);
        assertEquals(Login.class.getName(), shadowOf(rejected).getNextStartedActivity().getComponent().getClassName());
        assertTrue(rejected.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
        assertTrue(ShadowToast.showedToast("Logout successfully"));
    }
}
