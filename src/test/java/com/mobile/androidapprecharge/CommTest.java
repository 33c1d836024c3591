/*
 * Checks the commission screen as the retailer. The grouped list loads asynchronously. Group
 * counts, group names and operator rates are then read from child views built through the adapter.
 * Eight service groups arrive even though the rechargetype extra names only DTH.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CommTest extends BackendTest {

    String child(ExpandableListView list, int group, int id) {
        // Builds child 0 of a group straight from the adapter, without the group being expanded.
        View v = list.getExpandableListAdapter().getChildView(group, 0, false, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void commissionGroupsByServiceWithOperatorRates() {
        signIn("retailer", "retail123", "Retailer");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Comm.class).putExtra("rechargetype", "DTH");
        Comm a = Robolectric.buildActivity(Comm.class, intent).setup().get();
        ExpandableListView list = (ExpandableListView) a.findViewById(R.id.lvExp);
        // The adapter is set only after the reply arrives, so its presence marks the load as done.
        waitFor(() -> list.getExpandableListAdapter() != null);
        assertEquals(8, list.getExpandableListAdapter().getGroupCount());
        assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Airtel", child(list, 0, R.id.tvOperator));
        assertEquals("2.50%", child(list, 0, R.id.tvComm));
        assertEquals("Gas", list.getExpandableListAdapter().getGroup(5));
        assertEquals("Indraprastha Gas", child(list, 5, R.id.tvOperator));
        assertEquals("0.50%", child(list, 5, R.id.tvComm));

        list.expandGroup(0);
        list.expandGroup(5);
        // The screen keeps one group open: expanding group 5 collapsed group 0.
        assertFalse(list.isGroupExpanded(0));
    }
}
