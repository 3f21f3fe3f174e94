/*
 * Pages customers into a RecyclerView with infinite scroll. A scroll listener fires the load-more
 * callback when the last visible row comes within visibleThreshold of the end, and a null entry in
 * mList is drawn as a loading row. mList is the adapter's own copy of the given rows, and
 * mListCopy holds the rows that filter searches. removeLast acts only while isLoading is true, so
 * the flag has to be set before a loading row is added and cleared only after that row is removed.
 * Taps go to the RecyclerClickListener with the bound position.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.CreateJob.New_Job_Fragment;
import com.melvobex.Models.GetAllCustomers;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class CustomersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * getItemViewType returns VIEW_TYPE_LOADING for null entries and VIEW_TYPE_ITEM for the rest.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    private final RecyclerClickListener mListener;
    private List<GetAllCustomers.ResponseBean.CustomerDataBean> mList = new ArrayList<>();
    private List<GetAllCustomers.ResponseBean.CustomerDataBean> mListCopy = new ArrayList<>();
    private final New_Job_Fragment.OnLoadMoreListener onLoadMoreListener;
    /**
     * Gates both the scroll trigger and removeLast; while it is true, scrolling makes no load-more
     * calls.
     */
    private boolean isLoading;
    /**
     * With 20 rows, load-more fires once the last visible position reaches 15, since 20 <= 15 + 5.
     */
    private int visibleThreshold = 5;

    public CustomersAdapter(Context mContext, List<GetAllCustomers.ResponseBean.CustomerDataBean> mList, RecyclerClickListener mListener, New_Job_Fragment.OnLoadMoreListener onLoadMoreListener, RecyclerView recyclerView) {
        isLoading = false;
        this.mContext = mContext;
        this.mListener = mListener;
        this.onLoadMoreListener = onLoadMoreListener;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView mRecyclerView, int dx, int dy) {
                super.onScrolled(mRecyclerView, dx, dy);
                // The cast requires a LinearLayoutManager or a subclass of it, such as
                // GridLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Fires on every scroll event that meets the condition, so the callback repeats
                // until isLoading is set. Short lists qualify at once: with 3 rows and the last
                // visible row at 2, 3 <= 7 holds.
                if (!isLoading && (totalItemCount <= (lastVisibleItem + visibleThreshold)) && onLoadMoreListener != null) {
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
        // The rows are copied into the adapter's own list, so filter and add never touch the
        // caller's list.
        this.mList.addAll(mList);
        mListCopy.addAll(mList);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading_layout, parent, false);
            return new LoadingHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customers, parent, false);
            return new ItemHolder(view);
        } else {
            // getItemViewType produces only 0 and 1, so this branch is not reached.
            return null;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemHolder) {
            ItemHolder itemHolder = ((ItemHolder) holder);
            itemHolder.bind(mList.get(position));
            // Passes the position captured at bind time, which refers to mList as it was when the
            // row was bound.
            itemHolder.itemView.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onClick(position, view);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks the loading row, which gets the loading layout instead of a customer
        // row.
        return mList.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }


    /**
     * Matches email, first name or company name, case-insensitively. Rows added later through
     * add are not in mListCopy, so any filter call, even with empty text, drops them.
     */
    public void filter(String text) {
        mList.clear();
        // mListCopy never contains a null loading row, because add writes only to mList; any
        // filter call therefore also drops a pending loading row.
        if (text.isEmpty()) {
            mList.addAll(mListCopy);
        } else {
            text = text.toLowerCase();
            for (GetAllCustomers.ResponseBean.CustomerDataBean item : mListCopy) {
                // A customer is kept if any one of the three fields matches, so "acme" keeps a
                // customer whose company is "Acme Ltd" even when the email and first name do not
                // match.
                if (item.getEmail().toLowerCase().contains(text) || item.getFirstname().toLowerCase().contains(text) ||
                        item.getCompany_name().toLowerCase().contains(text)) {
                    mList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtEmail, txtName, txtCompanyName;

        public ItemHolder(View itemView) {
            super(itemView);
            txtEmail = itemView.findViewById(R.id.txtEmail);
            txtName = itemView.findViewById(R.id.txtName);
            txtCompanyName = itemView.findViewById(R.id.txtCompanyName);
        }

        public void bind(GetAllCustomers.ResponseBean.CustomerDataBean item) {
            txtEmail.setText(item.getEmail());
            // The name and the company text are built from string resources with a placeholder for
            // the value.
            txtName.setText(mContext.getString(R.string.txt_name_dynamic, item.getFirstname()));
            // The company line is hidden when the value is null or empty and shown again
            // otherwise, because a recycled holder keeps its last visibility.
            if (!TextUtils.isEmpty(item.getCompany_name())) {
                txtCompanyName.setVisibility(View.VISIBLE);
                txtCompanyName.setText(mContext.getString(R.string.txt_company_dynamic, item.getCompany_name()));
            } else {
                txtCompanyName.setVisibility(View.GONE);
            }
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean mLoading) {
        isLoading = mLoading;
    }

    /**
     * Appends a page to the visible list and to mListCopy.
     */
    public void notifyItemsAdd(List<GetAllCustomers.ResponseBean.CustomerDataBean> list) {
        // If a loading row is still at the end, the page lands after it; calling removeLast first
        // avoids that.
        mList.addAll(list);
        mListCopy.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Empties both lists, so filter has nothing to restore until new rows arrive.
     */
    public void clearList() {
        mList.clear();
        mListCopy.clear();
        notifyDataSetChanged();
    }

    /**
     * The count includes a null loading row if one is present.
     */
    public int getTotalSize() {
        return mList != null ? mList.size() : 0;
    }

    /**
     * Removes whatever row is last and needs at least one row. The notification uses the size
     * after removal, which equals the removed index: with 11 rows, index 10 is removed and the
     * size becomes 10.
     */
    public void removeLast() {
        if (isLoading() && mList != null) {
            mList.remove(mList.size() - 1);
            notifyItemRemoved(mList.size());
        }
    }


    /**
     * Appends one row, which may be null to show the loading layout, to mList only; mListCopy is
     * left unchanged.
     */
    public void add(GetAllCustomers.ResponseBean.CustomerDataBean jobResponse) {
        mList.add(jobResponse);
        notifyItemInserted(mList.size() - 1);
    }

    /**
     * Loading Holder
     */
    static class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
