package com.zallarel.control.view.list;

import android.content.Intent;
import android.util.Log;

import c.a.a.a_2;

import com.zallarel.control.data.CameraInfo;

import d.c0;
import d.e_2;
import d.f;

import java.io.IOException;

public class CameraInfoCallback implements f {

    public final BrowseConnectActivity activity;
    public final Class targetActivity;

    public CameraInfoCallback(BrowseConnectActivity activity, Class clz) {
        this.activity = activity;
        targetActivity = clz;
    }

    @Override
    public void a(e_2 call, c0 response) {
        try {
            String string = response.h.k();
            // Parse the response body into a CameraInfo
            CameraInfo info = a_2.b(string, CameraInfo.class);
            if (info.isResult()) {
                BrowseConnectActivity.exchangeIp = info.getExchangeIp();
                if (info.isActivateFlag()) {
                    Intent intent = new Intent(activity, targetActivity);
                    activity.startActivity(intent);
                } else
                    activity.runOnUiThread(new ActivateDialogTask(this, info));
            } else
                activity.runOnUiThread(new ErrorMessageTask(this, info));
        } catch (Exception e) {
            Log.e("HttpList", "", e);
        }
    }

    @Override
    public void a(e_2 call, IOException e) {
        Log.e("BrowseConnectActivity", "onFailure", e);
        activity.runOnUiThread(new ServerErrorToast(this));
    }
}
