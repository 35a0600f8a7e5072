/*
 * Fetches one Remote object from Parse by the id in the intent and downloads it in the background.
 * Progress is reported both as a local broadcast and as a foreground notification. Every update
 * goes through one callback, which sends BROADCAST_ACTION with PROGRESS_STATUS and PROGRESS_TOTAL
 * extras and refreshes the notification. The static remoteName holds the name of the remote being
 * downloaded and is cleared on failure and in onDestroy.
 */
package com.calvetix.common.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvetix.business.impl.CustomRemoteManager;
import com.calvetix.common.exception.CalveTixBuisinessException;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.concurrent.TimeUnit;

public class ParseRemoteDownloadService extends IntentService {

    public interface DownloadProgressCallback {
        public void updateProgress(int done, int total);
    }

    public static final String BROADCAST_ACTION = "com.cytario.parsedownloadservice.BROADCAST";
    public static final String PROGRESS_STATUS = "com.cytario.parsedownloadservice.PROGRESS";
    public static final String PROGRESS_TOTAL = "com.cytario.parsedownloadservice.TOTAL";

    /**
     * Static, so it is visible process-wide. It is set before the first progress broadcast, shown
     * as the notification text, and cleared to null on failure and in onDestroy.
     */
    public static String remoteName;

    private static int FOREGROUND_ID = 1338;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logDebug("devtrace", "ParseRemoteDownloadService onCreate");
    }

    public ParseRemoteDownloadService() {
        super("ParseRemoteDownloadService");
        LogUtil.logDebug("devtrace", "ParseRemoteDownloadService Constructor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, so the blocking query and
        // download stay off the main thread. The service stops itself once its queue is empty.
        String remoteId = intent.getStringExtra("remoteId");
        DownloadProgressCallback callback = new DownloadProgressCallback() {
            @Override
            public void updateProgress(int progress, int total) {
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(PROGRESS_STATUS, progress);
                intent.putExtra(PROGRESS_TOTAL, total);
                LocalBroadcastManager.getInstance(ParseRemoteDownloadService.this).sendBroadcast(intent);
                // Calls startForeground again on every update with the same id, which replaces the
                // notification so its bar follows the download.
                Notification notification = buildForegroundNotification(progress, total);
                startForeground(FOREGROUND_ID, notification);
            }
        };
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Remote");
        // Uses a cached Remote when the cache has one and goes to the network otherwise; a cache
        // entry is accepted only while under one minute old.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.MINUTES.toMillis(1));
        ParseObject remote = null;
        try {
            remote = query.get(remoteId);
            if (remote != null) {
                remoteName = remote.getString("name");
                // A first 0-of-0 update enters foreground mode with an indeterminate bar before
                // the download starts.
                callback.updateProgress(0, 0);
                try {
                    CustomRemoteManager.downloadRemote3(remote, callback);
                } catch (CalveTixBuisinessException e) {
                    e.printStackTrace();
                    // a broadcast with no remote name tells the screen the download is over
                    remoteName = null;
                    callback.updateProgress(0, 0);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            remoteName = null;
            callback.updateProgress(0, 0);
        }
        // Removes the notification when the work ends, after success or failure.
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        remoteName = null;
        LogUtil.logDebug("devtrace", "ParseRemoteDownloadService onDestroy");
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    private Notification buildForegroundNotification(int progress, int total) {
        // Stays empty below API 26, where NotificationCompat ignores the channel id.
        String notificationChannelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "my_service";
            String channelName = "My Background Service";
            notificationChannelId = createNotificationChannel(channelId, channelName);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, notificationChannelId);
        builder.setOngoing(true);

        // A zero total means the size is not known yet, so the bar is indeterminate.
        if (total == 0) {
            builder.setProgress(total, progress, true);
        } else {
            builder.setProgress(total, progress, false);
        }
        String tickerMsg = "";
        if (total != 0) {
            // Integer division truncates: 37 of 150 gives 3700 / 150 = 24, shown as "24%".
            tickerMsg += progress * 100 / total;
            tickerMsg += "%";
        } else {
            tickerMsg = "0%";
        }

        builder.setContentTitle("Downloading Remote...")
                .setContentText(remoteName)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerMsg);

        return builder.build();
    }
}
