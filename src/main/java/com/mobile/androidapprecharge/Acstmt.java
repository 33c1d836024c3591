/*
 * Shows an account statement for a chosen date range. Two date fields start at today's date, and
 * each opens a date picker that rewrites the matching from or to string. getsearch builds a
 * request URL from the stored credentials and those strings and hands it to WebService. Its
 * callback passes the reply to parseResult, which copies the first data element of the XML into
 * the string fields. Only when that returns 1 are the sixteen tiles and the user line filled from
 * those fields. The report loads once in onCreate and again when the menu item R.id.mybutton is
 * chosen; picking dates alone does not reload it.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Acstmt extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    /**
     * Preferences file MyPrefs; getsearch reads the Username and Password keys from it for every
     * request.
     */
    SharedPreferences SharedPrefs;
    /**
     * Looked up in getsearch before each request, shown once the request has started, and hidden
     * again by either callback.
     */
    private ProgressBar mProgressBar;
    TextView tvUsername;
    /**
     * First group of report tiles, filled from the response tags without a 2 suffix and drawn in
     * purple.
     */
    TextView bttnOpBal,bttnCloBal,bttnAddBal,bttnBalTransfer,bttnTotalRecharge,bttnOldRecharge,bttnCommission,bttnSurcharge;
    /**
     * Second group, filled from the tags ending in 2 and drawn in a different colour.
     */
    TextView bttnOpBal2,bttnCloBal2,bttnAddBal2,bttnBalTransfer2,bttnTotalRecharge2,bttnOldRecharge2,bttnCommission2,bttnSurcharge2;
    /**
     * Dates sent as the from and to query parameters, always in dd-MM-yyyy form with the day and
     * month padded to two digits; they start as today and change only through the date pickers.
     */
    String fromstring="";
    String tostring="";
    String username= "";
    String mobile= "";
    /**
     * Values copied from the response by parseResult. They keep their old contents when a later
     * parse fails, and the tiles are redrawn only after a successful parse.
     */
    String addbal= "";
    String baltransfer= "";
    String success= "";
    String surcharge= "";
    String comm= "";
    String opBal= "";
    String cloBal= "";
    String addbal2= "";
    String baltransfer2= "";
    String success2= "";
    String surcharge2= "";
    String comm2= "";
    String opBal2= "";
    String cloBal2= "";
    EditText etFrom,etTo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acstmt);
        this.overridePendingTransition(R.anim.right_move,R.anim.move_left);
        this.setTitle("Reports");
        SharedPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etFrom = (EditText) findViewById(R.id.etFrom);
        etTo = (EditText) findViewById(R.id.etTo);
        tvUsername=(TextView)findViewById(R.id.tvUsername);
        bttnOpBal=(TextView)findViewById(R.id.bttnOpBal);
        bttnCloBal=(TextView)findViewById(R.id.bttnCloBal);
        bttnAddBal=(TextView)findViewById(R.id.bttnAddBal);
        bttnBalTransfer=(TextView)findViewById(R.id.bttnBalTransfer);
        bttnTotalRecharge=(TextView)findViewById(R.id.bttnTotalRecharge);
        bttnOldRecharge=(TextView)findViewById(R.id.bttnOldRecharge);
        bttnCommission=(TextView)findViewById(R.id.bttnCommission);
        bttnSurcharge=(TextView)findViewById(R.id.bttnSurcharge);
        bttnOpBal2=(TextView)findViewById(R.id.bttnOpBal2);
        bttnCloBal2=(TextView)findViewById(R.id.bttnCloBal2);
        bttnAddBal2=(TextView)findViewById(R.id.bttnAddBal2);
        bttnBalTransfer2=(TextView)findViewById(R.id.bttnBalTransfer2);
        bttnTotalRecharge2=(TextView)findViewById(R.id.bttnTotalRecharge2);
        bttnOldRecharge2=(TextView)findViewById(R.id.bttnOldRecharge2);
        bttnCommission2=(TextView)findViewById(R.id.bttnCommission2);
        bttnSurcharge2=(TextView)findViewById(R.id.bttnSurcharge2);
        // Two separate calendars hold the last picked from and to dates, so reopening a picker
        // starts at the previous choice.
        final Calendar myCalendar = Calendar.getInstance();
        final Calendar myCalendar2 = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // monthOfYear is zero-based, hence the +1. Single digits get a leading zero, so
                // dayOfMonth 5 and monthOfYear 2 become "05-03-" followed by the year.
                String months=monthOfYear+1+"";
                if(months.length()==1){
                    months="0"+(monthOfYear+1);
                }
                String days=dayOfMonth+"";
                if(days.length()==1){
                    days="0"+dayOfMonth;
                }
                etFrom.setText(days + "-"+months+"-"+year);
                // Only the stored string changes here; the report is not fetched again until the
                // menu refresh runs getsearch.
                fromstring= days + "-"+months+"-"+year;
            }
        };
        // Both calendars still hold the current time here, so the from and to defaults come out as
        // the same day.
        String months=(myCalendar.get(Calendar.MONTH)+1)+"";
        String days=(myCalendar.get(Calendar.DATE))+"";
        String months2=(myCalendar2.get(Calendar.MONTH)+1)+"";
        String days2=(myCalendar2.get(Calendar.DATE))+"";
        // Same padding as in the listeners, written inline: Calendar.MONTH is zero-based, and a
        // day or month below 10 gets a leading zero.
        fromstring= (days.length()==1? "0"+myCalendar.get(Calendar.DATE)+"" : ""+myCalendar.get(Calendar.DATE)+"") + "-"+(months.length()==1? "0"+(myCalendar.get(Calendar.MONTH)+1)+"" : ""+(myCalendar.get(Calendar.MONTH)+1)+"")+"-"+myCalendar.get(Calendar.YEAR);
        tostring= (days2.length()==1? "0"+myCalendar2.get(Calendar.DATE)+"" : ""+myCalendar2.get(Calendar.DATE)+"") + "-"+(months2.length()==1? "0"+(myCalendar2.get(Calendar.MONTH)+1)+"" : ""+(myCalendar2.get(Calendar.MONTH)+1)+"")+"-"+myCalendar2.get(Calendar.YEAR);
        etFrom.setText(fromstring);
        etTo.setText(tostring);
        DatePickerDialog.OnDateSetListener date2 = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                myCalendar2.set(Calendar.YEAR, year);
                myCalendar2.set(Calendar.MONTH, monthOfYear);
                myCalendar2.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                String months=monthOfYear+1+"";
                if(months.length()==1){
                    months="0"+(monthOfYear+1);
                }
                String days=dayOfMonth+"";
                if(days.length()==1){
                    days="0"+dayOfMonth;
                }
                etTo.setText(days + "-"+months+"-"+year);
                tostring= days + "-"+months+"-"+year;
            }
        };
        // The field opens a picker on click instead of taking typed text; the picker starts at the
        // date held in the matching calendar.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Acstmt.this,R.style.DialogTheme, date,myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        etTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Acstmt.this,R.style.DialogTheme, date2,myCalendar2.get(Calendar.YEAR), myCalendar2.get(Calendar.MONTH),
                        myCalendar2.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        // Loads the report for the default range, today to today, as soon as the screen opens.
        getsearch();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Reruns the request with the range currently held in fromstring and tostring.
            case R.id.mybutton:
                getsearch();
                return true;
            // The Up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.acreportmenu, menu);
        return true;
    }
    /**
     * Each call sends a new request, and its reply overwrites the shared fields and tiles whenever
     * it arrives.
     */
    private void getsearch() {
        String FEED_URL;
        try {
            // The credentials are URL-encoded. The date strings hold only digits and hyphens and
            // are appended unchanged. If either preference key is missing, getString returns null
            // and encode throws; the catch below handles it and no request is sent.
            FEED_URL =clsVariables.Url + "acstmt.aspx?UserName=" +
                    URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
                    "&from="+fromstring+"&to="+tostring;
            System.out.println("OUTPUT:.........."+clsVariables.Url + "acstmt.aspx");
            // The bar is fetched before the listener is built because both callbacks hide it.
            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
                                WebService webService = new WebService(this, FEED_URL, new OnTaskDoneListener() {

                                    @Override
                                    public void onTaskDone(String responseData) {
                                        // parseResult stores the values in the fields before it
                                        // returns 1, so the tiles below read the new data.
                                        if(parseResult(responseData)==1){                            
                                            tvUsername.setText(username+" ("+mobile+")");
                                            // Each tile is an HTML snippet: a bold label, a blank
                                            // line, then the rupee sign and the value in large
                                            // coloured text.
                                            bttnOpBal.setText(Html.fromHtml("<b>Opening Balance</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ opBal + "</big></font>"));
                                            bttnCloBal.setText(Html.fromHtml("<b>Closing Balance</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ cloBal + "</big></font>"));
                                            bttnAddBal.setText(Html.fromHtml("<b>Add Balance</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ addbal + "</big></font>"));
                                            bttnBalTransfer.setText(Html.fromHtml("<b>Balance Transfer</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ baltransfer + "</big></font>"));
                                            bttnTotalRecharge.setText(Html.fromHtml("<b>Total Recharge</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ success + "</big></font>"));
                                            // This tile is fixed at 0.0 and reads no response
                                            // value; the same holds for its twin in the second
                                            // group.
                                            bttnOldRecharge.setText(Html.fromHtml("<b>Add Old Refund</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 0.0</big></font>"));
                                            bttnCommission.setText(Html.fromHtml("<b>Commission</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ comm + "</big></font>"));
                                            bttnSurcharge.setText(Html.fromHtml("<b>Surcharge</b>" + "<br/><br/>" + "<font color='purple'><big>" +"\u20b9 "+ surcharge + "</big></font>"));
                                            bttnOpBal2.setText(Html.fromHtml("<b>Opening Balance</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ opBal2 + "</big></font>"));
                                            bttnCloBal2.setText(Html.fromHtml("<b>Closing Balance</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ cloBal2 + "</big></font>"));
                                            bttnAddBal2.setText(Html.fromHtml("<b>Add Balance</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ addbal2 + "</big></font>"));
                                            bttnBalTransfer2.setText(Html.fromHtml("<b>Balance Transfer</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ baltransfer2 + "</big></font>"));
                                            bttnTotalRecharge2.setText(Html.fromHtml("<b>Total Recharge</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ success2 + "</big></font>"));
                                            bttnOldRecharge2.setText(Html.fromHtml("<b>Add Old Refund</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 0.0</big></font>"));
                                            bttnCommission2.setText(Html.fromHtml("<b>Commission</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ comm2 + "</big></font>"));
                                            bttnSurcharge2.setText(Html.fromHtml("<b>Surcharge</b>" + "<br/><br/>" + "<font color='#0F2B70'><big>" +"\u20b9 "+ surcharge2 + "</big></font>"));
                                        }
                                        else{                                            
                                            // Reached whenever parseResult returns 0, including
                                            // the case where it has already shown a dialog, so the
                                            // raw reply is toasted as well.
                                            Toast.makeText(Acstmt.this,responseData, Toast.LENGTH_SHORT).show();
                                        }                                        
                                        // Hidden on both branches, so the bar is gone after any
                                        // reply.
                                        mProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        // Network failure path: no fields change and the previous
                                        // tiles stay on screen.
                                        mProgressBar.setVisibility(View.GONE);
                                        Toast.makeText(Acstmt.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                                    }

                                });
            webService.execute();
            // Shown after execute returns; the callbacks hide it again.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // Failures while building the URL or starting the request are only printed, so the
            // screen keeps its old contents.
            ex.printStackTrace();
        }
    }
    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped. The stream is closed once the end is reached, but not when reading throws.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(stream));
        String line; String result = "";
        while ((line = br.readLine()) != null) {
            result += line;
        }
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }
    /**
     * Returns 1 only when the first data element has status Success and every value tag has been
     * copied into the fields. Any other status shows the server message in a dialog and returns 0.
     * A reply with no data element returns 0 without a dialog. A parse error or a missing tag is
     * shown as its exception message.
     */
    private int parseResult(String result) {
        int isSuccess = 0;
        try {
            System.out.println("sfggggggggggOutput:.................."+result);            
            try{
                DocumentBuilderFactory factory = null;
                DocumentBuilder builder = null;
                Document doc = null;
                NodeList records = null;

                factory = DocumentBuilderFactory.newInstance();
                builder = factory.newDocumentBuilder();
                // The whole reply string is parsed as one XML document; text that is not XML
                // throws and goes to the inner catch.
                doc = builder.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                // Only the first data element is read; any further ones are ignored.
                records = doc.getElementsByTagName("data");
                Node recordNode = null;
                Element recordElement=null;
                if (records.getLength() > 0) {
                    recordNode = records.item(0);
                    recordElement = (Element) recordNode;
                    String strstatus=getValue("status", recordElement);
                    String strmessage=getValue("message", recordElement);
                    // The comparison is exact and case-sensitive.
                    if (strstatus.equals("Success")){
                        // getValue throws if a tag is absent. One missing tag therefore stops the
                        // copy partway, leaving the earlier fields updated and isSuccess at 0.
                        username = getValue("username", recordElement);
                        mobile = getValue("mobile", recordElement);
                        addbal = getValue("addbal", recordElement);
                        baltransfer = getValue("baltransfer", recordElement);
                        success = getValue("success", recordElement);
                        surcharge = getValue("surcharge", recordElement);
                        comm = getValue("comm", recordElement);
                        opBal = getValue("opBal", recordElement);
                        cloBal = getValue("cloBal", recordElement);
                        addbal2 = getValue("addbal2", recordElement);
                        baltransfer2 = getValue("baltransfer2", recordElement);
                        success2 = getValue("success2", recordElement);
                        surcharge2 = getValue("surcharge2", recordElement);
                        comm2 = getValue("comm2", recordElement);
                        opBal2 = getValue("opBal2", recordElement);
                        cloBal2 = getValue("cloBal2", recordElement);
                        isSuccess = 1;
                    }else{
                        showCustomDialog(strmessage);
                    }
                }
            }catch (Exception ex) {
                showCustomDialog(ex.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }
    /**
     * Builds a one-button dialog from the my_dialog layout, puts the message in tvDialogText, and
     * lets OK hide it. The layout is inflated against the content view with attachToRoot false, so
     * the dialog holds the view.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    /**
     * Returns the text of the first child of the first element with this tag under the given
     * element. It returns an empty string when that element has no children, as with an empty tag.
     * If no element has the tag, item(0) is null and getChildNodes throws NullPointerException.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if (node !=null){
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }
}
