/*
 * Lists wage entries, one row each, showing the date and amount strings exactly as the bean holds
 * them, with no parsing or formatting.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.MyWagesDetails;
import com.melvobex.R;

import java.util.ArrayList;

/** One row per wage report: its date and amount, as held in the bean. */
public class WagesListAdapter extends RecyclerView.Adapter<WagesListAdapter.MyViewHolder> {

    /**
     * Kept by reference and read on each bind and count, so later changes to this list appear once
     * the adapter is notified.
     */
    private final ArrayList<MyWagesDetails.ResponseBean.WagesInfoBean> mList;
    private final Activity mContext;

    public WagesListAdapter(Activity mContext, ArrayList<MyWagesDetails.ResponseBean.WagesInfoBean> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wages, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        MyWagesDetails.ResponseBean.WagesInfoBean bean = mList.get(position);
        holder.txtDate.setText(bean.wg_dt);
        holder.txtAmount.setText(bean.amount);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Not static, so the constructor can reach mContext. Fonts are set here once per inflated row
     * rather than on each bind, because the typeface does not depend on the item.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        final TextView txtDate, txtAmount;

        MyViewHolder(View itemView) {
            super(itemView);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtAmount = itemView.findViewById(R.id.txtAmount);
            CommonUtilities.setFontFamily(mContext, txtDate, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtAmount, "Roboto-Bold.ttf");
        }
    }
}
