package com.networkutilities.bean;

/**
 * An Android key code (narrowed to a byte by the sender) and its state, 1 being press.
 */
public class KeyboardIntegerBean extends RemoteBean {

    /**
     * A key code above 127 wraps when narrowed to a byte, for example 200 becomes -56.
     */
    public byte letter;
    public byte state;

    @Override
    public String toString() {
        return "KeyboardIntegerBean letter=" + letter + " state=" + state;
    }
}
