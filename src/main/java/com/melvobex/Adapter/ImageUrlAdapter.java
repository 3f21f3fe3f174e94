/*
 * Rows are inflated from list_item_image_url, and binding both starts the Picasso load for that
 * row's URL and sets the image tap handler; the row count is the size of the list passed in.
 */
package com.melvobex.Adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.melvobex.R;

import java.util.List;

/**
 * Shows remote images from URL strings. A progress bar in each row stays visible until Picasso
 * reports the load finished.
 */
public class ImageUrlAdapter extends RecyclerView.Adapter<ImageUrlAdapter.ItemHolder> {
    private Activity mActivity;
    private List<String> mFiles;
    private RecyclerClickListener clickListener;

    public ImageUrlAdapter(Activity activity, List<String> files, RecyclerClickListener clickListener) {
        this.mActivity = activity;
        this.mFiles = files;
        this.clickListener = clickListener;
    }


    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image_url, parent, false));
    }

    @Override
    public void onBindViewHolder(final ItemHolder itemHolder, int position) {

        // An empty or null string skips the load entirely, so that row's progress bar keeps the
        // visibility set in the layout.
        if (!TextUtils.isEmpty(mFiles.get(position))) {
            // Picasso.get() returns the shared singleton instance, and its callback runs on the
            // main thread, so it can change the holder's views directly.
            Picasso.get().load(mFiles.get(position)).into(itemHolder.imgUpload, new Callback() {
                @Override
                public void onSuccess() {
                    // A finished load, successful or not, hides the progress bar.
                    itemHolder.progressbar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    itemHolder.progressbar.setVisibility(View.GONE);
                }
            });
        }

        // This passes the position captured at bind time, not one read at tap time; a null
        // listener makes the tap do nothing.
        itemHolder.imgUpload.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onClick(position, view);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        ImageView imgUpload;
        ProgressBar progressbar;

        public ItemHolder(View itemView) {
            super(itemView);
            imgUpload = itemView.findViewById(R.id.imgUpload);
            progressbar = itemView.findViewById(R.id.progressbar);
        }
    }


}
