/*
 * Shows the notifications saved in the local database as an animated grid and lets the user delete
 * them all. onCreate sets up the screen and calls getsearch, which creates a fresh list and
 * adapter, fills the list from the database in parseResult and then hides the progress bar. The
 * CLEAR ALL action button deletes each stored row through the same myDbAdapter and calls getsearch
 * again, so the grid is rebuilt from the emptied table.
 */
package com.mobile.androidapprecharge;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Notification extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;

    //Gridview data
    ArrayList<GridItem5> mGridData;
    Intent intent;
    NotificationAdapter mGridAdapter;
    SharedPreferences SharedPrefs;
    /**
     * Assigned in parseResult during onCreate and reused by the CLEAR ALL handler to delete rows.
     */
    myDbAdapter helper;
    SearchView sv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Applies the slide-in animation pair when this activity opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        this.setTitle("Notification");

        SharedPrefs = this.getSharedPreferences(
                "MyPrefs", this.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        getsearch();
    }

    private void getsearch() {

        try {

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            // Each call starts from a new list and a new adapter, so rows from an earlier load
            // never carry over into a rebuild.
            mGridData = new ArrayList<>();

            mGridAdapter = new NotificationAdapter(this, R.layout.notification_layout, mGridData,this);

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

            // Each cell's fade_out animation starts 0.2 of the animation length later per column
            // and per row, so cells appear in a staggered sweep.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);

                mGridView.setLayoutAnimation(controller);

            mGridView.setAdapter(mGridAdapter);

            parseResult();

            // The adapter already holds this same list; the call mainly triggers
            // notifyDataSetChanged after parseResult has filled it.
            mGridAdapter.setGridData(mGridData);

            mProgressBar.setVisibility(View.GONE);

        } catch (Exception e) {

            // Any exception skips the rest of the setup, so the progress bar can stay visible.
            e.printStackTrace();
        }
    }

    private void parseResult() {

        try {

            helper = new myDbAdapter(this);

            // Columns are read by position: 1 as title, 2 as message, 3 as date, with column 0
            // skipped, so the grid depends on the table's column order.
            Cursor c = helper.getData();

            if (c.moveToFirst()) {
                do {

                    GridItem5 item = new GridItem5();

                    String title = c.getString(1);
                    String message = c.getString(2);
                    String adddate = c.getString(3);


                    // NotificationAdapter reads these back as title, message and date, so the
                    // setter names do not describe the stored values.
                    item.setName(title);
                    item.setUsername(message);
                    item.setBalance(adddate);


                    mGridData.add(item);

                }

                while (c.moveToNext());

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Joins lines with their separators dropped, so "a\nb" becomes "ab"; the stream is closed
     * after reading.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        if (null != stream) {
            stream.close();
        }
        return result;
    }
    /**
     * Returns the text of the first child of the first element named tag, or "" when that element
     * has no children; if no such element exists, item(0) is null and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (null != node) {
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.clearbutton_menu, menu);

        MenuItem item = menu.findItem(R.id.mybutton);

        // The menu's action view must be a Button, or this cast fails.
        Button b = (Button) item.getActionView();


        b.setText("CLEAR ALL");
        b.setTextColor(Color.WHITE);

        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deletes row by row using each row's "Id" column, then getsearch re-reads the
                // now-empty table.
                Cursor c = helper.getDataOldestFirst();

                if (c.moveToFirst()) {
                    do {

                        String id = c.getString(c.getColumnIndex("Id"));
                        System.out.println("adddate......:" + id);

                        helper.delete(id);

                    }
                    while (c.moveToNext());
                }
                getsearch();

                Toast.makeText(getApplicationContext(),
                        "Notification data cleared", Toast.LENGTH_LONG).show();

            }
        });

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up button simply finishes this activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
