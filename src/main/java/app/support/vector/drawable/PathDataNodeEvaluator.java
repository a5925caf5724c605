package app.support.vector.drawable;

import android.animation.TypeEvaluator;

import app.support.graphics.PathNode;

/**
 * Interpolates two morphable node arrays (see AttributeHelper.canMorph) number by number.
 */
public class PathDataNodeEvaluator implements TypeEvaluator<PathNode[]> {
    public PathNode[] evaluate(float fraction, PathNode[] startValue, PathNode[] endValue) {
        PathNode[] result = new PathNode[startValue.length];
        for (int i = 0; i < startValue.length; i++) {
            float[] from = startValue[i].params;
            float[] to = endValue[i].params;
            float[] params = new float[from.length];
            for (int j = 0; j < from.length; j++) {
                params[j] = from[j] + fraction * (to[j] - from[j]);
            }
            result[i] = new PathNode(startValue[i].type, params);
        }
        return result;
    }
}
