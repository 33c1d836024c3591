/*
 * Fills a grid of requests through GridViewAdapter6 and, on a tap, shows a dialog whose two
 * buttons send "Approved" or "Rejected" with the request's Id to approvepaymentreq.aspx. After any
 * reply to that call, the list is fetched again. Both calls send the username and password stored
 * in MyPrefs. Replies are parsed with XMLParser, and fields are read with the local getValue. Only
 * the approve call shows a progress dialog; loading the list shows none.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;


import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The payment requests of the user's downline (userpaymentreqlist.aspx); a tap approves or rejects one.
 */
public class UserPaymentRequest extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    GridView mGridView;
    /**
     * Obtained from CustomProgress.getInstance on each decision, and hidden in whichever callback
     * answers it.
     */
    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_payment_request);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("User Payment Request");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        mGridView = (GridView) findViewById(R.id.gridView);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row is looked up from the adapter at tap time. It is final so that the two
                // button listeners can read its Id.
                final GridItem6 item = (GridItem6) parent.getItemAtPosition(position);
                new AlertDialog.Builder(UserPaymentRequest.this)
                        .setTitle("Payment request")
                        .setMessage(item.getUser() + ": \u20B9 " + item.getAmount() + " (" + item.getBalancetype() + ")")
                        .setPositiveButton("Approve", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                approve(item.getId(), "Approved");
                            }
                        })
                        .setNegativeButton("Reject", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                approve(item.getId(), "Rejected");
                            }
                        }).show();
            }
        });
        // The list is loaded once when the screen opens, and again after every approve or reject
        // reply.
        getsearch();
    }

    private void getsearch() {
        try {
            String FEED_URL = clsVariables.Url + "userpaymentreqlist.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&searchtext=";
            new WebService(this, FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // A fresh list is built for each reply, so old and new rows are never mixed in
                    // one adapter.
                    ArrayList<GridItem6> mGridData = new ArrayList<>();
                    try {
                        // getDomElement returns null for text that is not XML, so this call
                        // throws. The catch below then leaves the list empty, which leads to the
                        // "No record(s) found" toast.
                        NodeList nList = new XMLParser().getDomElement(responseData).getElementsByTagName("Recharge");
                        for (int s = 0; s < nList.getLength(); s++) {
                            Element eElement = (Element) nList.item(s);
                            GridItem6 item = new GridItem6();
                            item.setBalancetype(getValue("Balancetype", eElement));
                            item.setId(getValue("Id", eElement));
                            item.setAmount(getValue("Amount", eElement));
                            item.setRemarks(getValue("Remarks", eElement));
                            // The row's status comes from the Approved tag.
                            item.setStatus(getValue("Approved", eElement));
                            item.setBank(getValue("Bank", eElement));
                            item.setMode(getValue("PaymentMode", eElement));
                            item.setDate(getValue("Date", eElement));
                            item.setUser(getValue("User", eElement));
                            mGridData.add(item);
                        }
                    } catch (Exception ex) {
                        // Rows added before a failure are kept, because the list is filled as
                        // parsing goes.
                        ex.printStackTrace();
                    }
                    // With zero rows, the toast is shown but the adapter is still replaced, so
                    // rows from an earlier load disappear.
                    if (mGridData.size() == 0) {
                        Toast.makeText(UserPaymentRequest.this, "No record(s) found", Toast.LENGTH_LONG).show();
                    }
                    mGridView.setAdapter(new GridViewAdapter6(UserPaymentRequest.this, R.layout.grid_item_layout6, mGridData, UserPaymentRequest.this));
                }

                @Override
                public void onError() {
                    Toast.makeText(UserPaymentRequest.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * status is "Approved" or "Rejected", depending on the dialog button pressed.
     */
    private void approve(String id, String status) {
        try {
            String myurl = clsVariables.Url + "approvepaymentreq.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                    + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                    + "&id=" + id + "&status=" + status;
            customProgress = CustomProgress.getInstance();
            customProgress.showProgress(this, getString(R.string.title_pleasewait), false);
            new WebService(this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The progress dialog is hidden before parsing, so a parse error still leaves
                    // the screen usable.
                    customProgress.hideProgress();
                    try {
                        // Shows the message of the first data element. A null document or a
                        // missing data element throws and goes to the catch.
                        showCustomDialog(getValue("message", (Element) new XMLParser().getDomElement(responseData).getElementsByTagName("data").item(0)));
                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    // The list reloads after any server reply, success or failure, so the grid
                    // shows the server's current state. A network error skips the reload.
                    getsearch();
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Text of the first child of the first descendant named tag, or "" when that element is empty.
     * A missing tag throws, because item(0) returns null.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (node != null) {
            value = node.getNodeValue();
        }
        return value;
    }

    /**
     * Inflates my_dialog against the content root without attaching it, sets the text, and lets OK
     * close the dialog.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen; any other item goes to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
