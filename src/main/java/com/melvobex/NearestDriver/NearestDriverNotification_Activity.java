/*
 * Hosts the job offer dialog. It copies the job JSON and the from-notification flag from the
 * starting intent into the fragment's arguments, then shows the fragment as a dialog that cannot
 * be cancelled. The static isDialogVisible is true from onCreate until onDestroy.
 */
package com.melvobex.NearestDriver;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class NearestDriverNotification_Activity extends AppCompatActivity {

    /**
     * Static, so other code in the process can check whether an instance is between onCreate and
     * onDestroy.
     */
    public static boolean isDialogVisible = false;
    public static final String EXTRA_FROM_NOTIFICATION = "EXTRA_FROM_NOTIFICATION";

    /**
     * Stays empty when the intent carries no job data.
     */
    private String driverData = "";
    private boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        isDialogVisible = true;
        if (getIntent() != null) {
            if (getIntent().hasExtra("EXTRA_NEAREST_DRIVER_DATA")) {
                driverData = getIntent().getStringExtra("EXTRA_NEAREST_DRIVER_DATA");
            }

            if (getIntent().hasExtra(EXTRA_FROM_NOTIFICATION)) {
                isFromNotification = getIntent().getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);
            }
        }
        // Uses the same keys that the fragment reads back in onCreateView.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_NEAREST_DRIVER_DATA", driverData);
        bundle.putBoolean(EXTRA_FROM_NOTIFICATION, isFromNotification);
        NearestDriverListingFragment nearestDriverListingFragment = new NearestDriverListingFragment();
        nearestDriverListingFragment.show(getSupportFragmentManager(), "MyCustomDialog");
        nearestDriverListingFragment.setArguments(bundle);
        // Back presses and outside taps do not dismiss the dialog; only the fragment's own paths
        // finish the activity.
        nearestDriverListingFragment.setCancelable(false);
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        isDialogVisible = false;
        super.onDestroy();
    }
}
