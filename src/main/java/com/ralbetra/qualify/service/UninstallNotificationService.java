/*
 * Posts a single reminder notification when the job scheduled by AppHelper.scheduleUninstallJob
 * (job id 4) fires. onStartJob calls createChannel, which registers notification channel "4" on
 * Android 8.0 and later and then calls showNotification. Tapping the notification opens
 * ResultActivity, and it dismisses itself.
 */
package com.ralbetra.qualify.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ralbetra.qualify.R;
import com.ralbetra.qualify.ResultActivity;

public class UninstallNotificationService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        // createChannel goes on to post the notification itself, so this single call does all the
        // job's work.
        createChannel();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This only matters if the service is started with startService; the system will not
        // recreate it after killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void createChannel() {
        // Notification channels exist only from API 26; below that the builder's channel id is
        // ignored and setPriority decides importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            String description = getString(R.string.app_name);

            // The id "4" must match the channel id passed to the builder in showNotification, or
            // the notification is not shown on API 26 and later.
            NotificationChannel channel = new NotificationChannel("4", name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(description);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Runs on every API level, after the channel is registered where one is needed.
        showNotification();
    }

    private void showNotification() {
        Intent resultNotificationIntent = new Intent(this, ResultActivity.class);
        resultNotificationIntent.putExtra("ResultMessage", " ");
        resultNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // With FLAG_UPDATE_CURRENT, an existing PendingIntent for this activity and request code 0
        // keeps its identity but takes the new extras.
        PendingIntent resultNotificationPendingIntent = PendingIntent.getActivity(
                this, 0, resultNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder resultNotificationBuilder = new NotificationCompat.Builder(this, "4");
        resultNotificationBuilder.setSmallIcon(R.drawable.ic_notification);
        resultNotificationBuilder.setContentText(getString(R.string.uninstall_notification_content));
        resultNotificationBuilder.setContentIntent(resultNotificationPendingIntent);
        resultNotificationBuilder.setAutoCancel(true);
        resultNotificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));

        // set priority for pre 8.0
        // priority should be set with channel on post-8.0
        resultNotificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);

        NotificationManagerCompat resultNotificationManagerCompat = NotificationManagerCompat.from(this);
        // Id 4 is fixed, so a later run replaces the earlier notification instead of adding
        // another.
        resultNotificationManagerCompat.notify(4, resultNotificationBuilder.build());
    }
}
