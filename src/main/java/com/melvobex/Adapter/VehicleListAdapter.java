/*
 * Shows a list of vehicle types, each with its dimension text in parentheses, and highlights the
 * one row the user tapped. The two lists are read by the same index, and the row count comes from
 * the vehicle list. A tap stores its position in selectedPosition, rebinds every row so the old
 * highlight clears, then passes the tapped view to the listener.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.CreateJob.New_Job_Fragment;
import com.melvobex.R;

import java.util.ArrayList;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.MyViewHolder> {

    Activity mContext;
    ArrayList<String> vehicleList, VehicleListDimention;
    New_Job_Fragment.OnEventListenerVehicle listener;
    /**
     * -1 means no row is selected. It is public so the hosting screen can read or reset it.
     */
    public int selectedPosition = -1;

    public VehicleListAdapter(Activity mContext, ArrayList<String> vehicleList, ArrayList<String> VehicleListDimention, New_Job_Fragment.OnEventListenerVehicle listener) {
        this.mContext = mContext;
        this.vehicleList = vehicleList;
        this.VehicleListDimention = VehicleListDimention;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.vehiclelist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Both branches set the background and both text colours because holders are recycled; a
        // reused row would otherwise keep another row's highlight.
        if (selectedPosition == position) {
            // The keyboard is hidden each time the selected row is bound, not only when it is
            // tapped.
            CommonUtilities.hideKeyboard(mContext);
            holder.itemView.setBackgroundResource(R.drawable.button_back_positive);
            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            holder.txtBoxType.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        } else {
            holder.itemView.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_primary_stroke_white_solid));
            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
            holder.txtBoxType.setTextColor(ContextCompat.getColor(mContext,R.color.black));
        }

        holder.itemView.setOnClickListener(view -> {
            selectedPosition = position;
            notifyDataSetChanged();
            // notifyDataSetChanged only requests a rebind, so this colour shows only until the row
            // is bound again with the white selected style.
            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext,R.color.blackisgrey));
            listener.ClickEvent(view);
        });

        holder.txtVehicleType.setText(vehicleList.get(position));
        // The dimension list is indexed by the same position, so it must hold at least as many
        // entries as vehicleList.
        holder.txtBoxType.setText("(" + VehicleListDimention.get(position) + ")");

    }


    @Override
    public int getItemCount() {
        return vehicleList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtVehicleType, txtBoxType;

        public MyViewHolder(View view) {
            super(view);
            view.setClickable(true);

            txtVehicleType = view.findViewById(R.id.txtVehicleType);
            txtBoxType = view.findViewById(R.id.txtBoxType);

            // Fonts are applied once per created holder, not on each bind, using the outer
            // adapter's activity.
            CommonUtilities.setFontFamily(mContext, txtVehicleType, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, txtBoxType, "Roboto-Medium.ttf");

        }
    }


    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an item if the lists are reordered.
        return position;
    }

}
