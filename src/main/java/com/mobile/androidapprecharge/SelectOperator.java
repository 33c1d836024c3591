/*
 * Lists the operators for one recharge type and opens the matching recharge screen for the tapped
 * operator. The rechargetype extra sets the title and picks the target activity class. It is also
 * sent, with the saved username and password, to getoperator.aspx. Each Recharge element in the
 * reply fills two parallel lists. mGridData keeps the title, logo and code for the tap handler,
 * while items holds the name and image given to DataAdapterUpi, so one row position indexes both
 * lists.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SelectOperator extends AppCompatActivity {

    RecyclerView recyclerView;
    /**
     * Index i here and index i in items describe the same operator, because both are appended in
     * the same loop pass.
     */
    ArrayList<GridItem> mGridData = new ArrayList<>();
    ArrayList<GridItemUpi> items = new ArrayList<>();
    SharedPreferences SharedPrefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);

        String rechargetype = getIntent().getStringExtra("rechargetype");
        setTitle(rechargetype);
        // The class is chosen by position in the two lists: "Mobile" is at index 0 and maps to
        // Prepaid, "Data Card" is at index 3 and maps to Datacard. rechargetype must be exactly
        // one of these eight strings, and the two lists must keep the same length and order.
        final Class screen = new Class[]{Prepaid.class, Postpaid.class, DTH.class, Datacard.class, LandLine.class, Electricity.class, Gas.class, Insurance.class}
                [Arrays.asList("Mobile", "Postpaid", "DTH", "Data Card", "Landline", "Electricity", "Gas", "Insurance").indexOf(rechargetype)];
        SharedPrefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);

        try {
            // Username and password are read from the MyPrefs preferences, and all three values
            // are URL-encoded with UTF-8.
            String url = clsVariables.Url + "getoperator.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password=" + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&rechargetype=" + URLEncoder.encode(rechargetype, "UTF-8");
            new WebService(this, url, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    try {
                        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(responseData.getBytes())));
                        doc.getDocumentElement().normalize();
                        NodeList records = doc.getElementsByTagName("Recharge");
                        // One row is added per Recharge element, in document order. A reply with
                        // no such element produces an empty list.
                        for (int s = 0; s < records.getLength(); s++) {
                            Element recordElement = (Element) records.item(s);
                            GridItem item = new GridItem();
                            item.setTitle(getValue("Operator", recordElement));
                            item.setImage(getValue("Logo", recordElement));
                            item.setOpcode(getValue("Code", recordElement));
                            mGridData.add(item);
                            GridItemUpi upi = new GridItemUpi();
                            upi.setName(item.getTitle());
                            upi.setImage(item.getImage());
                            items.add(upi);
                        }
                        // The adapter is set only after the whole reply is read. The tap handler
                        // uses the row position to look up mGridData, and the screen class picked
                        // above.
                        recyclerView.setAdapter(new DataAdapterUpi(SelectOperator.this, items, (view, position) -> {
                            GridItem selected = mGridData.get(position);
                            Intent intent = new Intent(SelectOperator.this, screen);
                            // The target screen receives the operator under "title", which Prepaid
                            // forwards to SelectOffer, together with the logo and the operator
                            // code.
                            intent.putExtra("title", selected.getTitle());
                            intent.putExtra("image", selected.getImage());
                            intent.putExtra("opcode", selected.getOpcode());
                            startActivity(intent);
                        }));
                    } catch (Exception ex) {
                        // A parse failure, or a Recharge element missing one of its three tags,
                        // stops the loop here. No adapter is set, so the list stays blank and only
                        // the toast appears.
                        Toast.makeText(SelectOperator.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError() {
                    Toast.makeText(SelectOperator.this, R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            }).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Text of the first child of the first descendant named tag, or "" for an empty element. A
     * missing tag makes item(0) null, and the chained call throws into the caller's catch.
     */
    private String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if (node != null) {
            value = nodeList.item(0).getNodeValue();
        }
        return value;
    }
}
