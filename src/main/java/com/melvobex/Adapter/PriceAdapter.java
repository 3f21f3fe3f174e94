/*
 * Lists a job's form fields as label and value rows in the price layout, one row per list entry.
 * The list is kept by reference, so the caller's changes appear only after a notify call.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Models.JobInfo;
import com.melvobex.R;

import java.util.ArrayList;

public class PriceAdapter extends RecyclerView.Adapter<PriceAdapter.ViewHolder> {

    /**
     * Must be non-null, since getItemCount reads its size without a check.
     */
    private ArrayList<JobInfo.response.job_info.form_info> mForm_infoList;
    private Activity activity;

    public PriceAdapter(Activity activity, ArrayList<JobInfo.response.job_info.form_info> mForm_infoList) {
        this.activity = activity;
        this.mForm_infoList = mForm_infoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_price, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows follow list order with no filtering.
        holder.lblTitle.setText(mForm_infoList.get(position).field_label);
        holder.txtValue.setText(mForm_infoList.get(position).field_value);

    }

    @Override
    public int getItemCount() {
        return mForm_infoList.size();
    }

    /**
     * The holder is static, so it cannot reach the adapter's activity. Unlike the journey rows, no
     * font is applied here.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblTitle, txtValue;

        public ViewHolder(View itemView) {
            super(itemView);

            lblTitle = itemView.findViewById(R.id.lblTitle);
            txtValue = itemView.findViewById(R.id.txtValue);


        }
    }
}
