package com.google.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /** Puts the picture among the device's, taps the scan button and hands the scanner's answer back. */
    static void scan(BrowseConnectActivity connect, String name, Bitmap picture, long time) throws IOException {
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(time);
        connect.scanButton.performClick();
        Intent request = shadowOf(connect).getNextStartedActivity();
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).create().get();
        assertTrue(scanner.isFinishing());
        shadowOf(connect).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    static BrowseConnectActivity connectScreen() {
        BrowseConfig.browseConfig = new BrowseConfig();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(BrowseConnectActivity.class).create().get();
    }

    @Test
    public void scanFillsConnectFields() throws IOException {
        BrowseConnectActivity connect = connectScreen();
        scan(connect, "qr1.png", AppUtils.createQrCodeBitmap("123,abc", 200, 200), 1_000_000_000L);
        assertEquals("123", connect.devIdEdit.getText().toString());
        assertEquals("abc", connect.devPwdEdit.getText().toString());
        scan(connect, "sub/qr2.png", AppUtils.createQrCodeBitmap("456", 200, 200), 2_000_000_000L);
        assertEquals("456", connect.devIdEdit.getText().toString());
        assertEquals("abc", connect.devPwdEdit.getText().toString());
    }

    @Test
    public void nothingDecodedLeavesTheFields() throws IOException {
        BrowseConnectActivity connect = connectScreen();
        scan(connect, "qr.png", AppUtils.createQrCodeBitmap("123", 200, 200), 1_000_000_000L);
        scan(connect, "blank.png", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888), 2_000_000_000L);
        assertEquals("123", connect.devIdEdit.getText().toString());
    }
}
