/*
 * Lets the user pick an offer for a number and operator passed in by the caller, and returns the
 * chosen amount. onCreate shows the number and operator, asks the getoffer page for offers using
 * those values and the stored credentials, and shows a spinner meanwhile. parseResult turns each
 * table row of the XML reply into a GridItem4, and onTaskDone then builds a DataAdapter2 over that
 * list for a one-column RecyclerView. Tapping a row puts its amount into the launching intent,
 * returns it as an OK result and closes the screen; the up arrow closes it without a result.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectOffer extends AppCompatActivity {

        private static final String TAG = HomeFragment.class.getSimpleName();
        private ProgressBar mProgressBar;
    RecyclerView recyclerView;
    RecyclerViewClickListener listener;
    /**
     * Holds the launching intent; the same object is later filled with the chosen amount and
     * returned as the result.
     */
    Intent intent;
    String no1="";
    String operator1="";

    TextView tvNumber;
    TextView tvOperator;
    SharedPreferences SharedPrefs;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              setContentView(R.layout.activity_select_offer);
              overridePendingTransition(R.anim.right_move, R.anim.move_left);

            ActionBar ab = getSupportActionBar();
            if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            }
            setTitle("Select Offer");

            intent=getIntent();
            // operator1 and no1 come from the caller and are both shown on screen and sent to the
            // server.
            operator1 = intent.getStringExtra("operator1");
            no1 = intent.getStringExtra("no1");




            tvNumber=(TextView)findViewById(R.id.tvNumber);
            tvOperator=(TextView)findViewById(R.id.tvOperator);


            tvNumber.setText(no1);
            tvOperator.setText(operator1);

            SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

            mProgressBar= (ProgressBar) this.findViewById(R.id.progressBar);


        // The list must exist before the request starts so parseResult has somewhere to add rows.
        mGridData = new ArrayList<>();

           initViews();
        try {

                // Number and operator are appended as given, while the stored credentials are
                // URL-encoded as UTF-8.
                String FEED_URL=clsVariables.Url+ "getoffer.aspx?number=" + no1 + "&operator=" + operator1 + "&UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8");

        WebService webService = new WebService(this, FEED_URL, new OnTaskDoneListener() {
            @Override
            public void onError() {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(SelectOffer.this, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onTaskDone(String responseData) {
                SelectOffer.this.parseResult(responseData);

                // A new adapter is built after parsing and reads the listener field at that
                // moment, so its click handler is whatever the field holds when the reply is
                // handled.
                DataAdapter2 adapter = new DataAdapter2(SelectOffer.this, mGridData,listener);
                recyclerView.setAdapter(adapter);
                mProgressBar.setVisibility(View.GONE);
            }
        });
            webService.execute();
        mProgressBar.setVisibility(View.VISIBLE);
        // The amount is read from the clicked row's view rather than from mGridData, so the
        // returned value is exactly the text that row displays.
        listener = (view, position) -> {

            // return the selected amount to the calling activity
            TextView tvAmount = (TextView) view.findViewById(R.id.tvAmount);
            intent.putExtra("Amount",tvAmount.getText().toString());
            // Because the launching intent is reused, the result still carries the operator1 and
            // no1 extras alongside Amount.
            setResult(Activity.RESULT_OK, intent);
            finish();
        };
        }
        catch (Exception ex) {
        ex.printStackTrace();
        }
        }
    private void initViews(){
        recyclerView = (RecyclerView)findViewById(R.id.card_recycler_view);

        // A span count of 1 lays the offers out as a single column.
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);


    }
    /**
     * Concatenates every line with line breaks dropped, so "a\nb" gives "ab", then closes the
     * stream.
     */
    String streamToString(InputStream aInputStream)
            throws IOException {
        BufferedReader read = new BufferedReader(new InputStreamReader(
                aInputStream));
        String result = "";
        String line = "";

        while ((line = read.readLine()) != null) {
            result += line;
        }

        if (aInputStream != null) {
            aInputStream.close();
        }

        return result;
    }

            private ArrayList<GridItem4> mGridData;

    private void parseResult(String result) {
        try {

                System.out.println(result);

                    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            final Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            // Each tr element is one offer; its first td is read as the amount and its second as
            // the offer text, both trimmed, so <tr><td> 199 </td><td>Talktime</td></tr> gives
            // amount "199" and offer "Talktime".
            NodeList records = doc.getElementsByTagName("tr");
                if (records.getLength() > 0) {

                    for (int s = 0; s < records.getLength(); s++) {
                        Node recordNode = records.item(s);

                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;

                            GridItem4 item = new GridItem4();

                            String amount=recordElement.getElementsByTagName("td").item(0).getChildNodes().item(0).getNodeValue().trim();

                            String offer=recordElement.getElementsByTagName("td").item(1).getChildNodes().item(0).getNodeValue().trim();

                            item.setOffer(offer);
                            item.setAmount(amount);

                            mGridData.add(item);
                        }
                    }


                }
            }
             catch (Exception ex) {
            // A row without two text cells throws and ends parsing; offers added before it remain
            // and are still shown by the adapter built in onTaskDone.
            ex.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child node of the first element with this tag, or the empty
     * string when that element has no children.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if(node!=null) {
            value = nodes.item(0).getNodeValue();
            return value;
        }
        else
            return value;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated keeps an empty options menu.
        return true;
    }

    /**
     * this event will enable the back
     * function to the button on press
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here without setResult leaves the result as RESULT_CANCELED, so the
                // caller receives no Amount.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
