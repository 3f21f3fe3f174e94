package com.melvobex;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.melvobex.Config.CommonUtilities;

/**
 * Activity displays the allow location permission screen
 */
public class AllowPermission extends AppCompatActivity {

    private Activity mActivity ;
    /**
     * Request code that ties onRequestPermissionsResult back to the permission request made in
     * checkPermission.
     */
    private static final int RC_PERMISSION = 201 ;
    private boolean isFromDashboard ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_allow_permission);
        mActivity = this ;

        findViewById(R.id.btnAllow).setOnClickListener(view -> checkPermission());

        // Only the presence of the "from" extra matters; its value is never read.
        if (getIntent().hasExtra("from")) {
            isFromDashboard = true;
        }
    }

    /**
     * This method is used to check whether permission is allowed or not
     * if not then allow it
     */

    private void checkPermission() {

        // With the permission already granted, the prompt is skipped and the device location
        // settings are checked directly.
        if (CommonUtilities.hasPermissions(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            checkLocationSettingsAvailability();
        } else {

            ActivityCompat.requestPermissions(mActivity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RC_PERMISSION);
        }
    }


    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays
        if (requestCode == RC_PERMISSION && permissions.length > 0 && grantResults.length > 0) {

            String permissionName = permissions[0];

            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

                // After a denial with no rationale to show, the system will not prompt again, so
                // only the app settings screen can grant the permission.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissionName)) {

                    showOpenSettingsDialog(mActivity);

                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionName)) {
                }

            } else {
                // Permission granted: location must also be switched on before the dashboard
                // opens.
                checkLocationSettingsAvailability();
            }
        }
    }


    /**
     * This dialog is to check if the permission of user was denied and don't change it even after
     * pressing it second time, this dialog will tell to enable the permission manually
     * <p>
     *
     * @param activity Instance of the {@link AppCompatActivity}
     */
    private void showOpenSettingsDialog(Activity activity) {

        CommonUtilities.showAlertDialog(activity,activity.getString(R.string.msg_open_settings),false,
                (dialog, which) -> CommonUtilities.goToAppSettings(activity));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is tested, so an accepted location-settings resolution (started
        // with code 202) opens the dashboard.
        if(resultCode == Activity.RESULT_OK)
            gotoDashboard();
    }


    /**
     * Check if the device's location settings are adequate for the app's needs using the
     * {@link LocationSettingsRequest}.
     */
    private void checkLocationSettingsAvailability() {

        // Interval is in milliseconds: 10 * 1000 = 10,000 ms, that is 10 seconds.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10 * 1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        SettingsClient client = LocationServices.getSettingsClient(this);
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());


        task.addOnCompleteListener(task1 -> {
            try {
                // Throws ApiException when the current location settings do not satisfy the
                // high-accuracy request.
                LocationSettingsResponse response = task1.getResult(ApiException.class);

                gotoDashboard();

            } catch (ApiException exception) {
                // Only RESOLUTION_REQUIRED is acted on; any other status code leaves the user on
                // this screen.
                switch (exception.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;

                            // Shows the system dialog for enabling location; its outcome arrives
                            // in onActivityResult.
                            resolvable.startResolutionForResult(mActivity,202);

                        } catch (IntentSender.SendIntentException | ClassCastException ignored) { }
                        break;
                }
            }
        });
    }

    /**
     * this method is used to open the dash board
     */
    private void gotoDashboard() {

        // The screen finishes after starting the dashboard, so Back cannot return here.
        startActivity(new Intent(mActivity, Dashboard.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    /**
     * With Back ignored, this screen can only be left by reaching the dashboard.
     */
    @Override
    public void onBackPressed() {

      //Not calling super so that when user clicks on back button, It will not finish this activity
    }
}
