/*
 * Shows a form for adding a bank account and sends it to addbankdetails.aspx together with the
 * Username and Password stored in MyPrefs. On start, loadBanks fills the bank spinner and the
 * bankIds list in step, so a spinner position picks the matching id, while the account-type
 * spinner gets three fixed choices. Replies are XML read through getValue: a Success status clears
 * the form and resets both spinners, and the reply's message is shown in showCustomDialog either
 * way. The progress dialog opened before the request is closed on both the reply path and the
 * error path.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;


import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AddBankDetails extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    Spinner spBanks, spAccountType;
    EditText etAccountname, etAccountNo, etIFSC, etBranch;
    Button bttnAdd;
    CustomProgress customProgress;
    /**
     * Runs parallel to the bank spinner's entries: index 0 is "0" for the placeholder. It stays
     * empty until banklist.aspx answers, because loadBanks fills it only in its callback.
     */
    ArrayList<String> bankIds = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_details);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add bank details");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        spBanks = (Spinner) findViewById(R.id.spBanks);
        spAccountType = (Spinner) findViewById(R.id.spAccountType);
        etAccountname = (EditText) findViewById(R.id.etAccountname);
        etAccountNo = (EditText) findViewById(R.id.etAccountNo);
        etIFSC = (EditText) findViewById(R.id.etIFSC);
        etBranch = (EditText) findViewById(R.id.etBranch);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);
        // Index 0 is a placeholder, and the click handler sends whatever is selected, placeholder
        // text included.
        spAccountType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item,
                new String[]{" - Select AccountType - ", "Current", "Saving"}));
        // onCreate runs this once per activity instance, so bankIds starts empty and its first
        // entry is the "0" of the placeholder.
        loadBanks(this, spBanks, bankIds);
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Typed values are URL-encoded, but Bankid is appended as stored. If the bank
                    // list has not loaded, getSelectedItemPosition gives -1 and bankIds.get(-1)
                    // throws. If Username or Password is missing, encode is given null and throws.
                    // Either exception reaches the outer catch, so nothing is sent.
                    String myurl = clsVariables.Url + "addbankdetails.aspx?UserName="
                            + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&AccountName=" + URLEncoder.encode(etAccountname.getText().toString(), "UTF-8")
                            + "&AccountType=" + URLEncoder.encode(spAccountType.getSelectedItem().toString(), "UTF-8")
                            + "&Bankid=" + bankIds.get(spBanks.getSelectedItemPosition())
                            + "&AccountNo=" + URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8")
                            + "&IFSCode=" + URLEncoder.encode(etIFSC.getText().toString(), "UTF-8")
                            + "&Branch=" + URLEncoder.encode(etBranch.getText().toString(), "UTF-8");
                    // The dialog goes up only after the URL is built, and each WebService callback
                    // below closes it.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(AddBankDetails.this, getString(R.string.title_pleasewait), false);
                    new WebService(AddBankDetails.this, myurl, new OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            customProgress.hideProgress();
                            try {
                                // Only the first data element is read. If the reply has none,
                                // item(0) is null, getValue throws, and the catch shows that
                                // exception's message.
                                Element eElement = (Element) new XMLParser().getDomElement(responseData).getElementsByTagName("data").item(0);
                                if (getValue("status", eElement).equals("Success")) {
                                    etAccountname.getText().clear();
                                    etAccountNo.getText().clear();
                                    etIFSC.getText().clear();
                                    etBranch.getText().clear();
                                    // Position 0 in both spinners is the placeholder, so this
                                    // returns the form to its starting state.
                                    spBanks.setSelection(0);
                                    spAccountType.setSelection(0);
                                }
                                // The server's message is shown for failure as well as success;
                                // only the clearing above depends on the status.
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
                    // An error while building the URL lands here before the progress dialog is
                    // opened, so it is only printed and the screen stays as it was.
                    ex.printStackTrace();
                }
            }
        });
    }

    // Fills the spinner with " - Select Bank - " and the banks of banklist.aspx; ids gets their Id (0 first).
    static void loadBanks(final Context context, final Spinner spBanks, final ArrayList<String> ids) {
        // The credentials are read through the context that was passed in, so this works from any
        // caller that holds a context.
        SharedPreferences SharedPrefs = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        try {
            new WebService(context, clsVariables.Url + "banklist.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8"), new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The placeholder and the id "0" are added together so that position 0 lines
                    // up in both lists. ids is appended to and never cleared, so a second call on
                    // the same list leaves the older ids in front.
                    ArrayList<String> banks = new ArrayList<String>();
                    banks.add(" - Select Bank - ");
                    ids.add("0");
                    try {
                        // Each Recharge element gives one Bank label and one Id. If parsing fails
                        // partway, the entries read before the failure stay and the spinner is
                        // still set below.
                        NodeList nList = new XMLParser().getDomElement(responseData).getElementsByTagName("Recharge");
                        for (int s = 0; s < nList.getLength(); s++) {
                            banks.add(getValue("Bank", (Element) nList.item(s)));
                            ids.add(getValue("Id", (Element) nList.item(s)));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // This sits outside the try, so the spinner gets at least the placeholder even
                    // when the reply cannot be parsed.
                    spBanks.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, banks));
                }

                @Override
                public void onError() {
                    // On a network error the spinner gets no adapter and ids stays empty.
                    Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns the text of the first child of the first matching tag; for example
     * <status>Success</status> gives "Success". An empty tag such as <message/> gives "", and a
     * missing tag makes item(0) null, so the call throws and the caller's catch handles it.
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

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // Passing the content view as parent with attachToRoot false lets the layout's parameters
        // apply without adding the view there; the dialog then hosts it.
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
                // The OK button inside the custom layout is the only way shown here to close the
                // dialog.
                alertDialog.hide();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // This is the up arrow enabled in onCreate; it simply finishes the activity.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
