/*
 * Shows locally picked files as thumbnail rows, each with a close icon. Binding loads the item's
 * URI into the row's image with Glide and sets the close icon's tap handler. The handler passes
 * the row's position and the tapped view to the supplied RecyclerClickListener. The adapter never
 * edits the list itself, so any removal is left to that listener.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvobex.Models.UploadFile;
import com.melvobex.R;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ItemHolder> {
    private Activity mActivity;
    private final List<UploadFile> mFiles;


    private final RecyclerClickListener clickListener;

    public ImageAdapter(Activity activity, List<UploadFile> files, RecyclerClickListener clickListener) {
        this.mActivity = activity;
        this.mFiles = files;
        this.clickListener = clickListener;
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageAdapter.ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ImageAdapter.ItemHolder holder, int position) {

        if (mFiles.get(position).getFileUri() != null) {
            Glide.with(holder.imgUpload)
                    .load(mFiles.get(position).getFileUri())
                    .into(holder.imgUpload);
        }
        // The position is read when the tap happens rather than captured at bind time, so the
        // listener still gets the right index after earlier rows are removed; it can be
        // RecyclerView.NO_POSITION if the row is being removed.
        holder.imgCLose.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(holder.getBindingAdapterPosition(), view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgCLose, imgUpload;

        public ItemHolder(View itemView) {
            super(itemView);
            imgCLose = itemView.findViewById(R.id.imgClose);
            imgUpload = itemView.findViewById(R.id.imgUpload);
        }
    }

}
