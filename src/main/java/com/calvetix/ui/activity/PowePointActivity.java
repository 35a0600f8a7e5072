/*
 * Turns button taps and horizontal flings on this screen into keystroke messages for a slideshow,
 * sent through the facade. The start, end and black buttons each send a press (state 1) and then a
 * release (state 2) for f5, esc and b. A fling sends a single "right" or "left" message with state
 * 3. All messages go through one shared KeyboardStringBean, so every send first sets both its
 * letter and its state. The menu opens the mouse pad or returns to the dashboard.
 */
package com.calvetix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.GuiCallback;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.base.BaseActivity;
import com.calvetix.ui.util.UiUtil;
import com.cytario.R;
import com.google.android.gms.ads.AdView;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.exceptions.AioIntegrationException;

public class PowePointActivity extends BaseActivity implements
		GuiCallback, View.OnClickListener {
	private AioFacadeImple aioFacade = AioFacadeImple.getInstanse();

	private ImageButton btnStart;
	private ImageButton btnEnd;
	private ImageButton btnBlack;

	/**
	 * Reused by every send, so each sender assigns both letter and state before calling send;
	 * nothing from the previous message is left in it.
	 */
	private KeyboardStringBean keyboardStringBean = new KeyboardStringBean();

	private GestureDetector gestureDetector;

	private Vibrator vibrator;

	@Override
	public void updateGui(Object updateDataObject) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.power_point_layout_free);

		getSupportActionBar().setTitle("Powerpoint");
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		btnStart = (ImageButton) findViewById(R.id.btnStart);
		btnEnd = (ImageButton) findViewById(R.id.btnEnd);
		btnBlack = (ImageButton) findViewById(R.id.btnBlack);

		btnStart.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		btnBlack.setOnClickListener(this);

		// Keeps the display awake while this button's window is visible, so the phone does not
		// sleep during a presentation.
		btnStart.setKeepScreenOn(true);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		gestureDetector = new GestureDetector(
				new GestureDetector.OnGestureListener() {

					@Override
					public boolean onDown(MotionEvent e) {
						return true;
					}

					@Override
					public void onShowPress(MotionEvent e) {
						LogUtil.logDebug("events", "onShowPress");

					}

					@Override
					public boolean onSingleTapUp(MotionEvent e) {
						return false;
					}

					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2,
							float distanceX, float distanceY) {
						return false;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						LogUtil.logDebug("events", "onLongPress");

					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						LogUtil.logDebug("events", "onFling: x1= "+e1.getX()
								+" and x2= "+e2.getX());

						// The direction is reversed from the finger's motion: a swipe from x1=400
						// to x2=100 gives 100 < 400, so "right" is sent, and a swipe from 100 to
						// 400 sends "left".
						if (e2.getX() < e1.getX()) {
							sendToServer("right");
						} else {
							sendToServer("left");
						}
						return true;
					}
				});

		AdView mAdView = (AdView) findViewById(R.id.adView);
		UiUtil.loadAd(this, mAdView);

	}

	@Override
	protected void onStart() {
		super.onStart();
		UiUtil.handleConnectionStatus(this, true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the value that onOptionsItemSelected matches to open the mouse pad.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.home_mouse_pad);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item.getItemId() == 1) {

			// Implicit intent by action string; it starts whichever activity declares that action.
			Intent intent = new Intent("com.egymasters.calvetix.mousepad");
			startActivity(intent);
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			Intent upIntent = new Intent(this, MainDashboardActivity.class);
			// CLEAR_TOP reuses a dashboard already in the back stack and removes the activities
			// above it, instead of stacking a new copy on top.
			upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(upIntent);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		// Views are compared by identity against the three buttons found in onCreate.
		if (v == btnStart) {
			startPresentation();
		} else if (v == btnEnd) {
			// State 1 then state 2 presses and releases the key; a press that can't be sent is shown
			// and sends no release.
			keyboardStringBean.letter = "esc";
			keyboardStringBean.state = 1;
			try {
				aioFacade.send(keyboardStringBean);
			} catch (AioIntegrationException e) {
				e.printStackTrace();
				HelperUtil.showExceptionMessageString(e.getMessage(), this);
				return;
			}

			keyboardStringBean.letter = "esc";
			keyboardStringBean.state = 2;
			try {
				aioFacade.send(keyboardStringBean);
			} catch (AioIntegrationException e) {
				e.printStackTrace();
			}

		} else if (v == btnBlack) {

			// Same press and release pair as the esc branch, for the b key.
			keyboardStringBean.letter = "b";
			keyboardStringBean.state = 1;
			try {
				aioFacade.send(keyboardStringBean);
			} catch (AioIntegrationException e) {
				e.printStackTrace();
				HelperUtil.showExceptionMessageString(e.getMessage(), this);
				return;
			}

			keyboardStringBean.letter = "b";
			keyboardStringBean.state = 2;
			try {
				aioFacade.send(keyboardStringBean);
			} catch (AioIntegrationException e) {
				e.printStackTrace();
			}
		}

	}

	// to detect swipes on powerpoint
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored and true is always returned, so every touch on the
		// activity counts as handled.
		gestureDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Vibrates for 25 ms as feedback, then sends one message. A failure is only printed and the
	 * user sees no message, unlike the button handlers.
	 */
	private void sendToServer(String letter) {
		vibrator.vibrate(25);

		keyboardStringBean.letter = letter;
		keyboardStringBean.state = 3;
		try {
			aioFacade.send(keyboardStringBean);
		} catch (AioIntegrationException e) {
			e.printStackTrace();
		}
	}

	private void startPresentation() {
		// The vibration happens before the send, so the user feels it even when the press then
		// fails.
		vibrator.vibrate(25);

		keyboardStringBean.letter = "f5";
		keyboardStringBean.state = 1;
		try {
			aioFacade.send(keyboardStringBean);
		} catch (AioIntegrationException e) {
			e.printStackTrace();
			HelperUtil.showExceptionMessageString(e.getMessage(), this);
			return;
		}

		keyboardStringBean.letter = "f5";
		keyboardStringBean.state = 2;
		try {
			aioFacade.send(keyboardStringBean);
		} catch (AioIntegrationException e) {
			e.printStackTrace();
		}

	}

}
