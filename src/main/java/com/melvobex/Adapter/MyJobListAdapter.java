/*
 * Shows the driver's current jobs as cards that can be multi-selected. Selection is kept as job_id
 * strings in selectedJobIds, so a row's selected look follows its job, not its position. bind
 * fills each card from a joblist_info plus user info read from the "U_Info" preference, which
 * supplies the return-label colours and the job transfer permission. Taps go to
 * onMessageRowClicked. Long presses go to onRowLongClicked only for jobs whose assign_status isn't
 * "1" and only when allow_job_transfer_between_courier is 1. The caller uses toggleSelection,
 * clearSelections and the getters to change and read the selection.
 */
package com.melvobex.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.TouchImageView;
import com.melvobex.JobsAvailable.My_Job_Fragment;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.Locale;

public class MyJobListAdapter extends RecyclerView.Adapter<MyJobListAdapter.ItemHolder> {

    ArrayList<JobAvailableList.response.joblist_info> model;
    JobsMultiSelectAdapterListener listener;
    private final Activity mContext;
    /**
     * One timestamp shared by every row's info icon, so a tap on any icon within 1000 ms of the
     * last accepted one is ignored.
     */
    private long mLastClickTime = 0;
    My_Job_Fragment fragment;
    /**
     * 1 shows txtEarning on each card; any other value hides it.
     */
    private final int displayEarnings;
    /**
     * Holds job ids, not positions; toggleSelection keeps each id in it at most once.
     */
    private final ArrayList<String> selectedJobIds;
    /**
     * Parsed from the "U_Info" preference in the constructor and again by getUserInfo; bind reads
     * its colours and onBindViewHolder its transfer flag.
     */
    UserInfo userInfo;

    /**
     * Non-static so bind can reach the adapter's userInfo, displayEarnings, mContext and
     * showDialog.
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        CardView cardJob, cardUrgent;
        TextView txtJobId, txtServiceType, txtEarning, txtJobType, txtFrom, txtTo, lblToSecond, txtToSecond,
                txtStatus, txtPriority, txtFromToRoute, txtRef, txtCtc, lblFromToRoute, lblRef, lblCtc;
        Group gpCtc,drop_off_group;

        LinearLayout llAccept;
        Guideline guideline3;
        AppCompatTextView imgInfo;

        View viewFirst,viewFifth,
                viewForth;

        FrameLayout frmChatView;

        ImageView imgTick;

        public ItemHolder(View view) {
            super(view);
            cardJob = view.findViewById(R.id.cardJob);
            txtJobId = view.findViewById(R.id.txtJobId);
            txtServiceType = view.findViewById(R.id.txtServiceType);
            cardUrgent = view.findViewById(R.id.cardUrgent);

            txtEarning = view.findViewById(R.id.txtEarning);

            txtJobType = view.findViewById(R.id.txtJobType);
            llAccept = view.findViewById(R.id.llAccept);

            txtFrom = view.findViewById(R.id.txtFrom);
            txtTo = view.findViewById(R.id.txtTo);
            lblToSecond = view.findViewById(R.id.lblToSecond);
            txtToSecond = view.findViewById(R.id.txtToSecond);
            guideline3 = view.findViewById(R.id.guideline3);
            imgTick = view.findViewById(R.id.imgTick);

            txtPriority = view.findViewById(R.id.txtPriority);
            txtFromToRoute = view.findViewById(R.id.txtFromToRoute);
            viewForth = view.findViewById(R.id.viewForth);
            lblFromToRoute = view.findViewById(R.id.lblFromToRoute);

            lblRef = view.findViewById(R.id.lblRef);
            txtRef = view.findViewById(R.id.txtRef);
            lblCtc = view.findViewById(R.id.lblCtc);
            txtCtc = view.findViewById(R.id.txtCtc);
            gpCtc = view.findViewById(R.id.gpCtc);

            viewFirst = view.findViewById(R.id.viewFirst);
            imgInfo = view.findViewById(R.id.imgInfo);
            frmChatView = view.findViewById(R.id.frmChatView);
            txtStatus = view.findViewById(R.id.txtStatus);


            viewFifth=view.findViewById(R.id.viewFifth);
            drop_off_group = view.findViewById(R.id.drop_off_group);

        }

        /**
         * Rows are recycled, so the branches below set both the shown and the hidden state.
         * Otherwise a previous job's state would leak into this row.
         */
        public void bind(JobAvailableList.response.joblist_info item, boolean isSelected) {
            // Selection is shown through the card's activated state rather than through a separate
            // view.
            cardJob.setActivated(isSelected);
            txtFrom.setText(item.frm_addr);
            txtTo.setText(item.to_addr);


            // The drop-off group appears only when is_multidrop is 1 and st_id is 4; viewFifth
            // goes INVISIBLE, not GONE, so it keeps its space.
            if (item.is_multidrop==1 && item.st_id==4) {
                drop_off_group.setVisibility(View.VISIBLE);
                viewFifth.setVisibility(View.VISIBLE);
            } else {
                drop_off_group.setVisibility(View.GONE);
                viewFifth.setVisibility(View.INVISIBLE);
            }


            // cop_amt is shown only for st_id 4, and cod_amt only for st_id 6 or 23 when to_depot
            // isn't 1. Example: cop_amt 0, cod_amt 12.5, st_id 6, to_depot 0 gives the cod branch
            // with the currency then getCod_amt().
            if (item.cop_amt > 0 && item.st_id == 4) {
                txtCtc.setText(String.format(Locale.getDefault(), "%s %s", item.currency, item.getCop_amt()));
                gpCtc.setVisibility(View.VISIBLE);
            } else if (item.cod_amt > 0 && (item.st_id == 6 || item.st_id == 23)) {

                if(item.to_depot != 1){
                    txtCtc.setText(String.format(Locale.getDefault(), "%s %s", item.currency, item.getCod_amt()));
                    gpCtc.setVisibility(View.VISIBLE);
                } else {
                    gpCtc.setVisibility(View.GONE);
                }
            } else {
                gpCtc.setVisibility(View.GONE);
            }


            // The constant is the receiver, so a null is_return skips this branch and shows the
            // return address. The guideline at 1 gives txtTo the full width, and at 0.5 splits it
            // with the return address.
            if ("0".equalsIgnoreCase(item.is_return)) {
                txtToSecond.setVisibility(View.GONE);
                lblToSecond.setVisibility(View.GONE);
                guideline3.setGuidelinePercent(1);
                txtJobType.setVisibility(View.GONE);
            } else {
                txtToSecond.setText(item.return_addr);
                txtToSecond.setVisibility(View.VISIBLE);
                lblToSecond.setVisibility(View.VISIBLE);
                guideline3.setGuidelinePercent(0.5f);
                txtJobType.setVisibility(View.VISIBLE);
            }
            // The icon shows only when c_note_display is 1 and at least one note is non-blank;
            // both notes are trimmed here, so both must be non-null.
            if (item.c_note_display == 1) {
                if (!item.c_collection_note.trim().isEmpty() || !item.c_delivery_note.trim().isEmpty()) {
                    imgInfo.setVisibility(View.VISIBLE);
                    // Both listeners are set again on every bind so the lambda captures this row's
                    // current item, not a recycled one.
                    imgInfo.setOnTouchListener(new TouchImageView());
                    imgInfo.setOnClickListener(v -> {
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        showDialog(item.c_collection_note, item.c_delivery_note);

                    });
                } else {
                    imgInfo.setVisibility(View.GONE);
                }
            } else {
                imgInfo.setVisibility(View.GONE);
            }
            txtJobId.setText(item.d_job_id);
            txtServiceType.setText(item.v_nm);
            txtStatus.setText(item.st_nm);
            if (!TextUtils.isEmpty(item.reference)) {
                txtRef.setText(item.reference);
                txtRef.setVisibility(View.VISIBLE);
                lblRef.setVisibility(View.VISIBLE);
                viewFirst.setVisibility(View.VISIBLE);
            } else {
                txtRef.setVisibility(View.GONE);
                lblRef.setVisibility(View.GONE);
                viewFirst.setVisibility(View.GONE);
            }

            if ("1".equals(item.mark_as_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }


            if (displayEarnings == 1) {
                txtEarning.setText(item.c_commission);
                txtEarning.setVisibility(View.VISIBLE);
            } else {
                txtEarning.setVisibility(View.GONE);
            }

            // mutate() gives this view its own drawable state, so recolouring doesn't change other
            // views that share the same background resource.
            GradientDrawable shap = (GradientDrawable) txtJobType.getBackground();
            shap.mutate();
            // Color.parseColor throws on strings it can't parse, so these preference values must
            // be valid colour strings when non-empty.
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_bg_color)) {
                shap.setColor(Color.parseColor(userInfo.response.user_info.return_bg_color));
            }
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_txt_color)) {
                txtJobType.setTextColor(Color.parseColor(userInfo.response.user_info.return_txt_color));
            }


            GradientDrawable shap2 = (GradientDrawable) llAccept.getBackground();
            shap2.mutate();
            // j_st_clr is parsed with no empty check, so every job must carry a valid colour
            // string.
            shap2.setColor(Color.parseColor(item.j_st_clr));

            // Must run after txtStatus and shap2 are set above, because a reassigned job overrides
            // both with the reassigned text and amber.
            if ("1".equals(item.assign_status)) {
                imgTick.setImageResource(R.drawable.ic_waiting);
                txtStatus.setText(mContext.getString(R.string.str_reassigned));
                shap2.setColor(Color.parseColor("#FFC107"));
            } else {
                imgTick.setImageResource(R.drawable.ic_tick);
            }

            // pr_nm is wrapped in <u> and parsed as HTML, so the priority text shows underlined.
            txtPriority.setText(Html.fromHtml("<u>" + item.pr_nm + "</u>"));

            if (!TextUtils.isEmpty(item.txt_clr)) {
                txtPriority.setTextColor(Color.parseColor(item.txt_clr));
            } else {
                txtPriority.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            // Priority background color
            GradientDrawable shapPriority = (GradientDrawable) txtPriority.getBackground();
            shapPriority.mutate();
            if (!TextUtils.isEmpty(item.bg_clr)) {
                shapPriority.setColor(Color.parseColor(item.bg_clr));
            }



            // The tick is shown for st_id 2, 4, 6, 8, 22 or 23, or for any reassigned job; all
            // other statuses hide it.
            if (item.st_id == 2 ||
                    item.st_id == 4 ||
                    item.st_id == 6 ||
                    item.st_id == 8 ||
                    item.st_id == Integer.parseInt("22") || item.st_id == Integer.parseInt("23")
                    || "1".equals(item.assign_status)
            ) {
                imgTick.setVisibility(View.VISIBLE);
            }else{
                imgTick.setVisibility(View.GONE);
            }

            // With both routes there is one formatted line and no label; with only one, the label
            // says which it is. Example: from_route "A" with empty to_route shows the from-route
            // label and "A".
            if (!TextUtils.isEmpty(item.from_route) || !TextUtils.isEmpty(item.to_route)) {
                viewForth.setVisibility(View.VISIBLE);
                txtFromToRoute.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(item.from_route) && !TextUtils.isEmpty(item.to_route)) {
                    lblFromToRoute.setVisibility(View.GONE);
                    txtFromToRoute.setText(mContext.getString(R.string.str_from_to_route, item.from_route, item.to_route));
                } else if (!TextUtils.isEmpty(item.from_route)) {
                    lblFromToRoute.setVisibility(View.VISIBLE);
                    lblFromToRoute.setText(mContext.getString(R.string.str_lbl_from_route));
                    txtFromToRoute.setText(item.from_route);
                } else if (!TextUtils.isEmpty(item.to_route)) {
                    lblFromToRoute.setVisibility(View.VISIBLE);
                    lblFromToRoute.setText(mContext.getString(R.string.str_lbl_to_route));
                    txtFromToRoute.setText(item.to_route);
                }
            } else {
                viewForth.setVisibility(View.GONE);
                txtFromToRoute.setVisibility(View.GONE);
                lblFromToRoute.setVisibility(View.GONE);

            }
            // Null is checked first; the unread badge needs chat_customer_driver "1" and a
            // total_unread_chat above 0.
            if (item.chat_customer_driver != null && item.chat_customer_driver.equals("1")) {
                if (item.total_unread_chat > 0) {
                    frmChatView.setVisibility(View.VISIBLE);
                } else {
                    frmChatView.setVisibility(View.GONE);
                }
            } else {
                frmChatView.setVisibility(View.GONE);
            }
        }
    }

    public MyJobListAdapter(Activity context, ArrayList<JobAvailableList.response.joblist_info> modelItems,
                                   JobsMultiSelectAdapterListener listener, My_Job_Fragment fragment,
                                   int displayEarnings) {
        model = modelItems;
        mContext = context;
        selectedJobIds = new ArrayList<>();
        this.listener = listener;
        this.fragment = fragment;
        this.displayEarnings=displayEarnings;
        // The preference is read once here, so later changes need getUserInfo.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(context, "U_Info"));
    }

    /**
     * Reloads the stored user info; rows already bound keep the old colours until they are bound
     * again.
     */
    public void getUserInfo() {
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_job_list, parent, false);
        return new ItemHolder(view);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, final int position) {
        // The selected state comes from the job id, so a job keeps its selection if its position
        // changes.
        holder.bind(model.get(position), selectedJobIds.contains(model.get(position).job_id));
        // The position is read when the tap happens rather than captured here, since rows can move
        // after binding.
        holder.itemView.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                int adapterPosition = holder.getAbsoluteAdapterPosition();
                listener.onMessageRowClicked(view, adapterPosition);
            }
        });

        // Always returns true, which consumes the long press so no tap follows it; a row that is
        // no longer in the adapter does nothing.
        holder.itemView.setOnLongClickListener(v -> {
            int adapterPosition = holder.getAbsoluteAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return true;
            }
            if (!"1".equals(model.get(adapterPosition).assign_status)) {
                // Reassigned jobs and users without transfer permission can't start a selection by
                // long press.
                if(userInfo.response.user_info.allow_job_transfer_between_courier==1)
                listener.onRowLongClicked(v, adapterPosition);
            }
            return true;
        });

    }

    @Override
    public int getItemCount() {
        return model.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds the row's job id if absent, or removes it if present, then rebinds only that row.
     * Example: with ["7"] selected, toggling the row for job "7" leaves an empty list.
     */
    public void toggleSelection(int pos) {
        String job_id = model.get(pos).job_id;
        if (selectedJobIds.contains(job_id)) {
            selectedJobIds.remove(job_id);
        } else {
            selectedJobIds.add(job_id);
        }
        notifyItemChanged(pos);
    }

    public void clearSelections() {
        selectedJobIds.clear();
        // Any row could have been selected, so every row is rebound to clear its activated state.
        notifyDataSetChanged();
    }

    public String getSelectedItemsAsString() {
        // Ids are joined in the order they were selected, e.g. ["12", "15"] gives "12, 15".
        return TextUtils.join(", ", selectedJobIds);
    }

    public int getSelectedItemCount() {
        return selectedJobIds.size();
    }

    /**
     * Reads the job id at the position, so the position must be within the model list.
     */
    public boolean isSelected(int position) {
        String job_id = model.get(position).job_id;
        return selectedJobIds.contains(job_id);
    }


    /**
     * Shows the collection and delivery notes in a full-width dialog, hiding the label and text of
     * a blank note. Callers pass non-null notes; bind only calls this when at least one is
     * non-blank.
     */
    private void showDialog(String pickupNotes, String deliverNotes) {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.job_notes_info_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView strPickupNotes = dialog.findViewById(R.id.strPickupNotes);
        TextView strDeliverNotes = dialog.findViewById(R.id.strDeliverNotes);
        TextView lblPickupNotes = dialog.findViewById(R.id.lblPickupNotes);
        TextView lblDeliverNotes = dialog.findViewById(R.id.lblDeliverNotes);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        // Blank means empty after trim, so notes of only spaces count as missing.
        if (!pickupNotes.trim().isEmpty() && !deliverNotes.trim().isEmpty()) {
            strPickupNotes.setText(pickupNotes);
            strDeliverNotes.setText(deliverNotes);
        } else if (!pickupNotes.trim().isEmpty() && deliverNotes.trim().isEmpty()) {
            strPickupNotes.setText(pickupNotes);
            strDeliverNotes.setVisibility(View.GONE);
            lblDeliverNotes.setVisibility(View.GONE);
        } else if (pickupNotes.trim().isEmpty() && !deliverNotes.trim().isEmpty()) {
            strDeliverNotes.setText(deliverNotes);
            strPickupNotes.setVisibility(View.GONE);
            lblPickupNotes.setVisibility(View.GONE);
        }

        btnYes.setOnTouchListener(new TouchImageView());
        // The OK button just closes the dialog; nothing else is returned to the row.
        btnYes.setOnClickListener(v -> {
            dialog.dismiss();
        });
        dialog.show();
    }
}
