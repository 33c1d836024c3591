/*
 * Checks adding a bank as administrator and finding it in the bank list. A blank name is stopped
 * at the field. A new name is added and the field is cleared. The same name in a different case is
 * refused. The list then shows six banks with the new one last, and searching "HDFC" narrows it to
 * one.
 */
package com.mobile.androidapprecharge;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.mobile.androidapprecharge.HistoryTest.grid;
import static com.mobile.androidapprecharge.HistoryTest.row;
import static org.junit.Assert.assertEquals;

public class BankTest extends BackendTest {

    @Test
    public void addedBankShowsInBankListAndItsSearch() {
        signIn("admin", "admin123", "Administrator");
        AddBank add = Robolectric.buildActivity(AddBank.class).setup().get();
        EditText name = (EditText) add.findViewById(R.id.etBankName);
        click(add, R.id.bttnAdd);
        // An empty name is reported as an error on the field itself, not in a dialog.
        assertEquals("Please enter Bank name", name.getError().toString());
        type(add, R.id.etBankName, "Canara Bank");
        click(add, R.id.bttnAdd);
        assertEquals("Bank Canara Bank added", awaitDialog());
        assertEquals("", name.getText().toString());
        type(add, R.id.etBankName, "canara bank");
        click(add, R.id.bttnAdd);
        // The duplicate check ignores case.
        assertEquals("Bank canara bank already exists", awaitDialog());

        BankList list = Robolectric.buildActivity(BankList.class).setup().get();
        waitFor(() -> grid(list).getAdapter().getCount() == 6);
        assertEquals("Canara Bank", row(list, 5, R.id.tvBank));
        // etNo is the search box; "HDFC" matches part of the name "HDFC Bank".
        type(list, R.id.etNo, "HDFC");
        click(list, R.id.bttnSearch);
        waitFor(() -> grid(list).getAdapter().getCount() == 1);
        assertEquals("HDFC Bank", row(list, 0, R.id.tvBank));
    }
}
