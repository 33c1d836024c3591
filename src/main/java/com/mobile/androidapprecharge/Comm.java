/*
 * Shows the user's commission rates in an expandable list with one group per service. onCreate
 * calls prepareListData, which requests getcomm.aspx with the stored credentials through
 * WebService. On a reply, parseResult sorts each <Recharge> record into one of eight field lists
 * as an "Operator&&Amount" string. The callback then builds the fixed header list and the
 * header-to-list map and attaches an ExpandableListAdapter. A progress bar stays visible while the
 * request is pending and is hidden on success or error.
 */
package com.mobile.androidapprecharge;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Comm extends AppCompatActivity {

    private static final String TAG = HomeFragment.class.getSimpleName();
    SharedPreferences SharedPrefs;

    ExpandableListView expListView;
    ExpandableListAdapter listAdapter;
    HashMap<String, List<String>> listDataChild;
    List<String> listDataHeader;
    private ProgressBar mProgressBar;
    /**
     * Per-service child lists, filled by parseResult and handed by reference to the adapter map.
     * They are fields appended to, not rebuilt, so each parse adds to what is already there.
     */
    List<String> lPrepaid= new ArrayList<>();
    List<String> lDTH= new ArrayList<>();
    List<String> lPostpaid= new ArrayList<>();
    List<String> lElectricity= new ArrayList<>();
    List<String> lGas= new ArrayList<>();
    List<String> lInsurance= new ArrayList<>();
    List<String> lDatacard= new ArrayList<>();
    List<String> lLandline= new ArrayList<>();


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm);
        overridePendingTransition(R.anim.right_move , R.anim.move_left);

        SharedPrefs=getSharedPreferences("MyPrefs", MODE_PRIVATE);

        setTitle("Commission");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        expListView =(ExpandableListView) findViewById(R.id.lvExp);
        prepareListData();

        expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            // Keeps at most one group open: expanding group 3 while group 1 is open collapses 1
            // and records 3. On the first expand it is compared with -1, which matches no group.
            int previousGroup=-1;
            @Override
            public void onGroupExpand(int groupPosition) {
                if(groupPosition!=previousGroup)
                    expListView.collapseGroup(previousGroup);
                previousGroup=groupPosition;
            }
        });



    }

    private void prepareListData()
    {
        try {
            // Credentials come from the same "MyPrefs" entries the change-password screen writes;
            // only the base URL and page name are printed, not the query string.
            String FEED_URL= clsVariables.Url +"getcomm.aspx?UserName="+URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8")+"&Password="+URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");
            System.out.println("Output:....."+clsVariables.Url +"getcomm.aspx");

            mProgressBar = (ProgressBar) findViewById(R.id.progressBar);

            WebService serverTask = new WebService(this, FEED_URL, new OnTaskDoneListener() {

                @Override
                public void onTaskDone(String responseData) {
                    // Fills the service lists before the headers and map are built, so the adapter
                    // sees the parsed rows.
                    parseResult(responseData);

                    listDataHeader = new ArrayList<String>();
                    listDataChild = new HashMap<String, List<String>>();

                    // Adding header data
                    listDataHeader.add("Prepaid");
                    listDataHeader.add("DTH");
                    listDataHeader.add("Postpaid");
                    listDataHeader.add("Data Card");
                    listDataHeader.add("Electricity");
                    listDataHeader.add("Gas");
                    listDataHeader.add("Insurance");
                    listDataHeader.add("Landline");


                    listDataChild.put(listDataHeader.get(0), lPrepaid); // Header, Child data
                    listDataChild.put(listDataHeader.get(1), lDTH); // Header, Child data
                    listDataChild.put(listDataHeader.get(2), lPostpaid); // Header, Child data
                    listDataChild.put(listDataHeader.get(3), lDatacard); // Header, Child data
                    listDataChild.put(listDataHeader.get(4), lElectricity); // Header, Child data
                    listDataChild.put(listDataHeader.get(5), lGas); // Header, Child data
                    listDataChild.put(listDataHeader.get(6), lInsurance); // Header, Child data
                    listDataChild.put(listDataHeader.get(7), lLandline); // Header, Child data


                    listAdapter = new ExpandableListAdapter(Comm.this, listDataHeader, listDataChild);
                    // setting list adapter
                    expListView.setAdapter(listAdapter);

                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(Comm.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            serverTask.execute();
            // Shown once the request has been started; both callbacks hide it again.
            mProgressBar.setVisibility(View.VISIBLE);

        }catch(Exception ex)
        {
            ex.printStackTrace();
        }



    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so line breaks are
     * dropped; the stream is closed at the end.
     */
    String streamToString(InputStream in) throws IOException {
        BufferedReader bufferedReader = null;
        bufferedReader = new BufferedReader(new InputStreamReader(in));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;
        if(in != null)
            in.close();
        return result;
    }

    /**
     * Parses the XML reply and files each <Recharge> element by its Service text. A record whose
     * Service matches none of the branches is dropped. For example, Service "DTH", Operator "X",
     * Amount "2" adds "X&&2" to lDTH.
     */
    private void parseResult(String result)
    {
        try {
            System.out.println("OUTPUT:................."+result);
            try
            {

                Document doc = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder()
                        .parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                doc.getDocumentElement().normalize();
                NodeList records = doc.getElementsByTagName("Recharge");

                // With no <Recharge> elements, or if parsing throws, a "No record(s) found" toast
                // is shown; the callback still attaches the adapter with whatever the lists hold.
                if (records.getLength() > 0) {

                    for(int i=0; i<records.getLength(); i++)
                    {
                        Node recordNode = records.item(i);

                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;
                            String Service=getValue("Service", recordElement);
                            String Operator=getValue("Operator", recordElement);
                            // Each field goes through getValue, which throws if the tag is
                            // missing; the inner catch then stops the loop, and records already
                            // added stay in the lists.
                            String Amount=getValue("Amount", recordElement);

                            if(Service.equals("Mobile")) {
                                lPrepaid.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Mobile")) {
                                lPrepaid.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("DTH")) {
                                lDTH.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Data Card")) {
                                lDatacard.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Postpaid")) {
                                lPostpaid.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Electricity")) {
                                lElectricity.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Gas")) {
                                lGas.add(Operator + " && " + Amount);
                            }
                            else if(Service.equals("Insurance")) {
                                lInsurance.add(Operator + "&&" + Amount);
                            }
                            else if(Service.equals("Landline")) {
                                lLandline.add(Operator + "&&" + Amount);
                            }

                        }
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(getApplicationContext(), "No record(s) found", Toast.LENGTH_LONG).show();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same lookup as in ChangePwd: the text of the first child of the first matching element, ""
     * when it has no children, and an exception when the tag is absent.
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
}
