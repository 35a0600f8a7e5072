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
        String remoteName = intent.getStringExtra("remoteId");
        DownloadProgressCallback callback = new DownloadProgressCallback() {
            @Override
            public void updateProgress(int progress, int total) {
                Intent intent = new Intent(BROADCAST_ACTION);
                intent.putExtra(PROGRESS_STATUS, progress);
                intent.putExtra(PROGRESS_TOTAL, total);
                LocalBroadcastManager.getInstance(ParseRemoteDownloadService.this).sendBroadcast(intent);
                Notification notification = buildForegroundNotification(progress, total);
                startForeground(FOREGROUND_ID, notification);
            }
        };
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Remote");
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.MINUTES.toMillis(1));
        ParseObject remote = null;
        try {
            remote = query.get(remoteName);
            if (remote != null) {
                this.remoteName = remote.getString("name");
                callback.updateProgress(0, 0);
                try {
                    CustomRemoteManager.downloadRemote3(remote, callback);
                } catch (CalveTixBuisinessException e) {
                    e.printStackTrace();
                    // a broadcast with no remote name tells the screen the download is over
                    this.remoteName = null;
                    callback.updateProgress(0, 0);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            this.remoteName = null;
            callback.updateProgress(0, 0);
        }
        stopForeground(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.remoteName = null;
        LogUtil.logDebug("devtrace", "ParseRemoteDownloadService onDestroy");
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelId, String channelName) {
        NotificationChannel chan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);
        return channelId;
    }

    private Notification buildForegroundNotification(int index, int count) {
        String NOTIFICATION_CHANNEL_ID = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "my_service";
            String channelName = "My Background Service";
            NOTIFICATION_CHANNEL_ID = createNotificationChannel(channelId, channelName);
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        b.setOngoing(true);

        if (count == 0) {
            b.setProgress(count, index, true);
        } else {
            b.setProgress(count, index, false);
        }
        String tickerMsg = "";
        if (count != 0) {
            tickerMsg += index * 100 / count;
            tickerMsg += "%";
        } else {
            tickerMsg = "0%";
        }

        b.setContentTitle("Downloading Remote...")
                .setContentText(remoteName)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setTicker(tickerMsg);

        return b.build();
    }
}
