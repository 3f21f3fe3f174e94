/*
 * Shows a list of file names, each with a remove button whose taps are handed to
 * onRemoveClickListener with the row's index. The adapter never changes the list itself; removing
 * the entry and notifying are left to the listener.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.R;

import java.util.List;

public class FileNameAdapter extends RecyclerView.Adapter<FileNameAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Kept by reference, so edits the caller makes to this list appear after a notify call.
     */
    private List<String> mStringList;
    private onRemoveClickListener mOnRemoveClickListener;

    public FileNameAdapter(Context mContext, List<String> stringList, onRemoveClickListener onRemoveClickListener) {
        this.mContext = mContext;
        this.mStringList = stringList;
        this.mOnRemoveClickListener = onRemoveClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_file_name, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.txtFileName.setText(mStringList.get(position));
        // The remove listener is reset on every bind. The position is read from the holder at
        // click time rather than captured at bind, so after earlier removals it still gives the
        // row's current index.
        holder.imgRemove.setOnClickListener(v -> {
            mOnRemoveClickListener.onRemoveClick(holder.getAdapterPosition());
        });
        CommonUtilities.setFontFamily(mContext, holder.txtFileName, "Roboto-Regular.ttf");
    }

    @Override
    public int getItemCount() {
        return mStringList.size();
    }

    public interface onRemoveClickListener {
        void onRemoveClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtFileName;
        private ImageView imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            txtFileName = itemView.findViewById(R.id.txtFileName);
            imgRemove = itemView.findViewById(R.id.imgRemove);
        }
    }
}
