// Stand-in for the camera hardware under Robolectric: a shadow of android.hardware.Camera (back
// camera 0, sensor turned 90 degrees, zoom 1x-2x) that hands the app's callbacks a real JPEG for a
// picture and real NV21 preview frames (every 50 ms on the main looper while previewing), both
// made from one generated image, and answers autofocus with success.
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

@Implements(Camera.class)
public class DeviceCamera extends ShadowCamera {
    @RealObject
    public Camera camera;
    public Camera.PreviewCallback previewCallback;
    public Timer frames;
    public final Handler main = new Handler(Looper.getMainLooper());

    @Implementation
    protected static Camera open(int cameraId) {
        if (ShadowCamera.getNumberOfCameras() == 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            info.orientation = 90;
            addCameraInfo(0, info);
        }
        Camera camera = ShadowCamera.open(cameraId);
        Camera.Parameters p = camera.getParameters();
        p.set("preview-size-values", "320x240,640x480,960x720");
        p.set("zoom-supported", "true");
        p.set("max-zoom", 2);
        p.set("zoom-ratios", "100,150,200");
        p.set("zoom", 0);
        p.set("exposure-compensation", 0);
        return camera;
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        super.setPreviewCallback(cb);
        previewCallback = cb;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (frames != null) {
            return;
        }
        frames = new Timer(true);
        frames.schedule(new TimerTask() {
            @Override
            public void run() {
                main.post(() -> {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    if (isPreviewing() && previewCallback != null) {
                        previewCallback.onPreviewFrame(nv21(size.width, size.height), camera);
                    }
                });
            }
        }, 0, 50);
    }

    @Implementation
    protected void release() {
        super.release();
        if (frames != null) {
            frames.cancel();
        }
    }

    @Implementation
    protected void autoFocus(Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        main.post(() -> invokeAutoFocusCallback(true, camera));
    }

    /**
     * Takes the picture without checking that a preview is running, which android.hardware.Camera
     * requires. It never calls the raw callback, which the real camera does, with null data when
     * no raw buffer was added.
     */
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        Camera.Size size = camera.getParameters().getPictureSize();
        main.post(() -> {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                Bitmap.createBitmap(image(size.width, size.height), size.width, size.height, Bitmap.Config.ARGB_8888)
                        .compress(Bitmap.CompressFormat.JPEG, 90, out);
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        });
    }

    /** The generated scene: red grows to the right, green downwards. */
    public static int[] image(int w, int h) {
        int[] argb = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                argb[y * w + x] = Color.rgb(x * 255 / w, y * 255 / h, 128);
            }
        }
        return argb;
    }

    /** The scene as NV21: full Y plane, then V,U for each 2x2 block. */
    public static byte[] nv21(int w, int h) {
        int[] argb = image(w, h);
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = argb[y * w + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                yuv[y * w + x] = (byte) clamp(0.299 * r + 0.587 * g + 0.114 * b);
                if (y % 2 == 0 && x % 2 == 0) {
                    int i = w * h + (y / 2) * w + x;
                    yuv[i] = (byte) clamp(0.5 * r - 0.419 * g - 0.081 * b + 128);
                    yuv[i + 1] = (byte) clamp(-0.169 * r - 0.331 * g + 0.5 * b + 128);
                }
            }
        }
        return yuv;
    }

    public static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }
}
