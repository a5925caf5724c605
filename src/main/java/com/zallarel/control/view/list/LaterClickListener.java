/*
 * Handles the later button of the activation dialog. It skips activation, opens the originally
 * requested screen taken from the callback behind the dialog, then logs that choice remotely.
 */
package com.zallarel.control.view.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.logging.RemoteLogger;

public class LaterClickListener implements DialogInterface.OnClickListener {

    public final ActivateDialogTask task;

    public LaterClickListener(ActivateDialogTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraInfoCallback callback = task.callback;

        Intent intent = new Intent(callback.activity, callback.targetActivity);
        callback.activity.startActivity(intent);
        RemoteLogger.instance.logMessage("LaterActivate", null);
    }
}
