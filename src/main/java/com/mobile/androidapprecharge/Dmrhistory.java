/*
 * Shows the user's DMR transactions for a date range chosen on this screen, loaded from the server
 * as XML and listed in a grid. Two date pickers keep fromstring and tostring in dd-MM-yyyy form.
 * getsearch runs once when the screen opens and again on each Search tap, sending those strings
 * with the saved username and password to getdmr.aspx. The reply goes through parseResult, which
 * fills mGridData from each Recharge element before the adapter shows it. The menu's search field
 * narrows the rows already loaded by matching text in any of their fields.
 */
package com.mobile.androidapprecharge;

import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmrhistory extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    Intent intent;
    EditText etFrom, etTo;
    ImageButton imgFrom, imgTo;
    Button bttnSearch;
    SharedPreferences SharedPrefs;
    /**
     * fromstring and tostring are the range sent to the server; both start as today's date and are
     * only changed by the two date listeners.
     */
    String fromstring = "", tostring = "";

    private GridViewAdapter10 mGridAdapter;
    /**
     * Holds every row of the latest search; getsearch replaces it with a fresh list, parseResult
     * appends to it, and the menu filter reads it.
     */
    private ArrayList<GridItem10> mGridData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmrhistory);
        // Sets the animations played as this screen opens.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.setTitle("DMR History");
        // Login details are read from MyPrefs each time a search URL is built.
        SharedPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();

        // Enable the Up button
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        imgFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgTo = (ImageButton) findViewById(R.id.imgTo);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);

        // myCalendar backs the from-date and myCalendar2 the to-date; each picker opens on the
        // date its calendar last held, so a reopened dialog shows the previous choice.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();

        // Stores the chosen day in myCalendar and writes it to both etFrom and fromstring, padding
        // day and month to two digits. The month is the index plus one because DatePicker months
        // start at zero, so day 5 with month index 2 gives 05-03- followed by the year.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month2 = (monthOfYear + 1) + "";
                if (month2.length() == 1) {
                    month2 = "0" + (monthOfYear + 1);
                }
                String day2 = dayOfMonth + "";
                if (day2.length() == 1) {
                    day2 = "0" + dayOfMonth;
                }

                etFrom.setText(day2 + "-" + month2 + "-" + year);

                fromstring = day2 + "-" + month2 + "-" + year;
            }
        };
        // Both ends of the range start on today's date with the same zero padding: day 9 with
        // month index 10 becomes 09-11, and day 23 with month index 0 becomes 23-01, each followed
        // by the year.
        String month1 = (myCalendar.get(Calendar.MONTH) + 1) + "", date0 = myCalendar.get(Calendar.DAY_OF_MONTH) + "";
        String month2 = (myCalendar2.get(Calendar.MONTH) + 1) + "", date1 = myCalendar2.get(Calendar.DAY_OF_MONTH) + "";
        fromstring = (date0.length()==1 ? "0" + (myCalendar.get(Calendar.DAY_OF_MONTH)) : "" + (myCalendar.get(Calendar.DAY_OF_MONTH))) + "-" + (month1.length() == 1 ? "0" + (myCalendar.get(Calendar.MONTH) + 1) : "" + (myCalendar.get(Calendar.MONTH) + 1)) + "-" + myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);
        tostring = (date1.length()==1 ? "0" + (myCalendar2.get(Calendar.DAY_OF_MONTH)) : "" + (myCalendar2.get(Calendar.DAY_OF_MONTH))) + "-" + (month2.length() == 1 ? "0" + (myCalendar2.get(Calendar.MONTH) + 1) : "" + (myCalendar2.get(Calendar.MONTH) + 1)) + "-" + myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);
        // Mirrors the from-date listener but updates myCalendar2, etTo and tostring.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month2 = (monthOfYear + 1) + "";
                if (month2.length() == 1) {
                    month2 = "0" + (monthOfYear + 1);
                }
                String day2 = dayOfMonth + "";
                if (day2.length() == 1) {
                    day2 = "0" + dayOfMonth;
                }

                etTo.setText(day2 + "-" + month2 + "-" + year);
                tostring = day2 + "-" + month2 + "-" + year;
            }
        };


        // Tapping a text field or its icon opens the same picker: etFrom and imgFrom both use date
        // and myCalendar, and etTo and imgTo both use date2 and myCalendar2.
        etFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        etTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        imgFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        imgTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(Dmrhistory.this, R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The first search runs at once with today as both from and to; later searches use
        // whatever dates the pickers have set.
        getsearch();
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getsearch();
            }
        });
    }

    /**
     * Builds the request, resets the grid with a new empty list and adapter, and starts the web
     * call; results arrive through the listener. Because the list and adapter are new on each
     * call, a repeated search shows only its own rows. Any exception is printed, and nothing after
     * it in the method runs. For example, if no username or password is saved, URLEncoder.encode
     * receives null and throws before any request is sent.
     */
    private void getsearch() {
        try {
            // The credentials are URL-encoded; the dates are appended as they are, since they hold
            // only digits and hyphens.
            final String FEED_URL = clsVariables.Url + "getdmr.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null),
                    "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null),
                    "UTF-8") + "&from=" + fromstring + "&to=" + tostring;
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            mGridData = new ArrayList<GridItem10>();
            mGridAdapter = new GridViewAdapter10(this, R.layout.dmrhistory_layout, mGridData);
            // Rows fade in one after another, with a 0.2 column delay and a 0.2 row delay in the
            // grid's layout animation.
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.fade_out);
            GridLayoutAnimationController controller = new GridLayoutAnimationController(
                    animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);
            new WebService(this, FEED_URL,
                    new OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            // parseResult reports found only when the reply holds at least one
                            // Recharge element; otherwise a toast is shown instead of refreshing
                            // the adapter.
                            if (parseResult(responseData).equals("found")) {
                                mGridAdapter.setGridData(mGridData);
                            } else {
                                Toast.makeText(Dmrhistory.this, "No data found", Toast.LENGTH_SHORT).show();
                            }
                            // The spinner is hidden on success and on error, undoing the show that
                            // follows the call.
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(Dmrhistory.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                        }
                    }
            ).execute();
            // The spinner is shown once the call has been started and stays until one of the
            // callbacks hides it.
            mProgressBar.setVisibility(View.VISIBLE);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // no recharge type is handed to this list, so its rows open no recharge screen
                    if (intent == null) return;
                    GridItem item = (GridItem) parent.getItemAtPosition(position);
                    // The target screen depends on the rechargetype extra: Mobile opens Prepaid,
                    // DTH opens DTH and Postpaid opens Postpaid, each given the row's title, image
                    // and opcode. Any other value opens nothing.
                    if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                        Intent intent = new Intent(Dmrhistory.this, Prepaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        Dmrhistory.this.startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("DTH")) {
                        Intent intent = new Intent(Dmrhistory.this, DTH.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        Dmrhistory.this.startActivity(intent);
                    } else if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                        Intent intent = new Intent(Dmrhistory.this, Postpaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());
                        Dmrhistory.this.startActivity(intent);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Puts a search field in the action bar and swaps its built-in search icon, found by the
     * platform id android:id/search_button, for a white filter icon. The field filters the rows
     * already loaded rather than querying the server.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem menuItem = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) menuItem.getActionView();
        int id = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView img=(ImageView) searchView.findViewById(id);
        img.setImageResource(R.drawable.ic_filter);
        img.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView; filtering happens
                // while the user types.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......." + newText);
                // Filtering is a case-sensitive substring test over thirteen text fields, so an
                // empty query matches every row and brings back the full list.
                ArrayList<GridItem10> listDatatemp = new ArrayList<GridItem10>();
                for (int i = 0; i < mGridData.size(); i++) {
                    GridItem10 item = mGridData.get(i);
                    System.out.println("output:......." + newText);
                    System.out.println("output:....." + item.getStatus());
                    if (item.getBank().contains(newText) || item.getIFSC().contains(newText) || item.getTranstype().contains(newText) || item.getRechargeid().contains(newText)
                            || item.getAccountname().contains(newText) || item.getAccountno().contains(newText) || item.getTotalamt().contains(newText) || item.getCommamt().contains(newText) || item.getAmount().contains(newText)
                            || item.getBalance().contains(newText) || item.getStatus().contains(newText) || item.getRechargedate().contains(newText) || item.getOperatorid().contains(newText)) {
                        listDatatemp.add(item);
                    }
                    // A new adapter over the matches gathered so far is set on each pass, so once
                    // the loop ends the grid shows every match. With no loaded rows the loop never
                    // runs and the grid is left as it is.
                    mGridAdapter = new GridViewAdapter10(Dmrhistory.this, R.layout.dmrhistory_layout, listDatatemp);
                    Animation animation = AnimationUtils.loadAnimation(Dmrhistory.this,
                            R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(
                            animation, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);
                }
                return false;

            }
        });
        return super.onCreateOptionsMenu(menu);
    }
    // Converting InputStream to String
    String streamToString(InputStream stream) throws IOException {
        // Lines are joined with no separator, so a body made of lines a and b comes back as ab;
        // the stream is closed once it has been fully read.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }

    /**
     * Parses the XML reply with DOM, appends one GridItem10 per Recharge element to mGridData and
     * returns found, or notfound when there are none. A parse error, or a child tag missing from a
     * record, makes the parser or getValue throw. The catch prints the error and the method
     * returns notfound, and any rows appended before the failure stay in mGridData.
     */
    private String parseResult(String result) {
        try {

            System.out.println("OUTPUT:......" + result);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // Normalizing merges adjacent text nodes, so the single first child that getValue
            // reads holds the whole value.
            doc.getDocumentElement().normalize();
            NodeList records = doc
                    .getElementsByTagName("Recharge");
            if(records.getLength()>0) {
                for (int s = 0; s < records.getLength(); s++) {
                    Node recordNode = records.item(s);
                    if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element recordElement = (Element) recordNode;
                        GridItem10 item = new GridItem10();
                        String IFSC = getValue("IFSC", recordElement);
                        String Bank = getValue("Bank", recordElement);
                        String Id = getValue("Id", recordElement);
                        String AccountName = getValue("AccountName", recordElement);
                        String AccountNo = getValue("AccountNo", recordElement);
                        String TotalAmount = getValue("TotalAmount", recordElement);
                        String Amount = getValue("Amount", recordElement);
                        String ClosingBal = getValue("ClosingBal", recordElement);
                        String Status = getValue("Status", recordElement);
                        String CommAmt = getValue("CommAmt", recordElement);
                        String TransType = getValue("TransType", recordElement);
                        String Date = getValue("Date", recordElement);
                        String OperatorRef = getValue("OperatorRef", recordElement);
                        // Some server tags map to differently named fields: Id to rechargeid,
                        // ClosingBal to balance, Date to rechargedate and OperatorRef to
                        // operatorid.
                        item.setBank(Bank);
                        item.setIFSC(IFSC);
                        item.setTranstype(TransType);
                        item.setRechargeid(Id);
                        item.setAccountname(AccountName);
                        item.setAccountno(AccountNo);
                        item.setTotalamt(TotalAmount);
                        item.setCommamt(CommAmt);
                        item.setAmount(Amount);
                        item.setBalance(ClosingBal);
                        item.setStatus(Status);
                        item.setRechargedate(Date);
                        item.setOperatorid(OperatorRef);
                        mGridData.add(item);
                    }
                }
            } else {
                return "notfound";
            }
            return "found";
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
                return "notfound";
            }
        }
        return "notfound";
    }
    /**
     * Returns the value of the first child of the first tag element under element, or an empty
     * string when that element has no children, as with an empty Status element. If the tag is
     * absent, item(0) returns null and the next call throws NullPointerException, which the
     * caller's catch handles.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null)
            value = nodeList.item(0).getNodeValue();
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button closes this screen
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
