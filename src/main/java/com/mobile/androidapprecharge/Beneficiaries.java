/*
 * Lists saved beneficiaries in a grid and offers Transfer or Delete for a tapped entry. Every time
 * the fragment resumes, the grid is rebuilt from the XML stored under "data" in MyPrefs, with one
 * GridItem9 per Recharge element. A tap sets the shared selected field. Transfer opens
 * TransferMoney with the entry's five values as extras. Delete sends deletebene.aspx from a new
 * Thread, and the reply passes through responseMobile to the Handler, which toasts the message
 * and, on Success, opens DeleteBene with the same extras.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Beneficiaries extends Fragment {
    private GridView mGridView;
    SharedPreferences SharedPrefs;
    View rootView;
    String responseMobile = "";
    CustomProgress customProgress;
    /**
     * Set on each tap and read later by putExtras and by the deletebene thread, so a later tap
     * replaces what those see.
     */
    GridItem9 selected;
    private GridViewAdapter9 mGridAdapter;
    /**
     * The adapter is given this same list; onResume clears and refills it and then hands it back
     * through setGridData.
     */
    private ArrayList<GridItem9> mGridData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beneficiaries, container, false);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        mGridView = (GridView) rootView.findViewById(R.id.gridView);
        mGridData = new ArrayList<GridItem9>();
        mGridAdapter = new GridViewAdapter9(getActivity(), R.layout.grid_item_layout8, mGridData, getActivity());
        mGridView.setAdapter(mGridAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGridData directly, because the adapter shows that list in
                // order.
                selected = mGridData.get(position);
                new AlertDialog.Builder(getActivity())
                        .setTitle(selected.getName())
                        .setItems(new String[]{"Transfer", "Delete"}, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the index in the items array: 0 is "Transfer" and 1 is
                                // "Delete".
                                if (which == 0) {
                                    startActivity(putExtras(new Intent(getActivity(), TransferMoney.class)));
                                } else {
                                    deletebene();
                                }
                            }
                        }).show();
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing first keeps repeated resumes from adding duplicates. With no "data" stored,
        // parseResult gets null, fails on getBytes, and the grid stays empty.
        mGridData.clear();
        parseResult(SharedPrefs.getString("data", null));
        mGridAdapter.setGridData(mGridData);
    }

    private Intent putExtras(Intent intent) {
        // TransferMoney and DeleteBene both receive these five extras under the keys id, name,
        // bank, ifsc and account.
        intent.putExtra("id", selected.getId());
        intent.putExtra("name", selected.getName());
        intent.putExtra("bank", selected.getBank());
        intent.putExtra("ifsc", selected.getIfsc());
        intent.putExtra("account", selected.getAccount());
        return intent;
    }

    // Asks the server to send the OTP for the delete, then DeleteBene takes it.
    private void deletebene() {
        // The dialog is opened on the caller's thread before the request thread starts, and is
        // closed in the Handler or in onError.
        customProgress = CustomProgress.getInstance();
        customProgress.showProgress(getActivity(), getString(R.string.title_pleasewait), false);
        new Thread(new Runnable() {
            public void run() {
                try {
                    String url;

                    url = clsVariables.Url + "deletebene.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")
                            + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8")
                            + "&senderid=" + SharedPrefs.getString("senderid", null)
                            + "&mobile=" + URLEncoder.encode(SharedPrefs.getString("sendermobile", null), "UTF-8")
                            + "&beneid=" + URLEncoder.encode(selected.getId(), "UTF-8");
                    mobile_recharge2(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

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
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_LONG).show();
                }
            }).execute();
        } catch (Exception oe) {
            // The exception text takes the reply path, so the Handler tries to parse it as XML and
            // toasts the error that parse raises.
            responseMobile = oe.getMessage();
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Created with the fragment, so handleMessage runs on the looper of the thread that built the
     * fragment.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();
                try {
                    System.out.println("Response: " + responseMobile);
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));
                    doc.getDocumentElement().normalize();
                    NodeList records = doc.getElementsByTagName("data");
                    if (records.getLength() > 0) {
                        Element recordElement = (Element) records.item(0);
                        String strstatus = getValue("status", recordElement);
                        String strmessage = getValue("message", recordElement);
                        // The message is toasted for any status; only Success goes on to
                        // DeleteBene.
                        Toast.makeText(getActivity(), strmessage, Toast.LENGTH_LONG).show();
                        if (strstatus.equals("Success")) {
                            startActivity(putExtras(new Intent(getActivity(), DeleteBene.class)));
                        }
                    }
                } catch (Exception ex) {
                    Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }
    };

    /**
     * Appends one item per Recharge element to mGridData. If an element lacks any of the five
     * tags, getValue throws and the loop stops, keeping the earlier items. For example, with two
     * entries where the second has no ifsc, only the first is shown.
     */
    private void parseResult(String result) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            doc.getDocumentElement().normalize();
            NodeList records = doc.getElementsByTagName("Recharge");
            for (int s = 0; s < records.getLength(); s++) {
                Node recordNode = records.item(s);
                if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                    Element recordElement = (Element) recordNode;
                    GridItem9 item = new GridItem9();
                    item.setId(getValue("id", recordElement));
                    item.setName(getValue("name", recordElement));
                    item.setBank(getValue("bank", recordElement));
                    item.setIfsc(getValue("ifsc", recordElement));
                    item.setAccount(getValue("account", recordElement));
                    mGridData.add(item);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Text of the first child of the first matching tag: an empty tag gives "" and a missing tag
     * throws, which parseResult's catch absorbs.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null)
            value = nodeList.item(0).getNodeValue();
        return value;
    }
}
