/*
 * Builds a device status report as a query string and hands it to MqttController.instance.publish
 * each time the timer runs it. A run is skipped unless the MQTT client exists and is connected,
 * and again if the main activity is destroyed or finishing. Battery, camera readiness, signal
 * level and photo-timer settings always go in. Zoom and exposure values are added only when a menu
 * tab is selected and the camera manager reports support for them.
 */
package app.command;

import android.content.Context;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import app.camera.MqttController;
import app.camera.popup.CameraController;
import app.camera.popup.CameraManager;
import app.net.SignalMonitor;

import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.AdvancedConfig;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.camera1.MainActivity1;
import com.google.android.material.tabs.TabLayout;

import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;

public class DeviceStatusTask extends TimerTask {

    @Override
    public void run() {
        TelephonyManager telmg = (TelephonyManager) MyApplication.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        telmg.getSimState();

        MqttAndroidClient mqttClient = MqttController.instance.mqttClient;
        if (mqttClient == null || !mqttClient.isConnected()) {
            return;
        }

        CameraManager mc = CameraController.getInstance().cameraManager;
                // Example: 80% battery, a ready camera and no signal reading yet give
                // type=DEV_STS&battery=80&cameraOpened=1&signal=-1, then the two photo-timer
                // fields.
                String s = "type=" + MessageType.DEV_STS.name()
                        + "&battery=" + ((BatteryManager) MyApplication.appContext.getSystemService(Context.BATTERY_SERVICE)).getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
                        + "&cameraOpened=" + (CameraController.getInstance().isReady() ? 1 : 0)
                        + "&signal=" + SignalMonitor.signalLevel
                        + "&photoTimerFlag=" + Config.getConfig().getPhotoTimerFlag()
                        + "&photoTimerPeriod=" + Config.getConfig().getPhotoTimerPeriod();
                TabLayout tabLayout;
                if(MainActivity1.instance.isDestroyed()||MainActivity1.instance.isFinishing()){
                    return;
                }

                // getSelectedTabPosition returns -1 when no tab is selected. The tab position is
                // used directly as an index into the advanced config list, so tabs and list
                // entries must stay in the same order.
                if ((tabLayout = MainActivity1.instance.menuTabs) != null && tabLayout.getSelectedTabPosition() != -1) {
                    AdvancedConfig ac = Config.getAdvancedConfigList().get(MainActivity1.instance.menuTabs.getSelectedTabPosition());

                    if (mc != null && mc.zoomSupported) {
                        s += "&current=" + ac.getZoomIndex();
                    }
                    if (mc != null && mc.exposureSupported) {

                        if (ac.getExposure() != null)
                            s += "&exposureCurrent=" + ac.getExposure();
                    }
                }
                MqttController.instance.publish(s);
                MainActivity1.instance.showMqttStatus(true);

    }

}
