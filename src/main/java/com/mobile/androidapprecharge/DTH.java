/*
 * Runs the DTH recharge screen. The user enters a subscriber number and an amount, confirms them
 * in a dialog, and may be asked for a PIN before a MobRecharge.aspx request is sent. A second
 * button sends a dthinfo.aspx lookup instead. Each request builds its URL from the stored Username
 * and Password preferences, runs on a new Thread and passes the URL to WebService. The reply lands
 * in the shared field responseMobile, and a message code posted to handler decides what happens
 * next: code 1 parses the reply as XML with a data element, and code 2 forwards the raw reply to
 * Dthinfo.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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

public class DTH extends AppCompatActivity
{
    AlertDialog dialog;
    EditText etMobile,etAmount;
    Button bttnRecharge,bttnOffer;
    SharedPreferences SharedPrefs;
    /**
     * Operator code taken from the launching intent; it is appended to the recharge URL as
     * operatorcode without URL encoding.
     */
    String opcode="";
    TextView tvOperator;
    ImageView imgLogo;
    /**
     * PIN entry dialog, kept as a field so the handler can cancel it after a successful recharge;
     * it stays null until PIN security has been on for at least one submit.
     */
    AlertDialog dialog1;
    /**
     * Progress indicator shared by both requests: it is shown before each worker thread starts and
     * hidden either in handler or in a WebService onError callback.
     */
    CustomProgress customProgress;
    ProgressDialog progressDialog;
    /**
     * Last server reply, or an exception message, written by the WebService callbacks and read by
     * handler; both request kinds write it, so a later reply replaces an earlier one.
     */
    String responseMobile="";
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dth);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        // MyPrefs supplies the login credentials for both URLs and the pinsecurity flag that
        // decides whether a PIN dialog appears.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        setTitle("DTH");
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        // title may contain HTML, so it is shown through Html.fromHtml; image is a location that
        // Picasso loads into the logo here and again in the confirmation dialog.
        final String title = getIntent().getStringExtra("title");
        final String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");
        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText) findViewById(R.id.etAmount);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        bttnOffer = (Button)findViewById(R.id.bttnOffer);
        etMobile.setFocusable(true);
        imgLogo = (ImageView)findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(DTH.this)
                .load(image)
                .into(imgLogo);
        bttnRecharge.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Validation only checks for empty text, so any non-empty number and amount are
                // sent exactly as typed.
                if(etMobile.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter subscriber no");
                    etMobile.requestFocus();
                }
                else if(etAmount.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                }
                else
                {
                    // Confirmation dialog repeating the operator, logo, amount (prefixed with the
                    // rupee sign) and number before anything is sent.
                    AlertDialog.Builder builder = new AlertDialog.Builder(DTH.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogLayout = inflater.inflate(R.layout.confirm_recharge, null);
                    ImageView imgLogo = (ImageView) dialogLayout.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogLayout.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogLayout.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogLayout.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    tvAmount.setText("\u20B9 " + etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());
                    Picasso.with(DTH.this)
                            .load(image)
                            .into(imgLogo);
                    // Not cancelable, so it closes only through its Submit or Cancel views.
                    builder.setCancelable(false);
                    builder.setView(dialogLayout);
                    TextView bttnCancel = (TextView) dialogLayout.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit = (TextView) dialogLayout.findViewById(R.id.bttnSubmit);
                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // pinsecurity defaults to on, so a user who never changed the setting
                            // is asked for a PIN.
                            String value = SharedPrefs.getString("pinsecurity", "on");
                            if(value.equals("on"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(DTH.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogLayout = inflater.inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogLayout.findViewById(R.id.etRemarks2);
                                builder.setCancelable(false);
                                builder.setView(dialogLayout);
                                Button bttnCan = (Button) dialogLayout.findViewById(R.id.bttnCan);
                                Button bttnOK = (Button) dialogLayout.findViewById(R.id.bttnOK);
                                dialog1 = builder.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // OK starts the recharge but leaves the PIN dialog open;
                                        // only a Success reply in handler cancels it, so after a
                                        // failure the dialog is still there to enter a PIN again.
                                        creditbalance(etRemarks2.getText().toString());
                                    }
                                });
                                bttnCan.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Clears the typed PIN before closing, so reopening starts
                                        // empty.
                                        etRemarks2.getText().clear();
                                        dialog1.dismiss();
                                    }
                                });
                                dialog1.show();
                                // The confirmation dialog is closed only after the PIN dialog has
                                // been shown.
                                dialog.cancel();
                            }
                            else
                            {
                                // With PIN security off, an empty PIN is sent and the request
                                // starts straight from the confirmation dialog.
                                creditbalance("");
                                dialog.cancel();
                            }
                        }
                    });
                    bttnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });
        bttnOffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The offer lookup needs only the subscriber number, not the amount.
                if(etMobile.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter subscriber no");
                    etMobile.requestFocus();
                }
                else
                {
                    // The progress indicator is shown here on the UI thread; it is hidden by
                    // handler case 2 or by the error callback.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);

                    new Thread(new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                // Operator here is the displayed operator title text rather than
                                // opcode, and circlecode is fixed at 12. Any exception while
                                // building the URL or starting the request is only printed.
                                String url=clsVariables.Url + "dthinfo.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&Operator=" + URLEncoder.encode(tvOperator.getText().toString(), "UTF-8") + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8");
                                mobile_recharge3(url);
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Sends the recharge request; pin is the text from the PIN dialog, or an empty string when PIN
     * security is off.
     */
    private void creditbalance(final String pin)
    {
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(DTH.this, getString(R.string.title_pleasewait), false);

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // pinsecurity is appended as stored, without encoding; rechargeType=DTH and
                    // dob=na are constants. The reply is handled as message 1.
                    String url =  clsVariables.Url + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8") + "&PIN=" + URLEncoder.encode(pin, "UTF-8") + "&pinsecurity="  + SharedPrefs.getString("pinsecurity", null) + "&rechargeType=DTH&dob=na";
                    mobile_recharge2(url);
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * Starts the recharge request. On success, or when starting it throws, the result goes through
     * handler message 1; onError instead hides the progress and shows the network error string
     * directly.
     */
    private void mobile_recharge2(final String myurl)
    {
        try
        {
            new WebService(this, myurl, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String responseData)
                {
                    responseMobile =responseData;
                    handler.sendEmptyMessage(1);
                }
                @Override
                public void onError()
                {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();
        }
        catch (Exception ex)
        {
            // A thrown exception's message goes down the same path as a reply, so case 1 tries to
            // parse it as XML and normally ends up showing the parse error text.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Works like mobile_recharge2 but posts message 2, which opens Dthinfo with the raw reply
     * instead of parsing it.
     */
    private void mobile_recharge3(final String myurl)
    {
        try
        {
            new WebService(this, myurl, new OnTaskDoneListener()
            {
                @Override
                public void onTaskDone(String responseData)
                {
                    responseMobile =responseData;
                    handler.sendEmptyMessage(2);
                }
                @Override
                public void onError()
                {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();
        }
        catch (Exception ex)
        {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(2);
        }
    }
    /**
     * Returns the text of the first child node of the first tag element under element. If that
     * element has no child nodes, it returns an empty string; for example, <status></status>
     * yields "".
     */
    private static String getValue(String tag, Element element)
    {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null)
        {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }
    /**
     * Created together with the activity, so messages posted from the worker threads are handled
     * on the thread that built it, where dialogs and views can be touched.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    customProgress.hideProgress();
                    try
                    {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        if (records.getLength() > 0)
                        {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if(strstatus.equals("Success"))
                            {
                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                            }
                            else
                            {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex)
                    {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    // Prints the raw recharge reply to standard output before parsing.
                    System.out.println("output: " + responseMobile);
                    customProgress.hideProgress();
                    try
                    {
                        // The reply must be XML containing a data element. Only the first such
                        // element is read, and if there is none, no dialog is shown at all.
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document doc = db.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        if (records.getLength() > 0)
                        {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            // Only the exact text Success clears both inputs and closes the PIN
                            // dialog. Any other status, for example Failure, only shows the
                            // message and keeps the number and amount for another try.
                            if(strstatus.equals("Success"))
                            {
                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                                if (dialog1 != null)
                                {
                                    dialog1.cancel();
                                }
                            }
                            else
                            {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex)
                    {
                        // Parse errors and missing child nodes end here, and the exception message
                        // is shown as the dialog text.
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 2:
                    customProgress.hideProgress();
                    // Dthinfo receives the operator title as operator1, the subscriber number as
                    // no1 and the unparsed reply as response.
                    startActivity(new Intent(DTH.this, Dthinfo.class).putExtra("operator1", tvOperator.getText().toString()).putExtra("no1", etMobile.getText().toString()).putExtra("response", responseMobile));
                    break;
                default:
                    break;

            }
        }
    };
    /**
     * Inflates my_dialog against the content view, renders messagetxt as HTML and shows it; the OK
     * button hides the dialog rather than dismissing it.
     */
    private void showCustomDialog(String messagetxt)
    {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(Html.fromHtml(messagetxt));
        Button buttonOk = dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                alertDialog.hide();
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        switch (id)
        {
            // The action bar Up arrow, enabled in onCreate, simply finishes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so no menu items appear.
        return true;
    }
}
