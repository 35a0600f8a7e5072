package com.networkutilities.bean;

/**
 * A key name, a key combination such as "control--shift--a", or a text to type.
 * State 1 is press, 2 is release, 3 is press and release.
 */
public class KeyboardStringBean extends RemoteBean {

    /**
     * May contain spaces. It is encoded as the last field so the spaces survive the split.
     */
    public String letter;
    public byte state;

    @Override
    public String toString() {
        return "KeyboardStringBean letter=" + letter + " state=" + state;
    }
}
