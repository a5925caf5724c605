package app.support.vector.drawable;

import android.animation.TypeEvaluator;

import app.support.graphics.PathNode;

// SKELETON: to be written (issue 7)
public class PathDataNodeEvaluator implements TypeEvaluator<PathNode[]> {
    public PathNode[] evaluate(float fraction, PathNode[] startValue, PathNode[] endValue) { throw new UnsupportedOperationException(); }
}
