/*
 * Drives the insurance payment screen end to end: an empty submit must raise the account-number
 * prompt, the date-of-birth field is filled through its date picker, and the payment is then
 * checked twice, once in the success message and once in the backend's recharge list, which must
 * carry the picked date as a dob extra.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InsuranceTest extends RechargeScreens {

    @Test
    public void premiumIsPaidWithThePickedDateOfBirth() throws Exception {
        signIn("retailer", "retail123", "Retailer");
        Insurance insurance = open(Insurance.class, "LIC of India", "LIC");
        click(insurance, R.id.bttnRecharge);
        assertEquals("Please enter account number", awaitDialog());
        click(insurance, R.id.etFrom);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 4 is May and the field must then read 15-05-1980.
        picker.updateDate(1980, 4, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !picker.isShowing());
        assertEquals("15-05-1980", text(insurance, R.id.etFrom));
        String message = pay(insurance, "POL4455667", "2500");
        assertTrue(message, message.startsWith("Insurance recharge of Rs 2500.00 for POL4455667 (LIC of India) is successful"));
        assertTrue(get("getrecharges.aspx?UserName=retailer&Password=retail123").contains("<Extra>dob=15-05-1980</Extra>"));
    }
}
