package app.support.res.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import app.support.graphics.PathNode;

// SKELETON: to be written (issue 7)
public class AttributeHelper {
    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) { throw new UnsupportedOperationException(); }
    public static int getNamedInt(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) { throw new UnsupportedOperationException(); }
    public static float getNamedFloat(TypedArray a, XmlPullParser parser, String attrName, int resId, float defaultValue) { throw new UnsupportedOperationException(); }
    public static String getNamedString(TypedArray a, XmlPullParser parser, String attrName, int resId) { throw new UnsupportedOperationException(); }
    public static int getNamedResourceId(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) { throw new UnsupportedOperationException(); }
    public static TypedValue peekNamedValue(TypedArray a, XmlPullParser parser, String attrName, int resId) { throw new UnsupportedOperationException(); }
    public static boolean hasNamedValue(XmlPullParser parser, String attrName) { throw new UnsupportedOperationException(); }
    public static PathNode[] createPathNodes(String pathData) { throw new UnsupportedOperationException(); }
    public static boolean canMorph(PathNode[] from, PathNode[] to) { throw new UnsupportedOperationException(); }
    public static Path createPathFromPathData(String pathData) { throw new UnsupportedOperationException(); }
}
