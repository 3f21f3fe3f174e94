/*
 * Shows a driver's job history as a RecyclerView list, one row per history_info entry. Each row
 * shows date, job id, from and to addresses and commission. A return address section appears only
 * when is_return is "1", and an earnings block only when displayEarnings is 1. Row taps go to the
 * listener's ClickEvent with the tapped view, not a position, so the listener must work out which
 * job was hit.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.JobHistory.Job_History_Fragment;
import com.melvobex.Models.JobHistoryList;
import com.melvobex.R;

import java.util.ArrayList;

public class JobHistoryListAdapter extends RecyclerView.Adapter<JobHistoryListAdapter.MyViewHolder> {

    /**
     * The caller's own list object, read by index in onBindViewHolder and sized in getItemCount,
     * so changes to it show after a notify call.
     */
    ArrayList<JobHistoryList.response.history_info> model;
    Job_History_Fragment.OnEventListener1 listner;
    private Activity mContext;
    /**
     * 1 shows the earnings divider and block on every row; any other value hides them.
     */
    private int displayEarnings;

    public JobHistoryListAdapter(Activity context, ArrayList<JobHistoryList.response.history_info> modelItems,
                                 Job_History_Fragment.OnEventListener1 listner, int displayEarnings) {
        model = modelItems;
        mContext = context;
        this.listner = listner;
        this.displayEarnings = displayEarnings;

    }

    @Override
    public JobHistoryListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_job_history_listing, parent, false);
        // Set once per created view rather than per bind, so the listener gets the recycled view
        // and has no bound position.
        view.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                listner.ClickEvent(view);
            }
        });

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobHistoryListAdapter.MyViewHolder holder, int position) {
        holder.txtDate.setText(model.get(position).jb_d_d);
        // d_job_id is parsed as HTML, so markup inside it is rendered instead of shown as literal
        // tags.
        holder.txtJobId.setText(Html.fromHtml(model.get(position).d_job_id));
        holder.txtFromAdd.setText(model.get(position).frm_addr);
        holder.txtToAdd.setText(model.get(position).to_addr);
        holder.txtEarned.setText(model.get(position).c_commission);
        // is_return is read with equalsIgnoreCase, so it must be non-null; both branches set
        // visibility because recycled rows keep the last state.
        if (model.get(position).is_return.equalsIgnoreCase("1")) {
            holder.view1.setVisibility(View.VISIBLE);
            holder.linearTo.setVisibility(View.VISIBLE);
            // The return address text is only written when the section is shown; hidden rows keep
            // old text out of sight.
            holder.txtTo1.setText(model.get(position).return_addr);
        } else {
            holder.view1.setVisibility(View.GONE);
            holder.linearTo.setVisibility(View.GONE);
        }

        // Checked on every bind so that a recycled row can't keep the earnings state of its last
        // job.
        if (displayEarnings == 1) {
            holder.viewEarned.setVisibility(View.VISIBLE);
            holder.llEarned.setVisibility(View.VISIBLE);
        } else {
            holder.viewEarned.setVisibility(View.GONE);
            holder.llEarned.setVisibility(View.GONE);
        }


    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal the row position, so they follow where a row sits rather than which job it
        // holds.
        return position;
    }

    /**
     * Non-static so the constructor can reach the adapter's mContext for fonts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtJobId, txtFromAdd, txtToAdd, txtTo1, txtEarned;
        private View view1;
        private View viewEarned;
        private LinearLayout linearTo;
        private LinearLayout llEarned;
        TextView lblDate, lblFrom, lblTo, lblTo1, lblEarned;

        public MyViewHolder(View view) {
            super(view);
            txtDate = view.findViewById(R.id.txtDate);
            txtJobId = view.findViewById(R.id.txtJobId);
            txtFromAdd = view.findViewById(R.id.txtFrom);
            txtToAdd = view.findViewById(R.id.txtTo);
            txtTo1 = view.findViewById(R.id.txtTo1);
            txtEarned = view.findViewById(R.id.txtEarned);


            view1 = view.findViewById(R.id.view1);
            viewEarned = view.findViewById(R.id.viewEarned);
            linearTo = view.findViewById(R.id.linearTo);
            llEarned = view.findViewById(R.id.llEarned);

            lblDate = view.findViewById(R.id.lblDate);
            lblFrom = view.findViewById(R.id.lblFrom);
            lblTo = view.findViewById(R.id.lblTo);
            lblTo1 = view.findViewById(R.id.lblTo1);
            lblEarned = view.findViewById(R.id.lblEarned);

            // Fonts are applied once per created holder, not per bind, so recycled rows keep them.
            CommonUtilities.setFontFamily(mContext, txtDate, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtJobId, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, txtToAdd, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtTo1, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtFromAdd, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtEarned, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, lblDate, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, lblFrom, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, lblTo, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, lblTo1, "Roboto-Black.ttf");
            CommonUtilities.setFontFamily(mContext, lblEarned, "Roboto-Black.ttf");
        }
    }
}
