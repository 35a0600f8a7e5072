package com.calvetix.common.bean;

import com.calvetix.business.facade.impl.AioFacadeImple;
import com.calvetix.common.util.LogUtil;
import com.networkutilities.bean.AioCommand;
import com.networkutilities.bean.KeyboardStringBean;
import com.networkutilities.bean.RemoteBean;
import com.networkutilities.exceptions.AioIntegrationException;

/**
 * A media player on the PC, driven by its own keyboard shortcuts. Each player names its keys in
 * the "--" joined form the custom remotes send (e.g. "control--p"); a key is sent as one press
 * and release (state 3). Volume up and down change the PC's volume through AioCommand 12 and 11.
 */
public abstract class MediaApp {
    private static final int VOLUME_DOWN = 11;
    private static final int VOLUME_UP = 12;

    private final String playKey;
    private final String pauseKey;
    private final String stopKey;
    private final String nextKey;
    private final String previousKey;
    private final String fullScreenKey;
    private final String volumeMuteKey;

    protected MediaApp(String playKey, String pauseKey, String stopKey, String nextKey, String previousKey, String fullScreenKey,
                       String volumeMuteKey) {
        this.playKey = playKey;
        this.pauseKey = pauseKey;
        this.stopKey = stopKey;
        this.nextKey = nextKey;
        this.previousKey = previousKey;
        this.fullScreenKey = fullScreenKey;
        this.volumeMuteKey = volumeMuteKey;
    }

    public void play() {
        sendKey(playKey);
    }

    public void pause() {
        sendKey(pauseKey);
    }

    public void stop() {
        sendKey(stopKey);
    }

    public void next() {
        sendKey(nextKey);
    }

    public void previous() {
        sendKey(previousKey);
    }

    public void fullScreen() {
        sendKey(fullScreenKey);
    }

    public void volumeUp() {
        sendCommand(VOLUME_UP);
    }

    public void volumeDown() {
        sendCommand(VOLUME_DOWN);
    }

    public void volumeMute() {
        sendKey(volumeMuteKey);
    }

    private void sendKey(String key) {
        KeyboardStringBean keyboardStringBean = new KeyboardStringBean();
        keyboardStringBean.letter = key;
        keyboardStringBean.state = 3;
        send(keyboardStringBean);
    }

    private void sendCommand(int id) {
        AioCommand aioCommand = new AioCommand();
        aioCommand.setId(id);
        send(aioCommand);
    }

    private void send(RemoteBean remoteBean) {
        try {
            AioFacadeImple.getInstanse().send(remoteBean);
        } catch (AioIntegrationException e) {
            LogUtil.e(e);
        }
    }
}
