package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Helpers of the recharge and bill-payment tests: a service screen as SelectOperator starts it, its confirm and PIN dialogs. */
abstract class RechargeScreens extends BackendTest {

    /** Starts a service screen with the extras SelectOperator gives it for a backend operator. */
    protected <T extends Activity> T open(Class<T> screen, String title, String opcode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", title)
                .putExtra("image", backend.url() + "logo/" + opcode + ".png").putExtra("opcode", opcode);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Types number and amount, presses Recharge and Submit in the confirm dialog (PIN security off); the answer. */
    protected String pay(Activity screen, String number, String amount) {
        type(screen, R.id.etMobile, number);
        type(screen, R.id.etAmount, amount);
        click(screen, R.id.bttnRecharge);
        return submit();
    }

    /** Presses Submit in the confirm dialog; the message shown then. */
    protected String submit() {
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.bttnSubmit).performClick();
        return awaitDialog();
    }

    /** Presses OK in the PIN dialog with this PIN; the message shown then. */
    protected String enterPin(AlertDialog pinDialog, String pin) {
        ((EditText) pinDialog.findViewById(R.id.etRemarks2)).setText(pin);
        pinDialog.findViewById(R.id.bttnOK).performClick();
        return awaitDialog();
    }

    /** Service, number, closing balance and status of the newest row of Recharge history. */
    protected String lastRecharge() {
        Rechargehistory history = Robolectric.buildActivity(Rechargehistory.class).setup().get();
        GridView grid = (GridView) history.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        View row = grid.getAdapter().getView(0, null, grid);
        return text(row, R.id.tvService) + "|" + text(row, R.id.tvNumber) + "|" + text(row, R.id.tvBalance) + "|" + text(row, R.id.tvStatus);
    }

    /** Taps a row of a RecyclerView once it is laid out. */
    protected void tapRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** A page of the backend as the app would get it. */
    protected String get(String page) throws IOException {
        try (InputStream in = new URL(backend.url() + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
