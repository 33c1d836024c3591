/*
 * Shows a searchable grid of banks fetched from the server. On creation and on each tap of the
 * search button, getsearch builds a banklist.aspx URL from the stored username, password and
 * search text. It then binds a fresh empty list to the grid through a new adapter and starts a
 * WebService request. When the response arrives, parseResult turns each Recharge element of the
 * XML into a GridItem5 holding a bank name and id, the adapter is handed the filled list, and the
 * progress bar is hidden. The list mGridData is shared: getsearch replaces it and parseResult
 * appends to it.
 */
package com.mobile.androidapprecharge;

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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankList extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;

    Intent intent;
    SharedPreferences SharedPrefs;
    EditText etNo;
    ImageButton bttnSearch;
    private GridViewAdapterBankList mGridAdapter;
    /**
     * Rebuilt on every search and filled by parseResult; the adapter is given this same list both
     * at construction and again after parsing.
     */
    private ArrayList<GridItem5> mGridData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Bank list");
        // Supplies the Username and Password sent with every request, so both need to be stored
        // before a search can reach the server.
        this.SharedPrefs =getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bttnSearch = (ImageButton)findViewById(R.id.bttnSearch);
        etNo = (EditText)findViewById(R.id.etNo);


        // The first load sends the literal text "null" as the search term, not a Java null, so
        // URLEncoder receives a real string.
        getsearch("null");

        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each search replaces the whole grid; its results are not merged with those of
                // the previous search.
                getsearch(etNo.getText().toString());
            }
        });
    }

    public void getsearch(String strsearch)
    {
        try {



            // Every value is URL-encoded as UTF-8, so spaces or & in a search term keep the query
            // intact. If no Username or Password is stored, getString returns null and encode
            // throws. The catch below then only prints the trace, so no request is sent and the
            // progress bar stays hidden.
            final String FEED_URL = clsVariables.Url + "banklist.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&searchtext=" + URLEncoder.encode(strsearch, "UTF-8");
            System.out.println(clsVariables.Url + "banklist.aspx");

            mGridView =(GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();
            // A new empty list and adapter on each call discard the previous search results before
            // the new response arrives.
            mGridAdapter = new GridViewAdapterBankList(this, R.layout.grid_item_layout_bank_list, mGridData,this);

            //Set animation for gridview
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Each grid cell starts its fade 0.2 of the animation's duration after the previous
            // column and row.
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);

            mGridView.setAdapter(mGridAdapter);

            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // Parsing has to finish before setGridData so the adapter receives the filled
                    // list; if parsing fails partway, it gets whatever items were added before the
                    // exception.
                    parseResult(responseData);
                    mGridAdapter.setGridData(mGridData);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(BankList.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
            // Shown once execute has been called; the listener hides it again on both success and
            // error.
            mProgressBar.setVisibility(View.VISIBLE);
        }
        catch (Exception ex)
        {

            ex.printStackTrace();
        }
    }
    /**
     * Joins lines with no separator, so "a\nb" becomes "ab", then closes the stream it was given.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(
                stream));
        String line;
        String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }
  private void parseResult(String result) {
      try {
          System.out.println(result);
          try {

              DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
              DocumentBuilder db = dbf.newDocumentBuilder();
              Document doc = db
                      .parse(new InputSource(new ByteArrayInputStream(result
                              .getBytes())));
              doc.getDocumentElement().normalize();
              // Only Recharge elements are read; a response without them yields zero records and
              // the toast below.
              NodeList records = doc.getElementsByTagName("Recharge");
              if (records.getLength() > 0) {

                  for (int s = 0; s < records.getLength(); s++) {

                      Node recordNode = records.item(s);
                      if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                          Element recordElement = (Element) recordNode;

                          GridItem5 item = new GridItem5();
                          // A Recharge without a Bank or Id child throws inside getValue, and the
                          // catch ends the loop, leaving earlier items in the list.
                          String Bank = getValue("Bank", recordElement);
                          String  Id = getValue("Id", recordElement);

                          item.setName(Bank);
                          item.setId(Id);
                          mGridData.add(item);
                      }
                  }
              } else {
                  Toast.makeText(getApplicationContext(),
                          "No record(s) found",
                          Toast.LENGTH_LONG).show();
              }
          }catch (Exception ex)
          {

              ex.printStackTrace();
          }
      }catch (Exception e) { e.printStackTrace(); }
  }
    /**
     * Returns the value of the first child node of the first element named tag, or an empty string
     * when that element has no children. When no element has that tag, item(0) is null and the
     * call throws to the caller's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value ="";
        if(node!=null)
            value = nodes.item(0).getNodeValue();
        return value;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu with no entries.
        return true;
    }
}
