/*
 * A fragment form for adding a beneficiary: it checks the four fields in order, then sends them to
 * addbene.aspx with the stored login and sender details. The request is started on a new Thread,
 * and a reply from WebService reaches the Handler through the shared responseMobile field and
 * message 0. The Handler parses the first data element. On Success it saves the whole reply under
 * "data" in MyPrefs, clears the form and toasts the message; otherwise it shows the message in a
 * dialog. Beneficiaries reads that same "data" entry when it resumes to build its list.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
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

public class AddBene extends Fragment {
    View rootView;
    EditText etName, etAccountNo, etBank, etIFSC;
    Button bttnAdd;
    /**
     * Written by the WebService callback or by the catch in mobile_recharge2, always just before
     * message 0 is sent. The Handler reads it afterwards.
     */
    String responseMobile = "";
    SharedPreferences SharedPrefs;
    CustomProgress customProgress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_add_bene, container, false);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        etName = (EditText) rootView.findViewById(R.id.etName);
        etAccountNo = (EditText) rootView.findViewById(R.id.etAccountNo);
        etBank = (EditText) rootView.findViewById(R.id.etBank);
        etIFSC = (EditText) rootView.findViewById(R.id.etIFSC);
        bttnAdd = (Button) rootView.findViewById(R.id.bttnAdd);

        bttnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exact empty string counts as missing, so a field holding spaces passes.
                // The first empty field gets focus and a dialog, and nothing is sent.
                if (etName.getText().toString().equals("")) {
                    etName.requestFocus();
                    showCustomDialog("Please enter name");
                } else if (etAccountNo.getText().toString().equals("")) {
                    etAccountNo.requestFocus();
                    showCustomDialog("Please enter account number");
                } else if (etBank.getText().toString().equals("")) {
                    etBank.requestFocus();
                    showCustomDialog("Please enter bank");
                } else if (etIFSC.getText().toString().equals("")) {
                    etIFSC.requestFocus();
                    showCustomDialog("Please enter IFSC");
                } else {
                    // The progress dialog is opened here, before the thread starts, and is closed
                    // in the Handler or in onError.
                    customProgress = CustomProgress.getInstance();
                    customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                String url;

                                // senderid is appended without encoding, while the other values
                                // are encoded. A missing preference makes encode receive null and
                                // throw; the catch below only prints that exception.
                                url = clsVariables.Url + "addbene.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                                        + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                                        + "&senderid=" + SharedPrefs.getString("senderid", null)
                                        + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                                        + "&name=" + URLEncoder.encode(etName.getText().toString(), "UTF-8")
                                        + "&accountno=" + URLEncoder.encode(etAccountNo.getText().toString(), "UTF-8")
                                        + "&bank=" + URLEncoder.encode(etBank.getText().toString(), "UTF-8")
                                        + "&ifsc=" + URLEncoder.encode(etIFSC.getText().toString(), "UTF-8");
                                mobile_recharge2(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            }
        });
        return rootView;
    }

    /**
     * This is called from the thread started in onClick. A reply goes through the Handler, while
     * onError closes the progress dialog and shows its dialog directly.
     */
    private void mobile_recharge2(String myurl) {
        try {
            new WebService(getActivity(), myurl, new OnTaskDoneListener() {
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
            // The exception text takes the same path as a reply, so the Handler then tries to
            // parse it as XML and reports whatever that parse raises.
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the fragment, so handleMessage runs on the looper of the thread that built the
     * fragment, not on the thread that sent the message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    System.out.println("Response: " + responseMobile);
                    // The reply is turned into bytes with the platform default charset before it
                    // is parsed.
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList records = doc.getElementsByTagName("data");
                    // A reply with no data element only closes the progress dialog; no message is
                    // shown.
                    if (records.getLength() > 0) {
                        Element recordElement = (Element) records.item(0);
                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);
                        if (strstatus.equals("Success")) {
                            SharedPreferences.Editor editor = SharedPrefs.edit();
                            // Overwrites any earlier "data" entry with this raw reply, and commit
                            // writes it before returning.
                            editor.putString("data", responseMobile);
                            editor.commit();
                            etName.setText("");
                            etAccountNo.setText("");
                            etBank.setText("");
                            etIFSC.setText("");
                            Toast.makeText(getActivity(), strmessage, Toast.LENGTH_LONG).show();
                        } else {
                            showCustomDialog(strmessage);
                        }
                    }
                } catch (Exception ex) {
                    showCustomDialog(ex.getMessage());
                }
            }
        }
    };

    /**
     * Returns the text of the first child of the first matching tag; for example
     * <status>Success</status> gives "Success". An empty tag gives "", and a missing tag throws,
     * which the Handler's catch turns into a dialog.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null)
            value = nodeList.item(0).getNodeValue();
        return value;
    }

    private void showCustomDialog(String messagetxt) {
        ViewGroup viewGroup = (ViewGroup) getActivity().findViewById(android.R.id.content);
        // The view is inflated against the activity's content view without being attached; the
        // dialog hosts it.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.my_dialog, viewGroup, false);
        TextView tvDialogText = (TextView) dialogView.findViewById(R.id.tvDialogText);
        tvDialogText.setText(messagetxt);
        Button buttonOk = (Button) dialogView.findViewById(R.id.buttonOk);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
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
}
