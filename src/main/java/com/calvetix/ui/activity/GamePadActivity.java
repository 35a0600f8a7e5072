/*
 * Shows the gamepad layout in an activity whose options menu has one item that leaves the screen
 * the same way the back key does, while any other item goes to the superclass.
 */
package com.calvetix.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.calvetix.ui.base.BaseFragmentActivity;
import com.cytario.R;

public class GamePadActivity extends BaseFragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gamepadlayout);
	}
	
	protected void onPreCreate() {
		
	}

	protected void onPostCreate() {
		
	}

	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the id that onOptionsItemSelected matches to leave the screen, so the two
		// numbers must stay the same.
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.home_home);
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case 1:
		{
			// leave the gamepad screen
			onBackPressed();
			return true;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
