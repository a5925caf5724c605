/*
 * Handles each captured JPEG from the legacy Camera API. While streaming is on, it first hands the
 * raw bytes to PhotoBuffer and wakes threads waiting on the connection watcher lock. It then
 * re-encodes the image, stamping a watermark when the app is not activated, and saves it. Finally
 * it restarts the preview and updates the capture counters and a snackbar on the UI thread. The
 * static bitmap, time format and counter are shared by all instances, and photoCount is only
 * changed inside the UI-thread runnable.
 */
package app.camera.popup;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import app.camera.CameraSizes;
import app.camera.PhotoBuffer;
import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.camera1.MainActivity1;
import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WatermarkCallback implements Camera.PictureCallback{

    /**
     * When false, nothing is saved: path stays null and the snackbar shows no album path.
     */
    public boolean watermarkEnabled = true;
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static int photoCount = 0;
    /**
     * Decoded once when the class loads, so MyApplication.appContext must already be set by then.
     */
    public  static Bitmap watermarkBitmap = BitmapFactory.decodeResource(MyApplication.appContext.getResources(),R.drawable.watermark);


    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        CameraManager cameraManager = CameraController.getInstance().cameraManager;
        Log.i("my.camera","收到拍照，字节数:"+data.length);
       Bitmap bitmap = null;
        // bytes handed to the save call; null when decoding failed
        byte[] jpegData = data;
        // While streaming is on, the untouched camera bytes are published as a PHOTO capture
        // before any re-encoding; notifyAll needs the monitor held, hence the synchronized block.
        if(CameraSizes.enabled) {
            PhotoBuffer.store(data);
            PhotoBuffer.state = PhotoBuffer.CaptureState.PICTURED;
            PhotoBuffer.mode = PhotoBuffer.CaptureMode.PHOTO;
            synchronized (MyApplication.connectionWatcher.lock){
                MyApplication.connectionWatcher.lock.notifyAll();
            }
        }

        long startAt = System.currentTimeMillis();
        boolean notActivated = !Config.isActivited();
        {//水印
            // Re-encoding runs when the JPEG byte count reaches CameraSizes.maxPixels or the app
            // is not activated; otherwise the original camera bytes are what gets saved.
            if (data.length>=CameraSizes.maxPixels || notActivated) {
                BitmapRegionDecoder bitmapRegionDecoder = null;
                try{
                    long st, t1,t2,t3;
                    st = System.currentTimeMillis();
                 bitmapRegionDecoder = BitmapRegionDecoder.newInstance(data , 0, data.length, false);
                    int photoWidth = bitmapRegionDecoder.getWidth();
                    int photoHeight = bitmapRegionDecoder.getHeight();

                     BitmapFactory.Options newOpts = new BitmapFactory.Options();
                    // The region spans the whole image, so the full picture is decoded at once.
                    Rect region = new Rect(0, 0, photoWidth, photoHeight);
                     bitmap = bitmapRegionDecoder.decodeRegion(region, newOpts);
                    t1 = System.currentTimeMillis();
                    {
                        Log.i("my.camera","图片尺寸："+region.left+"."+region.top+"."+region.right+"."+region.bottom+",BitMap size:"+bitmap.getWidth()+"."+bitmap.getHeight());
                        if(notActivated){
                             // A Canvas can only draw on a mutable bitmap, so an ARGB_8888 mutable
                             // copy replaces the decoded one before stamping.
                             bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            Canvas canvas = new Canvas(bitmap);
                            // The watermark's top-left corner sits 250 px left of and 125 px above
                            // the photo centre, e.g. (1750, 1375) for a 4000x3000 photo.
                            canvas.drawBitmap(watermarkBitmap,
                                    (photoWidth/2) - 250, (photoHeight/2) - 125, null);
                            canvas.save();
                            canvas.restore();
                        }
                        t2= System.currentTimeMillis();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        Log.i("my.camera", "Compress quality 90 size::"+out.size());
                        jpegData = out.toByteArray();
                        t3 = System.currentTimeMillis();
                        System.out.println((t1-st)+","+(t2-t1)+","+(t3-t2));
                    }
                }catch (IOException ex){
                    jpegData = null;
                    ex.printStackTrace();
                }finally {
                    // The decoder holds native memory, so it is recycled on both success and
                    // failure.
                    if(bitmapRegionDecoder!=null && !bitmapRegionDecoder.isRecycled()){
                        bitmapRegionDecoder.recycle();
                    }
                }


            }else{
                PhotoBuffer.store(data);
            }

            long endAt = System.currentTimeMillis();
            Log.i("my.camera", "水印用时"+(endAt-startAt)+"ms");

        }




        String path = null;
        if(watermarkEnabled) {
            path = AppUtils.saveImageWithTimestamp(MainActivity1.instance, jpegData);
        }
        System.out.println("save 耗时："+(System.currentTimeMillis()-startAt));
        // Preview is restarted only after the decode, encode and save have finished, so no new
        // preview frames arrive during that work.
        cameraManager.startPreview();

        String finalPath = path;
        MainActivity1.instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                photoCount++;
                MainActivity1.instance.takeCountText.setText(photoCount+"");
                // Shows the size of the bytes the camera delivered, not of the re-encoded file.
                MainActivity1.instance.takePicSizeText.setText((data.length / 1024 ) + "KB");
                MainActivity1.instance.pictureTimeText.setText(timeFormat.format(new Date()));

                String tip = MainActivity1.instance.getResources().getString(R.string.photo_taken);
                // Without a path, for example when saving is disabled, only the plain tip is
                // shown.
                if(finalPath != null) {
                    tip = tip + ":" + MainActivity1.instance.getResources().getString(R.string.album) + "/GongFu/" + finalPath;
                }
                Snackbar.make(MainActivity1.instance.findViewById(android.R.id.content),tip, Snackbar.LENGTH_SHORT)
                        .setAction("Action", null).show();

            }
        });
    }



    public WatermarkCallback(boolean watermarkEnabled){
        this.watermarkEnabled = watermarkEnabled;
    }
}
