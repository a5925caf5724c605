/*
 * Runs a background reader for one client socket that collects 4-byte acknowledgements and decodes
 * each as a big-endian frame tag. When a tag matches the last one PhotoSender wrote, it sets
 * ServerPhotoSender.frameReady so the next frame may be sent. The constructor starts the thread
 * itself once both streams are open. However the loop ends, it decrements
 * SocketServer.activeClients, and the last reader to finish turns streaming off.
 */
package app.camera.socket;

import android.util.Log;

import app.camera.CameraSizes;
import app.util.AppUtils;

import com.zallarel.camera.camera1.MainActivity1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class AckReader extends Thread {
    public Socket socket;
    public boolean running = true;
    public InputStream input;
    public OutputStream output;
    public byte []ackBuffer = new byte[4];

    public AckReader(Socket socket) throws IOException {
        this.socket = socket;
        input = this.socket.getInputStream();
        output = this.socket.getOutputStream();
        this.start();
    }

    @Override
    public void run() {
        int filled = 0;
        try {
            while (running && socket.isConnected() && !socket.isClosed()) {
                // Reads only the bytes still missing, so an acknowledgement split across several
                // reads is reassembled in ackBuffer.
                int len = input.read(ackBuffer, filled, ackBuffer.length - filled);
                if (len == -1) {
                    break;
                }
                try {
                    Thread.sleep(50);
                }catch (InterruptedException ex){
                    ex.printStackTrace();
                }

                filled += len;
                if(filled <ackBuffer.length){
                    continue;
                }
                filled = 0;

                int tag = 0;
                // Bytes 00 00 03 E9 give tag 1001.
                for (int i = 0; i < 4; i++) {
                    tag <<= 8;
                    tag |= (ackBuffer[i] & 0xFF);

                }

                int now = (int) AppUtils.getMillisOfDay();
                if (tag == PhotoSender.frameTag) {
                    ServerPhotoSender.frameReady = true;
                }

                // Tags are milliseconds of the day, so now minus tag approximates the round trip
                // of that frame.
                Log.i("my.camera", "接收成功：" + tag + "用时：" + (now - tag) + "ms");
            }
            output.close();
            input.close();
            socket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }finally {
            if (SocketServer.activeClients.decrementAndGet() == 0) {
                CameraSizes.enabled = false;
                MainActivity1.instance.showVideoSwitchStatus(false);
            }
        }
    }

    /**
     * Checked only between reads, so a blocked read still waits for data or for the socket to
     * close.
     */
    public void stopReading(){
        running = false;
    }
}
