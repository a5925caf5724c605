package app.camera;

import app.camera.socket.PhotoSender;
import app.camera.socket.RelayPhotoSender;
import app.camera.socket.ServerPhotoSender;

import com.zallarel.camera.bean.Config;

/**
 * Streams what PhotoBuffer holds. Producers store into PhotoBuffer and notify lock. In LAN mode
 * the viewer dials this device; otherwise frames go through the exchange relay. A photo that
 * could not be sent is tried again while streaming is on; a preview frame is dropped.
 */
public class ConnectionWatcher extends Thread {
    public final Object lock = new Object();
    public PhotoSender sender;

    public ConnectionWatcher() {
        setDaemon(true);
        sender = Config.getConfig().getLanModel() ? new ServerPhotoSender() : new RelayPhotoSender();
    }

    @Override
    public void run() {
        try {
            while (true) {
                synchronized (lock) {
                    while (PhotoBuffer.state == PhotoBuffer.CaptureState.EMPTY) {
                        lock.wait();
                    }
                }
                byte[] data;
                int length;
                synchronized (PhotoBuffer.class) {
                    data = PhotoBuffer.data;
                    length = PhotoBuffer.length;
                }
                boolean sent = CameraSizes.enabled && sender.send(data, length);
                synchronized (PhotoBuffer.class) {
                    if (PhotoBuffer.data == data && (sent || !CameraSizes.enabled
                            || PhotoBuffer.state != PhotoBuffer.CaptureState.PICTURED)) {
                        PhotoBuffer.state = PhotoBuffer.CaptureState.EMPTY;
                    }
                }
                if (!sent) {
                    Thread.sleep(50);
                }
            }
        } catch (InterruptedException e) {
            sender.stop();
        }
    }
}
