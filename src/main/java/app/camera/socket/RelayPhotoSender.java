package app.camera.socket;

import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * Sends frames through the exchange relay (port 6013), which hands them to the viewer. The
 * connection opens with the COLLECT identity ended by a 0 byte; the viewer's acks come back on it.
 */
public class RelayPhotoSender extends PhotoSender {
    public Socket socket;
    public AckReader reader;

    @Override
    public boolean reconnect() throws IOException {
        stop();
        Config config = Config.getConfig();
        socket = new Socket();
        socket.connect(new InetSocketAddress(config.getExchangeHost(), 6013), 10000);
        socket.setTcpNoDelay(true);
        String authCode = "role=COLLECT&devId=" + AppUtils.getDeviceCode()
                + "&devPwd=" + config.getPwd()
                + "&ver=" + AppUtils.getPackageInfo(MyApplication.appContext).versionName
                + "&ts=" + System.currentTimeMillis();
        OutputStream out = socket.getOutputStream();
        out.write(authCode.getBytes(Charset.forName("UTF-8")));
        out.write(0);
        out.flush();
        reader = new AckReader(socket);
        return true;
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public void stop() {
        if (reader != null) {
            reader.stopReading();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
