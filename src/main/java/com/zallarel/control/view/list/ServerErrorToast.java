/*
 * Runnable posted to the UI thread that shows a long toast with the generic server-error text
 * whenever the camera-info request fails or its reply can't be handled.
 */
package com.zallarel.control.view.list;

import android.widget.Toast;

import com.zallarel.camera.R;

public class ServerErrorToast implements Runnable {

    public final CameraInfoCallback callback;

    public ServerErrorToast(CameraInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.activity, callback.activity.getString(R.string.server_exception), Toast.LENGTH_LONG).show();
    }
}
