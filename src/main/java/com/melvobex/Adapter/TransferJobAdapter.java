/*
 * Lists jobs transferred to the user and lets them select several at once. The selection is kept
 * as two parallel lists, assign ids and job ids, which toggleSelection changes together and the
 * getters join into strings. Row, accept and reject taps all go to the same listener method with
 * the tapped view and its position, and each bind marks the card activated when its assign id is
 * selected. ItemHolder.bind fills in the job's text and visibility, and colours the return badge
 * from a UserInfo parsed once from preferences.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Models.TransferJobsList.ResponseBean.AssignedjobsInfoBean;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class TransferJobAdapter extends RecyclerView.Adapter<TransferJobAdapter.ItemHolder> {

    private Activity mContext;
    private List<AssignedjobsInfoBean> mList;
    private JobsMultiSelectAdapterListener listener;
    private int displayEarnings = 0;
    private ArrayList<String> selectedAssignIds = new ArrayList<>();
    private ArrayList<String> selectedJobIds = new ArrayList<>();
    private UserInfo userInfo;


    public TransferJobAdapter(Activity mContext, ArrayList<AssignedjobsInfoBean> mList,
                              JobsMultiSelectAdapterListener listener, int displayEarnings){
        // The caller's list is held directly, so any change the caller makes to it must be
        // followed by a notify call on this adapter.
        this.mList = mList;
        this.mContext = mContext;
        this.listener = listener;
        this.displayEarnings = displayEarnings;
        selectedAssignIds = new ArrayList<>();
        selectedJobIds = new ArrayList<>();
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_transfer_job_list, viewGroup, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemHolder holder, final int i) {

        // Selection is looked up by assign id, so the activated state follows the job rather than
        // the row position.
        holder.bind(mList.get(i), selectedAssignIds.contains(mList.get(i).getId()));
        // The listener tells row, accept and reject taps apart by the view it receives, since all
        // three call the same method with the same position.
        holder.itemView.setOnClickListener(view -> listener.onMessageRowClicked(view,i));
        holder.llAccept.setOnClickListener(view -> listener.onMessageRowClicked(view,i));
        holder.llReject.setOnClickListener(view -> listener.onMessageRowClicked(view,i));
        // Returning true consumes the long press, so it does nothing.
        holder.itemView.setOnLongClickListener(view -> true);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Example: the first toggle on a row adds its assign id and job id, and a second toggle
     * removes both. Only that row is redrawn.
     */
    public void toggleSelection(int pos) {
        String assign_id = mList.get(pos).getId();
        String job_id = mList.get(pos).getJob_id();
        if (selectedAssignIds.contains(assign_id)) {
            selectedAssignIds.remove(assign_id);
            // remove(Object) deletes only the first equal entry, so removing a job id shared by
            // two selected rows leaves one copy in the list.
            selectedJobIds.remove(job_id);
        } else {
            selectedAssignIds.add(assign_id);
            selectedJobIds.add(job_id);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedAssignIds.clear();
        selectedJobIds.clear();
        // Every row is redrawn so that no card stays activated.
        notifyDataSetChanged();
    }

    public String getSelectedItemsAsString(){
        // Assign ids are joined with "," and job ids with ", ". For example, ids 12 and 15 give
        // "12,15" here and "12, 15" from getSelectedJobIds.
        return TextUtils.join(",", selectedAssignIds);
    }

    public String getSelectedJobIds(){
        return TextUtils.join(", ", selectedJobIds);
    }

    /**
     * The count is taken from the assign-id list, which toggleSelection keeps the same length as
     * the job-id list.
     */
    public int getSelectedItemCount() {
        return selectedAssignIds.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtServiceType, txtJobId, txtEarning, txtJobType, txtFrom, txtTo,lblToSecond,
                txtToSecond, txtTransferredBy, txtCompany, lblCompany;
        CardView cardUrgent, cardJob;
        LinearLayout llAccept, llReject;
        Guideline guideline3;
        View viewThird, viewZero;
        Group drop_off_group;

        public ItemHolder(View itemView) {
            super(itemView);
            txtServiceType = itemView.findViewById(R.id.txtServiceType);
            txtJobId = itemView.findViewById(R.id.txtJobId);
            cardUrgent = itemView.findViewById(R.id.cardUrgent);
            txtEarning = itemView.findViewById(R.id.txtEarning);
            txtJobType = itemView.findViewById(R.id.txtJobType);
            llAccept = itemView.findViewById(R.id.llAccept);
            txtFrom = itemView.findViewById(R.id.txtFrom);
            txtTo = itemView.findViewById(R.id.txtTo);
            lblToSecond = itemView.findViewById(R.id.lblToSecond);
            txtToSecond = itemView.findViewById(R.id.txtToSecond);
            guideline3 = itemView.findViewById(R.id.guideline3);
            llReject = itemView.findViewById(R.id.llReject);
            txtTransferredBy = itemView.findViewById(R.id.txtTransferredBy);
            txtCompany = itemView.findViewById(R.id.txtCompany);
            lblCompany = itemView.findViewById(R.id.lblCompany);
            viewZero = itemView.findViewById(R.id.viewZero);
            cardJob = itemView.findViewById(R.id.cardJob);
            viewThird = itemView.findViewById(R.id.viewThird);
            drop_off_group = itemView.findViewById(R.id.drop_off_group);
        }

        public void bind(AssignedjobsInfoBean job, boolean isSelected) {

            // The activated state lets the card's background show the selection.
            cardJob.setActivated(isSelected);
            if (TextUtils.isEmpty(job.company_name)){
                txtCompany.setVisibility(View.GONE);
                lblCompany.setVisibility(View.GONE);
                viewZero.setVisibility(View.GONE);
            } else {
                txtCompany.setText(job.company_name);
                txtCompany.setVisibility(View.VISIBLE);
                lblCompany.setVisibility(View.VISIBLE);
                viewZero.setVisibility(View.VISIBLE);
            }

            // In this list the drop-off group appears only for multidrop jobs with st_id 4.
            // Otherwise the divider becomes INVISIBLE and keeps its space.
            if (job.is_multidrop == 1 && job.st_id == 4){
                drop_off_group.setVisibility(View.VISIBLE);
                viewThird.setVisibility(View.VISIBLE);
            } else {
                drop_off_group.setVisibility(View.GONE);
                viewThird.setVisibility(View.INVISIBLE);
            }

            txtJobId.setText(job.d_job_id);
            txtTransferredBy.setText(job.getC_nm());
            txtFrom.setText(job.frm_addr);
            txtTo.setText(job.to_addr);

            if ("0".equalsIgnoreCase(job.is_return)) {
                txtToSecond.setVisibility(View.GONE);
                lblToSecond.setVisibility(View.GONE);
                // When is_return is "0", moving the guideline to 1 gives the first destination the
                // full width. A value of 0.5 splits the width with the return address.
                guideline3.setGuidelinePercent(1);
                txtJobType.setVisibility(View.GONE);
            } else {
                txtToSecond.setText(job.return_addr);
                txtToSecond.setVisibility(View.VISIBLE);
                lblToSecond.setVisibility(View.VISIBLE);
                guideline3.setGuidelinePercent(.5f);
                txtJobType.setVisibility(View.VISIBLE);
            }

            txtServiceType.setText(job.v_nm);

            if ("1".equals(job.mark_as_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }

            // Commission is shown only when the constructor received displayEarnings equal to 1.
            if (displayEarnings == 1) {
                txtEarning.setText(job.c_commission);
                txtEarning.setVisibility(View.VISIBLE);
            } else {
                txtEarning.setVisibility(View.GONE);
            }

            // A new touch listener is set on each bind, which replaces the one left by any earlier
            // bind of this holder.
            llAccept.setOnTouchListener(new TouchImageView());
            llReject.setOnTouchListener(new TouchImageView());
            GradientDrawable gd_job = (GradientDrawable) txtJobType.getBackground();
            // mutate keeps the colour change to this view's badge and away from other views that
            // share the background resource. Colours left unset keep whatever the previous bind
            // applied.
            gd_job.mutate();
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_bg_color)){
                gd_job.setColor(Color.parseColor(userInfo.response.user_info.return_bg_color));
            }
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_txt_color)){
                txtJobType.setTextColor(Color.parseColor(userInfo.response.user_info.return_txt_color));
            }
        }
    }
}
