package com.zallarel.camera.camera1;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.camera.ConnectionWatcher;
import app.camera.MqttController;
import app.camera.popup.CameraController;
import app.camera.popup.CameraManager;
import app.command.DeviceStatusTask;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.zallarel.camera.MyApplication;
import com.zallarel.camera.R;
import com.zallarel.camera.bean.AdvancedConfig;
import com.zallarel.camera.bean.Config;

import java.util.Timer;

/**
 * The camera app's screen: this device's id and pairing code (also as the QR code the viewer
 * scans), streaming and command-channel status, photo counters, one tab per schedule and the
 * preview. It opens the camera and starts the command channel, the streamer and the status
 * report.
 */
public class MainActivity1 extends AppCompatActivity implements SurfaceHolder.Callback {
    public static MainActivity1 instance;

    public TextView cameraStatusText;
    public TextView mqttStatusText;
    public TextView takeCountText;
    public TextView takePicSizeText;
    public TextView pictureTimeText;
    public TabLayout menuTabs;
    public SurfaceHolder surfaceHolder;
    public Timer statusTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        MyApplication.mode = "collect";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_main);

        cameraStatusText = findViewById(R.id.textCameraStatus);
        mqttStatusText = findViewById(R.id.textMqttStatus);
        takeCountText = findViewById(R.id.textTakeCount);
        takePicSizeText = findViewById(R.id.textTakePicSize);
        pictureTimeText = findViewById(R.id.textPictureTime);
        menuTabs = findViewById(R.id.menuTabs);

        String devId = AppUtils.getDeviceCode();
        String pwd = Config.getConfig().getPwd();
        ((TextView) findViewById(R.id.textDevice)).setText(getString(R.string.device_id) + ": " + devId + "   "
                + getString(R.string.device_pwd) + ": " + pwd);
        ((ImageView) findViewById(R.id.imageQrCode)).setImageBitmap(AppUtils.createQrCodeBitmap(devId + "," + pwd, 400, 400));
        for (int i = 0; i < Config.getAdvancedConfigList().size(); i++) {
            menuTabs.addTab(menuTabs.newTab().setText(getString(R.string.schedule) + " " + (i + 1)));
        }
        showMqttStatus(false);
        showVideoSwitchStatus(false);
        ((SurfaceView) findViewById(R.id.surfacePreview)).getHolder().addCallback(this);

        if (MyApplication.connectionWatcher == null) {
            MyApplication.connectionWatcher = new ConnectionWatcher();
            MyApplication.connectionWatcher.start();
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        new MqttController().start();
        statusTimer = new Timer();
        statusTimer.schedule(new DeviceStatusTask(), 5000, 5000);
    }

    public void openCamera() {
        CameraManager cameraManager = new CameraManager();
        if (!cameraManager.open()) {
            return;
        }
        CameraController.getInstance().cameraManager = cameraManager;
        AdvancedConfig ac = Config.getAdvancedConfigList().get(Math.max(menuTabs.getSelectedTabPosition(), 0));
        cameraManager.zoom(ac.getZoomIndex());
        if (ac.getExposure() != null) {
            cameraManager.exposure(ac.getExposure());
        }
        cameraManager.display = surfaceHolder;
        cameraManager.startPreview();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    public void showMqttStatus(final boolean connected) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mqttStatusText.setText(connected ? R.string.connected : R.string.offline);
                mqttStatusText.setTextColor(connected ? Color.GREEN : Color.RED);
            }
        });
    }

    public void showVideoSwitchStatus(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cameraStatusText.setText(on ? R.string.streaming_on : R.string.streaming_off);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (CameraController.getInstance().isReady()) {
            CameraController.getInstance().cameraManager.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
    }

    @Override
    public void onDestroy() {
        statusTimer.cancel();
        MqttController.instance.stop();
        if (CameraController.getInstance().isReady()) {
            CameraController.getInstance().cameraManager.release();
        }
        super.onDestroy();
    }
}
