/*
 * Collects a data card number and amount for the operator passed in the launching intent, confirms
 * them in a dialog, optionally asks for a PIN, and sends the recharge as a GET request whose XML
 * reply is shown to the user. The recharge button validates the input and opens the confirmation
 * dialog, which leads either to the PIN dialog or straight to creditbalance. creditbalance builds
 * the URL on a worker thread and hands it to mobile_recharge2, whose callback stores the reply in
 * responseMobile and signals handler. handler parses the reply with getValue and reports through
 * showCustomDialog. onActivityResult fills the number from a picked contact and fills the amount
 * from a result under request code 2018.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Datacard extends AppCompatActivity {

    TextView tvOperator;
    EditText etMobile,etAmount;
    ImageButton imgContact;
    ImageView imgLogo;
    /**
     * PIN dialog kept in a field, not a local, so the success branch of handler can cancel it
     * after the reply arrives; it stays null until the PIN flow has run once.
     */
    AlertDialog dialog1;
    SharedPreferences SharedPrefs;
    Button bttnRecharge;

    /**
     * Request code passed to requestPermissions in EnableRuntimePermission and matched again in
     * onRequestPermissionsResult.
     */
    public static final int RequestPermissionCode = 1;

    /**
     * responseMobile carries the raw server reply from the network callback to handler; opcode
     * comes from the intent and is sent as operatorcode.
     */
    String responseMobile="", opcode="",no1="",operator1="";
    /**
     * rechargeType is appended to the URL without encoding, so its space is already written in
     * percent-encoded form; service is used only as the screen title.
     */
    String rechargeType="Data%20Card", service="Data Card";

    ProgressDialog progressDialog;

    CustomProgress customProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datacard);

        // Sets the enter and exit animations for the transition into this activity.
        overridePendingTransition(R.anim.right_move, R.anim.move_left);

        // The credentials and the pinsecurity setting are read from this preferences file each
        // time a request is built.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        setTitle(service);

        //show back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // title is rendered through Html.fromHtml here and in the confirmation dialog, so it may
        // carry markup; image is the location Picasso loads the operator logo from.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");

        tvOperator = (TextView) findViewById(R.id.tvOperator);
        etMobile = (EditText) findViewById(R.id.etMobile);
        etAmount = (EditText) findViewById(R.id.etAmount);
        imgContact = (ImageButton) findViewById(R.id.imgContact);
        bttnRecharge = (Button) findViewById(R.id.bttnRecharge);
        imgLogo = (ImageView) findViewById(R.id.imgLogo);

        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(this).load(image).into(imgLogo);

        // Asks for contact access on every start, so the contact picker below can read phone
        // numbers.
        EnableRuntimePermission();

        imgContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // onActivityResult matches request code 7 to read the picked contact.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, 7);
            }
        });

        bttnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, focusing the field at fault;
                // the length test counts characters only, so 9 or 12 characters are rejected and
                // any 10 characters pass.
                if(etMobile.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter datacard no");
                    etMobile.requestFocus();
                    return;
                }else if(etMobile.getText().length()!=10)
                {
                    showCustomDialog("Datacard no must be 10 digit");
                    etMobile.requestFocus();
                    return;
                }else if(etAmount.getText().toString().equals(""))
                {
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                    return;
                }

                // The confirmation dialog repeats operator, amount and number before anything is
                // sent, using the same title and image values read in onCreate.
                final AlertDialog.Builder builder =  new AlertDialog.Builder(Datacard.this);
                final View dialogView = getLayoutInflater().inflate(R.layout.confirm_recharge,null);

                ImageView imgLogo = (ImageView)   dialogView.findViewById(R.id.imgLogo);
                TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);

                tvOperator.setText(Html.fromHtml(title));
                tvAmount.setText("\u20B9 "+etAmount.getText().toString());
                tvMobile.setText(etMobile.getText().toString());

                Picasso.with(Datacard.this).load(image).into(imgLogo);

                // Not cancelable, so back presses and outside taps cannot close it; only the
                // Cancel and Submit views do.
                builder.setCancelable(false);
                builder.setView(dialogView);

                TextView bttnCancel = (TextView) dialogView.findViewById(R.id.bttnCancel);
                TextView bttnSubmit = (TextView) dialogView.findViewById(R.id.bttnSubmit);

                final AlertDialog dialog = builder.create();

                bttnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A missing pinsecurity preference counts as on, so the PIN dialog is
                        // shown unless the setting was stored with another value.
                        String value =SharedPrefs.getString("pinsecurity", "on");

                        if(value.equals("on")) {


                            final AlertDialog.Builder builder =  new AlertDialog.Builder(Datacard.this);
                            final View dialogView = getLayoutInflater().inflate(R.layout.input_dailog2,null);

                            final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                            builder.setCancelable(false);
                            builder.setView(dialogView);

                            Button bttnCan = (Button) dialogView.findViewById(R.id.bttnCan);
                            Button bttnOK = (Button) dialogView.findViewById(R.id.bttnOK);

                            // Stored in the field so handler can cancel it once the recharge
                            // succeeds.
                            dialog1 = builder.create();

                            bttnOK.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The PIN dialog stays open while the request runs and is
                                    // cancelled only on a Success reply, so after a failed reply
                                    // it is still there for another attempt.
                                    creditbalance(etRemarks2.getText().toString());
                                }
                            });

                            bttnCan.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    etRemarks2.getText().clear();
                                    dialog1.dismiss();
                                }
                            });

                            // Swaps the confirmation dialog for the PIN dialog; in this branch the
                            // request is sent only from bttnOK.
                            dialog1.show();
                            dialog.cancel();
                        }
                        else
                        {
                            // With PIN security off, the request goes out at once with an empty
                            // PIN.
                            creditbalance("");
                            dialog.cancel();
                        }
                    }
                });

                bttnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });



                dialog.show();
            }
        });
    }

    /**
     * Shows the shared progress indicator, then builds the request URL on a new thread and passes
     * it to mobile_recharge2; the indicator is hidden later in handler or in the onError callback.
     */
    private void creditbalance(final String pin) {
        //getting the dialog box
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(this,getString(R.string.title_pleasewait),false);

        new Thread(new Runnable() {
            public void run() {
                try {

                    String url = "";

                    // Only the username and password are URL-encoded; operator code, number,
                    // amount, PIN and pinsecurity are appended as they are, and circlecode is a
                    // fixed value. Concatenating an unset pinsecurity preference appends the text
                    // null.
                    url = clsVariables.Url + "MobRecharge.aspx?UserName=" +
                            URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" +
                            URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" +
                            etMobile.getText().toString() + "&amount=" + etAmount.getText().toString() +
                            "&PIN="+pin+"&pinsecurity="+SharedPrefs.getString("pinsecurity", null)+"&rechargeType="+rechargeType+"&dob=na";

                    mobile_recharge2(url);

                } catch (Exception ex) {
                    ex.printStackTrace();

                }
            }
        }).start();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

        switch (requestCode) {

            // Only the result for RequestPermissionCode is handled; a grant needs no action, while
            // a denial or an empty result array shows a toast.
            case RequestPermissionCode:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {

                    Toast.makeText(Datacard.this,"Permission Canceled, Now your application cannot access CONTACTS.", Toast.LENGTH_LONG).show();

                }
                break;
        }
    }


    public void EnableRuntimePermission() {

        // When Android says a rationale should be shown, this branch only shows the toast and does
        // not request the permission.
        if (ActivityCompat.shouldShowRequestPermissionRationale(Datacard.this,
                Manifest.permission.READ_CONTACTS)) {

            Toast.makeText(Datacard.this,"CONTACTS permission allows us to Access CONTACTS app", Toast.LENGTH_LONG).show();

        } else {

            ActivityCompat.requestPermissions(Datacard.this,new String[]{
                    Manifest.permission.READ_CONTACTS}, RequestPermissionCode);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2018 returns an amount in the Amount extra; the Rs. prefix and all spaces
        // are removed, so Rs. 199 becomes 199.
        if (requestCode==2018) {
            if (resultCode==RESULT_OK) {
                String amt =data.getStringExtra("Amount").trim();
                etAmount.setText(amt.replace("Rs.","").replace(" ",""));
            }
        }
        else if (requestCode==7 && resultCode==RESULT_OK)
        {

            // Any failure while reading the contact, such as a null cursor or a missing column, is
            // caught here and only printed.
            try {
                Uri contactData = data.getData();
                Cursor cursor = getContentResolver().query(contactData, null, null, null, null);

                if (cursor.moveToFirst()) {


                    cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

                    String TempContactID = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

                    // HAS_PHONE_NUMBER comes back as text; a value of 1 gates the query for the
                    // contact's phone numbers.
                    String IDresult = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    int IDresultHolder = Integer.valueOf(IDresult);

                    if (IDresultHolder == 1) {

                        // Query the phone numbers of the picked contact
                        Cursor NumberCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + TempContactID, null, null);

                        // Each number overwrites the field, so the last one is kept
                        while (NumberCursor.moveToNext()) {

                            String TempNumberHolder = NumberCursor.getString(NumberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA));

                            // Numbers longer than 10 characters keep only their last 10, which
                            // drops any prefix: the 13-character +919876543210 becomes 9876543210.
                            // Shorter numbers are copied unchanged.
                            if (TempNumberHolder.length()>10)
                            {
                                TempNumberHolder = TempNumberHolder.substring(TempNumberHolder.length() - 10);
                                etMobile.setText(TempNumberHolder );
                            }
                            else
                            {
                                etMobile.setText(TempNumberHolder);
                            }
                        }
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

        }

    }


    /**
     * Starts the WebService request for myurl. The listener stores a reply in responseMobile and
     * posts message 1, so parsing and UI work happen in handler, while onError hides the progress
     * and shows the network error text itself.
     */
    private void mobile_recharge2(final String myurl) {

        try {
            WebService webServiceCall = new WebService(
                    Datacard.this, myurl, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    responseMobile=responseData;
                    handler.sendEmptyMessage(1);

                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            });
            webServiceCall.execute();
        } catch (Exception ex) {
            // If the request cannot be started, the exception message is passed through the same
            // handler path as a server reply.
            responseMobile=(ex.getMessage());
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created during activity construction with no looper argument, so it binds to the main
     * thread's looper and handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parses and reports the reply like case 1 but leaves the input fields and the PIN
                // dialog as they are.
                case 0 :
                    customProgress.hideProgress();
                    try {

                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder
                                .parse(new InputSource(
                                        new ByteArrayInputStream(
                                                responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        // The reply is read as XML with a data element holding status and message
                        // children; only the first data element is used, and a reply without one
                        // shows no dialog.
                        NodeList records = doc
                                .getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);

                            Element recordElement = (Element) recordNode;

                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);

                            // Both branches show the server's message; only a status of exactly
                            // Success, compared case-sensitively, takes the first.
                            if (strstatus.equals("Success")) {

                                showCustomDialog(strmessage);

                            } else {
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        showCustomDialog(ex.getMessage());

                    }
                    break;


                case 1 :
                    System.out.println("output: "+responseMobile);


                    customProgress.hideProgress();
                    try {

                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory
                                .newInstance();
                        DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
                        Document doc = dBuilder
                                .parse(new InputSource(
                                        new ByteArrayInputStream(
                                                responseMobile.getBytes())));
                        doc.getDocumentElement().normalize();

                        // Same parsing as case 0; a reply with no data element only hides the
                        // progress.
                        NodeList records = doc
                                .getElementsByTagName("data");
                        if (records.getLength() > 0) {
                            Node recordNode = records.item(0);

                            Element recordElement = (Element) recordNode;

                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);

                            if (strstatus.equals("Success")) {

                                showCustomDialog(strmessage);

                                // On Success the inputs are cleared and the PIN dialog is
                                // cancelled if it was ever created.
                                etMobile.getText().clear();
                                etAmount.getText().clear();
                                if(dialog1!=null) {
                                    dialog1.cancel();
                                }

                            } else {
                                showCustomDialog(strmessage);
                            }
                        }

                    } catch (Exception ex) {
                        // Parse errors, and a missing status or message tag that makes getValue
                        // throw, are reported with the exception's message.
                        showCustomDialog(ex.getMessage());

                    }


                   break;

            }
        }
    };


    /**
     * Returns the value of the first child node of the first descendant with the given tag.
     * <status>Success</status> gives Success, and an element with no children, such as <message/>,
     * gives an empty string. If the tag is absent, item(0) is null and the call throws, which the
     * handler's catch turns into a dialog.
     */
    private String getValue(String tag, Element element) {


        NodeList nodeList =  element.getElementsByTagName(tag).item(0).getChildNodes();

        Node node = nodeList.item(0);

        String value="";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }

        return value;

    }

    /**
     * Inflates my_dialog with the content view as parent only so the root gets layout parameters;
     * attachToRoot is false because the dialog takes the view.
     */
    private void showCustomDialog(String messagetxt) {

        ViewGroup viewGroup = (ViewGroup) findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(Datacard.this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        final AlertDialog.Builder builder =  new AlertDialog.Builder(Datacard.this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide() makes the window invisible without dismissing the dialog.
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
