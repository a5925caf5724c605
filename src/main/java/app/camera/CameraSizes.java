package app.camera;

import com.zallarel.camera.bean.PreviewQuality;

/**
 * Streaming settings of the camera app. Preview frames are sent only while enabled.
 */
public class CameraSizes {
    public static boolean enabled = false;
    public static PreviewQuality previewQuality = PreviewQuality.SMOOTH;
    /**
     * A photo whose JPEG has at least this many bytes is compressed again before it is saved.
     */
    public static int maxPixels = 3 * 1024 * 1024;
}
