/*
 * Accepts client connections on an AsyncTask pool thread and keeps only the newest one. Each new
 * socket shuts down and closes the previous client, gets its own AckReader, increments
 * activeClients and switches streaming on. The loop runs until running is false or accept throws,
 * for instance when the server socket is closed, and the server is then closed.
 */
package app.camera.socket;

import android.os.AsyncTask;

import app.camera.CameraSizes;

import com.zallarel.camera.camera1.MainActivity1;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

public class SocketServer extends ServerSocket{

    public Socket client = null;
    /**
     * Incremented once per accepted socket and decremented once when that socket's AckReader ends,
     * so it counts the readers still running.
     */
    public static AtomicInteger activeClients = new AtomicInteger(0); // 原子整数类型，保证线程安全
    public AckReader reader = null;
    public boolean running = true;

    public SocketServer(int port) throws IOException {
        super (port);
    }

    public void startAccepting() {
        new AsyncTask() {
            @Override
            public Object doInBackground(Object[] params) {
                try {
                    while (running) {
                        Socket socket = accept();

                        try{
                            if(client != null){
                                client.shutdownInput();
                                client.shutdownOutput();
                                client.close();
                                reader.running = false;
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        client = socket;
                        reader = new AckReader(socket);
                        activeClients.addAndGet(1);
                        // Streaming is switched on for every new client; AckReader switches it off
                        // only when the count drops to zero.
                        CameraSizes.enabled = true;
                        MainActivity1.instance.showVideoSwitchStatus(true);
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                return null;
            }


        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
