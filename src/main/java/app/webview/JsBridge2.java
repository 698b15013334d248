/*
 * Exposes methods to page JavaScript through @JavascriptInterface, so calls arrive on a background
 * thread rather than the UI thread. down hands a download to the activity's UI thread, and
 * getSource sets the shared SdkApplication.enabled flag from a string the page reports.
 */
package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import client.home.scan.SdkApplication;
import client.home.scan.WebHostActivity;

public final class JsBridge2 {

    public final WebViewSetup host;

    public static String marker() {
        return "sg9zww2fdltu9k6pmvmeni9ejmdrt4z";
    }

    public static void check(String expected, String actual) {
    }

    /**
     * Same decoding as the chrome client's helper but with its own delimiter. It Base64-decodes
     * the input, keeps the piece after the first delimiter, unescapes quotes and newlines and
     * drops escaped carriage returns. On any failure it returns the input unchanged.
     */
    public static String decodeString(String encoded) {
        try {
            Parcel.obtain();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Locale.getDefault();
            String decodedStr = new String(decoded);
            marker();
            Thread.yield();
            String[] parts = decodedStr.split("üüď");
            String content = parts[1];
            Resources.getSystem();
            marker();
            check("\\'", "\\'");
            marker();
            check("'", "'");
            content = content.replace("\\'", "'");
            System.currentTimeMillis();
            marker();
            check("\\n", "\\n");
            marker();
            check("\n", "\n");
            content = content.replace("\\n", "\n");
            marker();
            check("\\r", "\\r");
            marker();
            check("", "");
            content = content.replace("\\r", "");
            ViewConfiguration.getLongPressTimeout();
            marker();
            return content;
        } catch (Exception e) {
            marker();
            return encoded;
        }
    }

    public JsBridge2(WebViewSetup host) {
        this.host = host;
        marker();
    }

    @JavascriptInterface
    public void down(String url, String title) {
        // Page calls run off the UI thread, so the FileDownloadTask is posted to it; the cast
        // requires the host context to be a WebHostActivity.
        Context context = host.context;
        ((WebHostActivity) context).runOnUiThread(new FileDownloadTask(context, title, url, 1));
        marker();
    }

    /**
     * Compares the page's text with two decoded values. A match with the first sets enabled to
     * true. A match with the second sets it to false, because str1.equals is evaluated again there
     * and cannot match. Any other text leaves the flag untouched.
     */
    @JavascriptInterface
    public void getSource(String resultText) {
        marker();
        String key1 = "w7zHlMSPw7zDvMSPdHJ1ZcO8w7zEj8eYZMSR";
        check(key1, key1);
        String str1 = decodeString(key1);
        if (!str1.equals(resultText)) {
            marker();
            String key2 = "YsO8xJHDvMO8xI9mYWxzZcO8w7zEj2ZhxJM=";
            check(key2, key2);
            String str2 = decodeString(key2);
            if (str2.equals(resultText)) {
                boolean match2 = str1.equals(resultText);
                SdkApplication.enabled = match2;
            }
        } else {
            boolean match1 = str1.equals(resultText);
            SdkApplication.enabled = match1;
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String target) {
        marker();
    }
}
