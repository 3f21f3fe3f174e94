/*
 * Shows the driver's job history as a paged list. onCreateView wires the views and requests page 1
 * of "driver_job_history" for the company id stored under "C_I". Page 1 builds a new adapter over
 * the shared list, and later pages append to it and notify. Pull-to-refresh resets the page and
 * list. Scrolling near the end asks for the next page while the list is shorter than the server's
 * total, with isLoading and prevItemCount blocking duplicates. Tapping a row fetches "job_info",
 * stores the reply and opens JobDetailsActivity with the row's date. The context comes from
 * onAttach, so every call depends on the fragment being attached first.
 */
package com.melvobex.JobHistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.melvobex.Adapter.JobHistoryListAdapter;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.JobHistoryList;
import com.melvobex.Models.JobInfo;
import com.melvobex.Models.UserInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import static com.melvobex.Config.CommonUtilities.alertdialog;
import static com.melvobex.Config.CommonUtilities.getPreference;
import static com.melvobex.Config.CommonUtilities.setPreference;

public class Job_History_Fragment extends Fragment {
    /**
     * Set in onAttach and used as the Context for every server call and preference read.
     */
    Activity act;
    FrameLayout listview_layout;
    /**
     * The adapter holds this same list, so paging and refresh change what the RecyclerView shows.
     */
    ArrayList<JobHistoryList.response.history_info> list;
    LinearLayoutManager layoutManager;
    RecyclerView recycler_view;
    LinearLayout lin_dialog;
    JobHistoryListAdapter adapter;
    OnEventListener1 listner;
    SwipeRefreshLayout swiperefresh;
    /**
     * model is the page-1 reply whose history_info is later pointed at the full list; modelJobs is
     * the latest reply.
     */
    JobHistoryList model, modelJobs;
    boolean isLoading = false;

    TextView txtempty;
    /**
     * Last visible position that triggered a load; reset to 0 after a failed later page so the
     * same position can trigger a retry.
     */
    int prevItemCount = 0;
    /**
     * total_count from the last successful reply; paging stops once the list holds this many rows.
     */
    int tc;
    private UserInfo userInfo;

    public Job_History_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_job_history, container, false);
        recycler_view = layout.findViewById(R.id.recycler_view);
        lin_dialog = layout.findViewById(R.id.lin_dialog);
        listview_layout = layout.findViewById(R.id.listview_layout);
        swiperefresh = layout.findViewById(R.id.swiperefresh);
        txtempty = layout.findViewById(R.id.txtempty);
        // The stored user info supplies the display_earnings flag passed to the adapter.
        userInfo = new UserInfo().response(getPreference(act, "U_Info"));
        if (getActivity() != null) {
            if (((Dashboard) getActivity()).getSupportActionBar() !=null) {
                Objects.requireNonNull(((Dashboard) getActivity()).getSupportActionBar()).setTitle("");
            }
        }
        // The title and icon live on static views of Dashboard, so this screen overwrites whatever
        // the previous screen set.
        Dashboard.pageTitle.setText(R.string.str_job_history);
        Dashboard.pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.clock, null));
        list = new ArrayList<>();
        layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);
        lin_dialog.setVisibility(View.GONE);

        // Only the first load passes true for isShow; refresh and paging pass false.
        call_job_list_api(true);

        swiperefresh.setOnRefreshListener(() -> {
            // Resetting to page 1 makes the response build a new adapter over the cleared list
            // instead of appending. There is no adapter yet when the first page was empty.
            pageCount = 1;
            list.clear();
            if (adapter != null) adapter.notifyDataSetChanged();
            call_job_list_api(false);
            swiperefresh.setRefreshing(true);
        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A load starts when first plus last visible position reaches the adapter's total
                // item count. Example: 20 items, rows 8 to 12 visible: 8 + 12 = 20, so page 2 is
                // requested. prevItemCount stops a repeat request for the same last position.
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (!isLoading) {

                    if (totalItemCount > 0) {
                        if (((lastVisibleItem + firstVisibleItem) >= totalItemCount)
                                && lastVisibleItem != prevItemCount) {
                            if (list.size() < tc) {
                                pageCount++;
                                prevItemCount = lastVisibleItem;

                                lin_dialog.setVisibility(View.VISIBLE);

                                // The reply or an error clears this flag, and a failed page is
                                // asked for again on the next scroll.
                                isLoading = true;
                                call_job_list_api(false);
                            }
                        } else {
                            lin_dialog.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Maps the tapped row view to its position in the RecyclerView and uses that list entry's
        // job id, date and multileg id.
        listner = view -> {
            int pos = recycler_view.getChildLayoutPosition(view);
            call_job_info_api(list.get(pos).job_id, list.get(pos).jb_d_d, list.get(pos).job_multileg_id);
        };

        return layout;
    }

    /**
     * The raw reply is saved under "pref_job_details" before its code is checked, so even a
     * non-200 reply replaces the stored details. Only the date travels as an Intent extra.
     */
    void call_job_info_api(String job_id, final String date, String job_multileg_id) {
        Map<String, String> params = new HashMap<>();
        params.put("job_id", job_id);
        params.put("job_multileg_id", job_multileg_id);
        ServerAccess.getResponse(act, "job_info", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                final JobInfo model = new JobInfo().response(result);
                setPreference(act, "pref_job_details", result);
                if (model.response.code == 200) {
                    startActivity(new Intent(act, JobDetailsActivity.class).putExtra("date", date));
                } else {
                    alertdialog(act, model.response.msg, null);
                }
            }

            @Override
            public void onError(String error) {
                alertdialog(act, error, null);
            }
        });
    }

    /**
     * Page to request; paging increments it before the request, and failures on later pages step
     * it back.
     */
    int pageCount = 1;

    /**
     * A non-200 reply on page 1 hides the list and shows the server message. On later pages it is
     * ignored. Network errors stop the refresh indicator and, on page 1, show the error message.
     */
    void call_job_list_api(boolean isShow) {
        Map<String, String> params = new HashMap<>();
        // Page numbers start at 1; pageCount 1 is also how the reply handler tells a first load
        // from an appended page.
        params.put("page_no", String.valueOf(pageCount));
        params.put("company_id", getPreference(act, "C_I"));
        ServerAccess.getResponse(act, "driver_job_history", params, isShow, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                lin_dialog.setVisibility(View.GONE);
                modelJobs = new JobHistoryList().response(result);
                if (modelJobs.response.code == 200) {
                    isLoading = false;
                    tc = modelJobs.response.total_count;
                    // Page 1 always builds a fresh adapter, which is why refresh clears the list
                    // before asking again.
                    if (pageCount == 1) {
                        model = modelJobs;
                        list.addAll(model.response.history_info);
                        adapter = new JobHistoryListAdapter(act, list, listner, userInfo.response.user_info.display_earnings);
                        recycler_view.setAdapter(adapter);
                        swiperefresh.setRefreshing(false);
                        recycler_view.setEnabled(true);
                        listview_layout.setVisibility(View.VISIBLE);
                        txtempty.setVisibility(View.GONE);
                    } else {
                        list.addAll(modelJobs.response.history_info);
                        // After the first append, model's history_info and list are the same
                        // object.
                        model.response.history_info = list;
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    isLoading = false;
                    if (pageCount == 1) {
                        recycler_view.setAdapter(null);
                        swiperefresh.setRefreshing(false);
                        listview_layout.setVisibility(View.GONE);
                        txtempty.setVisibility(View.VISIBLE);
                        txtempty.setText(modelJobs.response.msg);
                    } else {
                        // Steps the page back so the next scroll asks for the same page again.
                        pageCount = pageCount - 1;
                        prevItemCount = 0;
                    }
                }
            }

            @Override
            public void onError(String error) {
                lin_dialog.setVisibility(View.GONE);
                swiperefresh.setRefreshing(false);
                isLoading = false;
                if (pageCount == 1) {
                    listview_layout.setVisibility(View.GONE);
                    txtempty.setVisibility(View.VISIBLE);
                    txtempty.setText(error);
                } else {
                    pageCount = pageCount - 1;
                    prevItemCount = 0;
                }
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context has to be an Activity, or this cast throws ClassCastException.
        act = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handed to the adapter so a row tap comes back here with the tapped row's view.
     */
    public interface OnEventListener1 {
        void ClickEvent(View view);
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MyApplication) act.getApplication()).getDefaultTracker().setScreenName("Job History");
        ((MyApplication) act.getApplication()).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

}
