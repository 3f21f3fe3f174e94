/*
 * Receives Firebase Cloud Messaging events for the app. New tokens are stored and uploaded when a
 * user id is saved. Data messages first save some optional fields to preferences. If the app is in
 * the background, or n_type is "14", the message goes to sendNotification; otherwise it goes to
 * sendBroadCast. sendBroadCast works inside the running app: it posts EventBus events, sends local
 * broadcasts or starts activities, and it chooses among them by reading static open-screen flags
 * of other classes. sendNotification chooses the tap target, channel and sound from n_type and
 * posts a system notification. For n_type "11" with jb_details it uses a per-job insistent
 * notification and schedules ClearNotificationWorker.
 */
package com.melvobex.Config;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.melvobex.Dashboard;
import com.melvobex.JobsAvailable.Job_Details_Map_Activity;
import com.melvobex.JobsAvailable.My_Job_Fragment;
import com.melvobex.Models.AppEvents;
import com.melvobex.Models.NearestDriverData;
import com.melvobex.Models.UserInfo;
import com.melvobex.NearestDriver.NearestDriverNotification_Activity;
import com.melvobex.R;
import com.melvobex.routeoptimization.RouteOptimizationActivity;

import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Set to 1 by sendNotification for types "2" and "6"; this class never resets it.
     */
    public static int isNotification = 0;

    /**
     * Called when the FCM token is updated. Stores it and sends it to the server
     * when a user is logged in.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Stored before the login check, so the newest token is kept even when no user is logged
        // in.
        CommonUtilities.setPreference(MyFirebaseMessagingService.this, "N_T", token);
        // A missing or empty "U_I" preference skips the upload.
        if (CommonUtilities.getPreference(MyFirebaseMessagingService.this, "U_I") != null &&
                !CommonUtilities.getPreference(MyFirebaseMessagingService.this, "U_I").equals("")) {
            CommonUtilities.call_update_fcm_token_api(MyFirebaseMessagingService.this);
        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        CommonUtilities.loge("MyFirebaseMsgService" + "From: " + remoteMessage.getFrom());
        CommonUtilities.loge("MyFirebaseMsgService" + "Notification Remote: " + remoteMessage.toString());

        //Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            CommonUtilities.loge("MyFirebaseMsgService" + "Message data payload: " + remoteMessage.getData());

            //Set preferences if payload has any data for step compliance
            if (!TextUtils.isEmpty(remoteMessage.getData().get("compliance_data"))) {
                // Saved no matter which display path follows.
                CommonUtilities.setPreference(getApplicationContext(), "compliance_data", remoteMessage.getData().get("compliance_data"));
            }

            if (!TextUtils.isEmpty(remoteMessage.getData().get("display_progress"))) {
                CommonUtilities.setPreference(getApplicationContext(), "display_progress", remoteMessage.getData().get("display_progress"));
            }

            //Below are rules to handle data payloads.

            //If app is in background
            if (CommonUtilities.isAppIsInBackground(this)) {
                //Create notification in notification center.
                sendNotification(remoteMessage);
            } else {
                //Type 14 is always shown in the notification center, even in foreground.
                if ("14".equals(remoteMessage.getData().get("n_type"))) {

                    //Create notification in notification center.
                    sendNotification(remoteMessage);

                } else {
                    //Send broadcast in case app is in foreground
                    sendBroadCast(remoteMessage);
                }
            }
        }
    }

    /**
     * Handles a data message while the app is in foreground, through event bus,
     * local broadcasts or by opening an activity depending on the notification type.
     * <p>
     * If the nearest driver dialog is already open, the new nearest driver data is posted on the event bus so the dialog can be updated.
     */
    private void sendBroadCast(RemoteMessage remoteMessage) {

        // May be null; every check uses "literal".equals(n_type), so a null or unknown type
        // reaches the final else and opens the alert screen.
        String n_type = remoteMessage.getData().get("n_type");

        //If nearest driver screen is already open
        if ("11".equals(n_type)) {
            // When the dialog is already showing, it receives the new job through the event bus
            // instead of a second activity being started.
            if (NearestDriverNotification_Activity.isDialogVisible) {
                EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_NEW_NEAREST_JOB, remoteMessage.getData().get("jb_details")));
            } else {
                //Else open new activity with nearest driver notification.
                Intent intent;
                intent = new Intent(MyFirebaseMessagingService.this, NearestDriverNotification_Activity.class);
                intent.putExtra("EXTRA_NEAREST_DRIVER_DATA", remoteMessage.getData().get("jb_details"));
                // CLEAR_TOP with SINGLE_TOP reuses a running instance; NEW_TASK is needed because
                // the start comes from a Service context, not an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if ("13".equals(remoteMessage.getData().get("n_type"))) {
            // Take data in local broadcast receiver from stripe connect page
            Intent updatedIntent = new Intent("stripe_connect");
            updatedIntent.putExtra("message", remoteMessage.getData().get("message"));
            Log.e("Tag", "Check Message from Stripe ::" + remoteMessage.getData().get("message"));
            // Local broadcasts reach only receivers registered inside this app for this action.
            LocalBroadcastManager.getInstance(this).sendBroadcast(updatedIntent);
        } else if ("6".equals(n_type)) {
            // onMessageReceived runs off the main thread, so the toast and the screen events are
            // posted to the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    CommonUtilities.ShowCustomToast(getApplicationContext(), remoteMessage.getData().get("message"));
                    // With the route flag at 0, the first matching case wins: assign_status "3" on
                    // an open job details screen posts a rejection, any other open job details
                    // screen is sent back, an open job list is refreshed, and otherwise only the
                    // toast shows.
                    if (RouteOptimizationActivity.isRouteActivityOpen == 0) {

                        if ("3".equals(remoteMessage.getData().get("assign_status")) && Job_Details_Map_Activity.isScreenOpen) {
                            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_REJECTED_JOB, remoteMessage.getData().get("job_id")));
                        } else if (Job_Details_Map_Activity.isScreenOpen) {
                            //Tell the open job details screen to go back.
                            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_BACKPRESS, remoteMessage.getData().get("job_id")));
                        } else if (My_Job_Fragment.isScreenOpen) {
                            EventBus.getDefault().post(new AppEvents(AppEvents.EVENT_REFRESH_LIST));
                        }
                    } else {
                        CustomModel.getInstance().onNextClick();
                    }
                }
            });

        } else if ("2".equals(n_type)) {
            //If route screen is open, post the message on the event bus instead of opening the alert.
            if (RouteOptimizationActivity.isRouteActivityOpen == 1) {
                // This branch runs only for n_type "2", so the parsed event type is always 2 and
                // requireNonNull cannot throw here.
                EventBus.getDefault().post(new AppEvents(Integer.parseInt(Objects.requireNonNull(remoteMessage.getData().get("n_type"))), remoteMessage.getData().get("message")));
            } else {
                Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationAlert_Activity.class);
                intent.putExtra("msg", remoteMessage.getData().get("message"));
                intent.putExtra("type", remoteMessage.getData().get("n_type"));
                intent.putExtra("dr_dt_id", remoteMessage.getData().get("dr_dt_id"));
                intent.putExtra("compliance_data", remoteMessage.getData().get("compliance_data"));
                intent.putExtra("assign_id", remoteMessage.getData().get("assign_id"));
                intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
                intent.putExtra("assign_status", remoteMessage.getData().get("assign_status"));
                intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else {
            // Reached for every type not matched above, including a null n_type.
            Intent intent = new Intent(MyFirebaseMessagingService.this, NotificationAlert_Activity.class);
            intent.putExtra("msg", remoteMessage.getData().get("message"));
            intent.putExtra("type", remoteMessage.getData().get("n_type"));
            intent.putExtra("dr_dt_id", remoteMessage.getData().get("dr_dt_id"));
            intent.putExtra("compliance_data", remoteMessage.getData().get("compliance_data"));
            intent.putExtra("assign_id", remoteMessage.getData().get("assign_id"));
            intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
            intent.putExtra("assign_status", remoteMessage.getData().get("assign_status"));
            intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * This is used to create a notification whose tap opens
     * a screen chosen by the notification type.
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        // Clear saved job state unless the notification type is 1 or 11
        if (!"1".equals(remoteMessage.getData().get("n_type")) &&
                !"11".equals(remoteMessage.getData().get("n_type"))) {
            // A null n_type also passes both checks, so the saved job state is removed.
            CommonUtilities.RemovePreferenceKey(MyFirebaseMessagingService.this, "J_Status");
            CommonUtilities.RemovePreferenceKey(MyFirebaseMessagingService.this, "J_ID");
            CommonUtilities.RemovePreferenceKey(MyFirebaseMessagingService.this, "J_Details");

            //Mark that the app is being opened from a notification.
            if ("2".equals(remoteMessage.getData().get("n_type")) || "6".equals(remoteMessage.getData().get("n_type"))) {
                isNotification = 1;
            }
        }

        // The builder posts on this channel. Types 1, 6 and 9 change it to "11", type 11 to "154".
        String NOTIFICATION_CHANNEL_ID = "10";
        // Kept for most types; replaced by the raw "new_job_tone" resource for types "11", "9",
        // "1" and "6".
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Intent intent;

        //Type 5 opens the notification alert screen.
        if ("5".equalsIgnoreCase(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(MyFirebaseMessagingService.this, NotificationAlert_Activity.class);
            intent.putExtra("msg", remoteMessage.getData().get("message"));
            intent.putExtra("type", remoteMessage.getData().get("n_type"));
            intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //Open dashboard on the my jobs section.
        } else if ("6".equalsIgnoreCase(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(this, Dashboard.class);
            intent.putExtra("myJobs", "myJobs");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //Open dashboard on the my jobs section.
        } else if ("10".equalsIgnoreCase(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(this, Dashboard.class);
            intent.putExtra("myJobs", "myJobs");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //If reminder notification click
        } else if ("7".equalsIgnoreCase(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(this, Dashboard.class);
            intent.putExtra("dr_dt_id", remoteMessage.getData().get("dr_dt_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //Increment unread reminders count
            String unread = CommonUtilities.getPreference(getApplicationContext(), "unread_rmndrs");
            // No stored count counts as 0. Example: "2" is saved as "3".
            int count = TextUtils.isEmpty(unread) ? 0 : Integer.parseInt(unread);
            CommonUtilities.setPreference(getApplicationContext(), "unread_rmndrs", String.valueOf(count + 1));

            //Open dashboard and pass assign id and job id
        } else if ("9".equals(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(MyFirebaseMessagingService.this, Dashboard.class);
            intent.putExtra("assign_id", remoteMessage.getData().get("assign_id"));
            intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //If nearest job notification, then open dashboard with the job details and play the new job tone.
        } else if ("11".equals(remoteMessage.getData().get("n_type"))) {
            // Builds an android.resource URI from the resource id that getIdentifier finds by name
            // at runtime.
            defaultSoundUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(MyFirebaseMessagingService.this.getPackageName())
                    .path(String.valueOf(getResources().getIdentifier("new_job_tone", "raw", getPackageName()))).build();
            intent = new Intent(MyFirebaseMessagingService.this, Dashboard.class);
            String jb_details = remoteMessage.getData().get("jb_details");
            // Gson returns null for null input, so a missing jb_details leaves data null and the
            // extra becomes the JSON text "null".
            NearestDriverData data = new Gson().fromJson(jb_details, NearestDriverData.class);
            if (data != null) {
                // Records the time the device received the message, in epoch milliseconds.
                data.setDeviceTimeWhenGetNotification(Calendar.getInstance().getTimeInMillis());
            }
            intent.putExtra("EXTRA_NEAREST_DRIVER_DATA", new Gson().toJson(data));
            intent.putExtra("n_type", remoteMessage.getData().get("n_type"));
            NOTIFICATION_CHANNEL_ID = "154";
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("13".equals(remoteMessage.getData().get("n_type"))) {
            // Stripe confirmed the account: the tap opens the app, whose account screen reloads.
            intent = new Intent(this, Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("14".equals(remoteMessage.getData().get("n_type"))) {
            intent = new Intent(MyFirebaseMessagingService.this, Dashboard.class);
            intent.putExtra("chat_type", remoteMessage.getData().get("chat_type"));
            intent.putExtra("job_id", remoteMessage.getData().get("job_id"));
            intent.putExtra("d_job_id", remoteMessage.getData().get("d_job_id"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A missing chat_type makes requireNonNull throw here, before any notification is
            // posted.
            if (Objects.requireNonNull(remoteMessage.getData().get("chat_type")).equals("2")) {
                // chat_type "2" broadcasts with the job id, "1" broadcasts without extras, and any
                // other value sends no broadcast.
                Intent updatedIntent = new Intent("chat_msg_receive_notification");
                updatedIntent.putExtra("job_id", remoteMessage.getData().get("job_id"));
                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(updatedIntent);
            } else if (Objects.requireNonNull(remoteMessage.getData().get("chat_type")).equals("1")) {
                Intent updatedIntent = new Intent("chat_msg_receive_notification_from_admin");
                LocalBroadcastManager.getInstance(MyFirebaseMessagingService.this).sendBroadcast(updatedIntent);
            }
        } else {
            intent = new Intent(this, Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0 is shared, so for the same target activity FLAG_UPDATE_CURRENT
            // replaces the extras of any earlier pending intent with this message's extras.
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if ("14".equals(remoteMessage.getData().get("n_type"))) {
                // Type "14" replaces the immutable pending intent with a mutable one built from
                // the same intent.
                pendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            }
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Create notification channel in API 26 and greater
        if ("9".equals(remoteMessage.getData().get("n_type")) ||
                "1".equals(remoteMessage.getData().get("n_type")) ||
                "6".equals(remoteMessage.getData().get("n_type"))) {
            // Same custom tone as type "11", resolved again for the new-job channel.
            defaultSoundUri = new Uri.Builder()
                    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                    .authority(MyFirebaseMessagingService.this.getPackageName())
                    .path(String.valueOf(getResources().getIdentifier("new_job_tone", "raw", getPackageName()))).build();
            // Android keeps the sound a channel was first created with, so calling this again for
            // an existing id does not change its sound.
            createChannel("11", defaultSoundUri, notificationManager, getString(R.string.txt_new_job));
            NOTIFICATION_CHANNEL_ID = "11";
        }else {
            // Play default sound
            createChannel("10", defaultSoundUri, notificationManager, getString(R.string.app_name));
        }

        // Decoded on every message for use as the large icon.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.app_icon_tranparent);
        String title = getResources().getString(R.string.app_name);
        if ("14".equals(remoteMessage.getData().get("n_type"))) {
            // Type "14" uses the payload title, which is null if the payload has none.
            title = remoteMessage.getData().get("title");
        }


        // On Android 8.0 and later the channel's importance and sound take effect; setSound and
        // setPriority matter on older versions.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon_tranparent)
                .setContentTitle(title)
                .setContentText(remoteMessage.getData().get("message"))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(remoteMessage.getData().get("message")))
                .setLargeIcon(bitmap)
                .setSound(defaultSoundUri)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setChannelId(NOTIFICATION_CHANNEL_ID)
                .setContentIntent(pendingIntent);

        // Wake the screen and show an insistent notification for a nearest job
        if ("11".equals(remoteMessage.getData().get("n_type")) &&
                remoteMessage.getData().get("jb_details") != null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The wake lock is taken only when the screen is off, and the 5000 ms timeout releases
            // it without an explicit release call.
            if (!powerManager.isInteractive()) {
                @SuppressLint("InvalidWakeLockTag")
                PowerManager.WakeLock wakeLock1 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "kartero::MyLock");
                wakeLock1.acquire(5000);
            }
            // Separate channel for nearest job notifications
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            createChannel("154", defaultSoundUri, notificationManager, getString(R.string.txt_new_job));

            // jb_details is parsed again; j_id must be numeric, since it becomes the notification
            // id, giving each job its own notification.
            String j_info = new Gson().fromJson(remoteMessage.getData().get("jb_details"), NearestDriverData.class).j_id;
            Notification notification = notificationBuilder.build();
            // FLAG_INSISTENT makes the sound repeat until the notification is cancelled or opened.
            notification.flags = Notification.FLAG_INSISTENT;
            notificationManager.notify(Integer.parseInt(j_info), notification);

            // call worker that will clear this notification after given seq_noti_time
            UserInfo userInfo = new UserInfo().response(CommonUtilities.getPreference(MyFirebaseMessagingService.this, "U_Info"));
            final Data g_data = new Data.Builder()
                    .putString("job_id", j_info)
                    .build();
            WorkRequest mWorkRequest =
                    new OneTimeWorkRequest.Builder(ClearNotificationWorker.class)
                            .setInputData(g_data)
                            .setInitialDelay(userInfo.response.user_info.seq_noti_time, TimeUnit.SECONDS)
                            .build();

            WorkManager.getInstance(this).enqueue(mWorkRequest);
        } else {
            // Every other notification uses id 0, so a new one replaces whichever was shown
            // before.
            notificationManager.notify(/*notification id*/0, notificationBuilder.build());
        }

    }

    /**
     * Method to create notification channel for android version >= Api 26
     *
     * @param CHANNELID           channel id
     * @param defaultSoundUri     uri of sound
     * @param notificationManager notification manager
     * @param channelName         name of the channel
     */
    private void createChannel(String CHANNELID, Uri defaultSoundUri, NotificationManager notificationManager, String channelName) {
        // Below API 26 no channel is created and this method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNELID, channelName, importance);
            // The channel plays the given URI as a notification sound.
            mChannel.setSound(defaultSoundUri, new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            notificationManager.createNotificationChannel(mChannel);
        }
    }

}
