/*
 * Lets the user register a bank name with the server. The Add button rejects an empty name, shows
 * a progress indicator, and builds a request URL from the stored credentials and the encoded name
 * on a new thread. mobile_recharge2 sends it through WebService. A reply is stored in
 * responseMobile and signalled to handler with message 0, which hides the progress, parses the XML
 * and shows the server message in a dialog. A network error instead hides the progress and shows
 * the error_network text.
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
import android.widget.ImageView;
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

public class AddBank extends AppCompatActivity {
    SharedPreferences SharedPrefs;
    Button bttnAdd;
    EditText etBankName;
    ImageView imgPassword,imgPassword2,imgPassword3;
    /**
     * Reply text passed from the web callback to handler; it is written just before each
     * sendEmptyMessage(0) and read in case 0.
     */
    String responseMobile="";
    ProgressDialog progressDialog;
    /**
     * Obtained from CustomProgress.getInstance() on each tap, and hidden in case 0 of handler or
     * in onError.
     */
    CustomProgress customProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbank);
        this.overridePendingTransition(R.anim.right_move,R.anim.move_left);
        this.setTitle("Add bank");
        etBankName = (EditText) findViewById(R.id.etBankName);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);
        SharedPrefs = getSharedPreferences("MyPrefs",MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected; a name made of spaces passes and is
                // sent.
                if(etBankName.getText().toString().equals("")){
                    etBankName.setError("Please enter Bank name");
                }else{
                    SharedPrefs.edit();
                    customProgress= CustomProgress.getInstance();
                    customProgress.showProgress(AddBank.this, getString(R.string.app_name),false);
                    // The URL is built and the request started from a new worker thread rather
                    // than from the click handler itself.
                    new Thread(new Runnable() {
                        public void run() {
                            String myurl;
                            try {
                                // Each part is URL-encoded. If the Username or Password preference
                                // is missing, getString returns null, encode throws, and the
                                // exception is only printed.
                                myurl = clsVariables.Url + "addbank.aspx?UserName=" +
                                        URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+
                                        "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+
                                        "&Bank="+URLEncoder.encode(etBankName.getText().toString(), "UTF-8");
                                mobile_recharge2(myurl);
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
     * Starts the request. On success the reply reaches handler through responseMobile; on failure
     * onError reports it directly. An exception while starting puts its message in responseMobile
     * and takes the handler path, where it is parsed as XML like a reply.
     */
    private void mobile_recharge2(String myurl) {
        try{
            System.out.println("OUTPUT:........." + clsVariables.Url + "addbank.aspx");

            WebService webService = new WebService(this, myurl, new OnTaskDoneListener() {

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
            webService.execute();

        }catch(Exception ex){
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }
    /**
     * Decodes the stream as UTF-8 in chunks of 4096 chars until read returns -1. The stream is
     * left open for the caller to close.
     */
    public static String getStringFromInputStream(InputStream is) throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(is, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer))) writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper and
     * handleMessage runs there, where touching views is allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The progress is hidden before parsing, so it goes away whatever the outcome.
                    customProgress.hideProgress();
                    try{
                        DocumentBuilderFactory factory = null;
                        DocumentBuilder builder = null;
                        Document doc = null;
                        NodeList records = null;

                        factory = DocumentBuilderFactory.newInstance();
                        builder = factory.newDocumentBuilder();
                        // Parses the stored reply; text that is not XML throws, and its message is
                        // shown in the dialog.
                        doc = builder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();
                        records = doc.getElementsByTagName("data");
                        Node recordNode = null;
                        Element recordElement=null;
                        // With no data element, nothing is shown apart from hiding the progress.
                        if (records.getLength() > 0) {
                            recordNode = records.item(0);
                            recordElement = (Element) recordNode;
                            String strstatus=getValue("status", recordElement);
                            String strmessage=getValue("message", recordElement);
                            // On Success the field is cleared before the message is shown;
                            // otherwise the typed name stays for correction.
                            if(strstatus.equals("Success")){
                                etBankName.setText("");
                                showCustomDialog(strmessage);
                            }else{
                                showCustomDialog(strmessage);
                            }                            
                        }
                    }catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;
                case 2:
                    progressDialog.dismiss();
                    // Shows responseMobile as HTML in a WebView placed inside a plain alert
                    // dialog.
                    WebView webView = new WebView(AddBank.this);
                    webView.loadData(responseMobile, "text/html", "utf-8");
                    AlertDialog dialog2 = new AlertDialog.Builder(AddBank.this).create();
                    dialog2.setTitle(R.string.app_name);
                    dialog2.setView(webView);
                    dialog2.setIcon(R.drawable.ic_menu_gallery);
                    dialog2.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog2.show();
                    break;
                case 3:
                    progressDialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Puts the message in tvDialogText of the my_dialog layout and shows it with a single OK
     * button that hides the dialog.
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
    /**
     * Returns the text of the first child of the first matching tag, or an empty string when that
     * tag has no children. A missing tag throws, and case 0 shows that exception's message.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if (node !=null){
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes the screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar gets no extra items.
        return true;
    }
}
