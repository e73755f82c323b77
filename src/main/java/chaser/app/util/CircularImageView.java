/*
 * Draws a filled border circle centred in the view. It then renders the drawable into an
 * off-screen bitmap the size of the inner circle and paints that bitmap through a shader as a
 * smaller circle on top. The setters only change paint state and request a redraw; every size is
 * worked out in onDraw from the view's current size.
 */
package chaser.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its drawable clipped to a circle inside a border ring, optionally with a
 * shadow under the ring.
 */
public class CircularImageView extends ImageView {

    private static final float SHADOW_RADIUS = 4f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Ring thickness in pixels; at 0 the image fills the whole circle.
     */
    private int borderWidth;
    /**
     * Zero until addShadow; after that the circle shrinks by this much so the shadow stays inside
     * the view.
     */
    private float shadow;

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    public void addShadow() {
        shadow = SHADOW_RADIUS;
        // Shadow layers on shapes need software rendering when the view is hardware accelerated.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The shadow sits below the ring, offset down by half its blur radius, 2 pixels.
        borderPaint.setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_RADIUS / 2, Color.GRAY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int size = Math.min(getWidth(), getHeight());
        if (drawable == null || size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // For example, a 100 by 80 view with a shadow gets radius 80/2 - 4 = 36.
        float radius = size / 2f - shadow;
        canvas.drawCircle(cx, cy, radius, borderPaint);

        // Diameter of the image circle; in the same example, a border width of 6 gives 2 * (36 -
        // 6) = 60.
        int inner = (int) (2 * (radius - borderWidth));
        if (inner <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(inner, inner, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        // The drawable is stretched to an inner by inner square, so the view's scale type does not
        // apply here.
        drawable.setBounds(0, 0, inner, inner);
        drawable.draw(new Canvas(bitmap));
        // The original bounds are put back so ImageView's own placement of the drawable is left as
        // it was.
        drawable.setBounds(bounds);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the bitmap's top-left corner to the corner of the square around the inner circle,
        // so the image lines up with the circle.
        matrix.setTranslate(cx - inner / 2f, cy - inner / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        canvas.drawCircle(cx, cy, inner / 2f, paint);
    }
}
