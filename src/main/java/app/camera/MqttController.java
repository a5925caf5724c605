package app.camera;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import app.camera.popup.CameraController;
import app.camera.popup.CameraManager;
import app.command.CameraAction;
import app.command.MessageType;
import app.net.Heartbeat;
import app.util.AppUtils;

import com.alibaba.fastjson.JSON;
import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.AdvancedConfig;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.bean.Photo;
import com.zallarel.camera.bean.PhotoPage;
import com.zallarel.camera.bean.PreviewQuality;
import com.zallarel.camera.camera1.MainActivity1;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The camera's command channel: commands arrive on /down/{devId}, answers and status go to
 * /upper/{devId} on the exchange's broker (port 6011).
 */
public class MqttController {
    public static MqttController instance;
    public MqttAndroidClient mqttClient;
    public MqttConnectOptions opts;
    public String upperTopic;
    public String downTopic;
    public Handler handler = new Handler(Looper.getMainLooper());

    public MqttController() {
        instance = this;
    }

    public void start() {
        Config config = Config.getConfig();
        String devId = AppUtils.getDeviceCode();
        upperTopic = "/upper/" + devId;
        downTopic = "/down/" + devId;
        mqttClient = new MqttAndroidClient(MyApplication.appContext, "tcp://" + config.getExchangeHost() + ":6011",
                "collect." + devId);
        mqttClient.setCallback(new MqttCallbackExtended() {
            @Override
            public void connectComplete(boolean reconnect, String serverURI) {
                try {
                    mqttClient.subscribe(downTopic, 1);
                } catch (Exception e) {
                    Log.e("my.mqtt", "subscribe", e);
                }
                MainActivity1.instance.showMqttStatus(true);
            }

            @Override
            public void connectionLost(Throwable cause) {
                MainActivity1.instance.showMqttStatus(false);
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                String payload = new String(message.getPayload(), Charset.forName("UTF-8"));
                try {
                    dispatch(payload);
                } catch (Exception e) {
                    Log.e("my.mqtt", "command failed: " + payload, e);
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        opts = new MqttConnectOptions();
        opts.setCleanSession(true);
        opts.setAutomaticReconnect(true);
        opts.setConnectionTimeout(5);
        opts.setKeepAliveInterval(20);
        String userName = "devId=" + devId + "&devPwd=" + config.getPwd() + "&role=COLLECT&ver="
                + AppUtils.getPackageInfo(MyApplication.appContext).versionName;
        opts.setUserName(userName);
        opts.setPassword(md5(userName + "YOUR_CLIENT_SALT").toCharArray());
        connect();
    }

    /**
     * Retries every 5 s until the first connection; after that paho reconnects by itself.
     */
    public void connect() {
        try {
            mqttClient.connect(opts, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e("my.mqtt", "connect failed", exception);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            connect();
                        }
                    }, 5000);
                }
            });
        } catch (Exception e) {
            Log.e("my.mqtt", "connect", e);
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        try {
            mqttClient.disconnect();
            mqttClient.unregisterResources();
        } catch (Exception e) {
            Log.e("my.mqtt", "disconnect", e);
        }
    }

    public void publish(String msg) {
        try {
            mqttClient.publish(upperTopic, msg.getBytes(Charset.forName("UTF-8")), 1, false);
        } catch (Exception e) {
            Log.e("my.mqtt", "publish failed: " + msg, e);
        }
    }

    public AdvancedConfig selectedConfig() {
        int position = MainActivity1.instance.menuTabs.getSelectedTabPosition();
        return Config.getAdvancedConfigList().get(Math.max(position, 0));
    }

    /**
     * Obeys one command payload such as "id=1&type=ZOOM&idx=2" and publishes the answer.
     */
    public void dispatch(String payload) throws Exception {
        Map<String, String> map = AppUtils.parseQueryString(payload);
        final String id = map.get("id");
        String ack = "type=" + MessageType.SEND_ACK.name() + "&id=" + id;
        CameraManager cm = CameraController.getInstance().cameraManager;
        switch (CameraAction.valueOf(map.get("type"))) {
            case TAKE_PICTURE:
                cm.takePicture();
                publish(ack);
                break;
            case AUTO_FOCUS:
                cm.autoFocus(Float.parseFloat(map.get("xPercent")), Float.parseFloat(map.get("yPercent")),
                        new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                MessageType type = success ? MessageType.AUTO_FOCUS_SUCCESS : MessageType.AUTO_FOCUS_FAIL;
                                publish("type=" + type.name() + "&id=" + id);
                            }
                        });
                break;
            case ZOOM: {
                int idx = Integer.parseInt(map.get("idx"));
                cm.zoom(idx);
                selectedConfig().setZoomIndex(idx);
                Config.saveAdvancedConfigList();
                publish(ack);
                break;
            }
            case EXPOSURE: {
                int idx = Integer.parseInt(map.get("idx"));
                cm.exposure(idx);
                selectedConfig().setExposure(idx);
                Config.saveAdvancedConfigList();
                publish(ack);
                break;
            }
            case PREVIEW_QUANTITY:
                CameraSizes.previewQuality = PreviewQuality.valueOf(map.get("quality"));
                if (cm != null) {
                    cm.startPreview();
                }
                publish(ack);
                break;
            case AUDIO:
                playAudio(map.get("audio"));
                Heartbeat.audioCount++;
                publish(ack);
                break;
            case BROWSE_ONLINE:
                CameraSizes.enabled = true;
                MainActivity1.instance.showVideoSwitchStatus(true);
                publish(online(cm));
                break;
            case BROWSE_OFFLINE:
                CameraSizes.enabled = false;
                MainActivity1.instance.showVideoSwitchStatus(false);
                break;
            case PHOTO_PAGE:
                publish("type=" + MessageType.PHOTO_PAGE.name() + "&id=" + id + "&page="
                        + JSON.toJSONString(photoPage(Long.parseLong(map.get("beginTS")), Long.parseLong(map.get("endTS")))));
                break;
            case VIEW_PHOTO: {
                String fileName = map.get("fileName");
                String photo = AppUtils.readFileAsBase64(fileName);
                publish("type=" + MessageType.VIEW_PHOTO.name() + "&id=" + id + "&fileName=" + fileName
                        + (photo == null || photo.isEmpty() ? "" : "&photo=" + photo));
                break;
            }
            case REBOOT_APP:
                publish(ack);
                AppUtils.restartApp();
                break;
        }
    }

    /**
     * The ONLINE answer: the camera's preview size before any turn, zoom and exposure lists with
     * their current positions (when the camera supports them), LAN address and preview quality.
     */
    public String online(CameraManager cm) {
        boolean ready = CameraController.getInstance().isReady();
        StringBuilder s = new StringBuilder("type=").append(MessageType.ONLINE.name())
                .append("&imgW=").append(ready ? cm.previewWidth : CameraSizes.previewQuality.getWidth())
                .append("&imgH=").append(ready ? cm.previewHeight : CameraSizes.previewQuality.getHeight());
        if (ready && cm.zoomSupported) {
            s.append("&zooms=").append(cm.zoomNames()).append("&current=").append(cm.camera.getParameters().getZoom());
        }
        if (ready && cm.exposureSupported) {
            Camera.Parameters p = cm.camera.getParameters();
            s.append("&exposures=").append(cm.exposureNames()).append("&exposureCurrent=")
                    .append(p.getExposureCompensation() - p.getMinExposureCompensation());
        }
        boolean lan = Config.getConfig().getLanModel();
        s.append("&lanMode=").append(lan);
        String ip = lan ? lanIp() : null;
        if (ip != null) {
            s.append("&lanIp=").append(ip);
        }
        return s.append("&previewQuality=").append(CameraSizes.previewQuality.name()).toString();
    }

    /**
     * This device's first private IPv4 address, or null.
     */
    public static String lanIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("my.mqtt", "lan ip", e);
        }
        return null;
    }

    /**
     * Album files whose time lies in [beginTS, endTS], newest first.
     */
    public PhotoPage photoPage(long beginTS, long endTS) {
        List<Photo> list = new ArrayList<>();
        File[] files = new File(AppUtils.getPhotoDirectory()).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.lastModified() >= beginTS && file.lastModified() <= endTS) {
                    Photo photo = new Photo();
                    photo.setFileName(file.getName());
                    photo.setTime(file.lastModified());
                    list.add(photo);
                }
            }
        }
        list.sort((a, b) -> Long.compare(b.getTime(), a.getTime()));
        PhotoPage page = new PhotoPage();
        page.setList(list);
        page.setTotal(list.size());
        return page;
    }

    public void playAudio(String base64) {
        try {
            File file = new File(MyApplication.appContext.getCacheDir(), "audio.amr");
            FileOutputStream out = new FileOutputStream(file);
            out.write(Base64.decode(base64, Base64.DEFAULT));
            out.close();
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(file.getAbsolutePath());
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("my.mqtt", "play audio", e);
        }
    }
}
