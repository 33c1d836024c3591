/*
 * Shows the recharge transactions of the signed-in account's downline users, filtered by a date
 * range and an optional user. onCreate fills both date fields with today's date, wires the date
 * pickers and the user spinner, then calls getsearch2 to load the user list and getsearch to load
 * the first report. Both loaders send the stored Username and Password to a server page through
 * WebService and parse the XML reply in a callback: parseResult2 fills the spinner lists and
 * parseResult fills the grid rows. The fields fromstring, tostring and UserId are shared between
 * the pickers, the spinner and getsearch, so each search uses whatever was last picked.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import android.widget.Spinner;
import android.widget.TextView;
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

public class DownlineReport extends AppCompatActivity {

    private static final String TAG = Rechargehistory.class.getSimpleName();
    SharedPreferences SharedPrefs;
    Intent intent;
    ImageButton imgFrom, imgTo;
    EditText etFrom, etTo;
    ImageView imgErrow;
    /**
     * Both dates are kept as dd-MM-yyyy text and go into the report query as they are, without URL
     * encoding.
     */
    String fromstring = "", tostring = "";
    /**
     * userNames and griditem are filled side by side by parseResult2, so a spinner position is
     * also an index into griditem.
     */
    ArrayList<String> userNames;
    ArrayList<GridItem> griditem;
    Spinner spUsers;
    /**
     * The literal text "null" is what the query sends as userid when the " - All - " entry is
     * picked.
     */
    String UserId = "null";
    Button bttnSearch;
    private ProgressBar mProgressBar;
    private GridView mGridView;
    private GridViewAdapter2 mGridAdapter;
    /**
     * Rows of the current report; getsearch replaces this list and its adapter on every search.
     */
    private ArrayList<GridItem2> mGridData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downline_report);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Downline Transactions");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        spUsers = (Spinner) findViewById(R.id.spUsers);
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        imgFrom = (ImageButton) findViewById(R.id.imgFrom);
        imgTo = (ImageButton) findViewById(R.id.imgTo);
        bttnSearch = (Button) findViewById(R.id.bttnSearch);
        imgErrow = (ImageView) findViewById(R.id.imgErrow);
        // myCalendar backs the From date and myCalendar2 the To date, so each picker reopens on
        // the date last chosen for its field.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        // Stores the picked From date in myCalendar and writes it, zero padded, to both etFrom and
        // fromstring.
        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months start at 0, hence the +1; a one-digit value gets a leading
                // zero, so monthOfYear 2 with dayOfMonth 5 gives 05-03 followed by the year.
                String month = "" + (monthOfYear + 1);
                if (month.length() == 1) {
                    month = "0" + (monthOfYear + 1);
                }
                String day1 = "" + dayOfMonth;
                if (day1.length() == 1) {
                    day1 = "0" + dayOfMonth;
                }

                etFrom.setText(day1 + "-" + month + "-" + year);
                fromstring = day1 + "-" + month + "-" + year;
            }

        };
        // Today's date is used for both ends of the range, so the first report covers only the
        // current day.
        String month = "" + (myCalendar.get(Calendar.MONTH) + 1);
        String day = "" + myCalendar.get(Calendar.DAY_OF_MONTH);
        String month2 = "" + (myCalendar2.get(Calendar.MONTH) + 1);
        String day2 = "" + myCalendar2.get(Calendar.DAY_OF_MONTH);
        // The same padding as in the listeners, done inline: day 7 of month index 10 becomes
        // "07-11-" plus the year.
        fromstring = "" + ((day.length() == 1) ? ("0" + myCalendar.get(Calendar.DAY_OF_MONTH)) : myCalendar.get(Calendar.DAY_OF_MONTH)) + "-" + ((month.length() == 1) ? ("0" + (myCalendar.get(Calendar.MONTH) + 1)) : (myCalendar.get(Calendar.MONTH) + 1)) + "-" + (myCalendar.get(Calendar.YEAR));
        etFrom.setText(fromstring);
        tostring = "" + ((day2.length() == 1) ? ("0" + myCalendar2.get(Calendar.DAY_OF_MONTH)) : myCalendar2.get(Calendar.DAY_OF_MONTH)) + "-" + ((month2.length() == 1) ? ("0" + (myCalendar2.get(Calendar.MONTH) + 1)) : (myCalendar2.get(Calendar.MONTH) + 1)) + "-" + (myCalendar2.get(Calendar.YEAR));
        etTo.setText(tostring);
        // Same as the From listener, but it updates myCalendar2, etTo and tostring.
        final DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String month = "" + (monthOfYear + 1);
                if (month.length() == 1) {
                    month = "0" + (monthOfYear + 1);
                }
                String day1 = "" + dayOfMonth;
                if (day1.length() == 1) {
                    day1 = "0" + dayOfMonth;
                }

                etTo.setText(day1 + "-" + month + "-" + year);
                tostring = day1 + "-" + month + "-" + year;
            }

        };
        // The text field and its image button open the same picker, so either can be tapped.
        etFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        etTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        imgFrom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        imgTo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new DatePickerDialog(DownlineReport.this, R.style.DialogTheme, date2, myCalendar2
                        .get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // The arrow image has no picker of its own; it opens the spinner's drop-down.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spUsers.performClick();
            }
        });
        spUsers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Position 0 is the " - All - " entry that parseResult2 always adds first.
                if (position == 0) {
                    UserId = "null";
                } else {
                    // Any other position reads the user's Id from griditem at the same index.
                    UserId = griditem.get(position).getOpcode();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // The user list and the first report are requested one after the other, and the Search
        // button repeats the report request.
        getsearch2();
        getsearch();
        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getsearch();
            }
        });
    }

    private void getsearch2() {
        try {

            // The stored credentials are URL encoded; String.valueOf turns a missing preference
            // into the text "null" before encoding.
            String FEED_URL = clsVariables.Url + "getusers.aspx?UserName=" + URLEncoder.encode(String.valueOf(SharedPrefs.getString("Username", null)), "UTF-8") + "&Password=" + URLEncoder.encode(String.valueOf(SharedPrefs.getString("Password", null)), "UTF-8");
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // The callback builds the spinner adapter from userNames once parseResult2 has rebuilt
            // it, then hides the progress bar.
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    parseResult2(responseData);
                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(DownlineReport.this, android.R.layout.simple_spinner_item, userNames);
                    spinnerArrayAdapter.setDropDownViewResource(R.layout.simple_dialog);
                    spUsers.setAdapter(spinnerArrayAdapter);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DownlineReport.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
            // The bar is shown right after the request starts, and both callbacks hide it again.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void parseResult2(String result) {
        try {
            System.out.println(result);
            // Both lists are recreated on each parse, so reloading the user list never duplicates
            // entries.
            griditem = new ArrayList<>();
            userNames = new ArrayList<>();
            // The " - All - " entry with opcode "0" is added to both lists before any server data,
            // which keeps index 0 as the "no filter" choice.
            GridItem mGridItem = new GridItem();
            mGridItem.setTitle(" - All - ");
            mGridItem.setOpcode("0");
            griditem.add(mGridItem);
            userNames.add(" - All - ");
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                // The reply string is turned back into bytes with the platform default charset for
                // the XML parser.
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                // Each user is a Recharge element whose User child gives the spinner label and
                // whose Id child gives the filter value.
                NodeList records = doc.getElementsByTagName("Recharge");
                if (records.getLength() > 0) {
                    for (int s = 0; s < records.getLength(); s++) {
                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element recordElement = (Element) recordNode;
                            mGridItem = new GridItem();
                            String Title = getValue("User", recordElement);
                            String Id = getValue("Id", recordElement);
                            mGridItem.setTitle(Title);
                            mGridItem.setOpcode(Id);
                            griditem.add(mGridItem);
                            userNames.add(Title);
                        }
                    }
                } else {
                    // With no records the spinner still holds the " - All - " entry.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void getsearch() {
        try {
            // Builds the report query from the credentials, the two date strings and UserId as
            // they are at the moment Search is pressed.
            String FEED_URL = clsVariables.Url + "getrecharges2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&from=" + fromstring + "&to=" + tostring + "&userid=" + UserId;
            mGridView = (GridView) findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            // A new empty list and adapter are attached before the request, so the old rows
            // disappear while the new ones load.
            mGridData = new ArrayList<GridItem2>();
            mGridAdapter = new GridViewAdapter2(this, R.layout.grid_item_layout2, mGridData);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
            // Grid cells fade in one after another, with a 0.2 delay factor across columns and
            // down rows.
            GridLayoutAnimationController controller = new
                    GridLayoutAnimationController(animation, .2f, .2f);
            mGridView.setLayoutAnimation(controller);
            mGridView.setAdapter(mGridAdapter);
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // parseResult has already appended rows to mGridData; the adapter is only
                    // refreshed when it reports "found".
                    if (parseResult(responseData).equals("found")) {
                        mGridAdapter.setGridData(mGridData);
                    } else {
                        Toast.makeText(DownlineReport.this, "No data found", Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(DownlineReport.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
            mProgressBar.setVisibility(View.VISIBLE);
            // The click listener is attached again on each search.
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // no recharge type is handed to this list, so its rows open no recharge screen
                    if (intent == null) return;
                    GridItem item = (GridItem) parent.getItemAtPosition(position);
                    // The rechargetype extra decides the screen: Mobile opens Prepaid, DTH opens
                    // DTH, and Postpaid opens Postpaid, each with the item's title, image and
                    // opcode.
                    if (intent.getStringExtra("rechargetype").equals("Mobile")) {
                        Intent rechargeIntent = new Intent(DownlineReport.this, Prepaid.class);
                        rechargeIntent.putExtra("title", item.getTitle());
                        rechargeIntent.putExtra("image", item.getImage());
                        rechargeIntent.putExtra("opcode", item.getOpcode());
                        startActivity(rechargeIntent);
                    } else if (intent.getStringExtra("rechargetype").equals("DTH")) {
                        Intent rechargeIntent = new Intent(DownlineReport.this, DTH.class);
                        rechargeIntent.putExtra("title", item.getTitle());
                        rechargeIntent.putExtra("image", item.getImage());
                        rechargeIntent.putExtra("opcode", item.getOpcode());
                        startActivity(rechargeIntent);
                    } else if (intent.getStringExtra("rechargetype").equals("Postpaid")) {
                        Intent rechargeIntent = new Intent(DownlineReport.this, Postpaid.class);
                        rechargeIntent.putExtra("title", item.getTitle());
                        rechargeIntent.putExtra("image", item.getImage());
                        rechargeIntent.putExtra("opcode", item.getOpcode());
                        startActivity(rechargeIntent);
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped; the stream is closed after reading.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        if (stream != null)
            stream.close();
        return result;
    }

    /**
     * Returns "found" when the reply has at least one Recharge element and "notfound" when it has
     * none or cannot be parsed, appending one GridItem2 to mGridData for each Recharge element.
     */
    private String parseResult(String result) {
        String data = "";
        try {
            System.out.println(result);
            try {
                DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
                Document doc = db.parse(is);
                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("Recharge");
                // Counting Recharge elements, not parsed rows, decides the result, so a reply of
                // only non-element nodes would still count as found.
                if (records.getLength() > 0) {
                    for (int s = 0; s < records.getLength(); s++) {
                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                            Element recordElement = (Element) recordNode;
                            GridItem2 mGridItem = new GridItem2();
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
                            String User = getValue("User", recordElement);
                            String Date = getValue("Date", recordElement);
                            String OperatorRef = getValue("OperatorRef", recordElement);
                            String Dispute = getValue("Dispute", recordElement);
                            mGridItem.setServicetype(Service);
                            mGridItem.setImage(Logo);
                            mGridItem.setDispute(Dispute);
                            mGridItem.setRechargeid(Id);
                            mGridItem.setOpname(Operator);
                            mGridItem.setNumber(Number);
                            mGridItem.setCost(Cost);
                            mGridItem.setCommamt(CommAmt);
                            mGridItem.setAmount(Amount);
                            mGridItem.setBalance(ClosingBal);
                            mGridItem.setStatus(Status);
                            mGridItem.setRechargedate(Date);
                            mGridItem.setUser(User);
                            mGridItem.setOperatorid(OperatorRef);
                            // Rows are added to the list that getsearch already gave the adapter.
                            mGridData.add(mGridItem);
                        }
                    }
                    data = "found";
                } else {
                    data = "notfound";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // A parse failure is reported like an empty result, so the user sees "No data
                // found" instead of the network error toast.
                data = "notfound";
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            data = "notfound";
            return data;
        }
    }

    /**
     * Returns the text of the first child node of the first descendant element named tag.
     */
    private static String getValue(String tag, Element element) {
        // Only the first match is read, so a repeated tag keeps its first value.
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        // An empty element such as <Cost/> has no child node and gives the empty string.
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action bar's up arrow closes this screen and returns to the previous one.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Shows messagetxt in the my_dialog layout, inflated against the content view for layout
     * params but not attached to it.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OK button only hides the dialog.
                alertDialog.hide();
            }
        });
    }
}
