/*
 * Linear layout manager that turns off predictive item animations and otherwise behaves exactly
 * like LinearLayoutManager.
 */
package com.melvobex.Adapter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class NpaGridLayoutManager extends LinearLayoutManager {
    public NpaGridLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public NpaGridLayoutManager(Context context) {
        super(context);
    }

    public NpaGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Disable predictive animations.
     */
    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used to animate items moving
        // in from off screen.
        return false;
    }
}
