// Stand-in for the Cocos2d-x engine's Cocos2dxHelper (the engine is not rebuilt here): the engine's
// writable folder, told by the game activity as the engine's own activity would, and its process end.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
    private static String sWritablePath = "";

    public static void init(Activity activity) {
        sWritablePath = activity.getFilesDir().getAbsolutePath();
    }

    public static String getCocos2dxWritablePath() {
        return sWritablePath;
    }

    public static void terminateProcess() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
