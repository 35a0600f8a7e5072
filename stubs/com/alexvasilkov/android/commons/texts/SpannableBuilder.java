// Stand-in for com.alexvasilkov.android.commons.texts.SpannableBuilder (Android Commons library).
// That library is not served by the registry here; written from the calls the app makes.
package com.alexvasilkov.android.commons.texts;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Builds styled text piece by piece: createStyle().setFont(..).apply() makes the style current,
 * every append() after that carries it, clearStyle() goes back to plain text, build() gives the
 * text.
 */
public class SpannableBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    private Style currentStyle;

    /**
     * The context is not needed for the styles the app uses (a typeface).
     */
    public SpannableBuilder(Context context) {
    }

    /**
     * Starts a new style; it is used from its apply() on.
     */
    public Style createStyle() {
        return new Style(this);
    }

    public SpannableBuilder clearStyle() {
        currentStyle = null;
        return this;
    }

    /**
     * Appends the text with the current style, if any. A null text appends nothing.
     */
    public SpannableBuilder append(CharSequence part) {
        if (part == null || part.length() == 0) {
            return this;
        }
        int start = text.length();
        text.append(part);
        if (currentStyle != null && currentStyle.font != null) {
            text.setSpan(new FontSpan(currentStyle.font), start, text.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        return text;
    }

    /**
     * A style for the appended text: a typeface.
     */
    public static class Style {

        private final SpannableBuilder builder;
        private Typeface font;

        private Style(SpannableBuilder builder) {
            this.builder = builder;
        }

        public Style setFont(Typeface font) {
            this.font = font;
            return this;
        }

        /**
         * Makes this style the current one of its builder.
         */
        public SpannableBuilder apply() {
            builder.currentStyle = this;
            return builder;
        }
    }

    /**
     * Draws and measures text with a given typeface (android.text.style.TypefaceSpan takes a
     * Typeface only from API 28).
     */
    private static class FontSpan extends MetricAffectingSpan {

        private final Typeface font;

        FontSpan(Typeface font) {
            this.font = font;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            apply(paint);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            apply(paint);
        }

        private void apply(Paint paint) {
            paint.setTypeface(font);
        }
    }
}
