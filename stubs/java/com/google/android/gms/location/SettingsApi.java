// Stand-in for Google Play services' location settings (a host part): the GoogleApiClient form of
// SettingsClient.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        SettingsClient settings = new SettingsClient(client.getContext());
        return new PendingResult<>(new LocationSettingsResult(settings.status(), settings.states()));
    }
}
