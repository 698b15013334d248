/*
 * Holds shared static helpers for the browser screen: two string tables built once at class load,
 * a lazily created settings map, a toast helper and the wiring of the download controls. Each
 * table entry is produced by passing a string through decodeString and then StringDecoder.decode,
 * so both decoders must be usable before this class is first touched. The settings map is null
 * until the first putSetting call and keeps the first value stored for each key. setupControls
 * expects a WebHostActivity and starts the download action as soon as its buttons are bound.
 */
package app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.browser2.ActionClickListener;
import app.browser2.TaskRunnable;
import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;

public abstract class BrowserHelper {
    public static int counter = 0;

    public static final String[] primaryStrings;

    public static final String[] secondaryStrings;

    static {
        noop();
        String[] primary = new String[5];
        // The entries for indexes 3 and 4 are computed before indexes 0 to 2 and only placed in
        // the array afterwards, so the call order differs from the array order.
        String primaryFourth = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        String primaryFifth = StringDecoder.decode(decodeString(""));
        noop();
        ViewConfiguration.getPressedStateDuration();
        primary[0] = StringDecoder.decode(decodeString(""));
        noop();
        System.currentTimeMillis();
        primary[1] = StringDecoder.decode(decodeString(""));
        noop();
        Executors.defaultThreadFactory();
        primary[2] = StringDecoder.decode(decodeString(""));
        primary[3] = primaryFourth;
        primary[4] = primaryFifth;
        // The array is assigned to the public final field only after all five slots are filled, so
        // readers never see a partly built table.
        primaryStrings = primary;
        noop();
        TimeUnit.values();
        // The second table has 18 slots, filled in index order from 0 to 17.
        String[] secondary = new String[18];
        secondary[0] = StringDecoder.decode(decodeString(""));
        noop();
        SystemClock.elapsedRealtime();
        secondary[1] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[2] = StringDecoder.decode(decodeString(""));
        noop();
        Resources.getSystem();
        secondary[3] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[4] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[5] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[6] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[7] = StringDecoder.decode(decodeString(""));
        noop();
        secondary[8] = StringDecoder.decode(decodeString(""));
        noop();
        secondary[9] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[10] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[11] = StringDecoder.decode(decodeString(""));
        noop();
        placeholder("", "");
        secondary[12] = StringDecoder.decode(decodeString(""));
        noop();
        Collections.emptySet();
        secondary[13] = StringDecoder.decode(decodeString(""));
        noop();
        Collections.emptySet();
        secondary[14] = StringDecoder.decode(decodeString(""));
        noop();
        Collections.emptySet();
        secondary[15] = StringDecoder.decode(decodeString(""));
        noop();
        secondary[16] = StringDecoder.decode(decodeString(""));
        noop();
        secondary[17] = StringDecoder.decode(decodeString(""));
        secondaryStrings = secondary;
        noop();
    }

    /**
     * Stores a default for a key only if the key is absent, so the first call for a key wins and
     * later calls are ignored, even when the first value stored was null.
     */
    public static void putSetting(String str, String defaultStr){
        // The map is created on first use, so code that reads settings before any putSetting call
        // sees null.
        if (settings == null) {
            settings = new HashMap();
        }
        if (settings.containsKey(str)) {
            noop();
            return;
        }
        if (defaultStr != null) {
            noop();
            placeholder("=", "=");
            // Text of the form key = "value" is reduced to its value: for name = "abc"] the split
            // gives [name , "abc"]], element 1 loses its quotes and the closing bracket, leaving "
            // abc" with its leading space kept.
            if(defaultStr.contains("=")) { //FORMAT: asdf = "etc"
                String[] split = defaultStr.split("=");
                // String.split drops trailing empty parts, so input such as key= yields one
                // element and nothing is stored for the key; with more than one equals sign only
                // the text between the first two is kept.
                if (split != null && split.length >= 2) {
                    String value = split[1];
                    noop();
                    placeholder("\"", "\"");
                    noop();
                    placeholder("", "");
                    value = value.replace("\"", "");
                    noop();
                    System.nanoTime();
                    defaultStr = value.replace("]", "");
                    settings.put(str, defaultStr);
                }
            } else settings.put(str, defaultStr);
        } else settings.put(str, defaultStr);
        noop();
    }

    /**
     * An Activity gets the message posted to its UI thread as a TaskRunnable with code 13; any
     * other context shows a long toast at once, so that caller must be on a thread with a Looper.
     */
    public static void showToast(Context context, String str) {
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new TaskRunnable(context, str, 13));
        } else {
            Toast.makeText(context, str, Toast.LENGTH_LONG).show();
        }
        noop();
    }

    public static void setupControls(Context context, String url) {
        // The cast throws ClassCastException for any context that is not a WebHostActivity.
        final WebHostActivity activity = (WebHostActivity) context;

        activity.downloadPanel.setVisibility(View.VISIBLE);
        // The start listener must be bound before performClick, which runs the start action with
        // the given URL immediately instead of waiting for the user.
        activity.startButton.setOnClickListener(new ActionClickListener(activity, url, 2));
        activity.startButton.performClick();
        // Close and stop use the listener class from app.web with codes 1 and 2, unlike the start
        // button's class from app.browser2.
        activity.closeButton.setOnClickListener(new app.web.ActionClickListener(activity, 1));
        activity.stopButton.setOnClickListener(new app.web.ActionClickListener(activity, 2));
        noop();
    }


    public static String noop(){return "";}

    // Base64-decodes the input and unescapes the extracted part; returns the input unchanged on failure
    public static String decodeString(String primary) {
        String secondary;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = android.util.Base64.decode(primary, Base64.DEFAULT);
            Locale.getDefault();
            String string = new String(bytes);
            noop();
            placeholder("", "");
            secondary = string.split("")[1];
        } catch (Exception ignored) {
            noop();
            return primary;
        }
        ViewConfiguration.getPressedStateDuration();
        noop();
        placeholder("\\'", "\\'");
        noop();
        ViewConfiguration.getPressedStateDuration();
        secondary = secondary.replace("\\'", "'");
        Locale.getDefault();
        noop();
        System.nanoTime();
        noop();
        placeholder("\n", "\n");
        secondary = secondary.replace("", "\n");
        noop();
        placeholder("", "");
        noop();
        placeholder("", "");
        secondary = secondary.replace("", "");
        Thread.currentThread();
        noop();
        return secondary;
    }

    public static void placeholder(String str1, String str2){}

    /**
     * A raw HashMap with no synchronization, written only through putSetting here.
     */
    public static HashMap settings;
}
