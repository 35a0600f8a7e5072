package com.calvetix.common;

import android.content.Context;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.RemoteDeviceDto;
import com.calvetix.dataaccess.database.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.networkutilities.util.NetworkManager;

import java.util.Map;

/**
 * Application-wide state shared by the screens, the facade and the managers.
 */
public class Global {

    /** Application context, set first thing in AioApplication.onCreate. */
    public static Context context;

    /**
     * Created when the class loads, because AioFacadeImple is built eagerly and registers the
     * callback with the manager in its constructor.
     */
    public static NetworkManager serverManager = new NetworkManager();
    public static MobileCallback mobileCallback = new MobileCallback();

    /** The device the user connected to last; null until a connection is made. */
    public static RemoteDeviceDto currentRemoteDevice;

    /** Remote handed from the creation wizard to the designer (creationType "existing"). */
    public static CustomRemote2 tempRemote;

    /** Joystick direction messages edited by JoystickActionDialogActivity. */
    public static Map<String, CustomRemoteButtonMessage> tempJoystickMessagesMap;

    /** Name of the remote the market is downloading, null when none is. */
    public static String remoteDownloadInProgress;

    private static DatabaseHelper dataBaseHelper;

    public static synchronized DatabaseHelper getDataBaseHelper() {
        if (dataBaseHelper == null) {
            dataBaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        }
        return dataBaseHelper;
    }
}
