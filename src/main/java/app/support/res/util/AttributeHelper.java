package app.support.res.util;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;

import app.support.graphics.PathNode;

/**
 * Reads animator attributes and SVG-like path data. The getNamed* methods read index resId of
 * the TypedArray only when the parser's current tag has the android: attribute attrName, and
 * otherwise return the default (or null).
 */
public class AttributeHelper {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final String COMMANDS = "MmLlHhVvCcSsQqTtAaZz";

    public static TypedArray obtainAttributes(Resources res, Resources.Theme theme, AttributeSet set, int[] attrs) {
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    public static boolean hasNamedValue(XmlPullParser parser, String attrName) {
        return parser.getAttributeValue(ANDROID_NS, attrName) != null;
    }

    public static int getNamedInt(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
        return hasNamedValue(parser, attrName) ? a.getInt(resId, defaultValue) : defaultValue;
    }

    public static float getNamedFloat(TypedArray a, XmlPullParser parser, String attrName, int resId, float defaultValue) {
        return hasNamedValue(parser, attrName) ? a.getFloat(resId, defaultValue) : defaultValue;
    }

    public static String getNamedString(TypedArray a, XmlPullParser parser, String attrName, int resId) {
        return hasNamedValue(parser, attrName) ? a.getString(resId) : null;
    }

    public static int getNamedResourceId(TypedArray a, XmlPullParser parser, String attrName, int resId, int defaultValue) {
        return hasNamedValue(parser, attrName) ? a.getResourceId(resId, defaultValue) : defaultValue;
    }

    public static TypedValue peekNamedValue(TypedArray a, XmlPullParser parser, String attrName, int resId) {
        return hasNamedValue(parser, attrName) ? a.peekValue(resId) : null;
    }

    /**
     * One node per command letter, holding every number up to the next letter. Numbers may be
     * split by spaces, commas, a sign or a second dot ("M1-2.5.5" is M 1 -2.5 0.5).
     */
    public static PathNode[] createPathNodes(String pathData) {
        if (pathData == null) {
            return null;
        }
        ArrayList<PathNode> nodes = new ArrayList<PathNode>();
        int start = -1;
        for (int i = 0; i <= pathData.length(); i++) {
            if (i == pathData.length() || COMMANDS.indexOf(pathData.charAt(i)) >= 0) {
                if (start >= 0) {
                    nodes.add(new PathNode(pathData.charAt(start), getFloats(pathData.substring(start + 1, i))));
                } else if (pathData.substring(0, i).trim().length() > 0) {
                    throw new IllegalArgumentException("Path data must start with a command: " + pathData);
                }
                start = i;
            }
        }
        return nodes.toArray(new PathNode[nodes.size()]);
    }

    private static float[] getFloats(String s) {
        float[] values = new float[s.length()];
        int count = 0;
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c == ' ' || c == ',' || c == '\t' || c == '\n' || c == '\r') {
                i++;
                continue;
            }
            int begin = i;
            boolean dot = false;
            boolean exp = false;
            if (c == '-' || c == '+') {
                i++;
            }
            while (i < s.length()) {
                c = s.charAt(i);
                if (c == '.' && !dot && !exp) {
                    dot = true;
                } else if ((c == 'e' || c == 'E') && !exp) {
                    exp = true;
                    if (i + 1 < s.length() && (s.charAt(i + 1) == '-' || s.charAt(i + 1) == '+')) {
                        i++;
                    }
                } else if (c < '0' || c > '9') {
                    break;
                }
                i++;
            }
            values[count++] = Float.parseFloat(s.substring(begin, i));
        }
        return Arrays.copyOf(values, count);
    }

    public static boolean canMorph(PathNode[] from, PathNode[] to) {
        if (from == null || to == null || from.length != to.length) {
            return false;
        }
        for (int i = 0; i < from.length; i++) {
            if (from[i].type != to[i].type || from[i].params.length != to[i].params.length) {
                return false;
            }
        }
        return true;
    }

    public static Path createPathFromPathData(String pathData) {
        Path path = new Path();
        PathNode[] nodes = createPathNodes(pathData);
        // Current point, last control point, start of the subpath
        float[] state = new float[6];
        char previous = 'M';
        for (PathNode node : nodes) {
            addCommand(path, state, previous, node.type, node.params);
            previous = node.type;
        }
        return path;
    }

    private static void addCommand(Path path, float[] s, char previous, char cmd, float[] v) {
        char upper = Character.toUpperCase(cmd);
        if (upper == 'Z') {
            path.close();
            s[0] = s[2] = s[4];
            s[1] = s[3] = s[5];
            return;
        }
        int step = "HV".indexOf(upper) >= 0 ? 1 : "MLT".indexOf(upper) >= 0 ? 2 : "SQ".indexOf(upper) >= 0 ? 4
                : upper == 'C' ? 6 : 7;
        for (int k = 0; k + step <= v.length; k += step) {
            float bx = cmd == upper ? 0 : s[0];
            float by = cmd == upper ? 0 : s[1];
            float x = upper == 'V' ? s[0] : bx + v[k + step - (upper == 'H' ? 1 : 2)];
            float y = upper == 'H' ? s[1] : by + v[k + step - 1];
            // S and T mirror the previous control point only right after a command of their kind
            char prev = Character.toUpperCase(previous);
            boolean mirror = upper == 'S' && (prev == 'C' || prev == 'S') || upper == 'T' && (prev == 'Q' || prev == 'T');
            float mx = mirror ? 2 * s[0] - s[2] : s[0];
            float my = mirror ? 2 * s[1] - s[3] : s[1];
            float cx = x;
            float cy = y;
            switch (upper) {
                case 'M':
                    if (k == 0) {
                        path.moveTo(x, y);
                        s[4] = x;
                        s[5] = y;
                    } else {
                        path.lineTo(x, y);
                    }
                    break;
                case 'C':
                    cx = bx + v[k + 2];
                    cy = by + v[k + 3];
                    path.cubicTo(bx + v[k], by + v[k + 1], cx, cy, x, y);
                    break;
                case 'S':
                    cx = bx + v[k];
                    cy = by + v[k + 1];
                    path.cubicTo(mx, my, cx, cy, x, y);
                    break;
                case 'Q':
                    cx = bx + v[k];
                    cy = by + v[k + 1];
                    path.quadTo(cx, cy, x, y);
                    break;
                case 'T':
                    cx = mx;
                    cy = my;
                    path.quadTo(cx, cy, x, y);
                    break;
                case 'A':
                    arcTo(path, s[0], s[1], x, y, v[k], v[k + 1], v[k + 2], v[k + 3] != 0, v[k + 4] != 0);
                    break;
                default:
                    path.lineTo(x, y);
                    break;
            }
            s[0] = x;
            s[1] = y;
            s[2] = cx;
            s[3] = cy;
            previous = cmd;
        }
    }

    /**
     * Elliptical arc from (x1, y1) to (x2, y2), converted to centre form as in the SVG spec and
     * drawn as one cubic per quarter turn at most.
     */
    private static void arcTo(Path path, double x1, double y1, double x2, double y2, double rx, double ry,
                              double angle, boolean largeArc, boolean sweep) {
        if (x1 == x2 && y1 == y2) {
            return;
        }
        rx = Math.abs(rx);
        ry = Math.abs(ry);
        if (rx == 0 || ry == 0) {
            path.lineTo((float) x2, (float) y2);
            return;
        }
        double cos = Math.cos(Math.toRadians(angle));
        double sin = Math.sin(Math.toRadians(angle));
        double dx = (x1 - x2) / 2;
        double dy = (y1 - y2) / 2;
        double px = cos * dx + sin * dy;
        double py = -sin * dx + cos * dy;
        double lambda = px * px / (rx * rx) + py * py / (ry * ry);
        if (lambda > 1) {
            rx *= Math.sqrt(lambda);
            ry *= Math.sqrt(lambda);
        }
        double den = rx * rx * py * py + ry * ry * px * px;
        double coef = Math.sqrt(Math.max(0, (rx * rx * ry * ry - den) / den)) * (largeArc == sweep ? -1 : 1);
        double pcx = coef * rx * py / ry;
        double pcy = -coef * ry * px / rx;
        double cx = cos * pcx - sin * pcy + (x1 + x2) / 2;
        double cy = sin * pcx + cos * pcy + (y1 + y2) / 2;
        double start = Math.atan2((py - pcy) / ry, (px - pcx) / rx);
        double sweepAngle = Math.atan2((-py - pcy) / ry, (-px - pcx) / rx) - start;
        if (sweep && sweepAngle < 0) {
            sweepAngle += 2 * Math.PI;
        } else if (!sweep && sweepAngle > 0) {
            sweepAngle -= 2 * Math.PI;
        }
        int segments = (int) Math.ceil(Math.abs(sweepAngle) / (Math.PI / 2) - 1e-9);
        double delta = sweepAngle / segments;
        double t = 4.0 / 3 * Math.tan(delta / 4);
        double a = start;
        for (int i = 0; i < segments; i++) {
            double b = a + delta;
            double ex = cx + rx * Math.cos(b) * cos - ry * Math.sin(b) * sin;
            double ey = cy + rx * Math.cos(b) * sin + ry * Math.sin(b) * cos;
            path.cubicTo((float) (x1 + t * (-rx * Math.sin(a) * cos - ry * Math.cos(a) * sin)),
                    (float) (y1 + t * (-rx * Math.sin(a) * sin + ry * Math.cos(a) * cos)),
                    (float) (ex + t * (rx * Math.sin(b) * cos + ry * Math.cos(b) * sin)),
                    (float) (ey + t * (rx * Math.sin(b) * sin - ry * Math.cos(b) * cos)),
                    (float) ex, (float) ey);
            x1 = ex;
            y1 = ey;
            a = b;
        }
    }
}
