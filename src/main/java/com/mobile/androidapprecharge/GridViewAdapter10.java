/*
 * Binds GridItem10 records to rows of a caller-given layout in a list or grid. getView inflates a
 * row only when no recycled view is offered, and caches its thirteen TextViews in a ViewHolder
 * stored as the row's tag. On every call it rewrites all of them from the item at that position,
 * with fixed labels and a rupee sign before money values.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GridViewAdapter10 extends ArrayAdapter<GridItem10> {

    /**
     * Must be an Activity. getView casts it to reach the layout inflater, so a non-Activity
     * context throws ClassCastException on the first row inflated.
     */
    private Context mContext;
    private int layoutResourceId;
    /**
     * The list getView indexes. The constructor and setGridData both replace this reference rather
     * than copying the list.
     */
    private ArrayList<GridItem10> mGridData = new ArrayList<GridItem10>();

    public GridViewAdapter10(Context mContext, int layoutResourceId, ArrayList<GridItem10> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    /**
     * Swaps the list read by getView, then asks attached views to redraw.
     */
    public void setGridData(ArrayList<GridItem10> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A null convertView means there is no row to recycle. The row is inflated with
        // attachToRoot false, so the parent's layout params apply but the parent adds the row
        // itself.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvAccountname = (TextView) row.findViewById(R.id.tvAccountname);
            holder.tvAccountno = (TextView) row.findViewById(R.id.tvAccountno);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.tvTranstype = (TextView) row.findViewById(R.id.tvTranstype);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvCommamt = (TextView) row.findViewById(R.id.tvCommamt);
            holder.tvTotalamt = (TextView) row.findViewById(R.id.tvTotalamt);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvRechargedate = (TextView) row.findViewById(R.id.tvRechargedate);
            holder.tvOperatorid = (TextView) row.findViewById(R.id.tvOperatorid);
            holder.tvRechargeid = (TextView) row.findViewById(R.id.tvRechargeid);

            // Storing the holder as the tag lets recycled rows skip all thirteen findViewById
            // lookups.
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Every view is set on every call; otherwise a recycled row would still show its previous
        // item's values.
        GridItem10 item = mGridData.get(position);
        holder.tvAccountname.setText(item.getAccountname());
        holder.tvAccountno.setText("Account: " + item.getAccountno());
        holder.tvBank.setText("Bank: " + item.getBank());
        holder.tvIFSC.setText("IFSC: " + item.getIFSC());
        holder.tvTranstype.setText("Type: " + item.getTranstype());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvCommamt.setText("Commission: \u20B9 " + item.getCommamt());
        holder.tvTotalamt.setText("Total: \u20B9 " + item.getTotalamt());
        holder.tvBalance.setText("Closing balance: \u20B9 " + item.getBalance());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvRechargedate.setText(item.getRechargedate());
        holder.tvOperatorid.setText("Operator ref: " + item.getOperatorid());
        holder.tvRechargeid.setText("Id: " + item.getRechargeid());

        return row;
    }

    static class ViewHolder {
        TextView tvAccountname, tvAccountno, tvBank, tvIFSC, tvTranstype, tvAmount, tvCommamt, tvTotalamt, tvBalance,
                tvStatus, tvRechargedate, tvOperatorid, tvRechargeid;
    }
}
