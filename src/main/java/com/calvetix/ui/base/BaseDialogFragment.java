package com.calvetix.ui.base;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs; results go to the target fragment.
 */
public class BaseDialogFragment extends DialogFragment {
}
