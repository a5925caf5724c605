package app.support.vector.drawable;

import android.animation.TypeEvaluator;
import android.support.v4.graphics.PathParser;

/**
 * Interpolates two morphable node arrays (see PathParser.canMorph) number by number.
 */
public class PathDataNodeEvaluator implements TypeEvaluator<PathParser.PathDataNode[]> {
    public PathParser.PathDataNode[] evaluate(float fraction, PathParser.PathDataNode[] startValue, PathParser.PathDataNode[] endValue) {
        PathParser.PathDataNode[] result = PathParser.deepCopyNodes(startValue);
        for (int i = 0; i < startValue.length; i++) {
            result[i].interpolatePathDataNode(startValue[i], endValue[i], fraction);
        }
        return result;
    }
}
