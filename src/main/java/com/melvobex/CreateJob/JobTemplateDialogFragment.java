package com.melvobex.CreateJob;

import androidx.fragment.app.DialogFragment;

/** The saved job templates to pick from; a row tap reports its position. */
public class JobTemplateDialogFragment extends DialogFragment {
    public interface RecyclerListener {
        void onClick(int position);
    }
}
