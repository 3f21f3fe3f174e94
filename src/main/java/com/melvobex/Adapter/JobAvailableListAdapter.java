/*
 * Shows the jobs open to the driver as cards and runs the accept flow behind each card's accept
 * button. Binding fills a card from one job entry, plus colors from the user record stored under
 * "U_Info". A tap on the card body goes to the fragment's listener. A tap on the accept area
 * rechecks the user's state, shows the matching dialog and, on confirmation, posts the accept
 * through ServerAccess. Success saves the updated job under "J_Details" and opens
 * Job_Details_Map_Activity.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.Dialog;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.JobsAvailable.Jobs_Available_Fragment;
import com.melvobex.Models.AcceptJobModel;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.JobAvailableList;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class JobAvailableListAdapter extends RecyclerView.Adapter<JobAvailableListAdapter.ItemHolder> {
    /**
     * A value of 1 shows each job's c_commission on its card; any other value hides the earnings
     * view.
     */
    private final int displayEarnings;
    private final Activity mContext;
    /**
     * Shared by every holder; bind reads the return tag colors from it.
     */
    UserInfo userInfo;
    Jobs_Available_Fragment.OnEventListener listener;
    ArrayList<JobAvailableList.response.joblist_info> model;
    Jobs_Available_Fragment fragment;
    /**
     * The job the accept request is working on, set just before the request is sent and read in
     * its success callback.
     */
    private JobAvailableList.response.joblist_info jobList_info;

    public JobAvailableListAdapter(Activity mActivity, ArrayList<JobAvailableList.response.joblist_info> jobList_info, Jobs_Available_Fragment.OnEventListener mListener, Jobs_Available_Fragment jobs_available_fragment, int earnings) {
        this.model = jobList_info;
        this.mContext = mActivity;
        listener = mListener;
        fragment = jobs_available_fragment;
        displayEarnings = earnings;
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_available_job_list, parent, false);
        ItemHolder holder = new ItemHolder(itemView);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ItemHolder holder, int position) {
        holder.bind(model.get(position));

        holder.itemView.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                listener.ClickEvent(v, holder.getAbsoluteAdapterPosition());
            }
        });
    }

    private void showAvailableDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);


        CommonUtilities.setFontFamily(mContext, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(R.string.str_pls_switch_yourself);
        txtMsg.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));
        btnYes.setText(R.string.str_ok);
        btnNo.setVisibility(View.GONE);

        btnYes.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }


        });
    }

    /**
     * Asks the driver to confirm an accept, then sends it. With collectFinal true, the text names
     * the depot (fr_nm) and the request goes to accept_job_from_depot. Otherwise it uses
     * accept_job and keeps the layout's button labels.
     */
    private void showConfirmDialog(int pos, boolean collectFinal) {
        // getBindingAdapterPosition returns NO_POSITION (-1) when the row is no longer bound;
        // model.get(-1) would throw, so the tap is ignored.
        if (pos == RecyclerView.NO_POSITION) {
            return;
        }
        // The job object is captured now, so the Yes handler works on this job even if the list is
        // reordered while the dialog is open.
        final JobAvailableList.response.joblist_info selectedJob = model.get(pos);
        Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);

        CommonUtilities.setFontFamily(mContext, txtMsg, "Roboto-Bold.ttf");
        if (collectFinal) {
            btnYes.setText(mContext.getString(R.string.str_confirm));
            btnNo.setText(mContext.getString(R.string.str_cancel));
            txtMsg.setText(CommonUtilities.getHtmlText(mContext.getString(R.string.msg_collect_job_from_depot, model.get(pos).fr_nm)));
        } else {
            txtMsg.setText(mContext.getString(R.string.txt_accept_job_msg));
        }

        txtMsg.setTextColor(ContextCompat.getColor(mContext, R.color.text_color));


        btnYes.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            Map<String, String> map = new HashMap<>();
            // The list can change while the dialog is open. A job no longer in the list drops the tap
            // without a request.
            if (!model.contains(selectedJob)) {
                return;
            }
            jobList_info = selectedJob;
            map.put("company_id", CommonUtilities.getPreference(mContext, "C_I"));
            map.put("job_id", jobList_info.job_id);
            // The endpoint follows the dialog: is_multileg 1 with fr_depot 1 makes collectFinal
            // true and sends accept_job_from_depot, and any other pair sends accept_job. Both
            // requests send the same two fields.
            ServerAccess.getResponse(mContext, collectFinal ? "accept_job_from_depot" : "accept_job", map, true, new ServerAccess.VolleyCallback() {
                @Override
                public void onSuccess(String result) {
                    AcceptJobModel job_model = new AcceptJobModel().response(result);
                    if (job_model.response.code == 200) {
                        try {


                            CommonUtilities.setPreference(mContext, "RouteData", "");
                            // jobList_info is the same object held in model, so these setters also
                            // change the list entry; the server's job id and status id replace the
                            // listed ones before the job is serialized with Gson.
                            jobList_info.setJob_id(job_model.response.job_operation_info.job_id);
                            jobList_info.setSt_id(job_model.response.job_operation_info.status_id);
                            CommonUtilities.setPreference(mContext, "J_Details", new Gson().toJson(jobList_info));
                            Intent intent = new Intent(mContext, Job_Details_Map_Activity.class);
                            mContext.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // An r_f of 1 asks the fragment to reload its list; the server's msg is
                        // shown as a toast either way.
                        if (job_model.response.r_f == 1) {
                            fragment.refreshview();
                        }
                        CommonUtilities.ShowCustomToast(mContext, job_model.response.msg);
                    }
                }

                @Override
                public void onError(String result) {

                }
            });
        });

        btnNo.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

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

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtServiceType;
        CardView cardUrgent;
        TextView txtEarning;
        TextView txtJobType;
        TextView txtFrom;
        TextView txtTo;
        TextView lblToSecond;
        TextView txtToSecond;
        Guideline guideline3;
        TextView txtPriority;
        TextView txtAccept;
        TextView txtJobId;
        ConstraintLayout llDropOff;
        LinearLayout llAccept;

        public ItemHolder(View view) {
            super(view);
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
            txtPriority = view.findViewById(R.id.txtPriority);
            txtAccept = view.findViewById(R.id.txtAccept);
            txtJobId = view.findViewById(R.id.txtJobId);
            llDropOff = view.findViewById(R.id.llDropOff);
        }

        /**
         * Every view is set on each bind, with both branches of each visibility choice, because
         * holders are recycled across jobs and would otherwise keep the previous job's state.
         */
        public void bind(JobAvailableList.response.joblist_info jobInfo) {
            txtJobId.setText(jobInfo.d_job_id);
            txtFrom.setText(jobInfo.frm_addr);
            txtTo.setText(jobInfo.to_addr);

            if (jobInfo.is_multidrop == 1) {
                llDropOff.setVisibility(View.VISIBLE);
            } else {
                llDropOff.setVisibility(View.GONE);
            }
            // An is_return of "0" (any case) hides the return address, its label and the job type
            // tag, and moves the guideline to 100% so the first address column takes the full
            // width. Any other value, including null, shows them with the guideline at 50%,
            // splitting the width in half.
            if ("0".equalsIgnoreCase(jobInfo.is_return)) {
                txtToSecond.setVisibility(View.GONE);
                lblToSecond.setVisibility(View.GONE);
                guideline3.setGuidelinePercent(1);
                txtJobType.setVisibility(View.GONE);
            } else {
                txtToSecond.setText(jobInfo.return_addr);
                txtToSecond.setVisibility(View.VISIBLE);
                lblToSecond.setVisibility(View.VISIBLE);
                guideline3.setGuidelinePercent(0.5f);
                txtJobType.setVisibility(View.VISIBLE);
            }

            txtServiceType.setText(jobInfo.v_nm);

            if ("1".equals(jobInfo.mark_as_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }

            //Display job earnings or not.
            if (displayEarnings == 1) {
                txtEarning.setText(jobInfo.c_commission);
                txtEarning.setVisibility(View.VISIBLE);
            } else {
                txtEarning.setVisibility(View.GONE);
            }

            // Wraps the priority name in <u> tags so Html.fromHtml renders it underlined; a null
            // pr_nm would appear as the text "null".
            txtPriority.setText(Html.fromHtml("<u>" + jobInfo.pr_nm + "</u>"));

            if (!TextUtils.isEmpty(jobInfo.txt_clr)) {
                // txt_clr must be a color string that Color.parseColor accepts, such as #RRGGBB;
                // an empty or null value falls back to white.
                txtPriority.setTextColor(Color.parseColor((jobInfo.txt_clr)));
            } else {
                txtPriority.setTextColor(ContextCompat.getColor(mContext, R.color.white));
            }

            // The cast requires the layout background to be a GradientDrawable shape. mutate gives
            // this view its own copy, so the color set below does not spread to other cards
            // sharing the same drawable resource.
            GradientDrawable bg = (GradientDrawable) txtJobType.getBackground();
            bg.mutate();
            // The return tag colors come from the user record, not the job, so every card uses the
            // same pair; an empty value keeps the layout color.
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_bg_color)) {
                bg.setColor(Color.parseColor(userInfo.response.user_info.return_bg_color));
            }
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_txt_color)) {
                txtJobType.setTextColor(Color.parseColor(userInfo.response.user_info.return_txt_color));
            }

            GradientDrawable bgPr = (GradientDrawable) txtPriority.getBackground();
            bgPr.mutate();
            if (!TextUtils.isEmpty(jobInfo.bg_clr)) {
                bgPr.setColor(Color.parseColor(jobInfo.bg_clr));
            }


            llAccept.setOnTouchListener(new TouchImageView());

            // A job counts as a depot collection only when both flags are 1; for example,
            // is_multileg 1 with fr_depot 0 still shows Accept. The same flag later chooses the
            // dialog text and the endpoint.
            boolean collectFinal = jobInfo.is_multileg == 1 && jobInfo.fr_depot == 1;
            if (collectFinal) {
                txtAccept.setText(mContext.getString(R.string.str_collect));
            } else {
                txtAccept.setText(mContext.getString(R.string.str_accept));
            }
            llAccept.setOnClickListener(view -> {
                // The stored user record is parsed again on every tap, so a change saved since the
                // adapter was built is seen here.
                userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));

                // The checks run in this order and only the first match acts. An unavailable
                // driver ("0") gets the switch-yourself notice, and a pending agreement ("1") gets
                // the agreement dialog. Billing type 2 needs both Stripe connected and a card
                // added before confirming, and every other case confirms directly.
                if ("0".equals(userInfo.response.user_info.is_available)) {
                    showAvailableDialog();
                } else if ("1".equals(userInfo.response.user_info.is_accept_req_agrement)) {
                    CommonUtilities.showCommonDialog(mContext, userInfo.response.user_info.accept_req_agrement_msg, mContext.getResources().getString(R.string.str_ok), mContext.getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                // Only the positive button acts, posting EVENT_GOTO_REMINDER_LIST
                                // on the default EventBus; the accept itself is not sent.
                                EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));

                            }
                        }
                    });
                } else if (userInfo.response.user_info.customer_bill_type == 2) {
                    if (userInfo.response.user_info.stripe_connected == 1 && userInfo.response.user_info.is_card_added == 1) {
                        showConfirmDialog(getBindingAdapterPosition(), collectFinal);
                    } else {
                        // A missing Stripe connection or card only shows this notice; OK closes it
                        // and no request is made.
                        new AlertDialog.Builder(mContext).setMessage(R.string.str_alert_add_card).setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                    }
                } else {
                    showConfirmDialog(getBindingAdapterPosition(), collectFinal);
                }
            });

        }
    }
}
