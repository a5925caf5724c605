// Stand-in for the JPEG encoder of android.graphics.YuvImage, which Robolectric's native graphics
// lack (compressToJpeg returns false there): a shadow that turns the NV21 data into ARGB and
// compresses it with Bitmap.compress.
package device;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

@Implements(YuvImage.class)
public class DeviceYuvImage {
    @RealObject
    public YuvImage image;

    /**
     * Reads the data as NV21 with each row exactly the width long, whatever the image's format and
     * strides. It skips YuvImage's IllegalArgumentException for a rectangle outside the image.
     */
    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] yuv = image.getYuvData();
        int w = image.getWidth(), h = image.getHeight();
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int i = w * h + (y / 2) * w + (x / 2) * 2;
                double lum = yuv[y * w + x] & 0xff, v = (yuv[i] & 0xff) - 128, u = (yuv[i + 1] & 0xff) - 128;
                argb[(y - rect.top) * rect.width() + x - rect.left] = Color.rgb(DeviceCamera.clamp(lum + 1.402 * v),
                        DeviceCamera.clamp(lum - 0.344 * u - 0.714 * v), DeviceCamera.clamp(lum + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }
}
