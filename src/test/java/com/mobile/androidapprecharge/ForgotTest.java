package com.mobile.androidapprecharge;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForgotTest extends BackendTest {

    @Test
    public void forgotPasswordSendsThePasswordOfTheGivenMobile() {
        Forgot activity = Robolectric.buildActivity(Forgot.class).setup().get();
        type(activity, R.id.etMobile, "retailer");
        click(activity, R.id.bttnLogin);
        assertTrue(awaitToast().contains("retail123"));
        assertEquals("", ((android.widget.EditText) activity.findViewById(R.id.etMobile)).getText().toString());
    }
}
