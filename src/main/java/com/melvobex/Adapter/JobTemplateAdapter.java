/*
 * Shows job template names in a RecyclerView and narrows them with a case-insensitive substring
 * search. mList is the list on screen and is the caller's own list object, so filtering rewrites
 * the caller's data in place. mListCopy is a snapshot of every template that filter rebuilds mList
 * from. notifyChange must follow any outside change to mList so the snapshot stays current. A row
 * tap reports its position to the listener.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.CreateJob.JobTemplateDialogFragment;
import com.melvobex.Models.JobTemplateModel;
import com.melvobex.R;

import java.util.ArrayList;
import java.util.List;

public class JobTemplateAdapter extends RecyclerView.Adapter<JobTemplateAdapter.ViewHolder> {

    private Context mContext;
    private List<JobTemplateModel.GetTemplateInfo> mList;

    /**
     * Source for filter; if it is not refreshed through notifyChange after mList changes, clearing
     * the search brings back the old set of templates.
     */
    private List<JobTemplateModel.GetTemplateInfo> mListCopy = new ArrayList<>();
    private JobTemplateDialogFragment.RecyclerListener mListener;

    public JobTemplateAdapter(Context mContext, List<JobTemplateModel.GetTemplateInfo> listTemplate, JobTemplateDialogFragment.RecyclerListener mListener) {
        this.mContext = mContext;
        this.mList = listTemplate;
        this.mListener = mListener;
        // Initial snapshot; mList must already be non-null here, although getItemCount tolerates
        // null.
        mListCopy.addAll(mList);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_job_template, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // A null entry is skipped, so a recycled row keeps the text it showed before.
        if (mList.get(position) != null) {
            holder.tvTemplateName.setText(mList.get(position).t_nm);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public void notifyChange() {
        notifyDataSetChanged();
        mListCopy.clear();
        mListCopy.addAll(mList);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTemplateName;

        ViewHolder(View v) {
            super(v);
            tvTemplateName = v.findViewById(R.id.txt_job_name);
            CommonUtilities.setFontFamily(mContext, tvTemplateName, "Roboto-Medium.ttf");
            // getLayoutPosition is the row's index in the filtered mList, not in the full
            // snapshot.
            v.setOnClickListener(view -> mListener.onClick(getLayoutPosition()));
        }
    }

    // Firstly we are checking the Search text is empty or not.
// If the Search text is EMPTY than we are adding all the items to ArrayList
    public void filter(String charText) {
        // mList is emptied and refilled from the snapshot. Example: with "Pickup" and "Drop off",
        // the query "PICK" leaves only "Pickup", and "" restores both; charText and each t_nm must
        // be non-null.
        mList.clear();
        if (charText.isEmpty()) {
            mList.addAll(mListCopy);
        } else {
            // Iterate in the original List and add
            // it to filter list
            for (JobTemplateModel.GetTemplateInfo items : mListCopy) {
                if (items.t_nm.toLowerCase().contains(charText.toLowerCase())) {
                    mList.add(items);
                }
            }
        }
        // Notify the List that the DataSet Changed..
        notifyDataSetChanged();

    }

}
