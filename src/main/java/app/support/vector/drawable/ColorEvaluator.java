package app.support.vector.drawable;

import android.animation.TypeEvaluator;

// SKELETON: to be written (issue 7)
public class ColorEvaluator implements TypeEvaluator {
    public static final ColorEvaluator INSTANCE = new ColorEvaluator();
    public static ColorEvaluator getInstance() { return INSTANCE; }
    public Object evaluate(float fraction, Object startValue, Object endValue) { throw new UnsupportedOperationException(); }
}
