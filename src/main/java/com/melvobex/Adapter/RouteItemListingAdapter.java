/*
 * Binds an ordered list of route stops to RecyclerView rows inflated from list_item_route. For
 * each row, onBindViewHolder fills the address and status label and shows a job id only when the
 * stop's job_id is not 0. It numbers every row after the first, picks a route icon from the stop's
 * status and st_id, and toggles view, view1 and imgViewMap depending on whether the row is first,
 * last or in between. Taps on the row and on mapView go to the OnRouteItemClickListener given to
 * the constructor, and the row tap also carries the stop's job_id.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.RouteOptimizeData;
import com.melvobex.R;

import java.util.List;
import java.util.Locale;

public class RouteItemListingAdapter extends RecyclerView.Adapter<RouteItemListingAdapter.ViewHolder> {


    private Context mContext;
    private OnRouteItemClickListener mOnRouteItemClickListener;
    private List<RouteOptimizeData.ResponseBean.JobRouteOptimizeBean> mJobRouteOptimizeBeans;


    public RouteItemListingAdapter(Context context, List<RouteOptimizeData.ResponseBean.JobRouteOptimizeBean> jobRouteOptimizeBeans, OnRouteItemClickListener onRouteItemClickListener1) {
        mContext = context;
        mOnRouteItemClickListener = onRouteItemClickListener1;
        mJobRouteOptimizeBeans = jobRouteOptimizeBeans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(mContext).inflate(R.layout.list_item_route, parent, false);
        return new ViewHolder(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The listener gets job_id, not d_job_id, which is the value displayed in txtJobID.
        holder.mainConstraint.setOnClickListener(v -> mOnRouteItemClickListener.onClick(position, mJobRouteOptimizeBeans.get(position).getJob_id()));
        holder.textJobAddress.setText(mJobRouteOptimizeBeans.get(position).getLocation_name());

        // A job_id of 0 hides the job id text; otherwise d_job_id is shown, so the check and the
        // displayed value come from different fields.
        if (mJobRouteOptimizeBeans.get(position).getJob_id() == 0) {
            holder.txtJobID.setVisibility(View.GONE);
        } else {
            holder.txtJobID.setVisibility(View.VISIBLE);
            holder.txtJobID.setText(String.valueOf(mJobRouteOptimizeBeans.get(position).getD_job_id()));
        }

        holder.txtStatusLabel.setText(mJobRouteOptimizeBeans.get(position).getStatus_label());


        // Equivalent to position == 0. The first row's marker is INVISIBLE, so it keeps its layout
        // space, and later rows show their own position, so the second row reads 1. Formatting
        // with Locale.getDefault renders the digits for the device locale.
        if (String.valueOf(position).equals("0")) {
            holder.txtMarkerCount.setVisibility(View.INVISIBLE);

        } else {
            holder.txtMarkerCount.setVisibility(View.VISIBLE);
            holder.txtMarkerCount.setText(String.format(Locale.getDefault(), "%d", position));
        }

        // Status 1, status 2 or 3, and every other value select three different icons. Each branch
        // resets the scale to 1 so a recycled row carries no earlier scaling.
        if (mJobRouteOptimizeBeans.get(position).getStatus() == 1) {
            holder.imgRoute.setScaleX(1);
            holder.imgRoute.setScaleY(1);
            holder.imgRoute.setImageDrawable(mContext.getDrawable(R.mipmap.icon_02));
        } else if (mJobRouteOptimizeBeans.get(position).getStatus() == 2 || mJobRouteOptimizeBeans.get(position).getStatus() == 3) {
            holder.imgRoute.setScaleX(1);
            holder.imgRoute.setScaleY(1);
            Drawable dr = mContext.getDrawable(R.mipmap.route_dest);

            // Within status 2 or 3, a stop whose st_id prints as "7" gets un_route_dest instead of
            // route_dest.
            if ("7".equals(String.valueOf(mJobRouteOptimizeBeans.get(position).st_id))) {
                dr = mContext.getDrawable(R.mipmap.un_route_dest);
            }
            holder.imgRoute.setImageDrawable(dr);
        } else {
            holder.imgRoute.setScaleX(1);
            holder.imgRoute.setScaleY(1);
            holder.imgRoute.setImageDrawable(mContext.getDrawable(R.mipmap.route_current));
        }

        // A mapView tap reports only the row position, with no job id.
        holder.mapView.setOnClickListener(v -> mOnRouteItemClickListener.onMapIconClick(position));

        // Because position 0 is checked first, a one-item list is styled as a first row, not a
        // last one. With 3 items, row 0 shows only view, row 1 shows view, view1 and imgViewMap,
        // and row 2 hides view and shows view1 and imgViewMap.
        if (position == 0) {
            holder.view.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.GONE);
            holder.imgViewMap.setVisibility(View.GONE);
        } else if (position == mJobRouteOptimizeBeans.size() - 1) {
            holder.view.setVisibility(View.GONE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.imgViewMap.setVisibility(View.VISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
            holder.view1.setVisibility(View.VISIBLE);
            holder.imgViewMap.setVisibility(View.VISIBLE);
        }


    }


    @Override
    public int getItemCount() {
        return mJobRouteOptimizeBeans.size();
    }


    /**
     * onClick receives the row position and that stop's job_id, while onMapIconClick receives only
     * the position.
     */
    public interface OnRouteItemClickListener {
        void onMapIconClick(int position);

        void onClick(int position, int jobId);
    }

    /**
     * Declared non-static so the font calls can use the adapter's mContext. The three fonts are
     * set once per created holder and then reused across every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mapView;
        private ImageView imgViewMap, imgRoute;
        private TextView textJobAddress, txtStatusLabel, txtJobID, txtMarkerCount;
        private ConstraintLayout mainConstraint;
        private View view, view1;

        public ViewHolder(View rowView) {
            super(rowView);
            mapView = rowView.findViewById(R.id.mapView);
            imgViewMap = rowView.findViewById(R.id.imgViewMap);
            mainConstraint = rowView.findViewById(R.id.mainConstraint);
            txtStatusLabel = rowView.findViewById(R.id.txtStatusLabel);
            txtJobID = rowView.findViewById(R.id.txtJobID);
            textJobAddress = rowView.findViewById(R.id.textJobAddress);
            view = rowView.findViewById(R.id.view);
            view1 = rowView.findViewById(R.id.view1);
            imgRoute = rowView.findViewById(R.id.imgRoute);
            txtMarkerCount = rowView.findViewById(R.id.txtMarkerCount);


            CommonUtilities.setFontFamily(mContext, txtStatusLabel, "Roboto-Bold.ttf");
            CommonUtilities.setFontFamily(mContext, txtJobID, "Roboto-Bold.ttf");
            CommonUtilities.setFontFamily(mContext, textJobAddress, "Roboto-Regular.ttf");
        }
    }
}
