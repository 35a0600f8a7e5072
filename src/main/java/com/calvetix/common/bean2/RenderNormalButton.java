/*
 * Places and draws one CustomRemoteNormalButton2 on a canvas, keeping its own center, scale and
 * bounds and writing the resulting runtime position and size back to the button. The constructor
 * and load read the screen size. load gives the button a random spot and scale on its first call
 * and later pulls it back toward the screen, both through setPos, which is also the entry point
 * for multitouch moves. draw turns the stored bottom edge into a runtime height and has the button
 * relayout. It then paints an outline, a rounded colour box or a cached bitmap, and finally the
 * fitted title.
 */
package com.calvetix.common.bean2;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.collection.LruCache;

import com.calvetix.dataaccess.filesystem.FileUtility;

import org.metalev.multitouch.controller.MultiTouchController;

public class RenderNormalButton {

    public final static int UI_MODE_ROTATE = 1;

    public final static int UI_MODE_ANISOTROPIC_SCALE = 2;

    private CustomRemoteNormalButton2 button;

    /**
     * True until the first load, which captures the base size and picks a random placement.
     */
    private boolean firstLoad;
    private float displayWidth;
    private float displayHeight;
    /**
     * Unscaled size captured from the button on first load; setPos multiplies it by the scale each
     * time.
     */
    private float width, height;
    private float centerX;
    private float centerY;
    private float scaleX;
    private float scaleY;
    private float angle;
    /**
     * Bottom edge of the last accepted box; the button's runtime height is only updated from it in
     * draw.
     */
    private float maxY;

    private RectF buttonRectF = new RectF();
    private Rect runtimeTitleRect = new Rect();
    private Rect imageSrcRect = new Rect();

    Paint myPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Distance from the button's bottom to the title baseline, set by adjustTextSize and read
     * right after it by renderButton.
     */
    private float mTextBaseline;

    private static int BORDER_COLOR = 0xff33b5e5;

    /**
     * A position is refused once the box lies wholly outside the inner area that starts this many
     * pixels in from each display edge.
     */
    private static final float SCREEN_MARGIN = 100;

    public RenderNormalButton(CustomRemoteNormalButton2 button, Resources res) {
        this.button = button;
        firstLoad = true;
        updateDisplaySize(res);
    }

    /**
     * Orders the metrics by orientation, so a 1080 by 1920 display reported either way gives width
     * 1920 and height 1080 in landscape, and the reverse in portrait.
     */
    private void updateDisplaySize(Resources res) {
        DisplayMetrics metrics = res.getDisplayMetrics();
        displayWidth = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Math.max(metrics.widthPixels, metrics.heightPixels) : Math
                .min(metrics.widthPixels, metrics.heightPixels);
        displayHeight = (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                ? Math.min(metrics.widthPixels, metrics.heightPixels) : Math
                .max(metrics.widthPixels, metrics.heightPixels);
    }

    public void load(Resources res) {

        updateDisplaySize(res);
        // The base size is taken once; later runtime sizes already carry the scale.
        if (firstLoad) {
            width = button.getRuntimeWidth();
            height = button.getRuntimeHeight();
        }

        float newScaleX;
        float newScaleY;
        float newCenterX;
        float newCenterY;
        if (firstLoad) {
            // Random center within the inner area, for example between 100 and 980 on a 1080-wide
            // display.
            newCenterX = (float) (Math.random() * (displayWidth - 2 * SCREEN_MARGIN)) + SCREEN_MARGIN;
            newCenterY = SCREEN_MARGIN + (float) (Math.random() * (displayHeight - 2 * SCREEN_MARGIN));
            // The larger display side divided by the larger button side, times a random factor
            // below 0.3, plus 0.2. A 1920 display and a 200 button give a scale from 0.2 up to
            // just under 3.08.
            float scale = (float) (Math.max(displayWidth, displayHeight) / Math.max(width, height)
                    * Math.random() * 0.3 + 0.2);
            newScaleX = scale;
            newScaleY = scale;
            firstLoad = false;
        } else {
            // Later loads keep the last accepted center and scale, moving the center onto the
            // margin line only on an axis where the button has left the inner area.
            newCenterX = centerX;
            newCenterY = centerY;
            newScaleX = scaleX;
            newScaleY = scaleY;
            if (button.getRuntimeX() + button.getRuntimeWidth() < SCREEN_MARGIN) {
                newCenterX = SCREEN_MARGIN;
            } else if (button.getRuntimeX() > displayWidth - SCREEN_MARGIN) {
                newCenterX = displayWidth - SCREEN_MARGIN;
            }
            if (maxY < SCREEN_MARGIN) {
                newCenterY = SCREEN_MARGIN;
            } else if (button.getRuntimeY() > displayHeight - SCREEN_MARGIN) {
                newCenterY = displayHeight - SCREEN_MARGIN;
            }
        }
        // The angle is reset to 0 on every load, and a refused position leaves the earlier state
        // untouched.
        setPos(newCenterX, newCenterY, newScaleX, newScaleY, 0);
    }

    /**
     * Uses the multitouch offsets as the new center and returns false when the move is refused.
     */
    public boolean setPos(MultiTouchController.PositionAndScale newImgPosAndScale) {
        return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
                newImgPosAndScale.getScaleX(), newImgPosAndScale.getScaleY(),
                newImgPosAndScale.getAngle());
    }

    /**
     * Builds the box from the base size times the scale around the center. On a 1080-wide display
     * with base width 200, scale 1 and centerX 1200, left is 1100, past 980, so it returns false
     * and nothing changes.
     */
    private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
        float halfWidth = (width / 2 * scaleX);
        float halfHeight = (height / 2 * scaleY);
        float left = centerX - halfWidth;
        float top = centerY - halfHeight;
        float right = centerX + halfWidth;
        float bottom = centerY + halfHeight;
        if (left > displayWidth - SCREEN_MARGIN || right < SCREEN_MARGIN
                || top > displayHeight - SCREEN_MARGIN || bottom < SCREEN_MARGIN) {
            return false;
        }
        this.centerX = centerX;
        this.centerY = centerY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.angle = angle;

        // Only x, y and width go to the button here; height is kept as maxY and applied in draw.
        button.setRuntimeX(left);
        button.setRuntimeY(top);
        button.setRuntimeWidth(right - left);
        maxY = bottom;

        return true;
    }

    /**
     * Check if the specified point (in scene coordinates) is contained in the
     * bounding box of this button.
     */
    public boolean containsPoint(float x, float y) {
        // Uses maxY rather than the button's runtime height, so hits match the last accepted
        // position even before draw; points on the edges count as inside.
        return (x >= button.getRuntimeX() && x <= button.getRuntimeX() + button.getRuntimeWidth()
                && y >= button.getRuntimeY() && y <= maxY);
    }

    public void draw(Canvas canvas, LruCache<String, Bitmap> cache, int containerWidth,
            int containerHeight) {
        // The runtime height must be set before invalidateLayout so that the layout step and
        // renderButton use the current box.
        float newHeight = maxY - button.getRuntimeY();

        button.setRuntimeHeight(newHeight);
        button.invalidateLayout(containerWidth, containerHeight);
        renderButton(canvas, button, cache);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    private void renderButton(Canvas canvas, CustomRemoteNormalButton2 button,
            LruCache<String, Bitmap> bitmapCache) {
        // Rectangle filled by the colour box and used as the bitmap's destination.
        buttonRectF.left = button.getRuntimeX();
        buttonRectF.top = button.getRuntimeY();
        buttonRectF.right = button.getRuntimeX() + button.getRuntimeWidth();
        buttonRectF.bottom = button.getRuntimeY() + button.getRuntimeHeight();

        if (TextUtils.isEmpty(button.getBackgroundImagePath())) {
            // A joystick without an image is drawn as an outline: an outer circle, a center dot
            // and an inner circle at a third of the radius.
            if ("joystick".equals(button.getType())) {
                myPaint.setStyle(Paint.Style.STROKE);
                myPaint.setColor(BORDER_COLOR);
                canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(),
                        button.getRuntimeRadius(), myPaint);
                canvas.drawPoint(button.getRuntimeCenterX(), button.getRuntimeCenterY(), myPaint);
                canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(),
                        button.getRuntimeRadius() / 3.0f, myPaint);
            } else {
                drawColorButton(canvas, button);
            }
        } else {
            Bitmap bitmap = bitmapCache.get(button.getBackgroundImagePath());
            // Reloads when the cache lacks the path or the cached bitmap was recycled, decoding it
            // sampled to the button's current runtime size and caching it by path.
            if (bitmap == null || bitmap.isRecycled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                bitmap = FileUtility.decodeSampledBitmapFromFile(button.getBackgroundImagePath(),
                        (int) button.getRuntimeWidth(), (int) button.getRuntimeHeight(), options);
                bitmapCache.put(button.getBackgroundImagePath(), bitmap);
            }
            // Left and top of the source rect stay 0, so the whole bitmap is stretched into the
            // button box.
            imageSrcRect.right = bitmap.getWidth();
            imageSrcRect.bottom = bitmap.getHeight();
            canvas.drawBitmap(bitmap, imageSrcRect, buttonRectF, myPaint);
        }
        if (!TextUtils.isEmpty(button.getTitle())) {
            myPaint.setColor(button.getForgroundColor());
            // The title gets 65% of the button width and is drawn mTextBaseline above the bottom,
            // so adjustTextSize must run first.
            adjustTextSize(button.getTitle(), myPaint, (button.getRuntimeWidth() * 0.65f),
                    button.getRuntimeHeight());
            canvas.drawText(button.getTitle(),
                    button.getRuntimeX() + button.getRuntimeWidth() / 2.0f,
                    button.getRuntimeY() + button.getRuntimeHeight() - mTextBaseline, myPaint);
        }
    }

    /**
     * Writes the text size and horizontal scale into paint and the baseline offset into
     * mTextBaseline; empty text leaves all three as they were.
     */
    private void adjustTextSize(String text, Paint paint, float maxWidth, float maxHeight) {
        if (!TextUtils.isEmpty(text)) {
            paint.setTextSize(100.0f);
            paint.setTextScaleX(1.0f);
            paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);
            // Text size scales linearly with glyph height here: bounds 70 high at 100 px with
            // maxHeight 100 give scale 30/70, a size of about 42.9.
            float scale = (0.3f * maxHeight) / (runtimeTitleRect.bottom - runtimeTitleRect.top);
            paint.setTextSize(100.0f * scale);
            paint.setTextScaleX(1.0f);
            paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);
            int fontWidth = (runtimeTitleRect.right - runtimeTitleRect.left);
            int fontHeight = (runtimeTitleRect.bottom - runtimeTitleRect.top);
            // Centers the glyph bounds vertically: with bounds 30 high and bottom 6 in a box 100
            // high, the offset is 6 + 35 = 41 from the bottom.
            mTextBaseline = runtimeTitleRect.bottom + (maxHeight - fontHeight) / 2.0f;
            // Stretches or squeezes the glyphs so the measured width becomes exactly maxWidth.
            paint.setTextScaleX(maxWidth / fontWidth);
        }
    }

    /**
     * Fills a rounded box with a 30 px corner radius, then strokes the same shape as its border.
     */
    private void drawColorButton(Canvas canvas, CustomRemoteNormalButton2 button) {
        myPaint.setStyle(Paint.Style.FILL);
        myPaint.setColor(button.getBackgroundColor());
        canvas.drawRoundRect(buttonRectF, 30f, 30f, myPaint);
        myPaint.setStyle(Paint.Style.STROKE);
        // The border takes BORDER_COLOR's red, green and blue but the background's alpha, so a
        // fully transparent background also hides the border.
        int borderColor = Color.argb(Color.alpha(button.getBackgroundColor()),
                Color.red(BORDER_COLOR), Color.green(BORDER_COLOR), Color.blue(BORDER_COLOR));
        myPaint.setColor(borderColor);
        canvas.drawRoundRect(buttonRectF, 30f, 30f, myPaint);
    }

    /**
     * Defers to the button's own hit test, unlike containsPoint, which uses this renderer's last
     * accepted box.
     */
    public boolean contains(float x, float y) {
        return button.contains(x, y);
    }

    public CustomRemoteNormalButton2 getButton() {
        return button;
    }

    public void setButton(CustomRemoteNormalButton2 button) {
        this.button = button;
    }

}
