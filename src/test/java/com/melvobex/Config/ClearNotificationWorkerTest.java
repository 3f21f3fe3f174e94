package com.melvobex.Config;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;


import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

public class ClearNotificationWorkerTest extends com.melvobex.AppRun {

    /** An offer's notification is removed by the worker that MyFirebaseMessagingService enqueues for its job id. */
    @Test
    public void workerCancelsTheOffersNotification() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(42, new Notification.Builder(context, "offers").build());
        manager.notify(7, new Notification.Builder(context, "offers").build());

        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(ClearNotificationWorker.class)
                .setInputData(new Data.Builder().putString("job_id", "42").build()).build();
        WorkManager workManager = WorkManager.getInstance(context);
        workManager.enqueue(request);
        for (int i = 0; i < 200 && !workManager.getWorkInfoById(request.getId()).get().getState().isFinished(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }

        assertEquals(WorkInfo.State.SUCCEEDED, workManager.getWorkInfoById(request.getId()).get().getState());
        assertEquals(1, manager.getActiveNotifications().length);
        assertEquals(7, manager.getActiveNotifications()[0].getId());
    }
}
