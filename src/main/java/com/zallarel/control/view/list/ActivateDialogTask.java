/*
 * Shows, on the UI thread, the prompt that appears when the camera-info lookup succeeds but the
 * device is not activated. The message text comes from the returned CameraInfo. The positive
 * button leads to the payment page through ActivatePayClickListener, and the negative one goes on
 * to the requested screen through LaterClickListener. Both listeners reach the activity through
 * the stored callback.
 */
package com.zallarel.control.view.list;

import android.app.AlertDialog;

import com.zallarel.camera.R;
import com.zallarel.camera.bean.CameraInfo;

public class ActivateDialogTask implements Runnable {

    public final CameraInfoCallback callback;
    public final CameraInfo info;

    public ActivateDialogTask(CameraInfoCallback callback, CameraInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(callback.activity);
        builder.setTitle(callback.activity.getResources().getString(R.string.activate_prompt));
        builder.setIcon(R.drawable.info_warn);
        builder.setMessage(info.getActivateMsg());
        String name = callback.activity.getResources().getString(R.string.activate);
        // The button's label is passed along so the payment page title can reuse it.
        builder.setPositiveButton(name, new ActivatePayClickListener(this, name));
        builder.setNegativeButton(callback.activity.getResources().getString(R.string.later), new LaterClickListener(this));
        builder.show();
    }
}
