// Stand-in for Google Play services' location settings (a host part): the settings are satisfied
// when android.location.LocationManager has a provider on; else the answer needs a resolution that
// opens the system's location settings.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Settings count as satisfied whenever GPS or network is on, whatever the request asks; otherwise
 * the failure's resolution opens the system location settings screen.
 */
public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Status status = status();
        if (status.isSuccess()) return Tasks.forResult(new LocationSettingsResponse(states()));
        return Tasks.forException(new ResolvableApiException(status));
    }

    LocationSettingsStates states() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return new LocationSettingsStates(manager.isProviderEnabled(LocationManager.GPS_PROVIDER),
                manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    Status status() {
        if (states().isLocationUsable()) return Status.RESULT_SUCCESS;
        PendingIntent open = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location is off", open);
    }
}
