/*
 * Describes one ORMLite-stored button on a custom remote: colours, images, title, auto-click
 * settings and stored layout values inherited from CustomRemoteButton2. The same class serves as a
 * plain button, a joystick and a mouse pad. The constructor and the setDefault*Layout methods pick
 * portrait or landscape defaults from the remote's orientation. At run time, the inherited runtime
 * bounds are split into a 3x3 grid for joystick hit tests, and fields that are not stored track
 * the joystick centre, the mouse pad position and the last selected cell. Click and joystick
 * messages are held in memory only.
 */
package com.calvetix.common.bean2;

import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 自定义遥控器上的按钮
 *
 *
 */
@DatabaseTable(tableName = "remote_normal_button")
public class CustomRemoteNormalButton2 extends CustomRemoteButton2 {

	// Public static ----------------------------

	public static final float DEFAULT_HEIGHT = 0.1739f;

	/**
	 * Stored layout defaults come in portrait/landscape pairs. The constructor and
	 * setDefaultMousePadLayout choose between them by the remote's orientation string.
	 */
	public static final float DEFAULT_HEIGHT_LANDSCAPE = 0.3f;

	/** 鼠标板高度 */
	public static final float DEFAULT_HEIGHT_MOUSE_PAD = 0.3956f;

	/** 鼠标板高度 */
	public static final float DEFAULT_HEIGHT_MOUSE_PAD_LANDSCAPE = 0.71f;

	/** 摇杆默认半径 */
	public static final float DEFAULT_RADIUS_JOYSTICK = 0.65f;

	/** 摇杆半径 */
	private static final float DEFAULT_RADIUS_JOYSTICK_LANDSCAPE = 0.4f;

	public static final float DEFAULT_WIDTH = 0.3f;

	public static final float DEFAULT_WIDTH_LANDSCAPE = 0.1739f;

	/** 鼠标板宽度 */
	public static final float DEFAULT_WIDTH_MOUSE_PAD = 0.81f;

	/** 鼠标板宽度 */
	public static final float DEFAULT_WIDTH_MOUSE_PAD_LANDSCAPE = 0.4956f;

	public static final float DEFAULT_X = 0.25f;

	public static final float DEFAULT_X_LANDSCAPE = 0.04695f;

	/** 鼠标板左侧x */
	public static final float DEFAULT_X_MOUSE_PAD = 0.102f;

	/** 鼠标板左侧x */
	public static final float DEFAULT_X_MOUSE_PAD_LANDSCAPE = 0.5f;

	public static final float DEFAULT_Y = 0.04695f;

	public static final float DEFAULT_Y_LANDSCAPE = 0.04695f;

	/** 鼠标板上侧y */
	public static final float DEFAULT_Y_MOUSE_PAD = 0.5258f;

	/** 鼠标板上侧y */
	public static final float DEFAULT_Y_MOUSE_PAD_LANDSCAPE = 0.102f;

	/**
	 * Direction values are indices into the 3x3 grid from initRuntimeDirections, counted row by
	 * row from the top left (0) to the bottom right (8). The value -1 means no cell.
	 */
	public static final byte DIRECTION_BOTTOM_LEFT = 6;

	public static final byte DIRECTION_BOTTOM_MIDDLE = 7;

	public static final byte DIRECTION_BOTTOM_RIGHT = 8;
	public static final byte DIRECTION_MIDDLE_LEFT = 3;
	public static final byte DIRECTION_MIDDLE_MIDDLE = 4;
	public static final byte DIRECTION_MIDDLE_RIGHT = 5;
	public static final byte DIRECTION_NOTHING = -1;

	public static final byte DIRECTION_TOP_LEFT = 0;
	public static final byte DIRECTION_TOP_MIDDLE = 1;
	public static final byte DIRECTION_TOP_RIGHT = 2;

	// DB -----------------------------

	@DatabaseField(columnName = "background_color")
	private int backgroundColor = Color.DKGRAY;

	/**
	 * Pressed-state colours default to the same values as the normal state.
	 */
	@DatabaseField(columnName = "background_color_down")
	private int backgroundColorDown = Color.DKGRAY;

	@DatabaseField(columnName = "background_image_path")
	private String backgroundImagePath;

	@DatabaseField(columnName = "background_image_down_path")
	private String backgroundImagePathDown;

	/** 是否是点击连续 */
	@DatabaseField(columnName = "auto_click")
	private boolean autoClick;

	/** 自动点击时间ms */
	@DatabaseField(columnName = "auto_click_milli_seconds")
	private int autoClickMilliSeconds;

	/** 文字颜色 */
	@DatabaseField(columnName = "forground_color")
	private int forgroundColor = Color.WHITE;

	/**
	 * Text colour while the button is pressed.
	 */
	@DatabaseField(columnName = "forground_color_down")
	private int forgroundColorDown = Color.WHITE;

	/** 按钮上的标题 */
	@DatabaseField(columnName = "title")
	private String title;

	/**
	 * Rows of CustomRemoteButtonNormalExtraProperty whose button column refers to this button.
	 */
	@ForeignCollectionField
	private ForeignCollection<CustomRemoteButtonNormalExtraProperty> extraProperties;

	/** 点击消息 */
	private CustomRemoteButtonMessage onClickMessage;

	/** 摇杆消息，屏幕上的区域和任务的对应map */
	private Map<String, CustomRemoteButtonMessage> joystickMessagesMap;

	/**
	 * Built from the runtime bounds on each hit test, so the cells follow the button when it moves
	 * or resizes.
	 */
	private List<RectF> runtimeDirections;

	// 鼠标板类型特有的属性
	private float runtimeMousePadInsideX;
	/**
	 * Set and read only through the accessors below. Nothing in this class computes it.
	 */
	private float runtimeMousePadInsideY;
	// Runtime --------------------------------
	private float runtimeJoystickCenterX = -1000f;
	/**
	 * The joystick centre starts at -1000 on both axes until a setter stores a real position.
	 */
	private float runtimeJoystickCenterY = -1000f;
	/**
	 * Starts at DIRECTION_NOTHING. getSelectedDirection does not update it, so callers store it
	 * themselves.
	 */
	private byte runtimePreviousSelectedDirection = DIRECTION_NOTHING;

	// Constructor ----------------------------

	public CustomRemoteNormalButton2() {
		// Leaves the remote null. The orientation-based layout methods call
		// getRemote().getOrientation(), so they need a remote before use.
		super(null);
	}

	public CustomRemoteNormalButton2(final CustomRemote2 remote) {
		super(remote);
		// Only the exact string "landscape" picks landscape defaults. Any other orientation,
		// including null, gets the portrait values. The remote itself must not be null here.
		if ("landscape".equals(remote.getOrientation())) {
			// 横屏
			x = DEFAULT_X_LANDSCAPE;
			y = DEFAULT_Y_LANDSCAPE;
			width = DEFAULT_WIDTH_LANDSCAPE;
			height = DEFAULT_HEIGHT_LANDSCAPE;
		} else {
			x = DEFAULT_X;
			y = DEFAULT_Y;
			width = DEFAULT_WIDTH;
			height = DEFAULT_HEIGHT;
		}
	}

	/**
	 * Copies the colours, the normal image, the title, the type, the size and deep copies of the
	 * messages. The pressed-state colours, the pressed image, the auto-click settings, the extra
	 * properties and the runtime state keep their field defaults.
	 */
	public CustomRemoteNormalButton2(final CustomRemoteNormalButton2 source) {
		super(source.getRemote());
		backgroundColor = source.backgroundColor;
		forgroundColor = source.forgroundColor;
		backgroundImagePath = source.backgroundImagePath;
		if (source.onClickMessage != null) {
			onClickMessage = new CustomRemoteButtonMessage(source.onClickMessage);
		}
		// Each joystick message is copied, so editing the copy's messages leaves the source
		// untouched. A null or empty source map leaves this map null.
		if (source.joystickMessagesMap != null && source.joystickMessagesMap.size() > 0) {
			joystickMessagesMap = new HashMap<String, CustomRemoteButtonMessage>();
			final Set<String> keys = source.getJoystickMessagesMap().keySet();
			for (final String key : keys) {
				final CustomRemoteButtonMessage message = source.getJoystickMessagesMap().get(key);
				joystickMessagesMap.put(key, new CustomRemoteButtonMessage(message));
			}
		}
		// Shifts the copy by 0.1 on both axes so it does not sit exactly on the source. A source
		// at x 0.25, y 0.04695 gives 0.35, 0.14695.
		x = source.x + 0.1f;
		y = source.y + 0.1f;
		width = source.width;
		height = source.height;
		setType(source.getType());
		title = source.title;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getBackgroundColorDown() {
		return backgroundColorDown;
	}

	public String getBackgroundImagePath() {
		return backgroundImagePath;
	}

	public String getBackgroundImagePathDown() {
		return backgroundImagePathDown;
	}

	public int getForgroundColor() {
		return forgroundColor;
	}

	public int getForgroundColorDown() {
		return forgroundColorDown;
	}

	public Map<String, CustomRemoteButtonMessage> getJoystickMessagesMap() {
		return joystickMessagesMap;
	}

	// Public ---------------------------------

	public CustomRemoteButtonMessage getOnClickMessage() {
		return onClickMessage;
	}

	/**
	 * Centre of the runtime bounds. With runtimeX 100 and runtimeWidth 60 it gives 130.
	 */
	public float getRuntimeCenterX() {
		return runtimeX + runtimeWidth / 2;
	}

	public float getRuntimeCenterY() {
		return runtimeY + runtimeHeight / 2;
	}

	public float getRuntimeJoystickCenterX() {
		return runtimeJoystickCenterX;
	}

	public float getRuntimeJoystickCenterY() {
		return runtimeJoystickCenterY;
	}

	public float getRuntimeMousePadInsideX() {
		return runtimeMousePadInsideX;
	}

	public float getRuntimeMousePadInsideY() {
		return runtimeMousePadInsideY;
	}

	public byte getRuntimePreviousSelectedDirection() {
		return runtimePreviousSelectedDirection;
	}

	/**
	 * Half the runtime width, which treats the joystick as a circle as wide as the button.
	 */
	public float getRuntimeRadius() {
		return runtimeWidth / 2;
	}

	/**
	 * Rebuilds the grid from the current runtime bounds, then returns the index of the first cell
	 * that contains the point. RectF.contains excludes the right and bottom edges and rejects
	 * empty rectangles, so a point on the far edge, or any point when the width or height is zero,
	 * gives DIRECTION_NOTHING. Example: bounds (0,0) to (90,90) and a point at (50,80) fall in
	 * column 1, row 2, giving 7.
	 */
	public byte getSelectedDirection(final float eventX, final float eventY) {
		initRuntimeDirections();
		for (byte i = 0; i < runtimeDirections.size(); i++) {
			final RectF direction = runtimeDirections.get(i);
			if (direction.contains(eventX, eventY)) {
				return i;
			}
		}
		return DIRECTION_NOTHING;
	}

	public String getTitle() {
		return title;
	}

	// Private ---------------------------------

	private void initRuntimeDirections() {
		runtimeDirections = new ArrayList<RectF>();
		runtimeDirections.add(new RectF(runtimeX, runtimeY, runtimeX + runtimeWidth / 3, runtimeY + runtimeHeight / 3));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3, runtimeY, runtimeX + runtimeWidth / 3 * 2, runtimeY + runtimeHeight / 3));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3 * 2, runtimeY, runtimeX + runtimeWidth, runtimeY + runtimeHeight / 3));
		runtimeDirections.add(new RectF(runtimeX, runtimeY + runtimeHeight / 3, runtimeX + runtimeWidth / 3, runtimeY + runtimeHeight / 3 * 2));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3, runtimeY + runtimeHeight / 3, runtimeX + runtimeWidth / 3 * 2, runtimeY + runtimeHeight / 3 * 2));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3 * 2, runtimeY + runtimeHeight / 3, runtimeX + runtimeWidth, runtimeY + runtimeHeight / 3 * 2));
		runtimeDirections.add(new RectF(runtimeX, runtimeY + runtimeHeight / 3 * 2, runtimeX + runtimeWidth / 3, runtimeY + runtimeHeight));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3, runtimeY + runtimeHeight / 3 * 2, runtimeX + runtimeWidth / 3 * 2, runtimeY + runtimeHeight));
		runtimeDirections.add(new RectF(runtimeX + runtimeWidth / 3 * 2, runtimeY + runtimeHeight / 3 * 2, runtimeX + runtimeWidth, runtimeY + runtimeHeight));
	}

	public boolean isAutoClick() {
		return autoClick;
	}

	public void setAutoClick(final boolean autoClick) {
		this.autoClick = autoClick;
	}

	public void setBackgroundColor(final int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundColorDown(final int backgroundColorDown) {
		this.backgroundColorDown = backgroundColorDown;
	}

	public void setBackgroundImagePath(final String backgroundImagePath) {
		this.backgroundImagePath = backgroundImagePath;
	}

	public void setBackgroundImagePathDown(final String backgroundImagePathDown) {
		this.backgroundImagePathDown = backgroundImagePathDown;
	}

	/**
	 * Sets only the width to the joystick default; x, y and height stay as they were. The remote
	 * must be set.
	 */
	public void setDefaultJoystickLayout() {
		if ("landscape".equals(getRemote().getOrientation())) { // 横
			width = DEFAULT_RADIUS_JOYSTICK_LANDSCAPE;
		} else { // 竖
			width = DEFAULT_RADIUS_JOYSTICK;
		}
	}

	/**
	 * Replaces all four layout values with the mouse pad defaults for the remote's orientation.
	 */
	public void setDefaultMousePadLayout() {
		if ("landscape".equals(getRemote().getOrientation())) { // 横屏
			x = DEFAULT_X_MOUSE_PAD_LANDSCAPE;
			y = DEFAULT_Y_MOUSE_PAD_LANDSCAPE;
			width = DEFAULT_WIDTH_MOUSE_PAD_LANDSCAPE;
			height = DEFAULT_HEIGHT_MOUSE_PAD_LANDSCAPE;
		} else {
			x = DEFAULT_X_MOUSE_PAD;
			y = DEFAULT_Y_MOUSE_PAD;
			width = DEFAULT_WIDTH_MOUSE_PAD;
			height = DEFAULT_HEIGHT_MOUSE_PAD;
		}
	}

	public void setForgroundColor(final int forgroundColor) {
		this.forgroundColor = forgroundColor;
	}

	public void setForgroundColorDown(final int forgroundColorDown) {
		this.forgroundColorDown = forgroundColorDown;
	}

	public void setJoystickMessagesMap(final Map<String, CustomRemoteButtonMessage> joystickMessagesMap) {
		this.joystickMessagesMap = joystickMessagesMap;
	}

	public void setOnClickMessage(final CustomRemoteButtonMessage onClickMessage) {
		this.onClickMessage = onClickMessage;
	}

	public void setRuntimeJoystickCenterX(final float runtimeJoystickCenterX) {
		this.runtimeJoystickCenterX = runtimeJoystickCenterX;
	}

	public void setRuntimeJoystickCenterY(final float runtimeJoystickCenterY) {
		this.runtimeJoystickCenterY = runtimeJoystickCenterY;
	}

	public void setRuntimeMousePadInsideX(final float runtimeMousePadInsideX) {
		this.runtimeMousePadInsideX = runtimeMousePadInsideX;
	}

	public void setRuntimeMousePadInsideY(final float runtimeMousePadInsideY) {
		this.runtimeMousePadInsideY = runtimeMousePadInsideY;
	}

	public void setRuntimePreviousSelectedDirection(final byte runtimePreviousSelectedDirection) {
		this.runtimePreviousSelectedDirection = runtimePreviousSelectedDirection;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	/**
	 * Gives "unknown" for a null or empty title, otherwise the title, an underscore and the type,
	 * such as "Play_" followed by getType().
	 */
	@Override
	public String toString() {
		return TextUtils.isEmpty(title) ? "unknown" : title + "_" + getType();
	}

	/**
	 * Static access to DIRECTION_NOTHING (-1) for callers that compare against the result of
	 * getSelectedDirection.
	 */
	public static byte getDirectionNothing() {
		return DIRECTION_NOTHING;
	}
}
