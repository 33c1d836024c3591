/*
 * Runs the change-password screen: three password fields, each with an eye icon that switches it
 * between masked and visible input, and a button that checks the entries and then asks the server
 * to change the password. The button's handler builds a request URL from the stored credentials
 * and the typed passwords and starts it on a new thread through mobile_recharge2. The WebService
 * callback stores the reply in responseMobile and posts message 0 to handler, which parses the XML
 * reply and shows its message in showCustomDialog. On success it also saves the new password in
 * the preferences and clears the fields.
 */
package com.mobile.androidapprecharge;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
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

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Fields are shared between the click handlers, the WebService callback and handler:
 * customProgress is created by the button before the request and hidden by the callback or
 * handler, and responseMobile carries the reply text into handleMessage.
 */
public class ChangePwd extends AppCompatActivity {

    /**
     * Opened as "MyPrefs"; its "Username" and "Password" entries are sent with the request, and
     * "Password" is overwritten after a successful change.
     */
    SharedPreferences SharedPrefs;
    ProgressDialog progressDialog;
    String responseMobile="";
    CustomProgress customProgress;

    ImageView imgPassword2,imgPassword3, imgPassword;
    EditText etOldPwd, etNewPwd, etConPwd;
    Button bttnAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_pwd);
        overridePendingTransition(R.anim.right_move , R.anim.move_left);

        setTitle("Change Password");

        etOldPwd=(EditText)findViewById(R.id.etOldPwd);
        etNewPwd=(EditText)findViewById(R.id.etNewPwd);
        etConPwd=(EditText)findViewById(R.id.etConPwd);
        bttnAdd=(Button)findViewById(R.id.bttnAdd);

        imgPassword=(ImageView)findViewById(R.id.imgPassword);
        // Each eye icon's tag holds the drawable id it stands for, and the click listeners read
        // that tag to tell which state the field is in; all three start in the hide state.
        imgPassword.setTag(R.drawable.ic_hide_password);

        imgPassword2=(ImageView)findViewById(R.id.imgPassword2);
        imgPassword2.setTag(R.drawable.ic_hide_password);

        imgPassword3=(ImageView)findViewById(R.id.imgPassword3);
        imgPassword3.setTag(R.drawable.ic_hide_password);

        SharedPrefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        imgPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int drawable=R.drawable.ic_hide_password;

                // The tag is stored as a boxed Integer, so both sides are turned into strings
                // before comparing; for example, the tag set to ic_hide_password's id and the
                // local drawable give the same text and take the first branch.
                if (String.valueOf(imgPassword.getTag()).equals(String.valueOf(drawable)))
                {
                    etOldPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setImageResource(R.drawable.ic_show_password);
                    imgPassword.setTag(R.drawable.ic_show_password);
                    // Changing the input type can move the caret, so it is put back at the end of
                    // the typed text.
                    etOldPwd.setSelection(etOldPwd.length());
                }
                else
                {
                    // Restores the text-class password input type, and both the tag and the image
                    // go back to the hide icon so the next tap takes the first branch again.
                    etOldPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword.setTag(R.drawable.ic_hide_password);
                    imgPassword.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        // Same toggle as the old-password icon, applied to the new-password field.
        imgPassword2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int drawable=R.drawable.ic_hide_password;

                if (String.valueOf(imgPassword2.getTag()).equals(String.valueOf(drawable)))
                {
                    etNewPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setImageResource(R.drawable.ic_show_password);
                    imgPassword2.setTag(R.drawable.ic_show_password);
                    etNewPwd.setSelection(etNewPwd.length());
                }
                else
                {
                    etNewPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword2.setTag(R.drawable.ic_hide_password);
                    imgPassword2.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });

        // Same toggle again, applied to the confirm-password field.
        imgPassword3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                int drawable=R.drawable.ic_hide_password;

                if (String.valueOf(imgPassword3.getTag()).equals(String.valueOf(drawable)))
                {
                    etConPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword3.setImageResource(R.drawable.ic_show_password);
                    imgPassword3.setTag(R.drawable.ic_show_password);
                    etConPwd.setSelection(etConPwd.length());
                }
                else
                {
                    etConPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    imgPassword3.setTag(R.drawable.ic_hide_password);
                    imgPassword3.setImageResource(R.drawable.ic_hide_password);
                }
            }
        });


        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first failed check is reported: empty old, then empty new, then empty
                // confirm, then a mismatch between new and confirm. The request is sent only when
                // all four checks pass.
                if(etOldPwd.getText().toString().equals("")){
                    etOldPwd.setError("Please enter old password");
                }else if(etNewPwd.getText().toString().equals("")){
                    etNewPwd.setError("Please enter new password");
                }
                else if(etConPwd.getText().toString().equals("")) {
                    etConPwd.setError("Please enter confirm password");
                }
                else if(!etNewPwd.getText().toString().equals(etConPwd.getText().toString()))
                {
                    showCustomDialog("New password and confirm password not same");
                }
                else {

                    SharedPrefs.edit();
                    // The progress dialog opened here is hidden in handleMessage case 0 or in the
                    // WebService error callback.
                    customProgress=CustomProgress.getInstance();
                    customProgress.showProgress(ChangePwd.this,getString(R.string.app_name), false);

                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Query string: the stored user name and password, a fixed
                                // circlecode of 12, then the old and new passwords, each
                                // URL-encoded as UTF-8.
                                String myurl = clsVariables.Url +"ChangePwd.aspx?UserName="+ URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="+ URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")+"&circlecode=12&OldPassword="+URLEncoder.encode(etOldPwd.getText().toString(), "UTF-8")+"&NewPassword="+URLEncoder.encode(etNewPwd.getText().toString(), "UTF-8");

                                mobile_recharge2(myurl);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    thread.start();

                }
            }
        });

    }

    /**
     * Sends myurl through WebService. A reply is handed to handler as message 0 instead of being
     * handled here, so the parsing and view updates run in handleMessage.
     */
    private void mobile_recharge2(final String myurl)
    {
        try{

            WebService serverTask = new WebService(this, myurl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String reponseData) {

                    responseMobile=reponseData;
                    handler.sendEmptyMessage(0);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            serverTask.execute();

        }
        catch (Exception ex){

            // If building or starting the task throws, the exception text goes into responseMobile
            // and takes the same message-0 path; it then reaches the XML parser, and a parse
            // failure shows the parser's error text in the dialog.
            responseMobile=ex.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created as a field without a Looper argument, so it is tied to the looper of the thread that
     * builds the activity, and its messages run on that thread.
     */
    @SuppressLint("HandlerLeak")
    Handler handler=new Handler()
    {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){

                // Parses responseMobile and reads status and message from the first <data> element
                // only. If there is no <data> element, the progress dialog is hidden and nothing
                // else is shown.
                case 0:{

                    customProgress.hideProgress();

                    try{

                        Document doc = DocumentBuilderFactory.newInstance()
                                .newDocumentBuilder()
                                .parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("data");

                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);

                            Element recordElement = (Element) recordNode;
                            String strstatus=getValue("status", recordElement);
                            String strmessage=getValue("message", recordElement);

                            // Exact, case-sensitive match; any other status only shows the
                            // server's message.
                            if(strstatus.equals("Success")){

                                SharedPreferences.Editor editor=SharedPrefs.edit();
                                editor.putString("Password", etNewPwd.getText().toString());
                                // commit writes synchronously, so later requests that read
                                // "Password" from the preferences send the new value.
                                editor.commit();

                                etOldPwd.setText("");
                                etNewPwd.setText("");
                                etConPwd.setText("");

                                showCustomDialog(strmessage);

                            }
                            else{
                                showCustomDialog(strmessage);
                            }
                        }
                    }
                    catch (Exception ex){
                        showCustomDialog(ex.getMessage());

                    }
                    break;
                }

                case 1:{
                    progressDialog.dismiss();

                    break;
                }

                // Shows responseMobile as HTML in a WebView placed inside an alert dialog with a
                // single OK button.
                case 2:{

                    progressDialog.dismiss();
                    WebView webView = new WebView(ChangePwd.this);
                    webView.loadData(responseMobile,"text/html", "utf-8");
                    AlertDialog alertDialog2 = new AlertDialog.Builder(ChangePwd.this).create();
                    alertDialog2.setTitle(R.string.app_name);
                    alertDialog2.setView(webView);   // Set Your View
                    alertDialog2.setIcon( R.drawable.ic_menu_gallery);
                    alertDialog2.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    });
                    alertDialog2.show();
                    break;
                }

                case 3:{

                    progressDialog.dismiss();
                    break;
                }

            }
        }


    };

    /**
     * Decodes the stream as UTF-8 in 4096-char chunks and appends each chunk to a StringWriter
     * until read returns -1. The stream is not closed here.
     */
    public static String getStringFromInputStream(InputStream inputStream) throws IOException {

        final int bufferSize  = 1024 * 4;
        final char[] buffer   = new char[bufferSize];
        final InputStreamReader in = new InputStreamReader(inputStream, "UTF8");
        StringWriter writer = new StringWriter();
        int length= -1;
        while (-1 != (length = in.read(buffer))) {
            writer.write(buffer, 0, length);
        }
        return writer.toString();
    }

    /**
     * Builds a one-message dialog from R.layout.my_dialog.
     */
    private void showCustomDialog(final String messagetxt)
    {
        //before inflating the custom alert dialog layout, we will get the current activity viewgroup
        ViewGroup viewGroup = findViewById(android.R.id.content);

        //then we will inflate the custom alert dialog xml that we created
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);


        // The content view is passed as parent only so layout params resolve; attachToRoot is
        // false, and the builder takes the view instead.
        TextView tvDialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        //Now we need an AlertDialog.Builder object

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        //setting the view of the builder to our custom view that we already inflated
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();

        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // OK hides the dialog without dismissing it.
                alertDialog.hide();
            }
        });
    }


    /**
     * Returns the text of the first child node of the first <tag> element under element, or ""
     * when that element has no children. If no <tag> element exists, item(0) is null and the call
     * throws, which the caller's catch turns into an error dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";

        if(node!=null)
        {
            value=nodes.item(0).getNodeValue();
        }

        return value;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                // The action-bar up arrow enabled in onCreate closes this screen.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are added; returning true still lets the options menu be displayed.
        return true;
    }


}
