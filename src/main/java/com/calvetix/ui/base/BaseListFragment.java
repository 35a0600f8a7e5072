package com.calvetix.ui.base;

import androidx.fragment.app.ListFragment;

/**
 * Base of the app's list fragments.
 */
public class BaseListFragment extends ListFragment {
}
