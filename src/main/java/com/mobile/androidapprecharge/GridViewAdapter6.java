/*
 * Binds GridItem6 balance-request records to rows of seven text views. getView reuses a recycled
 * row's ViewHolder, or inflates a new row and caches its views. It then writes every field from
 * the item at that position after a fixed label, with the amount after a rupee sign and the date
 * bare. Nothing is parsed or coloured, and a null field shows as the text null after its label.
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

public class GridViewAdapter6 extends ArrayAdapter<GridItem6> {

    private Context mContext;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<GridItem6> mGridData = new ArrayList<GridItem6>();

    public GridViewAdapter6(Context mContext, int layoutResourceId, ArrayList<GridItem6> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    /**
     * Replaces the list reference that getView indexes by position, and calls notifyDataSetChanged
     * so attached views redraw.
     */
    public void setGridData(ArrayList<GridItem6> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A row is inflated only when there is no recycled one. attachToRoot is false because the
        // list adds the row itself.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvBalancetype = (TextView) row.findViewById(R.id.tvBalancetype);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvMode = (TextView) row.findViewById(R.id.tvMode);
            holder.tvRemarks = (TextView) row.findViewById(R.id.tvRemarks);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Each call overwrites all seven views, so a recycled row keeps none of its old item's
        // text.
        GridItem6 item = mGridData.get(position);
        holder.tvBalancetype.setText("Balance type: " + item.getBalancetype());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvBank.setText("Bank: " + item.getBank());
        holder.tvMode.setText("Mode: " + item.getMode());
        holder.tvRemarks.setText("Remarks: " + item.getRemarks());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvDate.setText(item.getDate());

        return row;
    }

    static class ViewHolder {
        TextView tvBalancetype, tvAmount, tvBank, tvMode, tvRemarks, tvStatus, tvDate;
    }
}
