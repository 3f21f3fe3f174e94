/*
 * Shows a numbered list of drop-off address strings, one row per string, with a 1-based index
 * beside each address and a divider under every row but the last. The adapter keeps the caller's
 * list object itself, so changes the caller makes appear only after the adapter is notified.
 */
package com.melvobex.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.R;

import java.util.List;

public class AdapterDropOffLocations extends
        RecyclerView.Adapter<AdapterDropOffLocations.ViewHolder> {

    private List<String> mAddress;

    public AdapterDropOffLocations(
            List<String> mAddress) {
        this.mAddress = mAddress;
    }

    @Override
    public AdapterDropOffLocations.ViewHolder onCreateViewHolder(
            ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_multi_drop_off_locations, parent, false);
        return new AdapterDropOffLocations.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Position is zero-based, so the label is position + 1, and adding the empty string turns
        // the int into text; position 2 shows "3".
        holder.txtPosition.setText(position + 1 + "");
        holder.txtAddress.setText(mAddress.get(position));
        // The divider is set in both branches because a recycled holder keeps its old visibility;
        // INVISIBLE keeps the divider's space in the last row.
        if (position == mAddress.size() - 1)
            holder.viewDivider.setVisibility(View.INVISIBLE);
        else
            holder.viewDivider.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return mAddress.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView txtAddress, txtPosition;
        private final View viewDivider;

        public ViewHolder(View view) {
            super(view);
            txtAddress = view.findViewById(R.id.txtAddress);
            txtPosition = view.findViewById(R.id.txtPosition);
            // The divider is looked up by the id view1 in the row layout.
            viewDivider = view.findViewById(R.id.view1);
        }
    }
}
