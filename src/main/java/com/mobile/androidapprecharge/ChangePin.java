/*
 * Lets the user change a PIN by sending the old and new values to the server. The button handler
 * checks the three fields in order. Once the new and confirm PINs match, it shows a progress
 * indicator and starts a background thread that builds the changepin.aspx URL and passes it to
 * mobile_recharge2. That method runs a WebService request; on success the response text is stored
 * in responseMobile and message 0 is sent to the handler, which parses the XML data element and
 * shows its message in a custom dialog. The field responseMobile is the only hand-off between the
 * request callback and the handler, so it has to be written before the message is sent.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ChangePin extends AppCompatActivity {
    EditText etOldPIN,etNewPIN,etConPIN;
Button bttnAdd;
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;
    /**
     * Written by the request callback or by the catch in mobile_recharge2, then read by the
     * handler for messages 0 and 2.
     */
    String responseMobile ="";
    ProgressDialog progressDialog;
    /**
     * Created with no Looper argument on the thread that constructs the activity, so handleMessage
     * runs on that thread and updates the views and dialogs from there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses responseMobile as XML, reads status and message from the first data
                // element and shows the message. Only a status of exactly "Success" also clears
                // the three fields.
                case 0:{

                    customProgress.hideProgress();
                    try {

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        Document doc = db
                                .parse(new InputSource(new ByteArrayInputStream(responseMobile
                                        .getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");
                        // When the response has no data element, the progress is hidden and
                        // nothing else is shown.
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;
                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if(strstatus.equals("Success"))
                            {
                                etOldPIN.setText("");
                                etNewPIN.setText("");
                                etConPIN.setText("");
                                showCustomDialog(strmessage);
                            }
                            else
                                showCustomDialog(strmessage);
                        }

                    }
                    catch (Exception ex)
                    {
                        // Parse errors, including a data element lacking a status or message tag,
                        // show the exception text in the dialog instead.
                        showCustomDialog(ex.getMessage());

                    }
                }
                break;
                // Messages 1 and 3 only dismiss progressDialog.
                case 1:{
                    progressDialog.dismiss();
                }break;
                // Renders responseMobile as HTML inside a WebView placed in an alert dialog whose
                // OK button cancels it.
                case 2:{
                    progressDialog.dismiss();
                    WebView wv = new WebView(ChangePin.this);
                    wv.loadData(responseMobile, "text/html", "utf-8");

                    AlertDialog alertDialog2 = new AlertDialog.Builder(ChangePin.this).create();
                    alertDialog2.setTitle(R.string.app_name);
                    alertDialog2.setView(wv);
                    alertDialog2.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        } });
                    alertDialog2.show();
                }break;
                case 3:{
                    progressDialog.dismiss();
                }
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        setTitle("Change PIN");
        etOldPIN=(EditText)findViewById(R.id.etOldPIN);
        etNewPIN=(EditText)findViewById(R.id.etNewPIN);
        etConPIN=(EditText)findViewById(R.id.etConPIN);

        bttnAdd=(Button)findViewById(R.id.bttnAdd);
        this.SharedPrefs =getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the first failing check is reported per tap, and the PIN match is tested
                // only after all three fields are non-empty.
                if(etOldPIN.getText().toString().equals(""))
                {
                    etOldPIN.setError("Please enter old PIN");
                }
                else if(etNewPIN.getText().toString().equals(""))
                {
                    etNewPIN.setError("Please enter new PIN");
                }
                else if(etConPIN.getText().toString().equals(""))
                {
                    etConPIN.setError("Please enter confirm PIN");
                }
                else if(!etNewPIN.getText().toString().equals(etConPIN.getText().toString()))
                {
                    // For example, new PIN 1234 with confirm PIN 1243 stops here and no request is
                    // sent.
                    showCustomDialog("New PIN and confirm PIN not same");
                }
                else {

                    final SharedPreferences.Editor editor = SharedPrefs.edit();
                    // Hidden again by the handler after a response, or by onError.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(ChangePin.this, getString(R.string.app_name), false);
                    // The URL is built off the main thread, and this thread reads the EditText
                    // contents directly.
                    new Thread(new Runnable() {
                        public void run() {

                            String strURL = "";
                            try {

                                // circlecode is sent as the fixed value 12, and every other
                                // parameter is URL-encoded as UTF-8. If no Username or Password is
                                // stored, encode throws and the catch only prints it, so no
                                // request starts and the progress indicator stays up.
                                strURL = clsVariables.Url + "changepin.aspx?UserName="
                                        + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                                        "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&OldPIN=" +
                                        URLEncoder.encode(etOldPIN.getText().toString(), "UTF-8") +
                                        "&NewPIN=" + URLEncoder.encode(etNewPIN.getText().toString(), "UTF-8");
                                mobile_recharge2(strURL);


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
     * Starts the request for the given URL and routes the outcome. A response reaches the handler
     * through responseMobile, and a network error hides the progress and shows the error_network
     * string. An exception while starting the request is stored as its message and sent to message
     * 0, where it goes through the same XML parsing.
     */
    private void mobile_recharge2(final String myurl) {
        try {
            System.out.println("outsdf..." + clsVariables.Url + "changepin.aspx");
            new WebService(ChangePin.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // Stored before sendEmptyMessage so that the handler reads this response.
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();
        } catch (Exception ex) {
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Decodes the stream as UTF-8 in 4096-char chunks until read returns -1; the stream is left
     * open.
     */
    public static String getStringFromInputStream(InputStream stream) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Inflates my_dialog with the content view as parent only for layout parameters, since
     * attachToRoot is false. It then sets the message text and wires the OK button.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);


        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);


        TextView tvDialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        //finally creating the alert dialog and displaying it
        Button buttonOk = (Button)dialogView.findViewById(R.id.buttonOk);
        final AlertDialog alertDialog = builder.create();

        // The OK listener is attached after show; it hides the dialog rather than dismissing it.
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });
    }
    /**
     * Returns the first child node's value of the first element named tag, or an empty string when
     * that element has no children. When no element has that tag, item(0) is null and the call
     * throws to the handler's catch.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value ="";
        if(node!=null)
            value = nodes.item(0).getNodeValue();
        return value;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in onCreate closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu with no entries.
        return true;
    }
}
