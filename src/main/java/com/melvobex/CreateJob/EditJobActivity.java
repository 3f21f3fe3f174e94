/*
 * Hosts New_Job_Fragment in container_body, handing it the String from the extra_job_info Intent
 * extra under the key bundle_job_info; without that extra the screen closes at once.
 */
package com.melvobex.CreateJob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.melvobex.R;

public class EditJobActivity extends AppCompatActivity {
    public static final String EXTRA_JOB_INFO = "extra_job_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_job);

        findViewById(R.id.imgBack).setOnClickListener(v -> onBackPressed());
        // Back handling ends the activity before any fragment is added, and return stops onCreate
        // there.
        if(!getIntent().hasExtra(EXTRA_JOB_INFO)){
            onBackPressed();//close this activity
            return;
        }

        New_Job_Fragment fragment = new New_Job_Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("bundle_job_info",getIntent().getStringExtra(EXTRA_JOB_INFO));
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commitAllowingStateLoss();

    }



    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 211 is passed on to this activity's caller and then closes it;
        // other requests and results are ignored.
        if (requestCode == 211) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                onBackPressed();
            }
        }
    }
}
