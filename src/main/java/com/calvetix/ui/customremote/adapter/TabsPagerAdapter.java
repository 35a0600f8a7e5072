/*
 * Supplies a ViewPager with a fixed array of ready-made fragments, one page per array slot, in
 * array order.
 */
package com.calvetix.ui.customremote.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TabsPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragmentsArray;

	public TabsPagerAdapter(FragmentManager fa, Fragment[] fragmentsArray) {
		super(fa);	
		this.fragmentsArray = fragmentsArray;
	}

	@Override
	public Fragment getItem(int index) {
		// The pager only asks for indices below getCount, so each index maps straight to an array
		// slot.
		return fragmentsArray[index];
	}

	@Override
	public int getCount() {
		return fragmentsArray.length;
	}
}
