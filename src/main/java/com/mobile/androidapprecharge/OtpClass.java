/*
 * Checks a one-time code typed by the user against the code passed in by the previous screen, then
 * logs in on a background thread and handles the reply on the main thread. The click listener
 * builds a login query URL from the username, password and device ANDROID_ID. mobile_recharge2
 * hands that URL to WebService, whose callback stores the reply in responseMobile and posts
 * message 0 to handler. Handler case 0 parses the reply as XML. On a "Success" status it saves the
 * account fields to the "MyPrefs" preferences, subscribes to a messaging topic and opens
 * MainActivity; any other status, or a parse error, is shown through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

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

public class OtpClass extends AppCompatActivity {

    EditText etOtp;
    Button bttnAdd;
    ImageView imgPassword;
    ImageView imgPassword2;
    ImageView imgPassword3;
    ProgressDialog progressDialog;
    SharedPreferences SharedPrefs;
    /**
     * Assigned on each click before the worker thread starts; both case 0 and onError call
     * hideProgress on it, so it must be set before any reply can arrive.
     */
    CustomProgress customProgress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        overridePendingTransition(R.anim.right_move,R.anim.move_left);
        setTitle("Verification");
        etOtp=findViewById(R.id.etOtp);
        bttnAdd=findViewById(R.id.bttnAdd);
        // These extras are read once here; otp is the value the typed code is matched against, and
        // Username and Password are reused for both the login URL and the saved preferences.
        otp=getIntent().getStringExtra("otp");
        Username=getIntent().getStringExtra("Username");
        Password=getIntent().getStringExtra("Password");
        // Seeds responseMobile from the intent; a successful web reply later overwrites it before
        // case 0 parses it.
        responseMobile=getIntent().getStringExtra("responseMobile");
        Toast.makeText(getApplicationContext(),"Please enter the OTP sent to your mobile", Toast.LENGTH_SHORT).show();
        SharedPrefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(etOtp.getText().toString().equals("")){
                    etOtp.setError("Please enter Bank name");
                    return;
                }
                // Exact string equality with no trimming, so a typed " 1234" fails against an
                // expected "1234".
                if(!etOtp.getText().toString().equals(otp)){
                    etOtp.setError("OTP is not valid");
                    return;
                }
                SharedPrefs.edit();

                customProgress = CustomProgress.getInstance();
                customProgress.showProgress(OtpClass.this, getString(R.string.app_name), false);
                // The request runs off the main thread, and its result returns to the UI only
                // through handler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // URLEncoder turns a username like "a b&c" into "a+b%26c", so it
                            // cannot break the query; the ANDROID_ID is appended without encoding.
                            // If encoding throws, for example on a null extra, the exception is
                            // only printed and no message reaches handler.
                            String Url=clsVariables.Url+"login.aspx?UserName="+ URLEncoder.encode(Username,"UTF-8") +"&Password="+ URLEncoder.encode(Password,"UTF-8") +"&SerialNo="+ Settings.Secure.getString(getApplicationContext().getContentResolver(),Settings.Secure.ANDROID_ID)+"&SerialNoUpdate=true";
                            mobile_recharge2(Url);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Created in a field initializer while the activity is constructed on the UI thread, so
     * messages are handled on the main looper. Only message 0 is sent by the code here; cases 1 to
     * 3 use progressDialog rather than customProgress.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    progressDialog.dismiss();
                }
                break;
                case 2:
                    progressDialog.dismiss();
                    WebView web = new WebView(OtpClass.this);
                    // Case 2 renders the raw reply as HTML inside an alert rather than parsing it.
                    web.loadData(responseMobile, "text/html", "utf-8");
                    final AlertDialog alertDialog = new AlertDialog.Builder(OtpClass.this).create();
                    alertDialog.setTitle(R.string.app_name);
                    alertDialog.setView(web);
                    alertDialog.setIcon(R.drawable.ic_menu_gallery);
                    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alertDialog.show();
                    break;
                case 1:
                    progressDialog.dismiss();
                    break;

                case 0:
                    customProgress.hideProgress();
                    try {
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        // getBytes uses the platform default charset. A reply that is not
                        // well-formed XML throws here, and the catch below shows the parser's
                        // message in the dialog.
                        Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();

                        NodeList nList = doc.getElementsByTagName("data");
                        // With no data element, nothing is shown; the progress indicator has
                        // already been hidden above.
                        if (nList.getLength() > 0) {
                            Node nNode = nList.item(0);
                            Element element = (Element) nNode;
                            final String strstatus, strmessage;
                            strstatus = getValue("status", element);
                            strmessage = getValue("message", element);
                            // Case-sensitive match, so "success" or "SUCCESS" falls through to the
                            // error dialog with the server's message.
                            if (strstatus.equals("Success")) {
                                final String strbalance, strbalance2, strname, email, strusertype;
                                Toast.makeText(OtpClass.this, strmessage, Toast.LENGTH_LONG).show();
                                finish();
                                strbalance = getValue("balance", element);
                                strbalance2 = getValue("balance2", element);
                                strusertype = getValue("usertype", element);

                                email = getValue("email", element);
                                strname = getValue("name", element);

                                // Every getValue call needs its tag to exist under data. A missing
                                // tag makes item(0) return null and throws a NullPointerException,
                                // which is caught below and shown through showCustomDialog.
                                final String fail = getValue("f", element);
                                final String success = getValue("s", element);
                                final String pending = getValue("p", element);
                                final String refund = getValue("r", element);
                                final String color = getValue("color", element);
                                final String news = getValue("news", element);

                                // The entire raw reply, not a single field, is stored under
                                // "images".
                                final String images = responseMobile;
                                // Writing data to SharedPreferences
                                final SharedPreferences.Editor editor = SharedPrefs.edit();
                                editor.putString("fail", fail);
                                editor.putString("success", success);
                                editor.putString("pending", pending);
                                editor.putString("refund", refund);
                                editor.putString("color", color);
                                editor.putString("news", news);
                                editor.putString("images", images);
                                editor.putString("news", news);

                                editor.putString("pinsecurity", "off");
                                editor.putString("Username", Username);
                                editor.putString("Password", Password);
                                // Taken straight from the intent, so it is null if the previous
                                // screen did not pass it.
                                editor.putString("Remember", getIntent().getStringExtra("Remember"));
                                editor.putString("Balance", strbalance);
                                editor.putString("Balance2", strbalance2);
                                editor.putString("Name", strname);
                                editor.putString("Email", email);
                                editor.putString("Usertype", strusertype);

                                // commit writes synchronously, so these values are stored before
                                // MainActivity is started and can read them.
                                editor.commit();
                                // The topic name is the app's package name. The completion toast
                                // appears whenever the task finishes, which can be after this
                                // activity has already finished.
                                FirebaseMessaging.getInstance().subscribeToTopic(getApplication().getPackageName())
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                                String msg = "Announcement subscribed successfully";
                                                if (!task.isSuccessful()) {
                                                    msg = "Announcement subscription failed";
                                                }
                                                Toast.makeText(OtpClass.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                Toast.makeText(OtpClass.this, strmessage, Toast.LENGTH_LONG).show();
                                finish();
                                // The transaction counts, color and news are passed as extras as
                                // well as being saved to preferences.
                                final Intent intent = new Intent(OtpClass.this, MainActivity.class);
                                intent.putExtra("fail", fail);
                                intent.putExtra("success", success);
                                intent.putExtra("pending", pending);
                                intent.putExtra("refund", refund);
                                intent.putExtra("color", color);
                                intent.putExtra("news", news);
                                startActivity(intent);
                            }
                            else {
                                showCustomDialog(strmessage);
                            }
                        }
                    } catch (Exception e) {
                        showCustomDialog(e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }
    };
    String responseMobile ="";
    String otp="",Username="",Password="";
    /**
     * Called on the worker thread. A successful reply goes through responseMobile and message 0.
     * If constructing or starting WebService throws, the exception message is put in
     * responseMobile instead; case 0 then fails to parse it as XML and shows the parser's message.
     */
    private void mobile_recharge2(String myurl){
        try {
            WebService task = new WebService(OtpClass.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    // Unlike the success path, the error path hides the progress and shows the
                    // dialog directly rather than posting to handler.
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            task.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 4096-char chunks until read returns -1, then returns the
     * accumulated text. The stream is not closed here, so the caller owns it.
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
     * The content view is passed only so the inflated layout gets proper layout parameters;
     * attachToRoot is false, so the view is added only to the dialog.
     */
    private void showCustomDialog(String messagetxt){
        ViewGroup viewGroup = findViewById(android.R.id.content);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        // Now create the AlertDialogBuilder
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
// Create the AlertDialog
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide only makes the dialog invisible; it is not dismissed.
                alertDialog.hide();
            }
        });
    }
    /**
     * Returns the text of the first child of the first descendant element named tag. For example,
     * <balance>10</balance> gives "10" and <balance/> gives "". If that first child is an element
     * rather than text, getNodeValue returns null.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        String strvalue ="";
        Node node = nodes.item(0);
        if(node != null) {

            strvalue =nodes.item(0).getNodeValue();
        }
        return strvalue;

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow enabled in onCreate closes this screen, returning to whatever is below
            // it in the back stack.
            case android.R.id.home:
                finish();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
