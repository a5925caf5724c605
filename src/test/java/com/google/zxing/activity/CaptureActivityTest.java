package com.google.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import app.util.AppUtils;

import com.zallarel.control.data.BrowseConfig;
import com.zallarel.control.view.list.BrowseConnectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    static ShadowActivity scan(String name, Bitmap picture, long time) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        Activity activity = Robolectric.buildActivity(CaptureActivity.class).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity);
    }

    static Intent scanned(String name, String text, long time) throws IOException {
        ShadowActivity result = scan(name, AppUtils.createQrCodeBitmap(text, 200, 200), time);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        return result.getResultIntent();
    }

    @Test
    public void scanFillsConnectFields() throws IOException {
        BrowseConfig.browseConfig = new BrowseConfig();
        BrowseConnectActivity connect = Robolectric.buildActivity(BrowseConnectActivity.class).create().get();
        connect.onActivityResult(11002, Activity.RESULT_OK, scanned("qr1.png", "123,abc", 1_000_000_000L));
        assertEquals("123", connect.devIdEdit.getText().toString());
        assertEquals("abc", connect.devPwdEdit.getText().toString());
        connect.onActivityResult(11002, Activity.RESULT_OK, scanned("sub/qr2.png", "456", 2_000_000_000L));
        assertEquals("456", connect.devIdEdit.getText().toString());
        assertEquals("abc", connect.devPwdEdit.getText().toString());
    }

    @Test
    public void cancelsWhenNothingDecodes() throws IOException {
        scanned("qr.png", "123", 1_000_000_000L);
        ShadowActivity result = scan("blank.png", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 2_000_000_000L);
        assertEquals(Activity.RESULT_CANCELED, result.getResultCode());
    }
}
