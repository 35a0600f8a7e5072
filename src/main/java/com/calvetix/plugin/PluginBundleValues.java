package com.calvetix.plugin;

import android.content.Context;
import android.os.Bundle;

import com.twofortyfouram.assertion.Assertions;
import com.twofortyfouram.assertion.BundleAssertions;
import com.twofortyfouram.log.Lumberjack;
import com.twofortyfouram.spackle.AppBuildInfo;

import net.jcip.annotations.ThreadSafe;

/**
 * Class for managing the <Bundle> that encapsulates the Plug-in's settings.
 * <p>
 * The Bundle is used to pass settings between the Activity and the BroadcastReceiver.
 */
@ThreadSafe
public final class PluginBundleValues
{
    /**
     * Type: {@code String}
     * <p>
     * String message to display in a Toast message.
     */
    public static final String BUNDLE_EXTRA_STRING_MESSAGE = "com.calvetix.plugin.extra.STRING_MESSAGE"; //$NON-NLS-1$
    
    /**
     * Type: {@code String}
     * <p>
     * String containing the type of action to send to remote device.
     */
    public static final String BUNDLE_EXTRA_STRING_ACTION_TYPE = "com.calvetix.plugin.extra.STRING_ACTION_TYPE"; //$NON-NLS-1$
    /**
     * Type: {@code String}
     * <p>
     * String containing the action message to send to remote device.
     */
    public static final String BUNDLE_EXTRA_STRING_ACTION_MESSAGE = "com.calvetix.plugin.extra.STRING_ACTION_MESSAGE"; //$NON-NLS-1$
    
    
    /**
     * Type: {@code boolean}
     * <p>
     * boolean to check if ALT key is pressed. Defaults to false.
     */
    public static final String BUNDLE_EXTRA_BOOLEAN_ALT = "com.calvetix.plugin.extra.BOOLEAN_ALT"; //$NON-NLS-1$
    
    /**
     * Type: {@code boolean}
     * <p>
     * boolean to check if CONTROL key is pressed. Defaults to false.
     */
    public static final String BUNDLE_EXTRA_BOOLEAN_CTRL = "com.calvetix.plugin.extra.BOOLEAN_CTRL"; //$NON-NLS-1$
    
    /**
     * Type: {@code boolean}
     * <p>
     * boolean to check if SHIFT key is pressed. Defaults to false.
     */
    public static final String BUNDLE_EXTRA_BOOLEAN_SHIFT = "com.calvetix.plugin.extra.BOOLEAN_SHIFT"; //$NON-NLS-1$
    
    /**
     * Type: {@code boolean}
     * <p>
     * boolean to check if WIN key is pressed. Defaults to false.
     */
    public static final String BUNDLE_EXTRA_BOOLEAN_WIN = "com.calvetix.plugin.extra.BOOLEAN_WIN"; //$NON-NLS-1$
    
    /**
     * Type: {@code boolean}
     * <p>
     * boolean to check if COMMAND key is pressed. Defaults to false.
     */
    public static final String BUNDLE_EXTRA_BOOLEAN_COMMAND = "com.calvetix.plugin.extra.BOOLEAN_COMMAND"; //$NON-NLS-1$

    /**
     * Type: {@code int}
     * <p>
     * versionCode of the plug-in that saved the Bundle.
     */
    public static final String BUNDLE_EXTRA_INT_VERSION_CODE = "com.calvetix.plugin.extra.INT_VERSION_CODE"; //$NON-NLS-1$

    /**
     * Method to verify the content of the bundle are correct.
     * <p>
     * This method will not mutate {@code bundle}.
     * 
     * @param bundle bundle to verify. May be null, which will always return false.
     * @return true if the Bundle is valid, false if the bundle is invalid.
     */
    public static boolean isBundleValid(final Bundle bundle)
    {
        // A null bundle is treated as invalid and does not throw.
        if (null == bundle)
        {
            return false;
        }

        try
        {
            // Only the summary message, the version code and the action type are required. The
            // message must be non-null and non-empty. The action message and the modifier flags
            // are optional, and their getters fall back to null or false.
            BundleAssertions.assertHasString(bundle, PluginBundleValues.BUNDLE_EXTRA_STRING_MESSAGE, false, false);
            BundleAssertions.assertHasInt(bundle, PluginBundleValues.BUNDLE_EXTRA_INT_VERSION_CODE);
            BundleAssertions.assertHasString(bundle, PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_TYPE);

            return true;
        }
        catch (final AssertionError e)
        {
            // Bad bundles are logged and rejected instead of letting the AssertionError escape to
            // the host.
            Lumberjack.e("Bundle failed verification%s", e); //$NON-NLS-1$
            return false;
        }
    }

    /**
     * Method to generate a new Bundle for this plug-in.
     * <p>
     * This method will not mutate {@code context}.
     * 
     * @param context application context.
     * @param message String to display in a Toast message. Must not be null or empty.
     * @param alt boolean used to check if ALT key is pressed.
	 * @param control boolean used if CONTROL key is pressed.
	 * @param shift boolean used if SHIFT key is pressed.
	 * @param win boolean used if WIN key is pressed.
	 * @param command boolean used if COMMAND key is pressed.
     * @param actionType type of action to send.
     * @param actionMessage action message to send.
     * @return A plug-in bundle.
     */
    public static Bundle generateBundle(final Context context, final String message,
    		boolean alt, boolean control, boolean shift, boolean win, boolean command,final String actionType, final String actionMessage)
    {
        // These checks throw if the arguments are invalid. A bundle built here with an empty
        // message would also fail isBundleValid.
        Assertions.assertNotNull(context, "context"); //$NON-NLS-1$
        Assertions.assertNotEmpty(message, "message"); //$NON-NLS-1$

        final Bundle result = new Bundle();
        // The version code records which build of the plug-in saved the bundle, for later
        // compatibility checks.
        result.putInt(PluginBundleValues.BUNDLE_EXTRA_INT_VERSION_CODE, AppBuildInfo.getVersionCode(context));
        result.putString(PluginBundleValues.BUNDLE_EXTRA_STRING_MESSAGE, message);
        result.putBoolean(PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_ALT, alt);
        result.putBoolean(PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_CTRL, control);
        result.putBoolean(PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_SHIFT, shift);
        result.putBoolean(PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_WIN, win);
        result.putBoolean(PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_COMMAND, command);
        // The action type and message are stored as given, including null. isBundleValid is the
        // check that rejects them afterwards.
        result.putString(PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_TYPE, actionType);
        result.putString(PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_MESSAGE, actionMessage);

        return result;
    }

    /**
     * Extracts the message from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must have passed {@link #isBundleValid(Bundle)}.This must not be null.
     * @return message contained in the bundle.
     */
    public static String getMessage(final Bundle bundle)
    {
        // Returns null if the key is absent. Callers must validate the bundle first, because
        // getResultBlurb calls length() on this value.
        return bundle.getString(PluginBundleValues.BUNDLE_EXTRA_STRING_MESSAGE);
    }
    
    /**
     * Extracts the action type from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return action type contained in the bundle.
     */
    public static String getActionType(final Bundle bundle)
    {
        // Callers compare this with string literals using equals on the literal, so a null type
        // never throws there.
        return bundle
                .getString(PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_TYPE);
    }
    
    /**
     * Extracts the action message from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return action message contained in the bundle. May be null.
     */
    public static String getActionMessage(final Bundle bundle)
    {
        // This may be null for a bundle saved without a message, for example an unrecognised
        // action type.
        return bundle
                .getString(PluginBundleValues.BUNDLE_EXTRA_STRING_ACTION_MESSAGE);
    }
    
    /**
     * Extracts the boolean ALT from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return ALT boolean contained in the bundle. 
     */
	public static boolean getAlt(Bundle bundle) {
		// A missing flag reads as false, so bundles without modifier keys stay usable.
		return bundle.getBoolean(
				PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_ALT, false);
	}
	
	/**
     * Extracts the boolean CTRL from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return CTRL boolean contained in the bundle. 
     */
	public static boolean getControl(Bundle bundle) {
		return bundle.getBoolean(
				PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_CTRL, false);
	}
	
	/**
     * Extracts the boolean SHIFT from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return SHIFT boolean contained in the bundle. 
     */
	public static boolean getShift(Bundle bundle) {
		return bundle.getBoolean(
				PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_SHIFT, false);
	}
	
	/**
     * Extracts the boolean WIN from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return WIN boolean contained in the bundle. 
     */
	public static boolean getWin(Bundle bundle) {
		return bundle.getBoolean(
				PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_WIN, false);
	}
	

    
    /**
     * Extracts the boolean COMMAND from the {@code bundle} generated by this plug-in.
     * 
     * @param bundle bundle for this plug-in. This must not be null.
     * @return COMMAND boolean contained in the bundle. 
     */
	public static boolean getCommand(Bundle bundle) {
		return bundle.getBoolean(
				PluginBundleValues.BUNDLE_EXTRA_BOOLEAN_COMMAND, false);
	}

    /**
     * Private constructor prevents instantiation
     * 
     * @throws UnsupportedOperationException because this class cannot be instantiated.
     */
    private PluginBundleValues()
    {
        // Throwing here blocks instantiation, including through reflection on the private
        // constructor.
        throw new UnsupportedOperationException("This class is non-instantiable"); //$NON-NLS-1$
    }
}
