/*
 * Shows a push message in a non-cancellable alert and, when OK is pressed, forwards the push's
 * identifiers to Dashboard. Any compliance_data in the push is saved to preferences first, before
 * the alert is even built. openDashboard picks one routing case by a fixed priority.
 */
package com.melvobex.Config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melvobex.Dashboard;
import com.melvobex.R;

/**
 * Shows a push's message as an alert over whatever is on screen. OK opens Dashboard where the push
 * belongs: a reminder (dr_dt_id), a transfer request (assign_id and job_id), or my jobs for job
 * and route changes.
 */
public class NotificationAlert_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent extras = getIntent();
        // Saved only when non-empty, so a push without this extra leaves the stored value as it
        // is.
        if (!TextUtils.isEmpty(extras.getStringExtra("compliance_data"))) {
            CommonUtilities.setPreference(this, "compliance_data", extras.getStringExtra("compliance_data"));
        }
        // Because the dialog can't be cancelled, back or an outside tap won't dismiss it. OK is
        // the only way out.
        new AlertDialog.Builder(this).setTitle(R.string.app_name).setIcon(R.mipmap.app_icon)
                .setMessage(CommonUtilities.getHtmlText(extras.getStringExtra("msg")))
                .setCancelable(false)
                .setPositiveButton(R.string.str_ok, (d, w) -> {
                    openDashboard(extras);
                    // Closes this activity once Dashboard has been started.
                    finish();
                }).show();
    }

    private void openDashboard(Intent extras) {
        // CLEAR_TOP reuses a Dashboard already in the task and clears the activities above it.
        Intent intent = new Intent(this, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        String type = extras.getStringExtra("type");
        // Priority runs dr_dt_id, then assign_id, then type. Types "2", "5", "6" and "10" add
        // myJobs. Any other push opens Dashboard with no extra.
        if (!TextUtils.isEmpty(extras.getStringExtra("dr_dt_id"))) {
            intent.putExtra("dr_dt_id", extras.getStringExtra("dr_dt_id"));
        } else if (!TextUtils.isEmpty(extras.getStringExtra("assign_id"))) {
            intent.putExtra("assign_id", extras.getStringExtra("assign_id"));
            intent.putExtra("job_id", extras.getStringExtra("job_id"));
        } else if ("2".equals(type) || "5".equals(type) || "6".equals(type) || "10".equals(type)) {
            intent.putExtra("myJobs", "myJobs");
        }
        startActivity(intent);
    }
}
