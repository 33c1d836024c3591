/*
 * Tests the money transfer screen and supplies helpers that other tests reuse. tab moves the
 * ViewPager to a page and runs the main looper so the page's fragment view exists. rows flattens a
 * grid's rows into text, and rowAction taps a beneficiary row and then an item of the dialog it
 * opens. senderWithBene builds on SendMoneyTest.newSender and fills the Add tab one field at a
 * time. The tests check the sender header, the three limits, the tab titles, and that an added
 * beneficiary appears in the first tab.
 */
package com.mobile.androidapprecharge;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DmrTest extends BackendTest {

    /** Goes to tab i of Dmr as a tap on it does once its scroll has ended (Robolectric draws no frames) and returns the tab's view. */
    static View tab(Dmr d, int i) {
        ViewPager pager = (ViewPager) d.findViewById(R.id.viewpager);
        pager.setCurrentItem(i, false);
        // Idling the main looper runs the work the page change posted, so the fragment has a view
        // when it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** The texts of every row of the grid inside v. */
    static String rows(View v) {
        GridView g = (GridView) v.findViewById(R.id.gridView);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < g.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each row.
            texts(g.getAdapter().getView(i, null, g), s);
        }
        return s.toString();
    }

    private static void texts(View v, StringBuilder s) {
        if (v instanceof TextView) {
            // Each TextView adds its text and a newline in tree order, so a row of four texts
            // gives four lines (name, "Account: ...", "Bank: ...", "IFSC: ..."), and an empty grid
            // gives "".
            s.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), s);
            }
        }
    }

    /** Taps a row of the Beneficiaries tab and then action 0 (Transfer) or 1 (Delete). */
    static void rowAction(Dmr d, int row, int action) {
        GridView g = (GridView) tab(d, 0).findViewById(R.id.gridView);
        // The row index is passed as both position and id.
        g.performItemClick(g.getAdapter().getView(row, null, g), row, row);
        // The action is picked from the list in the dialog that the row tap opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    /** A new verified sender, with a beneficiary added through the Add tab. */
    static ActivityController<Dmr> senderWithBene(BackendTest t) {
        ActivityController<Dmr> c = SendMoneyTest.newSender(t);
        Dmr d = c.get();
        tab(d, 2);
        int[] fields = {R.id.etName, R.id.etAccountNo, R.id.etBank, R.id.etIFSC};
        String[] values = {"Kiran Shah", "50100099887766", "HDFC Bank", "HDFC0001111"};
        String[] messages = {"Please enter name", "Please enter account number", "Please enter bank", "Please enter IFSC"};
        // Each pass presses Add while one more field is still empty and expects that field's
        // message, which proves the order name, account number, bank, IFSC; each field is filled
        // only after its message is seen.
        for (int i = 0; i < 4; i++) {
            t.click(d, R.id.bttnAdd);
            assertEquals(messages[i], t.awaitDialog());
            t.type(d, fields[i], values[i]);
        }
        // The fifth press has all four fields filled and adds the beneficiary.
        t.click(d, R.id.bttnAdd);
        assertEquals("Beneficiary Kiran Shah added", t.awaitToast());
        // Finding the account number in the saved "data" preference shows the beneficiary was
        // stored on the device.
        assertTrue(t.prefs().getString("data", "").contains("50100099887766"));
        return c;
    }

    private static String text(Dmr d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void showsSenderLimitsAndTabs() {
        signIn("retailer", "retail123", "Retailer");
        Dmr d = SendMoneyTest.openDmr(this, "9811111111");
        assertEquals("Mohan Lal (+91 9811111111)", text(d, R.id.tvDetails));
        assertEquals("Total limit:\n\u20B9 25000.00", text(d, R.id.tvTotalLimit));
        assertEquals("Consumed limit:\n\u20B9 0.00", text(d, R.id.tvConsumedLimit));
        assertEquals("Remaining limit:\n\u20B9 25000.00", text(d, R.id.tvRemainingLimit));
        TabLayout tabs = (TabLayout) d.findViewById(R.id.tabs);
        String[] titles = {"Beneficiaries", "Transactions", "Add"};
        // Each tab uses a custom view whose text sits in R.id.tab.
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tab)).getText().toString());
        }
        assertTrue(rows(tab(d, 0)).contains("Mohan Lal\nAccount: 20012345678\nBank: State Bank of India\nIFSC: SBIN0001234"));
    }

    @Test
    public void addedBeneficiaryIsListed() {
        signIn("retailer", "retail123", "Retailer");
        Dmr d = senderWithBene(this).get();
        assertTrue(rows(tab(d, 0)).contains("Kiran Shah\nAccount: 50100099887766\nBank: HDFC Bank\nIFSC: HDFC0001111"));
    }
}
