/*
 * Receives the camera-info reply on OkHttp's background thread and decides where the user goes
 * next. A successful reply for an activated device opens the target screen directly. A successful
 * reply for a device that is not activated gets the activation dialog. An unsuccessful reply shows
 * the server's message, and parse or network failures show a generic server-error toast. View work
 * goes through runOnUiThread, and the dialog, error and toast tasks reach the activity and target
 * class through this object's fields.
 */
package com.zallarel.control.view.list;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import com.zallarel.camera.bean.CameraInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

public class CameraInfoCallback implements Callback {

    public final BrowseConnectActivity activity;
    /**
     * The screen to open once the device passes. LaterClickListener also opens it when activation
     * is put off.
     */
    public final Class targetActivity;

    public CameraInfoCallback(BrowseConnectActivity activity, Class clz) {
        this.activity = activity;
        targetActivity = clz;
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            String string = response.body().string();
            // Parse the response body into a CameraInfo
            CameraInfo info = JSON.parseObject(string, CameraInfo.class);
            if (info.isResult()) {
                // Stored for every successful reply, whether or not the device is activated.
                BrowseConnectActivity.exchangeIp = info.getExchangeIp();
                if (info.isActivateFlag()) {
                    Intent intent = new Intent(activity, targetActivity);
                    activity.startActivity(intent);
                } else
                    activity.runOnUiThread(new ActivateDialogTask(this, info));
            } else
                activity.runOnUiThread(new ErrorMessageTask(this, info));
        } catch (Exception e) {
            // Any exception here, including a body that is not valid JSON, ends in the same toast
            // as a network failure.
            Log.e("HttpList", "", e);
            activity.runOnUiThread(new ServerErrorToast(this));
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("BrowseConnectActivity", "onFailure", e);
        activity.runOnUiThread(new ServerErrorToast(this));
    }
}
