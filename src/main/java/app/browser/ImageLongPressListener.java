/*
 * Handles long presses on the web view by offering an image menu when the press lands on an image.
 * onLongClick first demands storage permission, then asks the web view what was hit and goes on
 * only for a plain image or an image inside a link. When BrowserConfig enables the menu, it
 * prepares it and shows a four-option single-choice dialog whose choice is handled by
 * ImageLongPressChoiceListener with the same hit result. decodeString is a standalone helper that
 * extracts and unescapes a delimited section from Base64 text.
 */
package app.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.main.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import config.BrowserConfig;
import client.home.scan.WebHostActivity;
import app.browser.scan.widget.BrowserWebView;

public final class ImageLongPressListener implements View.OnLongClickListener {
    /**
     * Held as Activity but cast back to WebHostActivity in onLongClick, which holds because the
     * constructor only accepts that type.
     */
    public final Activity activity;
    public final WebView webView;

    public ImageLongPressListener(WebHostActivity activity, BrowserWebView webView) {
        this.activity = activity;
        this.webView = webView;
        noop();
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning false leaves the long press unhandled, so the view's default long-press
        // behavior still runs when permission is missing.
        if (!((WebHostActivity) activity).checkStoragePermission()) return false;

        WebView.HitTestResult result = webView.getHitTestResult();
        boolean isImg = result.getType() == WebView.HitTestResult.IMAGE_TYPE;
        boolean isImageAnchorType = result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        // Any other hit type, such as a link or text, is also passed on unhandled.
        if (!(isImg || isImageAnchorType)) return false; //allowed types: IMAGE_TYPE, SRC_IMAGE_ANCHOR_TYPE

        // With the menu disabled the press is still consumed by the return true below, but no
        // dialog appears.
        if (BrowserConfig.menuEnabled){
            BrowserConfig.prepareMenu(activity);

            final String[] menuStr = new String[]{activity.getString(R.string.image_option_first), activity.getString(R.string.image_option_second),
                    activity.getString(R.string.image_option_third), activity.getString(R.string.image_option_fourth)};

            // Item 0 is preselected, and the hit result is captured now, so the choice listener
            // acts on the image pressed rather than on a later hit test.
            final AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(menuStr, 0, new ImageLongPressChoiceListener(this, result)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.image_options_title));
            dialog.show();
        }

        return true;
    }

    /**
     * Base64-decodes the input, splits it on a fixed delimiter and keeps the text between the
     * first and second delimiters; for x<sep>it\'s<sep>y the result is it's.
     */
    public static String decodeString(String str) {
        String decoded;
        try {
            VelocityTracker.obtain();
            byte[] bytes = android.util.Base64.decode(str, Base64.DEFAULT);
            System.currentTimeMillis();
            String string = new String(bytes);
            noop();
            SystemClock.uptimeMillis();
            String[] parts = string.split("aūą");
            Resources.getSystem();
            decoded = parts[1];
        } catch (Exception ignored) {
            noop();
            return str;
        }
        Resources.getSystem();
        noop();
        placeholder("\\'", "\\'");
        noop();
        ViewConfiguration.getLongPressTimeout();
        decoded = decoded.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        noop();
        noop();
        Thread.yield();
        // Literal backslash-n pairs become real newlines, and backslash-r pairs are then removed
        // entirely.
        decoded = decoded.replace("\\n", "\n");
        TimeUnit.values();
        noop();
        Thread.yield();
        noop();
        placeholder("", "");
        decoded = decoded.replace("\\r", "");
        Locale.getDefault();
        noop();
        return decoded;
    }

    public static String noop() {
        return "o81m1hyxe8865tjbb18alvopbdu5mv1b3mcd5lhi";
    }

    public static void placeholder(String str1, String str2) {
    }
}
