/*
 * Shows the money-transfer screen for the sender held in shared preferences: a header with the
 * sender's name, mobile number and three limit amounts, above three swipeable tabs. setupViewPager
 * adds the Beneficiaries, Dmrlist and AddBene fragments in that order. The TabLayout is then
 * linked to the pager, and setupTabIcons gives each tab a custom view by position. All header
 * values are read once in onCreate, so they show what was stored when the screen opened.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Dmr extends AppCompatActivity {

    SharedPreferences SharedPrefs;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    TextView tvDetails;
    TextView tvTotalLimit;
    TextView tvConsumedLimit;
    TextView tvRemainingLimit;
    private int[] tabIcons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_home_black_24dp
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmr);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        SharedPrefs = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);

        tvDetails = (TextView) findViewById(R.id.tvDetails);
        // A missing sendername or sendermobile preference appears as the text "null".
        tvDetails.setText(SharedPrefs.getString("sendername", null)+" (+91 "+SharedPrefs.getString("sendermobile", null)+")");

        tvTotalLimit = (TextView) findViewById(R.id.tvTotalLimit);
        tvConsumedLimit = (TextView) findViewById(R.id.tvConsumedLimit);
        tvRemainingLimit = (TextView) findViewById(R.id.tvRemainingLimit);

        // Each label shows the stored string as it is, after the character with code 8377. A
        // missing value shows as "null".
        tvTotalLimit.setText("Total limit:\n"+(char)8377+" "+SharedPrefs.getString("totallimit", null));
        tvConsumedLimit.setText("Consumed limit:\n"+(char)8377+" "+SharedPrefs.getString("consumedlimit", null));
        tvRemainingLimit.setText("Remaining limit:\n"+(char)8377+" "+SharedPrefs.getString("remaininglimit", null));

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle("Send Money");

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The pager must have its adapter before setupWithViewPager, and the tabs must exist
        // before setupTabIcons uses getTabAt.
        setupViewPager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setupTabIcons();
    }
    /**
     * Uses positions 0, 1 and 2, which match the order of addFrag calls in setupViewPager. With
     * fewer pages, getTabAt would return null here.
     */
    private void setupTabIcons() {

        // Each tab inflates its own copy of custom_tab, because one view cannot be the custom view
        // of two tabs.
        View tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabOne = (TextView) tab.findViewById(R.id.tab);
        ImageView imageView = (ImageView) tab.findViewById(R.id.tab1);
        imageView.setImageResource(R.drawable.ic_payment_req);
        tabOne.setText("Beneficiaries");
        tabLayout.getTabAt(0).setCustomView(tab);

        tab= LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabTwo = (TextView) tab.findViewById(R.id.tab);
        ImageView imageView1 = (ImageView) tab.findViewById(R.id.tab1);
        imageView1.setImageResource(R.drawable.ic_all_payment_req);
        tabTwo.setText("Transactions");
        tabLayout.getTabAt(1).setCustomView(tab);

        tab = LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
        TextView tabThree = (TextView) tab.findViewById(R.id.tab);
        ImageView imageView2 = (ImageView) tab.findViewById(R.id.tab1);
        imageView2.setImageResource(R.drawable.ic_beneficiaties);
        tabThree.setText("Add");
        tabLayout.getTabAt(2).setCustomView(tab);

    }

    /**
     * The order of addFrag calls fixes each tab's position and title. Reordering them requires the
     * same change in setupTabIcons.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFrag(new Beneficiaries(), "Beneficiaries");
        adapter.addFrag(new Dmrlist(), "Transactions");
        adapter.addFrag(new AddBene(), "Add");
        viewPager.setAdapter(adapter);


    }
    /**
     * Keeps fragments and titles in two lists whose indexes line up. Both are filled only through
     * addFrag, so position n in one list matches position n in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating a menu leaves the action bar with only the up arrow.
        return true;
    }
}
