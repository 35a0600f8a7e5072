package com.calvetix.common.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shares one simulated progress count across all instances through static fields, so only one
 * remote is tracked at a time.
 */
public class ParseRemoteDownloadServiceCopy extends IntentService {
	private static int counter = 0;
	public static final int UPDATE_PROGRESS = 8344;
	private static volatile ResultReceiver receiver;
	private static volatile String remoteName;
	private static Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public ParseRemoteDownloadServiceCopy() {
		super("ParseRemoteDownloadService");
		// The timer is created once per process, because later instances find the static field
		// already set.
		if (timer == null) {
			timer = new Timer();
			// simulated download progress, reported every 250 ms up to 100
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// Reaching 100 ends the run and clears the name, so the next download request
					// can claim the slot.
					if (counter == 100) {
						counter = 0;
						remoteName = null;
					}
					if (!TextUtils.isEmpty(remoteName)) {
						counter++;
						// read once: a track request may replace the receiver meanwhile
						ResultReceiver receiver = ParseRemoteDownloadServiceCopy.receiver;
						if (receiver != null) {
							Bundle bundle = new Bundle();
							bundle.putInt("progress", counter);
							receiver.send(UPDATE_PROGRESS, bundle);

						}
					}
				}
			}, 1000, 250);
		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String remoteName = intent.getStringExtra("remoteName");
		String mode = intent.getStringExtra("mode");
		if ("download".equals(mode)) {
			// A download for a second remote is ignored while another name is being tracked.
			if (TextUtils.isEmpty(ParseRemoteDownloadServiceCopy.remoteName)) {
				ParseRemoteDownloadServiceCopy.remoteName = remoteName;
			}
		} else if ("track".equals(mode)) {
			ResultReceiver receiver = intent
					.getParcelableExtra("receiver");
			// A tracker asking about a different remote than the active one gets progress -1 and
			// is not attached, so the tracker of the active remote keeps its updates.
			if (!TextUtils.isEmpty(ParseRemoteDownloadServiceCopy.remoteName)
					&& !remoteName.equals(ParseRemoteDownloadServiceCopy.remoteName)) {
				Bundle bundle = new Bundle();
				bundle.putInt("progress", -1);
				receiver.send(UPDATE_PROGRESS, bundle);
			} else {
				ParseRemoteDownloadServiceCopy.receiver = receiver;
			}
		}
	}
}
