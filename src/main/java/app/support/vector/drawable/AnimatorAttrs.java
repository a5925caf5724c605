package app.support.vector.drawable;

/**
 * Attribute ids read from animator XML. Each array is in ascending id order, which is also the
 * order of the index literals in AppUtils. Resources.obtainAttributes (no theme) skips
 * attributes of an unsorted array; Theme.obtainStyledAttributes takes any order.
 */
public class AnimatorAttrs {
    public static final int[] ANIMATOR = {android.R.attr.interpolator, android.R.attr.duration,
            android.R.attr.startOffset, android.R.attr.repeatCount, android.R.attr.repeatMode,
            android.R.attr.valueFrom, android.R.attr.valueTo, android.R.attr.valueType};
    public static final int[] PROPERTY_ANIMATOR = {android.R.attr.propertyName, android.R.attr.pathData,
            android.R.attr.propertyXName, android.R.attr.propertyYName};
    public static final int[] ANIMATOR_SET = {android.R.attr.ordering};
    public static final int[] PROPERTY_VALUES_HOLDER = {android.R.attr.valueFrom, android.R.attr.valueTo,
            android.R.attr.valueType, android.R.attr.propertyName};
    public static final int[] KEYFRAME = {android.R.attr.value, android.R.attr.interpolator,
            android.R.attr.valueType, android.R.attr.fraction};
}
