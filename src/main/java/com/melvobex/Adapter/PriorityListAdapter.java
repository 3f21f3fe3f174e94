/*
 * Shows priority options as a single-choice list in which selectedPosition marks the highlighted
 * row. Tapping a row moves the selection, redraws every row and reports the tap to listener. A row
 * whose priority has schedule detail shows that text with a cancel control. The control hides both
 * views and reports the row to cancelListener. priorityList itself is never changed here.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.CreateJob.New_Job_Fragment;
import com.melvobex.Models.PriorityDetail;
import com.melvobex.R;

import java.util.ArrayList;

public class PriorityListAdapter extends RecyclerView.Adapter<PriorityListAdapter.MyViewHolder> {
    /**
     * Starts at 0, so the first item is highlighted before any tap. Callers may set it, but must
     * then call a notify method for the change to show.
     */
    public int selectedPosition = 0;
    Activity mContext;
    ArrayList<PriorityDetail> priorityList;
    New_Job_Fragment.OnEventListenerPriority listener;
    New_Job_Fragment.OnCancelSchedule cancelListener;

    public PriorityListAdapter(Activity mContext,
                               ArrayList<PriorityDetail> priorityDetailList,
                               New_Job_Fragment.OnEventListenerPriority listener,
                               New_Job_Fragment.OnCancelSchedule cancelListener) {
        this.mContext = mContext;
        this.priorityList = priorityDetailList;
        this.listener = listener;
        this.cancelListener = cancelListener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.prioritylist, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Both branches set the background and the text colour, so a recycled row never keeps
        // another row's highlight.
        if (selectedPosition == position) {
            holder.llPriority.setBackgroundResource(R.drawable.button_back_positive);
            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext, R.color.white));

        } else {
            holder.llPriority.setBackground(ContextCompat.getDrawable(mContext, R.drawable.round_primary_stroke_white_solid));

            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext, R.color.colorAccent));
        }

        // The lambda keeps this bind's position, which stays correct only because each tap calls
        // notifyDataSetChanged and every row is bound again.
        holder.llPriority.setOnClickListener(view -> {

            selectedPosition = position;
            notifyDataSetChanged();
            // This colour lasts only until the rebind scheduled above runs, which sets the
            // selected row's text to white.
            holder.txtVehicleType.setTextColor(ContextCompat.getColor(mContext, R.color.blackisgrey));
            listener.ClickEvent(view, position);
        });

        holder.txtVehicleType.setText(priorityList.get(position).getPrName());
        // A null or empty detail hides both the detail and the cancel control, and clears the text
        // for recycled views.
        if (TextUtils.isEmpty(priorityList.get(position).getPrScheduleDetail())) {
            holder.txtScheduleDetail.setVisibility(View.GONE);
            holder.txtCancel.setVisibility(View.GONE);
            holder.txtScheduleDetail.setText("");
        } else {
            holder.txtScheduleDetail.setText(priorityList.get(position).getPrScheduleDetail());
            holder.txtScheduleDetail.setVisibility(View.VISIBLE);
            holder.txtCancel.setVisibility(View.VISIBLE);
        }
        // The views are hidden at once, but priorityList is unchanged, so a later rebind shows the
        // detail again unless the list is cleared through cancelListener's handler.
        holder.txtCancel.setOnClickListener(view -> {
            holder.txtScheduleDetail.setVisibility(View.GONE);
            holder.txtCancel.setVisibility(View.GONE);
            holder.txtScheduleDetail.setText("");
            cancelListener.ClickEvent(holder.getLayoutPosition());
        });

    }

    @Override
    public int getItemCount() {
        return priorityList.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself.
        return i;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtVehicleType, txtScheduleDetail, txtCancel;
        LinearLayout llPriority;

        public MyViewHolder(View view) {
            super(view);
            txtVehicleType = view.findViewById(R.id.txtVehicleType);
            txtScheduleDetail = view.findViewById(R.id.txt_schedule_detail);
            txtCancel = view.findViewById(R.id.txt_cancel);
            llPriority = view.findViewById(R.id.ll_priority);
            // Fonts are applied once per holder, not on every bind.
            CommonUtilities.setFontFamily(mContext, txtVehicleType, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, txtScheduleDetail, "Roboto-Regular.ttf");
            CommonUtilities.setFontFamily(mContext, txtCancel, "Roboto-Regular.ttf");

        }
    }

}
