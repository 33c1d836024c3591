/*
 * Shows the operator's contact details fetched from the server. onCreate binds the views, opens
 * the stored preferences and calls getsearch, which builds the getappsettings request and runs it
 * through WebService. The callback hands the XML reply to parseResult, which fills the cc, hrs,
 * emails, address and strstatus fields. The callback then copies those fields into the text views
 * only when strstatus is Success, so parseResult must finish before any view is set.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ContactUs extends AppCompatActivity {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    TextView tvCC,tvHrs,tvEmail,tvAddress,tvWelcome;
    SharedPreferences SharedPrefs;
    private ProgressBar mProgressBar;
    /**
     * Filled by parseResult and read by the callback; they stay empty strings until a reply with
     * status Success arrives, so a failed reply leaves the labels untouched.
     */
    String cc="",hrs="",emails="",address="",strstatus="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        tvCC = (TextView) findViewById(R.id.tvCC);
        tvHrs = (TextView) findViewById(R.id.tvHrs);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWelcome = (TextView) findViewById(R.id.tvWelcome);

        setTitle("Contact Us");
        // getsearch reads Username and Password from this file, so it must be assigned before
        // getsearch runs.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getsearch();
    }
    private void getsearch() {

        try {

            // Both credentials are URL-encoded; if either key is missing, getString returns null,
            // URLEncoder.encode throws, and the catch below only prints the trace, so no request
            // goes out and the progress bar is never shown.
            String FEED_URL = clsVariables.Url + "getappsettings.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
            WebService task = new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {

                    // parseResult runs first because the status check and the setText calls below
                    // read the fields it assigns.
                    parseResult(responseData);
                    if(strstatus.equals("Success")) {

                        tvCC.setText(cc);
                        tvEmail.setText(emails);
                        tvAddress.setText(address);
                        tvHrs.setText(hrs);
                        tvWelcome.setText("Welcome to "+getString(R.string.app_name)+" moreover, if you still have any questions and/or comments, or if you wish to contact us for any suggestions or ask for some help, simple email us on "+emails);

                    }
                    else{
                        // A non-Success reply is shown raw here; when the reply had a data
                        // element, parseResult has already opened a dialog with its message text
                        // as well.
                        Toast.makeText(ContactUs.this, responseData, Toast.LENGTH_SHORT).show();
                    }
                    // Hidden in both the success and failure branches, and again in onError, so
                    // every finished request clears it.
                    mProgressBar.setVisibility(View.GONE);
                }
                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(ContactUs.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            task.execute();
            // Made visible only after execute returns; both listener methods hide it again.
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }
    String streamToString(InputStream is) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        if (is != null) {
            is.close();
        }
        return sb.toString();
    }

    /**
     * Parses the reply as XML and reads the first data element. Example:
     * <data><status>Success</status><CC>123</CC>...</data> sets strstatus to Success and copies
     * CC, Hrs, Emails and Address; any other status shows the message text in a dialog. With no
     * data element, or text that fails to parse, strstatus keeps its previous value and the
     * exception is only printed.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();

                Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("data");
                if (records.getLength() > 0) {
                    // only the first <data> element is read
                    Node recordNode = records.item(0);
                    Element recordElement = (Element) recordNode;

                    strstatus = getValue("status", recordElement);
                    String strmessage = getValue("message", recordElement);

                    if(strstatus.equals("Success")) {
                        cc = getValue("CC", recordElement);
                        hrs = getValue("Hrs", recordElement);
                        emails = getValue("Emails", recordElement);
                        address = getValue("Address", recordElement);
                    }
                    else{
                       showCustomDialog(strmessage);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Inflates my_dialog, shows messagetxt in it, and wires the OK button to hide the dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);

//then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);

        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

//Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(ContactUs.this);

//setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

//finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    /**
     * Returns the value of the first child of the first element named tag, or an empty string when
     * that element has no children. If the tag is absent, item(0) is null and the chained call
     * throws NullPointerException, which parseResult's catch absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }

        return value;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The home item is the up arrow enabled in onCreate; finishing closes this screen.
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

}
