package com.zallarel.control.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.zallarel.camera.MyApplication;
import com.zallarel.camera.bean.Photo;
import com.zallarel.camera.bean.PhotoPage;
import com.zallarel.control.data.BrowseConfig;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrowseAlbumActivityTest {

    final List<String> sent = new ArrayList<>();
    BrowseAlbumActivity activity;

    @Before
    public void setUp() {
        BrowseConfig.browseConfig = new BrowseConfig();
        activity = Robolectric.buildActivity(BrowseAlbumActivity.class).setup().get();
        MyApplication.controlClient.client = new MqttAndroidClient(activity, "tcp://camera.test:1", "c") {
            @Override
            public IMqttDeliveryToken publish(String topic, byte[] payload, int qos, boolean retained) {
                sent.add(new String(payload));
                return null;
            }
        };
    }

    static Photo photo(String name) {
        Photo photo = new Photo();
        photo.setFileName(name);
        return photo;
    }

    @Test
    public void listsPageAndShowsTappedPhoto() {
        MyApplication.controlClient.onConnected.run();
        String[] ts = sent.get(0).replaceAll(".*beginTS=(\\d+)&endTS=(\\d+)", "$1,$2").split(",");
        assertEquals(30L * 24 * 3600 * 1000, Long.parseLong(ts[1]) - Long.parseLong(ts[0]));

        PhotoPage page = new PhotoPage();
        page.setList(Arrays.asList(photo("a.jpg"), photo("b.jpg")));
        activity.onMessage("t", "type=PHOTO_PAGE&id=1&page=" + JSON.toJSONString(page));
        assertEquals(2, activity.photoList.getAdapter().getCount());
        activity.photoList.performItemClick(null, 1, 1);
        assertTrue(sent.get(1).endsWith("&type=VIEW_PHOTO&fileName=b.jpg"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        byte[] jpeg = Arrays.copyOf(out.toByteArray(), out.size() + (4 - out.size() % 3) % 3);
        String base64 = Base64.encodeToString(jpeg, Base64.NO_WRAP);
        assertTrue(base64.endsWith("=="));
        activity.onMessage("t", "type=VIEW_PHOTO&id=2&fileName=b.jpg&photo=" + base64);
        assertEquals(8, ((BitmapDrawable) activity.photoImage.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void limitedViewShowsActivationPrompt() {
        activity.onMessage("t", "type=VIEW_PHOTO_LIMITED&id=3");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.zallarel.camera.R.string.inactivated_device_limit),
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
    }
}
