/*
 * Holds one shared MediaPlayer behind a process-wide instance created when the class loads.
 */
package com.calvetix.common.util;

import android.media.MediaPlayer;

public class Mp3PlayerManager {

    private static Mp3PlayerManager manager = new Mp3PlayerManager();
    private MediaPlayer mp3MediaPlayer;

    public Mp3PlayerManager() {
        mp3MediaPlayer = new MediaPlayer();
    }

    public static Mp3PlayerManager getInstanse() {
        if (manager == null) {
            manager = new Mp3PlayerManager();
        }
        return manager;
    }

    public MediaPlayer getMp3MediaPlayer() {
        // Builds a new player on demand, for example after setMp3MediaPlayer(null).
        if (mp3MediaPlayer == null) {
            mp3MediaPlayer = new MediaPlayer();
        }
        return mp3MediaPlayer;
    }

    public void setMp3MediaPlayer(MediaPlayer mp3MediaPlayer) {
        this.mp3MediaPlayer = mp3MediaPlayer;
    }
}
