package app.camera;

/**
 * The latest JPEG waiting to be streamed: a preview frame or a photo. A stored photo is not
 * replaced by preview frames until it is sent.
 */
public class PhotoBuffer {
    public enum CaptureMode {PREVIEW_FULL, PHOTO}

    /**
     * EMPTY: nothing new to send; PREVIEWED: a new preview frame; PICTURED: a photo.
     */
    public enum CaptureState {EMPTY, PREVIEWED, PICTURED}

    public static CaptureMode mode = CaptureMode.PREVIEW_FULL;
    public static CaptureState state = CaptureState.EMPTY;
    public static byte[] data;
    public static int length;

    public static synchronized void store(byte[] bytes) {
        data = bytes;
        length = bytes.length;
    }
}
