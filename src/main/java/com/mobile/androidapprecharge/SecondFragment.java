/*
 * Fetches a list of records from the server's paymentreqlist page for the user whose credentials
 * are stored, and shows them in a grid. onCreateView inflates the layout, loads the stored
 * preferences and calls getsearch. getsearch binds an adapter to an empty list, sends the encoded
 * credentials through WebService and shows a spinner. When the reply arrives, parseResult turns
 * each Recharge element of the XML into a GridItem6 in that shared list, then the adapter is
 * refreshed and the spinner hidden; a network error only hides the spinner and shows a message.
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
import android.widget.AdapterView;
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

public class SecondFragment extends Fragment {

    private ProgressBar mProgressBar;
    private GridView mGridView;
    /**
     * Backing list shared by the adapter and parseResult; parseResult appends to it, and the
     * adapter is handed it again once parsing ends, so the grid shows whatever records were added.
     */
    private ArrayList<GridItem6> mGridData;
    private GridViewAdapter6 mGridAdapter;
    Intent intent;
    SharedPreferences SharedPrefs;
    View rootView;
    private static final String TAG = Rechargehistory.class.getSimpleName();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView=inflater.inflate(R.layout.fragment_two, container, false);
        // getsearch reads Username and Password from this preferences file, so it has to be loaded
        // before that call.
        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        getsearch();
        return rootView;
    }

    private void getsearch()
    {
        try {
            // The stored credentials are URL-encoded as UTF-8 so characters such as & or spaces
            // can't split the query string; searchtext is sent with an empty value.
            String FEED_URL = clsVariables.Url+"paymentreqlist.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username",null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password",null), "UTF-8") + "&searchtext=";
            System.out.println("Output:...." + clsVariables.Url + "paymentreqlist.aspx");
            mGridView = (GridView) rootView.findViewById(R.id.gridView);
            mProgressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            mGridData = new ArrayList<>();
            // The adapter is bound to the still-empty list so the grid exists before any reply;
            // rows appear only after onTaskDone has filled the list and refreshed the adapter.
            mGridAdapter = new GridViewAdapter6(getActivity(), R.layout.grid_item_layout6, mGridData,getActivity());
            mGridView.setAdapter(mGridAdapter);
            WebService webService = new WebService(getActivity(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onError() {
                    // On failure nothing is parsed, so the grid keeps the rows it already had and
                    // only the spinner is hidden.
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onTaskDone(String responseData) {
                    // parseResult fills mGridData in place before the adapter is given it;
                    // swapping these two steps would refresh the grid with the list as it was
                    // before parsing.
                    SecondFragment.this.parseResult(responseData);

                    mGridAdapter.setGridData(mGridData);

                    mProgressBar.setVisibility(View.GONE);
                }
            });
            webService.execute();

                // The spinner is shown right after the request is started, and whichever callback
                // runs, onError or onTaskDone, hides it again.
                mProgressBar.setVisibility(View.VISIBLE);


            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // no recharge type is handed to this list, so its rows open no recharge screen
                    if (intent == null) return;

                    GridItem item = (GridItem) parent.getItemAtPosition(position);

                    Toast.makeText(getActivity(),item.getTitle(),Toast.LENGTH_SHORT).show();

                    // Each branch opens a different screen but passes the same three extras taken
                    // from the clicked row, so every target screen receives the operator choice in
                    // the same form.
                    if(intent.getStringExtra("rechargetype").equals("Mobile"))
                    {
                        Intent intent = new Intent(getActivity(), Prepaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());

                        //Start details activity
                        startActivity(intent);
                    }
                    else if(intent.getStringExtra("rechargetype").equals("DTH"))
                    {
                        Intent intent = new Intent(getActivity(), DTH.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());

                        //Start details activity
                        startActivity(intent);
                    }
                    else if(intent.getStringExtra("rechargetype").equals("Postpaid"))
                    {
                        Intent intent = new Intent(getActivity(), Postpaid.class);
                        intent.putExtra("title", item.getTitle());
                        intent.putExtra("image", item.getImage());
                        intent.putExtra("opcode", item.getOpcode());

                        //Start details activity
                        startActivity(intent);
                    }
                }
            });

        }
        catch (Exception ex) {
            // Any failure here is only printed, and the steps after the failing one are skipped;
            // URLEncoder.encode throws when a stored credential is absent, so with no saved login
            // no request is sent.
            ex.printStackTrace();
        }
    }
    /**
     * Joins all lines with their line breaks dropped, so a stream holding "a\nb" gives "ab", and
     * closes the stream once the end is reached.
     */
    String streamToString(InputStream aInputStream)
            throws IOException {
        BufferedReader read = new BufferedReader(new InputStreamReader(
                aInputStream));
        String result = "";
        String line = "";

        while ((line = read.readLine()) != null) {
            result += line;
        }

        if (aInputStream != null) {
            aInputStream.close();
        }

        return result;
    }

    private void parseResult(String result) {
        try {
            System.out.println(result);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The whole reply string is parsed as one XML document; each Recharge element found
            // anywhere in it becomes one GridItem6.
            final Document doc = db.parse(new InputSource(new ByteArrayInputStream(result.getBytes())));
            doc.getDocumentElement().normalize();

            NodeList records = doc.getElementsByTagName("Recharge");
            if (records.getLength() > 0) {

                for (int s = 0; s < records.getLength(); s++) {
                    Node recordNode = records.item(s);

                    if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                        Element recordElement = (Element) recordNode;


                        GridItem6 item = new GridItem6();

                        String Balancetype=getValue("Balancetype",recordElement);


                        String Id=getValue("Id",recordElement);



                        String Amount=getValue("Amount",recordElement);

                            String Remarks=getValue("Remarks",recordElement);
                            String Approved=getValue("Approved",recordElement);
                        String Bank=getValue("Bank",recordElement);

                            String PaymentMode=getValue("PaymentMode",recordElement);

                            String Date=getValue("Date",recordElement);
                            item.setBalancetype(Balancetype);
                            item.setId(Id);
                            item.setAmount(Amount);
                            item.setRemarks(Remarks);
                            // The Approved value is stored as the item's status and PaymentMode as
                            // its mode, so the adapter sees them under those names.
                            item.setStatus(Approved);
                            item.setBank(Bank);
                            item.setMode(PaymentMode);
                            item.setDate(Date);


                            // Items are appended, not replaced, so a second parse would add to the
                            // rows the list already holds.
                            mGridData.add(item);

                        }
                    }


                }
            else
            {
                // Shown only when the reply contains no Recharge element at all; the grid then
                // keeps whatever rows it already had.
                Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
            }
        }

         catch (Exception ex) {
            try {
                // A failure while parsing ends the loop; items added before that point stay in the
                // list and are still shown when onTaskDone refreshes the adapter.
                ex.printStackTrace();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * Takes the first descendant element with the given tag and returns the value of its first
     * child node, so <Amount>500</Amount> gives "500"; an empty element such as <Remarks/> has no
     * child and yields the empty string.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value="";
        if(node!=null) {
            value = nodes.item(0).getNodeValue();
            return value;
        }
        else
            return value;
    }

}
