/*
 * Object exposed to page JavaScript; its @JavascriptInterface methods are called on a WebView
 * background thread. down turns a page request into a FileDownloadTask posted to the UI thread.
 * getSource compares a page-supplied string with decoded constants and updates
 * SdkApplication.enabled.
 */
package app.webview;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import client.home.scan.SdkApplication;
import client.home.scan.WebHostActivity;

public final class JsBridge {
    public final WebViewController host;

    public JsBridge(WebViewController controller) {
        super();
        this.host = controller;
        marker();
    }

    public static void placeholder(String str, String str2) {
    }

    // Decodes the Base64 text, keeps the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String str) {
        String part;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] bytes = Base64.decode(str, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            marker();
            Looper.getMainLooper();
            // A missing separator makes [1] throw, and the catch returns the input unchanged.
            part = decoded.split("f\ue7c8\u0111")[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        System.nanoTime();
        marker();
        TimeUnit.values();
        marker();
        String replace = part.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        Executors.defaultThreadFactory();
        marker();
        Collections.emptySet();
        String replace2 = replace.replace("\\n", "\n");
        Runtime.getRuntime();
        marker();
        placeholder("\\r", "\\r");
        marker();
        placeholder("", "");
        String replace3 = replace2.replace("\\r", "");
        System.nanoTime();
        marker();
        return replace3;
    }

    public static String marker() {
        return "wgghke28jjk6hamq3kry3xq0g87e";
    }

    @JavascriptInterface
    public void down(String url, String title) {
        // The context is cast to WebHostActivity; title becomes the file name, so an empty title
        // makes FileDownloadTask generate one, and mode is 0.
        Context context = this.host.context;
        ((WebHostActivity) context).runOnUiThread(new FileDownloadTask(context, title, url, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String str) {
        marker();
        placeholder("x5jDusSTZu6fiMSRdHJ1ZWbun4jEkcO8x5jEkw==", "x5jDusSTZu6fiMSRdHJ1ZWbun4jEkcO8x5jEkw==");
        String decoded = decodeText("x5jDusSTZu6fiMSRdHJ1ZWbun4jEkcO8x5jEkw==");
        // A match on the first value sets enabled to true; a match on the second sets it to
        // decoded.equals(str), which is false there; any other string leaves the flag unchanged.
        if (decoded.equals(str)) {
            SdkApplication.enabled = decoded.equals(str);
        } else {
            marker();
            placeholder("YseYxJVm7p+IxJFmYWxzZWbun4jEke6fiMeYxIE=", "YseYxJVm7p+IxJFmYWxzZWbun4jEke6fiMeYxIE=");
            String decoded2 = decodeText("YseYxJVm7p+IxJFmYWxzZWbun4jEke6fiMeYxIE=");
            if (decoded2.equals(str)) {
                SdkApplication.enabled = decoded.equals(str);
            }
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String str) {
        marker();
    }
}
