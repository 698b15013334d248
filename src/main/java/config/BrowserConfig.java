package config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;

/** The browser's settings, read by the web views and their clients. */
public final class BrowserConfig {
    public static SharedPreferences prefs;
    public static String userAgent = "";
    public static String customTitle = "";
    public static String injectScript = "";
    /** Comma-separated entries; when set, web links matching none of them leave the app. */
    public static String blockedHosts = "";
    public static String orientationSetting = "";
    public static boolean cacheEnabled = false;
    public static boolean useDefaultScript = false;
    public static boolean showBottomBar = false;
    public static boolean disableVideoFullscreen = false;
    public static boolean fullScreenEnabled = false;
    public static boolean popupMenuEnabled = false;
    public static boolean menuEnabled = true;
    /** Which web view the main screen uses: 0 the system one, 1 the X5 one, 2 X5 with the screen's own clients. */
    public static int webViewMode = 1;

    private BrowserConfig() {
    }

    public static void prepareMenu(Activity activity) {
        if (prefs == null) {
            prefs = activity.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
    }

    /** Writes the bytes of a Base64 payload to path. */
    public static void saveDataUrl(String base64Data, String path) throws IOException {
        byte[] data = Base64.decode(base64Data, Base64.DEFAULT);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
    }
}
