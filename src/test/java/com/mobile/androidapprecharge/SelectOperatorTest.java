/*
 * Checks that SelectOperator, opened with rechargetype DTH, lists the backend's DTH operators, and
 * that tapping one starts the DTH screen with the same title, opcode and logo-URL extras that
 * RechargeScreens.open builds.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SelectOperatorTest extends RechargeScreens {

    @Test
    public void tappingAnOperatorOpensItsServiceScreenWithItsExtras() {
        signIn("retailer", "retail123", "Retailer");
        SelectOperator screen = Robolectric.buildActivity(SelectOperator.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectOperator.class).putExtra("rechargetype", "DTH")).setup().get();
        RecyclerView list = screen.recyclerView;
        // The seeded DTH operators come back in insertion order (TATASKY, DISH, ATDTH, SUN, D2H),
        // so there are five rows and position 1 is Dish TV with code DISH.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        tapRow(list, 1);
        assertEquals("Dish TV", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.tvName));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(DTH.class.getName(), started.getComponent().getClassName());
        assertEquals("Dish TV", started.getStringExtra("title"));
        assertEquals("DISH", started.getStringExtra("opcode"));
        assertEquals(backend.url() + "logo/DISH.png", started.getStringExtra("image"));
    }
}
