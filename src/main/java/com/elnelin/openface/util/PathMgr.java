/*
 * Builds remote URLs and local file paths for the app's web content. Every local path starts from
 * the app's external files directory plus a separator. When that directory is null, the zip and
 * APK helpers return null and mainUrl falls back to the bundled asset page.
 */
package com.elnelin.openface.util;

import android.content.Context;

import java.io.File;

public class PathMgr {

    public static final String webUrl = "http://front.cardgame.example/openface-mobile/androidwww/index.html";

    public static final String assRoot = "www";

    public static final String assZip = "ass.zip";

    public static String remoBaseUrl() {
        return "http://front.cardgame.example";
    }

    private static String apRemoUrl() {
        return "http://www.cardgame.example";
    }

    public static String remoteUrl() {
        return apRemoUrl() + "/openface/version.json";
    }

    public static String mainUrl(Context context) {
        String path = apExterStoPath(context);
        return path != null ? "file://" + path + assRoot + "/index.html" : mainLocalUrl();
    }

    public static String mainLocalUrl() {
        return "file:///android_asset/" + assRoot + "/index.html";
    }

    public static String apExterStoPath(Context context) {

        File sdPath = context.getExternalFilesDir(null);

        // The trailing separator lets callers append file names directly.
        return sdPath != null ? sdPath.getPath() + File.separator : null;

    }

    public static String apExterStoFilePath(Context context) {

        String path = apExterStoPath(context);
        return path != null ? path + assZip : null;
    }

    public static String apExterStoApkPath(Context context) {

        String path = apExterStoPath(context);
        return path != null ? path + apkName : null;
    }


    private static final String apkName = "openface.apk";


}
