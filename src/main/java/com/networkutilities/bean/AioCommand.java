package com.networkutilities.bean;

/**
 * A numbered command (mouse buttons, wheel, zoom, volume, keyboard language).
 */
public class AioCommand extends RemoteBean {

    /**
     * Encoded as the only field after the type name, for example "AioCommand 7".
     */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "AioCommand id=" + id;
    }
}
