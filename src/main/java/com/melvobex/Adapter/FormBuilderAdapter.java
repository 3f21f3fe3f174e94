/*
 * Shows form fields as rows of a label and a value, with a placeholder when a field has no value.
 * Each row's text is chosen in onBindViewHolder from the field's value, type id and default value.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.NearestDriverData.form_info;
import com.melvobex.R;

import java.util.List;

public class FormBuilderAdapter extends RecyclerView.Adapter<FormBuilderAdapter.ViewHolder> {
    private final List<form_info> mNearestDriverData;
    private final Context mContext;

    public FormBuilderAdapter(Context context, List<form_info> list) {
        mContext = context;
        mNearestDriverData = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_form_builder, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.lblTitle.setText(mNearestDriverData.get(position).field_label);
        // A non-empty field_value always wins. Otherwise type "3" shows "0", type "6" shows its
        // default_value, and every other type shows "-". For example, an empty value with type "6"
        // and default "Yes" displays "Yes", while the same field with type "2" displays "-".
        if (!TextUtils.isEmpty(mNearestDriverData.get(position).field_value)) {
            holder.txtValue.setText(mNearestDriverData.get(position).field_value);
        } else if (mNearestDriverData.get(position).field_type_id.equalsIgnoreCase("3")) {
            holder.txtValue.setText("0");
        } else if (mNearestDriverData.get(position).field_type_id.equals("6")) {
            holder.txtValue.setText(mNearestDriverData.get(position).default_value);
        } else
            holder.txtValue.setText("-");

        // Only the label gets a font here; the value keeps the font from its layout.
        CommonUtilities.setFontFamily(mContext, holder.lblTitle, "Roboto-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return mNearestDriverData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final View divider;
        TextView txtValue, lblTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtValue = itemView.findViewById(R.id.txtValue);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            divider = itemView.findViewById(R.id.view1);
        }
    }
}
