/*
 * Binds stored notifications to grid cells and also holds a path that sends a web request and
 * shows the reply in a dialog. getView recycles cell views through ViewHolder and writes each
 * GridItem5's name, username and balance fields into the title, message and date text views in
 * bold. mobile_recharge2 runs WebService, stores the reply text and posts message 0 to handler,
 * which parses the reply as XML, reads status and message from the first data element and shows
 * that message through showCustomDialog.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class NotificationAdapter extends ArrayAdapter<GridItem5> {
    private Context mContext;
    private int layoutResourceId;
    /**
     * The list read by getCount and getView; setGridData swaps it for another list.
     */
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();
    CustomProgress customProgress;
    SharedPreferences SharedPrefs;
    /**
     * Written by the WebService callback just before the handler message, then read by the
     * handler.
     */
    String responseMobile = "";
    Activity activity;

    public NotificationAdapter(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    /**
     * Replaces the list read by getView and getCount.
     */
    public void setGridData(ArrayList<GridItem5> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts this field, so after setGridData the row count follows the new list while
        // ArrayAdapter's own storage still holds the list passed to the constructor.
        return mGridData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;

        if (row == null) {
            // The cast requires mContext to be an Activity, as it is when Notification passes
            // itself.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.tvAddDate = (TextView) row.findViewById(R.id.tvAddDate);
            holder.tvMessage = (TextView) row.findViewById(R.id.tvMessage);
            holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
            // Storing the holder lets a recycled row skip its findViewById lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem5 item = mGridData.get(position);

        // Name fills the title, username the message and balance the date, each wrapped in bold
        // markup.
        holder.tvMessage.setText(Html.fromHtml("<b>" + item.getUsername() + "</b>"));
        holder.tvTitle.setText(Html.fromHtml("<b>" + item.getName() + "</b>"));
        holder.tvAddDate.setText(Html.fromHtml("<b>" + item.getBalance() + "</b>"));

        return row;
    }

    private void mobile_recharge2(String myurl) {
        try {
            new WebService(mContext, myurl, new OnTaskDoneListener() {
                @Override
                public void onTaskDone(String responseData) {
                    responseMobile = responseData;
                    // The dialog work is handed to handler rather than done inside the callback.
                    handler.sendEmptyMessage(0);
                }

                public void onError() {

                }

            }).execute();

        } catch (Exception e) {
            // If the request cannot be started, the same message is posted, so the handler's
            // dialog path still runs with whatever responseMobile holds.
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Same lookup as in Notification: first child text of the first matching element, "" when it
     * has none, and a throw when the tag is absent.
     */
    private static String getValue(String tag, Element element) {
        NodeList nodes = element.getElementsByTagName(tag).item(0).getChildNodes();
        Node node = nodes.item(0);
        String value = "";
        if (null != node) {
            value = nodes.item(0).getNodeValue();
        }
        return value;
    }

    /**
     * A Handler built without a Looper uses the creating thread's looper; Notification creates
     * this adapter in onCreate, so messages run on the main thread, where dialogs may be shown.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                customProgress.hideProgress();

                try {

                    DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                    // Entity references stay as reference nodes instead of being replaced by their
                    // text.
                    dbFactory.setExpandEntityReferences(false);
                    DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();

                    Document doc = dBuilder.parse(new InputSource(new ByteArrayInputStream(responseMobile.getBytes())));

                    doc.getDocumentElement().normalize();


                    // Only the first data element is read; later ones are ignored, and a reply
                    // without one shows no dialog.
                    NodeList records = doc.getElementsByTagName("data");
                    if (records.getLength() > 0) {

                        Node recordNode = records.item(0);

                        Element recordElement = (Element) recordNode;

                        String strstatus = NotificationAdapter.getValue("status", recordElement);

                        String strmessage = NotificationAdapter.getValue("message", recordElement);

                        // Both outcomes show the server's message; status only selects the branch.
                        if (strstatus.equals("Success")) {

                            showCustomDialog(strmessage);

                        }
                        else{

                            showCustomDialog(strmessage);
                        }


                    }
                } catch (Exception ex) {
                    // Parse failures, including an empty reply, show the exception's message
                    // instead.
                    showCustomDialog(ex.getMessage());

                }
            }
        }
    };

    private void showCustomDialog(String messagetxt) {
        // The activity's content view is passed only so the dialog layout gets proper layout
        // parameters; attachToRoot is false and the builder adds the view.
        ViewGroup  viewGroup = activity.findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.my_dialog, viewGroup, false);

        TextView tvDialogText = (TextView)dialogView.findViewById(R.id.tvDialogText);

       tvDialogText.setText(messagetxt);

        Button buttonOk = (Button)dialogView. findViewById(R.id.buttonOk);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // hide closes the dialog on screen without dismissing it.
                alertDialog.hide();

            }
        });
    }

    /**
     * Caches a row's three text views so getView can rebind a recycled row without searching it
     * again.
     */
    static class ViewHolder {
        TextView tvAddDate;
        TextView tvTitle;
        TextView tvMessage;
    }

}
