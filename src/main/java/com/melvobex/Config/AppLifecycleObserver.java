/*
 * Tracks whether the app is visible from the lifecycle events of whatever owner this observer is
 * registered with. On start it sets the shared static flag and broadcasts "<package>.onforeground"
 * for in-app receivers. On stop it only clears the flag and sends nothing. The annotated methods
 * run only after the observer has been added to a lifecycle.
 */
package com.melvobex.Config;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

public class AppLifecycleObserver implements LifecycleObserver {
    public static final String TAG = AppLifecycleObserver.class.getName();
    // tracks whether the application is in the foreground or background
    public static boolean isAppInForeground = false;
    /**
     * May be null; a null context skips the foreground broadcast but still sets the flag.
     */
    private Context context;

    public AppLifecycleObserver(Context context) {
        this.context = context;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        isAppInForeground = true;
        Log.d(TAG, "onEnterForeground: ");
        if(context!=null){
            context.sendBroadcast(new Intent(context.getPackageName() + ".onforeground"));
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        isAppInForeground = false;
        Log.d(TAG, "onEnterBackground: ");
    }
}
