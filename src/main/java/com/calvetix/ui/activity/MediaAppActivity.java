/*
 * Runs a remote-control screen for a media application chosen from an action-bar drop-down list.
 * Each list selection asks MediaAppFactory for a MediaApp, which then receives every button press
 * as a play, pause, stop, skip, volume or full-screen command. The chosen position is stored in
 * preferences so it is restored on later launches, and in the instance state so it survives
 * recreation. A short vibration can accompany each press, depending on a saved setting.
 */
package com.calvetix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.GuiCallback;
import com.calvetix.common.bean.MediaApp;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.MediaAppFactory;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.google.android.gms.ads.AdView;

public class MediaAppActivity extends BaseActivity implements GuiCallback, View.OnClickListener, ActionBar.OnNavigationListener {

	private AioFacadeImple aioFacade = AioFacadeImple.getInstanse();
	private ImageButton btnNext = null;
	private ImageButton btnPause = null;
	private ImageButton btnPlay = null;
	private ImageButton btnPrevious = null;
	private ImageButton btnStop;
	private ImageButton btnFullScreen;
	private ImageButton btnVolumeUp;
	private ImageButton btnVolumeDown;
	private ImageButton btnVolumeMute;

	private Vibrator vibrator;
	/**
	 * Only true when vibrator has been obtained, so onClick never reaches a null vibrator through
	 * this flag.
	 */
	private boolean isVibrate;
	/**
	 * Same key is used for the preference and the instance-state bundle, so both restore paths
	 * read one value.
	 */
	private int mediaAppSelectedIndex;
	/**
	 * Target of every button command; replaced whenever the drop-down selection changes.
	 */
	private MediaApp mediaApp;
	private String[] mediaAppNames;

	@Override
	public void onClick(View btn) {
		// Vibration runs before dispatch, so feedback happens even for a view that matches no
		// button.
		if (isVibrate) {
			vibrator.vibrate(25);
		}
		// Buttons are matched by reference against the fields bound in onCreate; a view that is
		// none of them does nothing.
		if (btn == btnFullScreen) {
			mediaApp.fullScreen();

		} else if (btn == btnStop) {
			mediaApp.stop();
		} else if (btn == btnPlay) {
			mediaApp.play();
		} else if (btn == btnPause) {
			mediaApp.pause();
		} else if (btn == btnPrevious) {
			mediaApp.previous();
		} else if (btn == btnNext) {
			mediaApp.next();
		} else if (btn == btnVolumeUp) {
			mediaApp.volumeUp();
		} else if (btn == btnVolumeDown) {
			mediaApp.volumeDown();
		} else if (btn == btnVolumeMute) {
			mediaApp.volumeMute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Views binding and Initializing 
		setContentView(R.layout.player_media_layout_free);

		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Read from the same array resource as the adapter below, so list positions line up with
		// these names.
		mediaAppNames = getResources().getStringArray(R.array.MediaApslocations);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getSupportActionBar().getThemedContext(), R.array.MediaApslocations,
				android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(adapter, this);
		// A stored value of -1 is taken as no saved choice and falls back to the first entry, so a
		// fresh install starts at position 0.
		int preferenceMediaAppSelectedIndex = AIOPreferencesManager.getInt(this, "mediaAppSelectedIndex");
		if (preferenceMediaAppSelectedIndex != -1) {
			getSupportActionBar().setSelectedNavigationItem(preferenceMediaAppSelectedIndex);
		} else {
			getSupportActionBar().setSelectedNavigationItem(0);
		}

		btnPrevious = (ImageButton) findViewById(R.id.btnPrevious);
		btnPlay = (ImageButton) findViewById(R.id.btnPlay);
		btnPause = (ImageButton) findViewById(R.id.btnPause);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnStop = (ImageButton) findViewById(R.id.btnStop);
		btnVolumeDown = (ImageButton) findViewById(R.id.btnVolumeDown);
		btnVolumeMute = (ImageButton) findViewById(R.id.btnVolumeMute);
		btnVolumeUp = (ImageButton) findViewById(R.id.btnVolumeUp);
		btnFullScreen = (ImageButton) findViewById(R.id.btnFullScreen);
		// Keeps the display awake while this screen is showing.
		btnFullScreen.setKeepScreenOn(true);

		btnFullScreen.setOnClickListener(this);

		btnStop.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnPrevious.setOnClickListener(this);
		btnNext.setOnClickListener(this);
		btnVolumeDown.setOnClickListener(this);
		btnVolumeMute.setOnClickListener(this);
		btnVolumeUp.setOnClickListener(this);

		//check if vibration is on
		if (!AIOPreferencesManager.getSettingBoolean(this, "customRemoteVibration")) {
			// The device vibrator is fetched only when the customRemoteVibration setting reads
			// false; otherwise isVibrate stays false and no vibration happens.
			isVibrate = true;
			vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		}

		// Loading ads
		AdView mAdView = (AdView) this.findViewById(R.id.adView);
		UiUtil.loadAd(this, mAdView);
	}

	@Override
	public boolean onNavigationItemSelected(int position, long itemId) {
		mediaAppSelectedIndex = position;
		// The factory is indexed by the same position as the list.
		mediaApp = MediaAppFactory.getMediaApp(position);
		// Persisting on every selection lets onCreate re-select this app on the next launch.
		AIOPreferencesManager.saveInt(this, "mediaAppSelectedIndex", mediaAppSelectedIndex);
		// mediaAppNames and the adapter come from the same array resource, so the position indexes
		// both the toast text and the factory lookup alike.
		Toast.makeText(this, mediaAppNames[position], Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// CLEAR_TOP brings an existing dashboard forward and drops the activities above it,
			// instead of stacking a new copy.
			Intent intent = new Intent(this, MainDashboardActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mediaAppSelectedIndex = savedInstanceState.getInt("mediaAppSelectedIndex");
		// Re-selects the saved entry so the drop-down matches the restored index after recreation.
		getSupportActionBar().setSelectedNavigationItem(mediaAppSelectedIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved alongside the preference so recreation restores the current choice.
		outState.putInt("mediaAppSelectedIndex", mediaAppSelectedIndex);
	}

	@Override
	protected void onStart() {
		super.onStart();
		UiUtil.handleConnectionStatus(this, false);

	}

	@Override
	public void updateGui(Object intentObject) {
	}
}
