/*
 * Shows a paged, selectable list of jobs assigned for transfer and lets the user accept or reject
 * them, one at a time or in bulk, through the `approve_reject_job_request` endpoint.
 * `onCreateView` wires the list, the swipe-refresh, the infinite scroll and the row click
 * listener, then loads page one through `callGetAssignedJobs`. That method appends each page to
 * the shared `list` that the adapter renders. `pageCount`, `tc`, `isLoading` and `prevItemCount`
 * together decide when another page is fetched. A long press or tap during selection starts a
 * support action mode, and the bottom Accept/Reject buttons act on the adapter's selected rows;
 * when no jobs remain, an EventBus event moves the app to the my-jobs screen after a short delay.
 */
package com.melvobex.TransferJob;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.melvobex.Adapter.JobsMultiSelectAdapterListener;
import com.melvobex.Adapter.TransferJobAdapter;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ServerAccess;
import com.melvobex.Config.TouchImageView;
import com.melvobex.Dashboard;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.ReassignJobInfo;
import com.melvobex.Models.TransferJobsList;
import com.melvobex.Models.UserInfo;
import com.melvobex.MyApplication;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TransferJobFragment extends Fragment {
    /**
     * Host activity captured in `onAttach`; every dialog, preference read and server call uses it
     * as the context.
     */
    private Activity act;
    private RecyclerView recycler_view;
    private SwipeRefreshLayout swiperefresh;
    private TransferJobAdapter adapter;
    /**
     * Backing data shared with the adapter by reference, so every add, remove or clear here must
     * be followed by the matching adapter notify call.
     */
    private ArrayList<TransferJobsList.ResponseBean.AssignedjobsInfoBean> list;
    private LinearLayoutManager layoutManager;
    private LinearLayout lin_dialog;
    /**
     * Static flag that other classes can read: true from attach through resume, reset to false on
     * detach.
     */
    public static boolean isScreenOpen;
    private UserInfo userInfo;
    /**
     * Total job count reported by the server on the last successful page; paging stops once
     * `list.size()` reaches it.
     */
    private int tc;
    /**
     * One-based page number sent as `page_no`; reset to 1 before any full reload so the success
     * handler takes its first-page branch.
     */
    private int pageCount = 1;
    /**
     * Set when a scroll-triggered page request is in flight, so further scroll events cannot queue
     * a duplicate request.
     */
    private boolean isLoading = false;
    /**
     * Last visible position that already triggered a page load, so small scrolls at the same spot
     * do not fire the same load twice.
     */
    private int prevItemCount = 0;
    private TextView txtempty;
    private RelativeLayout listview_layout;
    private ActionModeCallback actionModeCallback;
    private ActionMode actionMode;
    private Menu menu;
    private Dialog dialog1;
    /**
     * Id of the row whose detail screen was last opened; the activity-result callback uses it to
     * find and remove that row.
     */
    private String reassignId;

    public TransferJobFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_transfer_job, container, false);
        recycler_view = rootView.findViewById(R.id.recycler_view);
        lin_dialog = rootView.findViewById(R.id.lin_dialog);
        listview_layout = rootView.findViewById(R.id.listview_layout);
        swiperefresh = rootView.findViewById(R.id.swiperefresh);
        txtempty = rootView.findViewById(R.id.txtempty);
        TextView btnAccept = rootView.findViewById(R.id.btnAccept);
        TextView btnReject = rootView.findViewById(R.id.btnReject);
        // Safe to use `act` here because `onAttach` runs before `onCreateView`; the stored user
        // record supplies the earnings flag for the adapter and the accept rules.
        userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
        setHasOptionsMenu(true);
        if (getActivity() != null) {
            Objects.requireNonNull(((Dashboard) getActivity()).getSupportActionBar()).setTitle("");
        }
        Dashboard.pageTitle.setText(R.string.str_transfer_job);
        Dashboard.pageImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.mipmap.transfer, null));

        list = new ArrayList<>();
        layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);

        lin_dialog.setVisibility(View.GONE);

        // SWIPE TO REFRESH LAYOUT IMPLEMENTATION!
        swiperefresh.setOnRefreshListener(() -> {
            pageCount = 1;
            list.clear();
            adapter.notifyDataSetChanged();
            callGetAssignedJobs(false);
            swiperefresh.setRefreshing(true);
        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Reads positions from the layout manager on every scroll event to decide whether
                // the next page is due.
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    if (totalItemCount > 0) {
                        // The load fires when first plus last visible positions reach the item
                        // count; for example, with 20 items, first 9 and last 12 give 21 ≥ 20, so
                        // page two is requested if fewer than `tc` rows are loaded.
                        if ((lastVisibleItem + firstVisibleItem) >= totalItemCount
                                && lastVisibleItem != prevItemCount) {
                            if (list.size() < tc) {
                                pageCount++;
                                // Records the triggering position and raises `isLoading` before
                                // the call, so the footer loader stays visible until the response
                                // handler hides it.
                                prevItemCount = lastVisibleItem;
                                lin_dialog.setVisibility(View.VISIBLE);
                                isLoading = true;
                                callGetAssignedJobs(false);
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

        JobsMultiSelectAdapterListener clickOrderListener = new JobsMultiSelectAdapterListener() {

            @Override
            public void onMessageRowClicked(View v, int position) {

                // While any row is selected, taps only toggle selection instead of opening dialogs
                // or the detail screen.
                if (adapter.getSelectedItemCount() > 0) {
                    enableActionMode(position);
                } else {
                    // Re-reads the stored user record on each tap so availability, agreement and
                    // billing flags reflect the latest saved values rather than those from view
                    // creation.
                    userInfo = new UserInfo().response(CommonUtilities.getPreference(act, "U_Info"));
                    if (v.getId() == R.id.llAccept) {
                        if (!getAvailableStatusForMyJobs(userInfo)) {
                            showUnavailableDialog();
                        } else {
                            // When an agreement is pending, accepting is replaced by a prompt
                            // whose OK posts an event to open the reminder list; no job is
                            // accepted on this path.
                            if ("1".equals(userInfo.response.user_info.is_accept_req_agrement)) {
                                CommonUtilities.showCommonDialog(act, userInfo.response.user_info.accept_req_agrement_msg, act.getResources().getString(R.string.str_ok), act.getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                                        }
                                    }
                                });
                            } else {
                                // Billing type 2 only allows accepting once both the Stripe
                                // connection and card flags equal 1; otherwise an add-card alert
                                // is shown and nothing is sent.
                                if (userInfo.response.user_info.customer_bill_type == 2) {
                                    if (userInfo.response.user_info.stripe_connected == 1 && userInfo.response.user_info.is_card_added == 1) {
                                        CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), (dialog, which) -> {
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // Flag 1 means accept and 2 means reject in
                                                // `approve_reject_job_request`.
                                                callApproveReject(1, position);
                                            }
                                        });
                                    } else {
                                        new AlertDialog.Builder(act)
                                                .setMessage(R.string.str_alert_add_card)
                                                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .create()
                                                .show();
                                    }
                                } else {
                                    CommonUtilities.showCommonDialog(act, getString(R.string.msg_accept_job_request), getString(R.string.str_yes), getString(R.string.str_no), (dialog, which) -> {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            callApproveReject(1, position);
                                        }
                                    });
                                }
                            }
                        }
                    } else if (v.getId() == R.id.llReject) {
                        if (getAvailableStatusForMyJobs(userInfo)) {
                            CommonUtilities.showCommonDialog(act, getString(R.string.msg_reject_job_request), getString(R.string.str_yes), getString(R.string.str_no), (dialog, which) -> {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callApproveReject(2, position);
                                }
                            });
                        } else {
                            showUnavailableDialog();
                        }
                    } else {
                        // Any other tap opens the job detail map screen. The reassign id is kept
                        // so a RESULT_OK return can drop this row without a reload.
                        Intent intent = new Intent(act, Job_Details_Map_Activity.class);
                        reassignId = list.get(position).getId();
                        intent.putExtra("jobID", "" + list.get(position).getJob_id());
                        intent.putExtra("jobMultiLegId", "" + list.get(position).job_multileg_id);
                        intent.putExtra("reassignId", "" + list.get(position).getId());
                        launcherTransfer.launch(intent);
                    }
                }
            }

            @Override
            public void onRowLongClicked(View v, int position) {
                enableActionMode(position);
            }
        };

        // The adapter receives the same list instance and the earnings display flag from the user
        // record read above.
        adapter = new TransferJobAdapter(act, list, clickOrderListener, userInfo.response.user_info.display_earnings);
        recycler_view.setAdapter(adapter);

        // Initial load passes true for the server-access flag, whereas refresh and paging pass
        // false.
        callGetAssignedJobs(true);

        if (getArguments() != null) {
            getArguments().getString("assign_id");
        }

        actionModeCallback = new ActionModeCallback();

        btnAccept.setOnClickListener(v -> {
            // The bulk Accept button applies the same agreement gate as single-row accept, but
            // does not check availability or billing.
            if ("1".equals(userInfo.response.user_info.is_accept_req_agrement)) {
                CommonUtilities.showCommonDialog(act, userInfo.response.user_info.accept_req_agrement_msg, act.getResources().getString(R.string.str_ok), act.getResources().getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_REMINDER_LIST));
                        }
                    }
                });
            } else {
                callConfirmRequest(1);
            }
        });
        // Reject skips the agreement gate and goes straight to the bulk confirmation dialog with
        // flag 2.
        btnReject.setOnClickListener(v -> callConfirmRequest(2));
        btnAccept.setOnTouchListener(new TouchImageView());
        btnReject.setOnTouchListener(new TouchImageView());

        return rootView;
    }

    /**
     * Passes each loaded index through `enableActionMode`, which starts the action mode if needed
     * and toggles that row in the adapter.
     */
    private void selectAllDepots() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                enableActionMode(i);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_transfer_jobs, menu);
        // Kept so `setSelectAllMenuVisible` can show or hide the select-all item after each page
        // load.
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_select_all) {
            selectAllDepots();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setSelectAllMenuVisible(boolean isVisible) {
        // Guards against the menu not yet being inflated when a load finishes before the options
        // menu is created.
        if (menu != null && menu.findItem(R.id.action_select_all) != null) {
            menu.findItem(R.id.action_select_all).setVisible(isVisible);
        }
    }

    private void enableActionMode(int position) {
        // Only one action mode exists at a time; `onDestroyActionMode` nulls the field so the next
        // selection starts a fresh one.
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) act).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(position);
    }

    private void toggleSelection(int position) {
        adapter.toggleSelection(position);
        int count = adapter.getSelectedItemCount();
        // Removing the last selection finishes the action mode, whose destroy callback clears the
        // selections and re-enables swipe refresh.
        if (count == 0) {
            actionMode.finish();
        } else {
            setMenuItemTitle(count);
            actionMode.invalidate();
        }
    }

    public void setMenuItemTitle(int title) {
        if (actionMode != null) {
            // The count is prefixed to the localized suffix; for example, 3 selected rows give "3"
            // followed by the jobs-selected text.
            actionMode.setTitle(title + act.getString(R.string.txt_jobs_selected));
        }
    }

    private void callConfirmRequest(int flag) {
        // Bulk actions need at least one selected row; with none, a toast is shown and no dialog
        // opens.
        if (adapter.getSelectedItemCount() == 0) {
            CommonUtilities.ShowCustomToast(act, getString(R.string.msg_no_jobs_selected));
            return;
        }
        dialog1 = new Dialog(act);
        dialog1.setContentView(R.layout.dialog_confirm_job);
        // Not cancelable, so only Cancel or a successful confirm (which dismisses it in the
        // response handler) closes it.
        dialog1.setCancelable(false);
        dialog1.show();
        // Width is forced to match the parent after `show()`, which is when the dialog's window
        // gets its content.
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView txtMsg = dialog1.findViewById(R.id.txtMsg);
        if (flag == 1) {
            // The selected job ids are formatted into the accept or reject message, which is then
            // rendered as HTML.
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_accept_jobs_request, adapter.getSelectedJobIds())));
        } else {
            txtMsg.setText(CommonUtilities.getHtmlText(getString(R.string.msg_reject_jobs_request, adapter.getSelectedJobIds())));
        }

        View btnCancel = dialog1.findViewById(R.id.btnCancel);
        View btnConfirm = dialog1.findViewById(R.id.btnConfirm);

        btnConfirm.setOnClickListener(v -> callApproveRejectAll(flag));
        btnCancel.setOnClickListener(v -> dialog1.dismiss());

        btnConfirm.setOnTouchListener(new TouchImageView());
        btnCancel.setOnTouchListener(new TouchImageView());
    }

    private boolean getAvailableStatusForMyJobs(UserInfo data) {
        // A user counts as available only when `is_available` is the string "1"; any other value
        // blocks accept and reject with the unavailable dialog.
        return data.response.user_info.is_available.equals("1");
    }

    /**
     * Single-button notice: the No button is hidden and Yes, relabelled OK, only dismisses.
     */
    private void showUnavailableDialog() {
        Dialog dialog = new Dialog(act);
        dialog.setContentView(R.layout.confirmation_dialog);
        dialog.show();
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        AppCompatTextView btnYes = dialog.findViewById(R.id.btnYes);
        AppCompatTextView btnNo = dialog.findViewById(R.id.btnNo);
        CommonUtilities.setFontFamily(act, txtMsg, "Roboto-Bold.ttf");
        txtMsg.setText(R.string.str_pls_switch_yourself);
        txtMsg.setTextColor(ContextCompat.getColor(act, R.color.text_color));
        btnYes.setText(getResources().getString(R.string.str_ok));
        btnYes.setOnTouchListener(new TouchImageView());
        btnNo.setVisibility(View.GONE);
        btnYes.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    private void callApproveReject(int flag, int position) {
        Map<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag));
        // Sends the row's assignment id, not its job id, as `assign_id`.
        params.put("assign_id", list.get(position).getId());
        ServerAccess.getResponse(act, "approve_reject_job_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                ReassignJobInfo assignjobInfo = new Gson().fromJson(response, ReassignJobInfo.class);
                if (200 == assignjobInfo.getResponse().getCode()) {
                    // A successful accept or reject clears the cached "RouteData" preference.
                    CommonUtilities.setPreference(act, "RouteData", "");
                    CommonUtilities.ShowCustomToast(act, assignjobInfo.getResponse().getAssignedjob_info().getMessage());
                    list.remove(position);
                    adapter.notifyItemRemoved(position);
                    // Rows after the removed one are rebound so their click positions match the
                    // shifted list.
                    adapter.notifyItemRangeChanged(position, list.size());
                    changeVisibility();
                    // When the last row is handled, the app moves on to my jobs via
                    // `waitForSomeTime`.
                    if (list.isEmpty()) {
                        TransferJobFragment.this.waitForSomeTime();
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, assignjobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String response) {

            }
        });
    }

    private void callApproveRejectAll(int flag) {
        Map<String, String> params = new HashMap<>();
        params.put("flag", String.valueOf(flag));
        // Sends all selected assignment ids in one `assign_id` value, built as a string by the
        // adapter.
        params.put("assign_id", adapter.getSelectedItemsAsString());
        ServerAccess.getResponse(act, "approve_reject_job_request", params, true, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                ReassignJobInfo assignjobInfo = new Gson().fromJson(response, ReassignJobInfo.class);
                // The confirmation dialog closes on any parsed response, success or not.
                dialog1.dismiss();
                if (200 == assignjobInfo.getResponse().getCode()) {
                    CommonUtilities.setPreference(act, "RouteData", "");
                    CommonUtilities.ShowCustomToast(act, assignjobInfo.getResponse().getAssignedjob_info().getMessage());
                    // Computed before selections are cleared: if, say, `tc` is 3 and 3 rows were
                    // selected, nothing remains after the call, so navigation follows.
                    boolean noneLeft = adapter.getSelectedItemCount() >= tc;
                    adapter.clearSelections();
                    actionMode.finish();
                    // After a bulk change the list is reloaded from page one rather than patched,
                    // since several rows may have moved.
                    pageCount = 1;
                    list.clear();
                    adapter.notifyDataSetChanged();
                    callGetAssignedJobs(true);
                    if (noneLeft) {
                        TransferJobFragment.this.waitForSomeTime();
                    }
                } else {
                    CommonUtilities.ShowCustomToast(act, assignjobInfo.getResponse().getMsg());
                }
            }

            @Override
            public void onError(String response) {

            }
        });
    }

    private void waitForSomeTime() {
        // After 100 ms, the my-jobs event is posted from the Timer's background thread, not the
        // main thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_GOTO_MY_JOBS));
            }
        }, 100);
    }

    private void changeVisibility() {
        if (list.size() > 0) {
            listview_layout.setVisibility(View.VISIBLE);
            txtempty.setVisibility(View.GONE);
        } else {
            // A server message already placed in the empty view is kept; the default no-jobs text
            // is used only when it is blank.
            if (TextUtils.isEmpty(txtempty.getText().toString())) {
                txtempty.setText(R.string.str_no_jobs_available);
            }
            listview_layout.setVisibility(View.GONE);
            txtempty.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void callGetAssignedJobs(boolean bool) {
        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageCount));
        ServerAccess.getResponse(act, "get_assigned_jobs", params, bool, new ServerAccess.VolleyCallback() {
            @Override
            public void onSuccess(String response) {
                // Every response, success or error, hides the footer loader and clears `isLoading`
                // so scrolling can request again.
                lin_dialog.setVisibility(View.GONE);
                isLoading = false;
                TransferJobsList list_object = new Gson().fromJson(response, TransferJobsList.class);
                if (list_object.getResponse().getCode() == 200) {
                    listview_layout.setVisibility(View.VISIBLE);
                    txtempty.setVisibility(View.GONE);
                    if (list_object.getResponse() != null) {
                        isLoading = false;
                        // Refreshes the total on each page so `list.size() < tc` in the scroll
                        // listener reflects the latest count.
                        tc = list_object.getResponse().getTotal_count();
                        if (pageCount == 1) {
                            list.addAll(list_object.getResponse().getAssignedjobs_info());
                            swiperefresh.setRefreshing(false);
                            recycler_view.setEnabled(true);
                            // The list was emptied before a page-one request, so the new rows are
                            // inserted from position 0.
                            adapter.notifyItemRangeInserted(0, list_object.getResponse().getAssignedjobs_info().size());
                        } else {
                            // Appended pages are inserted after the current last row, so only the
                            // new range is notified.
                            int curSize = list.size();
                            list.addAll(list_object.getResponse().getAssignedjobs_info());
                            adapter.notifyItemRangeInserted(curSize, list_object.getResponse().getAssignedjobs_info().size());
                        }
                    }
                } else {
                    // A non-200 reply on page one replaces the list with the server's message; on
                    // later pages it is ignored and the loaded rows stay.
                    if (pageCount == 1) {
                        swiperefresh.setRefreshing(false);
                        listview_layout.setVisibility(View.GONE);
                        txtempty.setVisibility(View.VISIBLE);
                        txtempty.setText(list_object.getResponse().getMsg());
                    }
                }
                // Select-all is offered only while at least one row is loaded.
                setSelectAllMenuVisible(list != null && list.size() > 0);
            }

            @Override
            public void onError(String response) {
                lin_dialog.setVisibility(View.GONE);
                swiperefresh.setRefreshing(false);
                // A failed scroll-triggered page rolls the page number back, so the next scroll
                // asks for the same page again; for example, a failed page 3 returns `pageCount`
                // to 2.
                if (isLoading && pageCount > 1) {
                    pageCount--;
                }
                isLoading = false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isScreenOpen = true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        act = (Activity) context;
        isScreenOpen = true;
    }

    @Override
    public void onDetach() {
        isScreenOpen = false;
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MyApplication) getActivity().getApplication()).getDefaultTracker().setScreenName("Transfer Job");
        ((MyApplication) getActivity().getApplication()).getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Selection mode lifecycle: swipe refresh is off while selecting, so a pull cannot clear the
     * list under the selection.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            swiperefresh.setEnabled(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs on finish or back press alike, clearing selections and nulling `actionMode` so
            // `enableActionMode` can start a new one.
            adapter.clearSelections();
            swiperefresh.setEnabled(true);
            actionMode = null;
        }
    }

    public interface OnEventListener1 {
        void clickEvent(View v, int position);
    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, as
     * `registerForActivityResult` requires.
     */
    ActivityResultLauncher<Intent> launcherTransfer = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Remove the opened job from the list by its reassign id
                    for (TransferJobsList.ResponseBean.AssignedjobsInfoBean o : list) {
                        // Matches on the reassign id saved when the detail screen was opened; if
                        // nothing matches, the list is left as is.
                        if (o.getId().equals(reassignId)) {
                            int position = list.indexOf(o);
                            list.remove(o);
                            adapter.notifyItemRemoved(position);
                            adapter.notifyItemRangeChanged(position, list.size());
                            changeVisibility();
                            // Stops right after the removal, because continuing a for-each over a
                            // list just modified would throw a ConcurrentModificationException.
                            break;
                        }
                    }
                }
            });
}
