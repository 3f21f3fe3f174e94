/*
 * Shows collection centers with their name and address, filters them by center name, and reports
 * taps to a listener passed in by the caller. mCollectionCentersInfoBeanList is the caller's list
 * and is what the rows display. The copy made in the constructor is the full set that filter draws
 * from. Taps are reported as adapter positions, so the caller must index the same, possibly
 * filtered, list to find the tapped center.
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
import com.melvobex.Models.CollDistModel;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class CollDistAdapter extends RecyclerView.Adapter<CollDistAdapter.ViewHolder> {


    public List<CollDistModel.ResponseBean.CollectionCentersInfoBean> mCollectionCentersInfoBeanList;
    /**
     * Filled only by the constructor in this class; filter rebuilds the shown list from it.
     */
    public List<CollDistModel.ResponseBean.CollectionCentersInfoBean> mCollectionCentersInfoBeanListCopy = new ArrayList<>();
    public Context mContext;
    /**
     * Must not be null, because the row click handler calls it without checking.
     */
    private OnItemClickListener mOnItemClickListener;


    public CollDistAdapter(Context mContext, List<CollDistModel.ResponseBean.CollectionCentersInfoBean> collectionCentersInfoBeanList,OnItemClickListener onItemClickListener) {
        this.mContext = mContext;
        this.mCollectionCentersInfoBeanList = collectionCentersInfoBeanList;
        mCollectionCentersInfoBeanListCopy.addAll(collectionCentersInfoBeanList);
        this.mOnItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public CollDistAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_coll_dist_address, parent, false);
        return new CollDistAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollDistAdapter.ViewHolder holder, int position) {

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



    /**
     * Empty text restores every center; otherwise only centers whose name contains the text,
     * ignoring case, are kept, so "north" matches "North Depot". The shown list is the caller's
     * object, so the caller's list changes too.
     */
    public void filter(String text){

        mCollectionCentersInfoBeanList.clear();
        if (text.isEmpty()){
            mCollectionCentersInfoBeanList.addAll(mCollectionCentersInfoBeanListCopy);
        } else {
            text = text.toLowerCase();
            for (CollDistModel.ResponseBean.CollectionCentersInfoBean item : mCollectionCentersInfoBeanListCopy){
                if (item.getCenter_name().toLowerCase().contains(text)){
                    mCollectionCentersInfoBeanList.add(item);
                }
            }
        }

        notifyDataSetChanged();
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView txtTitle;
        private AppCompatTextView txtDetailAddress;

        public ViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtDetailAddress = itemView.findViewById(R.id.txtDetailAddress);
            // The listener is attached once per holder. getAdapterPosition reads the row's
            // position at tap time, so recycled or shifted rows report their current place. It
            // returns NO_POSITION (-1) while a row is being removed, and that value is passed on
            // unchanged.
            itemView.setOnClickListener(new CommonUtilities.OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    mOnItemClickListener.OnItemClick(getAdapterPosition());

                }
            });

        }
    }


    /**
     * Receives the tapped row's position in the currently shown, possibly filtered, list.
     */
    public interface OnItemClickListener {
        void OnItemClick(int position);
    }
}
