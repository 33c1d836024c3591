/*
 * An activity form that lets the signed-in user create a lower-level account. The role stored in
 * preferences decides which account types the first spinner offers. Choosing a type calls
 * getsearch, which fetches that type's packages. parseResult fills the parallel lists griditem and
 * packageNames, and the package section is then shown. The Add button checks the fields in order,
 * then builds the register URL on a new thread and passes it to mobile_recharge2. That method
 * stores the reply in responseMobile and posts message 0, and handler parses the reply on the main
 * thread.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Adduser extends AppCompatActivity {


    private static final String TAG = Rechargehistory.class.getSimpleName();
    /**
     * Read from "MyPrefs" in onCreate; it supplies the role under "Usertype" and the "Username"
     * and "Password" pair that every request here sends.
     */
    SharedPreferences SharedPrefs;

    Spinner spUsertype,spPackage;
    ImageView imgpack,imgErrow;
    EditText etEmail,etName,etNumber,etAddress,etUsername;
    Button bttnAdd;
    LinearLayout linearLayout;
    /**
     * Current selections, both sent in the register URL; PackageId comes from griditem's opcode,
     * so it is "0" while the package placeholder is selected.
     */
    String Usertype="",PackageId="";
    /**
     * Hands the server reply from the WebService callback to handler, which reads it when message
     * 0 arrives.
     */
    String responseMobile = "";

    CustomProgress customProgress;
    /**
     * Index 0 of each array is the placeholder; the user-type listener compares against this exact
     * text, so the strings must stay identical.
     */
    static final String[] administrator = new String[]{" - Select Usertype - ", "Super Distributor", "Distributor", "Retailer"};
    static final String[] distributor = new String[]{" - Select Usertype - ","Retailer"};
    static final String[] sd = new String[]{" - Select Usertype - ","Distributor", "Retailer"};
    ArrayAdapter<String> adapter;
    ArrayAdapter<String> adapter1;

    private ProgressBar mProgressBar;
    /**
     * griditem and packageNames are rebuilt together by parseResult and stay index-aligned:
     * spinner position n shows packageNames[n] and maps to griditem[n].
     */
    ArrayList<GridItem> griditem;
    ArrayList<String> packageNames;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adduser);
        overridePendingTransition(R.anim.right_move, R.anim.move_left);
        setTitle("Add User");
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        etName=(EditText)findViewById(R.id.etName);
        etNumber=(EditText)findViewById(R.id.etNumber);
        imgErrow=(ImageView)findViewById(R.id.imgErrow);
        etAddress=(EditText)findViewById(R.id.etAddress);
        etEmail=(EditText)findViewById(R.id.etEmail);
        imgpack=(ImageView)findViewById(R.id.imgpack);
        linearLayout=(LinearLayout)findViewById(R.id.lin);
        etUsername=(EditText) findViewById(R.id.etUsername);

        spUsertype = (Spinner) findViewById(R.id.spUsertype);
        spPackage = (Spinner) findViewById(R.id.spPackage);
        bttnAdd = (Button) findViewById(R.id.bttnAdd);

        // Picks the user types offered by role: Administrator or Super Admin gets all three, Super
        // Distributor gets Distributor and Retailer, and Distributor gets Retailer only.
        if(SharedPrefs.getString("Usertype",null).equals("Administrator") || SharedPrefs.getString("Usertype",null).equals("Super Admin")) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, administrator);
        }else if(SharedPrefs.getString("Usertype",null).equals("Distributor")) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, distributor);
        }else if(SharedPrefs.getString("Usertype",null).equals("Super Distributor")) {
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sd);
        }
        adapter.setDropDownViewResource(R.layout.simple_dialog);
        spUsertype.setAdapter(adapter);
        spUsertype.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                if (!parent.getItemAtPosition(position).toString().equals(" - Select Usertype - ")) {
                    System.out.println("Usertype: " + parent.getItemAtPosition(position).toString());
                    Usertype=parent.getItemAtPosition(position).toString();
                    getsearch(parent.getItemAtPosition(position).toString());
                }else{
                    linearLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // The arrow image opens the user-type spinner's drop-down, as if the spinner itself were
        // tapped.
        imgErrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spUsertype.performClick();
            }
        });

        spPackage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On selecting a spinner item
                PackageId = griditem.get(position).getOpcode();

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // The package image opens the package spinner's drop-down.
        imgpack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spPackage.performClick();
            }
        });
        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks stop at the first failure, focus that control and show its message;
                // position 0 of each spinner is the placeholder; text fields only need to be
                // non-empty, so a single space passes.
                if (spUsertype.getSelectedItemPosition() == 0) {
                    spUsertype.requestFocus();
                    showCustomDialog("Please select usertype");
                } else if (spPackage.getSelectedItemPosition() == 0) {
                    spPackage.requestFocus();
                    showCustomDialog("Please select package");
                } else if (etUsername.getText().toString().equals("")) {
                    etUsername.requestFocus();
                    showCustomDialog("Please enter username");
                } else if (etName.getText().toString().equals("")) {
                    etName.requestFocus();
                    showCustomDialog("Please enter name");
                } else if (etNumber.getText().toString().equals("")) {
                    etNumber.requestFocus();
                    showCustomDialog("Please enter mobile number");
                } else if (etAddress.getText().toString().equals("")) {
                    etAddress.requestFocus();
                    showCustomDialog("Please enter address");
                } else if (etEmail.getText().toString().equals("")) {
                    etEmail.requestFocus();
                    showCustomDialog("Please enter email");
                } else {

                    // The progress dialog opens before the request starts and is closed by
                    // handler, or by onError on a network failure.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(Adduser.this, getString(R.string.app_name), false);
                    // The network call runs off the main thread; the result comes back to the UI
                    // through handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Credentials and text fields are URL-encoded as UTF-8, so a name
                                // "A B" is sent as "A+B"; PackageId and the mobile number are
                                // appended as typed. Any exception here is only printed.
                                String URL = clsVariables.Url + "register2.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&Package=" + PackageId + "&Usertype=" + URLEncoder.encode(Usertype, "UTF-8") + "&Mobile=" + etNumber.getText().toString() + "&android=1&Email=" + URLEncoder.encode(etEmail.getText().toString(), "UTF-8") + "&Address=" + URLEncoder.encode(etAddress.getText().toString(), "UTF-8") + "&Username1=" + URLEncoder.encode(etUsername.getText().toString(), "UTF-8") + "&Name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8");
                                mobile_recharge2(URL);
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
     * On success it stores the reply and posts message 0. If setting up the request throws, the
     * exception message is stored in place of a reply and the same message is posted, so handler
     * tries to parse it as XML and shows the resulting error.
     */
    private void mobile_recharge2(String myurl) {
        try {

            WebService webServices = new WebService(this, myurl, new OnTaskDoneListener() {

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

            webServices.execute();
        } catch (Exception ex) {
            responseMobile = ex.getMessage();
            handler.sendEmptyMessage(0);


        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, the main
     * thread, so handleMessage can update views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                Document doc = null;
                try {
                    // Expects XML with a "data" element holding "status" and "message"; only the
                    // first "data" element is read, and if there is none no dialog appears.
                    doc = DocumentBuilderFactory.newInstance()
                            .newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList records = doc.getElementsByTagName("data");
                    if (records.getLength() > 0) {
                        Node recordNode = records.item(0);
                        Element recordElement = (Element) recordNode;
                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);

                        // The status must equal "Success" exactly. On success the form is cleared,
                        // the package section hidden and the type spinner reset to its
                        // placeholder, which fires the listener and hides the section again.
                        if (strstatus.equals("Success")) {
                            showCustomDialog(strmessage);
                            etEmail.setText("");
                            etNumber.setText("");
                            etName.setText("");
                            etAddress.setText("");
                            etUsername.setText("");
                            linearLayout.setVisibility(View.GONE);
                            spUsertype.setSelection(0);

                        } else {
                            showCustomDialog(strmessage);
                        }

                    }

                } catch (Exception ex) {
                    // Shows the message of any parse or lookup failure, including a missing
                    // "status" or "message" tag.
                    showCustomDialog(ex.getMessage());


                }
            }
        }
    };
    /**
     * Inflates my_dialog against the content view for layout parameters only, since attachToRoot
     * is false; its OK button hides the dialog.
     */
    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText=dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk=dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    /**
     * The Usertype parameter shadows the field of the same name. It is sent encoded with the
     * credentials to getpackage.aspx; the spinner is only filled once onTaskDone runs.
     */
    private void getsearch(String Usertype) {
        try {

            String FEED_URL = clsVariables.Url + "getpackage.aspx?" +
                    "UserName=" + URLEncoder.encode(SharedPrefs.getString("Username",null),"UTF-8") +
                    "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null),"UTF-8") +
                    "&Usertype=" + URLEncoder.encode(Usertype,"UTF-8");
            System.out.println("Output:......"+clsVariables.Url + "getpackage.aspx");
            mProgressBar = (ProgressBar)findViewById(R.id.progressBar);
            WebService webServices = new WebService(this,FEED_URL , new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    parseResult(responseData);
                    linearLayout.setVisibility(View.VISIBLE);
                    // Set up the Spinner
                    adapter1 = new ArrayAdapter<String>(Adduser.this, android.R.layout.simple_spinner_item, packageNames);
                    adapter1.setDropDownViewResource(R.layout.simple_dialog);
                    spPackage.setAdapter(adapter1);
                    mProgressBar.setVisibility(View.GONE);


                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Adduser.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            webServices.execute();
            // The progress bar is shown after the request starts and is hidden in both callbacks.
            mProgressBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Joins the lines with no separators, so "a\nb" becomes "ab", then closes the stream.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }

        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }


    /**
     * Starts new lists with the placeholder at index 0 (opcode "0"), then adds one entry per
     * "Recharge" element using its "Service" and "Id" values. For example, two records give three
     * entries, and spinner position 2 is the second record.
     */
    private void parseResult(String result) {
        try {
            System.out.println(result);

            griditem = new ArrayList<GridItem>();
            packageNames = new ArrayList<>();

            String Title, Id;

            GridItem item = new GridItem();
            item.setTitle( " - Select Package - ");
            item.setOpcode("0");

            griditem.add(item);
            packageNames.add(" - Select Package - ");

            Document doc = null;
            try {
                doc = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("Recharge");
                if (records.getLength() > 0) {
                    for (int s = 0; s < records.getLength(); s++) {

                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;


                            item = new GridItem();
                            Title = getValue("Service", recordElement);
                            Id = getValue("Id", recordElement);




                            item.setTitle(Title);
                            item.setOpcode(Id);



                            griditem.add(item);
                            packageNames.add(Title);

                        }
                    }

                } else {
                    // With no records only the placeholder remains, so the package spinner offers
                    // nothing to pick.
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                // A parse error keeps the entries added before it, so the spinner can show a
                // partial list.
                ex.printStackTrace();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the first descendant with the tag and returns its first child's node value, or an
     * empty string if the element has no children. If the tag is absent, item(0) is null and the
     * call throws; callers catch this.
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


    /**
     * The action-bar up arrow closes the activity and returns to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

}
