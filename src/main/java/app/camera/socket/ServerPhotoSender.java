/*
 * Listens on port 6013 and writes frames to whichever client SocketServer accepted last, never
 * reconnecting on its own. It adds flow control: a frame is sent only after the previous one was
 * acknowledged, or once 2 seconds have passed without an acknowledgement.
 */
package app.camera.socket;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;

public class ServerPhotoSender extends PhotoSender {
    public SocketServer server;

    @Override
    public void stop(){
        if(server != null) {
            server.running = false;
            if(server.reader != null) {
                server.reader.stopReading();
            }
            try {
                server.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    public ServerPhotoSender(){
        try {
            // A bind failure is only printed, leaving server null; getSocket then returns null and
            // each send pauses and returns false.
            server =  new SocketServer(6013);
            server.startAccepting();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public Socket getSocket() {
        if(server == null) {
            Log.w(ServerPhotoSender.class.getName(),"server is null");
            return null;
        }
        return server.client;
    }

    @Override
    //接体不重连
    public boolean reconnect() {
        return false;
    }

    public static boolean frameReady = true;
    public long lastSendMillis;

    @Override
    public boolean send(byte[] data, int length){
        if(!frameReady && Math.abs(System.currentTimeMillis() - lastSendMillis) < 2000){//2000ms没发现接收消息，重新启动发
            Log.i(ServerPhotoSender.class.getName(), "丢弃图片");
            return false;
        }
        lastSendMillis = System.currentTimeMillis();
        // Cleared before every attempt and set again by AckReader when the matching tag comes
        // back.
        frameReady = false;
        return super.send(data, length);
    }

}
