/*
 * Lists cash collection records, one row per entry, showing its job id, collection time and amount
 * taken directly from the bean's fields. The adapter keeps the caller's list object and does not
 * change it.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Models.CashBalanceDetails;
import com.melvobex.R;

import java.util.ArrayList;

public class CashBalanceAdapter extends RecyclerView.Adapter<CashBalanceAdapter.MyViewHolder> {

    ArrayList<CashBalanceDetails.ResponseBean.CashBalanceBean> mList;
    private Activity mContext;

    public CashBalanceAdapter(Activity mContext, ArrayList<CashBalanceDetails.ResponseBean.CashBalanceBean> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public CashBalanceAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cash_balance, parent, false);
        return new CashBalanceAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Returns the position itself as the id. RecyclerView uses ids only when stable ids are turned
     * on with setHasStableIds.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtJobId, txtDate, txtAmount;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtJobId = itemView.findViewById(R.id.txtJobId);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtAmount = itemView.findViewById(R.id.txtAmount);
        }

        /**
         * Values are shown exactly as stored in the bean; no formatting is applied here.
         */
        public void bind(CashBalanceDetails.ResponseBean.CashBalanceBean cashBalanceBean) {
            txtJobId.setText(cashBalanceBean.d_job_id);
            txtDate.setText(cashBalanceBean.collected_datetime);
            txtAmount.setText(cashBalanceBean.collected_amount);
        }
    }
}
