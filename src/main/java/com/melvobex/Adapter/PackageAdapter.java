/*
 * Fills a price list: each form_info entry becomes one row showing its label and value, and an
 * empty value is replaced by a fallback chosen by the field type. The adapter keeps the list it
 * was given without copying it, and reads it on every bind and count, so rows show that list's
 * contents whenever the RecyclerView rebinds.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.R;

import java.util.ArrayList;

/**
 * Price fields for the available job list, with fallback text for empty values.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    /**
     * Read by both onBindViewHolder and getItemCount, so it must be non-null for the adapter to
     * work.
     */
    private ArrayList<JobAvailableList.response.form_info> mForm_infoList;
    /**
     * Used only to load the title font from the app's assets.
     */
    private Activity activity;

    public PackageAdapter(Activity activity, ArrayList<JobAvailableList.response.form_info> mForm_infoList) {
        this.activity = activity;
        this.mForm_infoList = mForm_infoList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_price_new, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.lblTitle.setText(mForm_infoList.get(position).field_label);


        // Fallback for an empty value: type "3" shows "0", type "6" shows default_value, and any
        // other type shows "-".
        if (!TextUtils.isEmpty(mForm_infoList.get(position).field_value)) {
            holder.txtValue.setText(mForm_infoList.get(position).field_value);
        } else {

            // TextUtils.isEmpty treats null as empty, so a null value also reaches this branch.
            // getField_type_id() must not be null, because equalsIgnoreCase is called on it.
            if (mForm_infoList.get(position).getField_type_id().equalsIgnoreCase("3")) {
                holder.txtValue.setText("0");
            } else if (mForm_infoList.get(position).getField_type_id().equals("6")) {
                holder.txtValue.setText(mForm_infoList.get(position).default_value);
            } else {
                holder.txtValue.setText("-");
            }
        }

        // Runs on every bind, so the font asset is loaded again each time a row is bound. Only the
        // title gets this font; the value keeps the font from the layout.
        CommonUtilities.setFontFamily(activity, holder.lblTitle, "Roboto-Medium.ttf");
        // Only the last row hides its divider; INVISIBLE keeps its height. Both branches set the
        // visibility, so recycled rows stay correct.
        if (position == mForm_infoList.size() - 1) {
            holder.view1.setVisibility(View.INVISIBLE);
        } else {
            holder.view1.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return mForm_infoList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView lblTitle, txtValue;
        private View view1;

        public ViewHolder(View itemView) {
            super(itemView);

            lblTitle = itemView.findViewById(R.id.lblTitle);
            txtValue = itemView.findViewById(R.id.txtValue);
            view1 = itemView.findViewById(R.id.view1);


        }
    }
}
