/*
 * Callback receiving a tapped row's position and its view.
 */
package com.melvobex.Adapter;

import android.view.View;

public interface RecyclerClickListener {
    void onClick(int position,View v);
}
