package chaser.app.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.Display;
import android.view.WindowManager;

public class CalculateWidthSize {

    int maxWidth;
    String text;
    TextPaint paint = new TextPaint(Paint.SUBPIXEL_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    int numberOfItems;
    Context context;

    public CalculateWidthSize(String text, int maxWidth, float textSize,
                              Typeface type, Context context, int numberOfItems) {

        paint.setTextSize(textSize);
        paint.setTypeface(type);
        this.maxWidth = maxWidth;
        this.text = text;
        this.numberOfItems = numberOfItems;
        this.context = context;
    }

    public int ConvertStringTextToWidth() {

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthDisplay = display.getWidth();
        int lineCount = 0;
        int index = 0;
        int textLength = text.length();
        // breakText returns how many characters fit in maxWidth pixels from index, so each pass
        // counts one line, of one character at least when not even one fits. The loop stops once
        // index reaches textLength - 1, so a one-character text counts zero lines.
        while (index < textLength - 1) {
            index += Math.max(1, paint.breakText(text, index, textLength, true, maxWidth,
                    null));
            lineCount++;
        }

        Rect bounds = new Rect();
        paint.getTextBounds("Py", 0, 2, bounds);
        // Line count times the pixel width of "Py", divided by the display width with integer
        // division. For example, 20 px × 3 lines = 60, and 60 / 1080 returns 0.
        int numberOfLines = (int) Math.floor(bounds.width() * lineCount);

        return (numberOfLines / widthDisplay);
    }
}
