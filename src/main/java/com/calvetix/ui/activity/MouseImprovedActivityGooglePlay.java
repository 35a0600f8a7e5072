/*
 * Extends the mouse activity. On create it reads two stored flags and the app's counter. It hides
 * the ad by registering itself as key listener on the ad view when that view exists, and it closes
 * the screen on the back key.
 */
package com.calvetix.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.calvetix.AioApp;
import com.calvetix.common.util.AIOPreferencesManager;
import com.cytario.R;

public class MouseImprovedActivityGooglePlay extends MouseImprovedActivity implements View.OnKeyListener {

	private AioApp app;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		app = (AioApp) getApplication();
		if (AIOPreferencesManager
				.getBoolean(this, "isPro") != true
				&& AIOPreferencesManager.getBoolean(this,
						"ConnectedAtleastOnce")) {
			if (app.getAdWallCounter() % 10 == 0) {
			}

		}
	}
	@Override
	protected void hideAd(){
		View adView = findViewById(R.id.adSrc);
		// findViewById gives null when the current layout has no view with this id, so the
		// listener is set only when the ad view exists.
		if(adView != null){
			adView.setOnKeyListener(this);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and then returns false, so the event is not reported as
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		return false;
	}

}
