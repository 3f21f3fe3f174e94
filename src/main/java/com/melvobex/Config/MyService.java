/*
 * Runs as a foreground service that asks the fused location provider for high-accuracy updates and
 * keeps the latest fix in static fields. onCreate does all the setup in order: notification
 * channel, foreground start, reading the interval preference, then registering the callback.
 * onDestroy unregisters that same callback object. Each fix goes to the fields first and is then
 * broadcast, so readers of lat and lon and broadcast receivers see the same value.
 */
package com.melvobex.Config;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.melvobex.R;

/**
 * The foreground location service that runs while the driver is available. It keeps the latest
 * position in lat and lon, which every request sends in its headers; the update interval is the
 * account's "time_interval" in seconds. Each new position is also broadcast as
 * "<package>.currentLocation" with the extras Latitude and Longitude, for the map screens.
 */
public class MyService extends Service {
    /**
     * On Android O and later the notification must name this channel id, which onCreate creates
     * first.
     */
    private static final String CHANNEL_ID = "location";
    private static final int NOTIFICATION_ID = 1001;
    /**
     * Both stay null until the first fix arrives, and they keep the last fix after the service
     * stops.
     */
    public static Double lat, lon;
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (location != null) {
                lat = location.getLatitude();
                lon = location.getLongitude();
                // setPackage limits delivery to this app's own receivers.
                sendBroadcast(new Intent(getPackageName() + ".currentLocation").setPackage(getPackageName())
                        .putExtra("Latitude", lat).putExtra("Longitude", lon));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID).setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.txt_available)).setSmallIcon(R.mipmap.app_icon_tranparent).setOngoing(true).build();
        // From Android Q a location service must declare the location type when it goes to the
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
        String seconds = CommonUtilities.getPreference(this, "time_interval");
        // isDigitsOnly is true for an empty string, so the isEmpty check is needed too. For
        // example, "30" gives 30000 ms, while "" or "abc" gives the 10000 ms default.
        long interval = TextUtils.isDigitsOnly(seconds) && !seconds.isEmpty() ? Long.parseLong(seconds) * 1000 : 10000;
        // Callbacks run on the main looper, so lat and lon are written on the UI thread.
        LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(
                LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(interval),
                callback, Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it. onCreate then runs
        // again and registers for updates anew.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(callback);
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
