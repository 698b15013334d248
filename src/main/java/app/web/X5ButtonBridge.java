/*
 * Gives page JavaScript four handlers that act on the host activity's x5WebView. Each handler
 * first checks for the web view's X5 extension and, when it exists, shows a long toast and passes
 * a Bundle of two booleans and one int to invokeMiscMethod. The handlers differ only in those
 * values. Custom sets the first flag with 2, the lite window sets the second flag with 2, page
 * video sets neither flag with 1, and the X5 button sets neither flag with 2. Every key, toast
 * text and method name is computed by passing decodeLabel output through StringDecoder.decode.
 */
package app.web;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;

import app.core.scan.StringDecoder;
import client.home.scan.WebHostActivity;

// 供网页 JS 调用的接口
public final class X5ButtonBridge {
    public final WebHostActivity host;

    @JavascriptInterface
    public void onCustomButtonClicked() {
        final WebHostActivity activity = host;
        // Without an extension the handler does nothing: no toast and no call.
        if (activity.x5WebView.getX5WebViewExtension() != null) {
            Toast.makeText(activity, StringDecoder.decode(decodeLabel("")), Toast.LENGTH_LONG).show();
            final Bundle menu = new Bundle();
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), true);
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            menu.putInt(StringDecoder.decode(decodeLabel("")), 2);
            // The extension is fetched a second time after the null check, so this assumes it
            // stays non-null between the two calls.
            final IX5WebViewExtension x5WebViewExtension = activity.x5WebView.getX5WebViewExtension();
            // The extension receives only the method name and the Bundle, and any result is not
            // read.
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeLabel("")), menu);
        }
        emptyTag();
    }

    @JavascriptInterface
    public void onLiteWndButtonClicked() {
        final WebHostActivity activity = host;
        if (activity.x5WebView.getX5WebViewExtension() != null) {
            Toast.makeText(activity, StringDecoder.decode(decodeLabel("")), Toast.LENGTH_LONG).show();
            final Bundle menu = new Bundle();
            // Same as onCustomButtonClicked but with the two flags swapped.
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), true);
            menu.putInt(StringDecoder.decode(decodeLabel("")), 2);
            final IX5WebViewExtension x5WebViewExtension = activity.x5WebView.getX5WebViewExtension();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeLabel("")), menu);
        }
        emptyTag();
    }

    @JavascriptInterface
    public void onPageVideoClicked() {
        final WebHostActivity activity = host;
        if (activity.x5WebView.getX5WebViewExtension() != null) {
            Toast.makeText(activity, StringDecoder.decode(decodeLabel("")), Toast.LENGTH_LONG).show();
            final Bundle menu = new Bundle();
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            // This is the only handler that passes 1, and that int is its only difference from
            // onX5ButtonClicked.
            menu.putInt(StringDecoder.decode(decodeLabel("")), 1);
            final IX5WebViewExtension x5WebViewExtension = activity.x5WebView.getX5WebViewExtension();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeLabel("")), menu);
        }
        emptyTag();
    }

    @JavascriptInterface
    public void onX5ButtonClicked() {
        final WebHostActivity activity = host;
        if (activity.x5WebView.getX5WebViewExtension() != null) {
            Toast.makeText(activity, StringDecoder.decode(decodeLabel("")), Toast.LENGTH_LONG).show();
            final Bundle menu = new Bundle();
            // Both flags are false and the int is 2.
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            menu.putBoolean(StringDecoder.decode(decodeLabel("")), false);
            menu.putInt(StringDecoder.decode(decodeLabel("")), 2);
            final IX5WebViewExtension x5WebViewExtension = activity.x5WebView.getX5WebViewExtension();
            x5WebViewExtension.invokeMiscMethod(StringDecoder.decode(decodeLabel("")), menu);
        }
        emptyTag();
    }

    // 无操作
    public static void noOpNote(String label, String data) {}

    // Base64 解码后取分隔符后的部分，失败时原样返回
    public static String decodeLabel(String encoded) {
        try {
            String[] parts;
            byte[] decodedBytes2 = Base64.decode(encoded, Base64.DEFAULT);
            String decoded2 = new String(decodedBytes2);
            parts = decoded2.split("");
            // If the split result has fewer than two pieces, this index throws and the input comes
            // back unchanged.
            String text = parts[1]; emptyTag();
            // 还原转义字符
            String decodedText = text.replace("\\'", "'"); emptyTag();
            // The noOpNote and emptyTag calls do not affect the result.
            noOpNote("", "");
            decodedText = decodedText.replace("", "\n"); emptyTag();
            noOpNote("", "");
            decodedText = decodedText.replace("", "");
            return decodedText;
        } catch (Exception e) {
            emptyTag();
        }
        // This line is reached only after an exception from decoding, splitting or indexing.
        return encoded;
    }

    /**
     * Always returns an empty string, and every call here discards it.
     */
    public static String emptyTag() {
        return "";
    }

    /**
     * The constructor keeps the activity whose x5WebView all four handlers use.
     */
    public X5ButtonBridge(WebHostActivity host) {
        super();
        this.host = host;
        emptyTag();
    }
}
