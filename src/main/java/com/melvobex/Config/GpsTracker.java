/*
 * Process-wide holder of the device's latest known location, built on the fused location provider.
 * Creating the singleton builds a high-accuracy request, starts updates and also asks for the
 * cached last location. Each result that arrives overwrites currentLocation, so the later one
 * wins. The update callback removes itself after its first fix, so the location is refreshed only
 * when setLocation runs again. getLatitude and getLongitude return 0.0 until a location is stored.
 */
package com.melvobex.Config;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class GpsTracker {
    private static GpsTracker gpsTracker = null;
    private static final int TIME_INTERVAL = 5; //in seconds
    private final Context mContext;
    Location currentLocation;
    private LocationRequest mLocationRequest;
    private LocationCallback locationCallback;

    public static GpsTracker getInstance(Application application)
    {
        if (gpsTracker == null)
        {
            gpsTracker = new GpsTracker(application);
        }
        return gpsTracker;
    }

    private GpsTracker(Application application)
    {
        mContext = application.getApplicationContext();
        createLocationRequest();
        setLocation();

    }

    protected void createLocationRequest()
    {
        mLocationRequest = new LocationRequest();
        // TIME_INTERVAL of 5 gives 5 * 1000 = 5000 ms. The min caps both intervals at 5000 ms even
        // if the constant is raised.
        mLocationRequest.setInterval(Math.min(TIME_INTERVAL * 1000, 5000));
        mLocationRequest.setFastestInterval(Math.min(TIME_INTERVAL * 1000, 5000));
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    public void setLocation()
    {
        startLocationUpdates();
        FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(mContext);
        // A successful task can still carry null when no cached location exists; the previous
        // value is then kept.
        client.getLastLocation().addOnCompleteListener( task -> {
            if (task.isSuccessful()) {
                Location location = task.getResult();
                if (location != null) {
                    currentLocation = location;
                }
            }
        });
    }

    protected void startLocationUpdates()
    {
        // The callback is created once and reused, so stopLocationUpdates removes the same
        // instance that was registered.
        if (locationCallback == null)
        {
            locationCallback = new LocationCallback()
            {
                @Override
                public void onLocationResult(LocationResult locationResult)
                {
                    super.onLocationResult(locationResult);
                    if (locationResult != null && locationResult.getLastLocation() != null)
                    {
                        try
                        {
                            currentLocation = locationResult.getLastLocation();
                            stopLocationUpdates();
                        }
                        catch (Exception ex)
                        {
                            Log.e("TAG", "error sending location:" + ex.getMessage());
                        }
                    }
                }
            };
        }
        // With a null looper, results are delivered on the calling thread's looper, so this must
        // run on a thread that has one.
        LocationServices.getFusedLocationProviderClient(mContext).requestLocationUpdates(
                mLocationRequest, locationCallback, null /* Looper */);
    }

    public void stopLocationUpdates()
    {
        if (locationCallback != null)
        {
            FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(mContext);
            client.removeLocationUpdates(locationCallback);
        }
    }

    public double getLatitude()
    {
        if(currentLocation==null)
            return 0.0;
        else
            return currentLocation.getLatitude();
    }

    public double getLongitude()
    {
        if(currentLocation==null)
            return 0.0;
        else
            return currentLocation.getLongitude();
    }

    public void destroy() {
        stopLocationUpdates();
        // Clearing the static reference makes the next getInstance build a fresh tracker and start
        // a new request.
        gpsTracker = null;
    }
}
