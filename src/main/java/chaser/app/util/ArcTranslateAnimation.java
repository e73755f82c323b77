package chaser.app.util;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view from (fromX, fromY) to (toX, toY) along a quadratic Bezier curve whose control
 * point is (toX, fromY), so the view goes sideways first and then bends down to the target.
 */
public class ArcTranslateAnimation extends Animation {
    private final float fromX, toX, fromY, toY;

    public ArcTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        fromX = fromXDelta;
        toX = toXDelta;
        fromY = fromYDelta;
        toY = toYDelta;
    }

    @Override
    protected void applyTransformation(float t, Transformation transformation) {
        float u = 1 - t;
        float x = u * u * fromX + 2 * u * t * toX + t * t * toX;
        float y = u * u * fromY + 2 * u * t * fromY + t * t * toY;
        transformation.getMatrix().setTranslate(x, y);
    }
}
