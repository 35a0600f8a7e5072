package com.calvetix.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named gamepad layout: its buttons and its arrows pads. GamePadDesign saves it by Java
 * serialization and HelperUtil reads it back or builds it from the bundled XML.
 */
public class GameController implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private List<GameButton> gameButtons = new ArrayList<GameButton>();
    private List<ArowsButton> arowsButtons = new ArrayList<ArowsButton>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<GameButton> getGameButtons() {
        return gameButtons;
    }

    public List<ArowsButton> getArowsButtons() {
        return arowsButtons;
    }
}
