/*
 * Lists distribution centres by name and address and filters them by name. The list given to the
 * constructor is shown and rewritten in place by filter, which rebuilds it from a snapshot taken
 * at construction. Each row's click listener is attached once, when its holder is created, and
 * reports the holder's current adapter position to the OnDistItemClickListener.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.DistributionInfo.ResponseBean.DistributionCentersInfoBean;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class DistributionAdapter extends RecyclerView.Adapter<DistributionAdapter.ViewHolder> {
    public Context mContext;
    public List<DistributionCentersInfoBean> mCollectionCentersInfoBeanList;
    /**
     * Full set captured at construction. Filter always rebuilds the shown list from this snapshot,
     * so entries added to the shown list afterwards are lost on the next filter.
     */
    public List<DistributionCentersInfoBean> mCollectionCentersInfoBeanListCopy = new ArrayList<>();
    private OnDistItemClickListener mOnItemClickListener;

    public DistributionAdapter(Context mContext, List<DistributionCentersInfoBean> collectionCentersInfoBeanList, OnDistItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.mCollectionCentersInfoBeanList = collectionCentersInfoBeanList;
        mCollectionCentersInfoBeanListCopy.addAll(collectionCentersInfoBeanList);
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coll_dist_address, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtTitle.setText(mCollectionCentersInfoBeanList.get(position).getCenter_name());
        holder.txtDetailAddress.setText(mCollectionCentersInfoBeanList.get(position).getCenter_address());

        // Fonts are applied on every bind, not once when the holder is created.
        CommonUtilities.setFontFamily(mContext, holder.txtTitle, "Roboto-Medium.ttf");
        CommonUtilities.setFontFamily(mContext, holder.txtDetailAddress, "Roboto-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return mCollectionCentersInfoBeanList.size();
    }

    public interface OnDistItemClickListener {
        void OnItemClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView txtTitle, txtDetailAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDetailAddress = itemView.findViewById(R.id.txtDetailAddress);

            // Set once per holder. getAdapterPosition is read at click time, so the reported
            // position follows the row even after the list has changed.
            itemView.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mOnItemClickListener.OnItemClick(getAdapterPosition());
                }
            });
        }
    }

    public void filter(String query) {

        // Only the centre name is matched, not the address, and case is ignored on both sides, so
        // the query "HUB" matches "Central Hub". An empty query brings back the whole snapshot.
        // notifyDataSetChanged rebinds everything because any row may have changed.
        mCollectionCentersInfoBeanList.clear();

        if (query.isEmpty()) {
            mCollectionCentersInfoBeanList.addAll(mCollectionCentersInfoBeanListCopy);
        } else {
            query = query.toLowerCase();
            for (DistributionCentersInfoBean distributionCentersInfoBean : mCollectionCentersInfoBeanListCopy) {
                if (distributionCentersInfoBean.getCenter_name().toLowerCase().contains(query)) {
                    mCollectionCentersInfoBeanList.add(distributionCentersInfoBean);
                }
            }
        }
        notifyDataSetChanged();
    }
}
