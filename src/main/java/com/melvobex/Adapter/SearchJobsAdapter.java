/*
 * Shows searched jobs in a RecyclerView that loads more pages as the user scrolls. The constructor
 * attaches a scroll listener that calls OnLoadMoreListener when the user nears the end of the
 * list, and callers feed each page in through addJobs. A null entry in the list is drawn as a
 * loading row, so appending null with add and dropping it with removeLast adds and removes a
 * loading footer. ItemHolder.bind turns each joblist_info into text, colours and section
 * visibility, and takes the return-badge colours from the UserInfo parsed once from preferences.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.content.res.ColorStateList;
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

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.CreateJob.New_Job_Fragment.OnLoadMoreListener;
import com.melvobex.Models.JobAvailableList.response.joblist_info;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class SearchJobsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private RecyclerClickListener mListener;
    /**
     * How close to the end the last visible row may get before more data is requested, counted in
     * rows.
     */
    private int visibleThreshold = 3;
    /**
     * Changed only through setLoading. The scroll listener never sets it, so onLoadMore fires on
     * every scroll event near the end until a caller calls setLoading(true).
     */
    private boolean isLoading = false;
    private UserInfo userInfo;
    private Context mContext;
    private List<joblist_info> mList;
    private int displayEarnings = 0;
    private OnLoadMoreListener onLoadMoreListener;
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    public SearchJobsAdapter(Context mContext, RecyclerClickListener mListener, int displayEarnings,
                             OnLoadMoreListener onLoadMoreListener, RecyclerView recyclerView){
        this.mContext = mContext;
        this.mList = new ArrayList<>();
        this.mListener = mListener;
        this.displayEarnings = displayEarnings;
        this.onLoadMoreListener = onLoadMoreListener;
        // Parsed once here from the U_Info preference. Every bind reads the return-badge colours
        // and the current user id from this object, so a change to the preference after
        // construction is not seen here.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(mContext, "U_Info"));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast requires the RecyclerView to use a LinearLayoutManager or a subclass of
                // it. Any other layout manager throws ClassCastException on the first scroll.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: with 20 items, a last visible position of 17 gives 17 + 3 = 20, which
                // is at least 20, so more is requested. A last visible position of 16 gives 19, so
                // nothing is requested. An empty list never triggers.
                if (!isLoading && totalItemCount > 0 && totalItemCount <= lastVisibleItem + visibleThreshold) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The two view types come from getItemViewType: a null entry gives the loading layout, and
        // any other entry gives the job card.
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_layout, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_job_list, parent, false);
            return new ItemHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Loading holders show a fixed layout and need no binding.
        if (holder instanceof ItemHolder) {
            ((ItemHolder) holder).bind(mList.get(position));
            ((ItemHolder) holder).itemView.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
                @Override
                public void onSingleClick(View view) {
                    if(mListener != null)
                        mListener.onClick(position, view);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry stands for the loading footer rather than a job.
        return mList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Page 1 replaces the current contents. Any later page is appended, so pages must arrive in
     * order for the rows to stay ordered.
     */
    public void addJobs(ArrayList<joblist_info> agents, int pageNo) {
        if(pageNo == 1) mList.clear();
        mList.addAll(agents);
        notifyDataSetChanged();
    }

    public void add(joblist_info city) {
        mList.add(city);
        // Only the new last row is announced, so a null placeholder added here appears as a
        // loading row without a full redraw.
        notifyItemInserted(mList.size() - 1);
    }

    public joblist_info get(int positon) {
        // Returns null for an index past the end. A loading placeholder also comes back as null,
        // so callers cannot tell the two cases apart.
        if (mList.size()>positon) {
            return mList.get(positon);
        } else {
            return null;
        }
    }
    public void clear() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void removeLast(){
        if(mList.size()>0){
            mList.remove(mList.size()-1);
            // After the removal, the size equals the index that was removed. Example: size 5,
            // index 4 removed, size becomes 4, and notifyItemRemoved(4) is called.
            notifyItemRemoved(mList.size());
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView txtJobId,txtServiceType,txtEarning,txtJobType,txtFrom,txtTo,
                lblToSecond,txtToSecond,txtPriority,txtStatus,txtCompany,lblCompany,
                txtFromToRoute,lblFromToRoute;
        CardView cardUrgent;
        LinearLayout llAccept;
        Guideline guideline3;
        View viewForth, viewFifth, viewSixth;
        View drop_off_group;
        ImageView imgTick;
        /**
         * Captured from the inflated layout before any bind, so a recycled holder can go back to
         * the layout's colour when a job has no txt_clr.
         */
        ColorStateList defaultPriorityColors;
        /**
         * The layout's original tick icon, put back for jobs that are not reassigned, because a
         * recycled holder may still show the waiting icon.
         */
        Drawable defaultTick;

        public ItemHolder(View itemView) {
            super(itemView);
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
            txtPriority = itemView.findViewById(R.id.txtPriority);
            txtStatus = itemView.findViewById(R.id.txtAccept);
            imgTick = itemView.findViewById(R.id.imgTick);
            defaultPriorityColors = txtPriority.getTextColors();
            defaultTick = imgTick.getDrawable();
            txtCompany = itemView.findViewById(R.id.txtCompany);
            lblCompany = itemView.findViewById(R.id.lblCompany);
            viewForth = itemView.findViewById(R.id.viewForth);
            viewFifth = itemView.findViewById(R.id.viewFifth);
            txtFromToRoute = itemView.findViewById(R.id.txtFromToRoute);
            lblFromToRoute = itemView.findViewById(R.id.lblFromToRoute);
            viewSixth = itemView.findViewById(R.id.viewSixth);
            drop_off_group = itemView.findViewById(R.id.drop_off_group);
        }

        public void bind(joblist_info job) {

            // The drop-off group is shown only for multidrop jobs whose st_id is 4 or 2.
            if (job.is_multidrop == 1 && (job.st_id == 4 || job.st_id == 2)){
                drop_off_group.setVisibility(View.VISIBLE);
                viewSixth.setVisibility(View.VISIBLE);
            } else {
                drop_off_group.setVisibility(View.GONE);
                // INVISIBLE rather than GONE, so the divider keeps its space in the layout.
                viewSixth.setVisibility(View.INVISIBLE);
            }

            if (TextUtils.isEmpty(job.company_name)){
                txtCompany.setVisibility(View.GONE);
                lblCompany.setVisibility(View.GONE);
                viewForth.setVisibility(View.GONE);
            } else {
                txtCompany.setText(job.company_name);
                txtCompany.setVisibility(View.VISIBLE);
                lblCompany.setVisibility(View.VISIBLE);
                viewForth.setVisibility(View.VISIBLE);
            }

            txtJobId.setText(job.d_job_id);
            txtFrom.setText(job.frm_addr);
            txtTo.setText(job.to_addr);

            // When is_return is "0", the second destination and the return badge are hidden, and
            // the guideline moves to 1 so the first destination uses the full width. Otherwise the
            // guideline at 0.5 splits the width between the two destinations.
            if ("0".equalsIgnoreCase(job.is_return)) {
                txtToSecond.setVisibility(View.GONE);
                lblToSecond.setVisibility(View.GONE);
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
            txtStatus.setText(job.st_nm);

            if ("1".equals(job.mark_as_urgent)) {
                cardUrgent.setVisibility(View.VISIBLE);
            } else {
                cardUrgent.setVisibility(View.GONE);
            }

            // Earnings are hidden for every job in this list.
            txtEarning.setVisibility(View.GONE);

            //Priority
            txtPriority.setText(Html.fromHtml("<u>"+job.pr_nm+"</u>"));
            // The text colour comes from txt_clr when set; otherwise the layout's colour is used.
            if (!TextUtils.isEmpty(job.txt_clr)) {
                // parseColor accepts forms such as #RRGGBB and #AARRGGBB, and throws
                // IllegalArgumentException for text it cannot read.
                txtPriority.setTextColor(Color.parseColor(job.txt_clr));
            } else {
                txtPriority.setTextColor(defaultPriorityColors);
            }

            GradientDrawable gd_return = (GradientDrawable) txtJobType.getBackground();
            // mutate gives this view its own copy of the drawable state. Without it, setColor
            // could recolour every view that shares the same background resource.
            gd_return.mutate();
            // Each colour is applied only when it is set. Otherwise the badge keeps its current
            // colour, which on a recycled holder is the one set by its previous bind.
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_bg_color)){
                gd_return.setColor(Color.parseColor(userInfo.response.user_info.return_bg_color));
            }
            if (!TextUtils.isEmpty(userInfo.response.user_info.return_txt_color)){
                txtJobType.setTextColor(Color.parseColor(userInfo.response.user_info.return_txt_color));
            }


            GradientDrawable gd_priority = (GradientDrawable) txtPriority.getBackground();
            gd_priority.mutate();
            if (!TextUtils.isEmpty(job.bg_clr)) {
                gd_priority.setColor(Color.parseColor(job.bg_clr));
            } else {
                // A priority without bg_clr falls back to the app's green background colour.
                gd_priority.setColor(mContext.getResources().getColor(R.color.background_color_green));
            }

            GradientDrawable gd_status = (GradientDrawable) llAccept.getBackground();
            gd_status.mutate();
            // The status pill takes the job's status colour first, and the reassigned branch below
            // may replace it.
            int color = Color.parseColor(job.j_st_clr);
            gd_status.setColor(color);

            // When assign_status is "1", the waiting icon, the reassigned label and a fixed amber
            // colour override the status text and colour set above.
            if ("1".equals(job.assign_status)){
                imgTick.setImageResource(R.drawable.ic_waiting);
                txtStatus.setText(R.string.str_reassigned);
                gd_status.setColor(Color.parseColor("#FFC107"));
            } else {
                imgTick.setImageDrawable(defaultTick);
            }

            // st_id is turned into a string and compared as text. Example: st_id 5, assign_jobs 1,
            // not assigned to this user gives isStatus true, so routes are hidden. st_id 3 with
            // assign_jobs 1 gives false, so routes are shown when present.
            String job_status = String.valueOf(job.st_id);
            boolean isStatus = job_status.equals("5") || job_status.equals("8") || job_status.equals("2");
            // The assignment counts as the current user's only when assign_status is "1" and
            // assign_courier_id equals the stored user id.
            boolean isAssignedToMe = "1".equals(job.assign_status) && userInfo.response.user_info.user_id.equals(job.assign_courier_id);
            // Routes are shown for jobs outside these statuses, or for jobs assigned to the current courier
            if ((!isStatus && job.assign_jobs != 2) ||
                    isAssignedToMe) {
                // With both routes set, a single combined string is shown and the label is hidden.
                // With only one route set, the label says which route it is.
                if (!TextUtils.isEmpty(job.from_route) || !TextUtils.isEmpty(job.to_route)) {
                    viewFifth.setVisibility(View.VISIBLE);;
                    txtFromToRoute.setVisibility(View.VISIBLE);;

                    if (!TextUtils.isEmpty(job.from_route) && !TextUtils.isEmpty(job.to_route)){
                        lblFromToRoute.setVisibility(View.GONE);;
                        txtFromToRoute.setText(mContext.getString(R.string.str_from_to_route, job.from_route, job.to_route));;
                    } else if (!TextUtils.isEmpty(job.from_route)){
                        lblFromToRoute.setVisibility(View.VISIBLE);
                        lblFromToRoute.setText(mContext.getString(R.string.str_lbl_from_route));
                        txtFromToRoute.setText(job.from_route);
                    } else if (!TextUtils.isEmpty(job.to_route)){
                        lblFromToRoute.setVisibility(View.VISIBLE);
                        lblFromToRoute.setText(mContext.getString(R.string.str_lbl_to_route));
                        txtFromToRoute.setText(job.to_route);
                    }
                } else {
                    viewFifth.setVisibility(View.GONE);;
                    txtFromToRoute.setVisibility(View.GONE);;
                    lblFromToRoute.setVisibility(View.GONE);
                }
            } else {
                viewFifth.setVisibility(View.GONE);
                txtFromToRoute.setVisibility(View.GONE);
                lblFromToRoute.setVisibility(View.GONE);
            }
        }
    }
}
