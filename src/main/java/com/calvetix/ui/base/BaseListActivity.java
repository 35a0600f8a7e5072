package com.calvetix.ui.base;

import android.app.ListActivity;

/**
 * Base of the app's framework list screens (they use the framework action bar).
 */
public class BaseListActivity extends ListActivity {
}
