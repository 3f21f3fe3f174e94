/*
 * Lists depots by name and address, remembers the last tapped depot and filters the list by text.
 * The list passed in is shown and edited in place, while a copy taken at construction is the
 * source every filter draws from. A tap rebinds the previously selected row and the new one, then
 * tells the listener the tapped position.
 */
package com.melvobex.Adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Models.DepotsModel.ResponseBean.DepotlistInfoBean;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class DepotListingAdapter extends RecyclerView.Adapter<DepotListingAdapter.ItemHolder> {
    private Context mContext;
    private List<DepotlistInfoBean> mList;
    /**
     * Snapshot of the full list taken at construction. Items added to the caller's list later are
     * dropped by the next filter.
     */
    private List<DepotlistInfoBean> mListCopy = new ArrayList<>();
    /**
     * Stored as the object rather than the position, so indexOf can find it again after filtering
     * has moved positions.
     */
    private DepotlistInfoBean selectedItem;
    private RecyclerClickListener mListener;

    public DepotListingAdapter(Context mContext, List<DepotlistInfoBean> mList, RecyclerClickListener recyclerClickListener) {
        this.mContext = mContext;
        this.mList = mList;
        mListCopy.addAll(mList);
        this.mListener = recyclerClickListener;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_depots, parent, false);
        return new ItemHolder(itemView);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {

        holder.bind(mList.get(position));

        holder.itemView.setOnClickListener(view -> {

            // The previous selection is rebound only if it is still in the filtered list; indexOf
            // returns -1 once a filter has removed it.
            if (selectedItem != null && mList.indexOf(selectedItem) != -1)
                notifyItemChanged(mList.indexOf(selectedItem));

            selectedItem = mList.get(position);
            notifyItemChanged(mList.indexOf(selectedItem));

            if (mListener != null)
                mListener.onClick(position, view);
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtDepotName;
        TextView txtDepotAddress;

        ItemHolder(@NonNull View itemView) {
            super(itemView);
            txtDepotName = itemView.findViewById(R.id.txtDepotName);
            txtDepotAddress = itemView.findViewById(R.id.txtDepotAddress);
        }

        public void bind(DepotlistInfoBean depotlistInfoBean) {
            txtDepotName.setText(depotlistInfoBean.getDepot_name());
            txtDepotAddress.setText(depotlistInfoBean.getDepot_address());
        }
    }

    public void filter(String query) {

        // Clears the caller's own list, since mList is that same object, and refills it from the
        // snapshot. Matching is a case-insensitive substring test on name or address, so "north"
        // matches a depot named "North Yard". An empty query restores every snapshot item.
        mList.clear();

        if (query.isEmpty()) {
            mList.addAll(mListCopy);
        } else {
            query = query.toLowerCase();
            for (DepotlistInfoBean depotlistInfoBean : mListCopy) {
                if (depotlistInfoBean.getDepot_name().toLowerCase().contains(query) || depotlistInfoBean.getDepot_address().toLowerCase().contains(query)) {
                    mList.add(depotlistInfoBean);
                }
            }
        }
        notifyDataSetChanged();
    }
}
