/*
 * Broadcast receiver that forwards screen-on and screen-off broadcasts to monitor.listener. The
 * listener is read at each broadcast, so one set later still receives events.
 */
package com.garririx.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ScreenStateReceiver extends BroadcastReceiver {
    final ScreenStateMonitor monitor;

    ScreenStateReceiver(ScreenStateMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener, or for any other action, the broadcast is ignored.
        if (monitor.listener == null) {
            return;
        }
        if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            monitor.listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            monitor.listener.onScreenOff();
        }
    }
}
