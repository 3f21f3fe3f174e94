/*
 * Lists the documents attached to a job, each showing its name and an icon chosen from the file
 * extension in its URL. Taps are reported through OnDocFileClickListener with the holder's binding
 * position at click time.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.JobDocuments.ResponseBean.DocumentsInfoBean;
import com.melvobex.R;

import java.util.List;

public class DocumentFileAdapter extends RecyclerView.Adapter<DocumentFileAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Held by reference, not copied; changes the caller makes to this list show only after a
     * notify call.
     */
    private List<DocumentsInfoBean> mDocumentsInfoBeanList;
    private OnDocFileClickListener mOnDocFileClickListener;

    public DocumentFileAdapter(Context mContext, List<DocumentsInfoBean> documentsInfoBeanList, OnDocFileClickListener onDocFileClickListener) {
        this.mContext = mContext;
        this.mDocumentsInfoBeanList = documentsInfoBeanList;
        this.mOnDocFileClickListener = onDocFileClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_doc_file, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The extension is the text from the last "." of doc_url, compared ignoring case. ".doc"
        // or ".docx" gives the document icon, ".pdf" the PDF icon, and anything else the image
        // icon. For example, "files/Report.PDF" yields ".PDF", which matches ".pdf". doc_url must
        // contain a "."; with none, lastIndexOf gives -1 and substring(-1) throws.
        if (mDocumentsInfoBeanList.get(position).getDoc_url().substring(mDocumentsInfoBeanList.get(position).getDoc_url().lastIndexOf(".")).equalsIgnoreCase(".docx") || mDocumentsInfoBeanList.get(position).getDoc_url().substring(mDocumentsInfoBeanList.get(position).getDoc_url().lastIndexOf(".")).equalsIgnoreCase(".doc")) {
            holder.imgFile.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.document));
        } else if (mDocumentsInfoBeanList.get(position).getDoc_url().substring(mDocumentsInfoBeanList.get(position).getDoc_url().lastIndexOf(".")).equalsIgnoreCase(".pdf")) {
            holder.imgFile.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.pdf));
        } else {
            holder.imgFile.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_image));
        }

        holder.txtDocFileName.setText(mDocumentsInfoBeanList.get(position).getName());
        CommonUtilities.setFontFamily(mContext, holder.txtDocFileName, "Roboto-Black.ttf");
    }

    @Override
    public int getItemCount() {
        return mDocumentsInfoBeanList.size();
    }

    public interface OnDocFileClickListener {
        void OnClick(int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView imgFile;
        private AppCompatTextView txtDocFileName;

        public ViewHolder(View itemView) {
            super(itemView);
            imgFile = itemView.findViewById(R.id.imgFile);
            txtDocFileName = itemView.findViewById(R.id.txtDocFileName);

            // Registered once per holder. getBindingAdapterPosition is read when the row is
            // tapped, so it reflects the row's current place in this adapter, and it can be
            // NO_POSITION while the row is being removed.
            itemView.setOnClickListener(v -> {
                mOnDocFileClickListener.OnClick(getBindingAdapterPosition());
            });
        }
    }
}
