/*
 * Shows one job read-only: onCreate passes the string stored under "pref_job_details" to
 * JobInfo.response, takes its job_info and copies the fields into the layout's text views. A
 * "date" intent extra, when present, replaces the job's creation date. The price row is hidden
 * when the "key_hide_job_price" preference is "1".
 */
package com.melvobex.JobHistory;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.JobInfo;
import com.melvobex.R;

/**
 * A past or searched job, read-only: the job_info reply that the opener stored under
 * "pref_job_details". The opener may add the job's date ("date").
 */
public class JobDetailsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        findViewById(R.id.backImage).setOnClickListener(v -> finish());
        // The stored reply must have response and job_info set, because every line below reads a
        // field from job.
        JobInfo.response.job_info job = new JobInfo().response(CommonUtilities.getPreference(this, "pref_job_details")).response.job_info;
        ((TextView) findViewById(R.id.pageTitle)).setText(job.d_job_id);
        ((TextView) findViewById(R.id.txtStatus)).setText(job.st_nm);
        // The opener's date is used first; jb_cr_dt is shown only when no "date" extra was passed.
        String date = getIntent().getStringExtra("date");
        ((TextView) findViewById(R.id.txtDate)).setText(date != null ? date : job.jb_cr_dt);
        ((TextView) findViewById(R.id.txtFrom)).setText(job.frm_addr);
        ((TextView) findViewById(R.id.txtTo)).setText(job.to_addr);
        ((TextView) findViewById(R.id.txtVehicle)).setText(job.v_nm);
        ((TextView) findViewById(R.id.txtRef)).setText(job.reference);
        TextView txtPrice = findViewById(R.id.txtPrice);
        // Currency and amount are joined with a space, so currency "GBP" and total_amount "12.50"
        // show as "GBP 12.50".
        txtPrice.setText(job.currency + " " + job.total_amount);
        ((View) txtPrice.getParent()).setVisibility("1".equals(CommonUtilities.getPreference(this, "key_hide_job_price")) ? View.GONE : View.VISIBLE);
    }
}
