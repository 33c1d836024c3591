/*
 * Shows a DTH lookup result passed in by the calling screen: the number, the operator and an HTML
 * formatted response text, all taken from Intent extras. No request is made here; the screen only
 * displays what it is given.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

public class Dthinfo extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    String no1 = "", operator1 = "";
    TextView tvNumber, tvOperator, tvResponse;
    Intent intent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dthinfo);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("DTH Information");
        // The extras operator1, no1 and response must be set by the caller; the two labels show
        // whatever they hold.
        intent = getIntent();
        operator1 = intent.getStringExtra("operator1");
        no1 = intent.getStringExtra("no1");
        tvNumber = (TextView) findViewById(R.id.tvNumber);
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        tvResponse = (TextView) findViewById(R.id.tvResponse);
        tvNumber.setText(no1);
        tvOperator.setText(operator1);
        // The response extra is rendered as HTML, so tags in it format the text instead of showing
        // as text.
        tvResponse.setText(Html.fromHtml(intent.getStringExtra("response")));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
    }

    /**
     * The up arrow finishes the activity; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
