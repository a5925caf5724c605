package com.zallarel.camera;

import android.app.Application;
import android.content.Context;

import app.browse.ConnectionManager;
import app.camera.ConnectionWatcher;
import app.net.ErrorReporter;
import app.net.Heartbeat;
import app.net.SignalMonitor;
import app.remote.mqtt.MqttRemoteClient;

import com.zallarel.camera.bean.ChannelEnum;

/**
 * One application for both programs: mode is "browse" in the remote app and "collect" in the
 * camera app.
 */
public class MyApplication extends Application {

    public static Context appContext;
    public static MyApplication instance;
    public static ChannelEnum channel = ChannelEnum.DVLP;
    public static String mode;

    public static MqttRemoteClient controlClient;
    public static ConnectionManager previewClient;
    public static boolean browseActive;
    public static ConnectionWatcher connectionWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        instance = this;
        ErrorReporter.installCrashHandler();
        Heartbeat.heartbeatTimer.schedule(new Heartbeat.HeartbeatTask(), 60000, 60000);
        SignalMonitor.listenSignalStrength();
    }

    public static void init() {
        mode = "browse";
        browseActive = true;
        controlClient = new MqttRemoteClient();
    }

    public void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
