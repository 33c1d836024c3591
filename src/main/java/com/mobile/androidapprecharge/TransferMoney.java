/*
 * Confirms and submits one transfer to a beneficiary whose name, bank, ifsc, account and id arrive
 * as intent extras. After a non-empty amount and a Yes in the confirmation dialog, a worker thread
 * builds a dmr.aspx request. The request uses the saved credentials, the IMPS or NEFT choice, the
 * sender mobile that SendMoney saved, and the extras. The reply goes into responseMobile and
 * message 0 routes it to handler on the UI thread, which parses the first data record. Success
 * stores the new balance under Balance2 and closes the screen; any other status shows its message
 * in a dialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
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

public class TransferMoney extends AppCompatActivity {
    /**
     * Kept as a field so the confirmation dialog and the worker thread read the same beneficiary
     * extras that were shown on screen.
     */
    Intent intent;
    EditText etAmount;
    TextView tvBalance, tvAccountName, tvBank, tvIFSC, tvAccountNo;
    Button bttnTransfer;
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    RadioButton rbIMPS, rbNEFT;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_money);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Transfer Money");
        SharedPrefs = getSharedPreferences("MyPrefs",Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        intent = getIntent();
        etAmount     = (EditText)findViewById(R.id.etAmount);
        tvBalance    = (TextView)findViewById(R.id.tvBalance);
        tvAccountName      = (TextView)findViewById(R.id.tvAccountName);
        tvBank     = (TextView)findViewById(R.id.tvBank);
        tvIFSC       = (TextView)findViewById(R.id.tvIFSC);
        tvAccountNo      = (TextView)findViewById(R.id.tvAccountNo);
        rbIMPS       = (RadioButton)findViewById(R.id.rbIMPS);
        rbNEFT       = (RadioButton)findViewById(R.id.rbNEFT);

        // Reads the balance saved in MyPrefs; it shows "null" if Balance2 was never written.
        tvBalance.setText("Balance \u20B9 "  +  SharedPrefs.getString("Balance2", null));
        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));

        bttnTransfer = (Button)findViewById(R.id.bttnTransfer);
        bttnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked; the amount text is sent exactly as typed.
                if(etAmount.getText().toString().equals("")){
                    etAmount.requestFocus();
                    showCustomDialog("Please enter amount");
                } else {
                    // Nothing is sent until Yes is pressed; No only cancels the dialog.
                    new AlertDialog.Builder(TransferMoney.this)
                            .setTitle("Are you sure want to send money?")
                            .setMessage("Account no: " + intent.getStringExtra("account") + "\n" + "Name: " + intent.getStringExtra("name"))
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    customProgress = CustomProgress.getInstance();
                                    customProgress.showProgress(TransferMoney.this, TransferMoney.this.getString(R.string.app_name), false);
                                    new Thread(new Runnable() {
                                        public void run() {
                                            try {
                                                String url;

                                                // The mode is IMPS when rbIMPS is checked and NEFT
                                                // otherwise, including when neither button is
                                                // checked. sendermobile is the value SendMoney
                                                // stored after a verified lookup, and the
                                                // beneficiary id extra is sent as beneid.
                                                url = clsVariables.Url + "dmr.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                                        + "&mode=" + (rbIMPS.isChecked() == true ?"IMPS":"NEFT")
                                                        + "&mobile=" + SharedPrefs.getString("sendermobile", null)
                                                        + "&Amount=" + etAmount.getText().toString()
                                                        + "&bank=" +  URLEncoder.encode(intent.getStringExtra("bank"), "UTF-8")
                                                        + "&name=" +  URLEncoder.encode(intent.getStringExtra("name"), "UTF-8")
                                                        + "&accountno=" +  URLEncoder.encode(intent.getStringExtra("account"), "UTF-8")
                                                        + "&beneid=" + URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")
                                                        + "&ifsc=" + URLEncoder.encode(intent.getStringExtra("ifsc"), "UTF-8");

                                                mobile_recharge2(url);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }).start();
                                }})
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).show();
                }
            }
        });
    }
    /**
     * Bound to the main looper because it is created while the activity is constructed, so the
     * reply parsing below may update views and start dialogs. Only message code 0 is handled.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch(msg.what) {
                case 0:
                {
                    customProgress.hideProgress();
                    System.out.println("Response: " + responseMobile);
                    try {
                        // The same parse path as SendMoney: a non-XML reply, including an
                        // exception message stored by mobile_recharge2, makes parse throw, and the
                        // catch shows that message.
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");

                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message",recordElement);
                            if(strstatus.equals("Success")) {
                                // The balance2 value from the reply replaces Balance2 in MyPrefs;
                                // commit saves it synchronously before the screen closes.
                                String strbalance2 = getValue("balance2",recordElement);
                                SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("Balance2",strbalance2);
                                editor.commit();
                                etAmount.setText("");

                                // The toast is built after finish but still shows, because the
                                // activity is only scheduled to close.
                                finish();
                                Toast.makeText(TransferMoney.this,strmessage,Toast.LENGTH_SHORT).show();
                            }  else{
                                // A failed status leaves the screen and the amount in place so the
                                // user can retry.
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                }

            }
        }
    };
    /**
     * Wraps WebService for the transfer. A reply is stored and posted as code 0. onError hides the
     * progress and shows the network error without posting. If construction or execute throws, the
     * exception message becomes the reply.
     */
    private void mobile_recharge2(String myurl) {
        try {
            {
                new WebService(TransferMoney.this, myurl, new OnTaskDoneListener() {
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
            }
        } catch (Exception oe) {
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Returns the node value of the first child of the first element named tag, or "" when that
     * element has no children. For example, <balance2>150.00</balance2> gives "150.00". Assumes
     * the element is present.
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
     * Inflates my_dialog without attaching it to the content view; the OK button hides the dialog
     * it belongs to.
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
     * The Up arrow enabled in onCreate closes the screen without sending anything.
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
     * Returns true without inflating a menu, so no items are shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
