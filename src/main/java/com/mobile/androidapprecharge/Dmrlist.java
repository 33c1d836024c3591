/*
 * Fragment that loads the user's DMR list from getdmrlist.aspx as soon as its view is built and
 * shows each record in a grid. getsearch sends the saved username and password with an empty
 * searchtext. parseResult then turns each Recharge element of the XML reply into a GridItem9
 * appended to mGridData, and the adapter is refreshed with that list. A reply with no records, or
 * one that fails to parse, shows a No record(s) found toast.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Dmrlist extends Fragment {
    private static final String TAG = Rechargehistory.class.getSimpleName();
    private GridView mGridView;
    private ProgressBar mProgressBar;
    Intent intent;
    SharedPreferences SharedPrefs;
    View rootView;
    String data = "";
    private GridViewAdapter9 mGridAdapter;
    /**
     * Created fresh by getsearch, filled by parseResult and handed to the adapter after parsing.
     */
    private ArrayList<GridItem9> mGridData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.activity_dmrlist, container, false);
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        // The request starts here, so rootView must already be inflated and SharedPrefs set,
        // because getsearch finds its views through rootView.
        getsearch();
        return rootView;
    }

    /**
     * Builds the URL, binds an empty adapter, starts the call and shows the spinner. Any
     * exception, such as a missing saved username or password reaching URLEncoder.encode as null,
     * is printed and no request is made.
     */
    private void getsearch() {
        try {
            final String FEED_URL = clsVariables.Url + "getdmrlist.aspx?UserName="
                    + URLEncoder.encode(SharedPrefs.getString("Username", null),
                    "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null),
                    "UTF-8") + "&searchtext=";
            mGridView = (GridView) rootView.findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            mGridData = new ArrayList<GridItem9>();
            mGridAdapter = new GridViewAdapter9(getActivity(), R.layout.grid_item_layout8, mGridData, getActivity());
            mGridView.setAdapter(mGridAdapter);
            new WebService(getActivity(), FEED_URL,
                    new OnTaskDoneListener() {
                        @Override
                        public void onTaskDone(String responseData) {
                            // The adapter is refreshed even when parsing found nothing, so the
                            // grid then shows an empty list.
                            parseResult(responseData);
                            mGridAdapter.setGridData(mGridData);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            mProgressBar.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                        }
                    }
            ).execute();
            mProgressBar.setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Converting InputStream to String
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        // Close stream
        if (null != stream) {
            stream.close();
        }
        return result;
    }

    /**
     * Returns no status: it appends to mGridData and shows the toast itself when there are no
     * Recharge elements or the reply cannot be parsed. The record tags it reads here are all lower
     * case.
     */
    private void parseResult(String result) {
        try {
            System.out.println("OUTPSDFSDF:...................." + result);
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(result.getBytes()));
            Document doc = db.parse(is);
            // Merges adjacent text nodes so each child's value is read as one piece by getValue.
            doc.getDocumentElement().normalize();
            NodeList records = doc.getElementsByTagName("Recharge");
            if (records.getLength() > 0) {
                for (int s = 0; s < records.getLength(); s++) {
                    Node recordNode = records.item(s);
                    if (recordNode.getNodeType() == Node.ELEMENT_NODE) {
                        Element recordElement = (Element) recordNode;
                        GridItem9 item = new GridItem9();
                        String ifsc = getValue("ifsc", recordElement);
                        String Id = getValue("id", recordElement);
                        String name = getValue("name", recordElement);
                        String ttype = getValue("ttype", recordElement);
                        String account = getValue("account", recordElement);
                        String bank = getValue("bank", recordElement);
                        String status = getValue("status", recordElement);
                        String date = getValue("date", recordElement);
                        String transid = getValue("transid", recordElement);
                        String amount = getValue("amount", recordElement);
                        String balance = getValue("balance", recordElement);
                        item.setIfsc(ifsc);
                        item.setId(Id);
                        item.setName(name);
                        item.setTtype(ttype);
                        item.setAccount(account);
                        item.setBank(bank);
                        item.setStatus(status);
                        item.setDate(date);
                        item.setTransId(transid);
                        item.setAmount(amount);
                        item.setBalance(balance);
                        mGridData.add(item);
                    }
                }
            } else {
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            try {
                ex.printStackTrace();
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Returns the value of the first child of the first matching element, an empty string when
     * that element has no children, and throws NullPointerException for an absent tag, which
     * parseResult catches.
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
