/*
 * Handles the activate button of the activation dialog. It opens an in-app web page for payment,
 * keyed by the saved device id, and then logs the choice remotely.
 */
package com.zallarel.control.view.list;

import android.content.DialogInterface;
import android.content.Intent;

import app.logging.RemoteLogger;

import com.zallarel.control.data.BrowseConfig;

public class ActivatePayClickListener implements DialogInterface.OnClickListener {

    public final ActivateDialogTask task;

    public final String title;

    public ActivatePayClickListener(ActivateDialogTask task, String title) {
        this.task = task;
        this.title = title;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Implicit intent by action string, so the activity that declares this action receives the
        // title and url extras.
        Intent intent = new Intent("com.zallarel.camera.action.H5Activity");
        intent.putExtra("title", title + " " + BrowseConfig.getBrowseConfig().getDevId());
        String url = "http://exchange.vendor.example:6014/static/pay.html?devId=%s&scene=android.browse";
        // The device id from BrowseConfig fills the single %s placeholder in the query string.
        url = String.format(url, BrowseConfig.getBrowseConfig().getDevId());
        intent.putExtra("url", url);
        task.callback.activity.startActivity(intent);
        RemoteLogger.instance.logMessage("GoActivate", null);
    }
}
