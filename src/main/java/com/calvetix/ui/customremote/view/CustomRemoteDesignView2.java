/*
 * An Android view for designing a custom remote: it shows the buttons of a CustomRemote2 over a
 * background scaled to the view, and lets the user drag and resize them. A long press or double
 * tap on a button opens a QuickAction menu. Drawing and every dialog are handed to the host's
 * CustomRemoteDesignViewListener, and the dialog results come back through the update methods.
 * Those methods act on currentSelectedButton, the button last picked by a gesture. init must
 * supply the remote before any touch arrives, and the size-dependent setup waits until the view
 * has a nonzero size.
 */
package com.calvetix.ui.customremote.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.calvetix.common.Global;
import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButton2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.dataaccess.filesystem.FileUtility;
import com.cytario.R;

import java.util.HashMap;
import java.util.Map;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.metalev.multitouch.controller.MultiTouchController;

/**
 * Acts as the menu's click listener and as the canvas that MultiTouchController asks for hit tests
 * and to which it writes new positions and scales.
 */
public class CustomRemoteDesignView2 extends View implements QuickAction.OnActionItemClickListener,
		MultiTouchController.MultiTouchObjectCanvas<CustomRemoteNormalButton2> {
	/**
	 * These are bit flags tested with & in getPositionAndScale; the default value 2 turns on
	 * separate x/y scaling and leaves rotation off, because 2 & 1 is 0.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	/**
	 * The ids are given to the ActionItems built in the constructor and matched in onItemClick.
	 */
	private static final int ACTION_DELETE = 1;
	private static final int ACTION_KEYBOARD = 2;
	private static final int ACTION_PROPERTIES = 3;
	private static final int ACTION_DUPLICATE = 4;
	private static final int ACTION_LAYOUT = 5;

	/**
	 * These values pick which runtime dimension setPositionAndScale changes during a pinch.
	 */
	public static final int RESIZE_MODE_HEIGHT = 0;
	public static final int RESIZE_MODE_WIDTH = 1;
	public static final int RESIZE_MODE_BOTH = 2;

	private CustomRemoteDesignViewListener activityListener;
	/**
	 * Created in init and passed to renderRemote on each draw; dispose evicts it and sets it to
	 * null.
	 */
	private LruCache<String, Bitmap> mMemoryCache;

	private MultiTouchController<CustomRemoteNormalButton2> multiTouchController;
	private GestureDetector gestureDetector;
	private QuickAction quickAction;
	/**
	 * Set by selectObject to the button being dragged, and back to null when the drag ends.
	 */
	private CustomRemoteNormalButton2 motionEventButton;
	/**
	 * Set by each long press or double tap that hits a button, and kept after the menu closes, so
	 * later dialog results still reach this button.
	 */
	private CustomRemoteNormalButton2 currentSelectedButton;
	private CustomRemote2 designRemote;
	/**
	 * Becomes true once initRemote has run with a real size, either from init or from
	 * onSizeChanged.
	 */
	private boolean isRemoteInitialized;
	/**
	 * Owned by this view; it is recycled in dispose, or when the remote's background path becomes
	 * empty.
	 */
	private Bitmap backgroundImage;
	private int mUIMode = UI_MODE_ANISOTROPIC_SCALE;
	private int resizeMode = RESIZE_MODE_BOTH;

	public CustomRemoteDesignView2(Context context) {
		this(context, null);
	}

	public CustomRemoteDesignView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The five items are created once and reused in every menu the gestures build.
		final ActionItem deleteItem = new ActionItem(ACTION_DELETE, "Delete",
				getResources().getDrawable(R.drawable.google_delete));
		final ActionItem customButtonLayoutActionItem = new ActionItem(ACTION_LAYOUT, "Accurate position/size",
				getResources().getDrawable(R.drawable.crop));
		final ActionItem duplicateItem = new ActionItem(ACTION_DUPLICATE, "Dupplicate",
				getResources().getDrawable(R.drawable.google_dupplicate));
		final ActionItem keyboardItem = new ActionItem(ACTION_KEYBOARD, "Action",
				getResources().getDrawable(R.drawable.google_keyboard));
		final ActionItem propertiesItem = new ActionItem(ACTION_PROPERTIES, "Properties",
				getResources().getDrawable(R.drawable.google_action_settings));
		multiTouchController = new MultiTouchController<CustomRemoteNormalButton2>(this);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public void onLongPress(MotionEvent e) {
				super.onLongPress(e);
				// This is a hit test on the remote at the touch point, so designRemote must
				// already be set by init.
				CustomRemoteNormalButton2 selectedButton = designRemote.getSelectedButton(e.getX(), e.getY());
				if (selectedButton != null) {
					currentSelectedButton = selectedButton;
					// A fresh menu is built per gesture with items by type: Properties for
					// normalButton and mousePad, Action for normalButton and joystick, and the
					// other three for every type. For example, a joystick gets Action, Accurate
					// position/size, Dupplicate and Delete.
					quickAction = new QuickAction(getContext(), 1);
					if ("normalButton".equals(currentSelectedButton.getType())
							|| "mousePad".equals(currentSelectedButton.getType()))
						quickAction.addActionItem(propertiesItem);
					if ("normalButton".equals(currentSelectedButton.getType())
							|| "joystick".equals(currentSelectedButton.getType()))
						quickAction.addActionItem(keyboardItem);
					quickAction.addActionItem(customButtonLayoutActionItem);
					quickAction.addActionItem(duplicateItem);
					quickAction.addActionItem(deleteItem);
					quickAction.setOnActionItemClickListener(CustomRemoteDesignView2.this);
					// The menu is anchored to the button's runtime rectangle, with float pixels
					// cut to int.
					quickAction.show(CustomRemoteDesignView2.this, (int) currentSelectedButton.getRuntimeX(),
							(int) currentSelectedButton.getRuntimeY(), (int) currentSelectedButton.getRuntimeWidth(),
							(int) currentSelectedButton.getRuntimeHeight());
				} else
					HelperUtil.showExceptionMessageString("Please double tab or long press on a button to show button actions", getContext());
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Builds the same menu as a long press.
				CustomRemoteNormalButton2 selectedButton = designRemote.getSelectedButton(e.getX(), e.getY());
				if (selectedButton != null) {
					currentSelectedButton = selectedButton;
					quickAction = new QuickAction(getContext(), 1);
					if ("normalButton".equals(currentSelectedButton.getType())
							|| "mousePad".equals(currentSelectedButton.getType()))
						quickAction.addActionItem(propertiesItem);
					if ("normalButton".equals(currentSelectedButton.getType())
							|| "joystick".equals(currentSelectedButton.getType()))
						quickAction.addActionItem(keyboardItem);
					quickAction.addActionItem(customButtonLayoutActionItem);
					quickAction.addActionItem(duplicateItem);
					quickAction.addActionItem(deleteItem);
					quickAction.setOnActionItemClickListener(CustomRemoteDesignView2.this);
					quickAction.show(CustomRemoteDesignView2.this, (int) currentSelectedButton.getRuntimeX(),
							(int) currentSelectedButton.getRuntimeY(), (int) currentSelectedButton.getRuntimeWidth(),
							(int) currentSelectedButton.getRuntimeHeight());
				} else
					HelperUtil.showExceptionMessageString("Please double tab or long press on a button to show button actions", getContext());
				// Returning true even on a miss means onTouchEvent does not pass this event on to
				// the multitouch controller.
				return true;
			}
		});
	}

	/**
	 * Creates a button bound to the design remote, gives it type-specific defaults, computes its
	 * runtime layout from the current view size, and appends it to the end of the buttons list.
	 */
	public void addNewButton(String buttonType) {
		final CustomRemoteNormalButton2 customButton = new CustomRemoteNormalButton2(designRemote);
		customButton.setType(buttonType);

		if ("normalButton".equals(buttonType)) {
			// The default click message is "a" unless the remote's target OS is "android", in
			// which case it is "KEYCODE_DPAD_UP".
			customButton.setOnClickMessage(new CustomRemoteButtonMessage(!"android".equals(designRemote.getTargetOs()) ? "a" : "KEYCODE_DPAD_UP"));
		} 
		else if ("mousePad".equals(buttonType)) {
			customButton.setDefaultMousePadLayout();
		} 
		else if ("joystick".equals(buttonType)) {
			// Every direction maps to a plain word, or to the matching KEYCODE_DPAD_* name when
			// the target OS is "android". The ternaries are written both ways round but give the
			// same result.
			Map<String, CustomRemoteButtonMessage> map = new HashMap<String, CustomRemoteButtonMessage>();
			map.put("up", new CustomRemoteButtonMessage(!"android".equals(designRemote.getTargetOs()) ? "up" : "KEYCODE_DPAD_UP"));
			map.put("down", new CustomRemoteButtonMessage("android".equals(designRemote.getTargetOs()) ? "KEYCODE_DPAD_DOWN" : "down"));
			map.put("left", new CustomRemoteButtonMessage("android".equals(designRemote.getTargetOs()) ? "KEYCODE_DPAD_LEFT" : "left"));
			map.put("right", new CustomRemoteButtonMessage("android".equals(designRemote.getTargetOs()) ? "KEYCODE_DPAD_RIGHT" : "right"));
			customButton.setJoystickMessagesMap(map);
			customButton.setDefaultJoystickLayout();
			// The order matters here: the runtime width must exist before it is copied into the
			// height. Then invalidateLayout gets the squared size; for example, a runtime width of
			// 120 px makes the height 120 px.
			customButton.invalidateRuntimeLayout(getWidth(), getHeight());
			customButton.setRuntimeHeight(customButton.getRuntimeWidth());
			customButton.invalidateLayout(getWidth(), getHeight());
		}

		// This runs for every type, and for a joystick it runs again after the squared layout has
		// been set.
		customButton.invalidateRuntimeLayout(getWidth(), getHeight());
		this.designRemote.getCustomButtonsList().add(customButton);
		invalidate();
	}

	/**
	 * The button is removed from the model list and the whole view is redrawn.
	 */
	private void deleteButton(CustomRemoteButton2 customButton) {
		this.designRemote.getCustomButtonsList().remove(customButton);
		invalidate();
	}

	/**
	 * After this call mMemoryCache is null, so any later onDraw passes a null cache to
	 * renderRemote.
	 */
	public void dispose() {
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			backgroundImage.recycle();
			backgroundImage = null;
		}
		if (mMemoryCache != null && mMemoryCache.size() > 0)
			mMemoryCache.evictAll();
		mMemoryCache = null;
	}

	/**
	 * The copy constructor clones the selected button; the copy gets its own runtime layout and
	 * goes to the end of the list.
	 */
	private void duplicateButton(CustomRemoteNormalButton2 currentSelectedButton) {
		CustomRemoteNormalButton2 duplicateButton = new CustomRemoteNormalButton2(currentSelectedButton);
		duplicateButton.invalidateRuntimeLayout(getWidth(), getHeight());
		this.designRemote.getCustomButtonsList().add(duplicateButton);
		invalidate();
	}

	@Override
	public CustomRemoteNormalButton2 getDraggableObjectAtPoint(MultiTouchController.PointInfo touchPoint) {
		return designRemote.getSelectedButton(touchPoint.getX(), touchPoint.getY());
	}

	/**
	 * Stores the listener and remote and builds the bitmap cache. If the view has no size yet, the
	 * layout setup is left to onSizeChanged.
	 */
	public void init(CustomRemote2 designRemote, CustomRemoteDesignViewListener activityListener) {
		this.activityListener = activityListener;
		// The cache is sized in kilobytes at one eighth of the maximum heap; for example, 262144
		// KB of heap gives a 32768 KB cache.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// The cache size will be measured in kilobytes rather than
				// number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};

		this.designRemote = designRemote;
		// getWidth() may still return zero before layout
		if (getWidth() != 0 && getHeight() != 0) {
			initRemote(designRemote);
			isRemoteInitialized = true;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// initRemote runs on the first size and again on each size change, so the button runtime
		// layouts and the background follow the view's size.
		if ((!isRemoteInitialized || w != oldw || h != oldh) && designRemote != null) {
			initRemote(designRemote);
			isRemoteInitialized = true;
		}
	}

	/**
	 * Polls every 200 ms until the view has a nonzero size, then initializes the stored remote.
	 */
	private void initRemoteWithActualSize(CustomRemote2 designRemote) {
		// getWidth() may still return zero before layout
		if (getWidth() != 0 && getHeight() != 0)
			initRemote(this.designRemote);
		else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					initRemoteWithActualSize(CustomRemoteDesignView2.this.designRemote);
				}
			}, 200);
		}
	}

	/**
	 * Loads the background at the current size first, sets the colour, and then, if a bitmap
	 * exists, replaces that colour background with the bitmap drawable. After that it recomputes
	 * each button's runtime layout from the view size.
	 */
	private void initRemote(CustomRemote2 designRemote) {
		this.designRemote = designRemote;
		loadRemoteBackgroundImage(getWidth(), getHeight());
		setBackgroundColor(designRemote.getBackgroundColor());
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			setBackgroundDrawable(new BitmapDrawable(backgroundImage));
		}
		// A null or empty buttons list skips the loop.
		if (designRemote.getCustomButtonsList() != null && designRemote.getCustomButtonsList().size() > 0) {
			for (CustomRemoteNormalButton2 customButton : designRemote.getCustomButtonsList()) {
				customButton.invalidateRuntimeLayout(getWidth(), getHeight());
			}
		}
		invalidate();
	}

	/**
	 * Decodes a bitmap sampled near the target size, then scales it to exactly width × height. If
	 * decoding returns null, the previous backgroundImage is left as it is.
	 */
	private void loadRemoteBackgroundImage(int width, int height) {
		if (!TextUtils.isEmpty(designRemote.getBackgroundImagePath())) {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			Bitmap source = FileUtility.decodeSampledBitmapFromFile(designRemote.getBackgroundImagePath(), width, height,
					bitmapOptions);
			if (source != null) {
				// The background is scaled to exactly the view size, whatever its aspect ratio.
				// The decoded source is recycled once it has been copied; a source already of
				// that size is returned as it is and kept.
				backgroundImage = Bitmap.createScaledBitmap(source, width, height, true);
				if (backgroundImage != source)
					source.recycle();
			}
		} else {
			if (backgroundImage != null && !backgroundImage.isRecycled()) {
				backgroundImage.recycle();
				backgroundImage = null;
			}
		}
	}

	/**
	 * Both AT_MOST and EXACTLY take the spec size; only UNSPECIFIED falls back to 500. For
	 * example, AT_MOST 1200 gives 1200.
	 */
	private int measureHeight(int measureSpec) {
		int result = 500;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			// Calculate the ideal size of your
			// control within this maximum size.
			// If your control fills the available
			// space return the outer bound.
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// If your control can fit within these bounds return that value.
			result = specSize;
		}

		return result;
	}

	/**
	 * Works like measureHeight, but the fallback for UNSPECIFIED is 480.
	 */
	private int measureWidth(int measureSpec) {
		int result = 480;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			// Calculate the ideal size of your control
			// within this maximum size.
			// If your control fills the available space
			// return the outer bound.
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			// If your control can fit within these bounds return that value.
			result = specSize;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (activityListener != null)
			activityListener.renderRemote(designRemote, canvas, null, getWidth(), getHeight(),
					mMemoryCache);
	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		if (actionId == ACTION_DELETE) {
			// Deletion waits for the non-cancelable dialog's Yes button and reads
			// currentSelectedButton when that button is pressed.
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage("Are you sure you want to delete button?").setCancelable(false)
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							deleteButton(currentSelectedButton);
						}
					}).setNegativeButton("No", null);
			AlertDialog alert = builder.create();
			alert.show();
		} else if (actionId == ACTION_DUPLICATE) {
			duplicateButton(currentSelectedButton);
			invalidate();
		} else if (actionId == ACTION_KEYBOARD) {
			if ("joystick".equals(currentSelectedButton.getType())) {
				// The joystick map goes through the static Global field; the host's dialog edits
				// it, and updateSelectedJoystickActionMapping reads it back.
				Global.tempJoystickMessagesMap = currentSelectedButton.getJoystickMessagesMap();
				activityListener.showJoystickActionDialog();
			} else
				activityListener.showCustomButtonKeyBoardMappingDialog(currentSelectedButton.getOnClickMessage());
		} else if (actionId == ACTION_PROPERTIES) {
			// normalButton is matched exactly, but mousePad is matched with contains; joystick has
			// no Properties item, so it reaches neither branch.
			if ("normalButton".equals(currentSelectedButton.getType()))
				activityListener.showCustomButtonPropertiesColorDialog(currentSelectedButton.getTitle(),
						currentSelectedButton.getBackgroundColor(), currentSelectedButton.getForgroundColor(),
						currentSelectedButton.getBackgroundImagePath());
			else if (currentSelectedButton.getType().contains("mousePad"))
				activityListener.showMousePadPropertiesDialog(currentSelectedButton.getBackgroundImagePath(),
						currentSelectedButton.getBackgroundColor());
		} else if (actionId == ACTION_LAYOUT) {
			// The dialog gets the runtime pixel values, and the host returns its edits through
			// updateSelectedButtonLayout.
			activityListener.showCustomButtonLayoutDialog(currentSelectedButton.getRuntimeX(),
					currentSelectedButton.getRuntimeY(), currentSelectedButton.getRuntimeWidth(),
					currentSelectedButton.getRuntimeHeight());
		}
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measured size depends only on the specs, never on the remote's content.
		int heightSize = measureHeight(heightMeasureSpec);
		int widthSize = measureWidth(widthMeasureSpec);
		setMeasuredDimension(widthSize, heightSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The gesture detector sees each event first; only events it does not consume reach the
		// multitouch controller for dragging and pinching.
		final boolean ret = gestureDetector.onTouchEvent(event);
		return ret ? ret : multiTouchController.onTouchEvent(event);
	}

	@Override
	public void selectObject(CustomRemoteNormalButton2 button, MultiTouchController.PointInfo touchPoint) {
		this.motionEventButton = button;
		if (button != null) {
			// Removing and re-adding moves the touched button to the end of the buttons list, so
			// it comes after every other button in list order. A null button means the drag ended,
			// and the list is left untouched.
			this.designRemote.getCustomButtonsList().remove(button);
			this.designRemote.getCustomButtonsList().add(button);
		}
		invalidate();
	}

	@Override
	public void getPositionAndScale(CustomRemoteNormalButton2 obj, MultiTouchController.PositionAndScale objPosAndScaleOut) {
		LogUtil.logDebug("remotedev", "getXOff: " + objPosAndScaleOut.getXOff() + " ,obj.getRuntimeX(): " + obj.getRuntimeX()
				+ " ,obj.center(): " + (obj.getRuntimeX() + obj.getRuntimeWidth() / 2f));
		objPosAndScaleOut.set(obj.getRuntimeX(), obj.getRuntimeY(), ((mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0),
				(obj.getScaleX() + obj.getScaleY()) / 2, (mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(),
				obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
	}

	@Override
	public boolean setPositionAndScale(CustomRemoteNormalButton2 obj, MultiTouchController.PositionAndScale newObjPosAndScale,
			MultiTouchController.PointInfo touchPoint) {
		LogUtil.logDebug("remotedev", "2getXOff: " + newObjPosAndScale.getXOff() + " ,2obj.getRuntimeX(): " + obj.getRuntimeX()
				+ " ,2obj.center(): " + (obj.getRuntimeX() + obj.getRuntimeWidth() / 2f) + " ,bt: " + touchPoint.getX()
				+ " ,bt2: " + (touchPoint.getX() - obj.getRuntimeWidth() / 2f));

		obj.setRuntimeX(newObjPosAndScale.getXOff());
		obj.setRuntimeY(newObjPosAndScale.getYOff());
		if (resizeMode == RESIZE_MODE_WIDTH) {
			obj.setRuntimeWidth(obj.getRuntimeWidth() + (newObjPosAndScale.getScaleX() - 1) * 3);
		} else if (resizeMode == RESIZE_MODE_HEIGHT) {
			obj.setRuntimeHeight(obj.getRuntimeHeight() + (newObjPosAndScale.getScaleY() - 1) * 3);
		} else {
			obj.setRuntimeWidth(obj.getRuntimeWidth() + (newObjPosAndScale.getScaleX() - 1) * 3);
			obj.setRuntimeHeight(obj.getRuntimeHeight() + (newObjPosAndScale.getScaleY() - 1) * 3);
		}
		// The new runtime values are passed to invalidateLayout before the redraw; returning true
		// accepts the new position and scale.
		obj.invalidateLayout(getWidth(), getHeight());
		invalidate();
		return true;
	}

	/**
	 * Only RESIZE_MODE_WIDTH and RESIZE_MODE_HEIGHT are tested, so any other value resizes both
	 * dimensions.
	 */
	public void setResizeMode(int resizeMode) {
		this.resizeMode = resizeMode;
	}

	/**
	 * Stores the new colour and path on the model, then redoes the background steps of initRemote
	 * without touching the buttons.
	 */
	public void updateRemoteProperties(String imagePath, int backgroundColor) {

		this.designRemote.setBackgroundColor(backgroundColor);
		this.designRemote.setBackgroundImagePath(imagePath);
		loadRemoteBackgroundImage(getWidth(), getHeight());
		setBackgroundColor(designRemote.getBackgroundColor());
		if (backgroundImage != null && !backgroundImage.isRecycled()) {
			setBackgroundDrawable(new BitmapDrawable(backgroundImage));
		}
	}

	/**
	 * Does nothing when no button is selected; otherwise it redraws only the button's rectangle
	 * (left, top, right, bottom).
	 */
	public void updateSelectedButtonColorProperties(String selectedTitle, int backgroundColor, int foregroundColor,
			String selectedImagePath) {
		if (currentSelectedButton != null) {
			currentSelectedButton.setTitle(selectedTitle);
			currentSelectedButton.setBackgroundColor(backgroundColor);
			currentSelectedButton.setForgroundColor(foregroundColor);
			currentSelectedButton.setBackgroundImagePath(selectedImagePath);
			invalidate((int) currentSelectedButton.getRuntimeX(), (int) currentSelectedButton.getRuntimeY(),
					(int) (currentSelectedButton.getRuntimeX() + currentSelectedButton.getRuntimeWidth()),
					(int) (currentSelectedButton.getRuntimeY() + currentSelectedButton.getRuntimeHeight()));
		}
	}

	/**
	 * Expects currentSelectedButton to be set, because it has no null check.
	 */
	public void updateSelectedButtonImageProperties(String selectedImagePath) {
		currentSelectedButton.setBackgroundImagePath(selectedImagePath);
		invalidate((int) currentSelectedButton.getRuntimeX(), (int) currentSelectedButton.getRuntimeY(),
				(int) (currentSelectedButton.getRuntimeX() + currentSelectedButton.getRuntimeWidth()),
				(int) (currentSelectedButton.getRuntimeY() + currentSelectedButton.getRuntimeHeight()));
	}

	/**
	 * Edits the existing click message in place, then clears its keyboard message to null after
	 * setting the action and modifier fields.
	 */
	public void updateSelectedButtonKeyboardMapping(boolean altPressed, boolean controlPressed, boolean shiftPressed,
			boolean winPressed, boolean commandPressed, String actionType, String actionMessage) {
		if (currentSelectedButton != null) {
			currentSelectedButton.getOnClickMessage().setActionMessage(actionMessage);
			currentSelectedButton.getOnClickMessage().setActionType(actionType);
			currentSelectedButton.getOnClickMessage().setAltPressed(altPressed);
			currentSelectedButton.getOnClickMessage().setCommandPressed(commandPressed);
			currentSelectedButton.getOnClickMessage().setControlPressed(controlPressed);
			currentSelectedButton.getOnClickMessage().setShiftPressed(shiftPressed);
			currentSelectedButton.getOnClickMessage().setWinPressed(winPressed);
			currentSelectedButton.getOnClickMessage().setKeyboardMessage(null);
		}
	}

	/**
	 * Copies back the map the joystick dialog edited in Global; expects a selected button.
	 */
	public void updateSelectedJoystickActionMapping() {
		currentSelectedButton.setJoystickMessagesMap(Global.tempJoystickMessagesMap);
	}

	/**
	 * Redraws only the mouse pad's rectangle after setting its image and colour.
	 */
	public void updateSelectedMousePadProperties(String selectedImagePath, int selectedBackgroundColor) {
		if (currentSelectedButton != null) {
			currentSelectedButton.setBackgroundImagePath(selectedImagePath);
			currentSelectedButton.setBackgroundColor(selectedBackgroundColor);
			invalidate((int) currentSelectedButton.getRuntimeX(), (int) currentSelectedButton.getRuntimeY(),
					(int) (currentSelectedButton.getRuntimeX() + currentSelectedButton.getRuntimeWidth()),
					(int) (currentSelectedButton.getRuntimeY() + currentSelectedButton.getRuntimeHeight()));
		}
	}

	/**
	 * Applies the pixel values from the layout dialog, passes them to invalidateLayout with the
	 * view size, and redraws the whole view.
	 */
	public void updateSelectedButtonLayout(float runtimeX, float runtimeY, float runtimeWidth, float runtimeHeight) {
		currentSelectedButton.setRuntimeX(runtimeX);
		currentSelectedButton.setRuntimeY(runtimeY);
		currentSelectedButton.setRuntimeWidth(runtimeWidth);
		currentSelectedButton.setRuntimeHeight(runtimeHeight);
		currentSelectedButton.invalidateLayout(getWidth(), getHeight());
		invalidate();
	}

	/**
	 * The host implements drawing and the dialogs; their results come back into the view through
	 * the update methods above.
	 */
	public interface CustomRemoteDesignViewListener {
		/**
		 * The cache is passed so the renderer can keep decoded bitmaps between draws.
		 */
		public void renderRemote(CustomRemote2 designRemote, Canvas canvas, CustomRemoteNormalButton2 currentSelectedButton, int width,
				int height, LruCache<String, Bitmap> mMemoryCache);

		public void showCustomButtonPropertiesColorDialog(String title, int backgroundColor, int textColor, String imagePath);

		public void showCustomButtonPropertiesImageDialog(String imagePath);

		public void showCustomButtonKeyBoardMappingDialog(CustomRemoteButtonMessage onClickMessage);

		public void showMousePadPropertiesDialog(String backgroundImagePath, int backgroundColor);

		public void showJoystickActionDialog();

		public void showCustomButtonLayoutDialog(float runtimeX, float runtimeY, float runtimeWidth, float runtimeHeight);
	}
}
