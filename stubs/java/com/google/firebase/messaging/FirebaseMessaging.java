// Stand-in for Firebase Cloud Messaging (a server that can't be had here): the token is made from
// this device's id; pushes are handed to the app's FirebaseMessagingService by whoever runs it.
package com.google.firebase.messaging;

import android.annotation.SuppressLint;
import android.app.Application;
import android.provider.Settings;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    @SuppressLint({"HardwareIds", "PrivateApi"})
    public Task<String> getToken() {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
            return Tasks.forResult("fcm-" + app.getPackageName() + "-" + id);
        } catch (ReflectiveOperationException e) {
            return Tasks.forException(e);
        }
    }
}
