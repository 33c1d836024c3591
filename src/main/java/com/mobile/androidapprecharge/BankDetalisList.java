/*
 * An activity that fetches a list of bank account details from the server, shows it in a grid and
 * lets the user search it. onCreate loads the list once through getsearch, and the search button
 * runs getsearch again with the typed text. Each getsearch builds a new empty list and adapter,
 * then sends the request. On success, parseResult fills mGridData with one GridItem5 per
 * "Recharge" record, and setGridData passes it to the adapter.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankDetalisList extends AppCompatActivity {


    private static final String TAG = Rechargehistory.class.getSimpleName();
    /**
     * Supplies the "Username" and "Password" values sent with each request.
     */
    SharedPreferences SharedPrefs;

    ImageButton bttnSearch;
    EditText etNo;

    private ProgressBar mProgressBar;
    private GridView mGridView;
    private ArrayList<GridItem5> mGridData;
    private GridViewAdapterBankDetailList mGridAdapter;

    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Bank details list");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bttnSearch =(ImageButton) findViewById(R.id.bttnSearch);
        etNo = (EditText) findViewById(R.id.etNo);
        // The first load sends the four-letter text "null" as searchtext, not a null reference.
        getsearch("null");
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch(etNo.getText().toString());
            }
        });
    }

    /**
     * Each call replaces mGridData and the adapter, so earlier results disappear before the new
     * request finishes.
     */
    public void getsearch(String strsearch){
        try {

            String FEED_URL = clsVariables.Url + "bankdetailslist.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8") +
                    "&searchtext=" + URLEncoder.encode(strsearch,"UTF-8");
            System.out.println(clsVariables.Url + "bankdetailslist.aspx");

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
            //Initialize with empty data
            mGridData = new ArrayList<>();

            mGridAdapter = new GridViewAdapterBankDetailList(this, R.layout.grid_item_bank_details_list, mGridData, BankDetalisList.this);

            Animation animation= AnimationUtils.loadAnimation(this,R.anim.fade_out);
            // The two 0.2 values are column and row delays, as fractions of the animation's
            // length, so grid cells fade in staggered.
            GridLayoutAnimationController controller=new GridLayoutAnimationController(animation,0.2f,0.2f);
            mGridView.setLayoutAnimation(controller);

            mGridView.setAdapter(mGridAdapter);
            WebService webServices = new WebService(this,FEED_URL , new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                    // The adapter receives the list only after parseResult has filled it.
                    mGridAdapter.setGridData(mGridData);
                    mProgressBar.setVisibility(View.GONE);


                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(BankDetalisList.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            webServices.execute();
            // The progress bar is shown after the request starts and is hidden in both callbacks.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Joins the lines with no separators, so "a\nb" becomes "ab", then closes the stream.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }

    /**
     * Adds one GridItem5 per "Recharge" element. A parse error or missing tag is only printed,
     * leaving the records added before it in the list.
     */
    private void parseResult(String result) {
        try {

            System.out.println(result);

            Document doc = null;
            try {
                doc = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("Recharge");
                if (records.getLength() > 0) {
                    for (int s = 0; s < records.getLength(); s++) {

                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;

                            GridItem5 item = new GridItem5();
                            String Bank = getValue("Bank", recordElement);
                            String Id = getValue("Id", recordElement);
                            String Branch = getValue("Branch", recordElement);
                            String AccountNo = getValue("AccountNo", recordElement);
                            String IFSCode = getValue("IFSCode", recordElement);
                            String AccountName = getValue("AccountName", recordElement);
                            String AccountType = getValue("AccountType", recordElement);




                            // The setter names do not match the data: AccountName goes to
                            // Username, AccountNo to Number, IFSCode to Creditid, AccountType to
                            // Dmr and Branch to Balance, and the adapter must read these same
                            // slots.
                            item.setName(Bank);
                            item.setId(Id);
                            item.setUsername(AccountName);
                            item.setNumber(AccountNo);
                            item.setCreditid(IFSCode);
                            item.setDmr(AccountType);
                            item.setBalance(Branch);


                            mGridData.add(item);


                        }
                    }

                } else {
                    // When there are no records, the grid stays empty and only this toast appears.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the first child's value of the first element with the tag, or an empty string if
     * that element has no children. A missing tag makes item(0) null and throws; parseResult
     * catches this.
     */
    private static String getValue(String tag, Element element) {

        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();

        }
        return value;
    }


    /**
     * The action-bar up arrow closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

}
