package app.camera.popup;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.camera.CameraSizes;
import app.camera.PhotoBuffer;
import app.camera.RotationMode;
import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Collections;

/**
 * The back camera (id 0). While streaming is on, preview frames become JPEGs of about the
 * preview quality's size, turned as Config rotate says, and go to PhotoBuffer.
 */
public class CameraManager implements Camera.PreviewCallback {
    public Camera camera;
    public int cameraId = 0;
    public SurfaceHolder display;
    public boolean zoomSupported;
    public boolean exposureSupported;
    /**
     * The camera's preview size, and the turn and size of the frames sent.
     */
    public int previewWidth, previewHeight, rotation, frameWidth, frameHeight;
    public long lastFrameMillis;

    public boolean open() {
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e("my.camera", "open camera failed", e);
        }
        if (camera == null) {
            return false;
        }
        Camera.Parameters p = camera.getParameters();
        zoomSupported = p.isZoomSupported();
        exposureSupported = p.getMinExposureCompensation() < p.getMaxExposureCompensation();
        return true;
    }

    /**
     * (Re)starts the preview at the size closest to the current preview quality.
     */
    public void startPreview() {
        camera.stopPreview();
        Camera.Parameters p = camera.getParameters();
        Camera.Size best = null;
        for (Camera.Size size : p.getSupportedPreviewSizes()) {
            if (best == null || distance(size) < distance(best)) {
                best = size;
            }
        }
        p.setPreviewSize(best.width, best.height);
        camera.setParameters(p);
        previewWidth = best.width;
        previewHeight = best.height;
        rotation = Config.getConfig().getRotate();
        if (rotation == RotationMode.RAuto.degrees) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int displayRotation = ((WindowManager) MyApplication.appContext.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() * 90;
            rotation = (info.orientation - displayRotation + 360) % 360;
        }
        boolean turned = rotation == 90 || rotation == 270;
        frameWidth = turned ? previewHeight : previewWidth;
        frameHeight = turned ? previewWidth : previewHeight;
        try {
            camera.setPreviewDisplay(display);
        } catch (IOException e) {
            Log.e("my.camera", "preview display", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public int distance(Camera.Size size) {
        return Math.abs(size.width - CameraSizes.previewQuality.getWidth())
                + Math.abs(size.height - CameraSizes.previewQuality.getHeight());
    }

    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        startPreview();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = System.currentTimeMillis();
        if (!CameraSizes.enabled || now - lastFrameMillis < CameraSizes.previewQuality.getPreviewPeriod()
                || PhotoBuffer.state == PhotoBuffer.CaptureState.PICTURED) {
            return;
        }
        lastFrameMillis = now;
        if (rotation == 90) {
            data = AppUtils.rotateNv21Clockwise(data, previewWidth, previewHeight);
        } else if (rotation == 180) {
            data = AppUtils.rotateNv21By180(data, previewWidth, previewHeight);
        } else if (rotation == 270) {
            data = AppUtils.rotateNv21CounterClockwise(data, previewWidth, previewHeight);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!new YuvImage(data, ImageFormat.NV21, frameWidth, frameHeight, null)
                .compressToJpeg(new Rect(0, 0, frameWidth, frameHeight), 60, out)) {
            return;
        }
        PhotoBuffer.mode = PhotoBuffer.CaptureMode.PREVIEW_FULL;
        PhotoBuffer.store(out.toByteArray());
        PhotoBuffer.state = PhotoBuffer.CaptureState.PREVIEWED;
        synchronized (MyApplication.connectionWatcher.lock) {
            MyApplication.connectionWatcher.lock.notifyAll();
        }
    }

    public void zoom(int idx) {
        Camera.Parameters p = camera.getParameters();
        p.setZoom(Math.max(0, Math.min(idx, p.getMaxZoom())));
        camera.setParameters(p);
    }

    /**
     * idx counts from the lowest exposure compensation.
     */
    public void exposure(int idx) {
        Camera.Parameters p = camera.getParameters();
        p.setExposureCompensation(Math.min(p.getMinExposureCompensation() + idx, p.getMaxExposureCompensation()));
        camera.setParameters(p);
    }

    /**
     * Zoom ratios, e.g. "1x,1.5x,2x"; a zoom idx is a position in this list.
     */
    public String zoomNames() {
        StringBuilder s = new StringBuilder();
        for (int ratio : camera.getParameters().getZoomRatios()) {
            s.append(s.length() == 0 ? "" : ",").append(new DecimalFormat("0.##").format(ratio / 100.0)).append("x");
        }
        return s.toString();
    }

    /**
     * Exposure values in EV from the lowest to the highest; an exposure idx is a position here.
     */
    public String exposureNames() {
        Camera.Parameters p = camera.getParameters();
        StringBuilder s = new StringBuilder();
        for (int i = p.getMinExposureCompensation(); i <= p.getMaxExposureCompensation(); i++) {
            s.append(s.length() == 0 ? "" : ",").append(new DecimalFormat("0.#").format(i * p.getExposureCompensationStep()));
        }
        return s.toString();
    }

    /**
     * Focuses on a point of the sent frame given as fractions of its width and height.
     */
    public void autoFocus(float xPercent, float yPercent, Camera.AutoFocusCallback callback) {
        float x = xPercent, y = yPercent;
        if (rotation == 90) {
            x = yPercent;
            y = 1 - xPercent;
        } else if (rotation == 180) {
            x = 1 - xPercent;
            y = 1 - yPercent;
        } else if (rotation == 270) {
            x = 1 - yPercent;
            y = xPercent;
        }
        Camera.Parameters p = camera.getParameters();
        if (p.getMaxNumFocusAreas() > 0) {
            int cx = Math.round(x * 2000 - 1000), cy = Math.round(y * 2000 - 1000);
            Rect area = new Rect(Math.max(cx - 100, -1000), Math.max(cy - 100, -1000),
                    Math.min(cx + 100, 1000), Math.min(cy + 100, 1000));
            p.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
            camera.setParameters(p);
        }
        camera.autoFocus(callback);
    }

    public void takePicture() {
        camera.takePicture(null, null, new WatermarkCallback(Config.getConfig().isSaveRemotePhoto()));
    }

    public void release() {
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }
}
