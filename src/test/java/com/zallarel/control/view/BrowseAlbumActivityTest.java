package com.zallarel.control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;

import app.camera.CameraSizes;
import app.util.AppUtils;

import com.zallarel.camera.R;
import com.zallarel.camera.bean.Config;
import com.zallarel.camera.camera1.MainActivity1;
import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;

import exchange.ExchangeServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import testing.Host;

/** The album and the camera app meet through the exchange's broker, as the two programs do. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumActivityTest {

    ActivityController<MainActivity1> camera;
    ActivityController<BrowseAlbumActivity> album;
    /** The exchange's own client on its broker. */
    MqttClient exchange;
    final List<String> answers = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        ExchangeServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6071");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        Host.bindMqttService(app);
        // Noise compresses badly: the camera's photo is far larger than one 8 KB message.
        Bitmap picture = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 150; y++) {
            for (int x = 0; x < 200; x++) {
                picture.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        File file = new File(AppUtils.getPhotoDirectory(), "album-test.jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(file.length() > 16 * 1024);

        camera = Robolectric.buildActivity(MainActivity1.class).setup();
        exchange = Host.listen("/upper/" + AppUtils.getDeviceCode(), (topic, m) -> answers.add(new String(m.getPayload(), StandardCharsets.UTF_8)));
        assertTrue(Host.cameraListens(exchange, answers));
        BrowseConfig.browseConfig = new BrowseConfig();
        BrowseConfig.getBrowseConfig().setDevId(AppUtils.getDeviceCode());
        BrowseConfig.getBrowseConfig().setDevPwd(Config.getConfig().getPwd());
        BrowseConnectActivity.exchangeIp = "localhost";
        album = Robolectric.buildActivity(BrowseAlbumActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        album.destroy();
        camera.destroy();
        CameraSizes.enabled = false;
        Host.awaitMqttDisconnects();
        exchange.disconnect();
    }

    @Test
    public void listsTheCamerasPhotosAndShowsTheTappedOne() {
        BrowseAlbumActivity screen = album.get();
        assertTrue(Host.idleUntil(() -> !screen.photos.isEmpty(), 10000));
        assertEquals("album-test.jpg", screen.photos.get(0).getFileName());
        screen.photoList.performItemClick(null, 0, 0);
        assertTrue(Host.idleUntil(() -> screen.photoImage.getDrawable() != null, 10000));
        assertEquals(200, ((BitmapDrawable) screen.photoImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void limitedViewShowsActivationPrompt() throws Exception {
        // The camera's page has come: the album listens.
        assertTrue(Host.idleUntil(() -> !album.get().photos.isEmpty(), 10000));
        exchange.publish("/upper/" + AppUtils.getDeviceCode(), "type=VIEW_PHOTO_LIMITED&id=3".getBytes(StandardCharsets.UTF_8), 1, false);
        assertTrue(Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(album.get().getString(R.string.inactivated_device_limit), shadowOf(dialog).getMessage().toString());
    }
}
