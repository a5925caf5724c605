package app.support.vector.drawable;

// SKELETON: to be written (issue 7)
public class AnimatorAttrs {
    public static final int[] ANIMATOR = {};
    public static final int[] PROPERTY_ANIMATOR = {};
    public static final int[] ANIMATOR_SET = {};
    public static final int[] PROPERTY_VALUES_HOLDER = {};
    public static final int[] KEYFRAME = {};
}
