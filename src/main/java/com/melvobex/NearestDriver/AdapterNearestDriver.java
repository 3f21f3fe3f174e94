/*
 * Shows incoming job offers as a list of cards, each with a countdown after which the offer
 * lapses. Offers arrive through addNewNotification, which appends to the shared list. Binding a
 * row computes the time left from the offer's arrival time and the profile's seq_noti_time window,
 * starts a CountDownTimer and stores it on the offer item. Every outcome goes out through
 * onTimerFinishListener: expiry, accept, reject, and an automatic reject of an older offer for the
 * newest offer's job. The adapter never removes a row on these events; removeNotification exists
 * for that.
 */
package com.melvobex.NearestDriver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.melvobex.Adapter.FormBuilderAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.NearestDriverData;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdapterNearestDriver extends RecyclerView.Adapter<AdapterNearestDriver.ViewHolder> {

    /**
     * Shared by reference with the caller; addNewNotification, removeNotification and getAllItems
     * all act on this same list object.
     */
    private final List<NearestDriverData> mNearestDriverData;
    private final onTimerFinishListener mOnTimerFinishListener;
    private final Context mContext;
    private final boolean isFromNotification;
    private final int displayEarnings;
    private final UserInfo userInfo;

    public AdapterNearestDriver(Context mContext, List<NearestDriverData> mNearestDriverData, onTimerFinishListener listener, boolean isFromNotification, int displayEarnings) {
        this.mContext = mContext;
        this.mNearestDriverData = mNearestDriverData;
        this.mOnTimerFinishListener = listener;
        this.isFromNotification = isFromNotification;
        this.displayEarnings = displayEarnings;
        // Parsed once from the U_Info preference, so later profile changes are not seen here;
        // onBindViewHolder dereferences response.user_info, so the stored profile must parse to a
        // non-null response.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearest_driver_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Calendar endCalendar = Calendar.getInstance();
        long sec = userInfo.response.user_info.seq_noti_time;
        String jobId = mNearestDriverData.get(position).j_id;
        // Time already spent since deviceTimeWhenGetNotification is deducted. For example, a 30 s
        // window with 12 s elapsed leaves an 18 s countdown. Integer division truncates, so 1999 ms
        // counts as 1 s.
        long diffSec = (endCalendar.getTimeInMillis() - mNearestDriverData.get(position).deviceTimeWhenGetNotification) / 1000;
        // Only when isFromNotification is true is an already-expired offer reported at once and
        // left unbound; the holder's old timer is cancelled first so it cannot fire a second
        // onTimerFinished for the row it was showing.
        if (isFromNotification) {
            CommonUtilities.loge("Time Difference in Sec: " + diffSec);
            if (diffSec >= sec) {
                if (holder.timer != null) {
                    holder.timer.cancel();
                }
                mOnTimerFinishListener.onTimerFinished(holder.getAbsoluteAdapterPosition(), jobId);
                return;
            }
        }
        // Outside the notification path, this can reach zero or below, for example 30 - 45 = -15;
        // CountDownTimer.start with a non-positive length calls onFinish straight away, so the
        // offer still expires immediately.
        sec = sec - diffSec;


        holder.bind(mNearestDriverData.get(position));


        // A recycled holder may still own a running timer from another row; without cancelling it,
        // that timer would keep writing to txtTimer and report expiry for a job no longer shown
        // there.
        if (holder.timer != null) {
            holder.timer.cancel();
        }
        // Ticks once a second, and millisUntilFinished / 1000 truncates, so 17999 ms shows as 17.
        holder.timer = new CountDownTimer(sec * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                holder.txtTimer.setText(mContext.getString(R.string.str_sec, String.valueOf(millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                holder.txtTimer.setText(mContext.getString(R.string.str_sec, "0"));
                // The position is read when the timer ends, not when it started, so earlier
                // removals shift it; jobId was captured at bind time and does not move.
                mOnTimerFinishListener.onTimerFinished(holder.getAbsoluteAdapterPosition(), jobId);
            }
        }.start();
        // Kept on the data item as well as the holder, so the duplicate check below can cancel an
        // offer's timer after its holder has been recycled.
        mNearestDriverData.get(position).setC_timer(holder.timer);


        // An older entry for the same job as the newest one is rejected and its timer stopped
        for (int i = 0; i < mNearestDriverData.size() - 1; i++) {
            // Runs on every bind and always compares against the last item, so each append through
            // addNewNotification triggers it. The break means only the first older match is
            // rejected. Every earlier j_id must be non-null, since equals is called on it.
            if (mNearestDriverData.get(i).j_id.equals(mNearestDriverData.get(mNearestDriverData.size() - 1).j_id)) {
                if (mNearestDriverData.get(i).getC_timer() != null) {
                    mNearestDriverData.get(i).getC_timer().cancel();
                }
                mOnTimerFinishListener.onReject(i);
                break;
            }
        }


        // Positions come from getAbsoluteAdapterPosition at click time, so they match the list
        // after any earlier removals.
        holder.llAccept.setOnClickListener(v -> {
            // Bill type 2 lets an accept through only when stripe_connected and is_card_added are
            // both 1; any other combination shows an alert and notifies nobody, while other bill
            // types accept directly.
            if (userInfo.response.user_info.customer_bill_type == 2) {
                if (userInfo.response.user_info.stripe_connected == 1 && userInfo.response.user_info.is_card_added == 1) {
                    mOnTimerFinishListener.onAccept(holder.getAbsoluteAdapterPosition());
                } else {
                    new AlertDialog.Builder(mContext)
                            .setMessage(R.string.str_alert_add_card)
                            .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            } else {
                mOnTimerFinishListener.onAccept(holder.getAbsoluteAdapterPosition());
            }
        });
        holder.llReject.setOnClickListener(v -> {
            mOnTimerFinishListener.onReject(holder.getAbsoluteAdapterPosition());
        });

        // A fresh FormBuilderAdapter and layout manager are set on each bind, so a recycled row
        // never keeps the previous offer's form; a null or empty form_info hides the nested list.
        if (!CollectionUtils.isEmpty(mNearestDriverData.get(position).form_info)) {
            holder.rvFormBuilder.setVisibility(View.VISIBLE);
            FormBuilderAdapter adapter = new FormBuilderAdapter(mContext, mNearestDriverData.get(position).form_info);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                    LinearLayoutManager.VERTICAL, false);
            holder.rvFormBuilder.setLayoutManager(layoutManager);
            holder.rvFormBuilder.setAdapter(adapter);
        } else {
            holder.rvFormBuilder.setVisibility(View.GONE);
        }
    }

    /**
     * Appends and notifies insertion at the new last index, which binds the new row and runs the
     * duplicate-job check with it as the newest offer.
     */
    public void addNewNotification(NearestDriverData data) {
        mNearestDriverData.add(data);
        notifyItemInserted(getItemCount() - 1);
    }

    public void removeNotification(int index) {
        // Only an index at or past the end is skipped; the check covers the upper bound alone.
        if (index < mNearestDriverData.size()) {
            mNearestDriverData.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemCount() {
        return mNearestDriverData.size();
    }

    public NearestDriverData getItemAtPosition(int position) {
        // The list field is final and set in the constructor, so this check matters only if null
        // was passed in; an out-of-range position still throws from get.
        if (mNearestDriverData == null) return null;
        return mNearestDriverData.get(position);
    }

    public List<NearestDriverData> getAllItems() {
        // Null or empty gives a new empty list; otherwise the live backing list is returned, so a
        // caller's edits change the adapter's data without any notify call.
        if (CollectionUtils.isEmpty(this.mNearestDriverData)) {
            return new ArrayList<>();
        }
        return this.mNearestDriverData;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView txtJobId;
        private AppCompatTextView txtTimer;
        private AppCompatTextView txtServiceType;
        private AppCompatTextView txtJobType;
        private AppCompatTextView txtFrom;
        private AppCompatTextView txtTo;
        private AppCompatTextView txtPriority;
        private AppCompatTextView txtEarning;
        private LinearLayout llReject;
        private LinearLayout llAccept;
        CountDownTimer timer;
        private AppCompatTextView lblTransferredBy;
        TextView lblToSecond;
        TextView txtToSecond;
        Guideline guideline3;
        CardView cardUrgent;
        Group groupToReturn;
        private final RecyclerView rvFormBuilder;
        ConstraintLayout llDropOff;
        View viewFifth;

        public ViewHolder(View view) {
            super(view);
            txtJobId = view.findViewById(R.id.txtJobId);
            txtTimer = view.findViewById(R.id.txtTimer);
            txtServiceType = view.findViewById(R.id.txtServiceType);
            txtJobType = view.findViewById(R.id.txtJobType);
            txtFrom = view.findViewById(R.id.txtFrom);
            txtTo = view.findViewById(R.id.txtTo);
            txtPriority = view.findViewById(R.id.txtPriority);
            txtEarning = view.findViewById(R.id.txtEarning);
            llReject = view.findViewById(R.id.llReject);
            llAccept = view.findViewById(R.id.llAccept);
            lblTransferredBy = view.findViewById(R.id.lblTransferredBy);

            llDropOff = view.findViewById(R.id.llDropOff);
            viewFifth = view.findViewById(R.id.viewFifth);

            lblToSecond = view.findViewById(R.id.lblToSecond);
            txtToSecond = view.findViewById(R.id.txtToSecond);
            guideline3 = view.findViewById(R.id.guideline3);
            cardUrgent = view.findViewById(R.id.cardUrgent);
            groupToReturn = view.findViewById(R.id.groupToReturn);
            rvFormBuilder = view.findViewById(R.id.rvFormBuilder);

            // On a move gesture, the nested form list asks its parent not to intercept, so
            // dragging inside it scrolls the form rather than the outer list; returning false
            // leaves every event to the nested list's normal handling.
            rvFormBuilder.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
                @Override
                public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                    int action = e.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_MOVE:
                            rv.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false;
                }

                @Override
                public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                }

                @Override
                public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
                }
            });
        }

        public void bind(NearestDriverData nearestDriverData) {
            txtJobId.setText(nearestDriverData.j_id);
            txtServiceType.setText(nearestDriverData.v_nm);
            txtFrom.setText(nearestDriverData.fr_addr);
            txtTo.setText(nearestDriverData.to_addr);
            // The priority name is wrapped in underline tags and rendered with Html.fromHtml; a
            // null pr_nm shows as the text null.
            txtPriority.setText(Html.fromHtml("<u>" + nearestDriverData.pr_nm + "</u>"));
            txtEarning.setText(nearestDriverData.c_commission);
            lblTransferredBy.setText(mContext.getString(R.string.str_distance_param, nearestDriverData.distance));
            // Only the string 0 hides the return leg; null or any other value shows it with
            // ret_addr.
            if ("0".equalsIgnoreCase(nearestDriverData.is_return)) {
                groupToReturn.setVisibility(View.GONE);
                txtJobType.setVisibility(View.GONE);
            } else {
                txtToSecond.setText(nearestDriverData.ret_addr);
                groupToReturn.setVisibility(View.VISIBLE);
                txtJobType.setVisibility(View.VISIBLE);
            }

            if ("1".equals(nearestDriverData.is_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }

            if (AdapterNearestDriver.this.displayEarnings == 1) {
                txtEarning.setText(nearestDriverData.c_commission);
                txtEarning.setVisibility(View.VISIBLE);
            } else {
                txtEarning.setVisibility(View.GONE);
            }

            if (nearestDriverData.is_multidrop == 1) {
                llDropOff.setVisibility(View.VISIBLE);
                viewFifth.setVisibility(View.VISIBLE);
            } else {
                llDropOff.setVisibility(View.GONE);
                viewFifth.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * onTimerFinished also receives the job id captured at bind, because by the time it fires the
     * position may point at a different row.
     */
    public interface onTimerFinishListener {
        void onTimerFinished(int position, String jobId);

        void onAccept(int position);

        void onReject(int position);
    }
}
