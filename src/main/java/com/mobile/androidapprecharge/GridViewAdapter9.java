/*
 * Binds GridItem9 records, both money transfers and beneficiaries, to rows of ten text views.
 * getView recycles rows through a ViewHolder tag and fills every view from the item at that
 * position. It then shows or hides the llTransaction block depending on whether ttype is null.
 * Visibility is set on every bind in both directions, so a recycled row never keeps the previous
 * item's shown or hidden state.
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

public class GridViewAdapter9 extends ArrayAdapter<GridItem9> {

    private Context mContext;
    Activity activity;
    private int layoutResourceId;
    private ArrayList<GridItem9> mGridData = new ArrayList<GridItem9>();

    public GridViewAdapter9(Context mContext, int layoutResourceId, ArrayList<GridItem9> mGridData, Activity activity) {
        super(mContext, layoutResourceId, mGridData);
        this.layoutResourceId = layoutResourceId;
        this.mContext = mContext;
        this.mGridData = mGridData;
        this.activity = activity;
    }

    public void setGridData(ArrayList<GridItem9> mGridData) {
        this.mGridData = mGridData;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        final ViewHolder holder;
        // A row is inflated only when no recycled one is offered; mContext must be an Activity for
        // the inflater cast.
        if (row == null) {
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();

            holder.tvName = (TextView) row.findViewById(R.id.tvName);
            holder.tvAccount = (TextView) row.findViewById(R.id.tvAccount);
            holder.tvBank = (TextView) row.findViewById(R.id.tvBank);
            holder.tvIFSC = (TextView) row.findViewById(R.id.tvIFSC);
            holder.tvTtype = (TextView) row.findViewById(R.id.tvTtype);
            holder.tvAmount = (TextView) row.findViewById(R.id.tvAmount);
            holder.tvBalance = (TextView) row.findViewById(R.id.tvBalance);
            holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
            holder.tvDate = (TextView) row.findViewById(R.id.tvDate);
            holder.tvTransId = (TextView) row.findViewById(R.id.tvTransId);

            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }

        // All ten views are rewritten on every call, so no text survives from the item a recycled
        // row showed before.
        GridItem9 item = mGridData.get(position);
        holder.tvName.setText(item.getName());
        holder.tvAccount.setText("Account: " + item.getAccount());
        holder.tvBank.setText("Bank: " + item.getBank());
        holder.tvIFSC.setText("IFSC: " + item.getIfsc());
        holder.tvTtype.setText("Type: " + item.getTtype());
        holder.tvAmount.setText("Amount: \u20B9 " + item.getAmount());
        holder.tvBalance.setText("Balance: \u20B9 " + item.getBalance());
        holder.tvStatus.setText("Status: " + item.getStatus());
        holder.tvDate.setText(item.getDate());
        // After this, llTransaction is looked up by id on each bind rather than cached. Setting it
        // to GONE frees its space instead of leaving a blank gap.
        holder.tvTransId.setText("Trans Id: " + item.getTransId());
        // beneficiary rows (Beneficiaries) carry no transaction
        row.findViewById(R.id.llTransaction).setVisibility(item.getTtype() == null ? View.GONE : View.VISIBLE);

        return row;
    }

    /**
     * Caches the ten text views. llTransaction is not held here, so it is found again on each
     * bind.
     */
    static class ViewHolder {
        TextView tvName, tvAccount, tvBank, tvIFSC, tvTtype, tvAmount, tvBalance, tvStatus, tvDate, tvTransId;
    }
}
