/*
 * Lets a user credit or debit another user's main or DMR wallet and shows the updated balances.
 * onCreate binds the form, fills the balance labels from stored preferences and wires the radio
 * groups and the submit button. A click validates input, shows a confirmation dialog, then a PIN
 * dialog when pin security is on, and finally calls creditbalance. creditbalance builds the
 * request on a worker thread and passes it to mobile_recharge2, whose WebService callback stores
 * the reply in responseMobile and posts message 0 to handler. handler parses that XML, saves and
 * redraws the balances, and reports the server's message in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CreditBalance extends AppCompatActivity {
    EditText etUsername,etRemarks,etAmount;
    Button bttnAdd;
    TextView tvMain,tvDMR;
    RadioGroup rgType,rgBalance;
    RadioButton rbCredit,rbDebit,rbMain,rbDMR;
    /**
     * Display-only labels for the confirmation dialog; the request itself is built from rbCredit
     * and rbMain, not from these strings. They keep these defaults until a radio change fires.
     */
    String type="Credit",wallate="Main";
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    Intent intent;
    /**
     * Optional intent extra; when present it prefills the target username.
     */
    String creditid=null;
    /**
     * Reply text handed from the WebService callback, or an exception message, to handler, which
     * parses it.
     */
    String responseMobile="";
    /**
     * The PIN dialog, kept as a field so handler can close it after a successful transfer.
     */
    AlertDialog dialog1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_balance);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Credit & Debit Balance");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        tvMain = (TextView) findViewById(R.id.tvMain);
        tvDMR = (TextView) findViewById(R.id.tvDMR);
        etUsername = (EditText) findViewById(R.id.etUsername);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        etAmount = (EditText) findViewById(R.id.etAmount);
        rbCredit = (RadioButton) findViewById(R.id.rbCredit);
        rbDebit = (RadioButton) findViewById(R.id.rbDebit);
        rbMain = (RadioButton) findViewById(R.id.rbMain);
        rbDMR = (RadioButton) findViewById(R.id.rbDMR);
        rgType = (RadioGroup) findViewById(R.id.rgType);
        rgBalance = (RadioGroup) findViewById(R.id.rgBalance);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);

        intent = getIntent();
        creditid=intent.getStringExtra("creditid");
        if(creditid!=null)
        {
            etUsername.setText(creditid);
        }

        // Balances come from the Balance and Balance2 preferences saved by the last successful
        // reply; a missing key renders as the text null.
        tvMain.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>&#8377; "+SharedPrefs.getString("Balance", null)+"</font>"));
        tvDMR.setText(Html.fromHtml("<b>DMR</b><br/><font color='#00abea'>&#8377; "+SharedPrefs.getString("Balance2", null)+"</font>"));
        rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The label text decides the type: only the exact labels Credit and Debit change
                // type and the button caption.
                RadioButton rb=(RadioButton)findViewById(checkedId);
                if(rb.getText().equals("Credit"))
                {
                    bttnAdd.setText("CREDIT BALANCE");
                    type=rb.getText().toString();
                }
                else if(rb.getText().equals("Debit"))
                {
                    bttnAdd.setText("DEBIT BALANCE");
                    type=rb.getText().toString();
                }
            }
        });
        rgBalance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb=(RadioButton)findViewById(checkedId);
                if(rb.getText().equals("Main"))
                {
                    wallate=rb.getText().toString();
                }
                else if(rb.getText().equals("DMR"))
                {
                    wallate=rb.getText().toString();
                }
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; no numeric check is made on the amount before it
                // is sent.
                if(etUsername.getText().toString().equals("")){
                    etUsername.requestFocus();
                    showCustomDialog("Please enter username");
                }
                else if(etAmount.getText().toString().equals("")){
                    etAmount.requestFocus();
                    showCustomDialog("Please enter amount");
                }
                else {

                    // The confirmation dialog echoes type, wallate, username and amount;
                    // setCancelable(false) below means only its two buttons close it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreditBalance.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge2, null);

                    TextView tvType = (TextView) dialogView.findViewById(R.id.tvType);
                    TextView tvWallet = (TextView) dialogView.findViewById(R.id.tvWallet);
                    TextView tvUser = (TextView) dialogView.findViewById(R.id.tvUser);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);

                    tvType.setText(type);
                    tvWallet.setText(wallate);
                    tvUser.setText(etUsername.getText().toString());
                    tvAmount.setText(etAmount.getText().toString());

                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);



                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A missing pinsecurity preference counts as on, so the PIN dialog is
                            // shown by default.
                            String value = SharedPrefs.getString("pinsecurity", "on");
                            if (value.equals("on")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CreditBalance.this);

                                View dialogView = CreditBalance.this.getLayoutInflater().inflate(R.layout.input_dailog2, null);

                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                                builder.setCancelable(false);
                                builder.setView(dialogView);
                                Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);


                                // Stored in the field rather than a local so handler can cancel it
                                // when the transfer succeeds; on a failed reply it stays open for
                                // another try.
                                dialog1 = builder.create();

                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The PIN dialog is not closed here; it closes only on
                                        // Cancel or after a Success reply.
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
                                // The confirmation dialog is closed once the PIN dialog is up; in
                                // the branch below the request starts at once with an empty PIN.
                                dialog.cancel();
                            } else {
                                creditbalance("");
                                dialog.cancel();
                            }
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
    }
    /**
     * Shows the progress dialog, then builds the request on a new thread. rbMain picks the
     * endpoint, CreditTransfer for the main wallet and CreditTransfer2 for DMR, and rbCredit picks
     * TransType C or D. Text fields are URL-encoded, while Amount is appended as typed. The
     * pinsecurity parameter carries the stored value, which concatenates as the text null when
     * that key was never saved.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(CreditBalance.this, getString(R.string.app_name), false);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(rbMain.isChecked()){
                        mobile_recharge2(clsVariables.Url + "CreditTransfer.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&TransType=" + (rbCredit.isChecked() ? "C":"D") + "&CreditUser=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8") + "&Amount=" + etAmount.getText().toString() + "&Remarks=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8") + "&Username1=" + URLEncoder.encode(etUsername.getText().toString(),"UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity",null));
                    }
                    else{
                        mobile_recharge2(clsVariables.Url + "CreditTransfer2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&TransType=" + (rbCredit.isChecked() ? "C":"D") + "&CreditUser=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8") + "&Amount=" + etAmount.getText().toString() + "&Remarks=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8") + "&Username1=" + URLEncoder.encode(etUsername.getText().toString(),"UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8") + "&pinsecurity=" + SharedPrefs.getString("pinsecurity",null));
                    }

                } catch (Exception ex) {
                    // An encoding failure, such as a missing Username or Password making
                    // URLEncoder.encode throw, is only printed and no request is made.
                    ex.printStackTrace();

                }
            }
        });
        thread.start();

    }
    /**
     * Runs the URL through WebService without parsing the reply here: it is stored in
     * responseMobile and message 0 goes to handler, so parsing and view updates happen on the
     * handler's thread. If creating or starting the task throws, the exception message takes the
     * reply's place and goes the same way, where parsing it fails and the resulting error is
     * shown.
     */
    private void mobile_recharge2(String myurl) {

        try {
            WebService task = new WebService(CreditBalance.this, myurl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }


                @Override
                public void onError() {
                    // A network error skips handler entirely: the progress dialog is hidden and
                    // the error string is shown directly.
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            task.execute();

        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);

        }

    }
    /**
     * Returns the value of the first child of the first element named tag, or an empty string when
     * that element is empty; a missing tag throws NullPointerException, which handler catches and
     * shows.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }

        return value;
    }
    /**
     * Created as a field while the activity is being constructed, so it binds to that thread's
     * looper, the main thread for an activity; this lets messages posted from the worker side
     * update the views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {

                // Hidden first so that every outcome below, including a parse error, leaves the
                // progress dialog closed.
                customProgress.hideProgress();
                try {
                    DocumentBuilderFactory dbf = DocumentBuilderFactory
                            .newInstance();
                    DocumentBuilder db = dbf.newDocumentBuilder();

                    Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList records = doc.getElementsByTagName("data");
                    // With no data element the reply is dropped silently and no dialog appears.
                    if (records.getLength() > 0) {
                        // only the first <data> element is read
                        Node recordNode = records.item(0);
                        Element recordElement = (Element) recordNode;

                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);

                        // Example:
                        // <data><status>Success</status><message>Done</message><balance>900</balance><balance2>50</balance2></data>
                        // saves 900 and 50 as Balance and Balance2, redraws both labels with those
                        // values and shows Done.
                        if (strstatus.equals("Success")) {
                            String strbalance = getValue("balance", recordElement);
                            String strbalance2 = getValue("balance2", recordElement);

                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            editor.putString("Balance", strbalance);
                            editor.putString("Balance2", strbalance2);
                            editor.commit();

                            // The labels are redrawn from the preferences just written, so they
                            // show exactly what was saved.
                            tvMain.setText(Html.fromHtml("<b>MAIN</b><br/><font color='#007239'>&#8377; "+SharedPrefs.getString("Balance", null)+"</font>"));
                            tvDMR.setText(Html.fromHtml("<b>DMR</b><br/><font color='#00abea'>&#8377; "+SharedPrefs.getString("Balance2", null)+"</font>"));
                            showCustomDialog(strmessage);

                            // Amount and remarks are cleared but the username stays, ready for
                            // another transfer to the same user.
                            etAmount.setText("");
                            etRemarks.setText("");
                            if(dialog1!=null){
                                dialog1.cancel();
                            }

                        } else {
                            showCustomDialog(strmessage);
                        }
                    }

                } catch (Exception ex) {
                    // A parse failure or a missing tag surfaces here as a dialog with the
                    // exception message.
                    showCustomDialog(ex.getMessage());
                }
            }
        }
    };
    /**
     * Inflates my_dialog, shows messagetxt in it, and wires the OK button to hide the dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

//then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

//Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

//setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

//finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home item is the up arrow enabled in onCreate; finishing closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }
}
