/*
 * Writes one JPEG frame to a socket supplied by a subclass and appends a footer carrying a
 * time-based frame tag, which AckReader later matches against acknowledgements. The write runs on
 * a single-thread executor with an 8-second limit. After a successful send, the status text colour
 * reflects how long the send took. On any failure the socket is closed, the executor is replaced
 * and the text turns red, and lastTimeoutMillis, set on the UI thread, keeps it from going green
 * again for 3 seconds.
 */
package app.camera.socket;

import android.graphics.Color;
import android.util.Log;

import app.camera.CameraSizes;
import app.camera.PhotoBuffer;
import app.net.SignalMonitor;
import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.camera.camera1.MainActivity1;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

 public abstract class PhotoSender {
    /**
     * Replaced after every failed send, so a write still blocked on a dead socket cannot hold up
     * the next frame.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public long lastTimeoutMillis = 0;
    /**
     * Static and shared with AckReader, which compares each incoming acknowledgement against the
     * latest value.
     */
    public static int frameTag;

    abstract public boolean reconnect() throws IOException;
    abstract public Socket getSocket();
    abstract public void stop();

    public boolean send(byte[] data, int length)
    {
        Socket socket = getSocket();
        try {

            if(socket==null || !socket.isConnected() || socket.isClosed()) {
                Log.i("my.camera", "连接断开，重新连接");
                // A failed reconnect costs a 3-second pause before false is returned, so repeated
                // calls without a connection are spaced out.
                if(!reconnect()){
                    Log.e("my.camera", "连接camera socket 失败");
                    Thread.sleep(3000);
                    return false;
                }
                socket = getSocket();
            }
            Log.i("my.camera", "开始发送");
            long startAt = System.currentTimeMillis();
            // The low two bits are cleared and bit 0 then marks a PHOTO capture; e.g. 1000 ms into
            // the day gives 1000, or 1001 for a photo.
            frameTag = (int)AppUtils.getMillisOfDay() & 0xFFFFFFFC;
            if(PhotoBuffer.mode == PhotoBuffer.CaptureMode.PHOTO){
                frameTag = frameTag | 1;
            }

            byte tagBytes[] = new byte[4];
            for(int i=0;i<4;++i) {
                // Big-endian order: tag 1001 becomes 00 00 03 E9.
                tagBytes[i]= (byte) ((frameTag >> (32 - (i+1) * 8)) & 0xFF);
            }

            // The tag appears twice and is followed by FF D9, the JPEG end-of-image marker.
            final byte[] footer = new byte[]{tagBytes[0], tagBytes[1], tagBytes[2], tagBytes[3],
                    tagBytes[0], tagBytes[1], tagBytes[2], tagBytes[3], (byte) 0xff,
                    (byte) 0xD9};

            final Socket connected = socket;
            Future<Boolean> future = executor.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws IOException {
                    connected.getOutputStream().write(data, 0, length);
                    connected.getOutputStream().write(footer);
                    connected.getOutputStream().flush();
                    return true;

                }
            });
            // 等待线程完成，最多等待8秒
            future.get(8, TimeUnit.SECONDS);
            // 如果发送操作成功完成，返回true

            {//监控是否超时
                long now = System.currentTimeMillis();
                long sendCost = now - startAt;
                Log.d("my.camera", "############ id:" + frameTag + "成功发送字节:" + length + ",发送耗时:" + sendCost + "ms");
                // Full preview frames are judged against the preview period, anything else against
                // 2000 ms; the colour turns orange when a send takes over half of it, e.g. more
                // than 1000 ms outside full preview.
                long timeoutMillis = PhotoBuffer.mode == PhotoBuffer.CaptureMode.PREVIEW_FULL ? CameraSizes.previewQuality.getPreviewPeriod() : 2000;
                if(sendCost > timeoutMillis/2){//大于预览周期【结合预览周期的一半】
                    MainActivity1.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity1.instance.cameraStatusText.setTextColor(MyApplication.appContext.getResources().getColor(R.color.colorOrange));
                        }
                    });
                }else if(System.currentTimeMillis() - lastTimeoutMillis > 3000){//3秒内曾经超时则保持为红色
                    MainActivity1.instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity1.instance.cameraStatusText.setTextColor(Color.GREEN);
                        }
                    });
                }
            }

            return true;

        } catch (Exception e) {
            // err timeout or others

            if(e instanceof TimeoutException) {
                // A timeout also shows a snackbar naming weak Wi-Fi when SignalMonitor.signalLevel
                // is -1 and the mobile network otherwise.
                Log.e("my.camera", "########### 发送超时 TimeoutException");
                MainActivity1.instance.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity1.instance.cameraStatusText.setTextColor(Color.RED);
                        lastTimeoutMillis = System.currentTimeMillis();
                        String wifiTip = SignalMonitor.signalLevel == -1 ? MainActivity1.instance.getResources().getString(R.string.wifi_bad):MainActivity1.instance.getResources().getString(R.string.mobile_network_bak);
                        Snackbar.make(MainActivity1.instance.findViewById(android.R.id.content), MainActivity1.instance.getResources().getString(R.string.transmission_timeout) + "，" + wifiTip, Snackbar.LENGTH_SHORT)
                                .setAction("Action", null).show();

                    }
                });
            }
            Log.e("my.camera", "########### 发送错误"+(e.getClass().getName()));
            Log.e("my.camera", "########### 断开连接");

            if(socket!=null) {
                try {
                    socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // shutdownNow interrupts the worker, and a fresh executor is needed because a
            // shut-down one rejects new tasks.
            executor.shutdownNow();
            executor = Executors.newSingleThreadExecutor();

            MainActivity1.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MainActivity1.instance.cameraStatusText.setTextColor(Color.RED);
                    lastTimeoutMillis = System.currentTimeMillis();
                }
            });
            return false;

        }
    }
}
