/*
 * Binds GridItem2 transaction records to rows of a caller-given layout. getView reuses a recycled
 * row's ViewHolder, or inflates a new row and caches its image and eleven text views. It then
 * fills them from the item at that position: service, operator, number and date as plain text, and
 * money values after a rupee sign. The status is coloured by its exact value, and a logo is loaded
 * by Picasso and resized to 120 by 120 pixels.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridViewAdapter2 extends ArrayAdapter<GridItem2> {

    /**
     * Must be an Activity, because getView casts it to reach the layout inflater; Picasso is also
     * started with it.
     */
    private Context mContext;
    private int layoutResourceId;
    private ArrayList<GridItem2> mGridData = new ArrayList<GridItem2>();

    public GridViewAdapter2(Context mContext, int layoutResourceId, ArrayList<GridItem2> mGridData) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
    }

    /**
     * Replaces the list reference getView reads and triggers a redraw. The caller's list itself is
     * kept, not copied.
     */
    public void setGridData(ArrayList<GridItem2> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // There is no view to recycle, so a fresh row is inflated without attaching it, since the
        // parent attaches rows itself. Its view lookups are then cached.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.imgLogo = (ImageView) row.findViewById(R.id.imgLogo);
            holder.tvService = (TextView) row.findViewById(R.id.tvService);
            holder.tvOperator = (TextView) row.findViewById(R.id.tvOperator);
            holder.tvNumber = (TextView) row.findViewById(R.id.tvNumber);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvCost = (TextView) row.findViewById(R.id.tvCost);
            holder.tvCommission = (TextView) row.findViewById(R.id.tvCommission);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvOperatorId = (TextView) row.findViewById(R.id.tvOperatorId);
            holder.tvRechargeId = (TextView) row.findViewById(R.id.tvRechargeId);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        GridItem2 item = mGridData.get(position);
        holder.tvService.setText(item.getServicetype());
        holder.tvOperator.setText(item.getOpname());
        holder.tvNumber.setText(item.getNumber());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvCost.setText("Cost: \u20B9 " + item.getCost());
        holder.tvCommission.setText("Commission: \u20B9 " + item.getCommamt());
        holder.tvBalance.setText("Closing balance: \u20B9 " + item.getBalance());

        // An exact, case-sensitive match on four status words wraps the text in an HTML font tag.
        // For example, Success gets #72A333 and Failure gets #B60000. Any other value, such as
        // success in lower case, falls to the plain branch.
        if (item.getStatus().equals("Success")) {
            holder.tvStatus.setText(Html.fromHtml("<font color='#72A333'>" + item.getStatus() + "</font>"));
        } else if (item.getStatus().equals("Failure")) {
            holder.tvStatus.setText(Html.fromHtml("<font color='#B60000'>" + item.getStatus() + "</font>"));
        } else if (item.getStatus().equals("In Process")) {
            holder.tvStatus.setText(Html.fromHtml("<font color='#EDC757'>" + item.getStatus() + "</font>"));
        } else if (item.getStatus().equals("Reversed")) {
            holder.tvStatus.setText(Html.fromHtml("<font color='#00abea'>" + item.getStatus() + "</font>"));
        } else {
            // Setting plain text here also drops any colour span left on a recycled row by its
            // previous item.
            holder.tvStatus.setText(item.getStatus());
        }

        holder.tvDate.setText(item.getRechargedate());
        holder.tvOperatorId.setText("Operator ref: " + item.getOperatorid());
        holder.tvRechargeId.setText("Id: " + item.getRechargeid());

        /* Load Images*/
        Picasso.with(mContext).load(item.getImage()).resize(120, 120)
                .into(holder.imgLogo);

        return row;
    }

    /**
     * Holds the row's looked-up views so a recycled row needs no findViewById calls.
     */
    static class ViewHolder {
        ImageView imgLogo;
        TextView tvService, tvOperator, tvNumber, tvAmount, tvCost, tvCommission, tvBalance, tvStatus, tvDate, tvOperatorId, tvRechargeId;
    }
}
