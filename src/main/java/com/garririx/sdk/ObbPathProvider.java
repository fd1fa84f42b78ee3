/*
 * Builds the paths of the main and patch expansion files from the package name and the installed
 * versionCode, under Android/obb/<package> on external storage. For example, package com.x at
 * version 7 gives .../Android/obb/com.x/main.7.com.x.obb. Paths are recomputed on each call, and
 * the file's existence is not checked.
 */
package com.garririx.sdk;

import android.content.Context;
import android.os.Environment;

/**
 * The expansion files main.<versionCode>.<package>.obb and patch.<versionCode>.<package>.obb in
 * the app's OBB folder.
 */
public class ObbPathProvider {
    private static ObbPathProvider instance = null;
    private final Context context;

    private ObbPathProvider(Context context) {
        this.context = context;
    }

    public static synchronized ObbPathProvider getInstance(Context context) {
        // Compares contexts by reference: a different Context replaces the cached instance, so
        // only one is kept.
        if (instance == null || instance.context != context) {
            instance = new ObbPathProvider(context);
        }
        return instance;
    }

    public String getMainPath() {
        return getPath("main");
    }

    public String getPatchPath() {
        return getPath("patch");
    }

    private String getPath(String kind) {
        String packageName = context.getPackageName();
        int versionCode = MQUtils.getPackageInfoEx(context, packageName).versionCode;
        String obbDir = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName;
        return obbDir + "/" + kind + "." + versionCode + "." + packageName + ".obb";
    }
}
