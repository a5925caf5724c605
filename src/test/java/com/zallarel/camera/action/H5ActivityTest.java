package com.zallarel.camera.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.net.JsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {

    @Test
    public void loadsUrlWithBridge() {
        String url = "http://pay.camera-vendor.example:6014/static/pay.html?devId=7";
        Intent intent = new Intent("com.zallarel.camera.action.H5Activity").putExtra("title", "Activate 7").putExtra("url", url);
        assertEquals(H5Activity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(url, web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface("android") instanceof JsBridge);
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertEquals("Activate 7", activity.getTitle().toString());
    }
}
