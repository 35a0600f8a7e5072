/*
 * Draws a user-defined remote control made of color or image buttons, joysticks and mouse pads,
 * laid out to the view's size. It turns multi-finger touches on it into press, release, joystick,
 * mouse-move and command events for a listener. init stores the remote and the listener and builds
 * a bitmap cache. Layout runs in initRemote, called from init once the view has a size or else
 * from onSizeChanged, and it recomputes each button's runtime geometry before onDraw renders the
 * buttons. Touch handling keeps, per pointer id, the button under that finger and its last
 * acted-on position, so moving across buttons becomes a release followed by a press.
 */
package com.calvetix.ui.customremote.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.collection.LruCache;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteButtonMessage;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.common.util.AIOPreferencesManager;
import com.calvetix.common.util.LogUtil;
import com.calvetix.dataaccess.filesystem.FileUtility;

import java.util.HashMap;
import java.util.Map;

public class CustomRemoteView2 extends View {

    /**
     * Bounds of the button being drawn. renderButton fills it for each button and drawColorButton
     * draws into it, so it must be set before drawColorButton runs.
     */
    private RectF buttonRectF = new RectF();

    /**
     * Opaque border and joystick color; drawColorButton keeps only its red, green and blue and
     * takes alpha from the button.
     */
    private static int BORDER_COLOR = 0xff33b5e5;

    private CustomRemote2 viewRemote;
    private boolean isVibrate;
    private boolean isRemoteInitialized;
    /**
     * Scratch holder for the direction just computed in handleMultiTouch; each read follows a
     * write in the same block, so no value is carried between events through it.
     */
    private byte tempDirection;

    Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Image-button bitmaps keyed by image path and sized in kilobytes; null until init and again
     * after dispose.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private Bitmap backgroundImage;

    private CustomRemoteViewListener activityListener;

    private CustomRemoteNormalButton2 motionEventButton;

    /**
     * Last position, per pointer id, that the move branch acted on; moves within 5 px of it on
     * both axes are ignored.
     */
    private Map<Integer, Float> onTouchX = new HashMap<>();
    private Map<Integer, Float> onTouchY = new HashMap<>();
    /**
     * Button last recorded under each pointer id, null when the finger is on empty space; the move
     * branch compares against it to detect crossing into another button.
     */
    private Map<Integer, CustomRemoteNormalButton2> pointers = new HashMap<>();
    private Rect runtimeTitleRect = new Rect();    // text bounds measured with myPaint

    /**
     * Only right and bottom are ever set, so left and top stay 0 and the source rectangle always
     * covers the whole bitmap.
     */
    private Rect imageSrcRect = new Rect();

    /**
     * Distance from a button's bottom edge up to the text baseline, written by adjustTextSize and
     * read right after by renderButton.
     */
    private float mTextBaseline;

    /**
     * Fetched during construction through getContext; used for 25 ms pulses while isVibrate is
     * set.
     */
    private Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

    public CustomRemoteView2(Context context) {
        this(context, null);
    }

    /**
     * Creates a new instance of CustomRemoteView2
     *
     * @param context
     * @param attrs
     */
    public CustomRemoteView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Centered alignment makes the x given to drawText the horizontal middle of the title,
        // which renderButton sets to the button's center.
        myPaint.setTextAlign(Paint.Align.CENTER);
        myPaint.setAntiAlias(true);
    }

    /**
     * Sets the text size for a Paint object so a given string of text will be a
     * given width.
     *
     * @param text            text
     * @param paint           the Paint object to adjust
     * @param availableWidth  the width before scaling
     * @param availableHeight the height before scaling
     */
    private void adjustTextSize(String text, Paint paint, float availableWidth, float availableHeight) {
        // Empty text leaves the paint and mTextBaseline untouched.
        if (!TextUtils.isEmpty(text)) {
            int textSizePercent = 100;
            paint.setTextSize(textSizePercent);
            paint.setTextScaleX(1.f);
            paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);

            // Measuring at size 100 first gives the factor that makes the text's bounds 30% of the
            // available height: with height 200 and a measured height of 70 at size 100, the
            // factor is 60 / 70 ≈ 0.857 and the new size ≈ 85.7.
            float textSizePercentBasedOnHeight = 0.3f * availableHeight / (runtimeTitleRect.bottom - runtimeTitleRect.top);
            paint.setTextSize(textSizePercentBasedOnHeight * textSizePercent);
            paint.setTextScaleX(1.f);
            paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);
            int textWidth = runtimeTitleRect.right - runtimeTitleRect.left;
            int textHeight = runtimeTitleRect.bottom - runtimeTitleRect.top;
            // The offset centers the text vertically: with height 200 and bounds top -55 and
            // bottom 5 (text height 60), it is 5 + 70 = 75, so the baseline sits 75 px above the
            // button's bottom, leaving 70 px above and below the text.
            mTextBaseline = runtimeTitleRect.bottom + (availableHeight - textHeight) / 2.0f;
            // Horizontal scale is set last, so the text is stretched or squeezed to exactly the
            // available width whatever its natural width; 65 px of text in 130 px gets scale 2.0.
            paint.setTextScaleX(availableWidth / textWidth);
        }
    }

    /**
     * Frees the background bitmap and empties the cache. evictAll only drops references, because
     * the cache overrides just sizeOf, so cached bitmaps are not recycled here. After this call,
     * init must run again before an image button is drawn.
     */
    public void dispose() {
        if (backgroundImage != null && !backgroundImage.isRecycled()) {
            backgroundImage.recycle();
            backgroundImage = null;
        }

        if (mMemoryCache != null && mMemoryCache.size() > 0) {
            mMemoryCache.evictAll();
        }
        mMemoryCache = null;
    }

    /**
     * Fills the shared buttonRectF with the button's color, then outlines it with the border
     * color, both with 30 px rounded corners.
     */
    private void drawColorButton(Canvas canvas, CustomRemoteNormalButton2 button) {
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(button.getBackgroundColor());
        canvas.drawRoundRect(buttonRectF, 30, 30, myPaint);

        myPaint.setStyle(Paint.Style.STROKE);
        // The border takes the fill's alpha, so a half-transparent button gets a half-transparent
        // border: a fill of 0x80FF0000 gives a border of 0x8033B5E5, and a fully transparent fill
        // hides the border too.
        int alpha = Color.alpha(button.getBackgroundColor());
        int red = Color.red(BORDER_COLOR);
        int green = Color.green(BORDER_COLOR);
        int blue = Color.blue(BORDER_COLOR);
        int borderColorWithButtonAlpha = Color.argb(alpha, red, green, blue);
        myPaint.setColor(borderColorWithButtonAlpha);

        canvas.drawRoundRect(buttonRectF, 30, 30, myPaint);
    }


    /**
     * Needs init to have set activityListener before any touch lands on a button. Down and up
     * events act on the pointer that changed, found through the action index; move events walk
     * every pointer, since one MOVE reports all of them.
     */
    private boolean handleMultiTouch(MotionEvent event) {
        // getActionMasked already clears the pointer index bits of getAction, so the AND leaves
        // just the masked action, letting ACTION_POINTER_DOWN and ACTION_POINTER_UP match for any
        // finger.
        int action = event.getAction() & event.getActionMasked();

        // The map is keyed by the pointer id of the finger that went down or up, as in the move
        // branch, so a finger keeps its entry when others lift.
        int pointerId = event.getPointerId(event.getActionIndex());

        // button events sent to the listener: 1 = press, 2 = release
        CustomRemoteNormalButton2 selectedButton;
        if ((action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN)) {
            // The hit test uses the coordinates of the finger that changed, not those of pointer
            // 0; with no remote set, there is no button.
            selectedButton = viewRemote == null ? null : viewRemote.getSelectedButton(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));

            if (selectedButton != null) {

                LogUtil.logDebug("touchdbg", selectedButton + " ___ press_1 ");

                if (isVibrate) {
                    vibrator.vibrate(25);
                }

                // The touch point becomes the reference from which later moves on the pad are
                // measured.
                if ("mousePad".equals(selectedButton.getType())) {
                    selectedButton.setRuntimeMousePadInsideX(event.getX(event.getActionIndex()));
                    selectedButton.setRuntimeMousePadInsideY(event.getY(event.getActionIndex()));
                } else if ("joystick".equals(selectedButton.getType())) {
                    // The press uses the direction under the touch point. The knob is drawn at the
                    // finger, and the direction is remembered so a later change or release can be
                    // sent for it.
                    byte direction = selectedButton.getSelectedDirection(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                    tempDirection = direction;
                    activityListener.sendJoystickAction(selectedButton, direction, (byte) 1);
                    selectedButton.setRuntimeJoystickCenterX(event.getX(event.getActionIndex()));
                    selectedButton.setRuntimeJoystickCenterY(event.getY(event.getActionIndex()));
                    selectedButton.setRuntimePreviousSelectedDirection(tempDirection);
                } else {
                    // Any type other than mouse pad and joystick sends its click message as a
                    // press.
                    activityListener.sendRemoteMessage(selectedButton.getOnClickMessage(), (byte) 1);
                }
            }
            // Recorded even when null, so a finger that lands on empty space and then slides onto
            // a button is treated as a new press there.
            pointers.put(pointerId, selectedButton);
        } else if ((action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP)) {
            // The release goes to whichever button is under the lift point, not to the one stored
            // for this pointer.
            selectedButton = viewRemote == null ? null : viewRemote.getSelectedButton(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
            if (selectedButton != null) {
                LogUtil.logDebug("touchdbg", selectedButton + " ___ release_1 ");

                if (isVibrate) {
                    vibrator.vibrate(25);
                }

                // A mouse pad sends no release message; only a touch shorter than 125 ms sends the
                // two commands.
                if ("mousePad".equals(selectedButton.getType())) {

                    // a touch shorter than 125 ms on the pad counts as a click
                    if (125L > (event.getEventTime() - event.getDownTime())) {
                        activityListener.sendAioCommand(56);
                        activityListener.sendAioCommand(57);

                        LogUtil.logDebug("touchdbg_pad", " ___ click ");

                    }

                } else if ("joystick".equals(selectedButton.getType())) {
                    byte direction = selectedButton.getSelectedDirection(event.getX(event.getActionIndex()), event.getY(event.getActionIndex()));
                    activityListener.sendJoystickAction(selectedButton, direction, (byte) 2);
                    // -1000 is the marker renderButton checks to draw the knob back at the ring
                    // center; the remembered direction is cleared to -1.
                    selectedButton.setRuntimeJoystickCenterX(-1000f);
                    selectedButton.setRuntimeJoystickCenterY(-1000f);
                    selectedButton.setRuntimePreviousSelectedDirection((byte) -1);
                } else {
                    activityListener.sendRemoteMessage(selectedButton.getOnClickMessage(), (byte) 2);
                }
                pointers.put(pointerId, selectedButton);
            }
        } else if (MotionEvent.ACTION_MOVE == event.getAction()) {
            for (int finger = 0; finger < event.getPointerCount(); finger++) {
                final int id = event.getPointerId(finger);

                // A pointer seen for the first time is seeded at (0, 0), so its first move is
                // acted on unless it is within 5 px of the origin.
                if (onTouchX.get(id) == null) {
                    onTouchX.put(id, 0f);
                }

                if (onTouchY.get(id) == null) {
                    onTouchY.put(id, 0f);
                }

                // The threshold is measured from the last acted-on position, not from the previous
                // event, so slow drift builds up: from (100, 100), a move to (103, 104) is ignored
                // and a later move to (106, 104) is handled.
                if (Math.abs(onTouchX.get(id) - event.getX(finger)) <= 5 && Math.abs(onTouchY.get(id) - event.getY(finger)) <= 5) {
                    continue;
                }
                onTouchX.put(id, event.getX(finger));
                onTouchY.put(id, event.getY(finger));

                CustomRemoteNormalButton2 prevButton = pointers.get(id);
                selectedButton = viewRemote == null ? null : viewRemote.getSelectedButton(event.getX(finger), event.getY(finger));

                // Reference comparison; true when the finger has crossed onto a different button,
                // off a button onto empty space, or from empty space onto a button.
                if (selectedButton != prevButton) {

                    if (prevButton != null) {

                        LogUtil.logDebug("touchdbg", prevButton + " ___ release_2 ");

                        if (isVibrate) {
                            vibrator.vibrate(25);
                        }

                        // A joystick release uses the remembered direction, because the finger is
                        // now outside its ring. Only joystick and normalButton types get a release
                        // here, so leaving a mouse pad sends nothing.
                        if ("joystick".equals(prevButton.getType())) {
                            byte direction = prevButton.getRuntimePreviousSelectedDirection();
                            activityListener.sendJoystickAction(prevButton, direction, (byte) 2);
                            prevButton.setRuntimeJoystickCenterX(-1000f);
                            prevButton.setRuntimeJoystickCenterY(-1000f);
                            prevButton.setRuntimePreviousSelectedDirection((byte) -1);
                        } else if ("normalButton".equals(prevButton.getType())) {
                            activityListener.sendRemoteMessage(prevButton.getOnClickMessage(), (byte) 2);
                        }
                        pointers.put(event.getPointerId(finger), selectedButton);
                    }

                    // Press on the button just entered. Only joystick, normalButton and mousePad
                    // types act; unlike the down branch, a type outside these three sends nothing.
                    if (selectedButton != null) {
                        LogUtil.logDebug("touchdbg", selectedButton + " ___ press_1 ");


                        if (isVibrate) {
                            vibrator.vibrate(25);
                        }

                        if ("joystick".equals(selectedButton.getType())) {
                            byte direction = selectedButton.getSelectedDirection(event.getX(finger), event.getY(finger));
                            tempDirection = direction;
                            activityListener.sendJoystickAction(selectedButton, direction, (byte) 1);
                            selectedButton.setRuntimeJoystickCenterX(event.getX(finger));
                            selectedButton.setRuntimeJoystickCenterY(event.getY(finger));
                            selectedButton.setRuntimePreviousSelectedDirection(tempDirection);
                        } else if ("normalButton".equals(selectedButton.getType())) {
                            activityListener.sendRemoteMessage(selectedButton.getOnClickMessage(), (byte) 1);
                        } else if ("mousePad".equals(selectedButton.getType())) {
                            selectedButton.setRuntimeMousePadInsideX(event.getX(finger));
                            selectedButton.setRuntimeMousePadInsideY(event.getY(finger));
                        }
                    }
                    // Records the new button, or null when the finger left all buttons, for the
                    // next comparison.
                    pointers.put(event.getPointerId(finger), selectedButton);

                } else {

                    if (selectedButton != null) {
                        if ("mousePad".equals(selectedButton.getType())) {
                            LogUtil.logDebug("touchdbg", selectedButton + " ___ inside mouse pad ");

                            LogUtil.logDebug("touchdbg_pad", " ___ move ");

                            // Sends the movement since the last handled position: a stored (50,
                            // 60) and a finger now at (58, 57) give sendMouseMove(8, -3). The
                            // stored point then moves to the finger.
                            float x = event.getX(finger) - selectedButton.getRuntimeMousePadInsideX();
                            float y = event.getY(finger) - selectedButton.getRuntimeMousePadInsideY();

                            activityListener.sendMouseMove(x, y);

                            selectedButton.setRuntimeMousePadInsideX(event.getX(finger));
                            selectedButton.setRuntimeMousePadInsideY(event.getY(finger));
                        } else if ("joystick".equals(selectedButton.getType())) {
                            // The knob follows the finger on every handled move, even when the
                            // direction stays the same.
                            selectedButton.setRuntimeJoystickCenterX(event.getX(finger));
                            selectedButton.setRuntimeJoystickCenterY(event.getY(finger));
                            byte direction = selectedButton.getSelectedDirection(event.getX(finger), event.getY(finger));
                            tempDirection = direction;
                            // check if direction has changed
                            if (tempDirection != selectedButton.getRuntimePreviousSelectedDirection()) {
                                // The old direction is released before the new one is pressed, so
                                // at most one direction of this joystick is pressed at a time.
                                activityListener.sendJoystickAction(selectedButton, selectedButton.getRuntimePreviousSelectedDirection(), (byte) 2);
                                activityListener.sendJoystickAction(selectedButton, tempDirection, (byte) 1);
                                selectedButton.setRuntimePreviousSelectedDirection(tempDirection);
                                if (isVibrate) {
                                    vibrator.vibrate(25);
                                }
                            }

                        }
                    }
                }
            }
        }
        // Redraws after every event so joystick knobs follow the fingers. Returning true consumes
        // each event, which Android requires on ACTION_DOWN for the view to receive the rest of
        // the gesture.
        invalidate();
        return true;
    }

    /**
     * Call this before touches reach the view and before any image button is drawn, since both
     * need the listener and the cache set here; calling it again replaces the cache.
     */
    public void init(CustomRemote2 viewRemote, CustomRemoteViewListener activityListener) {
        // The setting is "Disable vibration", so the view vibrates while it is false; it is read
        // again on every init.
        isVibrate = !AIOPreferencesManager.getSettingBoolean(getContext(), "customRemoteVibration");
        this.activityListener = activityListener;

        // Maximum heap size in kilobytes; exceeding it throws an
        // OutOfMemoryError.
        final int memClass = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = memClass / 8;

        // Capacity and entries are counted in kilobytes. A 256 MB heap gives 262144 KB and a 32768
        // KB cache. A 100 by 100 ARGB_8888 bitmap with 400-byte rows counts as 40000 / 1024 = 39
        // KB, and integer division makes bitmaps under 1 KB count as 0.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        // Stored before the size check so that onSizeChanged can lay the remote out later.
        this.viewRemote = viewRemote;
        // Before layout the size is still zero, so initialization is left to onSizeChanged, which
        // also runs it again when the size changes.
        if (getWidth() != 0 && getHeight() != 0) {
            initRemote(viewRemote);
            isRemoteInitialized = true;
        }
    }

    @Override
    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        // Lays out on the first size change after init and again whenever the new size differs;
        // with no remote yet, it does nothing and the flag stays false.
        if (!isRemoteInitialized || newWidth != oldWidth || newHeight != oldHeight) {
            if (viewRemote != null) {
                initRemote(viewRemote);
                isRemoteInitialized = true;
            }
        }

    }

    /**
     * Polls every 200 ms through postDelayed until the view has a nonzero size, then lays out the
     * remote held in the viewRemote field.
     */
    private void initRemoteWithActualSize(final CustomRemote2 viewRemote2) {

        if (getWidth() != 0 && getHeight() != 0) {
            initRemote(viewRemote);
        } else {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    initRemoteWithActualSize(viewRemote);
                }
            }, 200);
        }
    }

    /**
     * Uses the current view size for both the background and the buttons. The color is set first
     * and then replaced by the image drawable when an image was loaded, so the color shows only
     * when there is no image.
     */
    private void initRemote(CustomRemote2 remote) {
        final int bmpWidth = getWidth();
        final int bmpHeight = getHeight();

        loadRemoteBackgroundImage(bmpWidth, bmpHeight);
        setBackgroundColor(remote.getBackgroundColor());

        if (backgroundImage != null && !backgroundImage.isRecycled()) {
            setBackgroundDrawable(new BitmapDrawable(backgroundImage));
        }

        // Each button gets the view size through invalidateRuntimeLayout before the redraw, since
        // renderButton reads the buttons' runtime coordinates and sizes.
        if (remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
            for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {
                button.invalidateRuntimeLayout(bmpWidth, bmpHeight);

            }
        }

        invalidate();
    }

    /**
     * Reads the image path from the viewRemote field. A decode that returns null leaves
     * backgroundImage as it was, and an empty path recycles and clears it.
     */
    private void loadRemoteBackgroundImage(int bmpWidth, int bmpHeight) {
        if (!TextUtils.isEmpty(viewRemote.getBackgroundImagePath())) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap =
                    FileUtility.decodeSampledBitmapFromFile(viewRemote.getBackgroundImagePath(), bmpWidth, bmpHeight, options);

            if (bitmap != null) {
                // The sampled decode only comes close to the view size; scaling here makes it
                // match exactly, and then the intermediate bitmap is recycled unless it already
                // had that size and was returned as it is.
                backgroundImage = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpHeight, true);
                if (backgroundImage != bitmap) {
                    bitmap.recycle();
                }
            }
        } else {

            if (backgroundImage != null && !backgroundImage.isRecycled()) {
                backgroundImage.recycle();
                backgroundImage = null;
            }
        }
    }

    /**
     * AT_MOST and EXACTLY both take the full offered width, so AT_MOST 1080 gives 1080; only
     * UNSPECIFIED gets the 480 px default, as measureHeight does with 500.
     */
    private int measureWidth(int measureSpec) {
        int preferred = 480;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else {
            return preferred;
        }
    }

    private int measureHeight(int measureSpec) {
        int preferred = 500;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            return specSize;
        } else {
            return preferred;
        }
    }

    /**
     * Buttons are drawn in list order, so a later button paints over an earlier one where they
     * overlap; with no buttons, nothing is drawn beyond the background.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (viewRemote != null && viewRemote.getCustomButtonsList() != null && viewRemote.getCustomButtonsList().size() > 0) {
            for (CustomRemoteNormalButton2 button : viewRemote.getCustomButtonsList()) {
                renderButton(canvas, button);
            }

            if (motionEventButton != null) {
                myPaint.setColor(Color.WHITE);
                // guide lines along the edges of motionEventButton
                canvas.drawLine(motionEventButton.getRuntimeX(), 0, motionEventButton.getRuntimeX(), getHeight(), myPaint);
                canvas.drawLine(motionEventButton.getRuntimeX() + motionEventButton.getRuntimeWidth(), 0, motionEventButton.getRuntimeX() + motionEventButton.getRuntimeWidth(),
                        getHeight(), myPaint);

                canvas.drawLine(0, motionEventButton.getRuntimeY(), getWidth(), motionEventButton.getRuntimeY(), myPaint);
                canvas.drawLine(0, motionEventButton.getRuntimeY() + motionEventButton.getRuntimeHeight(), getWidth(), motionEventButton.getRuntimeY() + motionEventButton.getRuntimeHeight(),
                        myPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredWidth = measureWidth(widthMeasureSpec);
        int desiredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(desiredWidth, desiredHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return handleMultiTouch(event);
    }

    /**
     * Image buttons draw their bitmap. Buttons without one draw as a joystick ring or a colored
     * rounded rectangle, and in every case a non-empty title is drawn on top.
     */
    private void renderButton(Canvas canvas, CustomRemoteNormalButton2 button) {
        buttonRectF.left = button.getRuntimeX();
        buttonRectF.top = button.getRuntimeY();
        buttonRectF.right = button.getRuntimeX() + button.getRuntimeWidth();
        buttonRectF.bottom = button.getRuntimeY() + button.getRuntimeHeight();

        if (TextUtils.isEmpty(button.getBackgroundImagePath())) {
            if ("joystick".equals(button.getType())) {
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setColor(BORDER_COLOR);
                canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(), button.getRuntimeRadius(), myPaint);
                canvas.drawPoint(button.getRuntimeCenterX(), button.getRuntimeCenterY(), myPaint);

                // The -1000 marker set on release puts the knob, a circle a third of the ring
                // radius, back at the ring center; otherwise the knob is drawn where the finger
                // last was.
                if (button.getRuntimeJoystickCenterX() == -1000f) {
                    canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(), button.getRuntimeRadius() / 3.0f, myPaint);
                } else {
                    canvas.drawCircle(button.getRuntimeJoystickCenterX(), button.getRuntimeJoystickCenterY(), button.getRuntimeRadius() / 3.0f, myPaint);
                }
            } else {
                drawColorButton(canvas, button);
            }

        } else {

            // Bitmaps are cached by path alone, so buttons sharing an image share the bitmap
            // decoded at the size of whichever drew first, each scaled into its own rectangle. A
            // missing or recycled entry is decoded again and is cached only if decoding succeeded.
            Bitmap bitmap = mMemoryCache.get(button.getBackgroundImagePath());
            if (null == bitmap || bitmap.isRecycled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = FileUtility.decodeSampledBitmapFromFile(button.getBackgroundImagePath(), (int) button.getRuntimeWidth(), (int) button.getRuntimeHeight(), options);
                if (bitmap != null) {
                    mMemoryCache.put(button.getBackgroundImagePath(), bitmap);
                }
            }
            if (bitmap != null) {
                imageSrcRect.right = bitmap.getWidth();
                imageSrcRect.bottom = bitmap.getHeight();
                canvas.drawBitmap(bitmap, imageSrcRect, buttonRectF, myPaint);
            }
        }

        //prepare text for center alignment
        if (!TextUtils.isEmpty(button.getTitle())) {
            myPaint.setColor(button.getForgroundColor());
            // Text width is limited to 65% of the button width while the height gets the full
            // button height, so a 200 by 100 button gets its text stretched to 130 px wide and
            // about 30 px tall.
            float textConstraintFactor = 0.65f;
            adjustTextSize(button.getTitle(), myPaint, button.getRuntimeWidth() * textConstraintFactor, button.getRuntimeHeight());
            // The y is the button's bottom edge minus the baseline offset from adjustTextSize,
            // which centers the text vertically.
            canvas.drawText(button.getTitle(), (button.getRuntimeX() + (button.getRuntimeWidth() / 2.0f)), (button.getRuntimeY() + button.getRuntimeHeight() - mTextBaseline), myPaint);
        }
    }

    /**
     * Receives every event the view produces; all calls come from handleMultiTouch while a touch
     * event is handled.
     */
    public interface CustomRemoteViewListener {

        /**
         * direction comes from the button's getSelectedDirection; on a release caused by leaving
         * the button, it is the direction remembered at the last press or change.
         */
        void sendJoystickAction(CustomRemoteNormalButton2 button, byte direction, byte buttonEvent);

        void sendRemoteMessage(CustomRemoteButtonMessage remoteButtonMessage, byte buttonEvent);

        /**
         * x and y are the finger's movement in view pixels since the last handled position on the
         * pad, not absolute coordinates.
         */
        void sendMouseMove(float x, float y);

        /**
         * Called only for a short tap on a mouse pad, once with 56 and then with 57.
         */
        void sendAioCommand(int command);
    }
}
