package com.calvetix.ui.customremote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import androidx.collection.LruCache;

import com.calvetix.common.bean2.CustomRemote2;
import com.calvetix.common.bean2.CustomRemoteNormalButton2;
import com.calvetix.dataaccess.filesystem.FileUtility;

/**
 * Draws the buttons of a remote onto a canvas with the same rules as CustomRemoteView2: joystick
 * circles, rounded colour buttons with a border, or the button's image, then the title. The
 * remote's background colour and image are the view's own background, so they are not drawn here.
 */
public class CustomRemoteRenderDelegate {

    /**
     * Colour of joystick circles and of colour-button borders; colour buttons take only its RGB,
     * not its alpha.
     */
    private static int BORDER_COLOR = 0xff33b5e5;

    /**
     * These objects are reused on every draw so drawing allocates nothing; the delegate therefore
     * keeps state between calls.
     */
    private RectF buttonRectF = new RectF();
    private Rect runtimeTitleRect = new Rect();
    private Rect imageSrcRect = new Rect();
    private float mTextBaseline;

    private Paint renderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomRemoteRenderDelegate() {
        renderPaint.setTextAlign(Paint.Align.CENTER);
        renderPaint.setAntiAlias(true);
    }

    /**
     * Draws every button at its runtime rectangle and, when selectedButton is given, guide lines
     * along its edges across the whole width and height. A null cache decodes images on each call.
     */
    public void renderRemote(CustomRemote2 remote, Canvas canvas, CustomRemoteNormalButton2 selectedButton, int width,
            int height, LruCache<String, Bitmap> cache) {
        // A null or empty button list draws nothing, not even the guide lines of a selected
        // button.
        if (remote != null && remote.getCustomButtonsList() != null && remote.getCustomButtonsList().size() > 0) {
            for (CustomRemoteNormalButton2 button : remote.getCustomButtonsList()) {
                renderButton(canvas, button, cache);
            }

            if (selectedButton != null) {
                renderPaint.setColor(Color.WHITE);
                canvas.drawLine(selectedButton.getRuntimeX(), 0, selectedButton.getRuntimeX(), height, renderPaint);
                canvas.drawLine(selectedButton.getRuntimeX() + selectedButton.getRuntimeWidth(), 0,
                        selectedButton.getRuntimeX() + selectedButton.getRuntimeWidth(), height, renderPaint);

                canvas.drawLine(0, selectedButton.getRuntimeY(), width, selectedButton.getRuntimeY(), renderPaint);
                canvas.drawLine(0, selectedButton.getRuntimeY() + selectedButton.getRuntimeHeight(), width,
                        selectedButton.getRuntimeY() + selectedButton.getRuntimeHeight(), renderPaint);
            }
        }
    }

    private void renderButton(Canvas canvas, CustomRemoteNormalButton2 button, LruCache<String, Bitmap> cache) {
        buttonRectF.left = button.getRuntimeX();
        buttonRectF.top = button.getRuntimeY();
        buttonRectF.right = button.getRuntimeX() + button.getRuntimeWidth();
        buttonRectF.bottom = button.getRuntimeY() + button.getRuntimeHeight();

        if (TextUtils.isEmpty(button.getBackgroundImagePath())) {
            if ("joystick".equals(button.getType())) {
                renderPaint.setStyle(Paint.Style.STROKE);
                renderPaint.setColor(BORDER_COLOR);
                canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(), button.getRuntimeRadius(), renderPaint);
                canvas.drawPoint(button.getRuntimeCenterX(), button.getRuntimeCenterY(), renderPaint);

                // -1000f means the joystick has no knob position, so the knob circle, a third of
                // the radius, is drawn at the centre.
                if (button.getRuntimeJoystickCenterX() == -1000f) {
                    canvas.drawCircle(button.getRuntimeCenterX(), button.getRuntimeCenterY(), button.getRuntimeRadius() / 3.0f, renderPaint);
                } else {
                    canvas.drawCircle(button.getRuntimeJoystickCenterX(), button.getRuntimeJoystickCenterY(), button.getRuntimeRadius() / 3.0f, renderPaint);
                }
            } else {
                drawColorButton(canvas, button);
            }
        } else {
            // Cached by image path, as in CustomRemoteView2.
            Bitmap bitmap = cache != null ? cache.get(button.getBackgroundImagePath()) : null;
            // A cached bitmap that was recycled is decoded again, and the new one replaces the
            // cache entry.
            if (null == bitmap || bitmap.isRecycled()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The decode is sampled to the button's runtime size, with fractions cut off by
                // the int casts.
                bitmap = FileUtility.decodeSampledBitmapFromFile(button.getBackgroundImagePath(), (int) button.getRuntimeWidth(),
                        (int) button.getRuntimeHeight(), options);
                if (bitmap != null && cache != null) {
                    cache.put(button.getBackgroundImagePath(), bitmap);
                }
            }
            if (bitmap != null) {
                // The whole bitmap is stretched into the button rectangle.
                imageSrcRect.right = bitmap.getWidth();
                imageSrcRect.bottom = bitmap.getHeight();
                // The source rect's left and top are never set, so they stay 0 and the source
                // always covers the full bitmap.
                canvas.drawBitmap(bitmap, imageSrcRect, buttonRectF, renderPaint);
            }
        }

        if (!TextUtils.isEmpty(button.getTitle())) {
            // The paint keeps the style of the shape drawn last, as in CustomRemoteView2, so the
            // title looks the same in the designer and the viewer.
            renderPaint.setColor(button.getForgroundColor());
            // The title is stretched to 65% of the button width.
            adjustTextSize(button.getTitle(), renderPaint, button.getRuntimeWidth() * 0.65f, button.getRuntimeHeight());
            canvas.drawText(button.getTitle(), (button.getRuntimeX() + (button.getRuntimeWidth() / 2.0f)),
                    (button.getRuntimeY() + button.getRuntimeHeight() - mTextBaseline), renderPaint);
        }
    }

    /**
     * Fits the text to 30% of the button height, then stretches it to availableWidth; sets
     * mTextBaseline, the offset from the button's bottom that drawText uses.
     */
    private void adjustTextSize(String text, Paint paint, float availableWidth, float availableHeight) {
        // The text is measured at size 100 so the height ratio gives the final size. For example,
        // bounds 70 px high and a 140 px button give 0.3 * 140 / 70 = 0.6, so size 60 and text
        // about 42 px high.
        paint.setTextSize(100);
        paint.setTextScaleX(1.f);
        paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);

        float textSizePercentBasedOnHeight = 0.3f * availableHeight / (runtimeTitleRect.bottom - runtimeTitleRect.top);
        paint.setTextSize(textSizePercentBasedOnHeight * 100);
        paint.setTextScaleX(1.f);
        paint.getTextBounds(text, 0, text.length(), runtimeTitleRect);
        int textWidth = runtimeTitleRect.right - runtimeTitleRect.left;
        int textHeight = runtimeTitleRect.bottom - runtimeTitleRect.top;
        // This centres the text vertically. With a 140 px button, 42 px of text and a descent
        // (bounds bottom) of 9, the baseline sits 9 + 49 = 58 px above the button's bottom.
        mTextBaseline = runtimeTitleRect.bottom + (availableHeight - textHeight) / 2.0f;
        // The horizontal scale makes the text fill availableWidth exactly, shrinking or widening
        // it.
        paint.setTextScaleX(availableWidth / textWidth);
    }

    private void drawColorButton(Canvas canvas, CustomRemoteNormalButton2 button) {
        renderPaint.setStyle(Paint.Style.FILL);
        renderPaint.setColor(button.getBackgroundColor());
        // The corner radius is a fixed 30 px whatever the button's size.
        canvas.drawRoundRect(buttonRectF, 30, 30, renderPaint);

        renderPaint.setStyle(Paint.Style.STROKE);
        // The border takes the fill's alpha, so a transparent button has no visible border.
        renderPaint.setColor(Color.argb(Color.alpha(button.getBackgroundColor()), Color.red(BORDER_COLOR),
                Color.green(BORDER_COLOR), Color.blue(BORDER_COLOR)));
        canvas.drawRoundRect(buttonRectF, 30, 30, renderPaint);
    }
}
