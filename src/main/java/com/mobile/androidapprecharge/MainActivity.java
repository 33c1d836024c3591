/*
 * Shows a toolbar, a navigation drawer and a container that starts with HomeFragment. Home and
 * More swap the fragment in the container, and the other listed items each start a separate
 * activity. Any item without a listed id opens SelectOperator, passing the item's title as the
 * rechargetype extra. Every choice closes the drawer afterwards.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the drawer, with app_name used for both
        // accessibility strings. syncState makes the icon match whether the drawer is currently
        // open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.app_name, R.string.app_name);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        // Uses the platform fragment manager. replace removes whatever fragment is in the
        // container, so each onCreate, including after recreation, installs a fresh HomeFragment.
        getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            getFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).commit();
        } else if (id == R.id.nav_more) {
            getFragmentManager().beginTransaction().replace(R.id.container, new MoreFragment()).commit();
        } else if (id == R.id.nav_sendmoney) {
            startActivity(new Intent(this, SendMoney.class));
        } else if (id == R.id.nav_notification) {
            startActivity(new Intent(this, Notification.class));
        } else if (id == R.id.nav_editprofile) {
            startActivity(new Intent(this, EditProfile.class));
        } else if (id == R.id.nav_changepwd) {
            startActivity(new Intent(this, ChangePwd.class));
        } else if (id == R.id.nav_changepin) {
            startActivity(new Intent(this, ChangePin.class));
        } else if (id == R.id.nav_contactus) {
            startActivity(new Intent(this, ContactUs.class));
        } else {
            // the service items' titles are the rechargetype values
            startActivity(new Intent(this, SelectOperator.class).putExtra("rechargetype", item.getTitle().toString()));
        }
        // Runs for every branch, including those that start another activity, so the drawer is
        // closed on return.
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }
}
