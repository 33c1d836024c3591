/*
 * Runs the login screen. It checks that username and password are filled in, gets a Firebase
 * instance ID token, and then sends the credentials, the token and the device's ANDROID_ID as
 * query parameters to the login endpoint through WebService on a background thread. The reply text
 * goes into responseMobile, and message 0 is sent to handler, which parses the first XML "data"
 * element on the main thread. On "Success" it either forwards to OtpClass when the server asks for
 * an OTP, or saves the profile and counters in the "MyPrefs" preferences and opens MainActivity.
 * Any other status shows the server's message in showCustomDialog.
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
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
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

public class Login extends AppCompatActivity {

    TextView tvRegister;
    Button bttnLogin;
    EditText etUsername, etPassword;
    /**
     * Raw reply text, or an exception message, from mobile_recharge2. It is always written before
     * handler message 0 is sent, and handler cases 0 and 2 read it back.
     */
    String responseMobile="";
    /**
     * Assigned in onCreate only after the remember check, so it stays unset when that check
     * finishes the activity early. The handler's success branch writes the login data through it.
     */
    SharedPreferences SharedPrefs;
    CheckBox chkRemember;
    TextView tvForgot,tvForhotPin;
    private ProgressDialog progress;
    CustomProgress customProgress;
    ImageView imgPassword;
    ViewFlipper viewFlipper,viewFlipper1;
    LinearLayout llTwo,llTwo1,llOne;
    TelephonyManager telephonyManager ;
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so a remembered user never sees the layout. The finish and
        // return stop the rest of onCreate from looking up views that were never inflated.
        if ("On".equals(getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("Remember", null))) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.login);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.setTitle("Login - " + getString(R.string.app_name));
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        etUsername=(EditText) findViewById(R.id.etUsername);
        etPassword=(EditText) findViewById(R.id.etPassword);
        imgPassword=(ImageView)findViewById(R.id.imgPassword);
        // The tag holds the drawable id the icon currently stands for. The click listener compares
        // it to tell the two password display states apart.
        imgPassword.setTag(R.drawable.ic_hide_password);
        tvForhotPin = (TextView)findViewById(R.id.tvForhotPin);

        viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
        llTwo= (LinearLayout) findViewById(R.id.ll_view2);
        viewFlipper1 = (ViewFlipper) findViewById(R.id.view_flipper1);
        llTwo1= (LinearLayout) findViewById(R.id.ll_view21);
        chkRemember=(CheckBox)findViewById(R.id.chkRemember);

         tvForgot=(TextView) findViewById(R.id.tvForgot);
         tvForgot.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View view) {
                 startActivity(new Intent(getApplicationContext(), Forgot.class));
             }
         });


        tvForhotPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), ForgotPin.class));
            }
        });
        tvRegister=(TextView) findViewById(R.id.tvRegister);
        bttnLogin=(Button) findViewById(R.id.bttnLogin);
        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Register.class));
            }
        });

        imgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getTag returns a boxed Integer, so both sides are compared as strings. In the
                // hide state the input type becomes TYPE_TEXT_VARIATION_PASSWORD alone and the
                // icon and tag switch to show. Otherwise the text class is combined with the
                // password variation and the hide icon returns. Both branches then put the cursor
                // back at the end of the text.
                if(String.valueOf(imgPassword.getTag()).equals(String.valueOf(R.drawable.ic_hide_password)))
                {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setImageResource(R.drawable.ic_show_password);
                    imgPassword.setTag(R.drawable.ic_show_password);
                    etPassword.setSelection(etPassword.length());
                }else {
                    etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
                    imgPassword.setTag(R.drawable.ic_hide_password);
                    imgPassword.setImageResource(R.drawable.ic_hide_password);
                    etPassword.setSelection(etPassword.length());
                }
            }
        });

        bttnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Only an exactly empty field is rejected, so whitespace-only input passes. setError
            // shows the message inline on the field, and return stops before any token or network
            // request.
            if(etUsername.getText().toString().equals("")){
                etUsername.setError("Please enter username");
                return;
            }
            else   if(etPassword.getText().toString().equals("")){
    etPassword.setError("Please enter password");
    return;
}

// The token arrives asynchronously, so the whole request is built inside this listener once it is
// available. If the task fails, only a warning is logged, and no progress indicator or request
// follows.
FirebaseInstanceId.getInstance().getInstanceId()
        .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
        @Override
        public void onComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
        Log.w("Login", "getInstanceId failed", task.getException());
        return;
        }

        // Get new Instance ID token
         token = task.getResult().getToken();

        // The progress indicator is shown on the main thread before the worker starts. It is
        // hidden by handler case 0 or by the WebService onError callback.
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(Login.this, getString(R.string.app_name),false);
        // The request runs off the main thread. Exceptions thrown while building the URL are
        // caught here and only printed.
        new Thread(new Runnable() {
        @Override
        public void run() {
        try {
        // Username and password are URL-encoded as UTF-8, so a username "a b" is sent as "a+b".
        // The token and ANDROID_ID are appended as they are, with update=true and
        // SerialNoUpdate=false fixed.
        mobile_recharge2(clsVariables.Url + "login.aspx?UserName=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8")	 + "&Password=" + URLEncoder.encode(etPassword.getText().toString(), "UTF-8") +"&update=true&token="+token+"&SerialNo="+ Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID)+"&SerialNoUpdate=false");
        } catch (Exception e) {
        e.printStackTrace();
        }
    }
}).start();
       
        }
        });

        }
        });
        // Each flipper advances one child with its own in and out animation when the screen opens.
        viewFlipper.setInAnimation(this, R.anim.move);
        viewFlipper.setOutAnimation(this, R.anim.move1);
        viewFlipper.showNext();
        viewFlipper1.setInAnimation(this, R.anim.in_from_right);
        viewFlipper1.setOutAnimation(this, R.anim.out_to_left);
        viewFlipper1.showNext();
    }
    /**
     * Static, so the latest token is shared by every Login instance and outlives the activity. The
     * token listener assigns it just before the request URL is built.
     */
    static  String  token="";
    /**
     * Called from the worker thread. It logs a masked URL and starts a WebService whose callbacks
     * decide what happens next. onTaskDone stores the reply and posts message 0, so parsing and UI
     * work happen in handler. onError hides the progress and shows the network error dialog
     * directly.
     */
    private void mobile_recharge2( String myurl){
        try {
            // the password is masked before the url is printed
            System.out.println("url:....."+(myurl == null ? null : myurl.replaceAll("Password=[^&]*", "Password=***")));
            WebService webService = new WebService(this, myurl, new OnTaskDoneListener() {

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }

                @Override
                public void onTaskDone(String responseData) {

                    responseMobile =responseData;
                    handler.sendEmptyMessage(0);
                }

            });

            webService.execute();

        } catch (Exception e) {
            // If building or starting the WebService throws, its message takes the place of a
            // server reply. Handler case 0 then treats it as if it were one.
            responseMobile=e.getMessage();
            handler.sendEmptyMessage(0);
        }

    }
    /**
     * Decodes the stream as UTF-8 in chunks of up to 4096 chars until read returns -1, and returns
     * the joined text. An empty stream gives "".
     */
    public static String getStringFromInputStream(InputStream stream)
            throws IOException {
        int n = 0;
        char[] buffer = new char[1024 * 4];
        InputStreamReader reader = new InputStreamReader(stream, "UTF8");
        StringWriter writer = new StringWriter();
        while (-1 != (n = reader.read(buffer)))
            writer.write(buffer, 0, n);
        return writer.toString();
    }
    /**
     * Returns the text of the first child of the first descendant element named tag. For example,
     * "<status>Success</status>" gives "Success", and an empty element such as "<news/>" gives "".
     * If no such element exists, item(0) is null and a NullPointerException is thrown; handler's
     * catch turns it into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0)
                .getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if (node!=null)
        {
            value=node.getNodeValue();
        }
        return value;

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates it. This field
     * initializer runs while the activity is built on the main thread. Code 0 handles the login
     * reply. Codes 1 and 3 only dismiss progressDialog, and code 2 shows responseMobile as HTML in
     * a dialog.
     */
    Handler handler = new Handler() {
       @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
               case 0:
                   // The progress is hidden before parsing, so it goes away whether parsing
                   // succeeds or fails.
                   customProgress.hideProgress();
                   try {

                       DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                               .newInstance();
                       DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                       Document doc = dBuilder.parse(new InputSource(
                               new ByteArrayInputStream(responseMobile
                                       .getBytes())));
                       doc.getDocumentElement().normalize();
                       NodeList records = doc.getElementsByTagName("data");
                       // Only the first "data" element is read. With none, nothing else happens
                       // after the progress is hidden.
                       if (records.getLength() > 0) {
                           Node recordNode = records.item(0);
                           Element recordElement = (Element) recordNode;
                           String strstatus = null, strbalance = null,strbalance2=null, strmessage = "", strusertype = "",
                                   email = "", strname = "",pending="",fail="",success="",refund="",color="",news="",whatsapp="",otp="";
                           strstatus = getValue("status", recordElement);
                           strmessage = getValue("message", recordElement);
                           // The comparison is exact and case-sensitive. Any other status, such as
                           // "success" or "Failed", shows the server message instead.
                           if (strstatus.equals("Success")) {
                               String askotp=getValue("askotp", recordElement);
                               // When the server asks for an OTP, no preferences are written here.
                               // The OTP, the full reply, the remember choice and the typed
                               // credentials are handed to OtpClass, and finish removes this
                               // screen from the back stack.
                               if(askotp.equals("yes")){
                                   otp=getValue("otp", recordElement);
                                   Intent i = new Intent(Login.this,OtpClass.class);
                                   i.putExtra("otp", otp);
                                   i.putExtra("responseMobile", responseMobile);
                                   if (chkRemember.isChecked())
                                       i.putExtra("Remember","On");
                                   else
                                       i.putExtra("Remember","Off");
                                   i.putExtra("Username",etUsername.getText().toString());
                                   i.putExtra("Password",etPassword.getText().toString());
                                   Toast.makeText(Login.this,strmessage, Toast.LENGTH_SHORT).show();
                                   startActivity(i);
                                   finish();
                               }
                               else {
                                   strbalance = getValue("balance", recordElement);
                                   strbalance2 = getValue("balance2", recordElement);
                                   strusertype = getValue("usertype", recordElement);
                                   email = getValue("email", recordElement);
                                   strname = getValue("name", recordElement);
                                   // The short tags f, s, p and r are read into fail, success,
                                   // pending and refund. These are stored below and passed to
                                   // MainActivity.
                                   fail = getValue("f", recordElement);
                                   success = getValue("s", recordElement);
                                   pending = getValue("p", recordElement);
                                   refund = getValue("r", recordElement);
                                   color = getValue("color", recordElement);
                                   news = getValue("news", recordElement);
                                   whatsapp = getValue("whatsapp", recordElement);
                                   // The entire raw XML reply is saved under the "images" key, not
                                   // just one field.
                                   String images = responseMobile;
                                   SharedPreferences.Editor SharedPrefsEditor = SharedPrefs.edit();
                                   SharedPrefsEditor.putString("fail", fail);
                                   SharedPrefsEditor.putString("success", success);
                                   SharedPrefsEditor.putString("pending", pending);
                                   SharedPrefsEditor.putString("refund", refund);
                                   SharedPrefsEditor.putString("color", color);
                                   SharedPrefsEditor.putString("news", news);
                                   SharedPrefsEditor.putString("images", images);
                                   SharedPrefsEditor.putString("news", news);
                                   SharedPrefsEditor.putString("whatsapp", whatsapp);
                                   // A direct login always resets pinsecurity to "off".
                                   SharedPrefsEditor.putString("pinsecurity", "off");
                                   SharedPrefsEditor.putString("Username", etUsername.getText().toString());
                                   SharedPrefsEditor.putString("Password", etPassword.getText().toString());
                                   // Storing "On" here is what makes onCreate skip this screen on
                                   // the next launch.
                                   if (chkRemember.isChecked())
                                       SharedPrefsEditor.putString("Remember", "On");
                                   else
                                       SharedPrefsEditor.putString("Remember", "Off");
                                   SharedPrefsEditor.putString("Balance", strbalance);
                                   SharedPrefsEditor.putString("Balance2", strbalance2);
                                   SharedPrefsEditor.putString("Name", strname);
                                   SharedPrefsEditor.putString("Email", email);
                                   SharedPrefsEditor.putString("Usertype", strusertype);

                                   // commit writes synchronously, so MainActivity can read the new
                                   // values as soon as it starts.
                                   SharedPrefsEditor.commit();
                                   // The topic name is the app's package name. The outcome is only
                                   // reported by a toast, and login continues whether or not the
                                   // subscription succeeds.
                                   FirebaseMessaging.getInstance()
                                           .subscribeToTopic(Login.this.getApplication().getPackageName())
                                           .addOnCompleteListener(new OnCompleteListener<Void>() {
                                               @Override
                                               public void onComplete(Task<Void> task) {
                                                   String msg =  "Announcement subscribed successfully";
                                                   if (!task.isSuccessful()) {
                                                       msg = "Announcement subscription failed";
                                                   }
                                                   Toast.makeText(Login.this, msg, Toast.LENGTH_SHORT).show();
                                               }
                                           });


                                   Toast.makeText(Login.this, strmessage, Toast.LENGTH_LONG).show();
                                   // finish only schedules this activity's destruction, so
                                   // startActivity after it still launches MainActivity. The
                                   // counters go both into the extras and into preferences.
                                   finish();
                                   Intent intent = new Intent( Login.this, MainActivity.class);
                                   intent.putExtra("fail", fail);
                                   intent.putExtra("success", success);
                                   intent.putExtra("pending", pending);
                                   intent.putExtra("refund", refund);
                                   intent.putExtra("color", color);
                                   intent.putExtra("news", news);
                                   startActivity(intent);
                               }
                           }
                           else {
                               showCustomDialog(strmessage);
                           }
                       }

                   } catch (Exception ex) {
                       // Parse failures, a missing tag in getValue, or a non-XML reply all end up
                       // here, and their exception message is shown.
                       showCustomDialog(ex.getMessage());
                   }


                   break;
               case 1:
                   progressDialog.dismiss();


                   break;

               case 2:
                   progressDialog.dismiss();
                   WebView wv = new WebView(Login.this);

                   // Case 2 renders responseMobile as an HTML page inside the dialog rather than
                   // as plain text.
                   wv.loadData(responseMobile, "text/html", "utf-8");
                   AlertDialog alertDialog2 = new AlertDialog.Builder(Login.this).create();
                   alertDialog2.setTitle(R.string.app_name);

                   alertDialog2.setView(wv);
                   alertDialog2.setIcon(R.drawable.ic_menu_gallery);
                   alertDialog2.setButton("OK",
                           new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.cancel();

                               }
                           });
                   alertDialog2.show();
                   break;
               case 3:
                   progressDialog.dismiss();

                   break;
           }
       }


    };

    /**
     * Inflates my_dialog with the content view as parent only for layout parameters, since
     * attachToRoot is false and the AlertDialog hosts the view. messagetxt fills the text view.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        //finally creating the alert dialog and displaying it
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        // The listener can be attached after show because it is set on the already inflated
        // button. Pressing OK hides the dialog.
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.hide();
            }
        });
    }

}
