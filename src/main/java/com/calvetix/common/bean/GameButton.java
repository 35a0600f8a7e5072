package com.calvetix.common.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * A gamepad button. Position and size are fractions of the view; init(width, height) turns them
 * into the pixel (runtime) values used for drawing and hit tests. The scaled image is not saved.
 */
public class GameButton implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int BUTTON_TYPE_GAME_BUTTON = 0;
    public static final int BUTTON_TYPE_ARROWS_BUTTON = 1;

    private String id = "";
    private float x;
    private float y;
    private float width;
    private float height;
    private int index;
    protected int type = BUTTON_TYPE_GAME_BUTTON;

    private transient float runtimeX;
    private transient float runtimeY;
    private transient float runtimeWidth;
    private transient float runtimeHeight;
    private transient Bitmap image;

    public GameButton() {
    }

    public GameButton(String id) {
        this.id = id;
    }

    public void init(int viewWidth, int viewHeight) {
        runtimeX = x * viewWidth;
        runtimeY = y * viewHeight;
        runtimeWidth = width * viewWidth;
        runtimeHeight = height * viewHeight;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public float getRuntimeX() {
        return runtimeX;
    }

    public float getRuntimeY() {
        return runtimeY;
    }

    public float getRuntimeWidth() {
        return runtimeWidth;
    }

    public float getRuntimeHeight() {
        return runtimeHeight;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }
}
