package app.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Toast;

import android.support.v4.content.res.TypedArrayUtils;
import android.support.v4.graphics.PathParser;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import app.net.EmptyDialogListener;
import app.net.ErrorReporter;
import app.net.HttpCallback;
import app.net.JsonHttpCallback;
import app.net.LoggingHttpCallback;
import app.report.UsageReportTask;
import app.support.vector.drawable.AnimatorAttrs;
import app.support.vector.drawable.ColorEvaluator;
import app.support.vector.drawable.PathDataNodeEvaluator;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

public class AppUtils {

    /**
     * Reads the children of the current element up to its matching end tag. Returns the last
     * animator built at this level, or null if there is none. Unknown tag names throw.
     */
    public static Animator parseAnimatorSet(Context context, Resources res,
                                            Resources.Theme theme, XmlPullParser parser, AttributeSet attrs,
                                            AnimatorSet parent, int sequenceOrdering, float pixelSize)
            throws XmlPullParserException, IOException {
        Animator childAnimator = null;

        int type;
        // Ends at the END_TAG back at this depth; end tags of deeper children do not stop the
        // loop.
        int depth = parser.getDepth();

        ArrayList<Animator> childAnimators = null;
        while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                && type != XmlPullParser.END_DOCUMENT) {
            if (type != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            boolean gotValues = false;

            if (name.equals("objectAnimator")) {
                // The ObjectAnimator is created here and filled in place. For "animator", null is
                // passed, so a plain ValueAnimator is created.
                ObjectAnimator objectAnimator = new ObjectAnimator();
                parseObjectAnimator(context, res, theme, attrs, objectAnimator, pixelSize, parser);
                childAnimator = objectAnimator;
            } else if (name.equals("animator")) {
                childAnimator = parseObjectAnimator(context, res, theme, attrs, null, pixelSize, parser);
            } else if (name.equals("set")) {
                childAnimator = new AnimatorSet();

                TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, attrs, AnimatorAttrs.ANIMATOR_SET);
                int ordering = TypedArrayUtils.getNamedInt(array, parser,
                        "ordering", 0,
                        TOGETHER);

                // The nested set consumes its own children. Its "ordering" defaults to TOGETHER.
                parseAnimatorSet(context, res, theme, parser, attrs, (AnimatorSet) childAnimator,
                        ordering, pixelSize);

                array.recycle();
            } else if (name.equals("propertyValuesHolder")) {
                PropertyValuesHolder[] values = null;
                ArrayList<PropertyValuesHolder> valuesList = null;

                AttributeSet childAttrs = Xml.asAttributeSet(parser);

                int eventType;
                while ((eventType = parser.getEventType()) != XmlPullParser.END_TAG
                        && eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType != XmlPullParser.START_TAG) {
                        parser.next();
                        continue;
                    }

                    String tagName = parser.getName();
                    if (tagName.equals("propertyValuesHolder")) {
                        TypedArray array = TypedArrayUtils.obtainAttributes(res, theme, childAttrs,
                                AnimatorAttrs.PROPERTY_VALUES_HOLDER);
                        String propertyName =
                                TypedArrayUtils.getNamedString(array, parser,
                                        "propertyName", 3);

                        // valueType defaults to undefined so the type can be inferred from the
                        // values.
                        int valueType = TypedArrayUtils.getNamedInt(array, parser,
                                "valueType", 2, VALUE_TYPE_UNDEFINED);

                        // Collect the keyframes nested in this holder
                        ArrayList<Keyframe> keyframeList = null;
                        int keyframeValueType = valueType;
                        int keyframeEvent;
                        while ((keyframeEvent = parser.next()) != XmlPullParser.END_TAG
                                && keyframeEvent != XmlPullParser.END_DOCUMENT) {
                            if (parser.getName().equals("keyframe")) {
                                // The type is inferred once, from the first keyframe, and reused
                                // for every later keyframe of this holder: color if its value is a
                                // color literal, float otherwise.
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    TypedArray typeArray = TypedArrayUtils.obtainAttributes(res, theme,
                                            Xml.asAttributeSet(parser), AnimatorAttrs.KEYFRAME);
                                    TypedValue typeValue = TypedArrayUtils.peekNamedValue(typeArray, parser,
                                            "value", 0);
                                    // When no value is specified, the keyframe is treated as float.
                                    if (typeValue != null && isColorType(typeValue.type)) {
                                        keyframeValueType = VALUE_TYPE_COLOR;
                                    } else {
                                        keyframeValueType = VALUE_TYPE_FLOAT;
                                    }
                                    typeArray.recycle();
                                }

                                TypedArray keyframeArray = TypedArrayUtils.obtainAttributes(res, theme,
                                        Xml.asAttributeSet(parser), AnimatorAttrs.KEYFRAME);
                                // -1 marks a keyframe without fraction; these are filled in after
                                // all keyframes are read.
                                float fraction = TypedArrayUtils.getNamedFloat(keyframeArray, parser,
                                        "fraction", 3, -1f);
                                TypedValue keyframeValue = TypedArrayUtils.peekNamedValue(keyframeArray, parser,
                                        "value", 0);
                                boolean hasValue = (keyframeValue != null);
                                int frameValueType;
                                if (keyframeValueType == VALUE_TYPE_UNDEFINED) {
                                    if (hasValue && isColorType(keyframeValue.type)) {
                                        frameValueType = VALUE_TYPE_COLOR;
                                    } else {
                                        frameValueType = VALUE_TYPE_FLOAT;
                                    }
                                } else {
                                    frameValueType = keyframeValueType;
                                }

                                Keyframe keyframe;
                                if (hasValue) {
                                    if (frameValueType == VALUE_TYPE_FLOAT) {
                                        keyframe = Keyframe.ofFloat(fraction,
                                                TypedArrayUtils.getNamedFloat(keyframeArray, parser, "value", 0, 0f));
                                    } else if (frameValueType == VALUE_TYPE_INT || frameValueType == VALUE_TYPE_COLOR) {
                                        keyframe = Keyframe.ofInt(fraction,
                                                TypedArrayUtils.getNamedInt(keyframeArray, parser, "value", 0, 0));
                                    } else {
                                        keyframe = null;
                                    }
                                } else {
                                    // A keyframe without value takes its value from the target
                                    // when the animation starts.
                                    keyframe = (frameValueType == VALUE_TYPE_FLOAT) ?
                                            Keyframe.ofFloat(fraction) :
                                            Keyframe.ofInt(fraction);
                                }

                                int resId = TypedArrayUtils.getNamedResourceId(keyframeArray, parser,
                                        "interpolator", 1, 0);
                                // A resource id of 0 means no interpolator attribute.
                                if (resId > 0) {
                                    keyframe.setInterpolator(loadInterpolator(context, resId));
                                }
                                keyframeArray.recycle();

                                if (keyframe != null) {
                                    if (keyframeList == null) {
                                        keyframeList = new ArrayList<Keyframe>();
                                    }
                                    keyframeList.add(keyframe);
                                }
                                parser.next();
                            }
                        }

                        PropertyValuesHolder pvh = null;
                        int count;
                        if (keyframeList != null && (count = keyframeList.size()) > 0) {
                            Keyframe firstKeyframe = keyframeList.get(0);
                            Keyframe lastKeyframe = keyframeList.get(count - 1);
                            float endFraction = lastKeyframe.getFraction();
                            // A last fraction left unset (-1) is moved to 1. A last fraction
                            // between 0 and 1 gets a value-less keyframe of the same type appended
                            // at 1. Example: fractions 0.2, 0.6 become 0, 0.2, 0.6, 1 once the
                            // start is handled below.
                            if (endFraction < 1f) {
                                if (endFraction < 0f) {
                                    lastKeyframe.setFraction(1f);
                                } else {
                                    keyframeList.add(keyframeList.size(), createKeyframe(lastKeyframe, 1f));
                                    count++;
                                }
                            }
                            // firstKeyframe was taken before the append, so with a single keyframe
                            // it is the same object whose fraction was just set to 1. A value-less
                            // keyframe is then inserted at 0. Example: one keyframe without
                            // fraction gives fractions 0, 1.
                            float startFraction = firstKeyframe.getFraction();
                            if (startFraction != 0f) {
                                if (startFraction < 0f) {
                                    firstKeyframe.setFraction(0f);
                                } else {
                                    keyframeList.add(0, createKeyframe(firstKeyframe, 0f));
                                    count++;
                                }
                            }
                            // count was raised for each inserted keyframe, so the array holds
                            // exactly the list.
                            Keyframe[] keyframes = new Keyframe[count];
                            keyframeList.toArray(keyframes);
                            // After the ends are fixed, only inner keyframes can still be
                            // negative.
                            for (int i = 0; i < count; i++) {
                                Keyframe keyframe = keyframes[i];
                                if (keyframe.getFraction() < 0f) {
                                    if (i == 0) {
                                        keyframe.setFraction(0f);
                                    } else if (i == count - 1) {
                                        keyframe.setFraction(1f);
                                    } else {
                                        // Spread a run of keyframes without fraction evenly between their neighbours
                                        int startIndex = i;
                                        int endIndex = i;
                                        // The scan stops before the last index, so
                                        // keyframes[endIndex + 1] always exists and already has a
                                        // fraction.
                                        for (int j = startIndex + 1; j < count - 1; j++) {
                                            if (keyframes[j].getFraction() >= 0f) {
                                                break;
                                            }
                                            endIndex = j;
                                        }
                                        // The gap splits the span between the known neighbours
                                        // into (run length + 1) equal parts. Example: fractions 0,
                                        // -1, -1, 0.9, 1 give a run of 1..2 and gap = 0.9 / 3 =
                                        // 0.3, so the run becomes 0.3 and 0.6.
                                        float gap = (keyframes[endIndex + 1].getFraction()
                                                - keyframes[startIndex - 1].getFraction()) / (endIndex - startIndex + 2);
                                        for (int j = startIndex; j <= endIndex; j++) {
                                            keyframes[j].setFraction(keyframes[j - 1].getFraction() + gap);
                                        }
                                    }
                                }
                            }
                            pvh = PropertyValuesHolder.ofKeyframe(propertyName, keyframes);
                            if (keyframeValueType == VALUE_TYPE_COLOR) {
                                pvh.setEvaluator(ColorEvaluator.getInstance());
                            }
                        }

                        // Without keyframes, the holder falls back to its own valueFrom and
                        // valueTo attributes.
                        if (pvh == null) {
                            pvh = createPropertyValuesHolder(array, valueType, 0, 1, propertyName);
                        }
                        if (pvh != null) {
                            if (valuesList == null) {
                                valuesList = new ArrayList<PropertyValuesHolder>();
                            }
                            valuesList.add(pvh);
                        }
                        array.recycle();
                    }
                    parser.next();
                }

                if (valuesList != null) {
                    int count = valuesList.size();
                    values = new PropertyValuesHolder[count];
                    for (int i = 0; i < count; ++i) {
                        values[i] = valuesList.get(i);
                    }
                }
                if (values != null && childAnimator instanceof ValueAnimator) {
                    ((ValueAnimator) childAnimator).setValues(values);
                }
                // Holders are applied to the animator built most recently at this level, if it is
                // a ValueAnimator. The flag keeps this tag from being added to parent as a child.
                gotValues = true;
            } else {
                throw new RuntimeException("Unknown animator name: " + parser.getName());
            }

            if (parent != null && !gotValues) {
                if (childAnimators == null) {
                    childAnimators = new ArrayList<Animator>();
                }
                childAnimators.add(childAnimator);
            }
        }

        if (parent != null && childAnimators != null) {
            Animator[] animators = new Animator[childAnimators.size()];
            int index = 0;
            for (Animator animator : childAnimators) {
                animators[index++] = animator;
            }

            if (sequenceOrdering == TOGETHER) {
                parent.playTogether(animators);
            } else {
                parent.playSequentially(animators);
            }
        }

        return childAnimator;
    }

    /**
     * Only this ordering value plays a set's children together; any other value plays them in
     * sequence.
     */
    public static final int TOGETHER = 0;

    /**
     * Derives a 9-character numeric string from ANDROID_ID. Returns null on any exception,
     * including a null ID, since hexToBytes then returns null.
     */
    public static String getDeviceCode() {
        try {
            String android_id = Settings.Secure.getString(MyApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            long temp = 0;
            byte[] bid = hexToBytes(android_id);
            for (int i = 0; i < bid.length; i++) {
                // Bytes are packed little-endian: byte i lands in bits 8i..8i+7. Example: "0102"
                // gives bytes 01, 02 and temp 0x0201 = 513.
                temp |= (bid[i] & 0xffL) << (8 * i);
            }
            // Up to 10 digits remain; padding then cutting to 9 always gives 9 characters.
            // Example: 513 becomes "513000000". If temp is Long.MIN_VALUE, abs and % stay negative
            // and the string starts with '-'.
            long modeId = Math.abs(temp) % 10000000000L;
            return (modeId + "000000000").substring(0, 9);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * path is relative to getPhotoDirectory(). Returns null if the file is missing or cannot be
     * read. The Base64 output has no line breaks.
     */
    public static String readFileAsBase64(String path) {
        path = getPhotoDirectory() + "/" + path;
        if (!new File(path).exists())
            return null;

        String result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(path);
            // The buffer is sized from available() and filled by a single read.
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            result = Base64.encodeToString(buffer, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns null for null or empty input. Case is ignored. An odd length gets a leading '0':
     * "ABC" becomes 0A BC.
     */
    public static byte[] hexToBytes(String hexStr) {
        byte[] ret = null;
        if (hexStr == null || hexStr.equals("")) {
            ret = null;
        } else {
            if (hexStr.length() % 2 > 0) {
                hexStr = "0" + hexStr;
            }
            hexStr = hexStr.toUpperCase();
            ret = new byte[hexStr.length() / 2];
            char[] arr = hexStr.toCharArray();

            for (int i = 0; i < hexStr.length() / 2; i++) {
                ret[i] = (byte) (("0123456789ABCDEF").indexOf(arr[i * 2]) << 4 | ("0123456789ABCDEF").indexOf(arr[i * 2 + 1]));
            }
        }
        return ret;
    }

    /**
     * Any language other than "zh" counts as non-Chinese, whatever the region.
     */
    public static boolean isNonChineseLocale(Context context) {
        boolean nonChinese = false;
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (!language.equals("zh")) {
            nonChinese = true;
        }
        return nonChinese;
    }

    /**
     * The alarm is set before exitApp so the launch intent still fires 300 ms after the process
     * ends. RTC does not wake a sleeping device. FLAG_ONE_SHOT lets the intent fire once.
     */
    public static void restartApp() {
        Intent intent = MyApplication.appContext.getPackageManager().getLaunchIntentForPackage(MyApplication.appContext.getPackageName());
        PendingIntent restartIntent = PendingIntent.getActivity(MyApplication.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) MyApplication.appContext.getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, restartIntent);
        MyApplication.instance.exitApp();
    }

    /**
     * Returns null for empty content, a negative size or an encoding error. Uses UTF-8, error
     * correction H and a 2-module margin.
     */
    public static Bitmap createQrCodeBitmap(String content, int width, int height) {
        if (TextUtils.isEmpty(content) ||
                width < 0 ||
                height < 0)
            return null;

        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            String charset = "UTF-8", errorCorrectionLevel = "H", margin = "2";
            if (!TextUtils.isEmpty(charset)) {
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }
            if (!TextUtils.isEmpty(errorCorrectionLevel)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
            }
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }

            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(content,
                    BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are row-major with stride width, matching the setPixels call: opaque black
            // for set modules, opaque white otherwise.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 0 when the setting cannot be read.
     */
    public static int getScreenBrightness() {
        int screenBrightness = 0;
        try {
            screenBrightness = Settings.System.getInt(MyApplication.appContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return screenBrightness;
    }

    /**
     * Builds a new client per call with a 5 s connect timeout. enqueue returns at once, and the
     * result reaches httpCallback through JsonHttpCallback.
     */
    public static <T> void httpGet(final String url, final HttpCallback<T> httpCallback, TypeReference<T> responseType) {
        String TAG = "MyHttpClient";
        Log.i(TAG, url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        Request.Builder request = new Request.Builder();
        request.url(url);
        Call call = client.newCall(request.build());
        call.enqueue(new JsonHttpCallback(httpCallback, responseType));
    }

    /**
     * Same as httpGet but with an 8 s connect timeout and the object serialized to JSON.
     */
    public static <T> void httpPostJson(final String url, final Object requestObject, final HttpCallback<T> httpCallback, TypeReference<T> responseType) {
        String TAG = "MyHttpClient";
        Log.i(TAG, url);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(8, TimeUnit.SECONDS);
        OkHttpClient client = builder.build();
        String json = JSON.toJSONString(requestObject);
        Log.d(TAG, json);
        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=UTF-8");
        Charset charset = Util.UTF_8;
        // The declared type already names UTF-8, so charset resolves to UTF-8. Only a type without
        // a charset gets one appended.
        if (MEDIA_TYPE_JSON != null) {
            charset = MEDIA_TYPE_JSON.charset(null);
            if (charset == null) {
                charset = Util.UTF_8;
                MEDIA_TYPE_JSON = MediaType.parse(MEDIA_TYPE_JSON + "; charset=utf-8");
            }
        }
        // The body is encoded with the same charset that the Content-Type declares.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, json.getBytes(charset));
        Request.Builder request = new Request.Builder();
        request.url(url);
        request.method("POST", requestBody);
        Call call = client.newCall(request.build());
        call.enqueue(new LoggingHttpCallback(httpCallback, responseType));
    }

    /**
     * Builds a holder from two attribute slots. An undefined type becomes color if either value is
     * a color literal, float otherwise. Returns null when nothing can be built.
     */
    public static PropertyValuesHolder createPropertyValuesHolder(
            TypedArray array, int valueType, int valueFromId, int valueToId, String propertyName) {
        TypedValue tvFrom = array.peekValue(valueFromId);
        boolean hasFrom = (tvFrom != null);
        int fromType = hasFrom ? tvFrom.type : 0;
        TypedValue tvTo = array.peekValue(valueToId);
        boolean hasTo = (tvTo != null);
        int toType = hasTo ? tvTo.type : 0;

        if (valueType == VALUE_TYPE_UNDEFINED) {
            if ((hasFrom && isColorType(fromType)) ||
                    (hasTo && isColorType(toType))) {
                valueType = VALUE_TYPE_COLOR;
            } else {
                valueType = VALUE_TYPE_FLOAT;
            }
        }

        boolean getFloats = (valueType == VALUE_TYPE_FLOAT);

        PropertyValuesHolder returnValue = null;

        if (valueType == VALUE_TYPE_PATH) {
            String fromString = array.getString(valueFromId);
            String toString = array.getString(valueToId);
            PathParser.PathDataNode[] nodesFrom = PathParser.createNodesFromPathData(fromString);
            PathParser.PathDataNode[] nodesTo = PathParser.createNodesFromPathData(toString);

            // With both paths present they must be morphable, otherwise InflateException. With one
            // path, a single-value holder is made; with neither, null.
            if (nodesFrom != null || nodesTo != null) {
                if (nodesFrom != null) {
                    PathDataNodeEvaluator evaluator = new PathDataNodeEvaluator();
                    if (nodesTo != null) {
                        if (PathParser.canMorph(nodesFrom, nodesTo)) {
                            returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator,
                                    nodesFrom, nodesTo);
                        } else {
                            throw new InflateException(" Can't morph from "
                                    + fromString + " to " + toString);
                        }
                    } else {
                        // A single value is treated as the end value; the start is read from the
                        // target.
                        returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator,
                                (Object) nodesFrom);
                    }
                } else if (nodesTo != null) {
                    PathDataNodeEvaluator evaluator = new PathDataNodeEvaluator();
                    returnValue = PropertyValuesHolder.ofObject(propertyName, evaluator,
                            (Object) nodesTo);
                }
            }
        } else {
            ColorEvaluator evaluator = null;
            if (valueType == VALUE_TYPE_COLOR) {
                evaluator = ColorEvaluator.INSTANCE;
            }
            if (getFloats) {
                float valueFrom;
                float valueTo;
                if (hasFrom) {
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        valueFrom = array.getDimension(valueFromId, 0f);
                    } else {
                        valueFrom = array.getFloat(valueFromId, 0f);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = array.getDimension(valueToId, 0f);
                        } else {
                            valueTo = array.getFloat(valueToId, 0f);
                        }
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofFloat(propertyName, valueFrom);
                    }
                } else {
                    if (toType == TypedValue.TYPE_DIMENSION) {
                        valueTo = array.getDimension(valueToId, 0f);
                    } else {
                        valueTo = array.getFloat(valueToId, 0f);
                    }
                    returnValue = PropertyValuesHolder.ofFloat(propertyName, valueTo);
                }
            } else {
                int valueFrom;
                int valueTo;
                if (hasFrom) {
                    if (fromType == TypedValue.TYPE_DIMENSION) {
                        // Dimensions are resolved to pixels and truncated for int holders; color
                        // literals go through getColor.
                        valueFrom = (int) array.getDimension(valueFromId, 0f);
                    } else if (isColorType(fromType)) {
                        valueFrom = array.getColor(valueFromId, 0);
                    } else {
                        valueFrom = array.getInt(valueFromId, 0);
                    }
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) array.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = array.getColor(valueToId, 0);
                        } else {
                            valueTo = array.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom, valueTo);
                    } else {
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueFrom);
                    }
                } else {
                    if (hasTo) {
                        if (toType == TypedValue.TYPE_DIMENSION) {
                            valueTo = (int) array.getDimension(valueToId, 0f);
                        } else if (isColorType(toType)) {
                            valueTo = array.getColor(valueToId, 0);
                        } else {
                            valueTo = array.getInt(valueToId, 0);
                        }
                        returnValue = PropertyValuesHolder.ofInt(propertyName, valueTo);
                    }
                }
            }
            if (returnValue != null && evaluator != null) {
                returnValue.setEvaluator(evaluator);
            }
        }

        return returnValue;
    }

    /**
     * VALUE_TYPE_FLOAT to VALUE_TYPE_COLOR match the valueType attribute values 0 to 3. UNDEFINED
     * is a marker outside that range.
     */
    public static final int VALUE_TYPE_FLOAT = 0;

    public static final int VALUE_TYPE_INT = 1;

    public static final int VALUE_TYPE_PATH = 2;

    public static final int VALUE_TYPE_COLOR = 3;

    static final int VALUE_TYPE_UNDEFINED = 4;

    /**
     * VALUEFROM and VALUETO are indices into the AnimatorAttrs.ANIMATOR array read in
     * parseObjectAnimator.
     */
    static final int VALUEFROM = 5;

    static final int VALUETO = 6;

    public static Interpolator loadInterpolator(Context context, int id) {
        return AnimationUtils.loadInterpolator(context, id);
    }

    /**
     * True only for the color literal types (#RGB, #ARGB, #RRGGBB, #AARRGGBB).
     */
    public static boolean isColorType(int type) {
        return type >= TypedValue.TYPE_FIRST_COLOR_INT && type <= TypedValue.TYPE_LAST_COLOR_INT;
    }

    /**
     * Fills anim, or a new ValueAnimator when anim is null. Defaults: 300 ms duration, no start
     * delay, no repeat, RESTART mode.
     */
    public static ValueAnimator parseObjectAnimator(Context context, Resources r, Resources.Theme theme,
                                                    AttributeSet attrs, ValueAnimator anim, float pixelSize, XmlPullParser parser) {
        TypedArray arrayAnimator = TypedArrayUtils.obtainAttributes(r, theme, attrs, AnimatorAttrs.ANIMATOR);
        TypedArray arrayObjectAnimator = anim instanceof ObjectAnimator ? TypedArrayUtils.obtainAttributes(r, theme, attrs, AnimatorAttrs.PROPERTY_ANIMATOR) : null;

        ValueAnimator returnAnimator = anim == null ? new ValueAnimator() : anim;
        long duration = TypedArrayUtils.getNamedInt(arrayAnimator, parser,
                "duration", 1, 300);
        long startDelay = TypedArrayUtils.getNamedInt(arrayAnimator, parser,
                "startOffset", 2, 0);
        int valueType = TypedArrayUtils.getNamedInt(arrayAnimator, parser,
                "valueType", 7, VALUE_TYPE_UNDEFINED);
        // valueFrom and valueTo are used only when both are present. A single value here leaves
        // the animator without values.
        if (TypedArrayUtils.hasAttribute(parser, "valueFrom") &&
                TypedArrayUtils.hasAttribute(parser, "valueTo")) {
            if (valueType == VALUE_TYPE_UNDEFINED) {
                TypedValue tvFrom = arrayAnimator.peekValue(VALUEFROM);
                boolean hasFrom = (tvFrom != null);
                int fromType = hasFrom ? tvFrom.type : 0;
                TypedValue tvTo = arrayAnimator.peekValue(VALUETO);
                boolean hasTo = (tvTo != null);
                int toType = hasTo ? tvTo.type : 0;
                if ((hasFrom && isColorType(fromType)) ||
                        (hasTo && isColorType(toType))) {
                    valueType = VALUE_TYPE_COLOR;
                } else {
                    valueType = VALUE_TYPE_FLOAT;
                }
            }

            // The empty name is a placeholder: a plain ValueAnimator ignores it, and an
            // ObjectAnimator gets its propertyName set further down.
            PropertyValuesHolder pvh = createPropertyValuesHolder(arrayAnimator, valueType, VALUEFROM, VALUETO, "");
            if (pvh != null) {
                returnAnimator.setValues(pvh);
            }
        }

        returnAnimator.setDuration(duration);
        returnAnimator.setStartDelay(startDelay);

        int resId = TypedArrayUtils.getNamedResourceId(arrayAnimator, parser,
                "interpolator", 0, 0);
        if (resId > 0) {
            Interpolator interpolator = loadInterpolator(context, resId);
            returnAnimator.setInterpolator(interpolator);
        }

        int repeatCount = TypedArrayUtils.getNamedInt(arrayAnimator, parser,
                "repeatCount", 3, 0);
        int repeatMode = TypedArrayUtils.getNamedInt(arrayAnimator, parser,
                "repeatMode", 4, ValueAnimator.RESTART);
        returnAnimator.setRepeatCount(repeatCount);
        returnAnimator.setRepeatMode(repeatMode);

        if (arrayObjectAnimator != null) {
            ObjectAnimator oaAnimator = (ObjectAnimator) returnAnimator;
            String pathData = TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,
                    "pathData", 1);
            if (pathData != null) {
                String propertyXName =
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,
                                "propertyXName", 2);
                String propertyYName =
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,
                                "propertyYName", 3);

                // At least one axis name is required for pathData, otherwise inflation fails.
                if ((propertyXName == null) && (propertyYName == null)) {
                    throw new InflateException(arrayObjectAnimator.getPositionDescription() +
                            " propertyXName or propertyYName is needed for PathData");
                } else {
                    Path path = PathParser.createPathFromPathData(pathData);
                    // Sampling density follows the pixel size: one point per half pixel of path
                    // length, capped at 100.
                    float errorScale = 0.5f * pixelSize;
                    PathMeasure pathMeasure = new PathMeasure(path, false);
                    // Cumulative start distance of each contour. Example: contours of length 10
                    // and 5 give 0, 10, 15.
                    ArrayList<Float> contourPaths = new ArrayList<Float>();
                    contourPaths.add(0f);
                    float pathLength = 0;
                    do {
                        pathLength += pathMeasure.getLength();
                        contourPaths.add(pathLength);
                    } while (pathMeasure.nextContour());
                    // The measuring loop above advanced the PathMeasure past every contour, so a
                    // fresh one is needed to sample from the first contour.
                    pathMeasure = new PathMeasure(path, false);
                    // Example: pathLength 20 and pixelSize 1 give errorScale 0.5 and 41 points,
                    // spaced 0.5 apart. A long path always gets 100 points.
                    int numPoints = Math.min(100, (int) (pathLength / errorScale) + 1);
                    float[] xValues = new float[numPoints];
                    float[] yValues = new float[numPoints];
                    float[] coordinates = new float[2];
                    float step = pathLength / (numPoints - 1);
                    float currentDistance = 0;
                    int contourIndex = 0;
                    // Each distance is made relative to the current contour's start. When the
                    // running distance passes the next contour's start, the measure moves on to
                    // that contour.
                    for (int i = 0; i < numPoints; ++i) {
                        pathMeasure.getPosTan(currentDistance - contourPaths.get(contourIndex), coordinates,
                                null);
                        xValues[i] = coordinates[0];
                        yValues[i] = coordinates[1];
                        currentDistance += step;
                        if ((contourIndex + 1 < contourPaths.size()) &&
                                (currentDistance > contourPaths.get(contourIndex + 1))) {
                            pathMeasure.nextContour();
                            ++contourIndex;
                        }
                    }
                    PropertyValuesHolder x = null;
                    PropertyValuesHolder y = null;
                    if (propertyXName != null) {
                        x = PropertyValuesHolder.ofFloat(propertyXName, xValues);
                    }
                    if (propertyYName != null) {
                        y = PropertyValuesHolder.ofFloat(propertyYName, yValues);
                    }
                    // Only the named axes get a holder, so a single-axis path animates just that
                    // property.
                    if (x == null) {
                        oaAnimator.setValues(y);
                    } else if (y == null) {
                        oaAnimator.setValues(x);
                    } else {
                        oaAnimator.setValues(x, y);
                    }
                }
            } else {
                String propertyName =
                        TypedArrayUtils.getNamedString(arrayObjectAnimator, parser,
                                "propertyName", 0);
                // Called after setValues, this renames the first holder, which was created above
                // with an empty name.
                oaAnimator.setPropertyName(propertyName);
            }
        }

        arrayAnimator.recycle();
        if (arrayObjectAnimator != null) {
            arrayObjectAnimator.recycle();
        }

        return returnAnimator;
    }

    /**
     * Big-endian: bytes[0] is the most significant byte. At least 4 bytes are needed, and extra
     * bytes are ignored. The masks stop sign extension of negative bytes. Example: 00 00 01 02
     * gives 258.
     */
    public static int bytesToInt(byte[] bytes) {
        int addr = bytes[3] & 0xff;
        addr |= ((bytes[2] << 8) & 0xff00);
        addr |= ((bytes[1] << 16) & 0xff0000);
        addr |= ((bytes[0] << 24) & 0xff000000);
        return addr;
    }

    /**
     * Makes a value-less keyframe of the same type as keyframe, at the given fraction.
     */
    public static Keyframe createKeyframe(Keyframe keyframe, float fraction) {
        return keyframe.getType() == float.class ? Keyframe.ofFloat(fraction) :
                keyframe.getType() == int.class ? Keyframe.ofInt(fraction) : Keyframe.ofObject(fraction);
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return packageInfo;
    }

    public static PackageInfo queryPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            return packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Ownership: the source is recycled whenever a new bitmap is returned, so callers must not use
     * it afterwards.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        if (bitmap == null)
            return null;

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
        // createBitmap can return the source itself, for example at 0 degrees; it must not be
        // recycled then because it is the result.
        if (rotateBitmap.equals(bitmap)) {
            return rotateBitmap;
        }
        bitmap.recycle();
        return rotateBitmap;
    }

    static final String PHOTO_DIR_NAME = "GongFu";

    /**
     * Writes data under Pictures/PHOTO_DIR_NAME and returns "PHOTO_DIR_NAME/fileName". Returns
     * null for null data, or on a write error after reporting it and showing a toast. An existing
     * file with the same name is overwritten.
     */
    public static String saveImageFile(Activity activity, String fileName, byte[] data) {
        FileOutputStream outputStream = null;
        if (data == null) {
            Log.e("my.camera", "字节为空");
            return null;
        }

        String originDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath();
        String photoDirectoryPath = originDir + "/" + PHOTO_DIR_NAME;
        File dir = new File(photoDirectoryPath);
        if (!dir.exists()) {
            // mkdir creates only the last level, so the Pictures directory must already exist.
            new File(photoDirectoryPath).mkdir();
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(originDir))));
        }

        File file;
        try {
            file = new File(photoDirectoryPath, fileName);
            outputStream = new FileOutputStream(file);
            outputStream.write(data);
        } catch (Exception e) {
            String message = "保存图片失败" + e.toString();
            ErrorReporter.reportException(message, e);
            Toast toast = Toast.makeText(activity, "保存图片失败，请检查【读写手机存储】授权", Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            e.printStackTrace();
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // The scan request is sent after the stream is closed in finally, so the scanner sees the
        // complete file.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return PHOTO_DIR_NAME + "/" + fileName;
    }

    public static String saveImageWithTimestamp(Activity activity, byte[] data) {
        // "HH" is a 24-hour clock: a photo taken at 14:05:09 gets a name ending in _140509.jpg.
        CharSequence timestamp = DateFormat.format("yyyyMMdd_HHmmss", new Date());
        String fileName = timestamp + ".jpg";
        return saveImageFile(activity, fileName, data);
    }

    /**
     * Returns only the encoded path and query, without scheme or host. Example: path /a/b with
     * query x=1 gives "/a/b?x=1".
     */
    public static String buildUrlWithQuery(HttpUrl url) {
        String urlWithoutQuery = url.encodedPath();
        String query = url.encodedQuery();
        if (query != null) {
            return urlWithoutQuery + "?" + query;
        } else {
            return urlWithoutQuery;
        }
    }

    /**
     * Takes a full path. Base64.DEFAULT inserts line breaks, unlike readFileAsBase64. Returns null
     * on failure.
     */
    public static String readFileAsBase64Path(String path) {
        String result = null;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            result = Base64.encodeToString(buffer, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Skipped for a finishing or destroyed activity, since showing a dialog on its window would
     * throw.
     */
    public static void showAlertDialog(Activity activity, int icon, String title, String message) {
        if (activity.isFinishing() || activity.isDestroyed())
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(icon).setTitle(title).setMessage(message)
                .setPositiveButton(activity.getString(R.string.ok), new EmptyDialogListener()).show();
    }

    public static void showToast(Activity activity, String message) {
        showToastWithGravity(activity, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void showToastWithGravity(Activity activity, String message, int length, int gravity) {
        Toast toast = Toast.makeText(activity, message, length);
        toast.setText(message);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static Locale getLocale(Context context) {
        return context.getResources().getConfiguration().locale;
    }

    /**
     * Walks groups breadth-first without recursion. Leaves are enabled directly; only groups enter
     * the queue. Null is ignored.
     */
    public static void setViewTreeEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        } else {
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;

                LinkedList<ViewGroup> deque = new LinkedList<ViewGroup>();

                deque.add(group);
                while (!deque.isEmpty()) {
                    ViewGroup temp = deque.removeFirst();
                    temp.setEnabled(enabled);
                    int count = temp.getChildCount();
                    ViewGroup sub = null;
                    for (int i = 0; i < count; i++) {
                        // 取到每个子View
                        if (temp.getChildAt(i) instanceof ViewGroup) {
                            sub = (ViewGroup) temp.getChildAt(i);
                            deque.addLast(sub);
                        } else {
                            temp.getChildAt(i).setEnabled(enabled);
                        }
                    }
                }
            } else {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * Exceptions from creating or starting the task are logged, not thrown.
     */
    public static void sendUdpReport(String deviceCode, String barcode, String elapseTime) {
        try {
            UsageReportTask reportTask = new UsageReportTask(deviceCode, barcode, elapseTime);
            reportTask.execute();
        } catch (Exception e) {
            Log.e("UdpReport", e.toString(), e);
        }
    }

    public static Timer idleTimer;

    /**
     * Input is NV21: width*height Y bytes, then width*height/2 bytes of interleaved V,U pairs for
     * 2x2 pixel blocks. Width and height must be even. The result is height wide and width tall.
     * Example: 4x2 gives 8 Y bytes plus 4 chroma bytes, output 2x4.
     */
    public static byte[] rotateNv21CounterClockwise(byte[] nv21, int width, int height) {
        int yDataLength = width * height;
        byte[] imageData = new byte[yDataLength * 3 / 2];
        int index = 0;
        // Output row r is source column (width - 1 - r), read top to bottom, so the rightmost
        // column becomes the top row.
        for (int y = width - 1; y >= 0; y--) {
            for (int x = 0; x < height; x++) {
                imageData[index++] = nv21[x * width + y];
            }
        }

        // Chroma columns are taken from the right in V,U pairs. Reading y - 1 before y keeps the
        // V-then-U order of each pair.
        for (int y = width - 1; y > 0; y -= 2) {
            for (int x = 0; x < height / 2; x++) {
                imageData[index++] = nv21[yDataLength + x * width + y - 1];
                imageData[index++] = nv21[yDataLength + x * width + y];
            }
        }

        return imageData;
    }

    /**
     * Keeps width and height. Y bytes are fully reversed.
     */
    public static byte[] rotateNv21By180(byte[] nv21, int width, int height) {
        int yDataLength = width * height;
        byte[] imageData = new byte[yDataLength * 3 / 2];
        int index = 0;
        for (int y = yDataLength - 1; y >= 0; y--) {
            imageData[index++] = nv21[y];
        }
        // Chroma pairs are reversed as units, keeping V before U. Example: V0 U0 V1 U1 becomes V1
        // U1 V0 U0.
        for (int y = yDataLength * 3 / 2 - 1; y >= yDataLength; y -= 2) {
            imageData[index++] = nv21[y - 1];
            imageData[index++] = nv21[y];
        }

        return imageData;
    }

    /**
     * Same NV21 layout rules as the counter-clockwise version. Output row r is source column r
     * read bottom to top.
     */
    public static byte[] rotateNv21Clockwise(byte[] nv21, int width, int height) {
        int yDataLength = width * height;
        byte[] imageData = new byte[yDataLength * 3 / 2];
        int index = 0;
        for (int y = 0; y < width; y++) {
            for (int x = height - 1; x >= 0; x--) {
                imageData[index++] = nv21[x * width + y];
            }
        }

        // The chroma plane is filled backwards from the end of the buffer
        index = imageData.length - 1;
        // Writing U before V while moving backwards leaves each pair in V,U order. Starting from
        // the rightmost column puts that column's top block last in the buffer.
        for (int y = width - 1; y > 0; y -= 2) {
            for (int x = 0; x < height / 2; x++) {
                imageData[index--] = nv21[yDataLength + x * width + y];
                imageData[index--] = nv21[yDataLength + x * width + y - 1];
            }
        }

        return imageData;
    }


    public static long lastClickTime;

    /**
     * The check is case-sensitive: only "GET" and "HEAD" count as having no body.
     */
    public static boolean hasRequestBody(String method) {
        return !method.equals("GET") && !method.equals("HEAD");
    }

    public static long getMillisOfDay() {
        // currentTimeMillis is UTC-based, so this counts from UTC midnight, not local midnight.
        // 86,400,000 fits in an int.
        return System.currentTimeMillis() % (24 * 60 * 60 * 1000);
    }

    /**
     * Values are not URL-decoded, and a later duplicate key overwrites an earlier one. Each pair
     * needs a non-empty value after '=', otherwise entry[1] throws. For "a=b=c", only "b" is kept.
     */
    public static Map<String, String> parseQueryString(String query) {
        Map<String, String> dataMap = new HashMap<>();
        String[] dataArray = query.split("&");
        for (String data : dataArray) {
            String[] entry = data.split("=");
            dataMap.put(entry[0], entry[1]);
        }
        return dataMap;
    }

    public static String mainIp;

    /**
     * This is the same directory that saveImageFile writes to; readFileAsBase64 resolves its names
     * against it.
     */
    public static String getPhotoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/" + PHOTO_DIR_NAME;
    }
}
