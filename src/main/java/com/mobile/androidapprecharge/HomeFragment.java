/*
 * Builds the home screen of the recharge app. Cached transaction totals, news text and a WhatsApp
 * shortcut are shown from the MyPrefs preferences at once, and then the server is asked for fresh
 * account data and the latest recharges. refreshData sends two requests. The account reply goes
 * through parseResult2, which writes balances, totals, news, the contact number and the whole
 * reply back into preferences; its callback then repaints the views from those preferences and
 * calls loadslider. The recharge reply goes through parseResult into mGridData, which feeds a
 * horizontal RecyclerView, while a Timer started by loadslider turns the image slider until
 * onDestroyView cancels it.
 */
package com.mobile.androidapprecharge;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HomeFragment extends Fragment {
    private static final String TAG = HomeFragment.class.getSimpleName();
    RecyclerView recyclerView;
    /**
     * Rows for the recent-recharges list. parseResult clears and refills it on each reply, and a
     * new DataAdapter is then built over it.
     */
    private ArrayList<GridItem2> mGridData;
    /**
     * mProgressBar tracks the recent-recharges request and mProgressBar2 tracks the account
     * request. Each bar is shown after its request starts and is hidden in both of its callbacks.
     */
    private ProgressBar mProgressBar,mProgressBar2;
    View rootView;
    /**
     * tvBalance, tvName and tvSubtitle are found in the host activity and its navigation header,
     * not in rootView, so this fragment writes into views it does not inflate.
     */
    TextView tvBalance,tvName,tvSubtitle,tvNews,bttnSuccess,bttnFailure,bttnPending,bttnRefund;
    SharedPreferences SharedPrefs;
    ImageView imgWhatsapp;
    ViewPager viewPager;
    /**
     * Number of indicator dots, equal to the slider count from the latest loadslider run.
     * onPageSelected loops over this many entries of dots.
     */
    private int dotscount;
    private ImageView[] dots;
    /**
     * Slider image paths. It starts with one empty slot and is replaced by loadslider, and
     * SliderTimer uses its length to wrap back to the first page.
     */
    String[] urls = new String[1];
    LinearLayout sliderDotspanel;
    /**
     * Stays -1 until loadslider parses the cached XML, then holds the number of slider elements it
     * found.
     */
    int slidercount = -1;
    /**
     * At most one timer is live. loadslider cancels the old one before starting a new one, and
     * onDestroyView cancels it when the view is torn down.
     */
    private Timer timer;
    /**
     * parseResult2 declares locals with these same names, so the values it reads go into
     * preferences, not into these fields.
     */
    String strbalance = "",strusertype = "",email = "",strname = "",fail="",success="",pending="",refund="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_fragment, container, false);

        SharedPrefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        viewPager = (ViewPager)rootView.findViewById(R.id.viewPager);
        sliderDotspanel = (LinearLayout)rootView.findViewById(R.id.SliderDots);

        //Refresh data
        FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.fab);
        // Tapping the button re-runs both server requests, and the callbacks then repaint the
        // screen from the updated preferences.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        // This lookup is done on the activity, so the activity layout must contain tvBalance and
        // nav_view, and the navigation view must have a header at index 0.
        tvBalance = (TextView)getActivity().findViewById(R.id.tvBalance);
        NavigationView navigationView = (NavigationView)getActivity().findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);

        tvName = (TextView)header.findViewById(R.id.tvName);
        tvSubtitle = (TextView)header.findViewById(R.id.tvSubtitle);
        imgWhatsapp = (ImageView)rootView.findViewById(R.id.imgWhatsapp);

        // The icon appears only when a non-empty WhatsApp number was cached. A missing or empty
        // value hides it, and the same check is repeated after each successful refresh.
        if(SharedPrefs.getString("whatsapp", null) != null && !SharedPrefs.getString("whatsapp", null).isEmpty()){
            imgWhatsapp.setVisibility(View.VISIBLE);
        }
        else{
            imgWhatsapp.setVisibility(View.GONE);
        }

        imgWhatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String whatsAppRoot = "http://api.whatsapp.com/";
                    String phone = "send?phone=" + SharedPrefs.getString("whatsapp", null);
                    String text = "&text=";
                    // The URL joins the root, send?phone= with the cached number, and an empty
                    // text parameter, so the link opens a chat with no prefilled message in
                    // whichever app handles it.
                    String url = whatsAppRoot + phone + text;

                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse(url));
                    startActivity(sendIntent);
                }
                catch (Exception ex){
                    Toast.makeText(getActivity(),"WhatsApp cannot be opened", Toast.LENGTH_SHORT).show();
                }
            }
        });

        //get reference to all views
        bttnSuccess = (TextView) rootView.findViewById(R.id.bttnSuccess);
        bttnFailure = (TextView) rootView.findViewById(R.id.bttnFailure);
        bttnPending = (TextView) rootView.findViewById(R.id.bttnPending);
        bttnRefund = (TextView) rootView.findViewById(R.id.bttnRefund);

        //Show cached totals
        bttnSuccess.setText(Html.fromHtml("<b>SUCCESS</b><br/><br/><font color='#007239'>\u20b9 " + SharedPrefs.getString("success", null) + "</font>"));
        bttnFailure.setText(Html.fromHtml("<b>FAILURE</b><br/><br/><font color='red'>\u20b9 " + SharedPrefs.getString("fail", null) + "</font>"));
        bttnPending.setText(Html.fromHtml("<b>PENDING</b><br/><br/><font color='#0077CC'>\u20b9 " + SharedPrefs.getString("pending", null) + "</font>"));
        bttnRefund.setText(Html.fromHtml("<b>REFUND</b><br/><br/><font color='purple'>\u20b9 " + SharedPrefs.getString("refund", null) + "</font>"));

        //Marquee Text
        tvNews = (TextView)rootView.findViewById(R.id.tvNews);
        // Color.parseColor needs the cached color string in a form it accepts, such as #FF0000,
        // and it throws IllegalArgumentException on any other text.
        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));
        tvNews.setText(SharedPrefs.getString("news",null));
        // A marquee TextView scrolls only while it is selected, so without this line the news
        // would stay still.
        tvNews.setSelected(true);

        mGridData = new ArrayList<GridItem2>();
        mProgressBar = (ProgressBar)rootView.findViewById(R.id.progressBar);
        mProgressBar2 = (ProgressBar)rootView.findViewById(R.id.progressBar2);
        // Both requests start right away, so the cached values shown above are replaced as soon as
        // the replies arrive.
        refreshData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the slider timer so its task no longer changes pages for a view that is gone. The
        // timer is still null if loadslider never found a slider.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Reads the full account reply cached under images, collects the sliderimage value of each
     * slider element into urls, and rebuilds the pager, the dot row and the timer. When there are
     * no sliders, it hides both the pager and the dots.
     */
    private void loadslider()
    {
        try {
            XMLParser parser = new XMLParser();
            // The images key holds the whole account XML, so the slider entries come from that
            // same reply.
            Document doc = parser.getDomElement(SharedPrefs.getString("images", null));
            NodeList nl = doc.getElementsByTagName("slider");
            slidercount = nl.getLength();
            urls = new String[slidercount];
            // For example, three slider elements give urls a length of 3, three dots, and a timer
            // that cycles the pages 0, 1, 2, 0.
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                String imagepath = parser.getValue(e, "sliderimage");
                urls[i] = imagepath;
            }
            System.out.println("slidercount: " + slidercount);

            if (slidercount > 0) {
                viewPager.setVisibility(View.VISIBLE);
                sliderDotspanel.setVisibility(View.VISIBLE);
                // The old dots are removed so that a repeat call does not append a second row
                // beside the first.
                if (sliderDotspanel.getChildCount() > 0) {
                    sliderDotspanel.removeAllViews();
                }
                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), urls);
                viewPager.setAdapter(viewPagerAdapter);

                dotscount = nl.getLength();
                dots = new ImageView[dotscount];

                for (int i = 0; i < dotscount; i++) {

                    dots[i] = new ImageView(getActivity());
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The margins are in pixels, which leaves 8 pixels at the left and right of
                    // each dot.
                    params.setMargins(8, 0, 8, 0);

                    sliderDotspanel.addView(dots[i], params);
                }

                // The first page starts out selected, so its dot is marked active before any page
                // change happens. dots has at least one entry here because slidercount is above
                // zero.
                dots[0].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Every dot is reset first and only the one for the selected position is
                        // then marked, so exactly one dot stays active.
                        for (int i = 0; i < dotscount; i++) {
                            dots[i].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.non_active_dot));
                        }

                        dots[position].setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.active_dot));

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

                // Cancelling first keeps only one timer running across repeated refreshes.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                // The first page change comes after 4 seconds and then one every 6 seconds, timed
                // from the scheduled start times.
                timer.scheduleAtFixedRate(new SliderTimer(), 4000, 6000);

            }
            else {
                viewPager.setVisibility(View.GONE);
                sliderDotspanel.setVisibility(View.GONE);
            }
        }
        catch (final Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Refresh data from server
    private void refreshData()
    {
        try {
            // Username and Password are read from preferences and URL-encoded as UTF-8. The
            // device's ANDROID_ID is sent as SerialNo, together with SerialNoUpdate=false.
            String FEED_URL = clsVariables.Url + "login.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8") + "&SerialNo=" + Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + "&SerialNoUpdate=false";


            System.out.println("OUTPUT:..............." + clsVariables.Url + "login.aspx");
            // fetch data
            WebService webService = new WebService(getActivity(), FEED_URL, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // The reply is parsed first because the repaint below reads only from the
                    // preferences that parseResult2 writes.
                    parseResult2(responseData);
                    // parseResult2 clears all preferences when the status is anything other than
                    // Success, so a missing Username here means the account reply was refused.
                    if (SharedPrefs.contains("Username")){

                        //Show updated totals
                        bttnSuccess.setText(Html.fromHtml("<b>SUCCESS</b><br/><br/><font color='#007239'>\u20b9 " + SharedPrefs.getString("success", null) + "</font>"));
                        bttnFailure.setText(Html.fromHtml("<b>FAILURE</b><br/><br/><font color='red'>\u20b9 " + SharedPrefs.getString("fail", null) + "</font>"));
                        bttnPending.setText(Html.fromHtml("<b>PENDING</b><br/><br/><font color='#0077CC'>\u20b9 " + SharedPrefs.getString("pending", null) + "</font>"));
                        bttnRefund.setText(Html.fromHtml("<b>REFUND</b><br/><br/><font color='purple'>\u20b9 " + SharedPrefs.getString("refund", null) + "</font>"));

                        //Update Username and balance
                        tvBalance.setText(Html.fromHtml("<b>MAIN</b>: <font color='#ffffff'>\u20b9 " + SharedPrefs.getString("Balance",null) + "</font>" +
                                "<br/><b>DMR</b>: <font color='#ffffff'>\u20b9 " + SharedPrefs.getString("Balance2",null) + "</font>"));
                        tvName.setText(SharedPrefs.getString("Name", null));
                        tvSubtitle.setText(SharedPrefs.getString("Email", null));

                        //Update Marquee text
                        tvNews.setTextColor(Color.parseColor(SharedPrefs.getString("color", null)));
                        tvNews.setText(SharedPrefs.getString("news",null));
                        tvNews.setSelected(true);

                        if(SharedPrefs.getString("whatsapp", null) != null && !SharedPrefs.getString("whatsapp", null).isEmpty()){
                            imgWhatsapp.setVisibility(View.VISIBLE);
                        }
                        else{
                            imgWhatsapp.setVisibility(View.GONE);
                        }

                        //Load image slider
                        loadslider();
                    }
                    else{
                        Toast.makeText(getActivity(),"Failed to fetch data!", Toast.LENGTH_SHORT).show();
                    }
                    mProgressBar2.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    // Both outcomes hide the account progress bar, and this one also shows the
                    // network error string.
                    mProgressBar2.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            // call
            webService.execute();
            // The bar is shown after execute is called, and the callbacks hide it again.
            mProgressBar2.setVisibility(View.VISIBLE);

            //Fetch last recharges
            initViews();
            String FEED_URL1 = clsVariables.Url + "lastrecharges.aspx?UserName=" + URLEncoder.encode(SharedPrefs.getString("Username", null), "UTF-8") + "&Password="
                    + URLEncoder.encode(SharedPrefs.getString("Password", null), "UTF-8");


            System.out.println("OUTPUT:..............." + clsVariables.Url + "lastrecharges.aspx");
            // fetch data
            WebService webService1 = new WebService(getActivity(), FEED_URL1, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    // parseResult clears mGridData first, so each reply replaces the list, and a
                    // new adapter is set every time.
                    parseResult(responseData);
                    DataAdapter adapter = new DataAdapter(getActivity(),mGridData);
                    recyclerView.setAdapter(adapter);
                    mProgressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), R.string.error_network, Toast.LENGTH_SHORT).show();
                }
            });
            // call
            webService1.execute();
            mProgressBar.setVisibility(View.VISIBLE);
        }
        catch(final Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Finds the recharge list and gives it a horizontal LinearLayoutManager. setHasFixedSize tells
     * RecyclerView that adapter changes do not resize the list itself.
     */
    private void initViews(){

        recyclerView = (RecyclerView)rootView.findViewById(R.id.card_recycler_view);

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManager);
        recyclerView.setHasFixedSize(true);
    }

    /**
     * Joins all lines of the stream with their line breaks dropped, so a two-line input of a and b
     * becomes ab. The stream is read with the platform default charset and closed after the last
     * line.
     */
    String streamToString(InputStream stream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
        String line;
        String result = "";
        while ((line = bufferedReader.readLine()) != null) {
            result += line;
        }
        if (stream != null) {
            stream.close();
        }
        return result;
    }

    /**
     * Parses the recent-recharges XML. Each Recharge element becomes one GridItem2 in mGridData,
     * filled from its named child tags.
     */
    private void parseResult(String result) {
        mGridData.clear();
        try {
            System.out.println(result);
            try {
                // result.getBytes encodes with the platform default charset, and the parser reads
                // those bytes back.
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                // normalize merges adjacent text nodes, so getValue, which reads only the first
                // child, sees the whole text.
                doc.getDocumentElement().normalize();

                NodeList records = doc.getElementsByTagName("Recharge");

                if (records.getLength() > 0) {
                    for (int s = 0; s < records.getLength(); s++) {

                        Node recordNode = records.item(s);
                        if (recordNode.getNodeType() == Node.ELEMENT_NODE) {

                            Element recordElement = (Element) recordNode;
                            GridItem2 item = new GridItem2();

                            // Each named child must exist in the Recharge element, because
                            // getValue throws on a missing tag. When that happens, the loop stops
                            // and the items added so far stay in mGridData.
                            String Logo = getValue("Logo", recordElement);
                            String Service = getValue("Service", recordElement);
                            String Id = getValue("Id", recordElement);
                            String Operator = getValue("Operator", recordElement);
                            String Number = getValue("Number", recordElement);
                            String Cost = getValue("Cost", recordElement);
                            String Amount = getValue("Amount", recordElement);
                            String Status = getValue("Status", recordElement);
                            String User = getValue("User", recordElement);
                            String Date = getValue("Date", recordElement);
                            String OperatorRef = getValue("OperatorRef", recordElement);

                            item.setServicetype(Service);
                            item.setImage(Logo);
                            item.setRechargeid(Id);
                            item.setOpname(Operator);
                            item.setNumber(Number);
                            item.setCost(Cost);
                            item.setAmount(Amount);
                            item.setStatus(Status);
                            item.setRechargedate(Date);
                            item.setOperatorid(OperatorRef);

                            mGridData.add(item);

                        }
                    }
                }
                else{
                    // An empty list only shows a toast. mGridData stays empty, and the callback
                    // still attaches an empty adapter.
                    Toast.makeText(getActivity(), "No record(s) found", Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first data element of the account reply. On Success it caches the account values,
     * and on any other status it clears all preferences and opens Login.
     */
    private void parseResult2(String result) {
        try {
            System.out.println(result);
            try {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new ByteArrayInputStream(result.getBytes())));

                doc.getDocumentElement().normalize();

                NodeList records = doc.getElementsByTagName("data");

                if (records.getLength() > 0) {

                    Node recordNode = records.item(0);
                    Element recordElement = (Element) recordNode;
                    String strstatus = getValue("status", recordElement);
                    String strmessage = getValue("message", recordElement);
                    // Only the exact string Success counts. Any other status, including a
                    // different letter case, takes the logout branch.
                    if (strstatus.equals("Success")) {
                        //Check for OTP
                        String askotp = getValue("askotp", recordElement);
                        // When askotp is yes, the OTP screen is opened with the otp, the raw reply
                        // bytes and the cached credentials, and the activity finishes. The code
                        // after this block still runs and caches the values.
                        if (askotp.equals("yes")) {
                            String otp = getValue("otp", recordElement);

                            Intent i = new Intent(getActivity(), OtpClass.class);
                            i.putExtra("otp", otp);
                            i.putExtra("responseMobile", result.getBytes());
                            i.putExtra("Remember",SharedPrefs.getString("Remember", null));
                            i.putExtra("Username",SharedPrefs.getString("Username",null));
                            i.putExtra("Password",SharedPrefs.getString("Password",null));
                            Toast.makeText(getActivity(), strmessage, Toast.LENGTH_SHORT).show();
                            startActivity(i);
                            getActivity().finish();
                        }

                        // The short tags f, s, p and r carry the failure, success, pending and
                        // refund totals, which are stored under longer keys below.
                        String strbalance = getValue("balance", recordElement);
                        String strbalance2 = getValue("balance2", recordElement);
                        String strusertype = getValue("usertype", recordElement);
                        String email = getValue("email", recordElement);
                        String strname = getValue("name", recordElement);
                        String fail = getValue("f", recordElement);
                        String success = getValue("s", recordElement);
                        String pending = getValue("p", recordElement);
                        String refund = getValue("r", recordElement);
                        String color = getValue("color", recordElement);
                        String news = getValue("news", recordElement);
                        String whatsapp = getValue("whatsapp", recordElement);
                        // The whole reply is stored so that loadslider can find its slider
                        // elements later.
                        String images = result;

                        SharedPreferences.Editor editor = SharedPrefs.edit();
                        editor.putString("fail", fail);
                        editor.putString("success", success);
                        editor.putString("pending",pending);
                        editor.putString("refund",refund);
                        editor.putString("color", color);
                        editor.putString("news", news);
                        editor.putString("whatsapp", whatsapp);
                        editor.putString("images", images);
                        editor.putString("Balance",strbalance);
                        editor.putString("Balance2",strbalance2);
                        editor.putString("Name", strname);
                        editor.putString("Email",email);
                        editor.putString("Usertype",strusertype);
                        // commit updates the preferences before it returns, so the onTaskDone
                        // callback reads the new values right after this method ends.
                        editor.commit();


                        }
                    else{
                        // Clears every key in MyPrefs, including Username, which makes the caller
                        // show its failure toast.
                        getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().clear().commit();
                        Toast.makeText(getActivity(), "Logout successfully", Toast.LENGTH_LONG).show();
                        Intent i = new Intent(getActivity(), Login.class);
                        startActivityForResult(i, 2000);
                        // Finishing the host activity means the Back button does not return to
                        // this screen after Login opens.
                        getActivity().finish();
                    }
                }

                } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the first child node of the first descendant with the given tag, or an
     * empty value when that tag has no children, as in an empty news tag. For an s element holding
     * 120, it returns 120. A missing tag makes item(0) null, and the call throws
     * NullPointerException.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodeList = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodeList.item(0);
        String value = "";
        if(node != null){
            value = nodeList.item(0).getNodeValue();

        }
        return value;
    }

    /**
     * run executes on the Timer's own thread, so the page change is posted to the UI thread.
     * Nothing is posted while the fragment is not visible.
     */
    private class SliderTimer extends TimerTask {

        @Override
        public void run() {

            if (isVisible()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Moves to the next page and wraps from the last page back to 0. With 3
                        // urls, the pages go 0, 1, 2, 0.
                        if (viewPager.getCurrentItem() < (urls.length - 1)) {
                            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                        } else {
                            viewPager.setCurrentItem(0);
                        }
                    }
                });
            }
        }
    }
}
