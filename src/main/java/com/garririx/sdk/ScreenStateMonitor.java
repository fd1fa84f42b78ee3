/*
 * Watches screen on and off broadcasts. start stores the listener and registers a
 * ScreenStateReceiver on the context for ACTION_SCREEN_ON and ACTION_SCREEN_OFF, and stop
 * unregisters it. The PowerManager.isScreenOn method is looked up by reflection on every
 * construction.
 */
package com.garririx.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.Method;

public class ScreenStateMonitor {
    private static Method isScreenOnMethod = null;
    private ScreenStateReceiver screenReceiver = null;
    ScreenStateListener listener = null;
    private Context context = null;

    public ScreenStateMonitor(Context context) {
        this.context = context;
        screenReceiver = new ScreenStateReceiver(this);

        try {
            // If the lookup fails, the trace is printed and the static field keeps its previous
            // value, which is null on the first construction.
            isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    private void registerReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * stop must follow start, because unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    public void stop() {
        context.unregisterReceiver(screenReceiver);
    }

    public void start(ScreenStateListener l) {
		this.listener = l;
		registerReceiver();
	}
}
