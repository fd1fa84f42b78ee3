/*
 * Shows or updates the shared progress dialog in utils.progressDialog. The first run creates it,
 * makes it non-cancelable and shows it. Later runs, while it exists, only change its message. It
 * touches views, so it belongs on the UI thread.
 */
package com.garririx.sdk;

import android.app.Activity;
import android.app.ProgressDialog;

class LoadBeginRunnable implements Runnable {
    final MQUtils utils;
    final Activity activity;
    final String message;

    LoadBeginRunnable(MQUtils utils, Activity activity, String message) {
        this.utils = utils;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        if (utils.progressDialog == null) {
            utils.progressDialog = new ProgressDialog(activity);
            utils.progressDialog.setCancelable(false);
            utils.progressDialog.setMessage(message);
            utils.progressDialog.show();
        } else {
            utils.progressDialog.setMessage(message);
        }
    }
}
