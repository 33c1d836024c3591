/*
 * Pays a gas bill for an operator whose title, logo URL and opcode arrive as Intent extras. The
 * pay button checks the account number and amount, then shows a confirmation dialog. Its Submit
 * button either opens a PIN dialog (dialog1) when the pinsecurity preference is "on" or calls
 * creditbalance directly with an empty PIN. creditbalance shows a progress overlay and, on a new
 * thread, builds the MobRecharge.aspx URL and hands it to mobile_recharge2. That callback stores
 * the reply in responseMobile and posts message 1, whose handler parses the XML reply, shows its
 * message and, on Success, clears the inputs and closes dialog1.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Gas extends AppCompatActivity {
    TextView tvOperator;
    EditText etMobile, etAmount;
    ImageView imgLogo;
    Button bttnRecharge;
    CustomProgress customProgress;
    /**
     * Written by the WebService callback or the catch in mobile_recharge2 just before message 1 is
     * posted, then read by the handler on the main thread.
     */
    String responseMobile = "";
    ProgressDialog progressDialog;
    SharedPreferences SharedPrefs;
    /**
     * Operator code from the Intent, sent as operatorcode in every request.
     */
    String opcode="";
    /**
     * Kept as a field so handler case 1 can close the PIN dialog after a successful payment; it
     * stays null when PIN security is off.
     */
    AlertDialog dialog1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Gas");
        // The same preferences file supplies pinsecurity, Username and Password for the request.
        SharedPrefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText) findViewById(R.id.etAmount);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        etMobile.setFocusable(true);

        imgLogo = (ImageView) findViewById(R.id.imgLogo);
        // The title may contain HTML markup, which Html.fromHtml renders as styled text.
        tvOperator.setText(Html.fromHtml(title));
        // Picasso fetches the logo URL in the background and sets it on the ImageView when it
        // arrives.
        Picasso.with(this).load(image).into(imgLogo);
        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Account number is checked before amount, so only the first missing field is
                // reported; only exactly empty text counts as missing.
                if (etMobile.getText().toString().equals("")) {
                    Gas.this.showCustomDialog("Please enter account number");
                    etMobile.requestFocus();

                } else if (etAmount.getText().toString().equals("")) {
                    Gas.this.showCustomDialog("Please enter amount");
                    etAmount.requestFocus();

                } else {

                    // A fresh confirmation dialog is built on every valid click and repeats the
                    // operator, logo, account number and amount.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = (ImageView) dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    // The amount is shown with a rupee sign, for example "500" becomes "₹ 500";
                    // the text is not checked as a number.
                    tvAmount.setText("\u20B9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());
                    Picasso.with(Gas.this).load(image).into(imgLogo);
                    // Not cancelable, so back or an outside touch will not close it; only Cancel
                    // or Submit does.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Defaults to "on" when the preference was never saved, so the PIN
                            // prompt appears unless it has been set to something else.
                            String value = SharedPrefs.getString("pinsecurity", "on");
                            if (value.equals("on")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Gas.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);
                                builder.setCancelable(false);
                                builder.setView(dialogView);
                                Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);
                                dialog1 = builder.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK does not close dialog1; it stays open while the
                                        // request runs and is cancelled only on a Success reply,
                                        // so after a failure the user can fix the PIN and press OK
                                        // again.
                                        Gas.this.creditbalance(etRemarks2.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel clears the typed PIN before closing, so it does
                                        // not remain in the field.
                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                                // The confirmation dialog is closed once the PIN dialog is on
                                // screen.
                                dialog.cancel();
                            } else {
                                // Without PIN security the request is sent with an empty PIN
                                // value.
                                Gas.this.creditbalance("");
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
     * The progress overlay is shown on the calling thread before the worker starts; handler case 1
     * or onError hides it.
     */
    private void creditbalance(final String pin) {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {

                    // Each user value is URL-encoded as UTF-8, so an account "12 34" becomes
                    // number=12+34; circlecode is fixed at 12, rechargeType is Gas, dob is na, and
                    // pinsecurity is appended without encoding. A missing Username or Password
                    // gives getString a null, which URLEncoder.encode rejects with an exception.
                    mobile_recharge2(clsVariables.Url + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + URLEncoder.encode(opcode, "UTF-8") + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8")+"&pinsecurity="+SharedPrefs.getString("pinsecurity", null)+"&rechargeType=Gas&dob=na");

                } catch (Exception ex) {

                    // Failures while building the URL are only printed; no dialog is shown and the
                    // overlay is not hidden on this path.
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Bound to the main thread that creates the activity, so dialogs and text fields can be
     * changed safely from handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Same parsing as case 1, but it shows the message without clearing the inputs or
                // closing dialog1.
                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder documentBuilder = factory
                                .newDocumentBuilder();
                        Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList records = document.getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if (strstatus.equals("Success")) {
                                Gas.this.showCustomDialog(strmessage);

                            } else {
                             Gas.this.showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                       Gas.this.showCustomDialog(ex.getMessage());
                    }
                    break;
                // This is the case mobile_recharge2 posts.
                case 1:
                    // The raw reply is printed to standard output before it is parsed.
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder documentBuilder = factory
                                .newDocumentBuilder();
                        Document document = documentBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        document.getDocumentElement().normalize();
                        NodeList records = document.getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            // Only an exact, case-sensitive "Success" clears the inputs and closes
                            // the PIN dialog; any other status keeps them so the user can correct
                            // and retry.
                            if (strstatus.equals("Success")) {
                               Gas.this.showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                                // dialog1 is null when the PIN dialog was never shown, because
                                // pinsecurity was not "on".
                                if (dialog1 != null) {
                                    dialog1.cancel();
                                }

                            } else {
                                Gas.this.showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        // Covers XML that cannot be parsed and a data element without a status or
                        // message child, because getValue then dereferences a missing node.
                        Gas.this.showCustomDialog(ex.getMessage());
                    }
                    break;
            }
        }
    };

    /**
     * Called on creditbalance's worker thread; results reach the UI only through handler message
     * 1, or through onError, which shows the network error dialog.
     */
    private void mobile_recharge2(String myurl) {
        try {
            new WebService(this, myurl, new OnTaskDoneListener() {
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
            }).execute();
        } catch (Exception ex) {
            // If building or running the request throws, the exception text is handed to the
            // handler as if it were the reply, and text that is not XML lands in its catch.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }


    /**
     * Returns the value of the first child of the first descendant element with the given tag,
     * such as "Success" for <status>Success</status>, or "" when that element is empty. It throws
     * a NullPointerException when no element has that tag.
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


    /**
     * Every call inflates and shows a new my_dialog instance; the content view supplies layout
     * parameters only, since attachToRoot is false.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // hide leaves the dialog object in place; later messages create their own dialogs
                // rather than reuse this one.
                alertDialog.hide();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar Up arrow, enabled in onCreate, closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so the options menu stays empty.
        return true;
    }
}
