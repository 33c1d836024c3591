/*
 * Binds GridItemUpi entries to rowlayoutupi rows, rendering each name as HTML and loading its
 * image with Picasso. Row taps are forwarded with their adapter position to a
 * RecyclerViewClickListener supplied by the caller.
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

/****************************************************************************
 ***************** Data Adapter class with click listener *******************
 ****************************************************************************/
public class DataAdapterUpi extends RecyclerView.Adapter<DataAdapterUpi.ViewHolder>
{
    private ArrayList<GridItemUpi> items;
    private Context context;
    /**
     * Shared by every row; each ViewHolder keeps its own reference to it.
     */
    private RecyclerViewClickListener mListener;

    public DataAdapterUpi(Context context, ArrayList<GridItemUpi> items, RecyclerViewClickListener listener)
    {
        this.items = items;
        this.context = context;
        mListener = listener;
    }
    @Override
    public DataAdapterUpi.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int subType)
    {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.rowlayoutupi, viewGroup, false);
        return new ViewHolder(v, mListener);
    }
    @Override
    public void onBindViewHolder(DataAdapterUpi.ViewHolder viewHolder, int i)
    {
        // The name goes through Html.fromHtml, so tags in it are rendered; the image is loaded at
        // its natural size, unlike the resized image in DataAdapter.
        viewHolder.tvName.setText(Html.fromHtml(items.get(i).getName()));
        Picasso.with(context).load(items.get(i).getImage())
                .into(viewHolder.imgImage);
    }
    @Override
    public int getItemCount()
    {
        return items.size();
    }
    /**
     * The holder is its own click listener, so a tap anywhere on the row is reported.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView tvName;
        private ImageView imgImage;
        private RecyclerViewClickListener mListener;
        public ViewHolder(View v, RecyclerViewClickListener listener)
        {
            super(v);
            mListener = listener;
            v.setOnClickListener(this);
            tvName = (TextView) v.findViewById(R.id.tvName);
            imgImage = (ImageView)v.findViewById(R.id.imgImage);
        }
        @Override
        public void onClick(View v)
        {
            // Passes the adapter position current at tap time, which is NO_POSITION (-1) if the
            // item has already been removed.
            mListener.onClick(v, getAdapterPosition());
        }
    }
}
