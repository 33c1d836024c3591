/*
 * Reuses the Datacard screen for prepaid mobile recharge and adds a visible offer button. The
 * button opens SelectOffer and passes it the operator title this screen was started with, along
 * with the number typed so far.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Prepaid extends Datacard {

    public Prepaid() {
        rechargeType = "Mobile";
        service = "Prepaid";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bttnOffer can only be found after super.onCreate has run, because that call sets up the
        // inherited screen.
        Button bttnOffer = (Button) findViewById(R.id.bttnOffer);
        bttnOffer.setVisibility(View.VISIBLE);
        bttnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Prepaid.this, SelectOffer.class);
                intent.putExtra("operator1", getIntent().getStringExtra("title"));
                // etMobile is the inherited number field; its current text is sent even if it is
                // empty.
                intent.putExtra("no1", etMobile.getText().toString());
                // SelectOffer is started with request code 2018, so the offer it picks comes back
                // tagged with that code.
                startActivityForResult(intent, 2018);
            }
        });
    }
}
