/*
 * Shows the distributors of the logged-in user in a grid, fetched from a web page and parsed from
 * XML. onCreate reads the stored credentials and calls getsearch, which builds the request URL,
 * binds a fresh adapter and sends the request through WebService. Its callback passes the response
 * to parseResult, which appends one GridItem5 per Recharge element to mGridData before the adapter
 * is refreshed. The options-menu SearchView then filters that in-memory list without a new
 * request, while the search button runs a new server search.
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
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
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

public class DistributorList extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private ProgressBar mProgressBar;

    private GridView mGridView;
    /**
     * Holds every row from the latest response. The menu filter reads this list, not the adapter,
     * so filtered views can always be rebuilt from the full set.
     */
    private ArrayList<GridItem5> mGridData;
    private GridViewAdapter5 mGridAdapter;
    EditText etNo;
    ImageButton bttnSearch;


    SharedPreferences SharedPrefs;
    Intent intent;
    String page = "distributorlistnew.aspx", title = "Distributor List";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_distributor_list);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);



        setTitle(title);


        // The Username and Password stored here are sent with every request built in getsearch.
        SharedPrefs = getSharedPreferences("MyPrefs",
                Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bttnSearch=(ImageButton)findViewById(R.id.bttnSearch);
        etNo=(EditText)findViewById(R.id.etNo);

        // The first load sends the literal text "null" as the search text, so the server decides
        // what an unfiltered request returns.
        getsearch("null");

        // Each click starts a full new request with the typed text, replacing the grid's adapter
        // and its data.
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch(etNo.getText().toString());
            }
        });

    }

    /**
     * Each call resets the grid to a new empty list before the response arrives, so rows from an
     * earlier search never mix with the new ones.
     */
    private void getsearch(String strsearch) {
        try {

            // For example, stored user "a b" with password "x&y" and search "98" gives
            // "...distributorlistnew.aspx?UserName=a+b&Password=x%26y&searchtext=98". If no
            // Username or Password is stored, encode throws, the catch below prints it, and no
            // request is sent.
            String FEED_URL = clsVariables.Url + page + "?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&searchtext="
                    + URLEncoder.encode(strsearch, "UTF-8");

            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            //Initialize with empty data
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter5(this, R.layout.grid_item_layout5, mGridData, this);
            final Animation animationFadeIn = AnimationUtils.loadAnimation(this,
                    R.anim.fade_out);
            // Each cell starts its fade 0.2 of the animation's duration after its column
            // neighbour, and each row 0.2 after the row above it.
            final LayoutAnimationController animationController = new GridLayoutAnimationController(
                    animationFadeIn, 0.2f, 0.2f);
            mGridView.setLayoutAnimation(animationController);

            mGridView.setAdapter(mGridAdapter);
            WebService web = new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    // parseResult must fill mGridData before setGridData is called, or the adapter
                    // would be handed an empty list.
                    parseResult(responseData);
                    mGridAdapter.setGridData(mGridData);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // On failure mGridData stays empty, so the grid and the menu filter both show
                    // nothing.
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DistributorList.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            web.execute();

            // The bar is shown after execute is called and is hidden in both callbacks.
            mProgressBar.setVisibility(View.VISIBLE);
            final Context context = this;
            //Grid view click event

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // no recharge type is handed to this list, so its rows open no recharge screen
                    if (intent == null) return;
                    //Get item at position
                    GridItem item = (GridItem) parent.getItemAtPosition(position);

                    Toast.makeText(context, item.getTitle(), Toast.LENGTH_SHORT).show();

                    if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                        Intent i = new Intent(context, Prepaid.class);
                        i.putExtra("title", item.getTitle());
                        i.putExtra("image", item.getImage());
                        i.putExtra("opcode", item.getOpcode());
                        startActivity(i);
                    }
                    else
                    if (intent.getStringExtra("rechargetype").equals("DTH")) {
                        Intent i = new Intent(context, DTH.class);
                        i.putExtra("title", item.getTitle());
                        i.putExtra("image", item.getImage());
                        i.putExtra("opcode", item.getOpcode());
                        startActivity(i);
                    }
                    else
                    if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                        Intent i = new Intent(context, Postpaid.class);
                        i.putExtra("title", item.getTitle());
                        i.putExtra("image", item.getImage());
                        i.putExtra("opcode", item.getOpcode());
                        startActivity(i);
                    }


                }
            });

        } catch (Exception ex) {
            // Any failure while setting up the request is only printed, leaving the screen without
            // data.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem menuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) menuItem.getActionView();

        // Looks up the platform's own search icon inside the SearchView by its resource name so it
        // can be replaced with the filter icon and tinted white.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_filter);
        v.setColorFilter(getResources().getColor(R.color.white));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself; filtering
                // happens only as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Matching is case-sensitive, and an empty query matches every row because
                // contains("") is true for all strings.
                System.out.println("output:......." + newText);
                ArrayList<GridItem5> listDatatemp = new ArrayList<>();

                for (int i = 0; i < mGridData.size(); i++) {
                    GridItem5 item = mGridData.get(i);
                    System.out.println("output:......." + newText);
                    // A row is kept if any one of its seven fields contains the text.
                    if (item.getId().contains(newText) || item.getName().contains(newText) || item.getBalance().contains(newText) || item.getUsername().contains(newText) || item.getDmr().contains(newText) || item.getCreditid().contains(newText) || item.getNumber().contains(newText)) {
                        System.out.println("output:......." + item.getId());
                        listDatatemp.add(item);
                    }

                    // The adapter is replaced on each pass of the loop, so after the last row the
                    // grid shows all matches. When mGridData is empty the loop body never runs,
                    // and the grid keeps whatever adapter it had.
                    mGridAdapter = new GridViewAdapter5(DistributorList.this, R.layout.grid_item_layout5, listDatatemp, DistributorList.this);
                    final Animation animationFadeIn = AnimationUtils.loadAnimation(DistributorList.this,
                            R.anim.fade_out);
                    final LayoutAnimationController animationController = new GridLayoutAnimationController(
                            animationFadeIn, 0.2f, 0.2f);
                    mGridView.setLayoutAnimation(animationController);

                    mGridView.setAdapter(mGridAdapter);
                }

                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Reads all lines and joins them with no separator, so the input "a\nb" becomes "ab". The
     * stream is closed only when reading ends without an exception.
     */
    String streamToString(InputStream inputStream) throws IOException {

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                inputStream));

        String line;

        String result = "";

        while ((line = bufferedReader.readLine()) != null)

            result += line;

        /* Close Stream */

        if (null != inputStream) {

            inputStream.close();

        }

        return result;
    }

    /**
     * Parses the XML response and appends one item per Recharge element to mGridData; it never
     * clears the list, which getsearch does before each request.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);
            // The response text is turned into bytes with the platform default charset before the
            // parser reads it.
            DocumentBuilder documentBuilder = DocumentBuilderFactory
                    .newInstance().newDocumentBuilder();
            Document doc = documentBuilder
                    .parse(new InputSource(new ByteArrayInputStream(result
                            .getBytes())));

            // Merges adjacent text nodes so getValue can read each field's whole text from the
            // first child alone.
            doc.getDocumentElement().normalize();
            String nodeName = "Recharge";

            NodeList records = doc.getElementsByTagName(nodeName);

            // With zero Recharge elements the user gets a toast and mGridData stays empty.
            if (records.getLength() > 0) {

                for (int s = 0; s < records.getLength(); s++) {
                    Node recordNode = records.item(s);

                    if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element recordElement = (Element) recordNode;


                        final GridItem5 item = new GridItem5();


                        // If any of these tags is absent, getValue throws. The catch below then
                        // ends parsing, keeping the records already added and dropping the rest.
                        String Name = getValue("Name", recordElement);
                        String Id = getValue("Id", recordElement);
                        String Username = getValue("Username", recordElement);

                        String Mobile = getValue("Mobile", recordElement);
                        String Balance = getValue("Balance", recordElement);
                        String DMR = getValue("DMR", recordElement);
                        String CreditId = getValue("CreditId", recordElement);
                        item.setName(Name);
                        item.setId(Id);
                        item.setUsername(Username);
                        item.setNumber(Mobile);
                        item.setCreditid(CreditId);
                        item.setBalance(Balance);
                        item.setDmr(DMR);

                        mGridData.add(item);
                    }

                }

            } else {
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception Ex) {
                Ex.printStackTrace();
            }
        }
    }

    /**
     * Returns the text of the first descendant with the given tag, or "" when that element has no
     * children. For example, "<Balance/>" yields "" and "<Balance>50</Balance>" yields "50".
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        String value = "";
        if (node != null) {
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes the screen instead of navigating to a parent activity.
        switch (item.getItemId()) {
            //Home button
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
