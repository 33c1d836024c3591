/*
 * Collects a name for the mobile number passed in the "mobile" extra and registers it with the
 * backend's addsender.aspx page. A click on bttnAdd checks the name, shows a progress dialog and
 * builds the request on a new thread. WebService hands the reply to an OnTaskDoneListener, which
 * stores it in responseMobile and sends message 0 to handler. The handler runs on the main thread:
 * it hides the progress, parses the XML reply, and then either closes the screen with a toast or
 * shows the reply's message in showCustomDialog. The login name and password sent with the request
 * come from the Username and Password entries of the "MyPrefs" preferences.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class addremitter extends AppCompatActivity {
    Intent intent;
    TextView tvMobile;
    EditText etName;
    Button bttnAdd;
    /**
     * Holds the raw reply between the network callback and handler; it is written before the
     * message is sent, so handleMessage reads the new value.
     */
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    /**
     * Set on the first valid click; the callbacks that hide it assume a request was started first.
     */
    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addremitter);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add Remitter");
        // The same preference file that the request reads Username and Password from.
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        intent = getIntent();
        tvMobile = (TextView) findViewById(R.id.tvMobile);
        etName = (EditText) findViewById(R.id.etName);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);
        // The number is shown here and also sent as the mobile parameter; the request reads it
        // again from the intent.
        tvMobile.setText(intent.getStringExtra("mobile"));

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty name is rejected; a name made of spaces passes.
                if (etName.getText().toString().equals("")) {
                    etName.requestFocus();
                    showCustomDialog("Please enter name");
                } else {
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(addremitter.this, getString(R.string.title_pleasewait), false);
                    // The request is built and started off the main thread; its result comes back
                    // through handler.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String url;

                                // For example, Username "retailer", Password "retail123" and name
                                // "Ravi Kumar" give
                                // ...addsender.aspx?UserName=retailer&Password=retail123&mobile=<extra>&name=Ravi+Kumar,
                                // because URLEncoder turns spaces into "+".
                                url = clsVariables.Url + "addsender.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&mobile=" + intent.getStringExtra("mobile")
                                        + "&name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8");
                                mobile_recharge2(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Runs the request through WebService. On success the reply is passed to handler as message 0;
     * onError hides the progress and shows the network error string.
     */
    private void mobile_recharge2(String myurl) {
        try {
            new WebService(addremitter.this, myurl, new OnTaskDoneListener() {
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
            // If creating or starting the task throws, the exception text takes the reply's place,
            // and the handler then tries to parse that text as XML.
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the no-argument constructor while the activity is being built on the main
     * thread, so it binds to the main looper and handleMessage can touch views and dialogs.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    System.out.println("Response: " + responseMobile);
                    // The whole reply string is turned into bytes in the platform default charset
                    // and parsed as one XML document.
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    // Only the first <data> element is read. A reply without one shows nothing and
                    // leaves the screen open.
                    NodeList records = doc.getElementsByTagName("data");

                    if (records.getLength() > 0) {
                        Node recordNode = records.item(0);
                        Element recordElement = (Element) recordNode;
                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);
                        // The match is exact and case-sensitive. For example,
                        // <data><status>Success</status><message>Sender added</message></data>
                        // closes the screen and toasts "Sender added"; any other status, such as
                        // "Failed", shows the message in the dialog.
                        if (strstatus.equals("Success")) {
                            // The toast uses the application context, so it still shows after
                            // finish closes this activity.
                            finish();
                            Toast.makeText(getApplicationContext(), strmessage, Toast.LENGTH_LONG).show();
                        } else {
                            showCustomDialog(strmessage);
                        }
                    }
                } catch (Exception ex) {
                    // Parse failures and missing tags end up here and show the exception text.
                    showCustomDialog(ex.getMessage());
                }
            }
        }
    };

    /**
     * Returns the text of the first child of the first descendant named tag, or "" when that
     * element has no children. The tag must exist; if it does not, item(0) is null and the call
     * throws, which handleMessage catches.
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

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        // The content view is passed only for layout parameters; attachToRoot false keeps the
        // inflated view out of the activity's layout so the dialog can take it.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide() only makes the dialog invisible; it does not dismiss it.
                alertDialog.hide();
            }
        });
    }

    /**
     * Closes the screen when the up arrow enabled in onCreate is pressed.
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
     * Returns true without inflating anything, so the options menu has no entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
