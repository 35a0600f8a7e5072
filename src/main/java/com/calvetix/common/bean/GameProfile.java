package com.calvetix.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A named mapping of gamepad button ids to the keys they send.
 */
public class GameProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private Map<String, String> buttons = new HashMap<String, String>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getButtons() {
        return buttons;
    }
}
