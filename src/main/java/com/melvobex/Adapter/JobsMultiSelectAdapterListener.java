/*
 * Callbacks for a row's long press and plain tap.
 */
package com.melvobex.Adapter;

import android.view.View;

public interface JobsMultiSelectAdapterListener {

    void onRowLongClicked(View v, int position);

    void onMessageRowClicked(View view, int position);
}
