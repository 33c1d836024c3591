/*
 * Binds GridItem5 account records to rows with five labelled text views and a credit button.
 * getView recycles rows through a ViewHolder tag and refills every text view from the item at that
 * position. It also attaches a fresh click listener each time. Tapping the button starts
 * CreditBalance with the item's creditid as the creditid extra.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter5 extends ArrayAdapter<GridItem5> {

    private Context mContext;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();

    public GridViewAdapter5(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    public void setGridData(ArrayList<GridItem5> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        if (row == null) {
            // mContext must be an Activity for this cast; any other context throws
            // ClassCastException.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvUsername = (TextView) row.findViewById(R.id.tvUsername);
            holder.tvMobile = (TextView) row.findViewById(R.id.tvMobile);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvDMR = (TextView) row.findViewById(R.id.tvDMR);
            holder.bttnCredit = (Button) row.findViewById(R.id.bttnCredit);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Declared final so the click listener can capture it; each call binds the listener to
        // this position's item.
        final GridItem5 item = mGridData.get(position);
        holder.tvName.setText(item.getName());
        holder.tvUsername.setText("Username: " + item.getUsername());
        holder.tvMobile.setText("Mobile: " + item.getNumber());
        holder.tvBalance.setText("Balance: \u20B9 " + item.getBalance());
        holder.tvDMR.setText("DMR balance: \u20B9 " + item.getDmr());

        // Set on every bind, replacing the listener from the row's previous item, so a recycled
        // row's button never opens another account.
        holder.bttnCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started from mContext, which is an Activity here, so no new-task flag is needed.
                Intent intent = new Intent(mContext, CreditBalance.class);
                intent.putExtra("creditid", item.getCreditid());
                mContext.startActivity(intent);
            }
        });

        return row;
    }

    static class ViewHolder {
        TextView tvName, tvUsername, tvMobile, tvBalance, tvDMR;
        Button bttnCredit;
    }
}
