/*
 * Callbacks that ScreenStateReceiver calls when the screen turns on or off.
 */
package com.garririx.sdk;

public interface ScreenStateListener {
    void onScreenOn();

    void onScreenOff();
}
