/*
 * Shows the user's wage summary and a paged list of wage entries fetched from "get_wages" through
 * ServerAccess. onCreateView binds the views, requests page 1, and installs pull-to-refresh and
 * scroll-triggered paging. The scroll listener, the refresh listener and the request callbacks
 * share pageCount, list, isLoading, prevItemCount, totalCount and refreshGeneration. A refresh
 * bumps refreshGeneration, so replies to requests made before it are ignored. onAttach must supply
 * activity before onCreateView uses it.
 */
package com.melvobex.wages;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melvobex.Adapter.WagesListAdapter;
import com.melvobex.Config.ServerAccess;
import com.melvobex.JobHistory.Job_History_Fragment;
import com.melvobex.Models.MyWagesDetails;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WagesFragment extends Fragment  {

    RecyclerView recycler_view;
    private WagesListAdapter adapter;
    LinearLayout lin_dialog;
    /**
     * The 1-based page last requested. It is stepped back when a later page fails, so the same
     * page is requested again.
     */
    int pageCount = 1;
    Activity activity;
    TextView txtempty;
    private TextView txtCurrentBalance,txtEarnedSoFar;
    private TextView txtTodayEarning,txtTips;
    private View listview_layout;
    LinearLayout llTipsToday;

    /**
     * The adapter's backing list, mutated in place. Appends only need a notify call, and a refresh
     * clears it.
     */
    ArrayList<MyWagesDetails.ResponseBean.WagesInfoBean> list = new ArrayList<>();

    LinearLayoutManager layoutManager;
    /**
     * isLoading blocks further page requests while one is in flight. prevItemCount is the
     * last-visible position that triggered the latest request, which stops the same position from
     * triggering twice. totalCount is the server's total number of entries.
     */
    boolean isLoading = false;
    int prevItemCount = 0;
    int totalCount;
    /**
     * Bumped on every refresh. Each request captures the current value and drops its reply if the
     * value has changed since.
     */
    int refreshGeneration = 0;

    SwipeRefreshLayout swiperefresh;
    Job_History_Fragment.OnEventListener1 listner;

    public WagesFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_wages, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        lin_dialog = view.findViewById(R.id.lin_dialog);
        llTipsToday = view.findViewById(R.id.llTipsToday);
        swiperefresh = view.findViewById(R.id.swiperefresh);
        txtempty = view.findViewById(R.id.txtempty);
        txtCurrentBalance= view.findViewById(R.id.txtCurrentBalance);
        txtEarnedSoFar= view.findViewById(R.id.txtEarnedSoFar);
        txtTodayEarning= view.findViewById(R.id.txtTodayEarning);
        listview_layout= view.findViewById(R.id.listview_layout);
        txtTips= view.findViewById(R.id.txtTips);

        // activity was set in onAttach, which runs before this method.
        layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);

        lin_dialog.setVisibility(View.GONE);
        // Only this first load passes true for showLoder. Refreshes and later pages pass false.
        callGetWages(true);

        swiperefresh.setOnRefreshListener(() -> {
            // Bumped before the new request so a reply still in flight is discarded. Resetting
            // pageCount and clearing list sends the reply down the page-1 branch, which builds a
            // new adapter.
            refreshGeneration++;
            pageCount = 1;
            list.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            callGetWages(false);
            swiperefresh.setRefreshing(true);
        });
        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Despite the names, this is the total item count, followed by the first and last
                // visible positions.
                int visibleItemCount = layoutManager.getItemCount();
                int pastVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int visibleThreshold = layoutManager.findLastVisibleItemPosition();
                if (!isLoading && visibleItemCount > 0) {
                    // Example: with 20 items, first visible 12 and last visible 19, 12+19=31 ≥ 20.
                    // If 19 differs from prevItemCount, the next page is requested.
                    if (pastVisibleItem + visibleThreshold >= visibleItemCount && visibleThreshold != prevItemCount) {

                        // Stops paging once every entry the server counted has been loaded.
                        if (list.size() < totalCount) {
                            pageCount = pageCount + 1;
                            prevItemCount = visibleThreshold;
                            lin_dialog.setVisibility(View.VISIBLE);
                            // isLoading is cleared when the reply or error arrives; while it is
                            // set, no further page is requested.
                            isLoading = true;
                            callGetWages(false);
                        }
                    } else {
                        // Hides the footer loader whenever the list is not at its end.
                        lin_dialog.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }
        });
        listner = child -> {
            int position = recycler_view.getChildLayoutPosition(child);
        };
        return view;
    }

    void callGetWages(boolean showLoder){
        Map<String, String> map = new HashMap<>();
        map.put("page_no", String.valueOf(pageCount));
        // Captured so the callbacks can tell whether a refresh happened after this request was
        // sent.
        final int generation = refreshGeneration;
        ServerAccess.getResponse(activity, "get_wages", map, showLoder,
                new ServerAccess.VolleyCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (generation != refreshGeneration)
                            return;
                        lin_dialog.setVisibility(View.GONE);

                        // If either model or model.response is null, nothing on screen changes.
                        final MyWagesDetails model = new Gson().fromJson(result, MyWagesDetails.class);
                        if (model != null && model.response != null) {
                            txtCurrentBalance.setText(model.response.current_balance);
                            txtEarnedSoFar.setText(model.response.earned);
                            txtTodayEarning.setText(model.response.today_earnings);
                            // The tips row is shown only for a non-empty amount.
                            if (model.response.today_tip_amount!=null&&!TextUtils.isEmpty(model.response.today_tip_amount)){
                                txtTips.setText(model.response.today_tip_amount);
                                llTipsToday.setVisibility(View.VISIBLE);
                            }else {
                                llTipsToday.setVisibility(View.GONE);
                            }
                            // totalCount is refreshed from every successful page. Page 1 makes a
                            // new adapter over list. Later pages append, so 10 loaded entries plus
                            // 10 new ones calls notifyItemRangeInserted(10, 10).
                            if (model.response.code == 200) {
                                listview_layout.setVisibility(View.VISIBLE);
                                txtempty.setVisibility(View.GONE);

                                isLoading = false;
                                totalCount = model.response.total_count;
                                if (pageCount == 1) {
                                    list.addAll(model.response.wages_info);
                                    adapter = new WagesListAdapter(activity, list);
                                    recycler_view.setAdapter(adapter);
                                    swiperefresh.setRefreshing(false);
                                    recycler_view.setEnabled(true);
                                } else {
                                    int previousSize = list.size();
                                    list.addAll(model.response.wages_info);
                                    adapter.notifyItemRangeInserted(previousSize, list.size() - previousSize);
                                }
                            } else {
                                isLoading = false;
                                // A failed page 1 shows the server's msg in the empty view. A
                                // failed later page steps pageCount back and clears prevItemCount,
                                // so scrolling can request it again.
                                if (pageCount == 1) {
                                    recycler_view.setAdapter(null);
                                    swiperefresh.setRefreshing(false);
                                    listview_layout.setVisibility(View.GONE);
                                    txtempty.setVisibility(View.VISIBLE);
                                    txtempty.setText(model.response.msg);
                                } else {
                                    pageCount = pageCount - 1;
                                    prevItemCount = 0;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String result) {
                        if (generation != refreshGeneration)
                            return;
                        lin_dialog.setVisibility(View.GONE);
                        swiperefresh.setRefreshing(false);
                        isLoading = false;
                        // Same rollback as a failed later page. Page 1 is never stepped back below
                        // 1.
                        if (pageCount > 1) {
                            pageCount = pageCount - 1;
                            prevItemCount = 0;
                        }
                    }
                });
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity and throws ClassCastException
        // otherwise.
        this.activity = (Activity) context;

    }
}
