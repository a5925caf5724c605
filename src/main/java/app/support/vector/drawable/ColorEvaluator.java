package app.support.vector.drawable;

import android.animation.TypeEvaluator;

/**
 * Interpolates two ARGB colour ints channel by channel.
 */
public class ColorEvaluator implements TypeEvaluator {
    public static final ColorEvaluator INSTANCE = new ColorEvaluator();

    public static ColorEvaluator getInstance() {
        return INSTANCE;
    }

    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int start = (Integer) startValue;
        int end = (Integer) endValue;
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (start >>> shift) & 0xff;
            int b = (end >>> shift) & 0xff;
            result |= ((a + (int) (fraction * (b - a))) & 0xff) << shift;
        }
        return result;
    }
}
