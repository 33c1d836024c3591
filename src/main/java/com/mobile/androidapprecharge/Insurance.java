/*
 * Collects an insurance account number, an amount and a picked date, confirms them in a dialog,
 * asks for a PIN if required, and sends one recharge request whose XML reply is shown to the user.
 * The recharge button wired in onCreate leads to creditbalance, which builds the request URL on a
 * worker thread and passes it to mobile_recharge2. That method's listener stores the reply in
 * responseMobile and posts message 1 to handler. On the main thread, handler hides the progress
 * indicator, reads status and message from the first data element through getValue and shows the
 * message with showCustomDialog; on success it also clears the inputs and closes the PIN dialog
 * kept in dialog1.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Insurance extends AppCompatActivity {
    EditText etMobile,etAmount,etFrom;
    Button bttnRecharge;

    /**
     * Reply text written by the WebService listener, or an exception message, just before message
     * 1 is posted; handler parses whatever is here, so the write has to come before the post.
     */
    String responseMobile="";
    SharedPreferences SharedPrefs;
    ProgressDialog progressDialog;
    /**
     * Progress overlay obtained and shown in creditbalance; handler's case 1 and the error
     * callback hide it, so both expect creditbalance to have run first.
     */
    CustomProgress customProgress;
    /**
     * Date in dd-MM-yyyy form set by the date picker and sent as the dob parameter; it stays empty
     * if no date was picked, and the request then carries an empty dob.
     */
    String fromstring="";
    TextView tvOperator;
    ImageView imgLogo;
    /**
     * PIN entry dialog, kept as a field so handler can cancel it after a successful reply; on any
     * other reply it stays open for another try.
     */
    AlertDialog dialog1;
    /**
     * Operator code taken from the launching intent and appended to the request URL as
     * operatorcode without URL encoding.
     */
    String opcode="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        this.setTitle("Insurance");

        // The same preferences file supplies the Username, Password and pinsecurity values read
        // later when the request is built and submitted.
        SharedPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The title extra is rendered as HTML and the image extra is used as a URL for Picasso,
        // both here and again in the confirmation dialog.
        String title = getIntent().getStringExtra("title");
        String image = getIntent().getStringExtra("image");
        opcode = getIntent().getStringExtra("opcode");

        tvOperator = (TextView)findViewById(R.id.tvOperator);
        etMobile=(EditText)findViewById(R.id.etMobile);
        etAmount=(EditText)findViewById(R.id.etAmount);
        etFrom=(EditText)findViewById(R.id.etFrom);

        // Holds the last picked date so that reopening the picker starts from it; before any pick
        // it holds the current date.
        final Calendar myCalendar = Calendar.getInstance();

        final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // DatePicker months are zero-based, so 1 is added, and single digits get a leading
                // zero: monthOfYear 2 and dayOfMonth 5 give "03" and "05", so the field shows
                // "05-03-" followed by the year.
                String month=monthOfYear+1+"";
                if(month.length()==1)
                    month="0"+(monthOfYear+1);

                String day=dayOfMonth+"";
                if(day.length()==1)
                    day="0"+dayOfMonth;

                etFrom.setText(day+"-"+month+"-"+year);
                fromstring=day+"-"+month+"-"+year;

            }

        };

        // Clicking the field opens the picker at myCalendar's date; the chosen value arrives
        // through the listener above.
        etFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(Insurance.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        bttnRecharge=(Button)findViewById(R.id.bttnRecharge);

        etMobile.setFocusable(true);

        imgLogo=(ImageView)findViewById(R.id.imgLogo);
        tvOperator.setText(Html.fromHtml(title));
        Picasso.with(this).load(image).into(imgLogo);

        bttnRecharge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only emptiness is checked; any other text, including spaces, goes on to
                // confirmation.
                if(etMobile.getText().toString().equals("")){
                    showCustomDialog("Please enter account number");
                    etMobile.requestFocus();
                }
                else if(etAmount.getText().toString().equals("")){
                    showCustomDialog("Please enter amount");
                    etAmount.requestFocus();
                }
                else
                {
                    // The confirmation dialog echoes operator, amount with a rupee sign and
                    // account number; these imgLogo and tvOperator locals belong to the dialog and
                    // shadow the activity's views of the same names.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Insurance.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.confirm_recharge, null);

                    ImageView imgLogo=(ImageView)dialogView.findViewById(R.id.imgLogo);
                    TextView tvOperator = (TextView) dialogView.findViewById(R.id.tvOperator);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    TextView tvMobile = (TextView) dialogView.findViewById(R.id.tvMobile);
                    tvOperator.setText(Html.fromHtml(title));
                    tvAmount.setText("\u20B9 "+etAmount.getText().toString());
                    tvMobile.setText(etMobile.getText().toString());
                    Picasso.with(Insurance.this).load(image).into(imgLogo);

                    // With cancelable off, back or an outside touch does not close the dialog;
                    // only its Cancel and Submit buttons do.
                    builder.setCancelable(false);
                    builder.setView(dialogView);

                    TextView bttnCancel=(TextView)dialogView.findViewById(R.id.bttnCancel);
                    TextView bttnSubmit=(TextView)dialogView.findViewById(R.id.bttnSubmit);

                    final AlertDialog dialog = builder.create();
                    bttnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A missing preference counts as "on", so a PIN is asked for unless
                            // the stored value is something else.
                            String value= SharedPrefs.getString("pinsecurity", "on");
                            if(value.equals("on"))
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Insurance.this);
                                LayoutInflater inflater = getLayoutInflater();
                                View dialogView = inflater.inflate(R.layout.input_dailog2, null);
                                final EditText etRemarks2 = (EditText) dialogView.findViewById(R.id.etRemarks2);

                                builder.setCancelable(false);
                                builder.setView(dialogView);

                                Button bttnCan=(Button)dialogView.findViewById(R.id.bttnCan);
                                Button bttnOK=(Button)dialogView.findViewById(R.id.bttnOK);
                                // Stored in the field rather than a local so handler can close it
                                // once a reply reports success.
                                dialog1 = builder.create();
                                bttnOK.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The OK button leaves the PIN dialog open; each press
                                        // starts a new request with the PIN as typed.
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



                                dialog1.show();
                                // The confirmation dialog closes once the PIN dialog is up; the
                                // number and amount stay in etMobile and etAmount, which
                                // creditbalance reads when it builds the URL.
                                dialog.cancel();
                            }
                            else
                            {
                                // With PIN security off the request goes out at once, carrying an
                                // empty PIN.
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

            }
        });
    }

    private void creditbalance(final String pin)
    {
        // The progress overlay is shown on the main thread before the worker thread starts.
        customProgress=CustomProgress.getInstance();
        customProgress.showProgress(Insurance.this, getString(R.string.title_pleasewait), false);

        // The URL is built and sent from a new thread; UserName, Password, number, amount and PIN
        // pass through URLEncoder with UTF-8, while operatorcode, pinsecurity and dob are appended
        // as read, circlecode is fixed at 12 and rechargeType is fixed to Insurance.
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                try{
                    mobile_recharge2(clsVariables.Url + "MobRecharge.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") +
                            "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&circlecode=12&operatorcode=" + opcode + "&number=" + URLEncoder.encode(etMobile.getText().toString(), "UTF-8") + "&amount=" + URLEncoder.encode(etAmount.getText().toString(), "UTF-8") +
                            "&PIN="+URLEncoder.encode(pin, "UTF-8")+"&pinsecurity="+SharedPrefs.getString("pinsecurity", null)+"&rechargeType=Insurance&dob="+fromstring);

                }
                catch(Exception ex)
                {
                    // An exception while building the URL is only printed here; nothing is posted
                    // to handler.
                    ex.printStackTrace();
                }

            }
        });//end runner
        t.start();
    }



    private void mobile_recharge2(String myurl) {
        try {
            // onTaskDone saves the reply before posting message 1 so handler reads the new text;
            // onError hides the progress overlay and shows the network error string without
            // parsing anything.
            new WebService(Insurance.this, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    handler.sendEmptyMessage(1);
                }

                @Override
                public void onError() {
                    customProgress.hideProgress();
                    showCustomDialog(getString(R.string.error_network));
                }
            }).execute();
        } catch (Exception ex) {
            // If creating or starting the WebService throws, its message takes the reply's place
            // and goes down the same handler path, where it is parsed as XML and any parse failure
            // is reported by that path's catch.
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Created in a field initializer while the activity is being constructed on the main thread,
     * so the no-argument Handler binds to that thread's Looper and handleMessage may touch views.
     */
    Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 0:
                {
                    customProgress.hideProgress();
                    try

                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        Document doc = db.parse(is);
                        doc.getDocumentElement().normalize();


                        NodeList records = doc.getElementsByTagName("data");

                        if (records.getLength() > 0) {

                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;

                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            if (strstatus.equals("Success")) {
                                showCustomDialog(strmessage);

                            } else {
                                showCustomDialog(strmessage);
                            }

                        }
                    }
                    catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                }

                case 1:
                {

                    // The raw reply is printed to standard output before parsing.
                    System.out.println("output: "+responseMobile);
                    customProgress.hideProgress();
                    try

                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource(new ByteArrayInputStream(responseMobile.getBytes()));

                        // Anything that is not well-formed XML makes parse throw; the catch below
                        // shows that exception's message.
                        Document doc = db.parse(is);
                        // normalize merges adjacent text nodes, so getValue's first child node
                        // holds the whole text of an element.
                        doc.getDocumentElement().normalize();


                        NodeList records = doc.getElementsByTagName("data");

                        // A reply with no data element shows nothing; only the progress overlay is
                        // hidden.
                        if (records.getLength() > 0) {

                            Node recordNode = records.item(0);
                            Element recordElement = (Element) recordNode;

                            String strstatus = getValue("status", recordElement);
                            String strmessage = getValue("message", recordElement);
                            // The status must equal "Success" exactly, case included; both
                            // branches show the server message, but only success clears the inputs
                            // and closes the PIN dialog, which is null when PIN security is off.
                            if (strstatus.equals("Success")) {
                                showCustomDialog(strmessage);
                                etMobile.getText().clear();
                                etAmount.getText().clear();

                                if(dialog1 != null){
                                    dialog1.cancel();
                                }

                            } else {
                                showCustomDialog(strmessage);
                            }

                        }
                    }
                    catch (Exception ex) {
                        showCustomDialog(ex.getMessage());
                    }

                    break;
                }

            }
        }
    };

    /**
     * Returns the value of the first child of the first element named tag inside element, or ""
     * when that element has no children, as with an empty message element. If no element with that
     * tag exists, item(0) returns null and the call throws a NullPointerException, which handler's
     * catch reports.
     */
    private static String getValue(String tag, Element element)
    {
        NodeList nodes=element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node=nodes.item(0);
        String value="";
        if(node!=null)
        {
            value=nodes.item(0).getNodeValue();
        }
        return value;
    }


    /**
     * Inflates my_dialog using the content view only for layout parameters, without attaching it,
     * and shows the message as plain text; every call builds a new dialog, so several messages can
     * stack.
     */
    private void showCustomDialog(final String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=(TextView)dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);

        final Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.hide();
            }
        });

    }

    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the activity; other
     * items go to the default handling.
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
     * Returning true without inflating anything lets the options menu show, but with no items
     * added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}
