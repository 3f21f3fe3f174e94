/*
 * Background WorkManager job that removes one posted notification. The id arrives as the string
 * input "job_id" and is parsed to the int the notification was posted under. The job reports
 * success whether or not anything was cancelled.
 */
package com.melvobex.Config;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class ClearNotificationWorker extends Worker {
    NotificationManager notificationManager;
    String jobID = "0";

    public ClearNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        jobID = workerParams.getInputData().getString("job_id");
    }

    @NonNull
    @Override
    public Result doWork() {
        // The id must be a decimal integer string: "42" cancels notification 42. An absent or
        // empty id leaves nothing to cancel.
        if (notificationManager != null && !TextUtils.isEmpty(jobID)) {
            notificationManager.cancel(Integer.parseInt(jobID));
        }
        return Result.success();
    }
}
