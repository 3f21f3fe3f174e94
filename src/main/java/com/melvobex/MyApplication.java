/*
 * Sets up process-wide hooks when the app process starts: an observer on the process lifecycle,
 * and broadcast receivers for network connectivity changes and location provider changes. Each
 * receiver is created lazily by a private getter, so one instance is built and reused. An
 * analytics Tracker is also created on first request, with its id read from the app's secure
 * preferences.
 */
package com.melvobex;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.melvobex.Config.AppLifecycleObserver;
import com.melvobex.Config.CommonUtilities;
import com.melvobex.Config.ConnectivityReceiver;
import com.melvobex.Config.GpsLocationReceiver;

/**
 * <h1>MyApplication</h1>
 * <p>
 * here we are registering the net connection and gps connection receivers
 */
public class MyApplication extends Application {

    private static Context mContext;
    private GpsLocationReceiver gpsLocationReceiver;
    private ConnectivityReceiver connectivityReceiver;
    private Tracker mTracker;

    /**
     * Returns the single receiver instance, creating it on the first call; onCreate registers this
     * instance.
     */
    private ConnectivityReceiver getConnectivityReceiver() {
        if (connectivityReceiver == null){
            connectivityReceiver = new ConnectivityReceiver();
        }
        return connectivityReceiver;
    }

    private GpsLocationReceiver getGpsLocationReceiver() {
        if (gpsLocationReceiver == null){
            gpsLocationReceiver = new GpsLocationReceiver();
        }
        return gpsLocationReceiver;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppLifecycleObserver lifeCycleObserver = new AppLifecycleObserver(getApplicationContext());
        // ProcessLifecycleOwner reports app-wide foreground and background transitions rather than
        // per-activity ones.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifeCycleObserver);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered on the Application, so CONNECTIVITY_ACTION broadcasts arrive for as long as
        // the process lives.
        registerReceiver(getConnectivityReceiver(), filter);

        IntentFilter gpsSwitchStateReceiverIntentFilter = new IntentFilter();
        gpsSwitchStateReceiverIntentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        // PROVIDERS_CHANGED_ACTION fires when location providers such as GPS are switched on or
        // off.
        registerReceiver(getGpsLocationReceiver(), gpsSwitchStateReceiverIntentFilter);

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized, so concurrent first calls still create only one tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // The tracker id comes from the secure preference under KEY_TRACKER_ID.
            mTracker = analytics.newTracker(CommonUtilities.getSecurityPreference(MyApplication.this,CommonUtilities.KEY_TRACKER_ID));
        }
        return mTracker;
    }

}
