/*
 * Binds a list of driver reminder records to RecyclerView rows inflated from list_item_reminder
 * and held by the inner ViewHolder. For each row, onBindViewHolder reads string flags from the
 * record at the bound position. They choose the row background and title font (unread or read),
 * whether an upload-progress circle is shown and how it is colored, and whether a status image
 * replaces that circle. Row taps go to the onReminderClickListener given to the constructor,
 * carrying the bound position. The constructor stores the caller's list reference, so getItemCount
 * always reports that list's current size.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.DriverReminders;
import com.melvobex.R;

import java.util.List;

import jp.co.recruit_mp.android.circleprogressview.CircleProgressView;

public class ReminderAdapter extends RecyclerView.Adapter<ReminderAdapter.ViewHolder> {


    private onReminderClickListener mOnReminderClickListener;
    private Context mContext;
    /**
     * Read on every bind and size query; since the adapter keeps the caller's list itself, rows
     * only reflect later changes to it after a RecyclerView notify call.
     */
    private List<DriverReminders.ResponseBean.RemindersInfoBean> mRemindersInfoBeanList;


    public ReminderAdapter(Context context, List<DriverReminders.ResponseBean.RemindersInfoBean> remindersInfoBeanList,
                           onReminderClickListener onReminderClickListener) {
        mContext = context;
        mRemindersInfoBeanList = remindersInfoBeanList;
        mOnReminderClickListener = onReminderClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View rowView = LayoutInflater.from(parent.getContext()).inflate(com.melvobex.R.layout.list_item_reminder, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        String allow_documents = mRemindersInfoBeanList.get(position).getAllow_documents();
        String uploaded_cnt = mRemindersInfoBeanList.get(position).getUploaded_cnt();
        String required_cnt = mRemindersInfoBeanList.get(position).getRequired_cnt();

        // An is_read of "0" marks an unread reminder, which gets the primary-stroke background and
        // the heavier Roboto-Black title; any other value is treated as read. Both branches set
        // background, padding and font, so a recycled row never keeps the other state's look.
        if(mRemindersInfoBeanList.get(position).getIs_read().equalsIgnoreCase("0"))
        {
            holder.mainConstraint.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_primary_stroke_layout));
            // The 10 dp padding is applied after the background because setting a drawable
            // background can replace the view's padding with the drawable's own.
            int space = CommonUtilities.convertDpToPixel(10);
            holder.mainConstraint.setPadding(space, space, space, space);
            CommonUtilities.setFontFamily(mContext, holder.txtReminderTitle, "Roboto-Black.ttf");

        }
        else
        {
            holder.mainConstraint.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_shape_layout_shadow_white));
            int space = CommonUtilities.convertDpToPixel(10);
            holder.mainConstraint.setPadding(space, space, space, space);
            CommonUtilities.setFontFamily(mContext, holder.txtReminderTitle, "Roboto-Medium.ttf");

        }

        // The progress group appears only when allow_documents is "1". The two counts are parsed
        // as base-10 integers, so a non-numeric count string throws NumberFormatException here.
        if(allow_documents.equalsIgnoreCase("1")) {

            holder.relProgress.setVisibility(View.VISIBLE);
            int percentage = funCalculatePercentage(Integer.parseInt(required_cnt), Integer.parseInt(uploaded_cnt));


            // The float cast happens before the division, so 66 becomes 0.66 rather than 0 from
            // integer division; the progress view is given a 0 to 1 fraction.
            holder.progressBar.setProgress((float) percentage/100);
            holder.txtProgress.setText(percentage + "%");

            // Exactly 0 gets a dimmed text color, exactly 100 gets green for both circle and text,
            // and any other value gets orange.
            if (percentage == 0) {
                holder.txtProgress.setTextColor(Color.parseColor("#55000000"));
            } else if (percentage == 100) {
                holder.progressBar.setForegroundColor(Color.parseColor("#1FAC2C"));
                holder.txtProgress.setTextColor(Color.parseColor("#1FAC2C"));
            } else {
                holder.progressBar.setForegroundColor(Color.parseColor("#eb560c"));
                holder.txtProgress.setTextColor(Color.parseColor("#eb560c"));
            }

        }
        else
        {
            holder.relProgress.setVisibility(View.GONE);
        }

        // This block runs after the progress block, so a reminder that is not agreed but has
        // block-courier confirmed hides the progress circle even when allow_documents is "1", and
        // shows the status image instead.
        if(mRemindersInfoBeanList.get(position).getIs_agreed().equalsIgnoreCase("0") &&
                mRemindersInfoBeanList.get(position).getIs_block_courier_confirmed()
                        .equalsIgnoreCase("1") )
        {
            holder.relProgress.setVisibility(View.GONE);
            holder.imgReminderStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.imgReminderStatus.setVisibility(View.GONE);
        }

        holder.txtReminderTitle.setText(mRemindersInfoBeanList.get(position).getTitle());
        holder.txtReminderDate.setText(mRemindersInfoBeanList.get(position).getDr_dt());
        // The lambda captures the position passed to this bind, and that is the value the listener
        // receives.
        holder.mainConstraint.setOnClickListener(v -> mOnReminderClickListener.onClick(position));
    }


    /**
     * Integer arithmetic divides uploaded times 100 by required, truncating before Math.round is
     * reached: 2 uploaded of 3 required gives 200 / 3 = 66. An uploaded count above the required
     * count yields more than 100, which takes the orange branch in onBindViewHolder.
     */
    private int funCalculatePercentage(int required_cnt, int uploaded_cnt) {
        return Math.round((uploaded_cnt * 100) / required_cnt);
    }

    @Override
    public int getItemCount() {
        return mRemindersInfoBeanList.size();
    }

    /**
     * Callback supplied to the constructor; it receives the adapter position of the tapped row.
     */
    public interface onReminderClickListener {
        void onClick(int position);
    }



    /**
     * Declared non-static so it can use the adapter's mContext. The description and date fonts are
     * set once per created holder because binding never changes them, while the title font is
     * reset on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtReminderTitle, txtReminderDesc, txtReminderDate, txtProgress;
        private ConstraintLayout mainConstraint;
        private CircleProgressView progressBar;
        private RelativeLayout relProgress;
        private ImageView imgReminderStatus;

        public ViewHolder(View rowView) {
            super(rowView);
            txtReminderTitle = rowView.findViewById(R.id.txtReminderTitle);
            txtReminderDesc = rowView.findViewById(R.id.txtReminderDesc);
            txtReminderDate = rowView.findViewById(R.id.txtReminderDate);
            txtProgress = rowView.findViewById(R.id.txtProgress);
            mainConstraint = rowView.findViewById(R.id.mainConstraint);
            progressBar = rowView.findViewById(R.id.progressBar);
            relProgress = rowView.findViewById(R.id.relProgress);
            imgReminderStatus = rowView.findViewById(R.id.imgReminderStatus);


            CommonUtilities.setFontFamily(mContext, txtReminderDesc, "Roboto-Medium.ttf");
            CommonUtilities.setFontFamily(mContext, txtReminderDate, "Roboto-Medium.ttf");
        }
    }
}
