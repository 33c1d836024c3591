/*
 * Collects an amount, remarks, a bank, a payment mode and a DMR or Main balance type. These go
 * into a query-string URL, together with the stored Username and Password from MyPrefs, and the
 * URL is passed to WebService. The XML reply's message is shown in a dialog. spBanks and bankIds
 * are passed together to AddBankDetails.loadBanks, so a spinner position indexes the matching id.
 * A Success status clears the inputs and puts a new SecondFragment in the frame.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Balance request to the parent (paymentreq.aspx) above the user's own requests (SecondFragment).
 */
public class Paymentreq extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    EditText etAmount, etRemarks;
    Spinner spBanks, spMode;
    RadioButton rbDmr;
    Button bttnSubmit;
    CustomProgress customProgress;
    /**
     * Parallel to spBanks: the id at index i belongs to the spinner entry at position i, so both
     * must be filled in the same order.
     */
    ArrayList<String> bankIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymentreq);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Payment Request");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etAmount = (EditText) findViewById(R.id.etAmount);
        etRemarks = (EditText) findViewById(R.id.etRemarks);
        spBanks = (Spinner) findViewById(R.id.spBanks);
        spMode = (Spinner) findViewById(R.id.spMode);
        rbDmr = (RadioButton) findViewById(R.id.rbDmr);
        bttnSubmit = (Button) findViewById(R.id.bttnSubmit);
        // The chosen label is sent as PaymentMode verbatim, without URL encoding; these four
        // values contain only letters, so none needs escaping.
        spMode.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{"Cash", "NEFT", "IMPS", "Cheque"}));
        AddBankDetails.loadBanks(this, spBanks, bankIds);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SecondFragment()).commit();
        bttnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If Username or Password is missing, encode receives null and throws. The
                    // outer catch then only prints the stack trace, and no request is sent. Bankid
                    // is taken by position; for example, spinner position 2 sends bankIds.get(2).
                    // Balancetype is DMR when rbDmr is checked, otherwise Main.
                    String myurl = clsVariables.Url + "paymentreq.aspx?UserName="
                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&Amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8")
                            + "&Bankid=" + bankIds.get(spBanks.getSelectedItemPosition())
                            + "&PaymentMode=" + spMode.getSelectedItem().toString()
                            + "&Remarks=" + URLEncoder.encode(etRemarks.getText().toString(), "UTF-8")
                            + "&Balancetype=" + (rbDmr.isChecked() ? "DMR" : "Main");
                    // The progress dialog is shown before the request and hidden in both
                    // callbacks, so any new callback path must call hideProgress as well.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Paymentreq.this, getString(R.string.title_pleasewait), false);
                    new WebService(Paymentreq.this, myurl, new OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            customProgress.hideProgress();
                            try {
                                // Reads the first data element of the XML reply. If parsing fails
                                // or a tag is missing, an exception is thrown and its message is
                                // shown in the dialog instead.
                                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                                        .parse(new InputSource(new ByteArrayInputStream(responseData.getBytes())));
                                Element eElement = (Element) doc.getElementsByTagName("data").item(0);
                                // Only an exact Success clears the inputs and reloads the list;
                                // the message is shown whatever the status.
                                if (getValue("status", eElement).equals("Success")) {
                                    etAmount.getText().clear();
                                    etRemarks.getText().clear();
                                    // a new SecondFragment loads paymentreqlist.aspx again
                                    getSupportFragmentManager().beginTransaction().replace(R.id.frame, new SecondFragment()).commit();
                                }
                                showCustomDialog(getValue("message", eElement));
                            } catch (Exception ex) {
                                showCustomDialog(ex.getMessage());
                            }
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
        });
    }

    /**
     * Returns the text of the first child of the first matching tag inside element. An empty tag,
     * for example <status></status>, gives an empty string. A missing tag makes item(0) null and
     * throws.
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
     * Each call inflates my_dialog into a new AlertDialog and wires its OK button to hide it. The
     * content view is used only for layout params and is not attached to the dialog view.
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
        // The toolbar's up arrow finishes this activity, returning to whatever started it.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
