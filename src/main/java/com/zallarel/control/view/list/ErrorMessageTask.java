/*
 * Runnable posted to the UI thread that shows the server's message from an unsuccessful
 * camera-info reply in the connect screen's inline error area.
 */
package com.zallarel.control.view.list;

import com.zallarel.camera.bean.CameraInfo;

public class ErrorMessageTask implements Runnable {

    public final CameraInfoCallback callback;
    public final CameraInfo info;

    public ErrorMessageTask(CameraInfoCallback callback, CameraInfo info) {
        this.callback = callback;
        this.info = info;
    }

    @Override
    public void run() {
        callback.activity.showError(info.getMsg());
    }
}
