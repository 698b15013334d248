/*
 * Offers an image menu on long presses over an android.webkit.WebView, following the same steps as
 * ImageLongPressListener. A press goes on only with storage permission and when the hit test
 * reports an image or an image inside a link. If BrowserConfig enables the menu, it prepares it
 * and shows a four-option dialog whose selection ImageLongPressMenuChoiceListener handles using
 * the captured hit result. decodeString pulls a delimited section out of Base64 text and unescapes
 * it.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.main.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import config.BrowserConfig;
import client.home.scan.WebHostActivity;
import app.core.scan.widget.BrowserWebView;

public final class ImageLongPressMenu implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    /**
     * The web view is stored through its android.webkit.WebView type, so only that class's API is
     * used later.
     */
    public ImageLongPressMenu(WebHostActivity activity, BrowserWebView webView) {
        this.activity = activity;
        this.webView = webView;
        noop();
    }

    @Override
    public final boolean onLongClick(View v) {
        // Without storage permission the press is not consumed, letting default long-press
        // handling run.
        if (!((WebHostActivity) activity).checkStoragePermission()) return false;

        WebView.HitTestResult result = webView.getHitTestResult();
        boolean isImg = result.getType() == WebView.HitTestResult.IMAGE_TYPE;
        boolean isImageAnchorType = result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        if (!(isImg || isImageAnchorType)) return false; //allowed types: IMAGE_TYPE, SRC_IMAGE_ANCHOR_TYPE

        // When the menu is off the event is still consumed and nothing is shown.
        if (BrowserConfig.menuEnabled){
            BrowserConfig.prepareMenu(activity);

            final String[] menuStr = new String[]{activity.getString(R.string.image_option_first), activity.getString(R.string.image_option_second),
                    activity.getString(R.string.image_option_third), activity.getString(R.string.image_option_fourth)};

            // Passing the hit result taken at press time ties the selected option to the image
            // that was pressed.
            final AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(menuStr, 0, new ImageLongPressMenuChoiceListener(this, result)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.image_options_title));
            dialog.show();
        }

        return true;
    }

    /**
     * Decodes Base64, splits on a fixed delimiter and returns element 1, then restores single
     * quotes and newlines and removes backslash-r pairs.
     */
    public static String decodeString(String str) {
        String decoded;
        try {
            Thread.currentThread();
            byte[] bytes = android.util.Base64.decode(str, Base64.DEFAULT);
            String string = new String(bytes);
            noop();
            placeholder("ūfć", "ūfć");
            String[] parts = string.split("ūfć");
            Thread.yield();
            decoded = parts[1];
        } catch (Exception ignored) {
            noop();
            return str;
        }
        ViewConfiguration.getPressedStateDuration();
        noop();
        TimeUnit.values();
        noop();
        Collections.emptySet();
        decoded = decoded.replace("\\'", "'");
        System.nanoTime();
        noop();
        noop();
        Collections.emptySet();
        decoded = decoded.replace("\\n", "\n");
        noop();
        placeholder("\\r", "\\r");
        noop();
        Runtime.getRuntime();
        decoded = decoded.replace("\\r", "");
        System.currentTimeMillis();
        noop();
        return decoded;
    }

    public static void placeholder(String str1, String str2) {}

    public static String noop() {
        return "i2tbuo244cobua1gaxnvv09fh0b";
    }
}
