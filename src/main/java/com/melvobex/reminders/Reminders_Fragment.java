/*
 * Shows a paged list of driver reminders loaded from the driver_reminders service, one page per
 * request, appending each page into mRemindersInfoBeanList, which ReminderAdapter draws. Requests
 * run on first display, on swipe-to-refresh (which restarts at page 1), and when the scroll
 * listener reaches the end of the list while fewer items than the server's total_count are loaded.
 * isLoading and prevItemCount keep a page from being requested twice, and a failed later page
 * rolls pageCount back. Tapping an item opens ReminderDetailActivity through launcherClick, whose
 * result patches that item in place; a pending Dashboard.REMINDER opens the detail first through
 * launcherDetails instead of loading the list.
 */
package com.melvobex.reminders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melvobex.Adapter.ReminderAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Dashboard;
import com.melvobex.Models.DriverReminders;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reminders_Fragment extends Fragment {
    /**
     * Footer indicator shown while a further page loads; every success or error response hides it
     * again.
     */
    private LinearLayout lin_dialog;
    private RecyclerView recyclerviewReminders;
    private SwipeRefreshLayout swipeRefreshReminders;
    private Context mContext;
    Activity act;
    private FrameLayout listview_layout;
    /**
     * pageCount is the 1-based page last requested; totalCount holds the server's total_count, and
     * paging stops once the list holds that many items.
     */
    int pageCount = 1, totalCount;
    private LinearLayoutManager layoutManager;
    /**
     * Set by the scroll trigger and cleared by every response; the parameter of
     * callServiceForRemindersListing shadows it, so the callbacks write
     * Reminders_Fragment.this.isLoading.
     */
    boolean isLoading = false;
    /**
     * Last-visible position at which the previous page was requested, so the same scroll position
     * cannot request another page.
     */
    int prevItemCount = 0;
    private TextView txtNoDataFound;
    /**
     * Passed to the adapter at construction and only ever cleared or appended in place, each
     * change followed by a notify call.
     */
    private final List<DriverReminders.ResponseBean.RemindersInfoBean> mRemindersInfoBeanList = new ArrayList<>();
    private ReminderAdapter reminderAdapter;
    /**
     * Index of the last tapped item, read by launcherClick when the detail screen returns.
     */
    private int currentPosition = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_reminders, container, false);

        // act is already set here because onAttach runs before onCreateView, so the layout manager
        // below gets a non-null context.
        mContext = getActivity();

        recyclerviewReminders = view.findViewById(R.id.recyclerviewReminders);
        listview_layout = view.findViewById(R.id.list_layout);
        lin_dialog = view.findViewById(R.id.lin_dialog);
        txtNoDataFound = view.findViewById(R.id.txtNoDatafound);

        swipeRefreshReminders = view.findViewById(R.id.swipeRefreshReminders);

        layoutManager = new LinearLayoutManager(act, RecyclerView.VERTICAL, false);
        recyclerviewReminders.setLayoutManager(layoutManager);
        recyclerviewReminders.setItemAnimator(new DefaultItemAnimator());

        lin_dialog.setVisibility(View.GONE);

        // In this branch no listing request is made now; the list loads only if the detail screen
        // returns RESULT_OK. Clearing REMINDER makes a later recreation load the list normally.
        if (!TextUtils.isEmpty(Dashboard.REMINDER)) {
            // Open the reminder from a notification for a result, so the list refreshes when it comes back
            Intent intent = new Intent(mContext, ReminderDetailActivity.class);
            intent.putExtra("dr_dt_id", Dashboard.REMINDER);
            launcherDetails.launch(intent);

            Dashboard.REMINDER = "";
        } else {
            callServiceForRemindersListing(true);
        }

        // Resetting to page 1 and emptying the list first makes onSuccess take its
        // replace-the-list path; reminderAdapter is already assigned by the time this listener can
        // fire.
        swipeRefreshReminders.setOnRefreshListener(() -> {
            pageCount = 1;
            mRemindersInfoBeanList.clear();
            reminderAdapter.notifyDataSetChanged();
            callServiceForRemindersListing(false);
            swipeRefreshReminders.setRefreshing(true);

        });

        recyclerviewReminders.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisible = layoutManager.findLastVisibleItemPosition();

                if (!isLoading && totalItemCount > 0) {
                    // Example: 20 items, first visible 8, last visible 12: 8 + 12 = 20 >= 19, and
                    // if 12 differs from prevItemCount and 20 < totalCount (say 45), page 2 is
                    // requested.
                    if ((firstVisibleItem + lastVisible) >= totalItemCount - 1 && (lastVisible != prevItemCount)) {
                        if (mRemindersInfoBeanList.size() < totalCount) {
                            pageCount = pageCount + 1;
                            prevItemCount = lastVisible;
                            lin_dialog.setVisibility(View.VISIBLE);
                            // Blocks further page requests until the response resets the
                            // field.
                            isLoading = true;
                            txtNoDataFound.setVisibility(View.GONE);
                            callServiceForRemindersListing(false);
                        }
                    } else {
                        // Hides the footer whenever a scroll does not reach the trigger condition.
                        lin_dialog.setVisibility(View.GONE);
                    }

                }
            }

        });

        reminderAdapter = new ReminderAdapter(mContext, mRemindersInfoBeanList, mOnReminderClickListener);
        recyclerviewReminders.setAdapter(reminderAdapter);

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        act = (Activity) context;
    }

    /**
     * Sends the page number and the company id from the preference stored under C_I; the boolean
     * is only forwarded to ServerAccess.getResponse.
     */
    private void callServiceForRemindersListing(boolean isLoading) {
        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageCount));
        params.put("company_id", CommonUtilities.getPreference(act, "C_I"));

        ServerAccess.getResponse(act, "driver_reminders", params, isLoading, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String result) {
                lin_dialog.setVisibility(View.GONE);
                txtNoDataFound.setVisibility(View.GONE);
                DriverReminders driverReminders = new Gson().fromJson(result, DriverReminders.class);
                // A 200 response clears the loading flag and refreshes totalCount on every page,
                // not only the first.
                if (driverReminders.getResponse().getCode() == 200) {
                    if (driverReminders.getResponse() != null) {
                        Reminders_Fragment.this.isLoading = false;
                        totalCount = driverReminders.getResponse().getTotal_count();

                        // Page 1 replaces the whole list, reattaches the adapter, stops the
                        // refresh spinner and shows the list; later pages only append.
                        if (pageCount == 1) {
                            mRemindersInfoBeanList.clear();
                            mRemindersInfoBeanList.addAll(driverReminders.getResponse().getReminders_info());
                            recyclerviewReminders.setAdapter(reminderAdapter);
                            swipeRefreshReminders.setRefreshing(false);
                            recyclerviewReminders.setEnabled(true);
                            listview_layout.setVisibility(View.VISIBLE);
                        } else {
                            mRemindersInfoBeanList.addAll(driverReminders.getResponse().getReminders_info());
                        }
                        reminderAdapter.notifyDataSetChanged();

                        // The response's compliance_data and display_progress are stored in
                        // preferences after each successful page.
                        CommonUtilities.setPreference(mContext, "compliance_data", driverReminders.getResponse().getCompliance_data());
                        CommonUtilities.setPreference(act, "display_progress", driverReminders.getResponse().getDisplay_progress());

                    }
                } else {
                    // Non-200: on page 1 the list is hidden and the server's message shown; on a
                    // later page the increment is undone. Example: page 3 fails, pageCount returns
                    // to 2, and the next trigger asks for page 3 again.
                    Reminders_Fragment.this.isLoading = false;
                    if (pageCount == 1) {
                        recyclerviewReminders.setAdapter(null);
                        swipeRefreshReminders.setRefreshing(false);
                        txtNoDataFound.setVisibility(View.VISIBLE);
                        listview_layout.setVisibility(View.GONE);
                        txtNoDataFound.setText(driverReminders.getResponse().getMsg());
                    } else {
                        pageCount = pageCount - 1;
                    }
                }

                // Runs after both the 200 and the non-200 paths, forcing both preferences to "0"
                // whenever no reminders are held.
                if (mRemindersInfoBeanList.isEmpty()) {
                    CommonUtilities.setPreference(mContext, "compliance_data", "0");
                    CommonUtilities.setPreference(act, "display_progress", "0");
                }
            }

            @Override
            public void onError(String result) {
                // The list is kept as it was; pageCount is only rolled back above 1, so it never
                // drops below 1.
                lin_dialog.setVisibility(View.GONE);
                swipeRefreshReminders.setRefreshing(false);
                Reminders_Fragment.this.isLoading = false;
                if (pageCount > 1) {
                    pageCount = pageCount - 1;
                }
            }
        });

    }


    // Reloads the list when a reminder opened from a notification returns RESULT_OK
    ActivityResultLauncher<Intent> launcherDetails = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Reloads from whatever pageCount currently holds, which is 1 when this follows the
        // notification path.
        if (result.getResultCode() == Activity.RESULT_OK) {
            callServiceForRemindersListing(true);
        }
    });

    // Copies the changes returned by the detail screen into the clicked item
    ActivityResultLauncher<Intent> launcherClick = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // A result without an Intent leaves the item untouched and unread state unchanged.
        if (result.getData() == null) {
            return;
        }

        // Only six fields of the returned JSON reach the list item, with is_read forced to "1";
        // every other field keeps its listed value, and notifyItemChanged redraws just that row.
        final String string = result.getData().getStringExtra("UpdatedItem");
        DriverReminders.ResponseBean.RemindersInfoBean remindersInfoBean1 = new Gson().fromJson(string, DriverReminders.ResponseBean.RemindersInfoBean.class);
        final DriverReminders.ResponseBean.RemindersInfoBean remindersInfoBean = mRemindersInfoBeanList.get(currentPosition);
        remindersInfoBean.setIs_read("1");
        remindersInfoBean.setAllow_documents(remindersInfoBean1.getAllow_documents());
        remindersInfoBean.setUploaded_cnt(remindersInfoBean1.getUploaded_cnt());
        remindersInfoBean.setRequired_cnt(remindersInfoBean1.getRequired_cnt());
        remindersInfoBean.setIs_agreed(remindersInfoBean1.getIs_agreed());
        remindersInfoBean.setCompliance_answer(remindersInfoBean1.getCompliance_answer());
        reminderAdapter.notifyItemChanged(currentPosition, remindersInfoBean);
    });

    ReminderAdapter.onReminderClickListener mOnReminderClickListener = new ReminderAdapter.onReminderClickListener() {
        @Override
        public void onClick(int position) {
            // Stored before launching because the result callback receives no position of its own.
            currentPosition = position;
            Intent intent = new Intent(mContext, ReminderDetailActivity.class);
            // An empty dr_dt_id plus the serialized item is sent, whereas the notification path
            // sends only the id.
            intent.putExtra("dr_dt_id", "");
            intent.putExtra("model", new Gson().toJson(mRemindersInfoBeanList.get(position)));
            launcherClick.launch(intent);
        }
    };
}
