/*
 * Shows content in a long Toast over utils.activity, reading the activity only when run() executes
 * rather than at construction.
 */
package com.garririx.sdk;

import android.widget.Toast;

class ShowMessageRunnable implements Runnable {
    final MQUtils utils;
    final String content;

    ShowMessageRunnable(MQUtils utils, String content) {
        this.utils = utils;
        this.content = content;
    }

    @Override
    public void run() {
        Toast.makeText(utils.activity, content, Toast.LENGTH_LONG).show();
    }
}
