// Stand-in for NoHttp (not served here): debug logging switch.
package com.yanzhenjie.nohttp;

import android.util.Log;

public final class Logger {
    private static volatile boolean sDebug = false;
    private static volatile String sTag = "NoHttp";

    private Logger() {
    }

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void setTag(String tag) {
        sTag = tag;
    }

    /**
     * Only info logging exists in this stub; NoHttp's Logger also has verbose, debug, warn and
     * error methods.
     */
    public static void i(String msg) {
        if (sDebug) {
            Log.i(sTag, String.valueOf(msg));
        }
    }
}
