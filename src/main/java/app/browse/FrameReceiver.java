/*
 * Reads the socket's byte stream, cuts it into images and shows them in BrowseMainActivity. Each
 * read is appended to frameBuffer, which is scanned for a 12-byte trailer: the bytes 0xff 0xd9,
 * four send-time bytes, four receive-time bytes, and 0xff 0xd9 again. Bytes up to the first pair
 * form one image. The receive-time bytes are echoed back as a receipt and the consumed bytes are
 * shifted out. The image is then decoded, turned to portrait, optionally marked with a focus box
 * and posted to the UI thread. ConnectionManager reads lastReceiveTime for its watchdog and sets
 * stopped to end the thread.
 */
package app.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.detail.BrowseMainActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class FrameReceiver extends Thread {
    public Socket socket;
    /**
     * One read takes at most 1 MiB, while frameBuffer holds 4 MiB of partial frames across reads,
     * so a read always fits once the buffer has been emptied.
     */
    public final byte[] receiveBuffer = new byte[1024 * 1024];
    public final byte[] frameBuffer = new byte[1024 * 1024 * 4];
    /**
     * Set by ConnectionManager; checked after every read and in both exception handlers.
     */
    public boolean stopped = false;
    /**
     * Number of valid bytes at the start of frameBuffer, between 0 and its length.
     */
    public int bufferedLength = 0;
    public long lastReceiveTime;
    /**
     * Hold the latest full photo, never a preview; both are written on the UI thread.
     */
    public static Bitmap lastBitmap;
    public static byte[] lastImageData;


    public FrameReceiver(Socket socket) {
        this.socket = socket;
        lastReceiveTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        // The outer loop resumes reading after a read timeout; the label lets end of stream leave
        // both loops.
        receiveLoop:
        while (!stopped) {
            try {
                InputStream inputStream = socket.getInputStream();
                while (true) {
                    int readSize = inputStream.read(receiveBuffer, 0, receiveBuffer.length);
                    // -1 means the peer closed the stream; the thread ends and lastReceiveTime
                    // stops advancing for the watchdog.
                    if (readSize == -1) {
                        break receiveLoop;
                    }
                    if (stopped) {
                        return;
                    }
                    System.out.println("接收到:" + readSize + "字节");

                    // Updated per read, not per frame, so the watchdog measures whether any bytes
                    // arrive.
                    lastReceiveTime = System.currentTimeMillis();
                    // Example: with 3.5 MiB buffered and a 1 MiB read, the read does not fit, so
                    // the unfinished data is dropped and the read starts a fresh buffer.
                    if (readSize > frameBuffer.length - bufferedLength) {
                        //缓冲区无法容纳，丢弃未完成的数据
                        bufferedLength = 0;
                    }
                    System.arraycopy(receiveBuffer, 0, frameBuffer, bufferedLength, readSize);
                    bufferedLength += readSize;

                    int frameStart = 0;
                    // The bound keeps frameStart + 11 inside the buffered bytes, so fewer than 12
                    // bytes are never scanned. Both pairs, 10 bytes apart, must match, so a single
                    // 0xff 0xd9 inside image data does not end a frame.
                    for (; frameStart < bufferedLength - 11; frameStart++) {
                        if (frameBuffer[frameStart] == (byte) 0xff && frameBuffer[frameStart + 1] == (byte) 0xd9
                                && frameBuffer[frameStart + 10] == (byte) 0xff && frameBuffer[frameStart + 11] == (byte) 0xd9) {
                            // The image keeps the first 0xff 0xd9 pair as its last two bytes.
                            byte[] frame = new byte[frameStart + 2];
                            System.arraycopy(frameBuffer, 0, frame, 0, frameStart + 2);

                            // Trailer bytes 2–5 after frameStart go through bytesToInt as the send
                            // time and bytes 6–9 as the receive time; uploadTime is their
                            // difference, and downloadTime is getMillisOfDay() minus the receive
                            // time.
                            long sendTime = AppUtils.bytesToInt(new byte[]{frameBuffer[frameStart + 2],
                                    frameBuffer[frameStart + 3],
                                    frameBuffer[frameStart + 4],
                                    frameBuffer[frameStart + 5]});

                            long receiveTime = AppUtils.bytesToInt(new byte[]{frameBuffer[frameStart + 6],
                                    frameBuffer[frameStart + 7],
                                    frameBuffer[frameStart + 8],
                                    frameBuffer[frameStart + 9]});
                            long uploadTime = receiveTime - sendTime;
                            // The low two bits of the last send-time byte select the kind: 0 means
                            // preview, any other value a full photo.
                            boolean preview = (frameBuffer[frameStart + 5] & 0x03) == 0x00;

                            long downloadTime = AppUtils.getMillisOfDay() - receiveTime;

                            Log.d("my.camera", "接收到图片" + frame.length + "个字节,总传输用时:" +  (uploadTime + downloadTime) + "ms,上传用时:" + uploadTime + "ms,平台下发用时：" + downloadTime);

                            //对接收媒介端返回收到回执
                            socket.getOutputStream().write(frameBuffer, frameStart + 6, 4);


                            //更新缓冲区，丢弃已使用的部分
                            bufferedLength -= frameStart + 12;
                            // Example: with 5000 bytes buffered and the pair at 2000, the image is
                            // 2002 bytes, 2012 are consumed, and the remaining 2988 move to the
                            // start.
                            if (bufferedLength > 0) {
                                System.arraycopy(frameBuffer, frameStart + 12, frameBuffer, 0, bufferedLength);
                            }

                            // Decoding happens after the receipt is sent and the buffer compacted;
                            // an undecodable image yields null and is skipped.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(frame, 0, frame.length);

                            if (bitmap != null) {
                                // Landscape images are turned 90° to portrait and the original is
                                // recycled; the rotated flag is stored on the activity and used
                                // below to map the focus point.
                                BrowseMainActivity.instance.rotated = bitmap.getWidth() > bitmap.getHeight();


                                if (BrowseMainActivity.instance.rotated) {
                                    Bitmap temp = bitmap;
                                    bitmap = AppUtils.rotateBitmap(bitmap, 90);
                                    temp.recycle();
                                }
                                if (preview) {
                                    // The focus point is a pair of fractions of width and height,
                                    // null while no point is set.
                                    if (BrowseMainActivity.instance.x != null && BrowseMainActivity.instance.y != null) {
                                        float focusX = BrowseMainActivity.instance.x;
                                        float focusY = BrowseMainActivity.instance.y;

                                        // After the 90° turn the point is remapped to (1 − y, x),
                                        // so the box lands on the same spot in the rotated image.
                                        if (BrowseMainActivity.instance.rotated) {
                                            focusX = 1 - BrowseMainActivity.instance.y;
                                            focusY = BrowseMainActivity.instance.x;
                                        }

                                        int width = bitmap.getWidth();
                                        int height = bitmap.getHeight();
                                        // Drawn on a mutable ARGB_8888 copy because decoded
                                        // bitmaps are immutable by default.
                                        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                        Canvas canvas = new Canvas(bm);
                                        Paint paint = new Paint();
                                        paint.setColor(Color.RED);
                                        paint.setStrokeWidth(2);
                                        paint.setStyle(Paint.Style.STROKE);

                                        float rectSize = preview ? 35 : 150;

                                        // Example: 720×1280, focus (0.5, 0.5), rectSize 35 gives
                                        // left 325, top 605, right 395, bottom 675. Near an edge
                                        // the box shifts instead of shrinking: focus at 10 px
                                        // gives left 0, right 70.
                                        float leftPx = Math.max(focusX * width - rectSize, 0);
                                        float topPx = Math.max(focusY * height - rectSize, 0);
                                        float rightPx = Math.min(leftPx + rectSize * 2, width);
                                        float bottomPx = Math.min(topPx + rectSize * 2, height);

                                        canvas.drawRect(leftPx, topPx, rightPx, bottomPx, paint);
                                        bitmap = bm;
                                    }
                                }

                                // The final copy lets the Runnable capture the finished bitmap,
                                // alongside frame, preview, uploadTime and downloadTime.
                                final Bitmap resultBitmap = bitmap;
                                BrowseMainActivity.instance.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (preview) {
                                            BrowseMainActivity.instance.previewImage.setImageBitmap(resultBitmap);
                                        } else {
                                            BrowseMainActivity.instance.photoImage.setImageBitmap(resultBitmap);

                                            // Integer division: an image under 1024 bytes shows
                                            // 0KB, one of 2047 bytes shows 1KB.
                                            BrowseMainActivity.instance.imageInfoLabel.setText(frame.length / 1024 + "KB");

                                            BrowseMainActivity.instance.timestamp = System.currentTimeMillis();
                                            String message = BrowseMainActivity.instance.getString(R.string.take_photo_success);

                                            // takePhotoTime 0 means no pending photo request.
                                            // Otherwise elapsed seconds are shown in green under 2
                                            // s, orange under 4 s, red beyond, and sent by UDP
                                            // with takePhotoKey; the reset to 0 keeps a later
                                            // photo from reusing that request time.
                                            if (BrowseMainActivity.instance.takePhotoTime == 0) {
                                                BrowseMainActivity.instance.imageTakeTimeLabel.setText("-");
                                            } else {
                                                double time = (System.currentTimeMillis() - BrowseMainActivity.instance.takePhotoTime) / 1000.0;
                                                String timeStr = BrowseMainActivity.DURATION_FORMAT.format(time);
                                                String takeTime = timeStr + "s";
                                                BrowseMainActivity.instance.imageTakeTimeLabel.setText(timeStr);
                                                BrowseMainActivity.instance.imageTakeTimeLabel.setTextColor(time < 2 ? Color.GREEN : (time < 4 ? MyApplication.appContext.getResources().getColor(R.color.colorOrange) : Color.RED));
                                                BrowseMainActivity.instance.takePhotoTime = 0;
                                                message += "(" + takeTime + ")";
                                                AppUtils.sendUdpReport(BrowseConfig.getBrowseConfig().getDevId(), BrowseMainActivity.instance.takePhotoKey, timeStr);
                                            }
                                            lastBitmap = resultBitmap;
                                            lastImageData = frame;
                                            Snackbar.make(BrowseMainActivity.instance.findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT)
                                                    .setAction("Action", null).show();
                                        }
                                        // Network stats are updated for every decoded frame,
                                        // previews included, converted to seconds.
                                        double uploadTimeD = uploadTime / 1000.0;
                                        double downloadTimeD = downloadTime / 1000.0;
                                        BrowseMainActivity.instance.updateNetStats(uploadTimeD, downloadTimeD);
                                    }
                                });
                            }
                            // Set to -1 so the loop's increment restarts the scan at 0 in the
                            // compacted buffer, picking up a second frame already buffered.
                            frameStart = -1;
                        }
                    }

                }
            } catch (SocketTimeoutException e) {
                // A read timeout is not an error: unless stopped, the outer loop resumes reading
                // and keeps the buffered bytes.
                if (stopped)
                    break;
            } catch (Exception ex) {
                if (stopped)
                    break;
                // Any other error ends the thread; recovery is left to ConnectionManager's
                // watchdog, which sees lastReceiveTime stop advancing.
                Log.w("my.camera", "socket接收错误:", ex);
                break;
            }
        }
    }
}
