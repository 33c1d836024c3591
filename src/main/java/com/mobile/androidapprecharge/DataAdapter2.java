/*
 * Binds GridItem4 offers to row_layout2 rows, showing the offer text in green and the amount in
 * blue. Taps on a row are passed to a RecyclerViewClickListener together with the tapped view and
 * its adapter position.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/****************************************************************************
 ***************** Data Adapter class with click listener *******************
 ****************************************************************************/
public class DataAdapter2 extends RecyclerView.Adapter<DataAdapter2.ViewHolder>
{
    private ArrayList<GridItem4> items;
    private Context context;
    /**
     * Handed to every ViewHolder when it is created, so all rows report to the same listener.
     */
    private RecyclerViewClickListener mListener;

    public DataAdapter2(Context context, ArrayList<GridItem4> items, RecyclerViewClickListener listener)
    {
        this.items = items;
        this.context = context;
        mListener = listener;
    }
    @Override
    public DataAdapter2.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int subType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_layout2, viewGroup, false);
        return new ViewHolder(v, mListener);
    }
    @Override
    public void onBindViewHolder(DataAdapter2.ViewHolder viewHolder, int i)
    {
        // Both values are wrapped in HTML font tags, so any markup inside the offer text is
        // rendered rather than shown literally.
        viewHolder.tvOffer.setText(Html.fromHtml("<font color='#72A333'>" + items.get(i).getOffer() + "</font>"));
        viewHolder.tvAmount.setText(Html.fromHtml("<font color='#00abea'>" +items.get(i).getAmount()+"</font>"));
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    /**
     * Each holder registers itself as the click listener for its whole row view.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView tvOffer,tvAmount;
        private RecyclerViewClickListener mListener;
        public ViewHolder(View v, RecyclerViewClickListener listener)
        {
            super(v);
            mListener = listener;
            v.setOnClickListener(this);
            tvAmount = (TextView)v.findViewById(R.id.tvAmount);
            tvOffer = (TextView) v.findViewById(R.id.tvOffer);
        }
        @Override
        public void onClick(View v)
        {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the item was removed
            // before the tap is handled; the value is passed on unchanged.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
