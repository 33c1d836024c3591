/*
 * Collects a username, name, mobile number, address and email, and requires each to be non-empty,
 * checked in that order. It then sends them as query parameters to register.aspx. WebService
 * delivers the XML reply on the main thread, where it is stored in responseMobile and handler is
 * signalled with message 0. The handler parses the first data element's status and message, shows
 * the message in a dialog, and clears the form only on "Success". The progress dialog shown before
 * the request is hidden either by the handler or by the network-error callback.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Register extends AppCompatActivity {

    EditText etEmail,etName,etNumber,etAddress,etUsername;
    Button bttnRegister;
    /**
     * Raw reply body, written by the WebService callback and read by handler. Message 0 carries no
     * data, so this field is the only link between them.
     */
    String responseMobile = "";
    /**
     * Set when a request starts and hidden by handler or onError. Both need the same instance.
     */
    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Register");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etUsername=(EditText) findViewById(R.id.etUsername);
        etName=(EditText)findViewById(R.id.etName);
        etNumber=(EditText)findViewById(R.id.etNumber);
        etAddress=(EditText)findViewById(R.id.etAddress);
        etEmail=(EditText)findViewById(R.id.etEmail);
        bttnRegister = (Button) findViewById(R.id.bttnRegister);

        bttnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checking stops at the first empty field, focuses it and shows one dialog, so the
                // user fixes the fields in order. Text made only of spaces passes.
                if (etUsername.getText().toString().equals("")) {
                    etUsername.requestFocus();
                    showCustomDialog("Please enter username");
                } else if (etName.getText().toString().equals("")) {
                    etName.requestFocus();
                    showCustomDialog("Please enter name");
                } else if (etNumber.getText().toString().equals("")) {
                    etNumber.requestFocus();
                    showCustomDialog("Please enter mobile number");
                } else if (etAddress.getText().toString().equals("")) {
                    etAddress.requestFocus();
                    showCustomDialog("Please enter address");
                } else if (etEmail.getText().toString().equals("")) {
                    etEmail.requestFocus();
                    showCustomDialog("Please enter email");
                } else {

                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Register.this, getString(R.string.app_name), false);
                    // The URL is built on a new thread. WebService then starts its own thread and
                    // posts its callbacks back to the main looper, so the dialogs still open on
                    // the UI thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // URLEncoder with UTF-8 turns a space into "+" and "&" into "%26".
                                // For example, name "A B" is sent as Name=A+B, so a value cannot
                                // break into a second parameter.
                                String URL = clsVariables.Url + "register.aspx?" + "Username1=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8") + "&Name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8") + "&Mobile=" + etNumber.getText().toString() + "&Email=" + URLEncoder.encode(etEmail.getText().toString(), "UTF-8") + "&Address=" + URLEncoder.encode(etAddress.getText().toString(), "UTF-8") + "&android=1";
                                mobile_recharge2(URL);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        }
                    }).start();
                }
            }
        });

    }

    /**
     * Starts the request. On success the reply goes through responseMobile and handler; on a
     * network failure onError hides the progress dialog and shows the error dialog directly.
     */
    private void mobile_recharge2(String myurl) {
        try {

            WebService webServices = new WebService(this, myurl, new OnTaskDoneListener() {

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
            });

            webServices.execute();
        } catch (Exception ex) {
            // The exception text takes the reply's place, so handler still runs and hides the
            // progress dialog.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on that
     * thread and can touch views and dialogs.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // Hiding the progress dialog first means every outcome, including a parse error,
                // leaves the screen usable.
                customProgress.hideProgress();
                Document doc = null;
                try {
                    doc = DocumentBuilderFactory.newInstance()
                            .newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    // Only the first data element is read. A reply with none hides the progress
                    // dialog and shows nothing.
                    NodeList records = doc.getElementsByTagName("data");
                    if (records.getLength() > 0) {
                        Node recordNode = records.item(0);
                        Element recordElement = (Element) recordNode;
                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);

                        // The match is exact and case-sensitive. Any other status, such as
                        // "Failed", shows the server's message and keeps the entered values so
                        // they can be corrected.
                        if (strstatus.equals("Success")) {
                            showCustomDialog(strmessage);
                            etEmail.setText("");
                            etNumber.setText("");
                            etName.setText("");
                            etAddress.setText("");
                            etUsername.setText("");
                        } else {
                            showCustomDialog(strmessage);
                        }

                    }

                } catch (Exception ex) {
                    // Parse errors, and a data element missing status or message, end up here and
                    // show the exception's text.
                    showCustomDialog(ex.getMessage());
                }
            }
        }
    };

    /**
     * Inflates my_dialog with the content root as parent only for its layout parameters
     * (attachToRoot is false), puts the text in it, and lets the OK button close it.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk=dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }

    /**
     * Returns the text of the first child node of the first descendant named tag. An empty element
     * such as <message/> has no child and yields "". If the tag is absent, item(0) is null and the
     * chained call throws, which the handler's catch shows.
     */
    private static String getValue(String tag, Element element) {

        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();

        }
        return value;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action bar's up arrow closes this screen and returns to the previous one.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the options menu stays empty.
        return true;
    }

}
