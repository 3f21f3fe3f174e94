/*
 * Lists couriers with a green or red availability dot, lets the user pick one row by tapping, and
 * narrows the list by courier name. mList is the shown list and is the caller's own list object,
 * so filter clears and refills it. mListCopy is the full set that filter draws from. The tapped
 * courier is kept in selectedItem, bind highlights the row that holds it, and getSelectedItem
 * hands it back.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Models.AvailableCouriers;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class AvailableCourierAdapter extends RecyclerView.Adapter<AvailableCourierAdapter.ItemHolder> {

    private Context mContext;
    private List<AvailableCouriers.ResponseBean.CouriersInfoBean> mList;
    /**
     * Snapshot of every courier, taken in the constructor; filter rebuilds mList from it, so a
     * courier missing here cannot be shown again.
     */
    private List<AvailableCouriers.ResponseBean.CouriersInfoBean> mListCopy = new ArrayList<>();
    /**
     * Held as an object, not a position, so the selection survives filtering; its row is found
     * again with indexOf. Null until the first tap.
     */
    private AvailableCouriers.ResponseBean.CouriersInfoBean selectedItem;

    public AvailableCourierAdapter(Context mContext, List<AvailableCouriers.ResponseBean.CouriersInfoBean> mList) {
        this.mContext = mContext;
        this.mList = mList;
        mListCopy.addAll(mList);
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_available_courier, parent, false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(mList.get(position), position);
        // Redraws the previously selected row if it is still shown, then the newly tapped one, so
        // only those two rows rebind. The position used is the one captured when the row was
        // bound.
        holder.itemView.setOnClickListener(view -> {
            if (selectedItem != null && mList.indexOf(selectedItem) != -1) {
                notifyItemChanged(mList.indexOf(selectedItem));
            }
            selectedItem = mList.get(position);
            notifyItemChanged(mList.indexOf(selectedItem));
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Empty text restores every courier; otherwise only names containing the text, ignoring case,
     * are kept, so "jo" keeps "John". Because mList is the caller's list, the caller's list
     * changes as well.
     */
    public void filter(String text) {
        mList.clear();
        if (text.isEmpty()) {
            mList.addAll(mListCopy);
        } else {
            text = text.toLowerCase();
            for (AvailableCouriers.ResponseBean.CouriersInfoBean item : mListCopy) {
                if (item.getCourier_name().toLowerCase().contains(text)) {
                    mList.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    public AvailableCouriers.ResponseBean.CouriersInfoBean getSelectedItem() {
        return selectedItem;
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        TextView txtDriver;
        View viewStatus;

        public ItemHolder(View itemView) {
            super(itemView);
            txtDriver = itemView.findViewById(R.id.txtDriver);
            viewStatus = itemView.findViewById(R.id.viewStatus);
        }

        public void bind(AvailableCouriers.ResponseBean.CouriersInfoBean item, int position) {
            txtDriver.setText(item.getCourier_name());
            if (item.getIs_available() == 1) {
                viewStatus.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_green));
            } else {
                viewStatus.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.icon_red));
            }
            // Row backgrounds are only set once something is selected; before the first tap, rows
            // keep the layout's background. A row is highlighted when indexOf finds the selected
            // courier at that row's position.
            if (selectedItem != null) {
                if (mList.indexOf(selectedItem) == position) {
                    itemView.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.colorSelectedDriver)));
                } else {
                    itemView.setBackground(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
                }
            }
        }
    }

    /**
     * The new couriers go only into mListCopy, so they reach the shown list on the next filter
     * call.
     */
    public void notifyItemsAdd(List<AvailableCouriers.ResponseBean.CouriersInfoBean> list) {
        mListCopy.addAll(list);
        notifyItemRangeInserted(0, list.size());
    }
}
