package app.remote.mqtt;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import app.net.ErrorReporter;
import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.PreviewQuality;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Random;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * 远程控制客户端
 */

public class MqttRemoteClient {
    public static final DecimalFormat df=new DecimalFormat("##0.##");
    public boolean connected=false;
    public MqttAndroidClient client;
    public String upperTopic;//上行通道
    public String downTopic;//下行通道
    public boolean reconnect;
    public MqttConnectOptions opts;
    public Handler reconnectHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){
                if(!connected){
                    connect();
                }
            }
        }
    };
    public Activity activity;
    public MessageListener messageListener;
    public Runnable onConnected;
    public IMqttActionListener connectListener=new IMqttActionListener() {
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            Log.i("my.mqtt","连接成功 ");
            connected=true;
            try {
                client.subscribe(upperTopic,0);
            } catch (MqttException e) {
                e.printStackTrace();
            }
            if(onConnected!=null){
                onConnected.run();
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, final Throwable exception) {
            exception.printStackTrace();
            Log.i("my.mqtt","onFailure 连接失败:"+exception.getMessage());
            connected=false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"onFailure 连接失败",Toast.LENGTH_SHORT).show();
                }
            });

            if(reconnect){
                reconnectHandler.sendEmptyMessageDelayed(1,5000);
            }
        }
    };
    public long lastFocusTime=0;
    public MqttCallback callback=new MqttCallback() {
        @Override
        public void connectionLost(Throwable cause) {
            Log.i("my.mqtt","连接断开");
            if(!reconnect){
                return;
            }
            connect();
        }

        @Override
        public void messageArrived(final String topic, MqttMessage message) throws Exception {
            final String payload=new String(message.getPayload(), Charset.forName("UTF-8"));
            Log.i("my.mqtt","收到"+topic+","+payload);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        messageListener.onMessage(topic,payload);
                    }catch (Exception e){
                        ErrorReporter.reportException(e.toString() +
                                ","+topic+","+payload,e);
                    }
                }
            });
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            Log.i("my.mqtt","deliveryComplete");
        }
    };

    public final void connect(){
        Log.v("MqttRemote","是否链接成功："+client.isConnected());
        if(!client.isConnected()){
            try {
                client.connect(opts,null,connectListener);
            } catch (MqttException e) {
                Log.e("MqttRemote","doClientConnection:",e);
            }
        }
    }
    public void start(Activity context,MessageListener listener,Runnable onConnected){
        activity=context;
        messageListener=listener;
        this.onConnected=onConnected;
        reconnect=true;
        if(BrowseConfig.getBrowseConfig().isNotFull()){
            Log.e("my.mqtt","请先配置参数");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"请先配置参数",Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        disconnect(reconnect);
        upperTopic="/upper/"+ BrowseConfig.getBrowseConfig().getDevId();
        downTopic="/down/"+BrowseConfig.getBrowseConfig().getDevId();
        String tcpUrl="tcp://"+ BrowseConnectActivity.exchangeIp+":6011";
        client=new MqttAndroidClient(MyApplication.appContext,tcpUrl,
                "console."+String.format("%05d",new Random().nextInt(Integer.MAX_VALUE)));
        client.setCallback(callback);

        opts = new MqttConnectOptions();
        opts.setCleanSession(true);
        opts.setConnectionTimeout(5);
        opts.setKeepAliveInterval(20);

        String userName="devId="+ BrowseConfig.getBrowseConfig().getDevId()+"&devPwd="+
                BrowseConfig.getBrowseConfig().getDevPwd()+"&role=CONSOLE&ver="+ AppUtils.getPackageInfo(MyApplication.appContext).versionName;
        String clientKey="YOUR_CLIENT_SALT";
        String keyStr=userName+clientKey;
        String hash=null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(keyStr.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for(byte a : digest.digest()) {
                sb.append(String.format("%02x", a & 0xff));
            }
            hash=sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        opts.setUserName(userName);
        opts.setPassword(hash.toCharArray());
        connect();
    }

    /*
    * 自动聚焦
    * */
    public void autoFocus(float xPercent, float yPercent){
        if(Math.abs(System.currentTimeMillis()-lastFocusTime)<2000){
            Log.i("my.mqtt","2秒内不能连接请求对焦");
            return;
        }
        lastFocusTime=System.currentTimeMillis();
        String xPercentStr=df.format(xPercent);
        String yPercentStr=df.format(yPercent);
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.AUTO_FOCUS.name()+
                "&xPercent="+(xPercentStr)+"&yPercent="+(yPercentStr)+"&photo=0";
        publish(msg);
    }

    /*
    * 参数：等级
    * */
    public void exposure(int level) {
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.EXPOSURE.name()+"&idx="+level;
        publish(msg);
    }
    public void photoPage(long bTS,long eTS){
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.PHOTO_PAGE.name()+"&beginTS="+bTS+"&endTS="+eTS;
        publish(msg);
    }

    /*
    * 参数： 质量
    * */
    public void previewQuality(PreviewQuality quality) {
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.PREVIEW_QUANTITY.name()+"&quality="+quality.name();
        publish(msg);
    }
    public final void publish(String msg){
        try{
            client.publish(downTopic, msg.getBytes(), 1, false);
        }catch (Exception e){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity,"MQTT通讯错误，请检查网络",Toast.LENGTH_SHORT).show();
                }
            });
        }

    }
    public void disconnect(boolean reconnect){
        this.reconnect=reconnect;
        try {
            if(client!=null){
                client.close();
            }
            client.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String takePicture(){
        String id=""+System.currentTimeMillis();
        String msg="id="+id+"&type="+CommandType.TAKE_PICTURE.name();
        publish(msg);
        return id;
    }

    public void zoom(int factor){
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.ZOOM.name()+"&idx="+factor;
        publish(msg);
    }
    public void audio(String base64){
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.AUDIO.name()+"&audio="+base64;
        publish(msg);
    }

    /**
     * 查看大图
     */
    public void viewPhoto(String fileName) {
        String msg="id="+(System.currentTimeMillis())+"&type="+ CommandType.VIEW_PHOTO.name()+"&fileName="+fileName;
        publish(msg);
    }
}
