/*
 * Shows the current cash balance above a paged list of collected-cash entries loaded from the
 * "collected_cash_list" request. onCreateView wires the views and asks for page 1; pull-to-refresh
 * resets to page 1, and scrolling near the end asks for the next page while fewer than tc items
 * are held. pageCount, list, isLoading and prevItemCount are shared by the refresh, scroll and
 * response code. A response is applied only if its page still equals pageCount, so a refresh drops
 * answers for pages requested before it. act comes from onAttach, which runs before onCreateView
 * uses it.
 */
package com.melvobex.balance;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.melvobex.Adapter.CashBalanceAdapter;
import com.melvobex.Config.ServerAccess;
import com.melvobex.JobHistory.Job_History_Fragment;
import com.melvobex.Models.CashBalanceDetails;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CashBalanceFragment extends Fragment {

    Activity act;
    private CashBalanceAdapter adapter;
    LinearLayoutManager layoutManager;
    LinearLayout lin_dialog;
    Job_History_Fragment.OnEventListener1 listner;
    private View listview_layout;
    RecyclerView recycler_view;
    SwipeRefreshLayout swiperefresh;
    /**
     * Total item count reported by the last successful response; paging stops once list.size()
     * reaches it.
     */
    int tc;
    private TextView txtCurrentBalance;
    TextView txtempty;
    /**
     * One-based page of the latest request, stepped back by one when a later page fails or returns
     * a non-200 code.
     */
    int pageCount = 1;
    ArrayList<CashBalanceDetails.ResponseBean.CashBalanceBean> list = new ArrayList<>();
    boolean isLoading = false;
    /**
     * Last visible position that started a page load, so scrolling around that same position does
     * not request again; reset to 0 on failure so it can retry.
     */
    int prevItemCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cash_balance, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        lin_dialog = view.findViewById(R.id.lin_dialog);
        swiperefresh = view.findViewById(R.id.swiperefresh);
        txtempty = view.findViewById(R.id.txtempty);
        txtCurrentBalance = view.findViewById(R.id.txtCurrentBalance);
        listview_layout = view.findViewById(R.id.listview_layout);

        layoutManager = new LinearLayoutManager(act, LinearLayoutManager.VERTICAL, false);
        recycler_view.setLayoutManager(layoutManager);

        lin_dialog.setVisibility(View.GONE);

        // Only the first load passes true; refresh and paging pass false and show their own
        // indicators instead.
        callGetCashBalance(true);

        swiperefresh.setOnRefreshListener(() -> {
            pageCount = 1;
            // The list is emptied and the adapter told before the request, so the view never shows
            // rows the new page 1 will replace.
            list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            callGetCashBalance(false);
            swiperefresh.setRefreshing(true);
        });

        recycler_view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (!isLoading) {
                    if (totalItemCount > 0) {
                        // Near the end of the list: load the next page if more items remain on the server
                        if (firstVisibleItem + lastVisibleItem >= totalItemCount && lastVisibleItem != prevItemCount) {
                            if (list.size() < tc) {
                                pageCount += 1;
                                prevItemCount = lastVisibleItem;
                                lin_dialog.setVisibility(View.VISIBLE);
                                // Cleared when the response or an error arrives.
                                isLoading = true;
                                callGetCashBalance(false);
                            }
                        } else {
                            // Hides the paging footer whenever the view is away from the end.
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

        listner = v -> recycler_view.getChildLayoutPosition(v);

        return view;
    }


    void callGetCashBalance(boolean showPB) {

        Map<String, String> params = new HashMap<>();
        params.put("page_no", String.valueOf(pageCount));
        // Captured so the callbacks can tell whether pageCount moved on, e.g. page 3 in flight
        // when a refresh sets pageCount to 1 means its reply is ignored.
        final int requestedPage = pageCount;

        ServerAccess.getResponse(act, "collected_cash_list", params, showPB, new ServerAccess.VolleyCallback() {
            @Override
            public void onError(String error) {
                if (requestedPage != pageCount) {
                    return;
                }
                lin_dialog.setVisibility(View.GONE);
                swiperefresh.setRefreshing(false);
                isLoading = false;
                // Rolling back lets the next scroll ask for the same page again; page 1 keeps its
                // number.
                if (pageCount > 1) {
                    pageCount -= 1;
                    prevItemCount = 0;
                }
            }

            @Override
            public void onSuccess(String response) {
                if (requestedPage != pageCount) {
                    return;
                }
                lin_dialog.setVisibility(View.GONE);
                CashBalanceDetails cashBalanceDetails = new Gson().fromJson(response, CashBalanceDetails.class);
                if (cashBalanceDetails != null && cashBalanceDetails.response != null) {
                    // The balance text is updated even when the list part of the response carries
                    // a non-200 code.
                    txtCurrentBalance.setText(cashBalanceDetails.response.cash_balance);
                    if (cashBalanceDetails.response.code.intValue() == 200) {
                        listview_layout.setVisibility(View.VISIBLE);
                        txtempty.setVisibility(View.GONE);
                        isLoading = false;
                        tc = cashBalanceDetails.response.total_count;
                        // Size before appending gives the range to insert, e.g. 10 held plus 10
                        // new calls notifyItemRangeInserted(10, 10).
                        int oldSize = list.size();
                        list.addAll(cashBalanceDetails.response.cash_balance_info);
                        // Page 1 builds a fresh adapter over the same list object, replacing any
                        // earlier adapter after a refresh.
                        if (pageCount == 1) {
                            adapter = new CashBalanceAdapter(act, list);
                            recycler_view.setAdapter(adapter);
                            swiperefresh.setRefreshing(false);
                            recycler_view.setEnabled(true);
                        } else {
                            adapter.notifyItemRangeInserted(oldSize, list.size() - oldSize);
                        }

                    } else {
                        isLoading = false;
                        // On page 1 a non-200 code empties the recycler and shows the server's
                        // message; on later pages it only steps the page back.
                        if (pageCount == 1) {
                            recycler_view.setAdapter(null);
                            swiperefresh.setRefreshing(false);
                            listview_layout.setVisibility(View.GONE);
                            txtempty.setVisibility(View.VISIBLE);
                            txtempty.setText(cashBalanceDetails.response.msg);
                        } else {
                            pageCount -= 1;
                            prevItemCount = 0;
                        }
                    }
                }
            }

        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the fragment is attached to a context that is not
        // an Activity.
        act = (Activity) context;
    }
}
