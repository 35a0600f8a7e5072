/*
 * Creates the media player handler for a numeric id. The result is a fresh object on every call
 * and is not cached.
 */
package com.calvetix.common.util;

import com.calvetix.common.bean.MediaApp;
import com.calvetix.common.bean.MediaAppBanshee;
import com.calvetix.common.bean.MediaAppMediaPlayer;
import com.calvetix.common.bean.MediaAppMediaPlayerClassic;
import com.calvetix.common.bean.MediaAppTotem;
import com.calvetix.common.bean.MediaAppVlc;
import com.calvetix.common.bean.MediaAppVlcMac;
import com.calvetix.common.bean.MediaAppWinamp;

public class MediaAppFactory {

    public static final int MEDIA_APP_MEDIA_PLAYER = 1;
    public static final int MEDIA_APP_MEDIA_PLAYER_CLASSIC = 2;
    public static final int MEDIA_APP_WINAMP = 3;
    public static final int MEDIA_APP_VLC = 4;
    public static final int MEDIA_APP_BANSHEE = 5;
    public static final int MEDIA_APP_TOTEM = 6;
    public static final int MEDIA_APP_VLC_MAC = 7;


    public static MediaApp getMediaApp(int id) {
        MediaApp result = null;
        // Ids 0 through 6 each map to one handler class; any other id falls through the switch and
        // returns null.
        switch (id) {
            case 0:
                result = new MediaAppMediaPlayer();
                break;
            case 1:
                result = new MediaAppMediaPlayerClassic();
                break;
            case 2:
                result = new MediaAppVlc();
                break;
            case 3:
                result = new MediaAppVlcMac();
                break;
            case 4:
                result = new MediaAppWinamp();
                break;
            case 5:
                result = new MediaAppTotem();
                break;
            case 6:
                result = new MediaAppBanshee();
                break;
        }
        return result;
    }
}
