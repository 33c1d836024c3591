/*
 * Runs a two-step sender lookup for money transfer. With the mobile field editable, a click checks
 * for a 10-digit number and requests getsender.aspx on a worker thread. The reply goes into
 * responseMobile and message 0 is posted to handler, which parses the first XML data record. A
 * "Remitter not verified" success saves remitterid, shows the OTP field and locks the mobile
 * field, so the next click sends the OTP to sendervalidate.aspx and its reply arrives as message
 * 1. A verified sender is saved to MyPrefs before Dmr opens, and any non-success status opens
 * addremitter with the number.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SendMoney extends AppCompatActivity {
    TextView tvBalance;
    EditText etMobile,etOTP;
    SharedPreferences SharedPrefs;
    /**
     * Assigned before each request; handler and both onError callbacks call hideProgress on it, so
     * every reply must follow a showProgress call made here.
     */
    CustomProgress customProgress;
    Button bttnSearch;
    /**
     * Shared between the network callbacks and handler. remitterid is set only from a "Remitter
     * not verified" reply and is sent back with the OTP.
     */
    String responseMobile = "", remitterid = "";
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_money);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        tvBalance        = (TextView) findViewById(R.id.tvBalance);
        bttnSearch       = (Button)findViewById(R.id.bttnSearch);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etOTP = (EditText) findViewById(R.id.etOTP);
        setTitle("Send Money");
        SharedPrefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        // Balance2 is read once at creation; TransferMoney rewrites it after a transfer. If the
        // key is absent, getString returns null and the concatenation shows the text "null".
        tvBalance.setText(Html.fromHtml("<b>DMR<br/><br/><font color='#007239'> \u20B9 "+ SharedPrefs.getString("Balance2",null) +"</b></font>"));


        bttnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicksearch();
            }
        });
    }
    // Looks up the sender, or validates the OTP once the mobile field has been locked.
    private void clicksearch(){
        // The enabled state of etMobile is the mode flag: enabled means lookup, disabled means the
        // OTP step. Handler case 0 clears it and case 1 sets it again.
        if(etMobile.isEnabled()) {
            if (etMobile.getText().toString().equals("")) {
                showCustomDialog("Please enter mobile no");
                etMobile.requestFocus();
            } else if (etMobile.getText().toString().length() != 10) {
                showCustomDialog("Enter valid mobile no");
                etMobile.requestFocus();
            } else {
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
                // The worker thread only builds the URL and hands it to mobile_recharge2; the
                // reply reaches the UI through handler.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String url;

                            // Username and Password from MyPrefs are URL-encoded; the mobile
                            // number is appended as typed.
                            url = clsVariables.Url + "getsender.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                    + "&mobile=" + etMobile.getText().toString();
                            mobile_recharge2(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else {
            if (etOTP.getText().toString().equals("")) {
                showCustomDialog("Please enter otp");
                etOTP.requestFocus();
            }  else {
                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(SendMoney.this, getString(R.string.title_pleasewait), false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            String url;

                            // The remitterid kept from the earlier lookup reply travels with the
                            // same mobile number and the typed OTP.
                            url = clsVariables.Url + "sendervalidate.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                    + "&remitterid=" + remitterid +
                                    "&mobile="+ etMobile.getText().toString() +
                                    "&otp=" + etOTP.getText().toString();
                            mobile_recharge3(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }
    }
    /**
     * Created as a field while the activity is constructed on the main thread, so handleMessage
     * runs on the UI thread and may touch views. Code 0 carries the lookup reply and code 1 the
     * OTP validation reply.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0: {
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        // getBytes uses the platform default charset. Text that is not XML, such
                        // as an exception message stored by a catch below, makes parse throw, and
                        // the outer catch shows that exception's message.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");

                        // Only the first data element is read; with none, nothing is shown,
                        // although the progress indicator has already been hidden.
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message",recordElement);
                            if (strstatus.equals("Success")) {
                                // An exact string match on the message picks the OTP branch; any
                                // other success message is treated as a verified sender.
                                if(strmessage.equals("Remitter not verified")) {
                                    remitterid = getValue("remitterid",recordElement);
                                    etOTP.setVisibility(View.VISIBLE);
                                    // Disabling the field switches the next button click in
                                    // clicksearch to the OTP branch.
                                    etMobile.setEnabled(false);
                                    Toast.makeText(getApplicationContext(),"Please enter otp",Toast.LENGTH_LONG).show();
                                } else {
                                    // Sender details come from the first Recharges2 element in the
                                    // whole document, not from inside the data record.
                                    NodeList senderNodes = doc.getElementsByTagName("Recharges2");
                                    Node senderNode = senderNodes.item(0);
                                    Element senderElement = (Element) senderNode;
                                    String name = getValue("name", senderElement);
                                    String mobile = getValue("mobile", senderElement);
                                    String id = getValue("id", senderElement);
                                    String consumedlimit = getValue("consumedlimit",senderElement);
                                    String remaininglimit = getValue("remaininglimit",senderElement);
                                    String totallimit = getValue("totallimit",senderElement);
                                    // The whole raw reply is also stored under "data". commit
                                    // writes synchronously, so the values are saved before Dmr is
                                    // started.
                                    SharedPreferences.Editor editor = SharedPrefs.edit();
                                    editor.putString("senderid", id);
                                    editor.putString("sendermobile", mobile);
                                    editor.putString("sendername",name);
                                    editor.putString("consumedlimit",consumedlimit);
                                    editor.putString("remaininglimit",remaininglimit);
                                    editor.putString("totallimit", totallimit);
                                    editor.putString("data", responseMobile);
                                    editor.commit();

                                    // Finishing first removes this screen, so going back from Dmr
                                    // does not return to the lookup.
                                    SendMoney.this.finish();

                                    Intent intent = new Intent(getApplicationContext(),Dmr.class);
                                    startActivity(intent);
                                }
                            } else {
                                // Any non-Success status, whatever its message, opens addremitter
                                // with the typed number, and this screen stays open underneath.
                                Intent intent = new Intent(SendMoney.this,addremitter.class);
                                intent.putExtra("mobile",etMobile.getText().toString());
                                startActivity(intent);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }

                case 1:{
                    customProgress.hideProgress();
                    try {
                        System.out.println("Response: " + responseMobile);
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");

                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message",recordElement);

                            // Re-enabling the field and calling clicksearch reruns getsender with
                            // the same number, so a verified sender moves straight on to the
                            // lookup result. The OTP field stays visible.
                            if(strstatus.equals("Success")) {
                                etMobile.setEnabled(true);
                                Toast.makeText(getApplicationContext(),"Your mobile no verified successfully",Toast.LENGTH_LONG).show();
                                clicksearch();
                            }  else{
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }

                case 2:
                {
                    progressDialog.dismiss();
                    WebView webview = new WebView(SendMoney.this);
                    webview.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog alertDialog = new AlertDialog.Builder(SendMoney.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(webview);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                }

                case 3:
                {
                    progressDialog.dismiss();
                    break;
                }
            }
        }
    };
    /**
     * Wraps WebService for the lookup. A reply is stored and posted as code 0. onError only hides
     * the progress and shows the network error, without posting. If constructing or executing
     * throws, the exception message is posted as the reply, and parsing it then fails in handler.
     */
    private void mobile_recharge2(String myurl) {
        try {
            new WebService(SendMoney.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }
                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();

        } catch (Exception oe) {
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Same pattern as mobile_recharge2, but replies are posted as code 1 so handler treats them as
     * OTP validation results.
     */
    private void mobile_recharge3(String myurl) {
        try {
            {
                new WebService(SendMoney.this, myurl, new OnTaskDoneListener() {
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
            }
        } catch (Exception oe) {
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(1);
        }
    }
    /**
     * Returns the node value of the first child of the first element named tag. For example,
     * <status>Success</status> gives "Success", and an empty <message/> gives "". Assumes at least
     * one such element exists under element.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if(node != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }
    /**
     * The layout is inflated with the content view only for layout parameters (attachToRoot
     * false); the dialog owns the view, and OK hides the dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        final Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    /**
     * The Up arrow enabled in onCreate closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Returns true without inflating anything, so no menu items are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
