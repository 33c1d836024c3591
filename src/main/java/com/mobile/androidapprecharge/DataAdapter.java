/*
 * Binds a list of GridItem2 recharge records to row_layout rows in a RecyclerView. Each row shows
 * operator and service type, number, operator id, date, a rupee amount and a 120 by 120 image
 * loaded with Picasso, with the status text colored according to its value.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder>
{
    private ArrayList<GridItem2> items;
    private Context context;
    public DataAdapter(Context context, ArrayList<GridItem2> items)
    {
        this.items = items;
        this.context = context;
    }
    @Override
    public DataAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int subType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout, viewGroup, false);
        return new ViewHolder(v);
    }
    @Override
    public void onBindViewHolder(DataAdapter.ViewHolder viewHolder, int i)
    {
        // Operator name and service type are joined with a single space, for example "Airtel DTH".
        viewHolder.tvOperator.setText(items.get(i).getOpname()+" "+items.get(i).getServicetype());

        // Four status values get fixed HTML font colors. Matching is exact and case sensitive, so
        // "success" in lower case falls through to the plain, uncolored branch.
        if(items.get(i).getStatus().equals("Success"))
        {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#72A333'>" + items.get(i).getStatus() + "</font>"));
        }
        else if(items.get(i).getStatus().equals("Failure"))
        {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#B60000'>" + items.get(i).getStatus() + "</font>"));
        }
        else if(items.get(i).getStatus().equals("In Process"))
        {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#EDC757'>" + items.get(i).getStatus() + "</font>"));
        }
        else  if(items.get(i).getStatus().equals("Reversed"))
        {
            viewHolder.tvStatus.setText(Html.fromHtml("<font color='#00abea'>" + items.get(i).getStatus() + "</font>"));
        }
        else
        {
            // Any other status value is shown as plain text with no HTML applied.
            viewHolder.tvStatus.setText(items.get(i).getStatus());
        }
        viewHolder.tvNumber.setText(items.get(i).getNumber());
        viewHolder.tvOperatorId.setText(items.get(i).getOperatorid());
        viewHolder.tvDate.setText(items.get(i).getRechargedate());
        // Amount is prefixed with the rupee sign and colored blue through an HTML font tag.
        viewHolder.tvAmount.setText(Html.fromHtml("<font color='#00abea'>\u20B9 " +items.get(i).getAmount()+"</font>"));
         /* Load Images*/
        Picasso.with(context).load(items.get(i).getImage()).resize(120, 120)
                .into(viewHolder.tvPhoto);
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    /**
     * Looks up each row's views once, when the row is inflated, so later binds reuse them instead
     * of searching the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        // Simple class to hold the Views in each row
        private TextView tvOperator,tvOperatorId,tvDate,tvNumber,tvAmount,tvStatus;
        private ImageView tvPhoto;
        public ViewHolder(View v)
        {
            super(v);
            tvOperator = (TextView) v.findViewById(R.id.tvOperator);
            tvPhoto = (ImageView)v.findViewById(R.id.tvPhoto);
            tvOperatorId = (TextView) v.findViewById(R.id.tvOperatorId);
            tvAmount = (TextView) v.findViewById(R.id.tvAmount);
            tvStatus = (TextView) v.findViewById(R.id.tvStatus);
            tvNumber = (TextView)v.findViewById(R.id.tvNumber);
            tvDate = (TextView) v.findViewById(R.id.tvDate);
        }
    }
}
