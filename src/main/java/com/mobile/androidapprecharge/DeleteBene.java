/*
 * Shows a beneficiary's name, bank, IFSC and account number from the launching intent and, once
 * the user enters an OTP, asks the server to delete that beneficiary. The button checks that the
 * OTP is not empty, shows the progress indicator and builds the request on a worker thread.
 * mobile_recharge2 sends the request; its callback stores the reply in responseMobile and posts
 * message 0 to handler, which parses the XML data element through getValue. On Success the reply
 * is saved to preferences and the screen closes; any other outcome is shown with showCustomDialog.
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class DeleteBene extends AppCompatActivity {

    Button bttnResend,bttnTransfer;
    EditText etOTP;
    TextView tvAccountName,tvBank,tvIFSC,tvAccountNo;

    /**
     * Raw server reply, handed from the network callback to handler.
     */
    String responseMobile="";
    /**
     * Kept in a field because the worker thread reads the beneficiary id extra from it when
     * building the URL.
     */
    Intent intent;
    SharedPreferences SharedPrefs;

    CustomProgress customProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_bene);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Delete Beneficiary");
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        //show back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        intent=getIntent();

        etOTP = (EditText) findViewById(R.id.etOTP);

        tvAccountName = (TextView) findViewById(R.id.tvAccountName);
        tvBank = (TextView) findViewById(R.id.tvBank);
        tvIFSC = (TextView) findViewById(R.id.tvIFSC);
        tvAccountNo = (TextView) findViewById(R.id.tvAccountNo);

        tvAccountName.setText(intent.getStringExtra("name"));
        tvBank.setText(intent.getStringExtra("bank"));
        tvIFSC.setText(intent.getStringExtra("ifsc"));
        tvAccountNo.setText(intent.getStringExtra("account"));

        bttnTransfer = (Button) findViewById(R.id.bttnTransfer);

        bttnTransfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty OTP stops here with a prompt; no request is sent.
                if(etOTP.getText().toString().equals("")) {
                    etOTP.requestFocus();
                    showCustomDialog("Please enter OTP");
                }
                else
                {
                    customProgress = CustomProgress.getInstance();
                    // The indicator is hidden later either in handler or in the onError callback.
                    customProgress.showProgress(DeleteBene.this,getString(R.string.app_name),false);

                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                String url ="";

                                        // Credentials, sender mobile, beneficiary id and OTP are
                                        // URL-encoded; senderid is appended as stored.
                                        url = clsVariables.Url + "deletebeneotp.aspx?UserName=" +
                                        URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" +
                                        URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") +
                                        "&senderid="+ SharedPrefs.getString("senderid", null)+"&mobile="+URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")+"&beneid=" +
                                        URLEncoder.encode(intent.getStringExtra("id"), "UTF-8")+"&otp="+URLEncoder.encode(etOTP.getText().toString(), "UTF-8");

                                mobile_recharge2(url);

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
     * Sends myurl through WebService; a reply is stored in responseMobile and signalled with
     * message 0, while onError hides the progress and shows the network error text itself.
     */
    private void mobile_recharge2(final String myurl) {

        try {
            WebService webServiceCall = new WebService(
                    DeleteBene.this, myurl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile=responseData;
                    handler.sendEmptyMessage(0);

                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            webServiceCall.execute();
        } catch (Exception ex) {
            // If the request cannot be started, the exception message goes through the same
            // handler path as a server reply.
            responseMobile=(ex.getMessage());
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created during activity construction, so it binds to the main looper and parsing and UI
     * updates run on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0 :

                    if(msg.what==0) {

                        customProgress.hideProgress();

                        System.out.println("Response: " + responseMobile);

                        try {


                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                    .newInstance();
                            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                            Document doc = dBuilder
                                    .parse(new InputSource(
                                            new ByteArrayInputStream(
                                                    responseMobile.getBytes())));
                            doc.getDocumentElement().normalize();

                            NodeList records = doc
                                    .getElementsByTagName("data");
                            // Only the first data element is read; a reply without one just hides
                            // the progress and shows nothing.
                            if (records.getLength() > 0) {
                                Node recordNode = records.item(0);

                                Element recordElement = (Element) recordNode;

                                String strstatus = getValue("status", recordElement);
                                String strmessage = getValue("message", recordElement);

                                // A status of exactly Success, compared case-sensitively, closes
                                // the screen; any other status shows the server's message and
                                // keeps the OTP for another attempt.
                                if (strstatus.equals("Success")) {

                                    // commit writes synchronously, so the whole reply is stored
                                    // under the data key before the screen finishes.
                                    SharedPreferences.Editor editor = SharedPrefs.edit();
                                    editor.putString("data", responseMobile);
                                    editor.commit();

                                    etOTP.setText("");

                                    // The toast uses the application context because it is shown
                                    // after finish() has been called on this activity.
                                    finish();
                                    Toast.makeText(getApplicationContext(),strmessage,Toast.LENGTH_LONG).show();


                                } else {
                                    showCustomDialog(strmessage);
                                }
                            }
                        } catch (Exception ex) {
                            showCustomDialog(ex.getMessage());
                        }
                    }

                    break;


            }
        }
    };

    /**
     * Returns the value of the first child node of the first descendant with the given tag, or an
     * empty string when that element has no children. A missing tag makes item(0) null and throws,
     * which handler reports as an error dialog.
     */
    private static String getValue(String tag,Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);

        String value="";
        if (node != null) {
            value = nodes.item(0).getNodeValue();
        }

        return value;
    }

    /**
     * Shows messagetxt in a my_dialog popup that its OK button hides.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(DeleteBene.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder builder =  new AlertDialog.Builder(DeleteBene.this);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returns true without inflating any items, so the action bar shows only the up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow enabled in onCreate closes this screen.
        if (id == android.R.id.home) {

            finish();

            return true;
        }


        return super.onOptionsItemSelected(item);
    }
}
