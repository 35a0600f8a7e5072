package com.calvetix.common.bean;

import android.graphics.Rect;

import java.util.HashMap;
import java.util.Map;

/**
 * The arrows pad: a circle centred on (x, y) with a radius given as a fraction of the view's
 * smaller side. Its arrows are buttons keyed "8" up, "14" down, "10" left, "12" right and the
 * diagonals "10,8", "8,12", "10,14", "14,12"; they are saved with the pad.
 */
public class ArowsButton extends GameButton {
    private static final long serialVersionUID = 1L;

    private float radius = 0.25F;
    private Map<String, GameButton> runtimeArrows = new HashMap<String, GameButton>();

    private transient float runtimeRadius;

    public ArowsButton() {
        type = BUTTON_TYPE_ARROWS_BUTTON;
    }

    @Override
    public void init(int viewWidth, int viewHeight) {
        super.init(viewWidth, viewHeight);
        runtimeRadius = radius * Math.min(viewWidth, viewHeight);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public Map<String, GameButton> getRuntimeArrows() {
        return runtimeArrows;
    }

    public float getRuntimeRadius() {
        return runtimeRadius;
    }

    public float getRuntimeCenterX() {
        return getRuntimeX();
    }

    public float getRuntimeCenterY() {
        return getRuntimeY();
    }

    /**
     * The dead zone in the middle of the pad, where no arrow is pressed.
     */
    public float getRuntimeCenterRadius() {
        return runtimeRadius / 3;
    }

    public Rect getRuntimeBoundries() {
        return new Rect((int) (getRuntimeX() - runtimeRadius), (int) (getRuntimeY() - runtimeRadius),
                        (int) (getRuntimeX() + runtimeRadius), (int) (getRuntimeY() + runtimeRadius));
    }
}
