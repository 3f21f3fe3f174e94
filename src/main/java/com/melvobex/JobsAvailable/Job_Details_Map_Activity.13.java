package com.melvobex.JobsAvailable;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Models.UserInfo;
import com.melvobex.R;

public class Job_Details_Map_Activity extends AppCompatActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    Activity act;

    private BottomSheetDialog bottomSheetDialog;

    /**
     * Shows a bottom sheet that lets the user navigate to the given location
     * with Google Maps or Waze.
     */
    private void showBottomSheetMapSelection(String lat, String lng) {
        bottomSheetDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.custom_map_listing_layout, null);
        bottomSheetDialog.setContentView(sheetView);
        bottomSheetDialog.setDismissWithAnimation(true);
        bottomSheetDialog.setCancelable(true);
        LinearLayout llGoogleMap = sheetView.findViewById(R.id.llGoogleMap);
        LinearLayout llWazeMap = sheetView.findViewById(R.id.llWazeMap);
        AppCompatTextView btnCancelMapDialog = sheetView.findViewById(R.id.btnCancelMapDialog);
        TextView txtMapDialogTitle = sheetView.findViewById(R.id.txtMapDialogTitle);

        llGoogleMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Listeners read the field at click time, so they act on whichever sheet was
                // created last.
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                String url = "http://maps.google.com/maps?daddr=" + lat + "," + lng;
                // The act field is passed here rather than this, so it must be set before the user
                // taps an option.
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageName);
            }
        });
        llWazeMap.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
                // Waze gets a plain geo URI built from the same values, e.g. geo:1.5,103.8.
                String url = "geo:" + lat + "," + lng;
                CommonUtilities.navigateMapApps(act, url, CommonUtilities.packageNameWaze);
            }
        });

        btnCancelMapDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });

        // Tapping the title also dismisses the sheet, the same as Cancel.
        txtMapDialogTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.cancel();
                }
            }
        });

        // A freshly built sheet is not yet showing, so this always shows it.
        if (bottomSheetDialog != null && !bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }

    }

    // Always reports the user as available for jobs.
    private boolean getAvailableStatusForMyJobs(UserInfo currentUser) {
        // currentUser is never read, so a null user also yields true.
        return true;
    }


    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
