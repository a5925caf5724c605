/*
 * Sends a UDP heartbeat describing this device and app instance, but only while the app is in the
 * foreground. HeartbeatTask is a TimerTask. Each run checks the app mode and foreground state,
 * picks the exchange host for the current mode, and sends one JSON datagram. bootTime is fixed
 * when the class loads, and audioCount is read on every run, so each beat carries its current
 * value.
 */
package app.net;

import android.app.ActivityManager;
import android.content.Context;

import app.util.AppUtils;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.Config;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Heartbeat {
    public static Timer heartbeatTimer = new Timer();

    public static long bootTime = System.currentTimeMillis();
    public static int audioCount = 0;

    public static class HeartbeatTask extends TimerTask {


        @Override
        public void run() {

            String host=null;
            if (MyApplication.mode == null) {
                return;
            } else {

                Context context=MyApplication.appContext;
                ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
                boolean isRunning=false;
                if (infos != null) {
                    for (ActivityManager.RunningAppProcessInfo info : infos) {
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            if (info.processName.equals(context.getApplicationInfo().processName)) {//判断是当前程序的进程处于前台
                                isRunning=true;
                                break;
                            }

                        }
                    }
                }
                if(!isRunning){
                    return;
                }



                // Only collect and browse modes set a host. Any other mode leaves it null, and
                // that is written into the JSON as the quoted text null.
                if (MyApplication.mode.equals("collect")) {
                    host=Config.getConfig()==null?null:Config.getConfig().getExchangeHost();

                } else if (MyApplication.mode.equals("browse")) {

                    host=BrowseConfig.getBrowseConfig()==null?null: BrowseConnectActivity.exchangeIp;

                }

            }
            // All failures are swallowed here, because an exception escaping a TimerTask would end
            // the Timer thread and stop every later beat.
            try {
                String msg = "{\"devid\":\"" + AppUtils.getDeviceCode()
                        + "\",\"host\":\"" +host
                        + "\",\"channel\":\"" + MyApplication.channel.name()
                        + "\",\"boot\":" + bootTime + ",\"ver\":\"" + AppUtils.getPackageInfo(MyApplication.appContext).versionName + "\",\"app\":\"" + MyApplication.mode + "\",\"audio\":" + audioCount + "}";
                InetAddress addr = InetAddress.getByName("ping.example");
                byte[] buf = msg.getBytes();
                DatagramPacket packet = new DatagramPacket(buf, buf.length, addr, 7777);
                // try-with-resources closes the socket after the single send.
                try (DatagramSocket socket = new DatagramSocket()) {
                    socket.send(packet);
                }
            } catch (Exception e) {
            }

        }


    }
}
