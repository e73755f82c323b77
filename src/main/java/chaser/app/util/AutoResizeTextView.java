/*
 * Takes the text size set at construction as an upper bound. Each text change marks the view dirty
 * and requests layout. onLayout then measures the area free for text and lowers the size one pixel
 * at a time until a StaticLayout of the text fits. The fit test honours the max-lines setting and
 * treats a single-line view apart.
 */
package chaser.app.util;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size, from the size it was given down to MIN_TEXT_SIZE, until the
 * text fits its width and height.
 */
public class AutoResizeTextView extends TextView {

    private static final float MIN_TEXT_SIZE = 8;
    /**
     * Read once in the constructor, so the sizes resizeText sets later never raise the ceiling.
     */
    private float maxTextSize;
    /**
     * Set on each text change and cleared after a resize, so an unchanged layout pass skips the
     * measuring work.
     */
    private boolean needsResize;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // getTextSize returns pixels, which is why resizeText sets sizes in COMPLEX_UNIT_PX.
        maxTextSize = getTextSize();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        needsResize = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsResize) {
            // The view's size minus compound paddings, that is, the box the text itself may
            // occupy.
            resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
                    bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();
        if (text == null || text.length() == 0 || width <= 0 || height <= 0) {
            return;
        }
        // A copy, so trial sizes never change the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        // Steps down one pixel from the maximum: with max 20 and text that first fits at 17 it
        // tries 20, 19, 18, then stops at 17. If nothing fits, the loop stops at MIN_TEXT_SIZE and
        // that size is used anyway; a maximum already at or below 8 is kept as is.
        while (size > MIN_TEXT_SIZE && !fits(text, paint, size, width, height)) {
            size -= 1;
        }
        needsResize = false;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int maxLines = getMaxLines();
        if (maxLines == 1) {
            // With one line, StaticLayout would wrap rather than overflow, so the measured width
            // is checked directly, and only the first line's bottom is compared with the height.
            return paint.measureText(text, 0, text.length()) <= width && layout.getLineBottom(0) <= height;
        }
        // A negative maxLines means no line limit, so only the height counts.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }
}
