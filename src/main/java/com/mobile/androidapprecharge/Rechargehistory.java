/*
 * Shows a filterable recharge history screen that loads its records from a remote service.
 * onCreate sets both date fields to today, fills the status spinner through getsearch2, then runs
 * getsearch, and runs it again each time the Search button is pressed. getsearch builds a query
 * URL from the saved credentials, the two date strings, the spinner's status Id and the optional
 * number, then parses the XML reply into mGridData for the grid. The action-bar search box then
 * narrows the loaded mGridData locally, without a new request. The fields fromstring, tostring and
 * statusId are written by the pickers and spinner and read only when getsearch builds its URL.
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
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.GridLayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Spinner;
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

public class Rechargehistory extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    /**
     * Replaced by a new adapter on every getsearch call and on every keystroke in the filter box,
     * so always read the field rather than holding a reference to it.
     */
    private GridViewAdapter2 mGridAdapter;
    /**
     * The full result set of the latest search, which the filter box reads; getsearch swaps in a
     * fresh list before each request so old rows do not carry over.
     */
    private ArrayList<GridItem2> mGridData;
    SharedPreferences SharedPrefs;
    Intent intent;
    /**
     * Status records in spinner order, kept index-aligned with statusNames so a spinner position
     * maps straight to a record here.
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> statusNames;
    Spinner spUsers;
    EditText etFrom,etTo,etNo;
    Button bttnSearch;
    ImageView imgErrow;
    ImageButton imgFrom,imgTo;
    /**
     * The literal text "null" is what gets sent as the status parameter when no specific status is
     * chosen, so it must stay a string and never be a Java null, which URLEncoder.encode would
     * reject.
     */
    String statusId="null";
    /**
     * Hold dates as day-month-year with two-digit day and month; they go into the query string as
     * they are, without URL encoding.
     */
    String fromstring="",tostring="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargehistory);
        // Sets the slide animation for this screen's entry and must follow the activity start,
        // which is why it sits right after setContentView.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Recharge History");
        // Username and Password are read from this store on every request; if either is missing,
        // URLEncoder.encode gets null and throws, the catch prints it, and no request is sent.
        SharedPrefs = this.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        spUsers=(Spinner)findViewById(R.id.spUsers);
        etFrom=(EditText)findViewById(R.id.etFrom);
        etTo=(EditText)findViewById(R.id.etTo);
        etNo=(EditText)findViewById(R.id.etNo);
        imgErrow=(ImageView) findViewById(R.id.imgErrow);
        imgFrom=(ImageButton) findViewById(R.id.imgFrom);
        imgTo=(ImageButton) findViewById(R.id.imgTo);
        bttnSearch=(Button)findViewById(R.id.bttnSearch);
        // Two separate calendars let From and To remember their own picked dates; both start at
        // the current date, so the first search covers just today.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Zero-pads the month and day; for example monthOfYear 2 and dayOfMonth 5 give
                // "05-03-" followed by the year, since Calendar months count from zero.
                String month=""+(monthOfYear+1);
                if(month.length()==1)
                    month="0"+(monthOfYear+1);

                String date=""+dayOfMonth;
                if(date.length()==1)
                    date="0"+dayOfMonth;

                etFrom.setText(""+date+"-"+month+"-"+year);
                // fromstring is what getsearch sends; the text field is only the visible copy, so
                // both must be updated together.
                fromstring=""+date+"-"+month+"-"+year;

            }

        };
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String month=""+(monthOfYear+1);
                if(month.length()==1)
                    month="0"+(monthOfYear+1);

                String date=""+dayOfMonth;
                if(date.length()==1)
                    date="0"+dayOfMonth;

                etTo.setText(""+date+"-"+month+"-"+year);
                // Same padding as the From listener, written into tostring for the to parameter.
                tostring=""+date+"-"+month+"-"+year;
            }

        };

        String month=""+(myCalendar.get(Calendar.MONTH)+1);
        String day1=""+myCalendar.get(Calendar.DAY_OF_MONTH);

        String month2=""+(myCalendar2.get(Calendar.MONTH)+1);
        String day2=""+myCalendar2.get(Calendar.DAY_OF_MONTH);

        // Builds the starting From value with the same day-month-year padding the pickers use, so
        // a search before any date is picked still sends a well-formed date.
        fromstring=""+ (day1.length()==1?"0"+myCalendar.get(Calendar.DAY_OF_MONTH):""+myCalendar.get(Calendar.DAY_OF_MONTH)) + "-" +
                (month.length()==1?"0"+(myCalendar.get(Calendar.MONTH)+1):""+(myCalendar.get(Calendar.MONTH)+1)) + "-" +
                myCalendar.get(Calendar.YEAR);
        etFrom.setText(fromstring);


        // The else branch here yields an int rather than a string, but the leading empty string
        // makes the whole expression string concatenation, so the result is identical to the From
        // form.
        tostring=""+ ( day2.length()==1?"0"+myCalendar2.get(Calendar.DAY_OF_MONTH):myCalendar2.get(Calendar.DAY_OF_MONTH)) + "-" +
                (month2.length()==1?"0"+(myCalendar2.get(Calendar.MONTH)+1):""+(myCalendar2.get(Calendar.MONTH)+1)) + "-" +
                myCalendar2.get(Calendar.YEAR);
        etTo.setText(tostring);


        etFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the last chosen From date, because the listener above writes
                // each pick back into myCalendar.
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme,date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });
        etTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme,date2,
                        myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        // The calendar icon and the text field open the same picker with the same listener, so
        // either one updates fromstring.
        imgFrom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this, R.style.DialogTheme,date,
                        myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });

        imgTo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Rechargehistory.this,R.style.DialogTheme,date2,
                        myCalendar2.get(Calendar.YEAR),
                        myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)
                ).show();
            }
        });
        imgErrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow image just opens the spinner's drop-down, acting as part of the
                // spinner.
                spUsers.performClick();
            }
        });

        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position 0 sends "null" as the status; any other position sends the Id of the
                // record at the same index in griditem, which relies on parseResult2 adding to
                // griditem and statusNames in the same order.
                if(position==0)
                    statusId="null";
                else
                    statusId=griditem.get(position).getOpcode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        // The status list and the first history search are both started here; they share one
        // progress bar, so whichever reply arrives first hides it.
        getsearch2();
        getsearch();

        bttnSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            getsearch();
            }
        });
    }

    /**
     * Loads the status list into the users spinner
     */
    private void getsearch2() {
        try {
            // Credentials are URL-encoded because they may contain characters that are not allowed
            // in a query string.
            String FEED_URL = clsVariables.Url + "getstatus.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService webService = new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The adapter is built only after parsing, because parseResult2 replaces
                    // statusNames with a new list and the spinner must get that list.
                    parseResult2(responseData);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(Rechargehistory.this, android.R.layout.simple_spinner_item, statusNames);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    spUsers.setAdapter(spinnerArrayAdapter);

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Rechargehistory.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void parseResult2(String result) {
        try {
            System.out.println(result);
            // Both lists are recreated before parsing, so a failed or empty reply leaves the
            // spinner with no entries rather than stale ones.
            griditem = new ArrayList<>();
            statusNames=new ArrayList<>();
            DocumentBuilder db = null;
            try {
                db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                doc.getDocumentElement().normalize();
                // Status entries come back under the same Recharge tag as history rows, each read
                // for its User text and Id.
                NodeList records = doc.getElementsByTagName("Recharge");
                int totalRecords = records.getLength();
                if (totalRecords > 0) {
                    for (int s = 0; s < records.getLength(); s++) {
                        Node recordNode = records.item(s);
                        // Skips any non-element node so the cast below cannot fail.
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;
                            GridItem item = new GridItem();
                            String Title = getValue("User", recordElement);
                            String Id = getValue("Id", recordElement);
                            item.setTitle(Title);
                            item.setOpcode(Id);
                            griditem.add(item);
                            statusNames.add(Title);
                        }
                    }
                } else
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getsearch() {
        try {
            // An empty number box becomes the literal "null", matching how an unset status is
            // sent.
            String searchno="null";
            if(!etNo.getText().toString().equals(""))
                searchno=etNo.getText().toString();

            String FEED_URL = clsVariables.Url + "getrecharges.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8")+"&from="+ fromstring +"&to="+ tostring +"&status="+ URLEncoder.encode(statusId,"UTF-8")+"&searchno="+ URLEncoder.encode(searchno,"UTF-8");
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A fresh list and adapter per search means the filter box always works on the latest
            // results only.
            mGridData = new ArrayList<>();
            mGridAdapter = new GridViewAdapter2(this, R.layout.grid_item_layout2, mGridData);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);

            WebService webService = new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    // parseResult fills mGridData as a side effect and returns "found" only if the
                    // reply held at least one Recharge element; the rows reach the grid through
                    // setGridData here.
                    if(parseResult(responseData).equals("found"))
                        mGridAdapter.setGridData(mGridData);
                    else
                        Toast.makeText(Rechargehistory.this, "No data found", Toast.LENGTH_SHORT).show();

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Rechargehistory.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            webService.execute();
            mProgressBar.setVisibility(View.VISIBLE);

            /*
             * Grid view click event listener
             */
                mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        // no recharge type is handed to this list, so its rows open no recharge screen
                        if (intent == null) return;
                        GridItem item = (GridItem) parent.getItemAtPosition(position);
                        if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                            Intent intent = new Intent(Rechargehistory.this, Prepaid.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("image", item.getImage());
                            intent.putExtra("opcode", item.getOpcode());
                            startActivity(intent);
                        } else if (intent.getStringExtra("rechargetype").equals("DTH")) {
                            Intent intent = new Intent(Rechargehistory.this, DTH.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("image", item.getImage());
                            intent.putExtra("opcode", item.getOpcode());
                            startActivity(intent);
                        } else if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                            Intent intent = new Intent(Rechargehistory.this, Postpaid.class);
                            intent.putExtra("title", item.getTitle());
                            intent.putExtra("image", item.getImage());
                            intent.putExtra("opcode", item.getOpcode());
                            startActivity(intent);
                        }

                    }
                });
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);
        MenuItem item = menu.findItem(R.id.menuSearch);
        SearchView searchView = (SearchView) item.getActionView();
        // Looks up the platform SearchView's own search icon by its resource name so its image can
        // be replaced with the filter icon, tinted white.
        int searchImgId = getResources().getIdentifier("android:id/search_button", null, null);
        ImageView v = (ImageView) searchView.findViewById(searchImgId);
        v.setImageResource(R.drawable.ic_filter);
        v.setColorFilter(getResources().getColor(R.color.white));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView carry out its default submit action;
                // filtering happens only as the text changes.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                System.out.println("output:......."+newText);
                ArrayList<GridItem2> listDatatemp = new ArrayList<>();
                // String.contains is case-sensitive, and an empty query matches every row, so
                // clearing the box restores the full mGridData.
                for (int i = 0; i < mGridData.size(); i++) {
                    GridItem2 item = mGridData.get(i);
                    System.out.println("output:......."+newText);
                    if (item.getServicetype().contains(newText) ||
                            item.getDispute().contains(newText) ||
                            item.getImage().contains(newText) ||
                            item.getRechargeid().contains(newText) ||
                            item.getOpname().contains(newText) ||
                            item.getNumber().contains(newText) ||
                            item.getCost().contains(newText) ||
                            item.getCommamt().contains(newText) ||
                            item.getAmount().contains(newText) ||
                            item.getBalance().contains(newText) ||
                            item.getStatus().contains(newText) ||
                            item.getRechargedate().contains(newText) ||
                            item.getOperatorid().contains(newText) ) {
                        listDatatemp.add(item);
                    }

                    // The adapter is rebuilt inside the loop, so after the last pass the grid
                    // shows every matching row found in mGridData.
                    mGridAdapter = new GridViewAdapter2(Rechargehistory.this, R.layout.grid_item_layout2, listDatatemp);
                    Animation animation = AnimationUtils.loadAnimation(Rechargehistory.this, R.anim.fade_out);
                    GridLayoutAnimationController controller = new GridLayoutAnimationController(animation, .2f, .2f);
                    mGridView.setLayoutAnimation(controller);
                    mGridView.setAdapter(mGridAdapter);

                }
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks in the
     * input are dropped from the result.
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

    private String parseResult(String result) {
        try {

            System.out.println(result);
            DocumentBuilder db = null;
            try {
                db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

                // The reply text is turned into bytes and parsed as an in-memory XML document; any
                // parse error falls to the catch below and yields "notfound".
                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("Recharge");
                int totalRecords = records.getLength();
                // Zero Recharge elements counts as "notfound", which makes getsearch show its
                // no-data message instead of refreshing the grid.
                if (totalRecords > 0) {
                    for (int s = 0; s < records.getLength(); s++) {
                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;
                            GridItem2 item = new GridItem2();
                            String Logo = getValue("Logo", recordElement);
                            String Service = getValue("Service", recordElement);
                            String Id = getValue("Id", recordElement);
                            String Operator = getValue("Operator", recordElement);
                            String Number = getValue("Number", recordElement);
                            String Cost = getValue("Cost", recordElement);
                            String Amount = getValue("Amount", recordElement);
                            String ClosingBal = getValue("ClosingBal", recordElement);
                            String Status = getValue("Status", recordElement);
                            String CommAmt = getValue("CommAmt", recordElement);
                            // The User value is read but not stored; like the other getValue
                            // calls, it still throws if the tag is absent, which ends parsing with
                            // "notfound".
                            getValue("User", recordElement);
                            String Date = getValue("Date", recordElement);
                            String OperatorRef = getValue("OperatorRef", recordElement);
                            String Dispute = getValue("Dispute", recordElement);

                            item.setServicetype(Service);
                            item.setDispute(Dispute);
                            item.setImage(Logo);
                            item.setRechargeid(Id);
                            item.setOpname(Operator);
                            item.setNumber(Number);
                            item.setCost(Cost);
                            item.setCommamt(CommAmt);
                            item.setAmount(Amount);
                            item.setBalance(ClosingBal);
                            item.setStatus(Status);
                            item.setRechargedate(Date);
                            item.setOperatorid(OperatorRef);
                            mGridData.add(item);
                        }
                    }
                    return "found";
                } else
                    return "notfound";

            } catch (Exception ex) {
                ex.printStackTrace();

                return "notfound";
            }

        } catch (Exception e) {
            e.printStackTrace();

            return "notfound";
        }

    }

    /**
     * Returns the text of the first child of the first tag element with this name, or an empty
     * string when that element has no children. If no such element exists, item(0) is null and the
     * chained call throws, and the callers' catch blocks absorb this.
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
        switch (item.getItemId()) {


            // The home arrow enabled in onCreate closes this screen and returns to the previous
            // one.
            case android.R.id.home:
                finish();
                return true;
            default:

                return super.onOptionsItemSelected(item);
        }
    }
}
