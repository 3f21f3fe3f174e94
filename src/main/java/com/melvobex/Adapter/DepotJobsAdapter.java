/*
 * Shows available jobs as cards and tracks a multi-selection of them by job id. Binding fills each
 * card from its job record and colours it from the job's own colour strings and from colours in
 * the stored user profile. Clicks and long clicks go to the listener with the row position, and
 * the caller decides when to call toggleSelection or clearSelections. Selection state lives only
 * in selectedJobIds, which bind reads to set each card's activated state.
 */
package com.melvobex.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;

public class DepotJobsAdapter extends RecyclerView.Adapter<DepotJobsAdapter.ItemHolder> {
    private Activity mContext;

    /**
     * Read once from the saved user profile at construction. A value of 1 shows each job's
     * commission and any other value hides it, so a later profile change needs a new adapter.
     */
    private int displayEarnings;
    private JobsMultiSelectAdapterListener listener;
    private UserInfo userInfo;
    /**
     * Holds job ids, not positions, in the order they were selected; toggleSelection keeps each id
     * at most once.
     */
    private ArrayList<String> selectedJobIds;
    private ArrayList<JobAvailableList.response.joblist_info> mList;

    public DepotJobsAdapter(Activity context, ArrayList<JobAvailableList.response.joblist_info> list, JobsMultiSelectAdapterListener listener1) {
        mList = list;
        selectedJobIds = new ArrayList<>();
        mContext = context;
        listener = listener1;

        // Parses the JSON stored under the U_Info preference; the same profile supplies the
        // return-badge colours used in bind.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
        displayEarnings = userInfo.response.user_info.display_earnings;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int parentId) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_depot_jobs_list, parent, false);
        return new ItemHolder(itemView);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // The selected flag is looked up by job id, so a card shows as selected whenever its id is
        // in selectedJobIds.
        holder.bind(mList.get(position), selectedJobIds.contains(mList.get(position).job_id));

        // The position captured here is the one at bind time, and the listener receives it
        // unchanged.
        holder.itemView.setOnClickListener(v -> listener.onMessageRowClicked(v, position));

        holder.itemView.setOnLongClickListener(view -> {
            listener.onRowLongClicked(view, position);
            return true;
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        CardView cardJob;
        TextView txtJobId;
        TextView txtServiceType;
        CardView cardUrgent;
        TextView txtEarning;
        TextView txtJobType;
        LinearLayout llAccept;
        TextView txtFrom;
        TextView txtTo;
        TextView lblToSecond;
        TextView txtToSecond;
        Guideline guideline3;
        TextView txtStatus;
        ImageView imgTick;
        Drawable defaultTick;
        TextView txtPriority;


        public ItemHolder(View itemView) {

            super(itemView);
            cardJob = itemView.findViewById(R.id.cardJob);
            txtJobId = itemView.findViewById(R.id.txtJobId);
            txtServiceType = itemView.findViewById(R.id.txtServiceType);
            cardUrgent = itemView.findViewById(R.id.cardUrgent);
            txtEarning = itemView.findViewById(R.id.txtEarning);
            txtJobType = itemView.findViewById(R.id.txtJobType);
            llAccept = itemView.findViewById(R.id.llAccept);
            txtFrom = itemView.findViewById(R.id.txtFrom);
            txtTo = itemView.findViewById(R.id.txtTo);
            lblToSecond = itemView.findViewById(R.id.lblToSecond);
            txtToSecond = itemView.findViewById(R.id.txtToSecond);
            guideline3 = itemView.findViewById(R.id.guideline3);
            txtStatus = itemView.findViewById(R.id.txtStatus);
            imgTick = itemView.findViewById(R.id.imgTick);
            // Keeps the layout's tick drawable so that a recycled holder which showed the waiting
            // icon can be put back in bind.
            defaultTick = imgTick.getDrawable();
            txtPriority = itemView.findViewById(R.id.txtPriority);
        }

        public void bind(JobAvailableList.response.joblist_info jobInfo, boolean isSelected) {

            cardJob.setActivated(isSelected);
            txtFrom.setText(jobInfo.frm_addr);
            txtTo.setText(jobInfo.to_addr);

            // A job with is_return "0" hides the second address and the job-type badge, and moves
            // the guideline to 1.0 so the first address column spans the full width. Any other
            // value shows the return address in a half-and-half split at 0.5.
            if ("0".equalsIgnoreCase(jobInfo.is_return)) {
                txtToSecond.setVisibility(View.GONE);
                lblToSecond.setVisibility(View.GONE);
                guideline3.setGuidelinePercent(1.0f);
                txtJobType.setVisibility(View.GONE);
            } else {
                txtToSecond.setText(jobInfo.return_addr);
                txtToSecond.setVisibility(View.VISIBLE);
                lblToSecond.setVisibility(View.VISIBLE);
                guideline3.setGuidelinePercent(0.5f);
                txtJobType.setVisibility(View.VISIBLE);
            }

            // The job id is shown by default and replaced by the reference when one is present;
            // the status text may be replaced further down for reassigned jobs.
            txtJobId.setText(jobInfo.job_id);
            txtServiceType.setText(jobInfo.v_nm);
            txtStatus.setText(jobInfo.st_nm);

            if (!TextUtils.isEmpty(jobInfo.reference)) {
                txtJobId.setText(jobInfo.reference);
            }

            if ("1".equals(jobInfo.mark_as_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }

            if (displayEarnings == 1) {
                txtEarning.setText(jobInfo.c_commission);
                txtEarning.setVisibility(View.VISIBLE);
            } else {
                txtEarning.setVisibility(View.GONE);
            }

            // mutate gives this row its own copy of the background state, so setting its colour
            // does not recolour the same drawable in other rows.
            GradientDrawable drawable1 = (GradientDrawable) txtJobType.getBackground();
            drawable1 = (GradientDrawable) drawable1.mutate();
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_bg_color)) {
                drawable1.setColor(Color.parseColor(userInfo.response.user_info.return_bg_color));
            }
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_txt_color)) {
                txtJobType.setTextColor(Color.parseColor(userInfo.response.user_info.return_txt_color));
            }

            GradientDrawable drawable = (GradientDrawable) llAccept.getBackground();
            drawable = (GradientDrawable) drawable.mutate();
            drawable.setColor(Color.parseColor(jobInfo.j_st_clr));

            // A reassigned job (assign_status "1") shows the waiting icon and the reassigned text,
            // and overrides the status colour set just above with a fixed colour. Otherwise the
            // default tick is restored, because this holder may have shown a reassigned job
            // before.
            if ("1".equals(jobInfo.assign_status)) {
                imgTick.setImageResource(R.drawable.ic_waiting);
                txtStatus.setText(R.string.str_reassigned);
                drawable.setColor(Color.parseColor("#FFC107"));
            } else {
                imgTick.setImageDrawable(defaultTick);
            }


            // The priority name is wrapped in an underline tag and rendered through Html.fromHtml.
            // Its text colour falls back to white when txt_clr is empty.
            txtPriority.setText(Html.fromHtml("<u>" + jobInfo.pr_nm + "</u>"));
            if (!TextUtils.isEmpty(jobInfo.txt_clr))
                txtPriority.setTextColor(Color.parseColor(jobInfo.txt_clr));
            else
                txtPriority.setTextColor(mContext.getResources().getColor(R.color.white));

            GradientDrawable drawable2 = (GradientDrawable) txtPriority.getBackground();
            drawable2 = (GradientDrawable) drawable2.mutate();
            if (!TextUtils.isEmpty(jobInfo.bg_clr))
                drawable2.setColor(Color.parseColor(jobInfo.bg_clr));


        }
    }

    // Used to indicate the selected item
    public boolean isSelected(int position) {
        String jobInfo = mList.get(position).job_id;
        return selectedJobIds.contains(jobInfo);
    }

    @Override
    public long getItemId(int position) {
        // Returns the position itself, so item ids follow positions rather than jobs.
        return position;
    }

    /**
     * Adds the id at pos if it is absent or removes it if present, then rebinds only that row so
     * its activated state updates. Toggling the same row twice leaves selectedJobIds as it was.
     */
    public void toggleSelection(int pos) {

        String jobID = mList.get(pos).job_id;

        if (selectedJobIds.contains(jobID)) {
            selectedJobIds.remove(jobID);
        } else {
            selectedJobIds.add(jobID);
        }

        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedJobIds.clear();
        // Any row may have been selected, so the whole list is rebound.
        notifyDataSetChanged();
    }

    public String getSelectedItemsAsString() {
        // Joins ids in selection order. For example, selecting ids 12 and then 15 gives "12, 15",
        // and an empty selection gives an empty string.
        return TextUtils.join(", ", selectedJobIds);
    }

    public int getSelectedItemCount() {
        return selectedJobIds.size();
    }
}
