package com.garririx.sdk;

import android.app.Application;

/**
 * Base application of the game; GameApplication installs the crash handler on top of it.
 */
public class MQApplication extends Application {
}
