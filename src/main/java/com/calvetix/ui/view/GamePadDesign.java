/*
 * A custom View where the user lays out a game controller. It draws the arrows pad and buttons
 * over a background image, drags or resizes the button under the finger, and opens an editing
 * screen on double tap. Buttons keep their positions and sizes as fractions of the view size:
 * handleMovement and handleResize divide pixel shifts by width and height, and onDraw calls
 * init(width, height) before reading runtime pixel values. The static
 * GamePadDesignerActivity.currentAction chooses between moving and resizing. Edits made in the
 * editing screens come back through updateButton and updateArrowsButton. saveToFile writes the
 * controller to the same relative folder and file name that the two-argument constructor reads
 * first, and reset deletes that file and reloads the XML default.
 */
package com.calvetix.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.calvetix.common.bean.ArowsButton;
import com.calvetix.common.bean.GameButton;
import com.calvetix.common.bean.GameController;
import com.calvetix.common.util.HelperUtil;
import com.calvetix.common.util.LogUtil;
import com.calvetix.ui.activity.ArowsButtonHandleActivity;
import com.calvetix.ui.activity.GameButtonHandleActivity;
import com.calvetix.ui.activity.GamePadDesignerActivity;
import com.cytario.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

public class GamePadDesign extends View {
    /**
     * Receives every touch before the move and resize handling, but only double taps are acted on.
     */
    private GestureDetector gestureDetector;
    /**
     * True until the first onDraw, which captures the view size and decodes the bitmaps. reset
     * sets it again so the next draw reloads them.
     */
    private boolean isFirstTime = true;
    /**
     * Pixel size captured at the first draw. Fractions are multiplied by these to get pixels, and
     * pixel shifts are divided by them to get fractions.
     */
    private int height;
    private int width;
    Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap backgroundBitmap;
    /**
     * The unscaled button image; each button keeps its own copy scaled to its pixel size.
     */
    private Bitmap buttonBitmap;
    /**
     * The arrows pad at index 0 of the controller, picked on the first draw.
     */
    private ArowsButton arowsButton;
    private GameController gameController;
    /**
     * The button found under the finger at the last ACTION_DOWN, or null. Moves and resizes act
     * only on this button.
     */
    private GameButton selectedButtonTemp;
    /**
     * Finger position at the last handled event, so each move applies only the shift since then.
     */
    private float mouseX;
    private float mouseY;

    public GamePadDesign(Context context) {
        super(context);
    }

    /**
     * Loads the saved controller first and falls back to the XML default when none is read.
     * Anti-aliasing and bitmap filtering are turned off, so scaled images are drawn without
     * smoothing.
     */
    public GamePadDesign(Context context, AttributeSet attrs) {
        super(context, attrs);
        gameController = HelperUtil.getGameControllerFromFIle("/Android/data/" + getContext().getPackageName() + "/files/gamePads",
                                                              "Default_controller");
        if (gameController == null) {
            gameController = HelperUtil.getGameControllerFromXml(getContext(), R.xml.game_controllers_default, "Default controller");
        }
        myPaint.setAntiAlias(false);
        myPaint.setFilterBitmap(false);
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent ev) {
                LogUtil.logDebug("devlog", "doubletab");
                // A game button passes its list index and id. The arrows pad passes index 0 and
                // the ids of its direction keys: key 8 is up, 14 down, 10 left and 12 right. The
                // activity gets the result under request code 0.
                GameButton selectedButton = getSelectedButton(gameController, ev.getX(), ev.getY());
                if (selectedButton != null) {
                    Intent intent = null;
                    if (selectedButton.getType() == GameButton.BUTTON_TYPE_GAME_BUTTON) {
                        intent = new Intent(getContext(), GameButtonHandleActivity.class);
                        intent.putExtra("buttonIndex", selectedButton.getIndex());
                        intent.putExtra("buttonId", selectedButton.getId());

                    } else if (selectedButton.getType() == GameButton.BUTTON_TYPE_ARROWS_BUTTON) {
                        intent = new Intent(getContext(), ArowsButtonHandleActivity.class);
                        intent.putExtra("buttonIndex", 0);
                        ArowsButton tempButton = (ArowsButton) selectedButton;
                        intent.putExtra("buttonIdUp", tempButton.getRuntimeArrows().get("8").getId());
                        intent.putExtra("buttonIdDown", tempButton.getRuntimeArrows().get("14").getId());
                        intent.putExtra("buttonIdLeft", tempButton.getRuntimeArrows().get("10").getId());
                        intent.putExtra("buttonIdRight", tempButton.getRuntimeArrows().get("12").getId());


                    }
                    ((Activity) getContext()).startActivityForResult(intent, 0);
                } else {
                    // A double tap on empty space shows a hint message instead.
                    HelperUtil.showExceptionMessage(R.string.remote_doubleTab, getContext());
                }
                return true;
            }

        });
    }

    public GamePadDesign(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    /**
     * Adds a button near the top right: x is 0.745 and y is 0.0675 of the view, and each side is
     * 0.12 of it, so the button is 120 px wide in a 1000 px wide view.
     */
    public void addNewButton() {
        LogUtil.logDebug("devlog", "helloo");
        GameButton btn = new GameButton();
        btn.setX(0.745f);
        btn.setY(0.0675f);
        btn.setWidth(0.12f);
        btn.setHeight(0.12f);
        gameController.getGameButtons().add(btn);
        invalidate();
    }

    /**
     * Removes by list position; positions match the ones getSelectedButton records with setIndex.
     */
    public void deleteButton(int i) {
        gameController.getGameButtons().remove(i);
        invalidate();
    }

    /**
     * Hit test in pixels. A point strictly inside a game button's runtime rectangle selects it.
     * The loop does not stop at a match, so the last match wins, and that is the button drawn on
     * top because onDraw paints in list order. The arrows pads are tested only when no game button
     * is hit. Returns null when the list is missing or empty.
     */
    private GameButton getSelectedButton(GameController gameController, float x, float y) {
        GameButton button = null;
        if (gameController != null && gameController.getGameButtons() != null && gameController.getGameButtons().size() != 0) {
            for (int i = 0; i < gameController.getGameButtons().size(); i++) {
                GameButton tempGameButton = gameController.getGameButtons().get(i);
                if (x > tempGameButton.getRuntimeX() && x < tempGameButton.getRuntimeX() + tempGameButton.getRuntimeWidth() && y > tempGameButton
                        .getRuntimeY() && y < tempGameButton.getRuntimeY() + tempGameButton.getRuntimeHeight()) {
                    // Records the list position so the editing screens can refer back to this
                    // button.
                    tempGameButton.setIndex(i);
                    button = tempGameButton;
                }
            }
            if (button == null) {
                for (ArowsButton arowsButton : gameController.getArowsButtons()) {
                    if (arowsButton.getRuntimeBoundries().contains((int) x, (int) y)) {
                        button = arowsButton;
                    }
                }
            }
        }
        return button;
    }

    /**
     * Drags the selected button by the finger's shift and converts the result back to a fraction.
     * With runtime x at 745 px, a shift of 10 px and a 1000 px wide view, x becomes 755 / 1000 =
     * 0.755.
     */
    private void handleMovement(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mouseX = event.getX();
            mouseY = event.getY();
            selectedButtonTemp = getSelectedButton(gameController, event.getX(), event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            selectedButtonTemp = null;
        } else if (MotionEvent.ACTION_MOVE == event.getAction() && selectedButtonTemp != null) {
            float xShift = event.getX() - mouseX;
            float yShift = event.getY() - mouseY;
            selectedButtonTemp.setX((selectedButtonTemp.getRuntimeX() + xShift) / width);
            selectedButtonTemp.setY((selectedButtonTemp.getRuntimeY() + yShift) / height);
            mouseX = event.getX();
            mouseY = event.getY();
            invalidate();
        }
    }

    /**
     * Grows or shrinks the selected button from its top-left corner by the finger's shift. A width
     * of 0.12 in a 1000 px view is 120 px; a 30 px shift makes it 0.12 + 30 / 1000 = 0.15. The
     * stored finger position updates even when a step is refused, so a refused shift is dropped
     * rather than carried over.
     */
    private void handleResize(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mouseX = event.getX();
            mouseY = event.getY();
            selectedButtonTemp = getSelectedButton(gameController, event.getX(), event.getY());
        } else if (MotionEvent.ACTION_UP == event.getAction()) {
            selectedButtonTemp = null;
        } else if (MotionEvent.ACTION_MOVE == event.getAction() && selectedButtonTemp != null) {
            float xShift = event.getX() - mouseX;
            float yShift = event.getY() - mouseY;
            // Every move resizes by its shift while the button keeps at least 2 px each way.
            if (selectedButtonTemp.getWidth() * width + xShift >= 2 && selectedButtonTemp.getHeight() * height + yShift >= 2) {
                // Dropping the scaled image makes onDraw scale it again to the new size.
                selectedButtonTemp.setImage(null);
                selectedButtonTemp.setWidth(selectedButtonTemp.getWidth() + xShift / width);
                selectedButtonTemp.setHeight(selectedButtonTemp.getHeight() + yShift / height);
            }
            mouseX = event.getX();
            mouseY = event.getY();
            invalidate();
        }
    }

    /**
     * Uses the offered size for EXACTLY and AT_MOST, and 500 px when the parent leaves the size
     * unspecified.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 500;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    /**
     * Same rule as measureHeight, with 480 px when the width is unspecified.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = 480;
        if (specMode == MeasureSpec.AT_MOST || specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Size and bitmaps are read only once, so a later size change is not picked up until reset
        // sets isFirstTime again. The background is scaled to fill the view, without filtering.
        if (isFirstTime) {
            isFirstTime = false;
            height = getMeasuredHeight();
            width = getMeasuredWidth();
            arowsButton = gameController.getArowsButtons().get(0);
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gamepad54);
            backgroundBitmap = Bitmap.createScaledBitmap(backgroundBitmap, width, height, false);
            buttonBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.button999);
        }
        arowsButton.init(width, height);
        myPaint.setColor(Color.WHITE);
        myPaint.setStyle(Style.FILL);
        canvas.drawRGB(255, 255, 255);
        float startX = 0;
        float startY = 0;
        canvas.drawBitmap(backgroundBitmap, startX, startY, myPaint);
        myPaint.setStyle(Style.STROKE);
        myPaint.setColor(Color.BLUE);
        // The outer ring, centre point and inner ring of the arrows pad are drawn as blue
        // outlines, as placement guides.
        canvas.drawCircle(arowsButton.getRuntimeX(), arowsButton.getRuntimeY(), arowsButton.getRuntimeRadius(), myPaint);
        canvas.drawPoint(arowsButton.getRuntimeCenterX(), arowsButton.getRuntimeCenterY(), myPaint);
        canvas.drawCircle(arowsButton.getRuntimeCenterX(), arowsButton.getRuntimeCenterY(), arowsButton.getRuntimeCenterRadius(), myPaint);
        if (gameController != null && gameController.getGameButtons() != null && gameController.getGameButtons().size() != 0) {
            for (GameButton button : gameController.getGameButtons()) {
                button.init(width, height);
                // A null image, such as after handleResize clears it, gets the shared button
                // bitmap scaled to the button's current pixel size. The button keeps that image on
                // later draws.
                if (button.getImage() == null) {
                    button.setImage(Bitmap.createScaledBitmap(buttonBitmap, (int) button.getRuntimeWidth(), (int) button.getRuntimeHeight(), false));
                }
                canvas.drawBitmap(button.getImage(), button.getRuntimeX(), button.getRuntimeY(), myPaint);
                // The text is 60% of the button height, so a 100 px tall button gets 60 px text.
                // The id is centred: x is the button centre minus half the text width, and y is
                // the centre plus half the text height, because drawText positions text by its
                // baseline.
                myPaint.setTextSize((int) (button.getRuntimeHeight() * 0.6));
                myPaint.setColor(Color.WHITE);
                String text = button.getId();
                Rect textBounds = new Rect();
                myPaint.getTextBounds(text, 0, text.length(), textBounds);
                canvas.drawText(text,
                                (button.getRuntimeX() + (button.getRuntimeWidth() / 2)) - (textBounds.width() / 2),
                                (button.getRuntimeY() + (button.getRuntimeHeight() / 2)) + (textBounds.height() / 2),
                                myPaint);
            }

        }
        myPaint.setStyle(Style.STROKE);
        myPaint.setColor(Color.BLUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = measureWidth(widthMeasureSpec);
        int h = measureHeight(heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event reaches the gesture detector first, so a double tap both opens an editor and
        // runs the drag or resize steps below.
        gestureDetector.onTouchEvent(event);
        // 0 = move mode, 1 = resize mode
        if (GamePadDesignerActivity.currentAction == 0) {
            handleMovement(event);
        } else if (GamePadDesignerActivity.currentAction == 1) {
            handleResize(event);
        }
        // Always consumes the event, so later moves and the up event keep arriving.
        return true;
    }

    /**
     * Deletes the saved file when external storage is mounted, so later constructions also start
     * from the default. It then reloads the XML default and sets isFirstTime, so the next draw
     * takes the arrows pad from the new controller.
     */
    public void reset() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File root = Environment.getExternalStorageDirectory();
            File dir = new File(root, "/Android/data/" + getContext().getPackageName() + "/files/gamePads");
            if (dir.exists()) {
                File file = new File(dir, "Default_controller");
                if (file.exists()) {
                    file.delete();
                }
            }
        }
        gameController = HelperUtil.getGameControllerFromXml(getContext(), R.xml.game_controllers_default, "Default controller");
        isFirstTime = true;
        invalidate();
        LogUtil.logDebug("devlog", "Reset done!");
    }

    /**
     * Writes the whole controller by Java serialization, so GameController and everything it holds
     * must be Serializable.
     */
    public void saveToFile() {
        try {
            // When external storage is not mounted, nothing is written and no message is shown;
            // only an IOException shows the failure message.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root, "/Android/data/" + getContext().getPackageName() + "/files/gamePads");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                File file = new File(dir, "Default_controller");
                // try-with-resources closes both streams, and any open or write failure goes to
                // the catch below.
                try (FileOutputStream fileOutput = new FileOutputStream(file);
                        ObjectOutputStream out = new ObjectOutputStream(fileOutput)) {
                    out.writeObject(gameController);
                }
                LogUtil.logDebug("devlog", "Save done!");
            }
        } catch (IOException e) {
            LogUtil.logDebug("devlog1", e.toString());
            HelperUtil.showExceptionMessage(R.string.gamepad_save_failed, getContext());
        }
    }

    /**
     * Keys 8, 10, 12 and 14 are the four directions, and the paired keys are the diagonals. Each
     * diagonal's id is its two direction ids joined by a comma in key order: with up A and left B,
     * key 10,8 gets the id B,A.
     */
    public void updateArrowsButton(int index, String id8, String id14, String id10, String id12) {
        ArowsButton arowsButton = gameController.getArowsButtons().get(index);
        arowsButton.getRuntimeArrows().get("8").setId(id8);
        arowsButton.getRuntimeArrows().get("10").setId(id10);
        arowsButton.getRuntimeArrows().get("12").setId(id12);
        arowsButton.getRuntimeArrows().get("14").setId(id14);

        arowsButton.getRuntimeArrows().get("10,8").setId(id10 + "," + id8);
        arowsButton.getRuntimeArrows().get("8,12").setId(id8 + "," + id12);
        arowsButton.getRuntimeArrows().get("10,14").setId(id10 + "," + id14);
        arowsButton.getRuntimeArrows().get("14,12").setId(id14 + "," + id12);
    }

    /**
     * Changes the id shown on the button at that list position, then redraws.
     */
    public void updateButton(int index, String id) {
        GameButton button = gameController.getGameButtons().get(index);
        if (button != null) {
            button.setId(id);
            invalidate();
        }
    }
}
