/*
 * Binds GridItem5 records to single-text rows, showing only each item's name in tvBank. getView
 * reuses the ViewHolder tagged on a recycled row or inflates a new row. It always rewrites the
 * text, so a recycled row never shows a stale name.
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

public class GridViewAdapterBankList extends ArrayAdapter<GridItem5> {

    private Context mContext;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<GridItem5> mGridData = new ArrayList<GridItem5>();

    public GridViewAdapterBankList(Context mContext, int layoutResourceId, ArrayList<GridItem5> mGridData, Activity activity) {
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
            // Because mContext is cast to Activity here, this adapter must be built with an
            // Activity, not an application context.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // Only name is read; the other GridItem5 fields may be left null for this list.
        GridItem5 item = mGridData.get(position);
        holder.tvBank.setText(item.getName());

        return row;
    }

    static class ViewHolder {
        TextView tvBank;
    }
}
