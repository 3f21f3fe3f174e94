/*
 * Lists a job's form fields, one row per entry, with the field label beside its value. The list is
 * kept by reference, so changes the caller makes appear only after a notify call on this adapter.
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
import com.melvobex.Models.JobInfo;
import com.melvobex.R;

import java.util.ArrayList;

public class JourneyAdapter extends RecyclerView.Adapter<JourneyAdapter.ViewHolder> {

    /**
     * Shared with the caller and must be non-null, since getItemCount reads its size directly.
     */
    private ArrayList<JobInfo.response.job_info.form_info> mForm_infoList;
    private Activity activity;

    public JourneyAdapter(Activity activity, ArrayList<JobInfo.response.job_info.form_info> mForm_infoList) {
        this.activity = activity;
        this.mForm_infoList = mForm_infoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_journey, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Rows map one-to-one onto list positions, with no filtering or reordering.
        holder.lblTitle.setText(mForm_infoList.get(position).field_label);
        holder.txtValue.setText(mForm_infoList.get(position).field_value);

    }

    @Override
    public int getItemCount() {
        return mForm_infoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblTitle, txtValue;

        public ViewHolder(View itemView) {
            super(itemView);

            lblTitle = itemView.findViewById(R.id.lblTitle);
            txtValue = itemView.findViewById(R.id.txtValue);
            // Only the label gets the medium font; the value keeps the font set in the layout. The
            // holder is an inner class so it can reach activity here.
            CommonUtilities.setFontFamily(activity, lblTitle, "Roboto-Medium.ttf");

        }
    }
}
