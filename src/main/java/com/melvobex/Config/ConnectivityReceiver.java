/*
 * Relays every broadcast it receives, without reading it, as a "<package>.connectivity" broadcast
 * for in-app listeners.
 */
package com.melvobex.Config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(context.getPackageName()+".connectivity"));
    }
}
