/*
 * Electricity bill payment screen: it reads an operator code, title and logo URL from the
 * launching intent, shows the input fields that code needs, and sends requests to the server at
 * clsVariables.Url. Each network call runs off the UI thread, stores the raw reply in
 * responseMobile and posts a message number to handler, which parses the XML on the UI thread: 3
 * for a bill fetch, 1 for a payment, 2 for a subdivision or city list. The fetched bill amount is
 * kept in amount and is used whenever the amount box is hidden. A payment goes through a confirm
 * dialog and, when the pinsecurity preference is on, a PIN dialog before creditbalance sends it.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Its fields are shared by the click listeners, the worker threads and handler; onCreate binds the
 * views once, and worker threads later read input text from them.
 */
public class Electricity extends AppCompatActivity {

    /**
     * Holds the overlay from CustomProgress.getInstance(), shown before each request and hidden
     * when handler or a WebService error callback runs.
     */
    CustomProgress customProgress;


    LinearLayout liBilldetails,llSubdivision;
    ImageView imgLogo,imgSubdivisioncode;
    TextView tvOperator,tvBillname,tvBillamount,tvBillno,tvBilldate,tvBillperiod,tvBillduedate,tvAmount,tvIfsc;
    Button bttnFetch,bttnRecharge;
    /**
     * PIN entry dialog, kept as a field so that a successful payment reply in handler case 1 can
     * cancel it.
     */
    AlertDialog dialog1;
    EditText etMobile,etAmount,etBillingUnit,etProcessingCycle,etSubdivisioncode;
    /**
     * responseMobile carries the last raw server reply from a worker thread or callback to
     * handler, and each sender writes it before posting its message. amount is the bill amount
     * from the last fetch: "0.000" until a fetch succeeds, and again after a successful payment.
     */
    String responseMobile="",opcode="",amount="0.000";
    SharedPreferences SharedPrefs;
    /**
     * Subdivision or city entries parsed in handler case 2; the list is rebuilt on each reply.
     */
    private ArrayList<Product> mProductArrayList;
    private MyAdapter adapter1;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Electricity");
        // Every request reads the credentials and the pinsecurity flag from this private
        // preference file.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // title and image come from the launching intent and are reused by the confirm dialog,
        // which is why the listeners capture them.
        String title=getIntent().getStringExtra("title");
        String image=getIntent().getStringExtra("image");
        // opcode decides which fields are shown below and which extra parameters creditbalance
        // adds.
        opcode=getIntent().getStringExtra("opcode");
        liBilldetails=findViewById(R.id.liBilldetails);
        tvOperator=findViewById(R.id.tvOperator);
        tvBillname=findViewById(R.id.tvBillname);
        tvBillamount=findViewById(R.id.tvBillamount);
        tvBillno=findViewById(R.id.tvBillno);
        tvBilldate=findViewById(R.id.tvBilldate);
        tvBillperiod=findViewById(R.id.tvBillperiod);
        tvBillduedate=findViewById(R.id.tvBillduedate);
        tvAmount=findViewById(R.id.tvAmount);
        etAmount=findViewById(R.id.etAmount);
        etMobile=findViewById(R.id.etMobile);
        bttnFetch=findViewById(R.id.bttnFetch);
        etBillingUnit=findViewById(R.id.etBillingUnit);
        etProcessingCycle=findViewById(R.id.etProcessingCycle);
        etSubdivisioncode=findViewById(R.id.etSubdivisioncode);
        imgSubdivisioncode=findViewById(R.id.imgSubdivisioncode);
        llSubdivision=findViewById(R.id.llSubdivision);
        bttnRecharge=findViewById(R.id.bttnRecharge);

        // Layout per operator code: MSEDC needs billing unit and processing cycle boxes. JHAR and
        // TPL share one picker box, whose hint labels it as subdivision code or city. CES and
        // WBSE2 skip the bill fetch, so the user types the amount and goes straight to the
        // recharge button. Any other code keeps the layout's default fetch-first setup.
        if(opcode.equals("MSEDC")){
            etBillingUnit.setVisibility(View.VISIBLE);
            etProcessingCycle.setVisibility(View.VISIBLE);
        }else if(opcode.equals("JHAR")){
            etSubdivisioncode.setHint("SubDivision Code");
            llSubdivision.setVisibility(View.VISIBLE);
        }else if(opcode.equals("TPL")){
            etSubdivisioncode.setHint("City");
            llSubdivision.setVisibility(View.VISIBLE);
        }else if(opcode.equals("CES") || opcode.equals("WBSE2")){
            etAmount.setVisibility(View.VISIBLE);
            bttnRecharge.setVisibility(View.VISIBLE);
            bttnFetch.setVisibility(View.GONE);

        }

        // The fetch button is the first step for fetch-first operators; a successful reply swaps
        // it for the recharge button.
        bttnFetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty number stops the fetch here with a dialog, so no request is made and no
                // overlay is shown.
                if(etMobile.getText().toString().equals("")){
                    showCustomDialog("Please enter number");
                    etMobile.requestFocus();
                }else {
                    try {
                        customProgress = CustomProgress.getInstance();
                        customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);

                        // The worker thread reads the number and builds the URL; sendfillfetch
                        // then hands the reply to handler with message 3, which fills the bill
                        // panel.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Username and password are URL-encoded as UTF-8; the operator
                                    // code and number are appended as they are.
                                    sendfillfetch(clsVariables.Url + "billinfo.aspx?UserName="
                                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                            + "&Password="
                                            + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                            + "&operatorcode=" + opcode+ "&number="+etMobile.getText().toString());

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                     thread.start();

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }


            }
        });
        etMobile.setFocusable(true);

        imgLogo=findViewById(R.id.imgLogo);
        // The intent title is rendered as HTML, both here and in the confirm dialog.
        tvOperator.setText(Html.fromHtml(title));
        // Picasso loads the operator logo from the image URL given in the intent.
        Picasso.with(this)
                .load(image)
                .into(imgLogo);
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order, and the first one that fails shows its dialog and
                // stops: operator-specific fields first, then the number, then the amount, but
                // only if its box is visible. For example, with opcode TPL and an empty city box
                // the user sees the city message even when the number is also empty.
                if(opcode.equals("MSEDC") && etBillingUnit.getText().toString().equals("")){
                    showCustomDialog("Please enter billing unit");
                    etBillingUnit.requestFocus();
                }else if(opcode.equals("MSEDC") && etProcessingCycle.getText().toString().equals("")){
                    showCustomDialog("Please enter procesing cycle");
                    etProcessingCycle.requestFocus();
                }else if(opcode.equals("JHAR") && etSubdivisioncode.getText().toString().equals("")){
                    showCustomDialog("Please select subdivision code");
                    etProcessingCycle.requestFocus();
                }else if(opcode.equals("TPL") && etSubdivisioncode.getText().toString().equals("")){
                    showCustomDialog("Please select city");
                    etProcessingCycle.requestFocus();
                }else if(etMobile.getText().toString().equals("")){
                    showCustomDialog("Please enter number");
                    etMobile.requestFocus();
                }else if(etAmount.getVisibility()==View.VISIBLE && etAmount.getText().toString().equals("")){
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                }else {

                    // All checks passed, so a confirm dialog repeats the operator, amount and
                    // number before anything is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);

                    View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge, null);

                    ImageView imgLogo=dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator=dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount=dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile=dialogView.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    // Shows the typed amount when the amount box is visible, and otherwise the
                    // bill amount saved by the last fetch, for example "₹ 0.000" if nothing has
                    // been fetched yet.
                    tvAmount.setText("₹ "+(etAmount.getVisibility()==View.VISIBLE?etAmount.getText().toString():amount));
                    tvMobile.setText(etMobile.getText().toString());
                    Picasso.with(Electricity.this)
                            .load(image)
                            .into(imgLogo);
                    etBillingUnit.requestFocus();
                    etProcessingCycle.requestFocus();
                    // Not cancelable, so the dialog closes only through its own Submit or Cancel
                    // buttons.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    TextView  bttnCancel=dialogView.findViewById(R.id.bttnCancel);
                    TextView  bttnSubmit=dialogView.findViewById(R.id.bttnSubmit);

                    final AlertDialog dialog2 = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The pinsecurity preference defaults to "on", so a PIN is asked for
                            // unless the stored value is something else.
                            String value = SharedPrefs.getString("pinsecurity", "on");
                            if (value.equals("on")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);

                                View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);
                                builder.setCancelable(false);
                                builder.setView(dialogView);
                                Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);
                                // Stored in the field rather than a local variable so that handler
                                // can close it after a successful payment; Cancel clears the typed
                                // PIN before dismissing.
                                dialog1 = builder.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        // The PIN dialog stays open while the payment runs;
                                        // handler case 1 closes it only on a "Success" status.
                                        creditbalance(etRemarks2.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                                // In both branches the confirm dialog is closed once the next step
                                // has started.
                                dialog2.cancel();
                            }else {
                                // With PIN security off, the payment is sent with an empty PIN
                                // value.
                                creditbalance("");
                                dialog2.cancel();
                            }
                        }});
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog2.dismiss();
                        }
                    });
                    dialog2.show();

                }
            }
        });

        // The picker icon loads the choices: the subdivision list for JHAR or the city list for
        // TPL. Both go through mobile_recharge3, which posts message 2 on every outcome so that
        // handler hides the overlay.
        imgSubdivisioncode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            if(opcode.equals("JHAR")){
                                mobile_recharge3(clsVariables.Url + "getsubdivision.aspx?UserName="
                                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password="
                                        + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                            }else if(opcode.equals("TPL")){
                                mobile_recharge3(clsVariables.Url + "getcity.aspx?UserName="
                                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password="
                                        + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"));
                            }


                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
                thread.start();
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
    }
    /**
     * Sends the payment for the current inputs on a worker thread with the given PIN; the reply
     * comes back through mobile_recharge2 as handler message 1. Extra fields depend on the
     * operator: MSEDC sends field1 as the billing unit and field2 as the processing cycle, JHAR
     * and TPL send field1 as the chosen subdivision or city code, and others send none. For MSEDC
     * the URL ends "&rechargeType=Electricity&dob=na&field1=<unit>&field2=<cycle>".
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(Electricity.this, getString(R.string.title_pleasewait), false);

        // The overlay is shown before the thread starts, and it stays up until handler message 1
        // or the WebService error callback hides it.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String otherUrl="";
                    if(opcode.equals("MSEDC")) {
                        otherUrl=otherUrl+"&field1="+etBillingUnit.getText().toString()
                                    +"&field2="+etProcessingCycle.getText().toString();

                    }else if (opcode.equals("JHAR") || opcode.equals("TPL")){
                        otherUrl=otherUrl+"&field1="+etSubdivisioncode.getText().toString();
                    }
                    mobile_recharge2(clsVariables.Url + "MobRecharge.aspx?UserName="
                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password="
                            + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&circlecode="
                            + 12
                            + "&operatorcode="
                            + opcode
                            + "&number="
                            + etMobile.getText().toString()
                            + "&amount="
                            + (etAmount.getVisibility()==View.VISIBLE?etAmount.getText().toString():amount)
                            + "&PIN=" + pin
                            + "&pinsecurity="
                            + SharedPrefs.getString("pinsecurity", null)
                            +"&rechargeType=Electricity&dob=na"
                            +otherUrl);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }
    /**
     * Created as a field while the activity is constructed on the main thread, so its messages run
     * on the UI thread, where views and dialogs may be changed. Each case hides the overlay first
     * and then parses responseMobile as XML; in cases 1 and 3 the first data element holds status
     * and message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    customProgress.hideProgress();
                    etAmount.setVisibility(View.GONE);
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);

                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if(strstatus.equals("Success")){

                                showCustomDialog(strmessage);

                            }else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                break;
                // Payment reply. On "Success" the form resets for the next payment and the number
                // is cleared. CES and WBSE2 stay in direct-amount mode with the amount box
                // emptied, while other codes go back to the fetch button with the bill panel
                // hidden. Any other status only shows the server message and leaves the PIN dialog
                // open for another try.
                case 1:
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        // A reply with no data element changes nothing beyond hiding the overlay.
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);

                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if (strstatus.equals("Success")) {
                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                if(opcode.equals("CES") || opcode.equals("WBSE2")){
                                    bttnRecharge.setVisibility(View.VISIBLE);
                                    bttnFetch.setVisibility(View.GONE);
                                    etAmount.getText().clear();
                                }else {
                                    bttnFetch.setVisibility(View.VISIBLE);
                                    bttnRecharge.setVisibility(View.GONE);
                                    liBilldetails.setVisibility(View.GONE);
                                }

                                 // Resetting amount stops the next confirm dialog or payment from
                                 // reusing the bill that was just paid.
                                 amount="0.000";
                                if(dialog1!=null){
                                    dialog1.cancel();
                                }
                            } else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                // Bill fetch reply. A "Success" status with the message "Fill not fetched" shows
                // the desc text instead of a bill. Any other success fills the bill panel, saves
                // billamount into amount and swaps the fetch button for the recharge button.
                case 3:
                    customProgress.hideProgress();

                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);

                            if (strstatus.equals("Success")) {
                                if(strmessage.equals("Fill not fetched")){
                                    String desc = getValue("desc", recordElement);
                                    showCustomDialog(desc);
                                }else {
                                    String billname = getValue("billname", recordElement);
                                    String billno = getValue("billno", recordElement);
                                    String billdate = getValue("billdate", recordElement);
                                    String billamount = getValue("billamount", recordElement);
                                    String billduedate = getValue("billduedate", recordElement);
                                    String billperiod = getValue("billperiod", recordElement);

                                    tvBillname.setText(billname);
                                    // While the amount box is hidden, this saved value is what the
                                    // confirm dialog shows and what creditbalance sends.
                                    amount=billamount;
                                    tvBillamount.setText("₹ "+billamount);
                                    tvBillno.setText("Bill No: "+billno);
                                    tvBilldate.setText("Bill Date: "+billdate);
                                    tvBillperiod.setText("Bill Period: "+billperiod);
                                    tvBillduedate.setText("Due Date: "+billduedate);

                                    tvAmount.setText("₹ "+billamount);
                                    bttnFetch.setVisibility(View.GONE);
                                    bttnRecharge.setVisibility(View.VISIBLE);
                                    liBilldetails.setVisibility(View.VISIBLE);
                                }

                            } else {
                                showCustomDialog(strmessage);

                            }
                        }


                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                // List reply for the subdivision or city picker. Each Recharge element becomes a
                // Product built from its Id, Subdivision and Code children, and the list opens in
                // a dialog with a search box. If the reply is not XML, such as "Error in request"
                // from mobile_recharge3, parsing throws and only a stack trace is printed.
                case 2:
                    customProgress.hideProgress();
                    System.out.println("output.........."+responseMobile);
                    try {
                        mProductArrayList = new ArrayList<Product>();
                        DocumentBuilder db = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("Recharge");
                        if (records.getLength() > 0) {
                            for (int s = 0; s < records.getLength(); s++) {

                                Node recordNode = records.item(s);
                                if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                                    Element recordElement = (Element) recordNode;
                                    String Bank=getValue("Subdivision", recordElement);
                                    String IFSCode=getValue("Code", recordElement);
                                    String Id=getValue("Id", recordElement);
                                    Product product = new Product(Id,Bank,IFSCode);
                                    mProductArrayList.add(product);
                                }
                            }
                        }
                        // A new adapter is made for each reply, so the search always starts from
                        // the freshly parsed list.
                        adapter1 = new MyAdapter(Electricity.this, mProductArrayList);
                        // custom dialog
                        AlertDialog.Builder builder = new AlertDialog.Builder(Electricity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.list_view, null);
                        final EditText search = (EditText) dialogView.findViewById(R.id.search);
                        ListView listView = (ListView) dialogView.findViewById(R.id.listView);
                        // tvIfsc is a field because row clicks in MyAdapter write the chosen Code
                        // into it, and the Ok button below copies it into etSubdivisioncode.
                        // Pressing Ok before tapping a row copies whatever that view already
                        // holds.
                        tvIfsc=dialogView.findViewById(R.id.tvIfsc);
                        listView.setAdapter(adapter1);
                        search.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // Each keystroke reruns the adapter filter with the whole text of
                                // the search box.
                                adapter1.getFilter().filter(s.toString());
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        // Not cancelable, so only Ok or Cancel closes the picker.
                        builder.setCancelable(false);
                        builder.setView(dialogView);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                etSubdivisioncode.setText(tvIfsc.getText().toString());
                            }
                        });

                        builder.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                    }
                                });
                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface arg0) {
                                // The button colours are set in the show listener because
                                // getButton returns the dialog buttons only once the dialog has
                                // been shown.
                                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                            }
                        });
                        dialog.show();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    };
    /**
     * Runs the payment URL through WebService. A reply is stored and posted as message 1, while a
     * network error hides the overlay and shows the error text directly, without reaching handler.
     * If creating or starting the call throws, the exception message is posted as the reply; case
     * 1 then fails to parse it and shows a dialog.
     */
    private void mobile_recharge2(final String myurl) {
        try {
            WebService webService = new WebService(Electricity.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            webService.execute();
        } catch (Exception ex) {

            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Follows the same pattern as mobile_recharge2 for a bill fetch, posting message 3 so that
     * handler fills the bill panel or reports the error.
     */
    private void sendfillfetch(final String myurl) {
        try {
            WebService webService = new WebService(Electricity.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {

                    responseMobile = responseData;
                    handler.sendEmptyMessage(3);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            webService.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Blocking GET that runs on the caller's worker thread. A 200 reply is read line by line and
     * joined without line breaks. Any other status stores "Error in request", and an exception
     * stores its message. Every path posts message 2.
     */
    private void mobile_recharge3(String myurl) {
        try {
            URL url = new URL(myurl);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream it = new BufferedInputStream(urlConnection.getInputStream());
                InputStreamReader read = new InputStreamReader(it);
                BufferedReader buff = new BufferedReader(read);
                StringBuilder dta = new StringBuilder();
                String chunks;
                while ((chunks = buff.readLine()) != null) {
                    dta.append(chunks);
                }
                buff.close();
                urlConnection.disconnect();
                responseMobile = dta.toString();
                handler.sendEmptyMessage(2);
            } else {
                responseMobile = "Error in request";
                handler.sendEmptyMessage(2);
            }
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }
    /**
     * Returns the value of the first child node of the first tag element inside element, or ""
     * when that element has no children, as in an empty tag. For example, <status>Success</status>
     * gives "Success". A missing tag makes item(0) null, and the call throws.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value="";
        if(node!=null){
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * Shows messagetxt in the my_dialog layout. The content view is passed only so the inflated
     * layout gets parent layout params; attachToRoot false keeps it out of the activity's view
     * tree. The OK button hides the dialog.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final  AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's up arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns true without adding any items, so the options menu has nothing to show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    /**
     * List adapter for the picker dialog, with prefix search. Both lists start as the same list
     * passed in. Filtering replaces mDisplayedValues with a new list and keeps mOriginalValues as
     * the source, so clearing the search brings back every entry.
     */
    public class MyAdapter extends BaseAdapter implements Filterable {
        LayoutInflater inflater;
        private ArrayList<Product> mOriginalValues; // Original Values
        private ArrayList<Product> mDisplayedValues;    // Values to be displayed

        public MyAdapter(Context context, ArrayList<Product> mProductArrayList) {
            this.mOriginalValues = mProductArrayList;
            this.mDisplayedValues = mProductArrayList;
            inflater = LayoutInflater.from(context);
        }


        @Override
        public int getCount() {
            // Counts the rows currently displayed, which may be filtered.
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // ViewHolder pattern: a row is inflated only when there is no view to recycle, and the
            // holder stored in its tag avoids repeated findViewById calls.
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.ifsc_row, null);

                holder.llContainer=(LinearLayout) convertView.findViewById(R.id.llContainer);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvName.setText(mDisplayedValues.get(position).Bank);
            // The listener is attached again on every bind so that a recycled row reports its
            // current position, which indexes the filtered list shown at the time of the click.
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvIfsc.setText(mDisplayedValues.get(position).IFSCode);

                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Under the Filter contract, performFiltering runs on a worker thread and
            // publishResults runs on the UI thread.
            Filter filter = new Filter() {

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Swapping the displayed list and notifying redraws the ListView with only the
                    // matching rows.
                    mDisplayedValues = (ArrayList<Product>) results.values; // has the filtered values
                    notifyDataSetChanged();  // notifies the data with new filtered values
                }

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                    ArrayList<Product> FilteredArrList = new ArrayList<Product>();

                    if (mOriginalValues == null) {
                        mOriginalValues = new ArrayList<Product>(mDisplayedValues); // saves the original data in mOriginalValues
                    }

                    // An empty query returns the full original list.
                    if (constraint == null || constraint.length() == 0) {
                        // set the Original result to return
                        results.count = mOriginalValues.size();
                        results.values = mOriginalValues;

                    } else {
                        // The match is a case-insensitive prefix test on the Bank field, which
                        // holds the Subdivision value. For example, query "No" matches "North
                        // Zone" but not "Zone North". Each match is added as a new Product copy
                        // with the same Id, Bank and IFSCode.
                        constraint = constraint.toString().toLowerCase();
                        for (int i = 0; i < mOriginalValues.size(); i++) {
                            String data = mOriginalValues.get(i).Bank;
                            if (data.toLowerCase().startsWith(constraint.toString())) {
                                FilteredArrList.add(new Product(mOriginalValues.get(i).Id,mOriginalValues.get(i).Bank,mOriginalValues.get(i).IFSCode));
                            }
                        }
                        // set the Filtered result to return
                        results.count = FilteredArrList.size();
                        results.values = FilteredArrList;
                    }

                    return results;
                }
            };
            return filter;
        }
        private class ViewHolder {

            TextView tvPrice, tvName;
            LinearLayout llContainer;
        }
    }


}
